/*
 * Shows and edits a remote controller's multi-step process on a screen whose TextViews are
 * rescaled from a reference size passed in the launching intent. onCreate reads connection
 * settings from preferences, wires one shared click listener that opens an editing dialog per
 * label, queues a batch of reads through SetupRead and starts a 125 ms timer. Every read or write
 * goes through toStackValue, which starts HelloDistillerRemoteControlService with a PendingIntent;
 * replies come back through onActivityResult to ProcessResult, which stores the value for the
 * reply's key and redraws all labels from StateMachine. Dialog callbacks such as okClicked,
 * okClickedPower and okClickedPID store the edited values and queue them as writes. The start and
 * emergency stop buttons only choose StateNext and show a confirmation; the Yes button runs
 * toChangeState, which queues the writes for that transition.
 */
package com.midalia.hellodistillerremotecontrol;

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

public class HLDActivity extends AppCompatActivity {

    TextView StrPower;
    TextView textPowerBeer;
    TextView digital_clock;
    TextView textTemp1;
    TextView textTemp2;
    TextView textTemp3;
    TextView textTemp4;
    TextView textTemp5;

    TextView textTemp1Need;
    TextView textTemp2Need;

    TextView StrProcessName;

    TextView TextMixer;
    TextView textVoda;
    TextView textDelta;

    SharedPreferences sp;
    Button btnStart;

    DialogFragment dlg1;
    public  DialogFragment dlgNastrTEN;
    public  DialogFragment dlgNastrVoda;
    public  DialogFragment dlgNastrMixer;
    public  DialogFragment dlgEditPID;

    public SharedPreferences.Editor ed;

    ProgressDialog pd;

    Context context;
    AlertDialog.Builder ad;

    /**
     * fontProc is a percentage applied to every text size, and wPixels is the target layout width;
     * both come from intent extras and default to 100.
     */
    public int fontProc, wPixels;
    /**
     * Reference width and height of the layout design; each child margin and size is multiplied by
     * the real size and divided by these.
     */
    public int wOriginal, hOriginal;

    String button1String;

    String message;
    String title;
    String button2String;

    PendingIntent pi1;

    /**
     * Power is the total heater power from key 201 replies or okClickedPower; it is the divisor
     * when the PID dialog shows UstPower as a percentage. NaprPeregrev (key 231) and FlAvtonom
     * (key 247) are edited together in the water dialog.
     */
    public int Power = 0, FlAvtonom, NaprPeregrev;
    public int AlarmMPX5010;
    /**
     * Filled from key 226 replies through a char cast and sent with both the mixer and the PID
     * dialogs.
     */
    int BeepStateProcess;
    /**
     * May be negative; the edit dialog and the labels show its absolute value, and okClicked puts
     * the sign back before writing key 221.
     */
    public int TempDeflBegDistil = 0;
    public int PowerRazvZerno, PowerVarkaZerno = 0, TempKipenZator = 0;
    public int[] PowerPhase = new int[3]; //Мощность ТЭНа по фазам
    public int[] KtPhase = new int[3];    //Коэффициент термической связи ТЭНов и кипятильника по фазам
    /**
     * time2 holds key 405 replies, shown as seconds in states 4, 6, 9 and 10. KtT holds key 509;
     * okClickedPID stores ten times the dialog value here.
     */
    public int time2 = 0,KtT = 0;

    /**
     * Setpoints filled by replies to keys 259, 260 and 261; timeMIXER holds key 414 and, when
     * nonzero, switches the water label on in states 11, 12 and 14.
     */
    public int TempZSP, TempZSPSld,TempHLDZatorBrog1 = 0, timeMIXER = 0;
    /**
     * Only index 0 is read by SetupRead and written by the mixer dialog; replies for keys 302 and
     * 3021 are stored at the index given by the reply's nPopr.
     */
    public int[] tempP = new int[16];
    public int[] timeP = new int[16];
    public int PIDTime = 0;
    /**
     * Three values for key 309 at nPopr 0 to 2, edited in the PID dialog.
     */
    public int[] PIDTemp = new int[3];
    /**
     * Number of values still queued, as reported by the service in each reply; the timer polls
     * only while it is zero or less, and both progress dialog buttons reset it to 0.
     */
    public int countStack = 0;
    /**
     * StateMachine is the controller's step taken from replies and drives the labels; StateNext is
     * chosen by onClickStart or clickStop and read by toChangeState after confirmation.
     */
    public int StateMachine, StateNext;
    int ProcCorrPress1 = 0, ProcCorrPress2 = 0;
    /**
     * IspReg is the process the controller reports as running; when it differs from IspRegNeed
     * outside states 0 and 100, the start button is disabled.
     */
    public int IspReg, AndroidInit;
    public int DispDopInfo;
    /**
     * NeedAndroidKey and NeednPopr are set by the click listener right before dlg1 opens and are
     * read back by okClicked, so they describe the most recently opened edit.
     */
    public int NeedAndroidKey, NeedAndroidValue, NeednPopr;
    public String NameParam;
    public int NumPauseEdit, cntPause;
    /**
     * Busy flag from the service; while it is above zero the click listener and clickStop refuse
     * input and the progress dialog stays shown.
     */
    public int isNecess;
    /**
     * Prefix for the profile preference keys; "Profile" + typeProfile equals the "ProfileHLDr" key
     * read in onCreate and onResume.
     */
    String typeProfile = "HLDr";
    // Для хранения переменных
    public int temps1 = 0;
    public int temps2 = 0;
    public int temps3 = 0;
    public int temps4 = 0;
    public int temps5 = 0;
    /**
     * Live readings copied from every reply; UstPower is shown on the power label and turned into
     * a percentage of Power for the PID dialog, Seconds feeds the clock label.
     */
    public int UstPower = 0, U_MPX5010 = 0, U_VODA = 0,U_UROVEN=0, U_GLV = 0, Seconds = 0;
    /**
     * AndroidKey and AndroidValue are the key and value of the last reply; nPopr is its index,
     * defaulting to 0 when the reply has none.
     */
    public int nPopr = 0, AndroidKey = 0, AndroidValue = 0, P_MPX5010 = 0;
    public int poprT1 = 0;
    public int poprT2 = 0;
    public int poprT3 = 0;
    public int poprT4 = 0;
    public int poprT5 = 0;
    /**
     * Process this screen controls, taken from the launching intent; it is sent with every
     * request, and values 113 and 114 disable some step labels.
     */
    public int IspRegNeed = 0;
    /**
     * Kept in tenths: 5 is shown as 0.5, and states 14 and 15 shift the target by Delta / 20, half
     * of it in whole units.
     */
    public int Delta = 0;
    String IspRegName = "";

    /**
     * timeSession counts down once per counted second and stops at 0; my_version holds the key 510
     * reply.
     */
    public int timeSession,my_version;


    // для считывания текущих параметров
    int timeRefrParam = 10;
    /**
     * Counts 125 ms timer ticks; it is reset after passing 8, so the per-second counters below
     * advance every 9 ticks, about 1.125 s.
     */
    int CntTimer = 0;
    int mCurrentPeriod = 0;
    int NumRecept = 0;
    /**
     * Indexes 1 to 6 are filled in onCreate; indexes 0, 7 and 8 stay null.
     */
    TextView[] textStep = new TextView[9];
    TextView[] textIsp = new TextView[9];

    boolean flNoCommand;
    int waitReadWrite;
    /**
     * Counted seconds since the last reply whose noRead was neither 0 nor 2; passing
     * sync_frequency triggers a status poll.
     */
    int timeNoGetData; // время без получения данных
    int TimeOSHZator = 0, TimeVarkaZator = 0;

    boolean outToast;
    /**
     * Starts at 5 so the first timer tick already writes TimeLive to preferences.
     */
    int cntRefresh = 5;
    /**
     * Poll interval in counted seconds, from either the local or the remote preference depending
     * on UseLocal.
     */
    int sync_frequency = 0;
    int ServerPort, NumProfile = 0;
    public String ServerIP, IDDevice;
    public DialogFragment dlgListProfile;
    TextView textProfile;

