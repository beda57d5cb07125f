/*
 * Drives the rectification screen of a remote distiller controller. It scales a fixed layout to
 * the screen, reads the controller's settings and live readings through
 * HelloDistillerRemoteControlService, shows them according to the controller state, and sends user
 * edits and state changes back. Every exchange is one startService call made by a toStackValue
 * overload. Each reply comes back through a PendingIntent to onActivityResult and then
 * ProcessResult, which stores the value in a field, mirrors it into the activity's own Intent and
 * redraws the views. A Timer posts Timer_Tick to the UI thread every 125 ms, and Timer_Tick polls
 * a state-dependent key whenever data stops arriving. Dialog fragments collect edits, and the
 * okClicked… methods update the fields before queuing writes with pr 1.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RectificationActivity extends AppCompatActivity {
    int waitReadWrite;
    /**
     * Shared editor handle. Each user opens it with sp.edit() and commits before returning, so no
     * pending edit is carried from one method into another.
     */
    public SharedPreferences.Editor ed;
    SharedPreferences sp;
    Context context;
    /**
     * Created once per onCreate and reused for every show. This class also pushes data straight
     * into some of them through onActivityResult: dlgCalibrate, dlgListProfile, dlgNastrTEN,
     * dlgNastrFraciton and dlgEditPIDEMU.
     */
    public DialogFragment dlgNastrGlv;
    public DialogFragment dlgNastrSR;
    public DialogFragment dlg1;
    public DialogFragment dlgNastrFraciton;
    public DialogFragment dlgNastrTEN;
    public DialogFragment dlgNastrVoda;
    public DialogFragment dlgNastrTempRect;
    public DialogFragment dlgNastrTimeRect;
    public DialogFragment dlgNastrTempStabRect;
    public DialogFragment dlgListProfile;
    public DialogFragment dlgEditPIDEMU;
    public DialogFragment dlgCalibrate;
    public DialogFragment dlgPressAtm;
    public DialogFragment dlgeditPB;
    /**
     * Copied from every reply in ProcessResult. While it is above zero the progress dialog stays
     * up, and most click handlers show a waiting toast instead of opening their dialog.
     */
    public int isNecess;
    public boolean flNeedRead;//Нужно ли перечитать данные
    public boolean flNeedWrite;//Нужно ли переписать данные
    boolean flNoCommand;
    boolean outToast;
    String button1String;//строка для кнопки диалога Да
    String button2String;//строка для кнопки диалога Нет
    String title;
    /**
     * onClickStart fills message before showing ad. onCreate builds ad from local variables with
     * these same names, so the title and button fields are never assigned, and changing them would
     * not alter the dialog.
     */
    String message;
    /**
     * Built once in onCreate. Yes calls toChangeState with whatever StateNext holds at that
     * moment, No does nothing, and a cancel only shows a toast.
     */
    AlertDialog.Builder ad; //для диалога "да/нет"
    /**
     * Shown or dismissed by ProcessResult on each reply. Its progress is max minus countStack, so
     * it fills up as the service's queue drains.
     */
    ProgressDialog pd;
    PendingIntent pi1;
    //параметры обмена
    public String ServerIP; //IP-адрес сервера
    /**
     * ServerIP, ServerPort and IDDevice are reloaded from preferences in onCreate and onResume.
     * Each toStackValue call copies their current values into its Intent.
     */
    int ServerPort;//порт сервера
    public String IDDevice;//номер устройства
    public String NameParam;//имя параметра пришедшей команды
    /**
     * AndroidKey selects which field ProcessResult updates. AndroidValue and nPopr default to 0
     * when a reply lacks them, so a missing value is stored as 0.
     */
    public int AndroidKey = 0;//параметр пришедшей команды
    public int AndroidValue = 0;//значение параметра пришедшей команды
    /**
     * Set by the click handler that opens dlg1, just before show, and then read by okClicked. This
     * is why each handler assigns both the key and NeednPopr, even when the offset is 0.
     */
    public int NeedAndroidKey;//параметр для записи
    public int NeednPopr;//смещение параметра для записи
    public int NeedAndroidValue;//значение параметра для записи
    /**
     * Controller state taken from replies. It selects the display branch in ProcessResult, the
     * poll key in Timer_Tick, the dialog chosen by several click handlers and the next state in
     * onClickStart.
     */
    public int StateMachine; //параметр состояния контроллера
    /**
     * Compared with StateMachine after each redraw. A difference triggers a burst of extra reads.
     */
    public int StatePrev = 0; //предыдущая версия параметра состояния контроллера
    /**
     * Chosen by onClickStart or onClickStop and consumed by toChangeState only after the user
     * confirms. The value 1000 stands apart from the real states and makes toChangeState write
     * IspRegNeed to key 503 instead of writing a state to key 502.
     */
    public int StateNext; //следующее состояние контроллера
    /**
     * Process reported by the controller. ProcessResult and onClickStart compare it with
     * IspRegNeed to tell whether the controller runs some other process.
     */
    public int IspReg;//параметры исполнения контроллера
    public int DispDopInfo;//параметры доп информации
    /**
     * Raw readings that are shown divided by 10 with one decimal, so 783 appears as 78.3. A zero
     * in temps4 or temps5 hides that sensor's view.
     */
    public int temps1 = 0;//текущие темпер t1
    public int temps2 = 0;//текущие темпер t2
    public int temps3 = 0;//текущие темпер t3
    public int temps4 = 0;//текущие темпер t4
    public int temps5 = 0;//текущие темпер t5
    /**
     * Power is the configured total written through key 201. The textEMU click shows UstPower as a
     * percentage of it: UstPower 1500 with Power 3000 gives 50.
     */
    public int Power = 0;
    public int UstPower = 0;
    public int U_MPX5010 = 0;
    public int U_VODA = 0;
    public int U_UROVEN = 0;
    public int U_GLV = 0;
    /**
     * Shown as a seconds count in state 5, and only when it is positive and TimeRestabKolonna is
     * nonzero.
     */
    public int time1;
    public int Seconds = 0;//текущие секунды работы
    public int SecOstatok = 0;
    /**
     * Number of commands the service still holds, taken from each reply. Timer_Tick polls only
     * when it is zero or less, so a long queue pauses polling.
     */
    public int countStack;//количество пар команда-значение в стеке
    public int nPopr = 0; //коэфициент смещения для заданного параметра
    //параметры, влиящие на процесс
    public int IspRegNeed;
    String IspRegName;
    public int AndroidInit;
    //параметры настройка МПХ5010
    public int AlarmMPX5010;//максимальное давление
    /**
     * Pressure correction edited through key 253. clickPoprMPX5010 offers the range -65 to 65 in
     * its tag.
     */
    public int P_MPX5010 = 0;//поправка давления

    /**
     * The five corrections share key 300 and differ only by the nPopr offset 0 to 4. ProcessResult
     * uses the same offsets to pick the field.
     */
    public int poprT1 = 0;
    public int poprT2 = 0;
    public int poprT3 = 0;
    public int poprT4 = 0;
    public int poprT5 = 0;
    public int Temp1 = 0;

    int TempDefl;//ручная установка темпер дефлегматора
    int DeltaDefl;//дельта темпер дефлегматора
    int PowerVarkaZerno;//мощность дожатия при варке зерна

    /**
     * Written by okClickedVoda. In state 8, ProcessResult shifts it right by one to get extra
     * minutes, so bit 0 does not change the countdown.
     */
    public int FlAvtonom;
    public int NaprPeregrev; //напряжение перегрева на ТЭНе

    /**
     * Counted down once per slow timer cycle and floored at 0.
     */
    public int timeSession;//время до конца сессии

    /**
     * Raw limit shown divided by 10 (650 shows as 65.0). ProcessResult forces it back to 650 when
     * my_version is below 5026.
     */
    public int MAX_TEMP_TSA = 650;//максимальная температура TSA

    public int tDeltaRectVZ = 0;//дельта температуры в вертушке
    public int tDeltaRect = 0;//дельта температуры
    public int tEndRectOtbSR = 0;//температура останова отбора СР
    public int tEndRect = 0;//температура окончания процесса
    public int tEndRectOtbGlv = 0;//температура окончания отбора головы
    /**
     * Initial value kept until key 213 is read.
     */
    int timeChimRectOtbGlv = 2000;
    int ProcChimOtbGlv = 0;
    public int ProcChimOtbCP = 0;
    public int SecTempPrev = 0;

    /**
     * The sign of TimeStabKolonna picks the suffix text in state 3, and its magnitude is shown
     * with Math.abs.
     */
    public int TimeRestabKolonna = 0;//время повторной стабилизации колонны
    public int TimeStabKolonna = 0;//время стабилизации колонны
    int UrovenProvodimostSR = 0;
    /**
     * Its sign selects the branch in several displays and dialogs. The two click handlers that
     * edit it negate it in opposite directions.
     */
    public int tEndRectRazgon = 0;//температура окончания разгона
    public int tStabSR = 0;
    public int PowerRect = 0;
    public int PowerRectGLV;

    public int TimeDop1 = 0;//дополнительный счетчик для запроса атмосферного давления

    /**
     * Indexed by the reply's nPopr 0 to 2 under key 309. okClickedPID writes the three values back
     * with the same offsets.
     */
    public int PIDTemp[] = new int[3];//значения PID EMU по фазам

    int PIDTime = 0;

    public boolean flEdit = false;
    public int StateEdit = 0; //текущий параметр, который редактируется

    /**
     * begProcChimOtbSR is the starting percentage and ProcChimSR the current one. In states 5 and
     * 6 the SR dialog edits ProcChimSR, otherwise it edits begProcChimOtbSR.
     */
    public int begProcChimOtbSR = 0;
    public int minProcChimOtbSR = 0;

    public int ProcChimSR = 0;

    public int DecrementCHIM = 0;

    public int IncrementCHIM = 0;
    public int TimeAutoIncCHIM = 0;

    public int CntCHIM = 0;
    public int timeChimRectOtbSR = 0;
    public int CountToast = 0;
    String typeProfile = "Rect";
    int NumProfile = 0;

    /**
     * Starts at 5 so that the very first tick already saves TimeLive, and after that once every
     * five slow cycles.
     */
    int cntRefresh = 5;
    /**
     * Threshold in slow timer cycles, which are roughly seconds, before Timer_Tick polls. It
     * defaults to 5 with a local connection and 60 otherwise.
     */
    int sync_frequency = 0;
    int urv_VODA = 0;
    int urv_URV = 0;
    int urv_GLV = 0;

    /**
     * onCreate sets each phase to power 0 and kt 100 before any reply arrives. InputPower passes
     * these values to dlgNastrTEN.
     */
    public int[] PowerPhase = new int[3];//отдельно мощность по фазам
    public int[] KtPhase = new int[3];//kt по фазам

    public int tempEndOtbNO;
    int ProcChimOtbNO = 0;
    int tempBegOtbNO = 0;
    /**
     * Selects the textPB wording in each state branch of ProcessResult. The branches test the
     * values up to 2, up to 3, and exactly 3, 4 and 5.
     */
    int usePB = 0;

    /**
     * Default kept until key 275 arrives. It is shown as a percentage in state 7.
     */
    int ProcChimOtbHvost = 90;

    /**
     * Five entries each. The loops that read, write, encode and decode them use the literal 5.
     */
    public int[] TempFractionRect = new int[5];
    public int[] AngleFractionRect = new int[5];
    int CountFractionRect = 0;

    /**
     * Sixteen slots, but every loop here uses indices 0 to 14. Each pair goes under keys 301 and
     * 3011 with the index as nPopr.
     */
    public int[] tempK = new int[16];
    public int[] CHIM = new int[16];

    int ProcCorrPress1 = 0;
    int ProcCorrPress2 = 0;
    int timeRefrParam = 10;

    TextView textEMU, StrPower, StrPowerDistill, StrEndDistill, StrTemp1, StrTemp2, StrTemp3, StrTemp4, StrTemp5, StrTempTSA, StrPress, StrPressAlarm, StrProcessName, StrEndRazgon, FractionRect, Voda, digital_clock, textTimeStabKolonna;
    TextView textPressAtm, textPB;
    Button btnStart, btnCalibrate;

    /**
     * Default shown until key 439 is read. Timer_Tick requests that key again on every sixth poll.
     */
    public int PressAtm = 760;// Атмосферное давление в мм ртутного столба.
    public int TimePressAtm = 0;

    TextView textGLV;
    TextView textURV;
    TextView textVODA;
    TextView textProfile;
    TextView textProcSR;
    TextView textProcGlv;
    /**
     * Counts 125 ms ticks inside Timer_Tick and is reset when a slow cycle runs.
     */
    int CntTimer = 0;
    int mCurrentPeriod = 0;
    /**
     * Starts from the AndroidVersion extra and is replaced by key 510 replies. It is compared with
     * 5025 and 5026 to enable features.
     */
    int my_version = 0;//версия прошивки

    /**
     * Seconds since the last counted reply. ProcessResult zeroes it unless noRead is 0 or 2, and
     * Timer_Tick zeroes it after each poll.
     */
    int timeNoGetData;//Время без получения данных в секундах
    /**
     * Layout scaling inputs from the launching Intent: wOriginal by hOriginal is the design size,
     * wPixels is the real width, and fontProc is a text size percentage.
     */
    public int fontProc;//процент для смены размера шрифта
    public int hOriginal;//оригинальная высота для экрана
    public int wOriginal;//оригинальная ширина для экрана
    public int wPixels;//реальная ширина для экрана

    /**
     * The fraction loops use the literal 5 rather than this constant.
     */
    public final int MAX_FRACTION = 5;
    /**
     * Started in onCreate and cancelled in onDestroy. Its thread only posts Timer_Tick to the UI
     * thread.
     */
    Timer myTimer;
    /**
     * Countdown in slow timer cycles. It is set by okClickedStartCalibrate and pushed into
     * dlgCalibrate on every decrement.
     */
    public int timeCalibrate;

    public RectificationActivity() {
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(R.style.AppTheme2);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_rectification);

        // These locals shadow the fields of the same names. Only the locals reach the AlertDialog
        // builder further down.
        String title = getString(R.string.textConfirming);
        String message = getString(R.string.textConfirm);
        String button1String = getString(R.string.textYes);
        String button2String = getString(R.string.textNo);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.RelRectification); //находим нашу разметку

        //вытаскиваем ее параметры
        ViewGroup.LayoutParams vlp = ll.getLayoutParams();
        // Each extra defaults to 100. When all four are missing, every ratio below is 100/100 and
        // nothing changes size.
        fontProc =  getIntent().getIntExtra("fontProc", 100);
        wOriginal =  getIntent().getIntExtra("wOriginal", 100);
        hOriginal =  getIntent().getIntExtra("hOriginal", 100);
        wPixels =  getIntent().getIntExtra("wPixels", 100);
        my_version = getIntent().getIntExtra("AndroidVersion", 100);
        // Copies the version into the activity's own Intent under my_version, the same name that
        // ProcessResult uses when key 510 arrives.
        getIntent().putExtra("my_version", my_version);

        // Width becomes the real screen width, and height keeps the design aspect ratio. For
        // example, a 480 by 800 design on a 720 px screen gives 800 * 720 / 480 = 1200.
        vlp.width = wPixels;
        vlp.height = hOriginal * wPixels / wOriginal;
        // Every child is cast to TextView, which a Button also is. Any other kind of child would
        // throw ClassCastException here and abort onCreate.
        for (int i = 0; i < ll.getChildCount(); i++) {
            //находим каждую вьюшку и масштабируем ее
            TextView textView = (TextView) ll.getChildAt(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();

            // Only positive values are scaled, so zero and the negative MATCH_PARENT and
            // WRAP_CONTENT constants pass through unchanged. Multiplying before dividing keeps
            // integer precision: a 100 px margin at 480 to 720 becomes 150.
            int x = lp.leftMargin;
            if (x > 0)
                x = x * vlp.width / wOriginal;
            lp.leftMargin = x;
            int yy = lp.topMargin;
            if (yy > 0)
                yy = yy * vlp.height / hOriginal;
            lp.topMargin = yy;
            int ww = lp.width;
            if (ww > 0)
                ww = ww * vlp.width / wOriginal;
            lp.width = ww;
            int hh = lp.height;
            if (hh > 0)
                hh = hh * vlp.height / hOriginal;
            lp.height = hh;
            // Text follows the width ratio and the fontProc percentage. A 20 px text at 480 to 720
            // with fontProc 100 becomes 20 * 720 * 100 / (100 * 480) = 30 px, applied in pixel
            // units.
            double textSize = textView.getTextSize();
            if (textSize > 0) {
                textSize = textSize * vlp.width * fontProc / (100 * wOriginal);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
            }

        }

        // Integer.valueOf throws on non-numeric text, so LocalPort and UseLocal must hold integer
        // strings.
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        // The key is "ProfileRect", because typeProfile is "Rect". okSelProfile and okSaveProfile
        // write the same key.
        NumProfile = sp.getInt("Profile" + typeProfile, 0);
        textProfile = (TextView) findViewById(R.id.textProfile);
        textProfile.setText(getString(R.string.textProfilePp) + GetNameProfile(NumProfile));
        timeCalibrate = 0;
        // A local connection (UseLocal 1) reads sync_frequency_remote with default 60, anything
        // else reads sync_frequency with default 5. MyValue turns text such as "5,0" into 5 before
        // the int cast.
        if (Integer.valueOf(sp.getString("UseLocal", "0")) != 1) {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        } else {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast", false); //выводить ли всплывающие сообщения

        StrPower = (TextView) findViewById(R.id.textPower);
        StrPowerDistill = (TextView) findViewById(R.id.textPowerDistill);
        StrEndDistill = (TextView) findViewById(R.id.textEndDistill);
        digital_clock = (TextView) findViewById(R.id.textClock);
        StrTemp1 = (TextView) findViewById(R.id.textTemp1);
        StrTemp2 = (TextView) findViewById(R.id.textTemp2);
        StrTemp3 = (TextView) findViewById(R.id.textTemp3);
        StrTemp4 = (TextView) findViewById(R.id.textTemp4);
        StrTemp5 = (TextView) findViewById(R.id.textTemp5);
        StrTempTSA = (TextView) findViewById(R.id.textTempTSA);
        StrPress = (TextView) findViewById(R.id.textPress);
        StrPressAlarm = (TextView) findViewById(R.id.textPressAlarm);
        StrProcessName = (TextView) findViewById(R.id.textProcessName);
        StrEndRazgon = (TextView) findViewById(R.id.textEndRazgon);
        FractionRect = (TextView) findViewById(R.id.textFraction);
        // The fraction view is hidden, yet it is still found so that the scaling loop and
        // clickFraction can work with it.
        FractionRect.setVisibility(View.INVISIBLE);  //не нужен

        Voda = (TextView) findViewById(R.id.textVoda);
        btnStart = (Button) findViewById(R.id.buttonStart);
        btnCalibrate = (Button) findViewById(R.id.buttonCalibrate);

        textTimeStabKolonna = (TextView) findViewById(R.id.textTimeStabKolonna);
        textProcSR = (TextView) findViewById(R.id.textViewProcSR);
        textProcGlv = (TextView) findViewById(R.id.textViewProcGLV);


        textGLV = (TextView) findViewById(R.id.textGLV);
        textURV = (TextView) findViewById(R.id.textURV);
        textVODA = (TextView) findViewById(R.id.textVODA);
        textPressAtm = (TextView) findViewById(R.id.textPressAtm);
        textPB = (TextView) findViewById(R.id.textPB);
        textEMU = (TextView) findViewById(R.id.textEMU);

        // New fragment instances are made on every onCreate and kept in fields, so the later show
        // calls reuse the same object each time.
        dlgNastrGlv = new CustomDialogGlvNastr();
        dlgNastrSR = new CustomDialogSRNastr();
        dlg1 = new CustomDialogFragment();
        dlgNastrFraciton = new CustomDialogFractionRect();
        dlgNastrTEN = new CustomDialogEditPowerTEN();
        dlgNastrVoda = new CustomDialogEditNastrVoda();
        dlgNastrTempRect = new CustomDialogEditTempRect();
        dlgNastrTimeRect = new CustomDialogEditStabRect();
        dlgNastrTempStabRect = new CustomDialogEditTempStabRect();
        dlgListProfile = new CustomListProfile();
        dlgEditPIDEMU = new CustomDialogEditPIDEMU();
        dlgCalibrate = new CustomDialogCalibrate();
        dlgPressAtm = new CustomDialogEditPress();
        dlgeditPB = new CustomDialogEditPB();

        // IspRegName is read without a default and is later joined into messages and the start
        // prompt.
        Intent intent = getIntent();
        IspRegNeed = intent.getIntExtra("IspRegNeed", 0);
        IspRegName = intent.getStringExtra("IspRegName");
        // Reset until the first reply reports the real queue length. The Timer_Tick poll tests it
        // for being zero or less.
        countStack = 0;//счетчик количества пар команда - значение, которые еще не обработаны и находятся в стеке
        // Neutral starting values for the phase arrays, so InputPower has something to show before
        // keys 314 and 315 arrive.
        for(int iii=0; iii<3; iii++)
        {
            PowerPhase[iii]=0;
            KtPhase[iii]=100;
        }
        // Created here but only shown by ProcessResult when a reply has isNecess above zero. The
        // initial maximum of 80 grows when countStack is larger.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));

        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Close only forgets the local queue count. Commands already queued in the service stay
        // queued.
        pd.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.textClose), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;
            }
        });
        // Cancel also queues key 1000 with pr 0, which the comment below names as clearing the
        // service stack, the same command onDestroy sends.
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.textCanceled), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;
                //посылаем команду - очистить стек.
                toStackValue(0, 0, 1000, 0, 3);
            }
        });
        pd.setMax(80);

        // Queues the full set of reads before the timer starts, so the first replies fill the
        // fields before any poll.
        SetupRead();
        if (myTimer == null) {
            myTimer = new Timer();
        }
        // No initial delay, 125 ms period. TimerMethod runs on the Timer thread and only forwards
        // to the UI thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 125);
        // One listener serves ten views and dispatches on the view id. Each dlg1 branch sets
        // NeedAndroidKey and NeednPopr first, because okClicked uses them as the write target.
        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textEMU:
                        // Percentage shown to the PID dialog. It stays 100 while Power is 0, which
                        // also avoids dividing by zero. The tag carries nine ;-separated values in
                        // a fixed order.
                        int per=100;
                        if (Power!=0)
                            per = UstPower*100/Power;
                        dlgEditPIDEMU.show(getFragmentManager(),  Integer.toString(per)+";"+Integer.toString(PIDTemp[0])+";"+Integer.toString(PIDTemp[1])+";"+Integer.toString(PIDTemp[2])+";"+Integer.toString(PIDTime)+";"+Integer.toString(PowerVarkaZerno)+";"+Integer.toString(TempDefl)+";"+Integer.toString(DeltaDefl)+";"+Integer.toString(Power));
                        break;
                    case R.id.textGLV:
                        // The three level thresholds use keys 517 (GLV), 519 (URV) and 518 (VODA).
                        // Each tag ends with the same ;1;1;0;254 tail.
                        NeedAndroidKey = 517;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelGLVTzp) + Integer.toString(urv_GLV) + ";1;1;0;254");
                        break;
                    case R.id.textPB:
                        dlgeditPB.show(getFragmentManager(), "1");
                        break;
                    case R.id.textPressAtm:
                        // The tag joins the current PressAtm and TimePressAtm. The dialog's answer
                        // arrives in okClickedPressAtm.
                        dlgPressAtm.show(getFragmentManager(), Integer.toString(PressAtm) + ";" + Integer.toString(TimePressAtm));
                        break;
                    case R.id.textTimeStabKolonna:
                        // When either the reported or the wanted process is 111, this view only
                        // shows a toast and the stabilization time dialog does not open.
                        if (IspReg == 111 || IspRegNeed == 111)
                            Toast.makeText(context, R.string.textNDRF1800, Toast.LENGTH_LONG).show();
                        else
                            dlgNastrTimeRect.show(getFragmentManager(), Integer.toString(TimeStabKolonna) + ";" + Integer.toString(TimeRestabKolonna));
                        break;
                    case R.id.textURV:
                        NeedAndroidKey = 519;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelURVTzp) + Integer.toString(urv_URV) + ";1;1;0;254");
                        break;
                    case R.id.textVODA:
                        NeedAndroidKey = 518;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelVodaTzp) + Integer.toString(urv_VODA) + ";1;1;0;254");
                        break;
                    case R.id.textVoda:
                        // The tag carries a label, NaprPeregrev and FlAvtonom. okClickedVoda
                        // receives the edited pair.
                        dlgNastrVoda.show(getFragmentManager(), getString(R.string.textNastrKLPTzp) + Integer.toString(NaprPeregrev) + ";" + Integer.toString(FlAvtonom));
                        break;
                    case R.id.textViewProcGLV:
                        clickGlvNastr(v);
                        break;
                    case R.id.textViewProcSR:
                        clickSRNastr(v);
                        break;
                    default:
                        break;
                }
            }
        };
        Voda.setOnClickListener(oclBtnOk);
        textTimeStabKolonna.setOnClickListener(oclBtnOk);
        textProcSR.setOnClickListener(oclBtnOk);
        textProcGlv.setOnClickListener(oclBtnOk);
        textVODA.setOnClickListener(oclBtnOk);
        textGLV.setOnClickListener(oclBtnOk);
        textURV.setOnClickListener(oclBtnOk);
        textPressAtm.setOnClickListener(oclBtnOk);
        textPB.setOnClickListener(oclBtnOk);
        textEMU.setOnClickListener(oclBtnOk);

        // Assigned only here, after the listeners are set. Tick bodies still see it because
        // runOnUiThread queues them behind onCreate on the main thread.
        context = this;
        //инициализируем ad значение, не забыв указав контекст, в нем будет выводится наш диалог
        ad = new AlertDialog.Builder(context);
        ad.setTitle(title);  // заголовок для диалога
        ad.setMessage(message); // сообщение для диалога
        // The confirmation acts on the StateNext current when Yes is pressed, so onClickStart and
        // onClickStop set StateNext before calling show.
        ad.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();

            }
        });
        ad.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        // Back or an outside tap counts as a cancel, and only a toast is shown. No command is
        // sent.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, getString(R.string.textNoAccept), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI through the runOnUiThread method.
        runOnUiThread(Timer_Tick);
    }
    /**
     * All counters, preference writes and polls happen here on the UI thread, so they never run at
     * the same time as ProcessResult or the click handlers.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // CntTimer reaches 9 before the test passes and is then reset, so the slow block runs
            // once per nine 125 ms ticks, about every 1.1 s. The counters it advances therefore
            // count roughly in seconds.
            CntTimer++;
            try {
                if (CntTimer > 8) // раз в 8 тиков таймера по 125 мс
                {
                    mCurrentPeriod++;
                    timeRefrParam++;
                    CntTimer = 0;
                    //уменьшаем время сессии
                    if (timeSession > 0)
                        timeSession = timeSession - 1;
                    else timeSession = 0;
                    //наращиваем период времени без полученых данных
                    timeNoGetData = timeNoGetData + 1;
                    cntRefresh++;
                    // Each slow cycle lowers the countdown by one and hands the remaining value to
                    // dlgCalibrate through the activity's Intent. At zero the block is skipped and
                    // nothing more is sent.
                    if (timeCalibrate > 0) //когда таймер >0 , уменьшаем его
                    {
                        try {
                            timeCalibrate--;
                            Intent intent = getIntent();
                            intent.putExtra("timeCalibrate", timeCalibrate);
                            dlgCalibrate.onActivityResult(Activity.RESULT_OK, Activity.RESULT_OK, intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Writes sync_frequency + 5 under TimeLive. With sync_frequency 5 it stores 10,
                // once on the first tick and then every fifth slow cycle.
                if (cntRefresh >= 5) //периодически сохраняем время жизни
                {
                    ed = sp.edit();
                    ed.putInt("TimeLive", sync_frequency+5);
                    ed.commit();
                    cntRefresh = 0;
                }
                //проверяем время с момента последнего получения данных
                if (timeNoGetData > sync_frequency && countStack <= 0)
                {
                    // Every sixth poll also queues a read of key 439, which fills PressAtm in
                    // ProcessResult.
                    TimeDop1++;
                    if (TimeDop1 > 5) {
                        //запрос атмосферного давления
                        toStackValue(0, 0, 439, 0, 1);
                        TimeDop1 = 0;
                    }

                    // Picks one read with pr 5 according to the state. Its reply carries
                    // StateMachine and the other live readings, which ProcessResult stores
                    // whatever the key.
                    switch (StateMachine) {

                        // There is no break after state 100, so it falls through and shares the
                        // time1 request of states 0, 1, 2 and 5.
                        case 100: //стоп

                        case 0: //МОЖНО Запускать
                        case 2: //разгон
                        case 1: //ГОТОВНОСТЬ
                        case 5: //стабилизация колонны
                            toStackValue(5, 0, 404, 0, 1);//запрос time1
                            break;
                        case 3: //отбор головы
                            // Head draw-off asks for SecTempPrev unless the controller runs
                            // process 111, which uses the SecOstatok countdown instead. This
                            // matches how ProcessResult shows state 3.
                            if (IspReg != 111)
                                toStackValue(5, 0, 416, 0, 1);//запрос SecTempPrev
                            else
                                toStackValue(5, 0, 418, 0, 1);//запрос SecOstatok
                            break;
                        case 6: //отбор СР
                            toStackValue(5, 0, 415, 0, 1);//запрос ProcChimSR
                            break;
                        case 4: //отброс хвоста
                            toStackValue(5, 0, 418, 0, 1);//запрос SecOstatok
                            break;
                        case 7:
                            toStackValue(5, 0, 415, 0, 1);//запрос ProcChimSR
                            break;
                        case 8: //останов
                            toStackValue(5, 0, 416, 0, 1);//запрос SecTempPrev
                            break;
                        default: //другие режимы
                            toStackValue(5, 0, 404, 0, 1);//запрос time1
                            break;
                    }
                    if (outToast) Toast.makeText(context, getString(R.string.textRequetsStateToTime), Toast.LENGTH_LONG).show();

                    // Restarts the silence count, so the next poll waits a full sync_frequency
                    // again even if this request gets no reply.
                    timeNoGetData = 0;
                }
            }catch (Exception e)
            {
                e.printStackTrace(); //если возникла ошибка
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns commas into dots before parsing, so "2,5" gives 2.5. Any text that still fails to
     * parse, including null, returns 0 and does not throw.
     */
    public double MyValue(String strFloat) {
        double Norma;
        try {
            Norma = Double.valueOf(strFloat.replace(",", "."));
        } catch (Exception e) {
            try {
                Norma = Double.valueOf(strFloat.replace(".", ","));
            } catch (Exception f) {
                Norma = 0;
                e.printStackTrace();
            }
        }
        return Norma;
    }

    /**
     * Sends a sequence of commands for the confirmed StateNext, made of extra values before and
     * after the state write. The order of the toStackValue calls is the order in which the
     * commands reach the service.
     */
    public void toChangeState() {
        //вызывается после подтверждения перехода в следующее состояние ректификации.
        if (StateNext == 2 || StateNext == 1) {
            toStackValue(1, 0, 503, IspRegNeed, 3);
            toStackValue(0, 0, 0, 0, 1);

            toStackValue(1, 0, 502, 0, 3);
            toStackValue(0, 0, 0, 0, 1);

            toStackValue(1, 0, 426, 0, 3);

            toStackValue(1, 0, 524, 1, 2);
            toStackValue(0, 0, 0, 0, 1);
        }
        // Entering head draw-off stores the current Seconds as SecTempPrev, which ProcessResult
        // later uses to show the elapsed time. For process 111 it also seeds a SecOstatok
        // countdown of 1800.
        if (StateNext == 3)
        {
            toStackValue(1, 0, 416, Seconds, 3);//SecTempPrev
            if(IspReg == 111)
                toStackValue(1, 0, 418, 1800, 3);//SecOstatok
        }
        if (StateNext == 8) {
            toStackValue(1, 0, 416, Seconds, 3);//SecTempPrev
        }
        // Entering stabilization requests tStabSR, not writes it, and restarts ProcChimSR from the
        // saved starting percentage begProcChimOtbSR.
        if (StateNext == 5) {
            toStackValue(0, 0, 251, 0, 3);//tStabSR
            toStackValue(1, 0, 415, begProcChimOtbSR, 3);//ProcChimSR
        }
        // Entering SR draw-off writes the current temps2 reading as tStabSR. For example, temps2
        // 785 becomes the new tStabSR 785.
        if (StateNext == 6) {
            toStackValue(1, 0, 251, temps2, 3);//tStabSR
        }
        // The real state change is written after the extras above. The value 1000, set by
        // onClickStart for another running process, writes IspRegNeed to key 503 instead.
        if (StateNext != 1000) {
            toStackValue(1, 0, 502, StateNext, 3);
        } else {
            toStackValue(1, 0, 503, IspRegNeed, 3);
        }
        // Key 507 is written with 20 after every confirmed change, whatever the target state.
        toStackValue(1, 0, 507, 20, 3);
        // These three writes for head draw-off go out after the state write, unlike the
        // SecTempPrev write above. One of them uses the offset 34 on key 505.
        if (StateNext == 3)
        {
            toStackValue(1, 34, 505, 0, 3);
            toStackValue(1, 0, 434, 0, 3);
            toStackValue(1, 0, 433, 2000, 3);
        }
        // Entering tails discard restarts SecTempPrev from Seconds and writes key 427 with 120,
        // both after the state write.
        if (StateNext == 4) {
            toStackValue(1, 0, 416, Seconds, 3);//SecTempPrev
            toStackValue(1, 0, 427, 120, 3);
        }

    }

    @Override
    protected void onDestroy() {
        // The clear-stack command goes out before the timer stops, so no poll queued later can
        // follow it from this screen.
        super.onDestroy();
        toStackValue(0, 0, 1000, 0, 3);//посылаем команду - очистить стек комманд
        myTimer.cancel();
    }

    /**
     * Reloads connection and timing preferences, so settings changed on another screen apply from
     * the next command and the next poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        if (Integer.valueOf(sp.getString("UseLocal", "0")) != 1) {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        } else {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast", false);
        NumProfile = sp.getInt("Profile" + typeProfile, 0);
    }
    //постановка команды в стек сервиса
    public void toStackValue(int pr, int nPopr, int key, int value, int time) {
        try {

            // Every command is a separate startService call carrying the connection settings, so a
            // change to ServerIP or ServerPort applies from the next call on. Writes in this class
            // use pr 1 with a value, and requests use pr 0. The PendingIntent from
            // createPendingResult (request code TASK1_CODE) delivers the reply to onActivityResult.
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr", pr);
            intent.putExtra("nPopr", nPopr);
            intent.putExtra("Key", key);
            intent.putExtra("Value", value);
            intent.putExtra("Time", time);
            intent.putExtra("pendingIntent", pendingIntent);
            // The IspReg extra carries IspRegNeed, the wanted process, not the IspReg last
            // reported by the controller.
            intent.putExtra("IspReg", IspRegNeed);

            // Any exception, for example from startService, is only printed, and the command is
            // dropped without notice to the caller.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //постановка команды в стек сервиса с признаком stackRead
    public void toStackValue(int pr, int nPopr, int key, int value, int time, int stackRead) {
        try {

            // Differs from the first overload by adding stackRead and by leaving out the IspReg
            // extra. clickRead is its only caller here.
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr", pr);
            intent.putExtra("nPopr", nPopr);
            intent.putExtra("Key", key);
            intent.putExtra("Value", value);
            intent.putExtra("Time", time);
            intent.putExtra("stackRead", stackRead);
            intent.putExtra("pendingIntent", pendingIntent);

            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //постановка команды в стек сервиса с профилем
    public void toStackValue(int pr, int nPopr, int key, int value, int time, String Profiles) {
        try {

            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr", pr);
            intent.putExtra("nPopr", nPopr);
            intent.putExtra("Key", key);
            intent.putExtra("Value", value);
            intent.putExtra("Time", time);
            intent.putExtra("IspReg", IspRegNeed);
            // Same as the first variant plus a Profiles extra.
            intent.putExtra("Profile", Profiles);
            intent.putExtra("pendingIntent", pendingIntent);

            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses whole numbers only. Null, empty text and decimals such as "12.5" all return 0, which
     * DecodeProfile relies on when fields are blank.
     */
    public int MyValueI(String sValue) {
        int nValue = 0;
        try {
            nValue = Integer.valueOf(sValue);
        } catch (Exception e) {
            // при ошибке возвращаем 0
        }

        return nValue;
    }

    /**
     * dRound 0, 1 or 2 selects the number of decimals, and any other value returns "0".
     * String.format uses the default locale, so 78.5 with one decimal may come out as "78,5".
     */
    public String MyFormat(Double dFormat, int dRound) {
        String sValue = "0";
        try {
            if (dRound == 0) {
                sValue = String.format("%.0f", dFormat);
            } else {
                if (dRound == 1) {
                    sValue = String.format("%.1f", dFormat);
                } else {
                    if (dRound == 2) {
                        sValue = String.format("%.2f", dFormat);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sValue;
    }

    /**
     * Same as the Double version but for ints, so MyFormat(785, 1) gives "785.0". Callers that
     * want tenths divide before calling.
     */
    public String MyFormat(int nFormat, int dRound) {
        String sValue = "0";
        try {
            if (dRound == 0) {
                sValue = String.format("%.0f", (double) nFormat);
            } else {
                if (dRound == 1) {
                    sValue = String.format("%.1f", (double) nFormat);
                } else {
                    if (dRound == 2) {
                        sValue = String.format("%.2f", (double) nFormat);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sValue;
    }

    /**
     * Queues one pr 0 read per setting, each with the time argument 3 except SecOstatok and time1,
     * which use 1. Every reply fills its field through ProcessResult. Offsets select array entries
     * under a shared key.
     */
    public void SetupRead() {
        //запрос настроечных параметров
        TimeDop1 = 0;
        toStackValue(0, 0, 201, 0, 3);//Power
        toStackValue(0, 0, 210, 0, 3);//PowerRect
        toStackValue(0, 0, 216, 0, 3);//tDeltaRect
        toStackValue(0, 0, 246, 0, 3);//AlarmMPX5010
        toStackValue(0, 0, 209, 0, 3);//tEndRectRazgon
        toStackValue(0, 0, 253, 0, 3);//P_MPX5010
        toStackValue(0, 0, 300, 0, 3);//poprT1
        toStackValue(0, 1, 300, 0, 3);//poprT2
        toStackValue(0, 2, 300, 0, 3);//poprT3
        toStackValue(0, 3, 300, 0, 3);//poprT4
        toStackValue(0, 4, 300, 0, 3);//poprT5
        toStackValue(0, 0, 213, 0, 3);//timeChimRectOtbGlv
        toStackValue(0, 0, 214, 0, 3);//ProcChimOtbGlv
        toStackValue(0, 0, 233, 0, 3);//UrovenProvodimostSR
        toStackValue(0, 0, 218, 0, 3);//tEndRect- конец процесса
        toStackValue(0, 0, 234, 0, 3);//TimeStabKolonna
        toStackValue(0, 0, 239, 0, 3);//TimeRestabKolonna
        toStackValue(0, 0, 251, 0, 3);//tStabSR
        toStackValue(0, 0, 252, 0, 3);//begProcChimOtbSR
        toStackValue(0, 0, 415, 0, 3);//ProcChimSR
        toStackValue(0, 0, 416, 0, 3);//SecTempPrev
        toStackValue(0, 0, 236, 0, 3);//DecrementCHIM
        toStackValue(0, 0, 212, 0, 3);//tEndRectOtbGlv
        toStackValue(0, 0, 217, 0, 3);//tEndRectOtbSR
        toStackValue(0, 0, 250, 0, 3);//minProcChimOtbSR
        toStackValue(0, 0, 237, 0, 3);//IncrementCHIM
        toStackValue(0, 0, 238, 0, 3);//TimeAutoIncCHIM
        toStackValue(0, 0, 215, 0, 3);//timeChimRectOtbSR
        toStackValue(0, 0, 235, 0, 3);//CntCHIM
        toStackValue(0, 0, 314, 0, 3);//PowerPhase
        toStackValue(0, 1, 314, 0, 3);//PowerPhase
        toStackValue(0, 2, 314, 0, 3);//PowerPhase
        toStackValue(0, 0, 315, 0, 3);//KtPhase
        toStackValue(0, 1, 315, 0, 3);//KtPhase
        toStackValue(0, 2, 315, 0, 3);//KtPhase
//параметры корректировки СР

        for (int kk1 = 0; kk1 < 15; kk1++) {
            toStackValue(0, kk1, 301, 0, 3);//tempK
            toStackValue(0, kk1, 3011, 0, 3);//CHIM
        }

        // The count goes first, then five temperature and angle pairs under keys 313 and 3131.
        toStackValue(0, 0, 258, 0, 3);//CountFractionRect
        for (int kk1 = 0; kk1 < 5; kk1++) {
            toStackValue(0, kk1, 313, 0, 3);//TempFractionRect
            toStackValue(0, kk1, 3131, 0, 3);//AngleFractionRect
        }
        toStackValue(0, 0, 247, 0, 3);//FlAvtonom
        toStackValue(0, 0, 268, 0, 3);//ProcChimOtbCP
        toStackValue(0, 0, 418, 0, 1);//SecOstatok
        toStackValue(0, 0, 231, 0, 3);//NaprPeregrev
        toStackValue(0, 0, 404, 0, 1);//time1
        toStackValue(0, 0, 517, 0, 3);//urv_GLV
        toStackValue(0, 0, 518, 0, 3);//urv_VODA
        toStackValue(0, 0, 519, 0, 3);//urv_URV
        toStackValue(0, 0, 521, 0, 3);//usePB
        toStackValue(0, 0, 522, 0, 3);//ProcChimOtbNO
        toStackValue(0, 0, 526, 0, 3);//tempBegOtbNO
        toStackValue(0, 0, 275, 0, 3);//ProcChimOtbHvost
        toStackValue(0, 0, 439, 0, 3);//PressAtm
        toStackValue(0, 0, 277, 0, 3);//TimePressAtm
        toStackValue(0, 0, 280, 0, 3);//tDeltaRectVZ
        toStackValue(0, 0, 222, 0, 3);//TempDefl
        toStackValue(0, 0, 223, 0, 3);//DeltaDefl
        toStackValue(0, 0, 229, 0, 3);//PowerVarkaZerno
        toStackValue(0, 0, 309, 0, 3);//PIDTemp
        toStackValue(0, 1, 309, 0, 3);//PIDTemp
        toStackValue(0, 2, 309, 0, 3);//PIDTemp
        toStackValue(0, 0, 249, 0, 3);//PIDTime
        toStackValue(0, 0, 281, 0, 3);//tempEndOtbNO
        toStackValue(0, 0, 282, 0, 3);//PowerRectGLV
        toStackValue(0, 0, 283, 0, 3);//ProcCorrPress1
        toStackValue(0, 0, 284, 0, 3);//ProcCorrPress2
        toStackValue(0, 0, 285, 0, 3);//MAX_TEMP_TSA
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives "01:02:05". Hours are
     * not wrapped, so 90000 gives "25:00:00".
     */
    public String timeFromSeconds(int sec) {
        int hours = sec / 3600;
        int rem = sec % 3600;
        int minutes = rem / 60;
        int seconds = rem % 60;
        String strS = String.format("%02d:", hours) + String.format("%02d:", minutes)
                + String.format("%02d", seconds);
        return strS;
    }

    /**
     * Handles one reply: it updates the queue status and the progress dialog, stores the keyed
     * value, refreshes the common readings, redraws the views for the current state and requests
     * extra data when the state changed. Every exception is caught and printed, so a bad reply
     * leaves the screen partly updated.
     */
    protected void ProcessResult(Intent intent) {
        try {
            // Replies with noRead 0 or 2 do not count as received data, so they do not delay the
            // next Timer_Tick poll.
            int noRead = intent.getIntExtra("noRead", 0);
            if (noRead != 0 && noRead != 2)
            {
                timeNoGetData = 0;
            }


            AndroidKey = intent.getIntExtra("AndroidKey", 0);

            countStack = intent.getIntExtra("countStack", 0);
            isNecess = intent.getIntExtra("isNecess", 0);
            // isNecess 0 closes the progress dialog. Otherwise the maximum only grows: with max 80
            // and countStack 60 the bar shows 20, and a later countStack of 100 raises max to 100
            // with progress 0.
            if (isNecess == 0)
                pd.dismiss();
            else {
                if (countStack > pd.getMax())
                    pd.setMax(countStack);
                pd.setProgress(pd.getMax() - countStack);
                pd.show();
            }

            // Profile list replies go straight to dlgListProfile, with the profile text stored in
            // the activity's Intent first. The early return skips the reading updates and the
            // redraw.
            if (AndroidKey == 1001) {
                getIntent().putExtra("Profile", intent.getStringExtra("Profile"));
                dlgListProfile.onActivityResult(Activity.RESULT_OK, Activity.RESULT_OK, intent);
                return;
            }

            // Each extra falls back to the current field value, so a reply that lacks a reading
            // leaves that reading unchanged.
            AndroidInit = intent.getIntExtra("AndroidInit", AndroidInit);
            IspReg = intent.getIntExtra("IspReg", IspReg);
            StateMachine = intent.getIntExtra("StateMachine", StateMachine);
            DispDopInfo = intent.getIntExtra("DispDopInfo", DispDopInfo);
            temps1 = intent.getIntExtra("temps1", temps1);
            temps2 = intent.getIntExtra("temps2", temps2);
            temps3 = intent.getIntExtra("temps3", temps3);
            temps4 = intent.getIntExtra("temps4", temps4);
            temps5 = intent.getIntExtra("temps5", temps5);
            UstPower = intent.getIntExtra("UstPower", UstPower);
            U_MPX5010 = intent.getIntExtra("U_MPX5010", U_MPX5010);
            U_VODA = intent.getIntExtra("U_VODA", U_VODA);
            U_UROVEN = intent.getIntExtra("U_UROVEN", U_UROVEN);
            U_GLV = intent.getIntExtra("U_GLV", U_GLV);

            Seconds = intent.getIntExtra("Seconds", Seconds);
            nPopr = intent.getIntExtra("nPopr", 0);
            AndroidValue = intent.getIntExtra("AndroidValue", 0);

            // Every branch stores AndroidValue in its field and mirrors it into the activity's own
            // Intent under a matching name, so code that reads getIntent() sees the latest value.
            // Keys with no branch only refresh the common readings below.
            switch (AndroidKey) {
                case 209://Температура окончания разгона
                    tEndRectRazgon = AndroidValue;
                    getIntent().putExtra("tEndRectRazgon", tEndRectRazgon);
                    break;
                case 210://мощность ТЭН в Ректификации
                    PowerRect = AndroidValue;
                    getIntent().putExtra("PowerRect", PowerRect);
                    break;
                case 246: //алярм
                    AlarmMPX5010 = AndroidValue;
                    getIntent().putExtra("AlarmMPX5010", AlarmMPX5010);
                    break;
                case 247:
                    FlAvtonom = AndroidValue;
                    getIntent().putExtra("FlAvtonom", FlAvtonom);
                    break;

                case 253:
                    P_MPX5010 = AndroidValue;
                    getIntent().putExtra("P_MPX5010", P_MPX5010);
                    break;
                case 231: //NaprPeregrev
                    NaprPeregrev = AndroidValue;
                    getIntent().putExtra("NaprPeregrev", NaprPeregrev);
                    break;
                case 300: //Поправки температур
                    // The offset picks one of the five corrections. Offsets outside 0 to 4 match
                    // no branch and are ignored.
                    if (nPopr == 0) {
                        poprT1 = AndroidValue;
                        getIntent().putExtra("poprT1", poprT1);
                    }
                    if (nPopr == 1) {
                        poprT2 = AndroidValue;
                        getIntent().putExtra("poprT2", poprT2);
                    }
                    if (nPopr == 2) {
                        poprT3 = AndroidValue;
                        getIntent().putExtra("poprT3", poprT3);
                    }
                    if (nPopr == 3) {
                        poprT4 = AndroidValue;
                        getIntent().putExtra("poprT4", poprT4);
                    }
                    if (nPopr == 4) {
                        poprT5 = AndroidValue;
                        getIntent().putExtra("poprT5", poprT5);
                    }
                    break;
                case 201://Power
                    Power = AndroidValue;
                    getIntent().putExtra("Power", Power);
                    break;
                case 212:
                    tEndRectOtbGlv = AndroidValue;
                    getIntent().putExtra("tEndRectOtbGlv", tEndRectOtbGlv);
                    break;
                case 213:
                    timeChimRectOtbGlv = AndroidValue;
                    getIntent().putExtra("timeChimRectOtbGlv", timeChimRectOtbGlv);
                    break;
                case 214:
                    ProcChimOtbGlv = AndroidValue;
                    getIntent().putExtra("ProcChimOtbGlv", ProcChimOtbGlv);
                    break;
                case 215:
                    timeChimRectOtbSR = AndroidValue;
                    getIntent().putExtra("timeChimRectOtbSR", timeChimRectOtbSR);
                    break;
                case 216:
                    tDeltaRect = AndroidValue;
                    getIntent().putExtra("tDeltaRect", tDeltaRect);
                    break;
                case 217:
                    tEndRectOtbSR = AndroidValue;
                    getIntent().putExtra("tEndRectOtbSR", tEndRectOtbSR);
                    break;
                case 218:
                    tEndRect = AndroidValue;
                    getIntent().putExtra("tEndRect", tEndRect);
                    break;

                case 222:
                    TempDefl = AndroidValue;
                    getIntent().putExtra("TempDefl", TempDefl);
                    break;
                case 223:
                    DeltaDefl = AndroidValue;
                    getIntent().putExtra("DeltaDefl", DeltaDefl);
                    break;
                case 229:
                    PowerVarkaZerno = AndroidValue;
                    getIntent().putExtra("PowerVarkaZerno", PowerVarkaZerno);
                    break;

                case 236:
                    DecrementCHIM = AndroidValue;
                    getIntent().putExtra("DecrementCHIM", DecrementCHIM);
                    break;
                case 237:
                    IncrementCHIM = AndroidValue;
                    getIntent().putExtra("IncrementCHIM", IncrementCHIM);
                    break;
                case 238:
                    TimeAutoIncCHIM = AndroidValue;
                    getIntent().putExtra("TimeAutoIncCHIM", TimeAutoIncCHIM);
                    break;
                case 233:
                    UrovenProvodimostSR = AndroidValue;
                    getIntent().putExtra("UrovenProvodimostSR", UrovenProvodimostSR);
                    break;
                case 234:
                    TimeStabKolonna = AndroidValue;
                    getIntent().putExtra("TimeStabKolonna", TimeStabKolonna);
                    break;
                case 239:
                    TimeRestabKolonna = AndroidValue;
                    getIntent().putExtra("TimeRestabKolonna", TimeRestabKolonna);
                    break;

                case 251: //tStabSR
                    tStabSR = AndroidValue;
                    getIntent().putExtra("tStabSR", tStabSR);
                    break;
                case 249:
                    PIDTime = AndroidValue;
                    getIntent().putExtra("PIDTime", PIDTime);
                    break;
                case 250:
                    minProcChimOtbSR = AndroidValue;
                    getIntent().putExtra("minProcChimOtbSR", minProcChimOtbSR);
                    break;
                case 252:
                    begProcChimOtbSR = AndroidValue;
                    getIntent().putExtra("begProcChimOtbSR", begProcChimOtbSR);
                    break;
                case 415:
                    ProcChimSR = AndroidValue;
                    getIntent().putExtra("ProcChimSR", ProcChimSR);
                    break;
                case 235:
                    CntCHIM = AndroidValue;
                    getIntent().putExtra("CntCHIM", CntCHIM);
                    break;

                // Unlike the phase cases below, this offset is used without a range check. The
                // extra named by the offset holds the whole array.
                case 309://PIDTemp
                    PIDTemp[nPopr] = AndroidValue;
                    getIntent().putExtra("PIDTemp" + Integer.toString(nPopr), PIDTemp);
                    break;
                case 314://PowerPhase
                    // Offsets outside 0 to 2 are dropped instead of indexing past the three-phase
                    // arrays.
                    if( nPopr >= 0 && nPopr <=2 ) //проверка индекса
                    {
                        PowerPhase[nPopr] = AndroidValue;
                        getIntent().putExtra("PowerPhase" + Integer.toString(nPopr), PowerPhase[nPopr]);
                    }
                    break;
                case 315://KtPhase
                    if( nPopr >= 0 && nPopr <=2 ) //проверка индекса
                    {
                        KtPhase[nPopr] = AndroidValue;
                        getIntent().putExtra("KtPhase" + Integer.toString(nPopr), KtPhase[nPopr]);
                    }
                    break;
                    //параметры корректировки отбора СР
                case 301: //tempK
                    // Writes into the 16-slot arrays at the offset sent by the service. The extra
                    // name carries the index, as in tempK3.
                    tempK[nPopr] = AndroidValue;
                    getIntent().putExtra("tempK" + Integer.toString(nPopr), tempK[nPopr]);
                    break;
                case 3011://CHIM
                    CHIM[nPopr] = AndroidValue;
                    getIntent().putExtra("CHIM" + Integer.toString(nPopr), CHIM[nPopr]);
                    break;
                case 258:
                    CountFractionRect = AndroidValue;
                    getIntent().putExtra("CountFractionRect", CountFractionRect);
                    break;
                case 313:
                // Both keys share one branch and are told apart by AndroidKey. The extra named by
                // the offset holds the whole array.
                case 3131:
                    if (AndroidKey == 313) {
                        TempFractionRect[nPopr] = AndroidValue;
                        getIntent().putExtra("TempFractionRect" + Integer.toString(nPopr), TempFractionRect);
                    } else {
                        AngleFractionRect[nPopr] = AndroidValue;
                        getIntent().putExtra("AngleFractionRect" + Integer.toString(nPopr), AngleFractionRect);
                    }
                    break;
                case 268:
                    ProcChimOtbCP = AndroidValue;
                    getIntent().putExtra("ProcChimOtbCP", ProcChimOtbCP);
                    break;
                case 404:
                    time1 = AndroidValue;
                    getIntent().putExtra("time1", time1);
                    break;
                case 416:
                    SecTempPrev = AndroidValue;
                    getIntent().putExtra("SecTempPrev", SecTempPrev);
                    break;
                case 418:
                    SecOstatok = AndroidValue;
                    getIntent().putExtra("SecOstatok", SecOstatok);
                    break;

                case 408:
                    //Возвращаем номер фазы и значение мощности
                    Intent myIntent = new Intent();
                    // Key 408 is not stored in a field. Its value and phase index go straight to
                    // dlgNastrTEN with result code STATUS_DATA.
                    myIntent.putExtra("PowerTEN", AndroidValue);
                    myIntent.putExtra("nPopr", nPopr);
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, myIntent);
                    break;
                case 517:
                    urv_GLV = AndroidValue;
                    getIntent().putExtra("urv_GLV", urv_GLV);
                    break;
                case 518:
                    urv_VODA = AndroidValue;
                    getIntent().putExtra("urv_VODA", urv_VODA);
                    break;
                case 519:
                    urv_URV = AndroidValue;
                    getIntent().putExtra("urv_URV", urv_URV);
                    break;
                case 439:
                    PressAtm = AndroidValue;
                    getIntent().putExtra("PressAtm", PressAtm);
                    break;
                case 277:
                    TimePressAtm = AndroidValue;
                    getIntent().putExtra("TimePressAtm", TimePressAtm);
                    break;
                case 521:
                    usePB = AndroidValue;
                    getIntent().putExtra("usePB", usePB);
                    break;
                case 522:
                    ProcChimOtbNO = AndroidValue;
                    getIntent().putExtra("ProcChimOtbNO", ProcChimOtbNO);
                    break;
                case 526:
                    tempBegOtbNO = AndroidValue;
                    getIntent().putExtra("tempBegOtbNO", tempBegOtbNO);
                    break;
                case 510:
                    my_version = AndroidValue;
                    getIntent().putExtra("my_version", my_version);
                    break;
                case 281:
                    tempEndOtbNO = AndroidValue;
                    getIntent().putExtra("tempEndOtbNO", tempEndOtbNO);
                    break;
                case 275:
                    ProcChimOtbHvost = AndroidValue;
                    getIntent().putExtra("ProcChimOtbHvost", ProcChimOtbHvost);
                    break;

                case 280:
                    tDeltaRectVZ = AndroidValue;
                    getIntent().putExtra("tDeltaRectVZ", tDeltaRectVZ);
                    break;

                case  282:
                    PowerRectGLV = AndroidValue;
                    getIntent().putExtra("PowerRectGLV", PowerRectGLV);
                    break;

                case  283:
                    ProcCorrPress1 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress1", ProcCorrPress1);
                    break;

                case  284:
                    ProcCorrPress2 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress2", ProcCorrPress2);
                    break;

                // On firmware below 5026 any received limit is replaced by 650, so the display and
                // the profile keep 65.0.
                case  285: //максимальная температура TSA
                    MAX_TEMP_TSA = AndroidValue;
                    if (my_version < 5026)
                        MAX_TEMP_TSA = 650;
                    getIntent().putExtra("MAX_TEMP_TSA", MAX_TEMP_TSA);
                    break;
                default:
            }
            // The EMU view is clickable only for process 119, and the PB view is disabled only for
            // process 111. Both tests use the wanted process IspRegNeed, not the reported IspReg.
            if (IspRegNeed != 119) {
                textEMU.setEnabled(false);
            } else {
                textEMU.setEnabled(true);
            }

            if (IspRegNeed == 111) {
                textPB.setEnabled(false);
            } else {
                textPB.setEnabled(true);
            }
            // Raw tenths become one-decimal text: tEndRect 785 gives "/78.5", U_MPX5010 123 gives
            // "12.3", and AlarmMPX5010 shows as "/12.3mm" for the value 123.
            StrPower.setText("/" + Integer.toString(Power) + "W");
            StrPowerDistill.setText(Integer.toString(UstPower));
            StrEndDistill.setText(String.format("/%.1f", (double) tEndRect / 10));
            StrTemp1.setText(String.format("%.1f", (double) temps1 / 10));
            StrTemp2.setText(String.format("%.1f", (double) temps2 / 10));
            StrTemp3.setText(String.format("%.1f", (double) temps3 / 10));
            StrTemp4.setText(String.format("%.1f", (double) temps4 / 10));
            StrTemp5.setText(String.format("%.1f", (double) temps5 / 10));

            // A zero reading counts as no fourth or fifth sensor, so the view is hidden rather
            // than showing 0.0.
            if (temps4 == 0) StrTemp4.setVisibility(View.INVISIBLE);
            else StrTemp4.setVisibility(View.VISIBLE);

            if (temps5 == 0) StrTemp5.setVisibility(View.INVISIBLE);
            else StrTemp5.setVisibility(View.VISIBLE);

            StrPress.setText(String.format("%.1f", (double) U_MPX5010 / 10));
            StrPressAlarm.setText(String.format("/%.1fmm", (double) AlarmMPX5010 / 10));
            textPressAtm.setText(String.format(getString(R.string.textFormatAtm ), PressAtm));
            StrTempTSA.setText(String.format("/%.1f", (double) MAX_TEMP_TSA / 10));
            textURV.setText(MyFormat(U_UROVEN, 0));
            textVODA.setText(MyFormat(U_VODA, 0));
            textGLV.setText(MyFormat(U_GLV, 0));
            // These views are cleared and the calibrate button is disabled before the switch, so
            // every state starts from the same blank texts. Each branch only fills what it uses.
            StrEndRazgon.setText("");
            textTimeStabKolonna.setText("");
            textProcGlv.setText("");
            textProcSR.setText("");
            Voda.setText(getString(R.string.textVodaOff));

            textPB.setText(R.string.textPB_NO);
            btnCalibrate.setEnabled(false);
            switch (StateMachine) {
                case 100: //стоп
                    btnStart.setText(R.string.textStartBeer);
                    StrProcessName.setText(R.string.textProcessEnd);
                    textTimeStabKolonna.setText(R.string.textRect1);
                    StrEndDistill.setText("/" + MyFormat((double) tEndRect / 10, 1));
                    StrEndRazgon.setText("");
                    textProcSR.setText("");
                    textProcGlv.setText("");
                    StrPowerDistill.setText(Integer.toString(UstPower));
                    StrEndRazgon.setText("/d " + MyFormat((double) tDeltaRect / 10, 1));
                    Voda.setText(getString(R.string.textVodaOff));
                    // A positive tEndRectRazgon shows a fixed cube text. Zero or negative shows
                    // the magnitude in tenths, so -785 gives "/78.5".
                    if (tEndRectRazgon > 0)
                        StrEndRazgon.setText(getString(R.string.textKubeSl));
                    else
                        StrEndRazgon.setText(String.format("/%.1f", (double) tEndRectRazgon / -10));
                    // usePB 0 to 3 shows the PB-closed text, and 4 and 5 pick their own texts. The
                    // same pattern appears in states 7 and 8.
                    if(usePB<=3)
                        textPB.setText(R.string.textPBClose);
                    if(usePB==4)
                        textPB.setText(R.string.textNOClose);
                    if (usePB == 5)
                        textPB.setText(R.string.textPGLVClose);

                    break;
                // The calibrate button is enabled only in states 0, 3 and 4, since every redraw
                // starts with it disabled.
                case 0: //МОЖНО Запускать
                    btnCalibrate.setEnabled(true);
                    //далее общий вывод с режимом готовности
                case 1: //ГОТОВНОСТЬ
                    textTimeStabKolonna.setText(R.string.textRect1);
                    StrPowerDistill.setText(Integer.toString(UstPower));
                    StrEndRazgon.setText("/d " + MyFormat((double) tDeltaRect / 10, 1));
                    btnStart.setText(R.string.textStartBeer);
                    StrProcessName.setText(R.string.textRect2);
                    if (tEndRectRazgon > 0)
                        StrEndRazgon.setText(getString(R.string.textKubeSl));
                    else
                        StrEndRazgon.setText(String.format("/%.1f", (double) tEndRectRazgon / -10));
                    break;
                // The sign of tEndRectRazgon picks which view shows the warm-up target: a positive
                // value goes to StrEndDistill, anything else goes to StrEndRazgon as a magnitude.
                case 2: //разгон

                    btnStart.setText(R.string.textNSB);

                    String sRazgon;
                    if (tEndRectRazgon > 0) {
                        sRazgon = getString(R.string.textRect3) + String.format("%.1f", (double) tEndRectRazgon / 10);
                        StrEndDistill.setText(String.format("/%.1f", (double) tEndRectRazgon / 10));
                        StrEndRazgon.setText(getString(R.string.textKubeSl));
                    } else {
                        sRazgon = getString(R.string.textRect4) + String.format("%.1f", (double) tEndRectRazgon / -10);
                        StrEndRazgon.setText(String.format("/%.1f", (double) tEndRectRazgon / -10));
                        StrEndDistill.setText(R.string.textRectCol);
                    }
                    StrProcessName.setText(sRazgon + getString(R.string.textRect5));
                    StrPowerDistill.setText(Integer.toString(UstPower));
                    textTimeStabKolonna.setVisibility(View.VISIBLE);
                    textTimeStabKolonna.setText(getString(R.string.textRect1));
                    break;

                case 3: //отбор головы
                    btnCalibrate.setEnabled(true);
                    //напишем на кнопке действие по нажатию
                    btnStart.setText(R.string.textGLV);

                    // Shows the configured stabilization time as a magnitude, with a suffix that
                    // depends on its sign. Process 111 replaces the whole text with a fixed 1800.
                    String SProcGlv = getString(R.string.textRect6) + MyFormat(Math.abs(TimeStabKolonna), 0);

                    if (TimeStabKolonna > 0)
                        SProcGlv = SProcGlv + getString(R.string.textRect7);
                    else
                        SProcGlv = SProcGlv + getString(R.string.textRect8);

                    if (IspReg == 111) {
                        SProcGlv = getString(R.string.textRect9) + MyFormat(Math.abs(1800), 0);
                        SProcGlv = SProcGlv + getString(R.string.textRect10);
                    }
                    SProcGlv = SProcGlv + getString(R.string.textRect11);

                    StrProcessName.setText(SProcGlv);
                    textTimeStabKolonna.setVisibility(View.VISIBLE);
                    // Elapsed head time is Seconds minus SecTempPrev, which toChangeState set on
                    // entry: Seconds 5000 and SecTempPrev 4700 show "300/…". Process 111 shows the
                    // SecOstatok countdown against 1800 instead.
                    textTimeStabKolonna.setText(MyFormat(Seconds - SecTempPrev, 0) + "/" + MyFormat(Math.abs(TimeStabKolonna), 0) + getString(R.string.textSecSocrPb));


                    if (IspReg == 111) {
                        textTimeStabKolonna.setText(MyFormat(SecOstatok, 0) + "/" + MyFormat(Math.abs(1800), 0) + getString(R.string.textSecSocrPb));
                    }
                    StrEndRazgon.setText("/d " + MyFormat((double) tDeltaRect / 10, 1));
                    Voda.setText(R.string.textVodaOn);
                    // usePB up to 3 shows the open text here, unlike the other states. Values 4
                    // and 5 show their closed texts, and 5 overrides 4's text.
                    if(usePB<=3)
                        textPB.setText(R.string.textPBOpen);
                    else
                        textPB.setText(R.string.textNOClose);
                    if(usePB==5)
                        textPB.setText(R.string.textPGLVClose);

                    break;
                case 4: //отброс хвоста
                    btnCalibrate.setEnabled(true);
                    btnStart.setText(R.string.textRectOtborSR);

                    String SProcSR = getString(R.string.textRect12);
                    // UrovenProvodimostSR chooses the end condition shown: 0 shows the head end
                    // temperature, 2 a volume text, and a negative value its magnitude times 10
                    // with 10 * SecOstatok in brackets. For example, -3 shows 30, and SecOstatok
                    // 12 shows "(120)". Any other positive value shows a conductivity text.
                    if (UrovenProvodimostSR == 0) {
                        SProcSR = SProcSR + getString(R.string.textRect13) + MyFormat((double) tEndRectOtbGlv / 10, 1);
                        StrEndDistill.setText("/" + MyFormat((double) tEndRectOtbGlv / 10, 1));
                    } else {
                        if (UrovenProvodimostSR == 2) {
                            SProcSR = SProcSR + getString(R.string.textRect14);
                            StrEndDistill.setText(R.string.textRectVol);
                        } else {
                            if (UrovenProvodimostSR < 0) {
                                SProcSR = SProcSR + getString(R.string.textRect15) + MyFormat(-10 * UrovenProvodimostSR, 0);
                                StrEndDistill.setText("(" + MyFormat(10 * SecOstatok, 0) + ")");
                            } else {
                                SProcSR = SProcSR + getString(R.string.textRect16);
                                StrEndDistill.setText(R.string.textRectProv);
                            }
                        }
                    }
                    String SProcChimOtbGlv = SProcSR + getString(R.string.textRect17);

                    // A positive ProcChimOtbGlv is a percentage. Zero or negative is shown as its
                    // magnitude divided by 100 with two decimals plus a seconds suffix, so -250
                    // gives "2.50".
                    if (ProcChimOtbGlv > 0)
                        textProcGlv.setText(MyFormat(ProcChimOtbGlv, 0) + " %");
                    else
                        textProcGlv.setText(MyFormat((double) -ProcChimOtbGlv / 100, 2)+getString(R.string.textSecSocrPb));
                    StrProcessName.setText(SProcChimOtbGlv);
                    StrEndRazgon.setText("/d " + MyFormat((double) tDeltaRect / 10, 1));
                    // tempBegOtbNO is used here as minutes, minus the minutes since SecTempPrev.
                    // With 30 and 600 s elapsed, 20 is shown, and once the result reaches 0 the
                    // closed text appears.
                    int timePB = tempBegOtbNO - ((Seconds - SecTempPrev) / 60);

                    if(usePB<=2)
                    {
                        if(timePB>0)
                            textPB.setText(String.format(getString(R.string.textRectPB1), timePB));
                        else
                            textPB.setText(R.string.textPBClose);
                    }
                    if(usePB==3)
                        textPB.setText(R.string.textPBOpen);
                    if(usePB==4)
                        textPB.setText(R.string.textNOClose);
                    if(usePB==5)
                        textPB.setText(R.string.textPGLVClose);
                    Voda.setText(R.string.textVodaOn);
                    break;
                case 5: //стабилизация колонны
                    btnStart.setText(R.string.textRectRestab);
                    // The target temperature is tStabSR plus tDeltaRect in tenths. With 785 and 2
                    // the text shows 78.7, while StrEndRazgon adds tDeltaRectVZ instead.
                    String SProcProces = getString(R.string.textRect18) + MyFormat((double) (tStabSR + tDeltaRect) / 10, 1) + getString(R.string.textRect19) + MyFormat((double) tStabSR / 10, 1);
                    SProcProces = SProcProces + getString(R.string.textRect20) + MyFormat((double) tDeltaRect / 10, 1);
                    SProcProces = SProcProces + getString(R.string.textRect21) + MyFormat((double) tDeltaRectVZ / 10, 1);
                    StrProcessName.setText(SProcProces);
                    textProcSR.setText(MyFormat(ProcChimSR, 0) + " %");
                    StrEndRazgon.setText("/" + MyFormat((double) (tStabSR + tDeltaRectVZ) / 10, 1));
                    // The restabilization count is shown only when time1 is positive and a
                    // restabilization time is configured. Otherwise the view keeps the blank text
                    // set before the switch.
                    if (time1 > 0) {
                        if (TimeRestabKolonna != 0) {
                            textTimeStabKolonna.setVisibility(View.VISIBLE);
                            textTimeStabKolonna.setText(MyFormat(Math.abs(time1), 0) + getString(R.string.textSecSocrPb));
                        }
                    }
                    Voda.setText(R.string.textVodaOn);
                    if(usePB==4)
                        textPB.setText(getString(R.string.textNOClose));

                    if (usePB == 5)
                        textPB.setText(R.string.textPGLVClose);

                    break;
                case 6: //отбор СР
                    btnStart.setText(R.string.textRectHVS);
                    String ss = getString(R.string.textRect22);
                    ss += getString(R.string.textRect23) + MyFormat((double) tEndRectOtbSR / 10, 1);
                    StrEndDistill.setText("/" + MyFormat((double) tEndRectOtbSR / 10, 1));
                    ss += getString(R.string.textRect24);
                    StrProcessName.setText(ss);
                    textProcSR.setText(MyFormat(ProcChimSR, 0) + " %");
                    StrEndRazgon.setText("/" + MyFormat((double) (tStabSR + tDeltaRect) / 10, 1));

                    // Zero hides the CP text. A negative value is shown like a time, magnitude
                    // divided by 100, so -150 gives "1.50".
                    if (ProcChimOtbCP != 0) {
                        textProcGlv.setText(getString(R.string.textRectCP) + ":" + MyFormat(ProcChimOtbCP, 0)+"%");
                        if (ProcChimOtbCP < 0)
                            textProcGlv.setText(getString(R.string.textRectCP) + ":" + MyFormat((double) -ProcChimOtbCP / 100, 2)+" "+getString(R.string.textSecSocr));
                    }
                    Voda.setText(R.string.textVodaOn);
                    // This is the same minute countdown as in state 4. It drives the texts for
                    // usePB 3 and 5, while values up to 2 always show closed and 4 compares temps1
                    // with tempBegOtbNO as a temperature.
                    int timePBSR = tempBegOtbNO - ((Seconds - SecTempPrev) / 60);
                    if(usePB<=2)
                        textPB.setText(R.string.textPBClose);

                    if(usePB == 5)
                    {
                        if(timePBSR>0)
                            textPB.setText(String.format( getString(R.string.textPGLV), timePBSR));
                        else
                            textPB.setText(R.string.textPGLVClose);

                    }
                    if(usePB==3)
                    {
                        if(timePBSR>0)
                            textPB.setText(String.format( getString(R.string.textRectPB1), timePBSR));
                        else
                            textPB.setText(R.string.textPBClose);
                    }

                    if(usePB==4)
                    {
                        if(temps1>=tempBegOtbNO)
                            textPB.setText(String.format( getString(R.string.textRectNO1), (double) ProcChimOtbNO / 10));
                        else
                            textPB.setText(String.format( getString(R.string.textRectNO2), (double) tempBegOtbNO / 10));

                    }

                    break;
                // Both StrEndRazgon texts are set, and only the second, the delta, remains
                // visible. The tails percentage shows as "90 %" for the default 90.
                case 7: //завершение отбора
                    btnStart.setText(R.string.textZaverhen);

                    StrProcessName.setText(getString(R.string.textRect25) + MyFormat((double) tEndRect / 10, 1)+  getString(R.string.textRect26));
                    StrEndDistill.setText("/" + MyFormat((double) tEndRect / 10, 1));

                    StrEndRazgon.setText("/" + MyFormat((double) (tStabSR + tDeltaRect) / 10, 1));
                    StrEndRazgon.setText("/d " + MyFormat((double) tDeltaRect / 10, 1));
                    textProcGlv.setText(String.format("%d %%", ProcChimOtbHvost));
                    textProcSR.setText("");
                    Voda.setText(R.string.textVodaOn);
                    if(usePB<=3)
                        textPB.setText(R.string.textPBClose);
                    if(usePB==4)
                        textPB.setText(String.format( getString(R.string.textRectNO3), ProcChimOtbHvost));
                    if (usePB == 5)
                        textPB.setText(R.string.textPGLVClose);
                    break;

                case 8: //останов отбора основного продукта

                    btnStart.setText(R.string.textOstanov);
                    String sOst = getString(R.string.textOstanovOtbor1) + getString(R.string.textOstanovOtbor2);
                    // Stop countdown: 180 s plus 60 s for each unit of FlAvtonom above bit 0.
                    // FlAvtonom 5 gives 300, and 100 s after SecTempPrev the view shows 200.
                    int dopSec = (FlAvtonom>>1)*60+180;
                    sOst = sOst + MyFormat(dopSec - (Seconds - SecTempPrev), 0)+getString(R.string.textSecSocrPb);
                    StrProcessName.setText(sOst);
                    StrEndDistill.setText("");   //конец перегона

                    StrEndRazgon.setText("");   //конец разгона
                    textProcSR.setText("");
                    textProcGlv.setText("");

                    textTimeStabKolonna.setVisibility(View.VISIBLE);
                    textTimeStabKolonna.setText(R.string.textRect1);
                    StrPowerDistill.setText(Integer.toString(UstPower));
                    Voda.setText(R.string.textVodaOn);
                    if(usePB<=3)
                        textPB.setText(R.string.textPBClose);
                    if(usePB==4)
                        textPB.setText(R.string.textNOClose);
                    if (usePB == 5)
                        textPB.setText(R.string.textPGLVClose);
                    break;

                default:
                    break;
            }


            // The clock is redrawn on every reply, including replies whose key matched nothing
            // above.
            digital_clock.setText(timeFromSeconds(Seconds));//текущие секунды работы
            // On a state change, re-read the values whose meaning depends on the state, so the
            // next redraw does not show figures left from the previous state.
            if (StatePrev != StateMachine) {
                StatePrev = StateMachine;
                //при смене состояния запрашиваем дополнительную информацию
                toStackValue(0, 0, 416, 0, 1);//SecTempPrev
                toStackValue(0, 0, 418, 0, 1);//SecOstatok
                toStackValue(0, 0, 251, 0, 1);//tStabSR
                toStackValue(0, 0, 415, 0, 1);//ProcChimSR
                toStackValue(0, 0, 404, 0, 1);//time1
                toStackValue(0, 0, 209, 0, 3);//tEndRectRazgon
            }
            StatePrev = StateMachine;
            btnStart.setEnabled(true);
            // When the controller runs a different process outside states 0 and 100, the start
            // button is disabled and the process text is replaced. For processes 118, 109, 119 and
            // 111 the button stays enabled with a switch-over label. The return skips nothing but
            // the end of the try.
            if (IspReg != IspRegNeed && StateMachine != 0 && StateMachine != 100) {
                //контроллер выполняет другой процесс
                btnStart.setEnabled(false);
                String sDopProcess = getString(R.string.textNoCurrProc) + IspRegName;
                sDopProcess = sDopProcess + getString(R.string.textNoCurrProcStop );


                if (IspReg == 118 || IspReg == 109 || IspReg == 119 || IspReg == 111) {
                    btnStart.setText(R.string.textPreobr);
                    btnStart.setEnabled(true);
                    sDopProcess = sDopProcess + getString(R.string.textPreobrText);
                }
                StrProcessName.setText(sDopProcess);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//обработчик
        //код STATUS_FINISH - успешное действие
        if (resultCode == MainActivity.STATUS_FINISH) {
            // Only result code STATUS_FINISH carries data. Other codes go to super without processing.
            data.getStringExtra("StrS");
            // This runs on the main thread, so ProcessResult can update views directly.
            ProcessResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Forwards the data to the PID dialog, with STATUS_DATA as both the request and the result
     * code.
     */
    public void okClickedI(Intent data) {
        dlgEditPIDEMU.onActivityResult(MainActivity.STATUS_DATA, MainActivity.STATUS_DATA, data);
    }

    /**
     * Writes the dlg1 value to the key and offset that the opening click handler stored. The text
     * must be a whole number, because Integer.valueOf is not guarded here. A correction under key
     * 300 is followed by a pr 0 command with key 0 and time 2, and by a read of key 200.
     */
    public void okClicked(String sValue) {
        int nValue;
        NeedAndroidValue = nValue = Integer.valueOf(sValue);
        toStackValue(1, NeednPopr, NeedAndroidKey, nValue, 3);
        if (NeedAndroidKey == 300) //если это поправка, то надо перечитать
        {
            toStackValue(0, 0, 0, 0, 2);
            toStackValue(0, 0, 200, 0, 3);
        }
    }
    /**
     * The fields are updated before the writes so that the next textEMU tag shows the new values
     * at once. The per argument is not sent.
     */
    public void okClickedPID(int per, int pid0,int pid1,int pid2,int pidTime, int PowerVarka,int TempD, int DeltaD) {
        PIDTemp[0] = pid0;
        PIDTemp[1] = pid1;
        PIDTemp[2] = pid2;
        PIDTime = pidTime;
        TempDefl = TempD;
        DeltaDefl = DeltaD;
        PowerVarkaZerno= PowerVarka;

        toStackValue(1, 0, 309, PIDTemp[0], 3);//PIDTemp
        toStackValue(1, 1, 309, PIDTemp[1], 3);//PIDTemp
        toStackValue(1, 2, 309, PIDTemp[2], 3);//PIDTemp
        toStackValue(1, 0, 249, PIDTime, 3);//PIDTime
        toStackValue(1, 0, 222, TempDefl, 3);//TempDefl
        toStackValue(1, 0, 223, DeltaDefl, 3);//DeltaDefl
        toStackValue(1, 0, 229, PowerVarkaZerno, 3);//PowerVarkaZerno

    }
    /**
     * The parameter order (Power1, PowerTotal, Power2, Power3, three kt values) matches the tag
     * InputPower builds. The total is written to key 201 last.
     */
    public void okClickedPower(int Power1,int PowerTotal, int Power2, int Power3
            ,int KtPhase1, int KtPhase2, int KtPhase3
    ) {
        // Arrays and Power are set first so that InputPower shows the edit before any reply. The
        // three phase powers and three kt values go out by offset under keys 314 and 315.
        PowerPhase[0]=Power1;
        PowerPhase[1]=Power2;
        PowerPhase[2]=Power3;
        KtPhase[0] = KtPhase1;
        KtPhase[1] = KtPhase2;
        KtPhase[2] = KtPhase3;
        Power = PowerTotal;
        toStackValue(1, 0, 314, PowerPhase[0], 3);
        toStackValue(1, 1, 314, PowerPhase[1], 3);
        toStackValue(1, 2, 314, PowerPhase[2], 3);
        toStackValue(1, 0, 315, KtPhase[0], 3);
        toStackValue(1, 1, 315, KtPhase[1], 3);
        toStackValue(1, 2, 315, KtPhase[2], 3);
        toStackValue(1, 0, 201, PowerTotal, 3);
    }

    /**
     * Both values are sent, then key 432 gets 0 when the flag is exactly 1 and 1 for any other
     * flag.
     */
    public void okClickedVoda(int NaprPer, int Flag) {
        NaprPeregrev = NaprPer;
        FlAvtonom = Flag;
        toStackValue(1, 0, 231, NaprPer, 3);
        toStackValue(1, 0, 247, FlAvtonom, 3);
        if (FlAvtonom == 1) {
            toStackValue(1, 0, 432, 0, 3);
        } else {
            toStackValue(1, 0, 432, 1, 3);
        }
    }
    /**
     * Percentages are rounded with Math.round, so 12.5 gives 13. The same SR value becomes both
     * the starting and the current percentage. The nominal value is truncated and stored in
     * preferences under an SR or GLV name chosen by isSR.
     */
    public void okClickedCalibrate(double ProcentSr, double ProcentGlv, double ProcentNominal, boolean isSR) {
        begProcChimOtbSR=(int)Math.round(ProcentSr);
        ProcChimSR=(int)Math.round(ProcentSr);
        ProcChimOtbGlv = (int)Math.round(ProcentGlv);
        toStackValue(1, 0, 252, begProcChimOtbSR, 3); //начальный процент при отборе СР
        toStackValue(1, 0, 415, begProcChimOtbSR, 3); //текущий процент при отборе СР
        toStackValue(1, 0, 214, ProcChimOtbGlv, 3); //процент при отборе головы

        ed = sp.edit();
        if(isSR)
        {
            ed.putInt("NominalOtborSR",(int)ProcentNominal);
        }else
        {
            ed.putInt("NominalOtborGLV",(int)ProcentNominal);
        }
        ed.commit();
    }

    /**
     * Seven values are always written. Key 213 with the time and key 233 with the glv value,
     * stored in UrovenProvodimostSR, are written only when isTime is true.
     */
    public void okClickedGlv(int proc, int glv, int time, int procCP, int mpby, int procNO, int tbegNO, int procHvost, int temp, boolean isTime) {
        ProcChimOtbCP = procCP;
        ProcChimOtbGlv = proc;
        ProcChimOtbHvost = procHvost;
        usePB=mpby;
        ProcChimOtbNO=procNO;
        tempBegOtbNO = tbegNO;
        tempEndOtbNO = temp;

        toStackValue(1, 0, 214, ProcChimOtbGlv, 3); //процент при отборе головы
        toStackValue(1, 0, 268, ProcChimOtbCP, 3); //процент при отборе ЦП
        toStackValue(1, 0, 521, usePB, 3); //способ использования ПБ
        toStackValue(1, 0, 522, ProcChimOtbNO, 3); //процент при корр отборе НО
        toStackValue(1, 0, 526, tempBegOtbNO, 3); //температура при корр отборе НО
        toStackValue(1, 0, 275, ProcChimOtbHvost, 3); //процент при отборе хвоста
        toStackValue(1, 0, 281, tempEndOtbNO, 3); //температура конца отбора НО
        if (isTime) {
            timeChimRectOtbGlv = time;
            toStackValue(1, 0, 213, timeChimRectOtbGlv, 3);
            UrovenProvodimostSR = glv;
            toStackValue(1, 0, 233, UrovenProvodimostSR, 3);
        }

    }

    /**
     * Same writes as okClickedGlv without the head percentage and the optional time pair.
     */
    public void okClickedPB(int procCP, int mpby, int procNO, int tbegNO, int procHvost, int temp) {
        ProcChimOtbCP = procCP;
        ProcChimOtbHvost = procHvost;
        usePB=mpby;
        ProcChimOtbNO=procNO;
        tempBegOtbNO = tbegNO;
        tempEndOtbNO = temp;
        toStackValue(1, 0, 268, ProcChimOtbCP, 3); //процент при отборе ЦП
        toStackValue(1, 0, 521, usePB, 3); //способ использования ПБ
        toStackValue(1, 0, 522, ProcChimOtbNO, 3); //процент при корр отборе НО
        toStackValue(1, 0, 526, tempBegOtbNO, 3); //температура при корр отборе НО
        toStackValue(1, 0, 275, ProcChimOtbHvost, 3); //процент при отборе хвоста
        toStackValue(1, 0, 281, tempEndOtbNO, 3); //температура конца отбора НО
    }

    /**
     * The values arrive already in raw tenths and are only truncated by the cast.
     * okClickedTempStab, by contrast, multiplies by 10.
     */
    public void okClickedTempRect(double glvTemp, double srTemp, double endTemp) {
        tEndRectOtbGlv = (int) glvTemp;
        tEndRectOtbSR = (int) srTemp;
        tEndRect = (int) endTemp;
        toStackValue(1, 0, 212, tEndRectOtbGlv, 3); //tEndRectOtbGlv - конец отбора головы
        toStackValue(1, 0, 217, tEndRectOtbSR, 3); //tEndRectOtbSR - конец отбора  СР
        toStackValue(1, 0, 218, tEndRect, 3); //tEndRect - конец процесса
    }

    /**
     * Casts truncate toward zero, so 30.9 is sent as 30.
     */
    public void okClickedTimeStab(double time, double time2) {
        TimeStabKolonna = (int) time;
        TimeRestabKolonna = (int) time2;
        toStackValue(1, 0, 234, TimeStabKolonna, 3); // время стабилизации колоны
        toStackValue(1, 0, 239, TimeRestabKolonna, 3); // время рестабилизации колоны
    }
    /**
     * Only sets the countdown. Timer_Tick decrements it and feeds dlgCalibrate once per slow
     * cycle.
     */
    public void okClickedStartCalibrate(double time) {
        timeCalibrate = (int) time;
    }
    /**
     * Dialog values are turned into raw tenths: 78.5 becomes 785 and 0.2 becomes 2. Fractions
     * below a tenth are dropped by the cast.
     */
    public void okClickedTempStab(double timeZad, double deltaZad, double timeDelta) {
        tStabSR = (int) (timeZad * 10);
        tDeltaRect = (int) (deltaZad * 10);
        tDeltaRectVZ = (int) (timeDelta * 10); //dt в вертушке
        toStackValue(1, 0, 251, tStabSR, 3);
        toStackValue(1, 0, 216, tDeltaRect, 3); //dt
        toStackValue(1, 0, 280, tDeltaRectVZ, 3); //dt в вертушке
    }

    /**
     * In state 100 key 502 is written with 0 before the dialog opens. The tag lists phase 1,
     * total, phase 2, phase 3 and the three kt values in the order okClickedPower receives them.
     */
    public void InputPower(View v) {
        //выбор настройки мощности ТЭН
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        if (StateMachine == 100)
            toStackValue(1, 0, 502, 0, 3);
        dlgNastrTEN.show(getFragmentManager(), getString(R.string.textPowerTEN) + Integer.toString(PowerPhase[0]) + ";" + Integer.toString(Power) + ";" + Integer.toString(PowerPhase[1]) + ";" + Integer.toString(PowerPhase[2]) + ";" + Integer.toString(KtPhase[0]) + ";" + Integer.toString(KtPhase[1]) + ";" + Integer.toString(KtPhase[2]));
    }

    public void InputPowerDistill(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // In tails discard, with firmware 5025 or newer and a process other than 111, the button
        // edits PowerRectGLV under key 282. In every other case it edits PowerRect under key 210.
        if(StateMachine == 4 && my_version >= 5025 && IspReg != 111) //хвост
        {
            NeedAndroidKey = 282;
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textPowerGLVRect) + Integer.toString(PowerRectGLV) + ";10;1;0;21000");
        }else {

            NeedAndroidKey = 210;
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textPowerRect) + Integer.toString(PowerRect) + ";10;1;0;21000");
        }
    }

    public void onClickPressAlarm(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // dlg1 writes the answer through okClicked to key 246, so the key and offset must be set
        // before show.
        NeedAndroidKey = 246;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textMaxPressure) + Integer.toString(AlarmMPX5010) + ";0.1;10;0;3000");
    }

    public void onClickTempEndDistill(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // States 0 and 1, states 3 to 6 and all other states open the same temperature dialog.
        // Only warm-up edits the warm-up end under key 209, passing its magnitude: 785 and -785
        // both give "785".
        switch (StateMachine) {
            case 0: //МОЖНО Запускать
            case 1: //Готов
                dlgNastrTempRect.show(getFragmentManager(), Integer.toString(tEndRectOtbGlv) + ";" + Integer.toString(tEndRectOtbSR) + ";" + Integer.toString(tEndRect));
                break;
            case 2: //разгон
                NeedAndroidKey = 209;
                NeednPopr = 0;
                if (tEndRectRazgon > 0) {
                    dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonKubeTzp) + Integer.toString(tEndRectRazgon) + ";0.1;10;-125;125");
                } else {
                    dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonKubeTzp) + Integer.toString(-tEndRectRazgon) + ";0.1;10;-125;125");
                }
                break;  // и выходим из switch
            case 3: //отбор головы
            case 4: //отброс хвоста
            case 5: //стабилизация колонны
            case 6: //отбор СР
                dlgNastrTempRect.show(getFragmentManager(), Integer.toString(tEndRectOtbGlv) + ";" + Integer.toString(tEndRectOtbSR) + ";" + Integer.toString(tEndRect));
                break;
            default:
                dlgNastrTempRect.show(getFragmentManager(), Integer.toString(tEndRectOtbGlv) + ";" + Integer.toString(tEndRectOtbSR) + ";" + Integer.toString(tEndRect));
                break;
        }
    }

    public void onClickEndRzg(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // States 100, 0 and 2 edit key 209 through dlg1 with the sign flipped the other way from
        // onClickTempEndDistill: 785 and -785 both give "-785". All other states open the
        // stabilization dialog with tStabSR, tDeltaRect and tDeltaRectVZ.
        switch (StateMachine) {
            case 100: //стоп
            case 0: //МОЖНО Запускать
            case 2: //разгон
                //запрос температуры конца разгона
                NeedAndroidKey = 209;
                NeednPopr = 0;
                if (tEndRectRazgon > 0) {
                    dlg1.show(getFragmentManager(), getString(R.string.textRectOkonRZGCol) + Integer.toString(-tEndRectRazgon) + ";0.1;-10;-125;125");
                } else {
                    dlg1.show(getFragmentManager(), getString(R.string.textRectOkonRZGCol) + Integer.toString(tEndRectRazgon) + ";0.1;-10;-125;125");
                }

                break;  // и выходим из switch

            case 1: //Готов
            case 3: //отбор головы
            case 4: //отброс хвоста
            case 5: //стабилизация колонны
            case 6: //отбор СР
                dlgNastrTempStabRect.show(getFragmentManager(), Integer.toString(tStabSR) + ";" + Integer.toString(tDeltaRect) + ";" + Integer.toString(tDeltaRectVZ));
                break;
            default:
                dlgNastrTempStabRect.show(getFragmentManager(), Integer.toString(tStabSR) + ";" + Integer.toString(tDeltaRect) + ";" + Integer.toString(tDeltaRectVZ));

                break;
        }
    }

    //нажатие кнопки старт
    public void onClickStart(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // Maps the current state to a confirmation text and a next state: 0→1, 1 and 2→3, 3→4,
        // 4→5, 5→6, 6→7, 7→8, 8→100 (stop), and any other state →1. The state only changes
        // after Yes, in toChangeState.
        switch (StateMachine) {
            case 0:
                message = getString(R.string.textStartingQuestion) + IspRegName + "?";
                StateNext = 1;
                break;
            case 1:
            case 2:
                message = getString(R.string.textRect27);
                StateNext = 3;
                break;
            case 3:
                message = getString(R.string.textRect28);
                StateNext = 4;
                break;
            case 4:
                message = getString(R.string.textRect29);
                StateNext = 5;
                break;
            case 5:
                message = getString(R.string.textRect30);
                StateNext = 6;
                break;
            case 6:
                message = getString(R.string.textRect31);
                StateNext = 7;
                break;
            case 7:
                message = getString(R.string.textRect32);
                StateNext = 8;

                break;
            case 8:
                message = getString(R.string.textEmergencyStop);
                StateNext = 100;
                break;
            default:
                message = getString(R.string.textStartEndedProc);
                StateNext = 1;
                break;
        }
        // The switch-over prompt wins over the normal transition. StateNext 1000 makes
        // toChangeState write the wanted process instead of a state.
        if(IspReg != IspRegNeed && StateMachine != 0 && StateMachine != 100) {
            if (IspReg == 118 || IspReg == 109 || IspReg == 119 || IspReg == 111) {
                message = getString(R.string.textDistill7)+IspRegName+" ?";
                StateNext = 1000;
            }
        }
        // Only the message changes between shows, and the builder keeps its title and buttons from
        // onCreate.
        ad.setMessage(message);
        ad.show();
    }

    //нажатие кнопки останов
    public void onClickStop(View v) {
        // There is no isNecess check here, so the stop prompt opens even during a pending
        // exchange.
        StateNext = 100;

        ad.setMessage(getString(R.string.textEmergencyStop));
        ad.show();

    }

    public void onClickExit(View v) {

        // finish leads to onDestroy, which clears the service stack and stops the timer.
        finish();
    }

    public void clickPoprMPX5010(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // The tag offers the range -65 to 65. The answer goes through okClicked to key 253.
        NeedAndroidKey = 253;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textPopravkaPress) + Integer.toString(P_MPX5010) + ";0.1;10;-65;65");
    }

    public void clickPoprT1(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // All five corrections share key 300 and are told apart by the offset 0 to 4. okClicked
        // re-reads after writing to this key.
        NeedAndroidKey = 300;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr1) + Integer.toString(poprT1) + ";0.1;10;-12.5;12.5");
    }

    public void clickPoprT2(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 1;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr2) + Integer.toString(poprT2) + ";0.1;10;-12.5;12.5");
    }

    public void clickPoprT3(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 2;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr3) + Integer.toString(poprT3) + ";0.1;10;-12.5;12.5");
    }

    public void clickPoprT4(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 3;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr4) + Integer.toString(poprT4) + ";0.1;10;-12.5;12.5");
    }

    public void clickPoprT5(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 4;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr5) + Integer.toString(poprT5) + ";0.1;10;-12.5;12.5");
    }

    public void clickGlvNastr(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // An empty tag is passed. Whatever the dialog needs, it has to read from elsewhere.
        dlgNastrGlv.show(getFragmentManager(), "");

    }

    /**
     * In states 5 and 6 the current percentage is edited, otherwise the starting one. Both keys
     * are written either way, the other with its stored value. The coefficient block runs only
     * when UsSetKT is true.
     */
    public void okClickedSR(int ProcentSR, int Decrement, int ProcentUstSR, int Increment, int IncrementTime,int ProcentStab
            ,int CntKT, String TempKT,boolean UsSetKT) {
        if (StateMachine == 5 || StateMachine == 6)
        {
            ProcChimSR = ProcentSR;
        } else {
            begProcChimOtbSR = ProcentSR;
        }
        toStackValue(1, 0, 252, begProcChimOtbSR, 3); //начальный процент при отборе СР
        toStackValue(1, 0, 415, ProcChimSR, 3); //текущий процент при отборе СР
        if (UsSetKT) {
            DecrementCHIM = Decrement;
            minProcChimOtbSR = ProcentUstSR;
            IncrementCHIM = Increment;
            TimeAutoIncCHIM = IncrementTime;
            timeChimRectOtbSR = ProcentStab;

            toStackValue(1, 0, 236, DecrementCHIM, 3); //уменьшение
            toStackValue(1, 0, 250, minProcChimOtbSR, 3); //нижнее значение отбора
            toStackValue(1, 0, 237, IncrementCHIM, 3); //увеличение
            toStackValue(1, 0, 238, TimeAutoIncCHIM, 3);

            toStackValue(1, 0, 215, timeChimRectOtbSR, 3);
            CntCHIM = CntKT;
            toStackValue(1, 0, 235, CntCHIM, 3);
            // TempKT must hold at least 30 whole-number fields, as pairs of temperature and value.
            // "780;50;790;45;…" sets tempK[0] to 780 and CHIM[0] to 50. Only the entries that
            // changed are written. A short or non-numeric string throws here, after the earlier
            // writes were already queued.
            if (CntCHIM > 0) {
                String[] TempTime = TempKT.split(";");
                for (int kk1 = 0; kk1 < 15; kk1++) {
                    int cc = kk1 * 2;
                    //ищем Temp из пар
                    int cAV = Integer.valueOf(TempTime[cc]);
                    if (tempK[kk1] != cAV) {
                        tempK[kk1] = cAV;

                        toStackValue(1, kk1, 301, tempK[kk1], 3);
                    }

                    cc = kk1 * 2 + 1;
                    //ищем CHIM из пар
                    cAV = Integer.valueOf(TempTime[cc]);
                    if (CHIM[kk1] != cAV) {
                        CHIM[kk1] = cAV;
                        toStackValue(1, kk1, 3011, CHIM[kk1], 3);
                    }

                }

            }
        }

    }


    /**
     * Missing extras read as 0. All five pairs are written even when CountFractionRect is smaller.
     */
    public void okClickedFraction(Intent data) {
        CountFractionRect = data.getIntExtra("CountFractionRect", 0);
        for (int kk1 = 0; kk1 < 5; kk1++) {
            TempFractionRect[kk1] = data.getIntExtra("TempFractionRect" + Integer.toString(kk1), 0);
            AngleFractionRect[kk1] = data.getIntExtra("AngleFractionRect" + Integer.toString(kk1), 0);
        }

        toStackValue(1, 0, 258, CountFractionRect, 3);//CountFractionRect
        for (int kk1 = 0; kk1 < 5; kk1++) {
            toStackValue(1, kk1, 313, TempFractionRect[kk1], 3);//TempFractionRect
            toStackValue(1, kk1, 3131, AngleFractionRect[kk1], 3);//AngleFractionRect
        }

    }

    /**
     * The pressure is always written. The time and both corrections are written only with
     * UsePressAtm, and the corrections come from the activity's Intent, where ProcessResult
     * mirrors keys 283 and 284 or the dialog placed them.
     */
    public void okClickedPressAtm(int PressAtmZ, int TimePressAtmZ, boolean UsePressAtm) {

        PressAtm = PressAtmZ;
        toStackValue(1, 0, 439, PressAtm, 3);
        if (UsePressAtm) {
            TimePressAtm = TimePressAtmZ;
            ProcCorrPress1 = getIntent().getIntExtra("ProcCorrPress1", 0);
            ProcCorrPress2 = getIntent().getIntExtra("ProcCorrPress2", 0);
            toStackValue(1, 0, 277, TimePressAtm, 3);
            toStackValue(1, 0, 283, ProcCorrPress1, 3);
            toStackValue(1, 0, 284, ProcCorrPress2, 3);

        }
    }

    public void clickSRNastr(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        String ProcSR;
        // The tag starts with the same percentage okClickedSR will update. With six settings, the
        // count and 15 pairs, it holds 37 ;-separated fields.
        if (StateMachine == 5 || StateMachine == 6)
            ProcSR = Integer.toString(ProcChimSR);//текущий процент
        else
            ProcSR = Integer.toString(begProcChimOtbSR);//начальный процент
        String SST = ProcSR + ";" + Integer.toString(DecrementCHIM) + ";" + Integer.toString(minProcChimOtbSR) + ";" + Integer.toString(IncrementCHIM) + ";" + Integer.toString(TimeAutoIncCHIM) + ";" + Integer.toString(timeChimRectOtbSR);
        SST = SST + ";" + Integer.toString(CntCHIM);
        for (int kk1 = 0; kk1 < 15; kk1++)
            SST = SST + ";" + Integer.toString(tempK[kk1]) + ";" + Integer.toString(CHIM[kk1]);

        dlgNastrSR.show(getFragmentManager(), SST);

    }

    public void clickFraction(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown first, and the current table is then pushed into it through
        // onActivityResult.
        Intent myIntent = new Intent();
        myIntent.putExtra("CountFractionRect", CountFractionRect);
        Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();

        dlgNastrFraciton.show(getFragmentManager(), "");
        for (int kk = 0; kk < 5; kk++) {
            myIntent.putExtra("TempFractionRect" + Integer.toString(kk), TempFractionRect[kk]);
            myIntent.putExtra("AngleFractionRect" + Integer.toString(kk), AngleFractionRect[kk]);
        }
        // The table values reach the dialog through onActivityResult with code STATUS_DATA, right after
        // show is requested.
        dlgNastrFraciton.onActivityResult(dlgNastrFraciton.getTargetRequestCode(), MainActivity.STATUS_DATA, myIntent);
    }

    public void clickRead(View v) {
        // Repeats the full read and then asks again for the 15 coefficient pairs through the
        // overload with stackRead 1.
        SetupRead();
        for (int kk = 0; kk < 15; kk++)
        {
            toStackValue(0, kk, 301, 0, 3, 1);//tempK
            toStackValue(0, kk, 3011, 0, 3, 1);//CHIM
        }
    }


    public void clickSaveProfile(View v) {
        // The type, edit flag, number and encoded settings travel in the activity's Intent. The
        // tag "Rect;1;N" marks save mode for the list dialog.
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 1);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", CodeProfile());
        dlgListProfile.show(getFragmentManager(), "Rect;1;" + Integer.toString(NumProfile));
    }

    public void clickReadProfile(View v) {
        // Read mode passes an empty recipe and the tag "Rect;0;N". The chosen profile comes back
        // through okSelProfile.
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 0);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", "");
        dlgListProfile.show(getFragmentManager(), "Rect;0;" + Integer.toString(NumProfile));
    }

    /**
     * Produces 93 ;-separated whole numbers in a fixed order: 27 scalars, 15 coefficient pairs,
     * the fraction count with 5 pairs, then later additions. The trailing comment asks that new
     * fields go at the end, so older profiles keep their positions. poprT4 and poprT5 are not
     * saved.
     */
    public String CodeProfile() {
        String sCode = MyFormat(Power, 0) + ";" + MyFormat(PowerRect, 0);
        sCode += ";" + MyFormat(tDeltaRect, 0);
        sCode += ";" + MyFormat(AlarmMPX5010, 0);
        sCode += ";" + MyFormat(tEndRectRazgon, 0);
        sCode += ";" + MyFormat(P_MPX5010, 0);
        sCode += ";" + MyFormat(poprT1, 0);
        sCode += ";" + MyFormat(poprT2, 0);
        sCode += ";" + MyFormat(poprT3, 0);
        sCode += ";" + MyFormat(timeChimRectOtbGlv, 0);
        sCode += ";" + MyFormat(ProcChimOtbGlv, 0);
        sCode += ";" + MyFormat(UrovenProvodimostSR, 0);
        sCode += ";" + MyFormat(tEndRect, 0);
        sCode += ";" + MyFormat(TimeStabKolonna, 0);
        sCode += ";" + MyFormat(TimeRestabKolonna, 0);
        sCode += ";" + MyFormat(tStabSR, 0);
        sCode += ";" + MyFormat(begProcChimOtbSR, 0);
        sCode += ";" + MyFormat(ProcChimSR, 0);
        sCode += ";" + MyFormat(DecrementCHIM, 0);
        sCode += ";" + MyFormat(tEndRectOtbGlv, 0);
        sCode += ";" + MyFormat(tEndRectOtbSR, 0);
        sCode += ";" + MyFormat(minProcChimOtbSR, 0);
        sCode += ";" + MyFormat(IncrementCHIM, 0);
        sCode += ";" + MyFormat(TimeAutoIncCHIM, 0);
        sCode += ";" + MyFormat(timeChimRectOtbSR, 0);
        sCode += ";" + MyFormat(CntCHIM, 0);

        sCode += ";" + MyFormat(PowerPhase[0], 0);

        for (int kk1 = 0; kk1 < 15; kk1++) {
            sCode += ";" + MyFormat(tempK[kk1], 0);
            sCode += ";" + MyFormat(CHIM[kk1], 0);
        }
        sCode += ";" + MyFormat(CountFractionRect, 0);
        for (int kk1 = 0; kk1 < 5; kk1++) {
            sCode += ";" + MyFormat(TempFractionRect[kk1], 0);
            sCode += ";" + MyFormat(AngleFractionRect[kk1], 0);
        }
        //новые параметры. должны быть в конце
        sCode += ";" + MyFormat(ProcChimOtbCP, 0);
        sCode += ";" + MyFormat(urv_GLV, 0); //порог уровня
        sCode += ";" + MyFormat(urv_VODA, 0); //порог уровня
        sCode += ";" + MyFormat(urv_URV, 0); //порог уровня
        sCode += ";" + MyFormat(ProcChimOtbNO, 0);
        sCode += ";" + MyFormat(tempBegOtbNO, 0);

        sCode += ";" + MyFormat(PowerPhase[1], 0);
        sCode += ";" + MyFormat(PowerPhase[2], 0);
        sCode += ";" + MyFormat(KtPhase[0], 0);
        sCode += ";" + MyFormat(KtPhase[1], 0);
        sCode += ";" + MyFormat(KtPhase[2], 0);

        sCode += ";" + MyFormat(usePB, 0); // способ использования ПБ

        sCode += ";" + MyFormat(tDeltaRectVZ, 0);
        sCode += ";" + MyFormat(TempDefl, 0);
        sCode += ";" + MyFormat(DeltaDefl, 0);
        sCode += ";" + MyFormat(PowerVarkaZerno, 0);
        sCode += ";" + MyFormat(PIDTemp[0], 0);
        sCode += ";" + MyFormat(PIDTemp[1], 0);
        sCode += ";" + MyFormat(PIDTemp[2], 0);
        sCode += ";" + MyFormat(PIDTime, 0);
        sCode += ";" + MyFormat(NaprPeregrev, 0);
        sCode += ";" + MyFormat(PowerRectGLV, 0);
        sCode += ";" + MyFormat(ProcCorrPress1, 0);
        sCode += ";" + MyFormat(ProcCorrPress2, 0);
        sCode += ";" + MyFormat(MAX_TEMP_TSA, 0);

        return sCode;
    }

    public void DecodeProfile(String sList) {
        // Reads field k of CodeProfile from ss[k + 1], so the string must carry one extra leading
        // field before Power. Each value is stored and written at once. A shorter profile throws
        // at the first missing index, which is caught after the earlier fields were applied, and
        // the remaining fields keep their values.
        String[] ss = sList.split(";");
        try {
            Power = MyValueI(ss[1]);
            toStackValue(1, 0, 201, Power, 3);
            PowerRect = MyValueI(ss[2]);
            toStackValue(1, 0, 210, PowerRect, 3);
            tDeltaRect = MyValueI(ss[3]);
            toStackValue(1, 0, 216, tDeltaRect, 3);
            AlarmMPX5010 = MyValueI(ss[4]);
            toStackValue(1, 0, 246, AlarmMPX5010, 3);
            tEndRectRazgon = MyValueI(ss[5]);
            toStackValue(1, 0, 209, tEndRectRazgon, 3);
            P_MPX5010 = MyValueI(ss[6]);
            toStackValue(1, 0, 253, P_MPX5010, 3);
            poprT1 = MyValueI(ss[7]);
            toStackValue(1, 0, 300, poprT1, 3);
            poprT2 = MyValueI(ss[8]);
            toStackValue(1, 1, 300, poprT2, 3);
            poprT3 = MyValueI(ss[9]);
            toStackValue(1, 2, 300, poprT3, 3);
            timeChimRectOtbGlv = MyValueI(ss[10]);
            toStackValue(1, 0, 213, timeChimRectOtbGlv, 3);
            ProcChimOtbGlv = MyValueI(ss[11]);
            toStackValue(1, 0, 214, ProcChimOtbGlv, 3);
            UrovenProvodimostSR = MyValueI(ss[12]);
            toStackValue(1, 0, 233, UrovenProvodimostSR, 3);
            tEndRect = MyValueI(ss[13]);
            toStackValue(1, 0, 218, tEndRect, 3);
            TimeStabKolonna = MyValueI(ss[14]);
            toStackValue(1, 0, 234, TimeStabKolonna, 3);
            TimeRestabKolonna = MyValueI(ss[15]);
            toStackValue(1, 0, 239, TimeRestabKolonna, 3);
            tStabSR = MyValueI(ss[16]);
            toStackValue(1, 0, 251, tStabSR, 3);
            begProcChimOtbSR = MyValueI(ss[17]);
            toStackValue(1, 0, 252, begProcChimOtbSR, 3);
            ProcChimSR = MyValueI(ss[18]);
            toStackValue(1, 0, 415, ProcChimSR, 3);
            DecrementCHIM = MyValueI(ss[19]);
            toStackValue(1, 0, 236, DecrementCHIM, 3);
            tEndRectOtbGlv = MyValueI(ss[20]);
            toStackValue(1, 0, 212, tEndRectOtbGlv, 3);
            tEndRectOtbSR = MyValueI(ss[21]);
            toStackValue(1, 0, 217, tEndRectOtbSR, 3);
            minProcChimOtbSR = MyValueI(ss[22]);
            toStackValue(1, 0, 250, minProcChimOtbSR, 3);
            IncrementCHIM = MyValueI(ss[23]);
            toStackValue(1, 0, 237, IncrementCHIM, 3);
            TimeAutoIncCHIM = MyValueI(ss[24]);
            toStackValue(1, 0, 238, TimeAutoIncCHIM, 3);
            timeChimRectOtbSR = MyValueI(ss[25]);
            toStackValue(1, 0, 215, timeChimRectOtbSR, 3);
            CntCHIM = MyValueI(ss[26]);
            toStackValue(1, 0, 235, CntCHIM, 3);

            PowerPhase[0]= MyValueI(ss[27]);
            toStackValue(1, 0, 314, PowerPhase[0], 3);


            // Index 28 is the first coefficient pair. After 15 pairs the fraction count sits at
            // 58, its pairs run from 59 to 68, and MAX_TEMP_TSA ends up at 93.
            int Str1 = 28;
            for (int kk1 = 0; kk1 < 15; kk1++) {
                tempK[kk1] = MyValueI(ss[Str1]);
                Str1++;
                toStackValue(1, kk1, 301, tempK[kk1], 3);

                CHIM[kk1] = MyValueI(ss[Str1]);
                Str1++;
                toStackValue(1, kk1, 3011, CHIM[kk1], 3);

            }
            CountFractionRect = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 258, CountFractionRect, 3);

            for (int kk1 = 0; kk1 < 5; kk1++) {
                TempFractionRect[kk1] = MyValueI(ss[Str1]);
                Str1++;
                toStackValue(1, kk1, 313, TempFractionRect[kk1], 3);//TempFractionRect
                AngleFractionRect[kk1] = MyValueI(ss[Str1]);
                Str1++;
                toStackValue(1, kk1, 3131, AngleFractionRect[kk1], 3);//AngleFractionRect
            }
            //новые параметры
            ProcChimOtbCP = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 268, ProcChimOtbCP, 3);
            urv_GLV = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 517, urv_GLV, 3);
            urv_VODA = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 518, urv_VODA, 3);
            urv_URV = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 519, urv_URV, 3);
            ProcChimOtbNO = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 522, ProcChimOtbNO, 3);

            tempBegOtbNO = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 526, tempBegOtbNO, 3);


            PowerPhase[1] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 1, 314, PowerPhase[1], 3);

            PowerPhase[2] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 2, 314, PowerPhase[2], 3);


            KtPhase[0] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 315, KtPhase[0], 3);

            KtPhase[1] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 1, 315, KtPhase[1], 3);

            KtPhase[2] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 2, 315, KtPhase[2], 3);

            usePB = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 521, usePB, 3);

            tDeltaRectVZ = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 280, tDeltaRectVZ, 3);

            TempDefl = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 222, TempDefl, 3);

            DeltaDefl = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 223, DeltaDefl, 3);

            PowerVarkaZerno = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 229, PowerVarkaZerno, 3);

            PIDTemp[0] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 309, PIDTemp[0], 3);

            PIDTemp[1] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 1, 309, PIDTemp[1], 3);

            PIDTemp[2] = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 2, 309, PIDTemp[2], 3);

            PIDTime = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 249, PIDTime, 3);

            NaprPeregrev = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 231, NaprPeregrev, 3);

            PowerRectGLV = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 282, PowerRectGLV, 3);

            ProcCorrPress1 = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 283, ProcCorrPress1, 3);

            ProcCorrPress2 = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 284, ProcCorrPress2, 3);

            MAX_TEMP_TSA = MyValueI(ss[Str1]);
            Str1++;
            toStackValue(1, 0, 285, MAX_TEMP_TSA, 3);


        } catch (Exception e) {
            e.printStackTrace(); //если возникла ошибка

        }
    }

    /**
     * The settings are sent before the choice is saved. If decoding throws early, the index and
     * name are still written to preferences, because DecodeProfile catches its own errors.
     */
    public void okSelProfile(int index, String Profile, String NameProfile) {
        NumProfile = index;
        textProfile.setText(getString(R.string.textProfilePp) + NameProfile);
        try {
            DecodeProfile(Profile);
            ed = sp.edit();
            ed.putInt("Profile" + typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile, NameProfile);

            ed.commit();
        } catch (Exception e) {
            e.printStackTrace(); //если возникла ошибка

        }
    }

    /**
     * Only the chosen index and name are recorded. The encoded settings were already handed over
     * in clickSaveProfile.
     */
    public void okSaveProfile(int index, String Profile, String NameProfile) {
        NumProfile = index;
        textProfile.setText(getString(R.string.textProfilePp) + NameProfile);
        try {
            ed = sp.edit();
            ed.putInt("Profile" + typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile, NameProfile);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace(); //если возникла ошибка

        }
    }

    /**
     * A negative index returns the name saved by okSelProfile or okSaveProfile. Otherwise it looks
     * up the preference Rect plus a two-digit index (3 gives "Rect03") and returns the text before
     * "~" in its first field. An index at or past CountProfileRect keeps the not-selected text.
     */
    public String GetNameProfile(int indexSelected) {
        String NameProfile = getString(R.string.textNotSelected);
        if (indexSelected < 0) {
            NameProfile = sp.getString("ProfileNameS" + typeProfile, getString(R.string.textNotSelected));
        } else {
            int countProfile = sp.getInt("CountProfile" + typeProfile, 0);
            for (int index = 0; index < countProfile; index++) {
                String namePreferens = typeProfile + String.format("%02d", index);
                // The appended zeros make sure that even a missing entry, read as "0", splits into
                // several fields.
                String ProfileStrS = sp.getString(namePreferens, "0") + ";0;0;0;0";//дополняем значениями по умолчанию
                String[] ParamsProfile = ProfileStrS.split(";");
                if (index == indexSelected) {
                    NameProfile = ParamsProfile[0].split("~")[0];
                    break;
                }
            }
        }
        return NameProfile;
    }

    public void clickCalibrate(View v) {
        // Passes the starting SR percentage and the head percentage. okClickedCalibrate receives
        // the edited values, and okClickedStartCalibrate starts the countdown.
        dlgCalibrate.show(getFragmentManager(), Integer.toString(begProcChimOtbSR) + ";" + Integer.toString(ProcChimOtbGlv));
    }
    public void clickTempTSA(View v) {

        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        // The answer goes through okClicked to key 285. On firmware below 5026 ProcessResult
        // resets the value to 650 when the controller reports it back.
        NeedAndroidKey = 285;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textMaxTempTSA) + ";" + Integer.toString(MAX_TEMP_TSA) + ";0.1;10;25;125");


    }
}