    TextView StrEndDistill;
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ПЕРЕКРЫВАЕМ ТЕМУ ПРИЛОЖЕНИЯ
        setTheme(R.style.AppTheme2);
        // setTheme is called before super.onCreate and setContentView, so the inflated views take
        // the replacement theme.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_hld);
        // Phases start at power 0 and coefficient 100 until replies for keys 314 and 315 replace
        // them.
        for (int i = 0; i < 3; i++) {
            PowerPhase[i] = 0;
            KtPhase[i] = 100;
        }

// это для подтверждения запуска режима
        String dialogTitle = getString(R.string.textConfirming);
        String dialogMessage = getString(R.string.textConfirm);
        String yesText = getString(R.string.textYes);
        String noText = getString(R.string.textNo);
//**************************************************  для прорисовки окна**********************************************************
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout relBTprov = (RelativeLayout) findViewById(R.id.RelHLD);
        ViewGroup.LayoutParams myView = relBTprov.getLayoutParams();
        // All four extras default to 100; with all defaults the scale factor is 1 and text sizes
        // are unchanged (100 * 100 / (100 * 100)).
        fontProc = getIntent().getIntExtra("fontProc", 100);
        wOriginal = getIntent().getIntExtra("wOriginal", 100);
        hOriginal = getIntent().getIntExtra("hOriginal", 100);
        wPixels = getIntent().getIntExtra("wPixels", 100);
        myView.width = wPixels;
        // Keeps the reference aspect ratio; for example wPixels 1080, hOriginal 1600 and wOriginal
        // 720 give a height of 1080 * 1600 / 720 = 2400.
        myView.height = wPixels * hOriginal / wOriginal;
        // Every direct child is cast to TextView, so the layout may hold only TextView or its
        // subclasses such as Button; any other view throws ClassCastException here.
        for (int i = 0; i < relBTprov.getChildCount(); i++) {
            View v = relBTprov.getChildAt(i);
            TextView textView = (TextView) v;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            int leftMargin = layoutParams.leftMargin;
            int topMargin = layoutParams.topMargin;
            int width = layoutParams.width;
            int height = layoutParams.height;
            // Only positive values are scaled, so zero margins and the negative MATCH_PARENT and
            // WRAP_CONTENT size constants stay as they are.
            if (leftMargin > 0) {
                // Multiplication comes before division so the integer truncation happens once; a
                // 20 px margin with width 1080 and wOriginal 720 becomes 30.
                layoutParams.leftMargin = leftMargin * myView.width / wOriginal;
            }
            if (topMargin > 0) {
                layoutParams.topMargin = topMargin * myView.height / hOriginal;
            }
            if (width > 0) {
                layoutParams.width = width * myView.width / wOriginal;
            }
            if (height > 0) {
                layoutParams.height = height * myView.height / hOriginal;
            }
            double textSize = textView.getTextSize();
            if (textSize > 0) {
                // Scales by the width ratio and by fontProc as a percentage: 30 px text, width
                // 1080, wOriginal 720 and fontProc 110 give 30 * 1080 * 110 / 72000 = 49.5,
                // truncated to 49.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * myView.width * fontProc / (double) (wOriginal * 100)));
            }
        }

        // на этом все закончено отображение с учетом масштаба
// читаем настройки
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        // Integer.valueOf throws NumberFormatException if the stored port text is not an integer,
        // and nothing here catches it.
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        NumRecept = sp.getInt("NumRecept", 0);// По умолчанию выбран рецепт №0
        // Any UseLocal value other than 1 selects the sync_frequency preference (default 5); 1
        // selects sync_frequency_remote (default 60). MyValue accepts a comma or a point, and the
        // int cast truncates, so "7.9" becomes 7.
        if (Integer.valueOf(sp.getString("UseLocal", "0"))!=1)
        {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }else
        {
            sync_frequency =(int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast", false);

        StrPower = (TextView) findViewById(R.id.textPower);
        textPowerBeer = (TextView) findViewById(R.id.textPowerBeer);
        digital_clock = (TextView) findViewById(R.id.textClock);
        textTemp1 = (TextView) findViewById(R.id.textTemp1);
        textTemp1Need = (TextView) findViewById(R.id.textTemp1Need);
        textTemp2 = (TextView) findViewById(R.id.textTemp2);
        textTemp3 = (TextView) findViewById(R.id.textTemp3);
        textTemp4 = (TextView) findViewById(R.id.textTemp4);
        textTemp5 = (TextView) findViewById(R.id.textTemp5);
        textTemp2Need = (TextView) findViewById(R.id.textTemp2Need);
        StrProcessName = (TextView) findViewById(R.id.textProcessName);

        // это для обработки миксера
        TextMixer = (TextView) findViewById(R.id.textViewMixer);
        // это для воды
        textVoda = (TextView) findViewById(R.id.textVoda);

        btnStart = (Button) findViewById(R.id.buttonStart);

        dlg1 = new CustomDialogFragment();
        dlgNastrTEN = new CustomDialogEditPowerTEN();
        dlgNastrVoda = new CustomDialogEditNastrVoda();
        dlgNastrMixer = new CustomDialogEditMixer();
        dlgEditPID = new CustomDialogEditPID();

        countStack = 0;


// считываем данные для текущего процесса
        Intent intent = getIntent();
        // IspRegNeed defaults to 0 when the extra is absent; IspRegName becomes the screen title
        // and part of the start and mismatch messages.
        IspRegNeed = intent.getIntExtra("IspRegNeed", 0);
        IspRegName = intent.getStringExtra("IspRegName");
        setTitle(IspRegName);

        // Same key that okSelProfile and okSaveProfile write, so the profile chosen earlier is
        // shown by name through GetNameProfile.
        NumProfile = sp.getInt("ProfileHLDr", 0);// По умолчанию выбран профиль №0
        textProfile = (TextView) findViewById(R.id.textProfile);
        dlgListProfile = new CustomListProfile();
        textProfile.setText(getString(R.string.textProfilePp) + GetNameProfile(NumProfile));

        textStep[1] = (TextView) findViewById(R.id.textStep1);
        textStep[2] = (TextView) findViewById(R.id.textStep2);
        textStep[3] = (TextView) findViewById(R.id.textStep3);
        textStep[4] = (TextView) findViewById(R.id.textStep4);
        textStep[5] = (TextView) findViewById(R.id.textStep5);
        textStep[6] = (TextView) findViewById(R.id.textStep6);

        textIsp[1] = (TextView) findViewById(R.id.textIsp1);
        textIsp[2] = (TextView) findViewById(R.id.textIsp2);
        textIsp[3] = (TextView) findViewById(R.id.textIsp3);
        textIsp[4] = (TextView) findViewById(R.id.textIsp4);
        textIsp[5] = (TextView) findViewById(R.id.textIsp5);
        textIsp[6] = (TextView) findViewById(R.id.textIsp6);

        textDelta = (TextView) findViewById(R.id.textDelta);

        // One listener serves all editable labels and the start button, branching on the clicked
        // view's id; each branch either stores a key and index for okClicked or opens a dedicated
        // dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // While the service reports an exchange in progress, every click, including Start,
                // is refused with a toast.
                if (isNecess > 0) {
                    Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
                    return;
                }
                switch (v.getId()) {
                    case R.id.textPower:
                        // In state 100 the power label first queues a write of key 502 with value
                        // 0, then opens the dialog.
                        if (StateMachine == 100) {
                            toStackValue(1, 0, 502, 0, 3);
                        }
                        // The dialog receives a title followed by seven ';'-separated numbers in
                        // this order: phase 0, total, phase 1, phase 2 and the three coefficients;
                        // okClickedPower takes its arguments in the same order.
                        dlgNastrTEN.show(getFragmentManager(), getString(R.string.textPowerTEN) + Integer.toString(PowerPhase[0]) + ";" +
                                Integer.toString(Power) + ";" +
                                Integer.toString(PowerPhase[1]) + ";" +
                                Integer.toString(PowerPhase[2]) + ";" +
                                Integer.toString(KtPhase[0]) + ";" +
                                Integer.toString(KtPhase[1]) + ";" +
                                Integer.toString(KtPhase[2])
                        );
                        break;

                    case R.id.textTemp1: // Поправка температуры 1
                        // All five sensor corrections use key 300; NeednPopr picks sensor 0 to 4,
                        // matching the nPopr values SetupRead reads. The current value and fixed
                        // dialog parameters follow the title.
                        NeedAndroidKey = 300;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPopr1) + Integer.toString(poprT1) + ";" + "0.1;10;-12.5;12.5");
                        break;

                    case R.id.textTemp2: // Поправка температуры 2
                        NeedAndroidKey = 300;
                        NeednPopr = 1;
                        dlg1.show(getFragmentManager(), getString(R.string.textPopr2) + Integer.toString(poprT2) + ";" + "0.1;10;-12.5;12.5");
                        break;

                    case R.id.textTemp3: // Поправка температуры 3
                        NeedAndroidKey = 300;
                        NeednPopr = 2;
                        dlg1.show(getFragmentManager(), getString(R.string.textPopr3) + Integer.toString(poprT3) + ";" + "0.1;10;-12.5;12.5");
                        break;

                    case R.id.textTemp4: // Поправка температуры 4
                        NeedAndroidKey = 300;
                        NeednPopr = 3;
                        dlg1.show(getFragmentManager(), getString(R.string.textPopr4) + Integer.toString(poprT4) + ";" + "0.1;10;-12.5;12.5");
                        break;

                    case R.id.textTemp5: // Поправка температуры 5
                        NeedAndroidKey = 300;
                        NeednPopr = 4;
                        dlg1.show(getFragmentManager(), getString(R.string.textPopr5) + Integer.toString(poprT5) + ";" + "0.1;10;-12.5;12.5");
                        break;
                    case R.id.buttonStart:
                        onClickStart();
                        break;
                    case R.id.textTemp1Need:
                        // The setpoint edited here follows StateMachine: 0 or 11 and above edit
                        // key 261, 1 and 2 edit key 259, 3, 4 and 7 to 10 edit key 260, and states
                        // 5 and 6 open nothing.
                        if (StateMachine == 0 || StateMachine >= 11) {
                            NeedAndroidKey = 261;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD2) + Integer.toString(TempHLDZatorBrog1) + ";1;1;0;125");
                        } else {
                            if (StateMachine == 1 || StateMachine == 2) {
                                NeedAndroidKey = 259;
                                NeednPopr = 0;
                                dlg1.show(getFragmentManager(), getString(R.string.textHLD3) + Integer.toString(TempZSP) + ";1;1;0;125");
                            } else {
                                if (StateMachine == 3 || StateMachine == 4 || StateMachine == 7 || StateMachine == 8 || StateMachine == 9 || StateMachine == 10) {
                                    NeedAndroidKey = 260;
                                    NeednPopr = 0;
                                    dlg1.show(getFragmentManager(), getString(R.string.textHLD4) + Integer.toString(TempZSPSld) + ";1;1;0;125");
                                }
                            }
                        }
                        break;
                    case R.id.textTemp2Need:
                        NeedAndroidKey = 221;
                        NeednPopr = 0;
                        // The dialog gets the absolute value; okClicked negates the entry again
                        // when the stored value is negative.
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD5) + Integer.toString(Math.abs(TempDeflBegDistil)) + ";0.1;10;0;125");
                        break;
                    case R.id.textIsp1:
                        NeedAndroidKey = 259;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD6) + Integer.toString(TempZSP) + ";1;1;0;125");
                        break;
                    case R.id.textIsp2:
                        // In state 4 this label edits the step time (key 405) instead of setpoint
                        // 260.
                        if (StateMachine == 4) { // если на 4 шаге, то это время
                            // время записываем в секундах
                            NeedAndroidKey = 405;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD7) + Integer.toString(time2) + ";1;1;0;32000");
                        } else {
                            NeedAndroidKey = 260;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD8) + Integer.toString(TempZSPSld) + ";1;1;0;125");
                        }
                        break;
                    case R.id.textIsp3: // температура кипения
                        NeedAndroidKey = 512;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD9) + Integer.toString(TempKipenZator) + ";0.1;10;0;125");
                        break;
                    case R.id.textIsp4:
                        // In state 6 this label edits the step time (key 405); otherwise it edits
                        // TimeVarkaZator through key 514.
                        if (StateMachine == 6) {// Если на 6 шаге, то это время
                            // время записываем в секундах
                            NeedAndroidKey = 405;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD10) + Integer.toString(time2) + ";1;1;0;32000");
                        } else {// время варки
                            NeedAndroidKey = 514;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD11) + Integer.toString(TimeVarkaZator) + ";1;1;0;250");
                        }
                        break;
                    case R.id.textIsp5:
                        // In states 9 and 10 this label edits the step time; in all others it
                        // edits TimeOSHZator through key 513.
                        if (StateMachine == 10 || StateMachine == 9) { // на 9 и 10 шаге это время
                            // время записываем в секундах
                            NeedAndroidKey = 405;
                            NeednPopr = 0;

                            dlg1.show(getFragmentManager(), getString(R.string.textHDL12) + Integer.toString(time2) + ";1;1;0;32000");
                        } else {// время ОШ
                            NeedAndroidKey = 513;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD13) + Integer.toString(TimeOSHZator) + ";1;1;0;250");
                        }
                        break;
                    case R.id.textIsp6:
                        NeedAndroidKey = 261;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD2) + Integer.toString(TempHLDZatorBrog1) + ";1;1;0;125");
                        break;
                    case R.id.textViewMixer:
                        // настраиваем дополнительные параметры
                        dlgNastrMixer.show(getFragmentManager(), Integer.toString(tempP[0]) + ";" + Integer.toString(timeP[0]) + ";" + Integer.toString(BeepStateProcess));
                        break;
                    case R.id.textVoda:
                        // настраиваем дополнительные параметры
                        dlgNastrVoda.show(getFragmentManager(), getString(R.string.textNastrKLPTzp) + Integer.toString(NaprPeregrev) + ";" + Integer.toString(FlAvtonom));
                        break;
                    case R.id.textDelta:
                        NeedAndroidKey = 205;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD1) + Integer.toString(Delta) + ";" + "0.1;10;0.2;90");
                        break;
                    case R.id.textPowerBeer:
                        // In state 6 this label edits PowerRazvZerno (key 228); otherwise it opens
                        // the PID dialog.
                        if (StateMachine == 6) {
                            NeedAndroidKey = 228;
                            NeednPopr = 0;
                            dlg1.show(getFragmentManager(), getString(R.string.textHLD14) + Integer.toString(PowerRazvZerno) + ";1;1;0;30000");
                        } else {

                            // UstPower as a percentage of Power, e.g. 1500 of 3000 gives 50; when
                            // Power is 0 the dialog gets 100 and no division happens.
                            int tmp = 100;
                            if (Power != 0) {
                                tmp = UstPower * 100 / Power;
                            }
                            dlgEditPID.show(getFragmentManager(), Integer.toString(tmp) + ";" +
                                    Integer.toString(PIDTemp[0]) + ";" +
                                    Integer.toString(PIDTemp[1]) + ";" +
                                    Integer.toString(PIDTemp[2]) + ";" +
                                    Integer.toString(PIDTime) + ";" +
                                    Integer.toString(PowerVarkaZerno) + ";" +
                                    Integer.toString(BeepStateProcess));
                        }
                        break;
                }
            }
        };
        // меняем параметры
        StrPower.setOnClickListener(onClickListener);
        // это для миксера
        TextMixer.setOnClickListener(onClickListener);
        textDelta.setOnClickListener(onClickListener);

        textPowerBeer.setOnClickListener(onClickListener);
        textTemp1.setOnClickListener(onClickListener);
        textTemp1Need.setOnClickListener(onClickListener);
        textTemp2.setOnClickListener(onClickListener);
        textTemp3.setOnClickListener(onClickListener);
        textTemp4.setOnClickListener(onClickListener);
        textTemp5.setOnClickListener(onClickListener);
        textTemp2Need.setOnClickListener(onClickListener);
        textVoda.setOnClickListener(onClickListener);

        btnStart.setOnClickListener(onClickListener);

        // Only textIsp 1 to 6 get the listener; the textStep labels are never clickable through
        // it.
        for (int f = 1; f < 7; f++) {
            textIsp[f].setOnClickListener(onClickListener);
        }

        for (int i = 0; i < 16; i++) // сбрасываем на всяких случай
        {
            tempP[i] = 0;
            timeP[i] = 0;
        }

////////////////////////////////////////////////////////////////
// индикатор процесса
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));
        // Указываем стиль ProgressDialog
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Close only clears countStack so that timer polling can resume.
        pd.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.textClose), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;

            }
        });
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.textCanceled), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears countStack and also queues a request with key 1000 and pr 0, the
                // same request onDestroy sends.
                countStack = 0;
                toStackValue(0, 0, 1000, 0, 3);

            }
        });
        // Starting maximum; ProcessResult raises it when more values are queued than this, and
        // nothing lowers it again.
        pd.setMax(60); //макс значение
        displayPause();
        // запрашиваем основные параметры
        SetupRead();

/////////////////////////////////////////////////////////////////////////////
// Таймер получения данных
/////////////////////////////////////////////////////////////////////////////////////////
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    TimerMethod();
                }
            }, 0, 125);

        }
////////////////////////////////////////////////////////////////
        context = this;
        ad = new AlertDialog.Builder(context);
        ad.setTitle(dialogTitle);  // заголовок
        ad.setMessage(dialogMessage); // сообщение
        // Yes runs toChangeState with the StateNext chosen by onClickStart or clickStop just
        // before the dialog was shown.
        ad.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }
        });
        ad.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        // Cancelling the dialog (back key or outside touch) shows a toast; No does nothing at all.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, getString(R.string.textNoAccept), Toast.LENGTH_LONG).show();
            }
        });
    }

///////////////////////////////////////////////////////////////////////
// Таймер сброса времени
///////////////////////////////////////////////////////////////////////
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            CntTimer++;
            try {
                // Every 9th tick counts as one second for the session, idle and refresh counters.
                if (CntTimer > 8) // таймер срабатывает каждые 125 мс
                {
                        mCurrentPeriod++;
                        timeRefrParam++;

                    CntTimer = 0;
                    // timeSession counts down to 0 and is held there.
                    if (timeSession > 0) {
                        timeSession--;
                    } else {
                        timeSession = 0;
                    }
                    timeNoGetData++;
                    cntRefresh++;
                }
                // Roughly every 5 counted seconds TimeLive is written as sync_frequency + 5, e.g.
                // 10 for the default 5; commit writes synchronously on the UI thread.
                if (cntRefresh >= 5) {
                    ed = sp.edit();
                    ed.putInt("TimeLive", sync_frequency + 5);
                    ed.commit();
                    cntRefresh = 0;
                }
                // Polls only when the service reports nothing queued. With sync_frequency 5 the
                // poll fires when the idle count reaches 6, then restarts from 0.
                if (timeNoGetData > sync_frequency && countStack <= 0) {
                    timeNoGetData = 0;
                    // In states 4, 6 and 10 the poll reads key 405, the step time shown there; in
                    // all others it reads key 414.
                    if (StateMachine == 4 || StateMachine == 6 || StateMachine == 10) {
                        toStackValue(5, 0, 405, 0, 3);
                    } else {
                        toStackValue(5, 0, 414, 0, 3);
                    }
                    if (outToast) {
                        Toast.makeText(context, getString(R.string.textRequetsStateToTime), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void TimerMethod() {
// переносим обработку в поток UI
        this.runOnUiThread(Timer_Tick);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Queues the writes for moving to StateNext; nothing is checked against the current state
     * here. Extra writes come first for StateNext 1, 4, 6, 9 and 10, and every call ends with the
     * common tail below.
     */
    public void toChangeState() {

        if (StateNext == 1) {
            // Starting a run writes key 503 with the process number, resets key 502 to 0, writes
            // keys 426 and 524, and interleaves key 0 reads with Time 1.
            toStackValue(1, 0, 503, IspRegNeed, 3);
            toStackValue(0, 0, 0, 0, 1);
            toStackValue(1, 0, 502, 0, 3);
            toStackValue(0, 0, 0, 0, 1);
            toStackValue(1, 0, 426, 0, 3);
            toStackValue(1, 0, 524, 1, 2);
            toStackValue(0, 0, 0, 0, 1);

        }
        if (StateNext == 4) {
            // время 15 мин
            toStackValue(1, 0, 405, 900, 3);
        }
        // TimeVarkaZator is kept in minutes and written in seconds, so 90 becomes 5400.
        if (StateNext == 6) {
            toStackValue(1, 0, 405, TimeVarkaZator * 60, 3);
        }
        if (StateNext == 6) {
            toStackValue(1, 0, 405, TimeVarkaZator * 60, 3);
        }
        if (StateNext == 9) {
            // время 15 мин
            toStackValue(1, 0, 405, 900, 3);
        }

        if (StateNext == 10) {
            // TimeOSHZator is converted the same way, minutes times 60.
            toStackValue(1, 0, 405, TimeOSHZator * 60, 3);
        }
        // переход к следующему шагу
        toStackValue(1, 0, 502, StateNext, 3);
        toStackValue(1, 0, 507, 20, 3);
        toStackValue(0, 0, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queues the same key 1000 request as the progress dialog's Cancel button, then cancels
        // the timer so no more ticks are posted to the destroyed activity.
        toStackValue(0, 0, 1000, 0, 3);
        myTimer.cancel();
    }

    @Override
    protected void onResume() {
        // Rereads the connection and polling settings so changes made on another screen apply when
        // this one returns.
        super.onResume();
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        if (Integer.valueOf(sp.getString("UseLocal", "0"))!=1)
        {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }else
        {
            sync_frequency =(int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast", false);
        // Only NumProfile is refreshed here; the profile label set in onCreate is not redrawn.
        NumProfile = sp.getInt("ProfileHLDr", 0);// По умолчанию выбран профиль №0
    }

////////////////////////////////////////////////////////////////////////////////////////////////
    public int MyValueI(String str) {
        try {
            return Integer.valueOf(str);

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Tries the text with commas replaced by points first, so "2,5" gives 2.5; when both attempts
     * fail, including for null, it returns 0.
     */
    public double MyValue(String str) // универсальная функция для перевода строки в число
    {
        double tmp;
        try {
            tmp = Double.valueOf(str.replace(",", "."));
            return tmp;

        } catch (Exception e) {
            try {
                tmp = Double.valueOf(str.replace(".", ","));
                return tmp;

            } catch (Exception e1) {
                e.printStackTrace();
                return 0;
            }
        }
    }

/////////////////////////
    public String timeFromSeconds(int seconds) {
        int hr = seconds / 3600;
        int rem = seconds % 3600;
        int mn = rem / 60;
        int sec = rem % 60;
        return (String.format("%02d:", hr) + String.format("%02d:", mn) + String.format("%02d", sec));
    }

    /**
     * Queues one request with the service. pr is 0 for a read and 1 for a write; nPopr selects the
     * index for keys that have one, and time is passed as the Time extra. Each call makes a new
     * PendingIntent with request code TASK1_CODE. The reply arrives in onActivityResult with resultCode
     * STATUS_FINISH.
     */
    public void toStackValue(int pr, int nPopr, int key, int value, int time) {
        try {
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            // Every request uses the same request code and a fresh empty result intent; the
            // service answers through this PendingIntent, which lands in onActivityResult.
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);

            intent.putExtra("pr", pr);
            intent.putExtra("nPopr", nPopr);
            intent.putExtra("Key", key);
            intent.putExtra("Value", value);
            intent.putExtra("Time", time);
            // The process this screen controls travels with every request, reads included.
            intent.putExtra("IspReg", IspRegNeed);
            intent.putExtra("pendingIntent", pendingIntent);
            // The activity keeps no queue of its own; each call hands one intent to the service,
            // and the count still waiting comes back as countStack.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the five-argument form, with an extra Profile string added to the intent.
     */
    public void toStackValue(int pr, int nPopr, int key, int value, int time,String Profiles) {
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
            intent.putExtra("Profile",  Profiles);
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // чтение параметров
    public void SetupRead() {
        toStackValue(0, 0, 201, 0, 3);   // мощность ТЭНов
        toStackValue(0, 0, 246, 0, 3);   // флаг датчика MPX5010
        toStackValue(0, 0, 253, 0, 3);   // давление MPX5010
        toStackValue(0, 0, 300, 0, 3);   // поправки температур
        toStackValue(0, 1, 300, 0, 3);
        toStackValue(0, 2, 300, 0, 3);
        toStackValue(0, 3, 300, 0, 3);
        toStackValue(0, 4, 300, 0, 3);
        toStackValue(0, 0, 314, 0, 3);   // мощность ТЭНов по фазам
        toStackValue(0, 1, 314, 0, 3);
        toStackValue(0, 2, 314, 0, 3);
        toStackValue(0, 0, 315, 0, 3);   // коэффициенты по фазам
        toStackValue(0, 1, 315, 0, 3);
        toStackValue(0, 2, 315, 0, 3);
        // The loop bound of 1 means only index 0 of keys 302 and 3021 is read, which fills
        // tempP[0] and timeP[0].
        for (int i = 0; i < 1; i++) {
            toStackValue(0, i, 302, 0, 3);  // Температура на шаге
            toStackValue(0, i, 3021, 0, 3);  // Время на шаге
        }
        toStackValue(0, 0, 247, 0, 3);   // автономный режим
        // These fill NaprPeregrev (231), TempZSP (259), TempZSPSld (260) and TempHLDZatorBrog1
        // (261) in ProcessResult.
        toStackValue(0, 0, 231, 0, 3);
        toStackValue(0, 0, 259, 0, 3);
        toStackValue(0, 0, 260, 0, 3);
        toStackValue(0, 0, 261, 0, 3);
        toStackValue(0, 0, 309, 0, 3);   // параметры ПИД
        toStackValue(0, 1, 309, 0, 3);
        toStackValue(0, 2, 309, 0, 3);
        // Key 249 fills PIDTime.
        toStackValue(0, 0, 249, 0, 3);
        toStackValue(0, 0, 405, 0, 3);   // время шага
        toStackValue(0, 0, 229, 0, 3);   // мощность варки зерна
        toStackValue(0, 0, 228, 0, 3);   // мощность разваривания зерна
        // Key 509 fills KtT.
        toStackValue(0, 0, 509, 0, 3);
        toStackValue(0, 0, 510, 0, 3);   // версия прошивки
        toStackValue(0, 0, 205, 0, 3);   // дельта
        toStackValue(0, 0, 414, 0, 3);   // миксер
        toStackValue(0, 0, 512, 0, 3);   // температура кипения
        toStackValue(0, 0, 513, 0, 3);   // время ОШ
        toStackValue(0, 0, 514, 0, 3);   // время варки
        // Key 221 fills TempDeflBegDistil, kept with its sign.
        toStackValue(0, 0, 221, 0, 3);
        toStackValue(0, 0, 226, 0, 3);   // звуковой сигнал
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public String MyFormat(Double val, int cnt) {
        try {
            if (Math.abs(cnt) > 0) {
                return String.format("%.1f", val);

            } else {
                return String.format("%.0f", val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Formats the integer as is, with cnt decimals; no scaling happens, so 235 with cnt 1 gives
     * "235.0". Any cnt other than 0, 1 or 2 returns "0".
     */
    public String MyFormat(int val, int cnt) {
        try {
            if (cnt == 0) {
                return String.format("%.0f", Double.valueOf(val));

            }

            if (cnt == 1) {
                return String.format("%.1f", Double.valueOf(val));

            }

            if (cnt == 2) {
                return String.format("%.2f", Double.valueOf(val));

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return "0";
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    protected void ProcessResult(Intent intent) {
        try {
            // Replies with noRead 0 or 2 do not reset the idle counter, so they do not postpone
            // the next timer poll.
            int noRead = intent.getIntExtra("noRead", 0);
            if (noRead != 0 && noRead != 2) {
                timeNoGetData = 0; // обнуляем время ожидания
            }
            // это количество оставшихся в стэке на запись значений
            AndroidKey = intent.getIntExtra("AndroidKey", 0);
            // With the starting maximum 60 and 15 values queued, progress shows 45; with 80
            // queued, the maximum becomes 80 and progress shows 0.
            countStack = intent.getIntExtra("countStack", 0);
            isNecess = intent.getIntExtra("isNecess", 0);
            if (isNecess == 0) {
                pd.dismiss();
            } else {
                if (countStack > pd.getMax()) {
                    pd.setMax(countStack);
                }
                pd.setProgress(pd.getMax() - countStack);
                pd.show();
            }

            // Key 1001 replies carry profile data for the profile dialog and return early, so no
            // fields are updated and no labels are redrawn for them.
            if (AndroidKey == 1001) {
                String outRegProfile = intent.getStringExtra("Profile"); // профиль
                getIntent().putExtra("Profile", outRegProfile);
                dlgListProfile.onActivityResult(RESULT_OK, RESULT_OK, intent);
                return;
            }

// начало собственно разбора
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

            // Unlike the fields above, these fall back to 0 when the reply lacks them.
            nPopr = intent.getIntExtra("nPopr", 0);
            AndroidValue = intent.getIntExtra("AndroidValue", 0);

            ///////////////////////////////////
            switch (AndroidKey) {

                case 201: // мощность ТЭНов
                    Power = AndroidValue;
                    getIntent().putExtra("Power", Power);
                    break;

                case 205: // дельта
                    Delta = AndroidValue;
                    getIntent().putExtra("Delta", Delta);
                    break;

                case 221:
                    TempDeflBegDistil = AndroidValue;
                    getIntent().putExtra("TempDeflBegDistil", TempDeflBegDistil);
                    break;

                case 226: // звуковой сигнал
                    // The char cast keeps only the low 16 bits, so 65537 would be stored as 1.
                    BeepStateProcess = (char)AndroidValue;
                    getIntent().putExtra("BeepStateProcess", BeepStateProcess);
                    break;

                case 228: // Мощность на разварку зерна
                    PowerRazvZerno = AndroidValue;
                    getIntent().putExtra("PowerRazvZerno", PowerRazvZerno);
                    break;

                case 229: // Мощность варки зерна
                    PowerVarkaZerno = AndroidValue;
                    getIntent().putExtra("PowerVarkaZerno", PowerVarkaZerno);
                    break;

                case 231:
                    NaprPeregrev = AndroidValue;
                    getIntent().putExtra("NaprPeregrev", NaprPeregrev);
                    break;

                case 246: // флаг датчика MPX5010
                    AlarmMPX5010 = AndroidValue;
                    getIntent().putExtra("AlarmMPX5010", AlarmMPX5010);
                    break;

                case 247: // автономный режим
                    FlAvtonom = AndroidValue;
                    getIntent().putExtra("FlAvtonom", FlAvtonom);
                    break;

                case 249:
                    PIDTime = AndroidValue;
                    getIntent().putExtra("PIDTime", PIDTime);
                    break;

                case 253: // давление MPX5010
                    P_MPX5010 = AndroidValue;
                    getIntent().putExtra("P_MPX5010", P_MPX5010);
                    break;

                case 259:
                    TempZSP = AndroidValue;
                    getIntent().putExtra("TempZSP", TempZSP);
                    break;

                case 260:
                    TempZSPSld = AndroidValue;
                    getIntent().putExtra("TempZSPSld", TempZSPSld);
                    break;

                case 261:
                    TempHLDZatorBrog1 = AndroidValue;
                    getIntent().putExtra("TempHLDZatorBrog1", TempHLDZatorBrog1);
                    break;

                case 283:
                    ProcCorrPress1 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress1", ProcCorrPress1);
                    break;

                case 284:
                    ProcCorrPress2 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress2", ProcCorrPress2);
                    break;

                case 300: // поправки температур
                    // nPopr 0 to 4 fill poprT1 to poprT5, while the extra is named poprT0 to
                    // poprT4, one lower than the field; other indexes only set the extra.
                    if (nPopr == 0) {
                        poprT1 = AndroidValue;
                    }
                    if (nPopr == 1) {
                        poprT2 = AndroidValue;
                    }
                    if (nPopr == 2) {
                        poprT3 = AndroidValue;
                    }
                    if (nPopr == 3) {
                        poprT4 = AndroidValue;
                    }
                    if (nPopr == 4) {
                        poprT5 = AndroidValue;
                    }
                    getIntent().putExtra("poprT" + Integer.toString(nPopr), AndroidValue);
                    break;

                case 302: // температура на шаге
                    // The reply index is used directly; an nPopr outside 0 to 15 throws, and the
                    // outer catch skips the rest of this reply's redraw.
                    tempP[nPopr] = AndroidValue;
                    getIntent().putExtra("tempP" + Integer.toString(nPopr), tempP[nPopr]);
                    break;

                case 309: // Параметры ПИД регулирования
                    PIDTemp[nPopr] = AndroidValue;
                    getIntent().putExtra("PIDTemp" + Integer.toString(nPopr), PIDTemp[nPopr]);
                    break;

                case 314: // мощность ТЭНов по фазам
                    // Only indexes 0 to 2 update the array; the extra is written afterwards in
                    // every case.
                    if (nPopr >= 0 && nPopr <= 2) {
                        PowerPhase[nPopr] = AndroidValue;
                    }
                    getIntent().putExtra("PowerPhase" + Integer.toString(nPopr), PowerPhase[nPopr]);
                    break;

                case 315: // коэффициенты по фазам
                    if (nPopr >= 0 && nPopr <= 2) {
                        KtPhase[nPopr] = AndroidValue;
                    }
                    getIntent().putExtra("KtPhase" + Integer.toString(nPopr), KtPhase[nPopr]);
                    break;

                case 405:
                    time2 = AndroidValue;// Время шага в секундах
                    getIntent().putExtra("time2", time2);
                    break;

                // Per-phase power is not stored here. It goes to the TEN dialog with resultCode
                // STATUS_DATA.
                case 408: { // передаем мощность ТЭНа в диалог настройки
                    Intent intentTEN = new Intent();
                    intentTEN.putExtra("PowerTEN", AndroidValue);
                    intentTEN.putExtra("nPopr", nPopr);
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, intentTEN);
                    break;
                }

                case 414: // миксер
                    timeMIXER = AndroidValue;
                    getIntent().putExtra("timeMIXER", timeMIXER);
                    break;

                case 509:
                    KtT = AndroidValue;
                    getIntent().putExtra("KtT", KtT);
                    break;

                case 510: // Версия прошивки
                    my_version = AndroidValue;
                    getIntent().putExtra("my_version", my_version);
                    break;

                case 512: // Температура кипения
                    TempKipenZator = AndroidValue;
                    getIntent().putExtra("TempKipenZator", TempKipenZator);
                    break;

                case 513: // Время ОШ
                    TimeOSHZator = AndroidValue;
                    getIntent().putExtra("TimeOSHZator", TimeOSHZator);
                    break;

                case 514: // Время варки
                    TimeVarkaZator = AndroidValue;
                    getIntent().putExtra("TimeVarkaZator", TimeVarkaZator);
                    break;

                case 3021: // время на шаге
                    timeP[nPopr] = AndroidValue;
                    getIntent().putExtra("timeP" + Integer.toString(nPopr), timeP[nPopr]);
                    // The redraw continues after the switch, and displayPause is called again
                    // there.
                    displayPause();
                    break;

                default:
                    break;
            } // и по ключам

            // Every reply that gets past the 1001 check redraws all labels from the stored fields,
            // whatever key it carried.
            displayPause();

            // Power 3000 is shown as "/3000W".
            String ss = "/" + Integer.toString(Power) + "W";
            StrPower.setText(ss);
            textPowerBeer.setText(Integer.toString(UstPower));

            // Shown as "tempP[0]/timeP[0]" with the minutes suffix, e.g. "5/10" before the suffix.
            TextMixer.setText(MyFormat(tempP[0], 0) + "/" + MyFormat(timeP[0], 0) + getString(R.string.textMinuteSocrPb));

            // Sensor readings arrive in tenths: 235 is shown as "23.5".
            textTemp1.setText(MyFormat(temps1 / 10., 1));
            textTemp2.setText(MyFormat(temps2 / 10., 1));
            textTemp3.setText(MyFormat(temps3 / 10., 1));
            textTemp4.setText(MyFormat(temps4 / 10., 1));
            textTemp5.setText(MyFormat(temps5 / 10., 1));

            // A reading of exactly 0 hides sensors 4 and 5; any other value shows them again.
            if (temps4 == 0) {
                textTemp4.setVisibility(View.INVISIBLE);
            } else {
                textTemp4.setVisibility(View.VISIBLE);
            }
            if (temps5 == 0) {
                textTemp5.setVisibility(View.INVISIBLE);
            } else {
                textTemp5.setVisibility(View.VISIBLE);
            }

            // для визуализации
            textTemp1Need.setText("");
            // These setpoints are shown without scaling (65 gives "65.0"), while TempKipenZator is
            // divided by ten (985 gives "98.5").
            textIsp[1].setText(MyFormat(TempZSP, 1));
            textIsp[2].setText(MyFormat(TempZSPSld, 1));
            textIsp[3].setText(MyFormat(TempKipenZator / 10., 1));
            textIsp[4].setText(MyFormat(TimeVarkaZator, 0) + getString(R.string.textMinuteSocrPb));
            textIsp[5].setText(MyFormat(TimeOSHZator, 0) + getString(R.string.textMinuteSocrPb));
            textIsp[6].setText(MyFormat(TempHLDZatorBrog1, 1));

            // Delta in tenths: 5 is shown as "/0.5".
            textDelta.setText("/" + MyFormat(Delta/10., 1));
            // Process 114 disables steps 1 to 5 and process 113 disables steps 3 and 4; nothing in
            // this method enables them again.
            if (IspRegNeed == 114) {
                for (int i = 1; i < 6; i++) {
                    textStep[i].setEnabled(false);
                }
            }

            if (IspRegNeed == 113) {
                textStep[3].setEnabled(false);
                textStep[4].setEnabled(false);
            }

            textPowerBeer.setVisibility(View.VISIBLE);
            StrPower.setVisibility(View.VISIBLE);

            // Default target shown under sensor 1; most states below overwrite it with their own
            // setpoint.
            textTemp1Need.setText("/" + MyFormat(TempHLDZatorBrog1, 1));
            textTemp2Need.setText(" ");

            textVoda.setText(getString(R.string.textVodaOff));

            // Sets the button text, the process description and the shown targets for each known
            // state; states not listed keep the defaults set above and the previous button text.
            switch (StateMachine) {
                case 0: // в ожидании
                    // Only states 0 and 100 enable the button again, so after the mismatch check
                    // below disables it, it stays disabled until one of these states arrives.
                    btnStart.setText(R.string.textStartBeer);
                    btnStart.setEnabled(true);
                    StrProcessName.setText(R.string.textProcessNoStarted);
                    textTemp2Need.setText("/" + MyFormat(Math.abs(TempDeflBegDistil) / 10., 1));
                    break;

                case 1:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD15) + MyFormat(TempZSP, 1) + ".");
                    textIsp[1].setText(MyFormat(TempZSP, 1));
                    textTemp1Need.setText("/" + MyFormat(TempZSP, 1));
                    break;

                case 2: //
                    btnStart.setText(R.string.textVneseno);
                    StrProcessName.setText(getString(R.string.textHLD16) + getString(R.string.textHLD17));
                    textIsp[1].setText(MyFormat(TempZSP, 1));
                    textTemp1Need.setText("/" + MyFormat(TempZSP, 1));
                    break;

                case 3:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD18) + MyFormat(TempZSPSld, 1) + getString(R.string.textHLD19));
                    textIsp[2].setText(MyFormat(TempZSPSld, 1));
                    textTemp1Need.setText("/" + MyFormat(TempZSPSld, 1));
                    break;

                case 4: // слад
                    btnStart.setText(R.string.textPropusk);
                    // In state 4 the remaining step time in seconds appears both in the
                    // description and in brackets on step 2.
                    StrProcessName.setText(getString(R.string.textHLD20) + MyFormat(time2, 0) + ")" + getString(R.string.textSecSocrPb));
                    textIsp[2].setText("(" + MyFormat(time2, 0) + ")");
                    textTemp1Need.setText("/" + MyFormat(TempZSPSld, 1));
                    break;

                case 5:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD21) + MyFormat(TempKipenZator / 10., 1) + getString(R.string.textHLD22) +
                            getString(R.string.textHLD23) + MyFormat(Math.abs(TempDeflBegDistil) / 10., 1) + getString(R.string.textHLD24));
                    textIsp[3].setText(MyFormat(TempKipenZator / 10., 1));
                    textTemp1Need.setText("/" + MyFormat(TempKipenZator / 10., 1));
                    textTemp2Need.setText("/" + MyFormat(Math.abs(TempDeflBegDistil) / 10., 1));
                    break;

                case 6: // варка зерна
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD25) + MyFormat(PowerRazvZerno, 0) + getString(R.string.textHLD26) + MyFormat(time2, 0) + getString(R.string.textSecSocrPb));
                    textTemp1Need.setText("/" + MyFormat(TempKipenZator / 10., 1));
                    textIsp[4].setText("(" + MyFormat(time2, 0) + ")");
                    break;

                case 7:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD27) + MyFormat(TempZSPSld, 1) + getString(R.string.textHLD28));
                    textIsp[5].setText(MyFormat(TempZSPSld, 1));
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempZSPSld), 1));
                    break;

                case 8:
                    btnStart.setText(R.string.textOSH);
                    StrProcessName.setText(getString(R.string.textHLD29) + MyFormat(TempZSPSld, 1) + getString(R.string.textHLD30));
                    textIsp[5].setText(MyFormat(Double.valueOf(TimeOSHZator), 0) + getString(R.string.textMinuteSocrPb));
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempZSPSld), 1));
                    break;

                case 9:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD31) + MyFormat(time2, 0) + getString(R.string.textSecSocrPb));
                    textIsp[5].setText("(" + MyFormat(time2, 0) + ")");
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempZSPSld), 1));
                    break;

                case 10:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD32) + MyFormat(time2, 0) + getString(R.string.textSecSocrPb));
                    textIsp[5].setText("(" + MyFormat(time2, 0) + ")");
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempZSPSld), 1));
                    break;

                case 11:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD33) + MyFormat(40, 1) + getString(R.string.textHLD34));
                    if (timeMIXER != 0) {
                        textVoda.setText(R.string.textVodaOn);
                    }
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(40), 1));
                    break;

                case 12:
                    btnStart.setText(R.string.textPropusk);
                    StrProcessName.setText(getString(R.string.textHLD35) + MyFormat(TempHLDZatorBrog1, 1) + getString(R.string.textHLD36));
                    if (timeMIXER != 0) {
                        textVoda.setText(R.string.textVodaOn);
                    }
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempHLDZatorBrog1), 1));
                    break;

                case 13: //
                    btnStart.setText(R.string.textEnded);
                    StrProcessName.setText(R.string.textHLD37);
                    textTemp1Need.setText("/" + MyFormat(Double.valueOf(TempHLDZatorBrog1), 1));
                    break;

                case 14:
                    btnStart.setText(R.string.textEnded);
                    // The target is raised by half of Delta: TempHLDZatorBrog1 30 with Delta 10
                    // gives 30.5; state 15 lowers it the same way to 29.5.
                    StrProcessName.setText(getString(R.string.textHLD38) + MyFormat(TempHLDZatorBrog1 + (double) (Delta) / 20., 1) + getString(R.string.textHLD39));
                    textTemp1Need.setText("/" + MyFormat(TempHLDZatorBrog1 + (double) (Delta) / 20., 1));
                    if (timeMIXER != 0) {
                        textVoda.setText(R.string.textVodaOn);
                    }
                    break;

                case 15:
                    btnStart.setText(R.string.textEnded);
                    StrProcessName.setText(getString(R.string.textHLD40) + MyFormat(TempHLDZatorBrog1 - (double) (Delta) / 20., 1) + getString(R.string.textHLD41));
                    textTemp1Need.setText("/" + MyFormat(TempHLDZatorBrog1 - (double) (Delta) / 20., 1));
                    textVoda.setText(getString(R.string.textVodaOff));
                    break;

                case 100: // процесс завершен
                    btnStart.setText(R.string.textStartBeer);
                    btnStart.setEnabled(true);
                    StrProcessName.setText(R.string.textProcessEnd);
                    textTemp2Need.setText("/" + MyFormat(Math.abs(TempDeflBegDistil) / 10., 1));
                    break;

                default:
                    break;
            }
            // Seconds from the reply is shown as hh:mm:ss.
            digital_clock.setText(timeFromSeconds(Seconds));

            // на контроллере запущен другой процесс
            if (IspReg != IspRegNeed && StateMachine != 0 && StateMachine != 100) {
                btnStart.setEnabled(false);
                String sss = getString(R.string.textNoCurrProc) + IspRegName;
                sss = sss + getString(R.string.textNoCurrProcStop);
                StrProcessName.setText(sss);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Service replies use resultCode STATUS_FINISH. All other codes pass through to the superclass only.
        if (resultCode == 101)
        {
            intent.getStringExtra("StrS"); // профиль
        }
        if (resultCode == MainActivity.STATUS_FINISH)
        {
            ProcessResult(intent);
        }


        // The superclass is called for every result code, including after ProcessResult.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // для обработки поправки процесса с доп. параметрами
    public void okClickedI(Intent intent) {
        // The PID dialog's result is passed back to that dialog with request and result code STATUS_DATA.
        dlgEditPID.onActivityResult(MainActivity.STATUS_DATA, MainActivity.STATUS_DATA, intent);

    }

    /**
     * Receives dlg1's entry as text; Integer.valueOf throws here for non-integer text. The value
     * is written with the key and index the click listener stored before opening the dialog,
     * followed by a key 0 read with Time 1 and a key 414 read.
     */
    public void okClicked(String query) {
        NeedAndroidValue = Integer.valueOf(query);
        // Restores the sign the dialog hid: with a stored value of -30 and an entry of 40, -40 is
        // written.
        if (NeedAndroidKey == 221 && TempDeflBegDistil < 0) {
            NeedAndroidValue = -NeedAndroidValue;
        }
        toStackValue(1, NeednPopr, NeedAndroidKey, NeedAndroidValue, 3);
        toStackValue(0, 0, 0, 0, 1);
        toStackValue(0, 0, 414, 0, 3);
        displayPause();

    }

    /**
     * Picks StateNext and the confirmation text from the current state; nothing is sent until the
     * user confirms.
     */
    public void onClickStart() {
        switch (StateMachine) {
            case 0:
            case 100:
                // запуск процесса
                message = getString(R.string.textStartingQuestion) + IspRegName + " ?";
                StateNext = 1;
                break;

            case 1:
                message = getString(R.string.textToNextStateQest);
                StateNext = 2;
                break;
            case 2:
                message = getString(R.string.textHLD42);
                StateNext = 3;
                // Process 113, as reported by the controller in IspReg, jumps from step 2 or 3
                // straight to step 9.
                if (IspReg == 113) {
                    StateNext = 9;
                }
                break;
            case 3:
                message = getString(R.string.textToNextStateQest);
                StateNext = 4;
                if (IspReg == 113) {
                    StateNext = 9;
                }
                break;
            case 4:
                message = getString(R.string.textToNextStateQest);
                StateNext = 5;
                break;
            case 5:
                message = getString(R.string.textToNextStateQest);
                StateNext = 6;
                break;
            case 6:
                message = getString(R.string.textToNextStateQest);
                StateNext = 7;
                break;
            case 7:
                message = getString(R.string.textToNextStateQest);
                StateNext = 8;
                break;
            case 8: // ОШ
                message = getString(R.string.textHLD43);
                StateNext = 9;
                break;
            case 9:
                message = getString(R.string.textToNextStateQest);
                StateNext = 10;
                break;
            case 10:
                message = getString(R.string.textToNextStateQest);
                StateNext = 11;
                break;

            case 11:
                message = getString(R.string.textToNextStateQest);
                StateNext = 12;
                break;

            case 12:
                message = getString(R.string.textToNextStateQest);
                StateNext = 13;
                break;

            // The last steps and every state not listed below lead to 100.
            case 13:
            case 14:
            case 15:
                message = getString(R.string.textHLD44);
                StateNext = 100;
                break;

            default:
                message = getString(R.string.textToEndProsess);
                StateNext = 100;

                break;
        }

        // ad is a builder, so each call builds and shows a new dialog with the current message.
        ad.setMessage(message); // сообщение
        ad.show();
    }

    public void okClickedPower(int Power1, int PowerTotal, int Power2, int Power3, int KtPhase1, int KtPhase2, int KtPhase3) {
        // Arguments arrive in the dialog text's order: PowerTotal is the total power, and Power1,
        // Power2 and Power3 are phases 0, 1 and 2.
        PowerPhase[0] = Power1;
        PowerPhase[1] = Power2;
        PowerPhase[2] = Power3;
        KtPhase[0] = KtPhase1;
        KtPhase[1] = KtPhase2;
        KtPhase[2] = KtPhase3;
        Power = PowerTotal;
        // The phase powers and coefficients are written first, each with its phase number as
        // nPopr, and the total power (key 201) last.
        toStackValue(1, 0, 314, PowerPhase[0], 3);
        toStackValue(1, 1, 314, PowerPhase[1], 3);
        toStackValue(1, 2, 314, PowerPhase[2], 3);
        toStackValue(1, 0, 315, KtPhase[0], 3);
        toStackValue(1, 1, 315, KtPhase[1], 3);
        toStackValue(1, 2, 315, KtPhase[2], 3);
        toStackValue(1, 0, 201, Power, 3);
    }

    /**
     * Stores and writes the mixer temperature, time and beep state. FlUst writes key 404 as (t1 +
     * t2) * 60 and key 414 as t1 * 60: 5 and 10 give 900 and 300. FlNast writes the same 404 value
     * and 414 as 0; with both set, 414 is written twice, 300 then 0.
     */
    public void okClickedMixer(int t1, int t2, int BeepState,boolean FlUst, boolean FlNast) {
        tempP[0] = t1;
        timeP[0] = t2;
        BeepStateProcess = BeepState;
        toStackValue(1, 0, 302, tempP[0], 3);
        toStackValue(1, 0, 3021, timeP[0], 3);
        toStackValue(1, 0, 226, BeepState, 3);

        if (FlUst)
        {
            // включаем миксер
            toStackValue(1, 0, 404, (tempP[0] + timeP[0]) * 60, 3);
            toStackValue(1, 0, 414, tempP[0] * 60, 3);

        }
        if (FlNast)
        {
            toStackValue(1, 0, 404, (tempP[0] + timeP[0]) * 60, 3);
            toStackValue(1, 0, 414, 0, 3);

        }

    }

    /**
     * finish leads to onDestroy, which queues the key 1000 request and cancels the timer.
     */
    public void clickExit(View view) {
        finish();
    }

// кнопка считывания настроечных параметров
    public void clickRead(View view) {
        // Queues the whole read batch again; values are refreshed as the replies arrive.
        SetupRead();
    }

// экстренный стоп
    public void clickStop(View view) {
        // если процесс обмена идет, то запрет ввода
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        } else {
            // стоп процесс
            StateNext = 100;
            ad.setMessage(getString(R.string.textEmergencyStop)); // сообщение
            ad.show();
        }
    }


    /**
     * Stores the PID dialog values and writes them; the beep state (key 226) is queued first and
     * KtT (key 509) last. The char beep argument is widened to int.
     */
    public void okClickedPID(int KtT0,int PIDTemp0, int PIDTemp1, int PIDTemp2, int PIDTime0,int PowerVarkaZerno0, char BeepStateProcess0) {
        PIDTemp[0] = PIDTemp0;
        PIDTemp[1] = PIDTemp1;
        PIDTemp[2] = PIDTemp2;
        // The dialog's KtT0 is multiplied by 10 before it is stored as KtT. Example: 5 becomes 50.
        KtT = 10*KtT0;
        PIDTime = PIDTime0;
        PowerVarkaZerno = PowerVarkaZerno0;
        BeepStateProcess = BeepStateProcess0;
        toStackValue(1, 0, 226, BeepStateProcess0, 3);
        toStackValue(1, 0, 309, PIDTemp[0], 3);
        toStackValue(1, 1, 309, PIDTemp[1], 3);
        toStackValue(1, 2, 309, PIDTemp[2], 3);
        toStackValue(1, 0, 249, PIDTime, 3);
        toStackValue(1, 0, 229, PowerVarkaZerno, 3);
        toStackValue(1, 0, 509, KtT, 3);
    }

    /**
     * Key 432 gets the inverse of the autonomous flag: FlAvtonom 1 writes 0, and any other value,
     * 0 included, writes 1.
     */
    public void okClickedVoda(int NaprPerenrev, int FlAv) {
        NaprPeregrev =  NaprPerenrev;
        FlAvtonom = FlAv;
        toStackValue(1, 0, 231, NaprPeregrev, 3);
        toStackValue(1, 0, 247, FlAvtonom, 3);

        if (FlAvtonom == 1) {
            toStackValue(1, 0, 432, 0, 3);
        } else {
            toStackValue(1, 0, 432, 1, 3);
        }

    }

  // Профили
    // функция сохранения профиля
    public void clickSaveProfile(View view) {
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 1);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", CodeProfile());

        dlgListProfile.show(getFragmentManager(), typeProfile + ";" + 1 + ";" + Integer.toString(NumProfile));
    }


    /**
     * PrEdit 0 with an empty recipe string opens the dialog for loading; the chosen profile
     * returns through okSelProfile.
     */
    public void clickReadProfile(View view) {
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 0);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", "");

        dlgListProfile.show(getFragmentManager(), typeProfile + ";" + 0 + ";" + Integer.toString(NumProfile));
    }

    /**
     * Joins 25 values with ';' in a fixed order; DecodeProfile reads the same order from words[1]
     * to words[25], so the string it gets has one field in front of this list. With cnt 0 each
     * value has no decimal part, so MyValueI parses it back.
     */
    public String CodeProfile() {
        String peredatchik="";
        peredatchik = MyFormat(Power, 0) + ";" + MyFormat(poprT1, 0);
        peredatchik = peredatchik + ";" + MyFormat(poprT2, 0);
        peredatchik = peredatchik + ";" + MyFormat(PowerPhase[0], 0);
        peredatchik = peredatchik + ";" + MyFormat(tempP[0], 0);
        peredatchik = peredatchik + ";" + MyFormat(timeP[0], 0);
        peredatchik = peredatchik + ";" + MyFormat(TempZSP, 0);
        peredatchik = peredatchik + ";" + MyFormat(TempZSPSld, 0);
        peredatchik = peredatchik + ";" + MyFormat(TempHLDZatorBrog1, 0);
        peredatchik = peredatchik + ";" + MyFormat(PIDTemp[0], 0);
        peredatchik = peredatchik + ";" + MyFormat(PIDTemp[1], 0);
        peredatchik = peredatchik + ";" + MyFormat(PIDTemp[2], 0);
        peredatchik = peredatchik + ";" + MyFormat(PIDTime, 0);
        peredatchik = peredatchik + ";" + MyFormat(PowerVarkaZerno,0);
        peredatchik = peredatchik + ";" + MyFormat(PowerRazvZerno,0);
        peredatchik = peredatchik + ";" + MyFormat(TempKipenZator,0);
        peredatchik = peredatchik + ";" + MyFormat(TimeOSHZator,0);
        peredatchik = peredatchik + ";" + MyFormat(TimeVarkaZator,0);
        peredatchik = peredatchik + ";" + MyFormat(TempDeflBegDistil,0);
        peredatchik = peredatchik + ";" + MyFormat(PowerPhase[1], 0);
        peredatchik = peredatchik + ";" + MyFormat(PowerPhase[2], 0);
        peredatchik = peredatchik + ";" + MyFormat(KtPhase[0], 0);
        peredatchik = peredatchik + ";" + MyFormat(KtPhase[1], 0);
        peredatchik = peredatchik + ";" + MyFormat(KtPhase[2], 0);
        peredatchik = peredatchik + ";" + MyFormat(NaprPeregrev, 0);

        return peredatchik;
    }

    /**
     * Parses each field and queues its write immediately. A string with fewer than 26 fields
     * throws at the first missing index; the catch stops there, so earlier fields are already
     * stored and written. An unparsable field becomes 0 and is written as 0.
     */
    public void DecodeProfile(String Param) {
        String[] words = Param.split(";");
        try {
            Power = MyValueI(words[1]);
            toStackValue(1, 0, 201, Power, 3);
            poprT1 = MyValueI(words[2]);
            toStackValue(1, 0, 300, poprT1, 3);
            poprT2 = MyValueI(words[3]);
            toStackValue(1, 1, 300, poprT2, 3);
            PowerPhase[0] = MyValueI(words[4]);
            toStackValue(1, 0, 314, PowerPhase[0], 3);
            tempP[0] = MyValueI(words[5]);
            toStackValue(1, 0, 302, tempP[0], 3);
            timeP[0] = MyValueI(words[6]);
            toStackValue(1, 0, 3021, timeP[0], 3);
            TempZSP = MyValueI(words[7]);
            toStackValue(1, 0, 259, TempZSP, 3);
            TempZSPSld = MyValueI(words[8]);
            toStackValue(1, 0, 260, TempZSPSld, 3);
            TempHLDZatorBrog1 = MyValueI(words[9]);
            toStackValue(1, 0, 261, TempHLDZatorBrog1, 3);
            PIDTemp[0] = MyValueI(words[10]);
            toStackValue(1, 0, 309, PIDTemp[0], 3);
            PIDTemp[1] = MyValueI(words[11]);
            toStackValue(1, 1, 309, PIDTemp[1], 3);
            PIDTemp[2] = MyValueI(words[12]);
            toStackValue(1, 2, 309, PIDTemp[2], 3);
            PIDTime = MyValueI(words[13]);
            toStackValue(1, 0, 249, PIDTime, 3);
            PowerVarkaZerno = MyValueI(words[14]);
            toStackValue(1, 0, 229, PowerVarkaZerno, 3);
            PowerRazvZerno = MyValueI(words[15]);
            toStackValue(1, 0, 228, PowerRazvZerno, 3);
            TempKipenZator = MyValueI(words[16]);
            toStackValue(1, 0, 512, TempKipenZator, 3);
            TimeOSHZator = MyValueI(words[17]);
            toStackValue(1, 0, 513, TimeOSHZator, 3);
            TimeVarkaZator = MyValueI(words[18]);
            toStackValue(1, 0, 514, TimeVarkaZator, 3);
            TempDeflBegDistil = MyValueI(words[19]);
            toStackValue(1, 0, 221, TempDeflBegDistil, 3);
            PowerPhase[1] = MyValueI(words[20]);
            toStackValue(1, 1, 314, PowerPhase[1], 3);
            PowerPhase[2] = MyValueI(words[21]);
            toStackValue(1, 2, 314, PowerPhase[2], 3);
            KtPhase[0] = MyValueI(words[22]);
            toStackValue(1, 0, 315, KtPhase[0], 3);
            KtPhase[1] = MyValueI(words[23]);
            toStackValue(1, 1, 315, KtPhase[1], 3);
            KtPhase[2] = MyValueI(words[24]);
            toStackValue(1, 2, 315, KtPhase[2], 3);
            NaprPeregrev = MyValueI(words[25]);
            toStackValue(1, 0, 231, NaprPeregrev, 3);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Shows the chosen name, applies the profile and remembers its number and name under
     * "ProfileHLDr" and "ProfileNameSHLDr"; the label is updated before decoding, whatever happens
     * there.
     */
    public void okSelProfile(int NumProfile1, String StrS1, String CurrNameS) {
        NumProfile = NumProfile1;
        textProfile.setText(getString(R.string.textProfilePp) + CurrNameS);
        try {
            DecodeProfile(StrS1);
            ed = sp.edit();
            ed.putInt("Profile" + typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile, CurrNameS);
            ed.commit();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Stores the saved profile's number and name in the same preference keys okSelProfile uses.
     */
    public void okSaveProfile(int NumProfile1,String Param,String ProfileName1) {
        // запоминаем номер профиля
        NumProfile = NumProfile1;
        textProfile.setText(getString(R.string.textProfilePp) + ProfileName1);
        try {
            ed = sp.edit();
            ed.putInt("Profile" + typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile, ProfileName1);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * A negative number returns the stored name directly; otherwise it looks through
     * CountProfileHLDr entries keyed "HLDr00", "HLDr01" and so on, and takes the text before the
     * first '~' in the first ';' field of the matching entry. A number outside the stored count
     * returns the not-selected text.
     */
    public String GetNameProfile(int NumRecept11) {
        int mProgressStatus;
        int CountRecept;
        String fName;
        String S;
        String S1;
        String NameProfile = getString(R.string.textNotSelected);

        if (NumRecept11 < 0) {
            return sp.getString("ProfileNameS" + typeProfile, getString(R.string.textNotSelected));
        }

        CountRecept = sp.getInt("CountProfile" + typeProfile, 0);
// перебираем сохраненные профили
        for (mProgressStatus = 0; mProgressStatus < CountRecept; mProgressStatus++) {
            fName = typeProfile + String.format("%02d", mProgressStatus);
            S = sp.getString(fName, "0");
            S = S + ";0;0;0;0";
            String[] words = S.split(";");
            S1 = words[0];

            if (mProgressStatus == NumRecept11) {
                String[] words1 = S1.split("~");
                NameProfile = words1[0]; //  Имя профиля
            }

        }
        return NameProfile;
    }


    /**
     * Has an empty body, so each call to it does nothing.
     */
    protected void displayPause() {
    }

}
