/*
 * Shows and edits the live state of a remote controller through a single portrait screen. Each
 * toStackValue call starts HelloDistillerRemoteControlService with one request, pr 1 to write or
 * pr 0 to read a numbered key. The reply comes back through a pending result into onActivityResult
 * and ProcessResult, which stores the value, mirrors it into this activity's own intent extras and
 * redraws every label. A 125 ms timer, run on the UI thread, counts roughly one-second steps and
 * polls the state once no reply has arrived for sync_frequency steps. Taps open dialogs whose ok
 * callbacks write the edited values back, and profiles save or restore the settings as one
 * semicolon-separated string.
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

/**
 * All state lives in fields shared by the timer tick, ProcessResult and the dialog callbacks. The
 * tick is posted with runOnUiThread and activity results arrive on the main thread, so these
 * fields are read and written from that one thread.
 */
public class DistillationActivFrac extends AppCompatActivity {

    TextView StrProcessName;
    TextView StrEndRazgon;
    TextView StrEndDistill;
    TextView StrPower;
    TextView StrPowerDistill;
    TextView digital_clock;
    TextView StrTemp1;
    TextView StrTemp2;
    TextView StrTemp3;
    TextView StrTemp4;
    TextView StrTemp5;
    TextView StrTempTSA;
    TextView StrPress;
    TextView StrPressAlarm;
    Button btnStart;
    TextView Voda;
    TextView textURV;
    TextView textVODA;
    TextView textGLV;
    TextView textKlpTelo;
    TextView TextMixer;
    RelativeLayout view;
    TextView textPressAtm;
    PendingIntent pi1;
    /**
     * Generic numeric input dialog. Before show, each caller sets NeedAndroidKey and NeednPopr,
     * and okClicked later writes the returned number to that key. The tag passed to show carries
     * the prompt, the current value and further semicolon-separated numbers.
     */
    public DialogFragment dlg1;
    public DialogFragment dlgNastrFraciton;
    public DialogFragment dlgNastrTEN;
    public DialogFragment dlgNastrVoda;
    public DialogFragment dlgNastrMixer;
    public DialogFragment dlgPressAtm;
    public DialogFragment dlgListProfile;
    TextView textProfile;

    SharedPreferences sp;
    public String ServerIP;
    int ServerPort;
    public String IDDevice;
    /**
     * Number of counted steps without a reply before the tick polls again. It comes from
     * sync_frequency, or from sync_frequency_remote when UseLocal is 1, and is reloaded in
     * onResume.
     */
    int sync_frequency=0;

    public SharedPreferences.Editor ed;
    public boolean flNeedRead;
    public boolean flNeedWrite;

    /**
     * Screen scaling inputs taken from the launching intent. Each defaults to 100 when the extra
     * is absent, and onCreate uses them to rescale the layout and fonts.
     */
    public int fontProc;
    public int wOriginal;
    public int hOriginal;
    public int wPixels;
    public int my_version;

    public int AndroidInit;
    public int DispDopInfo;
    public int AlarmMPX5010;
    public String NameParam;

    public int IspReg;
    public int IspRegNeed;

    /**
     * State number reported by the controller. Only 0 to 4 and 100 get their own display and
     * start-button handling.
     */
    public int StateMachine;
    public int Power=0;
    /**
     * Both arrays are indexed by nPopr 0 to 2, one entry per phase. onCreate sets every KtPhase
     * entry to 100 before any reply arrives.
     */
    public int[] PowerPhase=new int[3];
    public int[] KtPhase=new int[3];
    public int TimeDop1=0;
    public int time3;
    /**
     * Temperatures are kept in tenths, so 650 shows as 65.0. ProcessResult forces 650 whenever
     * my_version is below 5026.
     */
    public int MAX_TEMP_TSA=650;
    public int SecondsEnd=0;
    public int PowerDistill=0;

    /**
     * Chosen on every ProcessResult from Temp1P, Temp2P or Temp3P according to IspRegNeed.
     */
    public int tempEndDistill=0;
    public int tempDeflBegDistil=0;
    public int Temp1=0;

    public boolean flEdit = false;
    public int StateEdit=0;
    String typeProfile = "DisF";

    /**
     * Poll selector for states 0 to 3. The value 0 requests key 520 and sets 1, and 1 requests key
     * 418 and sets 0. ProcessResult raises 1 to 2 on a noRead reply, and the value 2 makes the
     * next tick poll at once, because the tick's condition also accepts stateRefresh>1.
     */
    public int stateRefresh=0;

    int urv_VODA=0;
    int urv_URV=0;
    int urv_GLV=0;

    public int temps1=0;
    public int temps2=0;
    public int temps3=0;
    public int temps4=0;
    public int temps5=0;

    public int UstPower=0;
    public int U_MPX5010=0;
    public int U_VODA=0;
    public int U_UROVEN=0;
    public int U_GLV=0;

    public int Seconds=0;
    public int nPopr=0;
    public int AndroidKey=0;
    public int AndroidValue=0;
    public int P_MPX5010=0;
    public int poprT1=0;
    public int poprT2=0;
    public int poprT3=0;
    public int poprT4=0;
    public int poprT5=0;

    public int FlAvtonom;
    public int NaprPeregrev;
    public int SecTempPrev=0;
    public int StatePrev=0;

    public int Temp1P=0;
    public int Temp2P=0;
    public int Temp3P=0;

    public int PowerGlvDistil=0;
    int SecOstatok;

    public int isNecess;
    int BeepStateProcess;

    public int TekFraction;

    /**
     * Target of the next okClicked, set by whichever click handler opened dlg1.
     */
    public int NeedAndroidKey;
    public int NeedAndroidValue;
    public int NeednPopr;

    String IspRegName = "";
    public int PressAtm = 760;
    public int TimePressAtm=0;

    int timeRefrParam=10;
    int ProcCorrPress1=0;
    int ProcCorrPress2=0;

    /**
     * Counts 125 ms ticks. The reset happens once the count passes 8, so one counted step is 9
     * ticks, or 1125 ms.
     */
    int CntTimer=0;
    int mCurrentPeriod=0;

    /**
     * Number of fraction slots in use. The three arrays always hold 8 slots, and each reply,
     * dialog write or profile load covers all 8 of them.
     */
    int CountFractionDist=0;
    public int[] TempFractionDist=new int[8];
    public int[] PowerFractionDist=new int[8];
    public int[] AngleFractionDist=new int[8];

    /**
     * Indexed by the reply's nPopr. Only index 0 is shown and edited, through the mixer dialog.
     */
    public int[] tempP=new int[16];
    public int[] timeP=new int[16];

    boolean flNoCommand;
    String title;
    String message;
    AlertDialog.Builder ad;
    Context context;
    ProgressDialog pd;

    /**
     * Queue length reported by the service. The tick adds polls only while this is 0 or less, and
     * both progress-dialog buttons reset it to 0.
     */
    public int countStack;
    public int StateNext;

    boolean outToast;

    String button1String;
    String button2String;

    /**
     * Starts at 5 so that the first tick writes TimeLive at once, without waiting for five counted
     * steps.
     */
    int cntRefresh=5;
    /**
     * Decremented once per counted step and held at 0.
     */
    public int timeSession;

    /**
     * Counted steps since the last reply that reset it. When it exceeds sync_frequency, a poll is
     * due.
     */
    int timeNoGetData=0;
    int waitReadWrite;
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(R.style.AppTheme2);

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_distillation_frac);

        String confirmTitle = getString(R.string.textConfirming);
        String confirmMessage = getString(R.string.textConfirm);
        String yesString = getString(R.string.textYes);
        String noString = getString(R.string.textNo);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // запоминаем исходные размеры Layout-a
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelDistillFrac);
        // The root keeps the design aspect ratio at the device width. For example, wPixels 1080,
        // wOriginal 720 and hOriginal 1280 give a height of 1080*1280/720 = 1920.
        ViewGroup.LayoutParams rlParams = (ViewGroup.LayoutParams) rl.getLayoutParams();
        fontProc=        getIntent().getIntExtra("fontProc",100);
        wOriginal =      getIntent().getIntExtra("wOriginal",100);
        hOriginal=       getIntent().getIntExtra("hOriginal",100);
        wPixels=         getIntent().getIntExtra("wPixels",100);
        my_version=      getIntent().getIntExtra("AndroidVersion",100);

        rlParams.width=wPixels;
        rlParams.height=wPixels*hOriginal/wOriginal;

        // Every direct child is cast to TextView, which Button also extends, so each child of this
        // layout must be a text view.
        for (int i = 0; i < rl.getChildCount(); i++)
        {
            TextView v = (TextView) rl.getChildAt(i);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Only positive sizes and margins are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2)
            // and zero stay as they are. For example, leftMargin 36 at width 1080 over wOriginal
            // 720 becomes 54.
            if (params2.leftMargin>0) {params2.leftMargin=(params2.leftMargin*rlParams.width/wOriginal);}
            if (params2.topMargin>0) {params2.topMargin=(params2.topMargin*rlParams.height/hOriginal);}
            if (params2.width>0) {params2.width=(params2.width*rlParams.width/wOriginal);}
            if (params2.height>0) {params2.height=(params2.height*rlParams.height/hOriginal);}

            double fontSize=v.getTextSize();
            // The font scales with the width ratio and the fontProc percentage. For example, 20 px
            // * 1080 * 100 / (100 * 720) gives 30 px.
            if (fontSize>0) { v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fontSize*rlParams.width*fontProc/(100*wOriginal)));}

        }

        // Читаем настройки приложения
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        // LocalPort is stored as a string and must hold a plain integer for this parse to succeed.
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");

        // Вычисляем период экстренного обмена
        if (Integer.valueOf(sp.getString("UseLocal", "0")) != 1) {
            // MyValue accepts a comma decimal and the cast truncates, so a stored "7,9" gives 7
            // steps.
            sync_frequency = (int)MyValue(sp.getString("sync_frequency", "5"));
            }
            else{sync_frequency = (int)MyValue(sp.getString("sync_frequency_remote", "60"));}

        for (int kt=0; kt<3; kt++){  PowerPhase[kt]=0; KtPhase[kt]=100;  }

        outToast = sp.getBoolean("outToast",false); // Нужно или нет выводить короткое сообщение при чтении данных.

        StrPower = (TextView)findViewById(R.id.textPower);
        StrPowerDistill = (TextView)findViewById(R.id.textPowerDistill);
        StrEndDistill = (TextView)findViewById(R.id.textEndDistill);
        digital_clock = (TextView)findViewById(R.id.textClock);
        StrTemp1 = (TextView)findViewById(R.id.textTemp1);
        StrTemp2 = (TextView)findViewById(R.id.textTemp2);
        StrTemp3 = (TextView)findViewById(R.id.textTemp3);
        StrTemp4 = (TextView)findViewById(R.id.textTemp4);
        StrTemp5 = (TextView)findViewById(R.id.textTemp5);
        StrTempTSA = (TextView)findViewById(R.id.textTempTSA);
        StrPress = (TextView)findViewById(R.id.textPress);
        StrPressAlarm = (TextView)findViewById(R.id.textPressAlarm);
        StrProcessName = (TextView)findViewById(R.id.textProcessName);
        StrEndRazgon = (TextView)findViewById(R.id.textEndRazgon);
        TextMixer=(TextView)findViewById(R.id.textViewMixer);
        Voda = (TextView)findViewById(R.id.textVoda);


        // Читаем интент - с какого обработчика пришли
        Intent intent = getIntent();
        // IspRegNeed is the mode this screen runs. It is sent with every request and compared
        // against the controller's IspReg when the start button is enabled.
        IspRegNeed=intent.getIntExtra("IspRegNeed",0);
        IspRegName=intent.getStringExtra("IspRegName");
        setTitle(IspRegName);

        btnStart=(Button) findViewById(R.id.buttonStart);
        // Dialog instances are created once and reused for every show.
        dlg1=new CustomDialogFragment();
        dlgNastrFraciton=new CustomDialogFractionDist();
        dlgNastrTEN=new CustomDialogEditPowerTEN();
        dlgNastrVoda=new CustomDialogEditNastrVoda();
        dlgNastrMixer=new CustomDialogEditMixer();
        dlgPressAtm=new CustomDialogEditPress();

        textURV=(TextView)findViewById(R.id.textURV);
        textVODA=(TextView)findViewById(R.id.textVODA);
        textKlpTelo=(TextView)findViewById(R.id.textKlpTelo);

        view=(RelativeLayout)findViewById(R.id.RelDistillFrac);
        textPressAtm=(TextView)findViewById(R.id.textPressAtm);

        // ProfileDisF is the same key that okSelProfile and okSaveProfile write as
        // "Profile"+typeProfile, so the last chosen profile number is restored here.
        NumProfile=sp.getInt("ProfileDisF",0);
        textProfile=(TextView)findViewById(R.id.textProfile);
        dlgListProfile=new CustomListProfile();
        String nm=getString(R.string.textProfilePp);
        textProfile.setText(nm+GetNameProfile(NumProfile));

        countStack=0;
        // Progress dialog for long request queues. ProcessResult shows it while the service
        // reports isNecess and sets the progress to max minus the remaining count.
        pd=new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setButton(DialogInterface.BUTTON_POSITIVE,  getString(R.string.textClose),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface pd, int which) {
                        // if ok adjust to 0 progress
                        countStack=0;
                    }
                });
        // Cancel drops the local count and also queues a read of key 1000, the same request that
        // onDestroy sends.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE,  getString(R.string.textCanceled),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface pd, int which) {
                        // if cancel
                        countStack=0;
                        toStackValue(0,0,1000,0,3);
                    }
                });
        // Initial maximum. ProcessResult raises it whenever the reported queue length is larger.
        pd.setMax(60);

       // The full read is queued before the timer starts, so the first polls come after it in the
       // service queue.
       SetupRead();
        // Инициализируем таймер
        if (myTimer == null) {   myTimer = new Timer();   }
        // Ставим на таймер работу процедуры Timer_Tick с периодом 125 мс
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 125);

        // For the three limit labels, the handler sets the target key before showing dlg1, so that
        // okClicked writes 519, 518 or 517. The pressure and water labels open their own dialogs
        // with semicolon-joined current values.
        View.OnClickListener oclBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textPressAtm:
                        dlgPressAtm.show(getFragmentManager(),Integer.toString(PressAtm) + ";" +  Integer.toString(TimePressAtm));
                        break;
                    case R.id.textVoda:
                        dlgNastrVoda.show(getFragmentManager(),getString(R.string.textNastrKLPTzp) + Integer.toString(NaprPeregrev)+ ";" + Integer.toString(FlAvtonom));
                        break;
                    case R.id.textURV:
                        NeedAndroidKey=519;NeednPopr=0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelURVTzp) + Integer.toString(urv_URV)+";1;1;0;254");
                        break;
                    case R.id.textVODA:
                        NeedAndroidKey=518;NeednPopr=0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelVodaTzp) + Integer.toString(urv_VODA)+";1;1;0;254");
                        break;
                    case R.id.textGLV:
                        NeedAndroidKey=517;NeednPopr=0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelGLVTzp) + Integer.toString(urv_GLV)+";1;1;0;254");
                        break;
                    default:
                        break;
                }
            }

        };
        Voda.setOnClickListener(oclBtn);
        textVODA.setOnClickListener(oclBtn);
        textURV.setOnClickListener(oclBtn);
        textPressAtm.setOnClickListener(oclBtn);
        findViewById(R.id.textGLV).setOnClickListener(oclBtn);

        // One builder serves both start and stop. The message is replaced before each show, and
        // Yes runs toChangeState with the StateNext chosen by the click handler.
        context=this;
        ad= new AlertDialog.Builder(context);
        ad.setTitle(confirmTitle);
        ad.setMessage(confirmMessage);
        ad.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }
        });
        ad.setNegativeButton(noString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        // Only a cancel, such as a back press or an outside tap, shows the not-accepted toast. The
        // No button does nothing.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, getString(R.string.textNoAccept), Toast.LENGTH_LONG).show();
            }
        });

        }

    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Posted every 125 ms. It keeps the step counters and the TimeLive preference, and polls the
     * controller when replies have stopped or a forced refresh is pending.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            CntTimer++;
            try {

                // Every ninth tick advances all per-step counters together.
                if (CntTimer>8){
                    mCurrentPeriod++;
                    timeRefrParam++;
                    CntTimer=0;
                    if (timeSession>0){timeSession--;}
                    else timeSession=0;
                    timeNoGetData++;
                    cntRefresh++;
                }

                // TimeLive is rewritten every 5 steps, about 5.6 s, as sync_frequency plus 5. A
                // sync_frequency of 5 stores 10.
                if (cntRefresh>=5){
                ed = sp.edit();
                ed.putInt("TimeLive", sync_frequency + 5); // сохраняем время жизни, при этом добавляем 5 секунд
                ed.commit();
                cntRefresh=0;
                }

                // Polls after more than sync_frequency steps without a reply, or immediately once
                // ProcessResult has set stateRefresh to 2.
                if ((timeNoGetData>sync_frequency)||(stateRefresh>1))
                {
                    // While the service still holds requests, nothing is added and timeNoGetData
                    // keeps growing, so the poll fires on the first tick after the queue empties.
                    if (countStack<= 0) {
                        // Периодически запрашиваем атмосферное давление
                        TimeDop1++;
                        // TimeDop1 counts polls, so key 439 is requested on every sixth poll, and
                        // SetupRead resets the count.
                        if (TimeDop1>5){toStackValue(0, 0, 439, 0, 1); TimeDop1=0;}
                        // In states 0 to 3 the poll alternates between keys 520 and 418. State 4
                        // reads 406, and any other state reads 520. Every branch except the
                        // alternating one leaves stateRefresh at 0.
                        switch (StateMachine) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:

                                if (stateRefresh==0){ toStackValue(5,0,520,0,1); stateRefresh=1;} // TekFraction
                                    else{toStackValue(5,0,418,0,1);stateRefresh=0;}
                                break;

                            case 4:
                                toStackValue(5,0,406,0,1);stateRefresh=0; // time3
                                break;
                            case 100:
                                toStackValue(5,0,520,0,1);stateRefresh=0; // TekFraction
                                break;
                            default:
                                toStackValue(5,0,520,0,1);stateRefresh=0; // TekFraction
                                break;
                        }
                        if (outToast  == true) {Toast.makeText(context,getString(R.string.textRequetsStateToTime), Toast.LENGTH_LONG).show();}
                        timeNoGetData=0;
                    }
                }
            }
            catch (Exception e) {  e.printStackTrace(); }
            }

    };

    /**
     * Commas become dots first, so "2,5" parses as 2.5. A null or unparsable string makes both
     * attempts fail, logs the first exception and returns 0.
     */
    public double MyValue(String ValueString)
    {
        try{
            return Double.valueOf(ValueString.replace(",","."));
        }
        catch (Exception e)
        {
            try{
                return Double.valueOf(ValueString.replace(".",","));
            }
            catch (Exception e1)
            {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Strict integer parse with no trimming. "12.5", " 7" and null all return 0.
     */
    public int MyValueI(String ValueString)
    {
        try{
            return Integer.valueOf(ValueString);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Only digit counts 0, 1 and 2 are formatted, and any other count returns "0". The output
     * follows the default locale, and %.0f rounds half up, so 2.5 gives "3".
     */
    public String MyFormat(Double value, int digit){
        try {
            if (digit == 0) {
                return String.format("%.0f", value);
            }
            if (digit == 1) {
                return String.format("%.1f", value);
            }
            if (digit == 2) {
                return String.format("%.2f", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
    /**
     * Same as the Double overload, but for ints. With digit 1, 785 gives "785.0", not a tenths
     * value.
     */
    public String MyFormat(int value, int digit){
        try {
            if (digit == 0) {
                return String.format("%.0f", Double.valueOf(value));
            }
            if (digit == 1) {
                return String.format("%.1f", Double.valueOf(value));
            }
            if (digit == 2) {
                return String.format("%.2f", Double.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    // Изменение состояния автомата - нажатие кнопки СТАРТ
    public void  toChangeState()
    {
        // stateSend is what key 502 receives below. It differs from StateNext only for 4, which
        // sends 3. The confirm dialog calls this with StateNext 1, 3, 4 or 100, and 100 gets only
        // the common writes of keys 416, 502 and 507.
        int stateSend=StateNext;
        if (StateNext==1){
            // Starting sends the screen's mode to key 503, then interleaves writes to 502, 426 and
            // 524 with reads of key 0.
            toStackValue(1,  0, 503, IspRegNeed, 3);
            toStackValue(0,0,0,0,1);
            toStackValue(1,  0, 502, 0, 3);
            toStackValue(0,0,0,0,1);
            toStackValue(1,  0, 426, 0, 3);
            toStackValue(1,  0, 524, 1, 2);
            toStackValue(0,0,0,0,1);
            }
        if (StateNext==4){
            // The index advances only while a later fraction exists. Once the last fraction is
            // reached, the value written is TekFraction+1 and the local index is not changed.
            if (TekFraction<CountFractionDist-1){
                TekFraction++;
                toStackValue(1,  0, 416, Seconds, 3);
                toStackValue(1,  0, 520, TekFraction, 3);
                toStackValue(0,0,3123,AngleFractionDist[TekFraction],3);
                }
            else toStackValue(1,  0, 520, TekFraction+1, 3);
            // На контроллер уходит состояние 3, StateNext остается 4
            stateSend=3;
            }

        // Entering state 3 restarts at slot 0 and sends slot 0's angle through key 3123. Key 505
        // with nPopr 34, key 434 and key 433 = 2000 are written afterwards as well.
        if (StateNext==3){
            TekFraction=0;
            toStackValue(1,  0, 520, TekFraction, 3);
            toStackValue(0,0,3123,AngleFractionDist[TekFraction],3);
        }
        // Common tail: the controller's current Seconds goes to key 416, then the new state goes
        // to key 502, then key 507 is set to 20. For StateNext 4 with TekFraction 1 of 3, this
        // follows writes of 520=2 and 3123=AngleFractionDist[2].
        toStackValue(1,  0, 416, Seconds, 3);
        toStackValue(1,  0, 502, stateSend, 3);

        toStackValue(1,  0, 507, 20, 3);
        if (StateNext==3){
            toStackValue(1, 34, 505, 0, 3);
            toStackValue(1, 0, 434, 0, 3);
            toStackValue(1, 0, 433, 2000, 3);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The read of key 1000 is queued before the timer stops, so the service still receives it
        // after the screen closes.
        toStackValue(0,0,1000,0,3);
        myTimer.cancel();
    }

    @Override
    protected void onResume()
    {
    // Preferences are reread on resume, so settings changed elsewhere apply to the next request.
    // Requests already queued keep the values they were sent with.
    super.onResume();
    // Читаем настройки приложения
    ServerIP = sp.getString("LocalIP", "0.0.0.0");
    ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
    IDDevice = sp.getString("IDDevice", "0");

    // Вычисляем период экстренного обмена
    if (Integer.valueOf(sp.getString("UseLocal", "0")) != 1) {
        sync_frequency = (int)MyValue(sp.getString("sync_frequency", "5"));
    }
    else{sync_frequency = (int)MyValue(sp.getString("sync_frequency_remote", "60"));}

    outToast = sp.getBoolean("outToast",false); // Нужно или нет выводить короткое сообщение при чтении данных.
    NumProfile=sp.getInt("ProfileDisF",0);
    }

    /**
     * Each call starts the service with one queued request. The service replies through the
     * pending result into onActivityResult. Callers pass pr 1 with a value to send and pr 0 to
     * request a value. A failure is only logged, and that request is lost.
     */
    public void toStackValue(int pr, int nPopr, int key,int value,int time){
        // Each call builds a fresh PendingIntent with request code TASK1_CODE and passes the
        // server address, the device id and IspRegNeed along with the key, the index (nPopr), the
        // value and the time argument.
        try {
            Intent intent = new Intent(this,HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);

            intent.putExtra("ServerIP",ServerIP);
            intent.putExtra("ServerPort",ServerPort);
            intent.putExtra("IDDevice",IDDevice);
            intent.putExtra("pr",pr);
            intent.putExtra("nPopr",nPopr);
            intent.putExtra("Key",key);
            intent.putExtra("Value",value);
            intent.putExtra("Time",time);
            intent.putExtra("IspReg",IspRegNeed);
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same request as the five-argument form, with an added Profile extra carrying a string.
     */
    public void toStackValue(int pr, int nPopr, int key,int value,int time, String Profiles){
        try {
            Intent intent = new Intent(this,HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);

            intent.putExtra("ServerIP",ServerIP);
            intent.putExtra("ServerPort",ServerPort);
            intent.putExtra("IDDevice",IDDevice);
            intent.putExtra("pr",pr);
            intent.putExtra("nPopr",nPopr);
            intent.putExtra("Key",key);
            intent.putExtra("Value",value);
            intent.putExtra("Time",time);
            intent.putExtra("IspReg",IspRegNeed);
            intent.putExtra("Profile",Profiles);
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Queues 62 reads: single keys, sensor corrections 300 for nPopr 0 to 4, phase keys 314 and
     * 315 for nPopr 0 to 2, and keys 312, 3121 and 3122 for all 8 fraction slots. If the service
     * reports a count above 60, ProcessResult raises the progress maximum to match.
     */
    public void SetupRead(){
        TimeDop1=0;
        toStackValue(0,0,201,0,3);
        toStackValue(0,0,220,0,3);
        toStackValue(0,0,206,0,3);
        toStackValue(0,0,207,0,3);
        toStackValue(0,0,208,0,3);
        toStackValue(0,0,219,0,3);
        toStackValue(0,0,246,0,3);
        toStackValue(0,0,221,0,3);
        toStackValue(0,0,253,0,3);
        toStackValue(0,0,300,0,3);
        toStackValue(0,1,300,0,3);
        toStackValue(0,2,300,0,3);
        toStackValue(0,3,300,0,3);
        toStackValue(0,4,300,0,3);
        toStackValue(0,0,314,0,3);
        toStackValue(0,1,314,0,3);
        toStackValue(0,2,314,0,3);
        toStackValue(0,0,315,0,3);
        toStackValue(0,1,315,0,3);
        toStackValue(0,2,315,0,3);

        toStackValue(0, 0, 257, 0, 3);
        // One read per slot and field, so all 8 slots come back in ProcessResult under their nPopr
        // index.
        for (int n=0;n<8;n++){
            toStackValue(0, n, 312, 0, 3);
            toStackValue(0, n, 3121, 0, 3);
            toStackValue(0, n, 3122, 0, 3);
        }


        toStackValue(0, 0, 247, 0, 3);
        toStackValue(0, 0, 231, 0, 3);

        toStackValue(0,0,302,0,3);
        toStackValue(0,0,3021,0,3);
        toStackValue(0,0,416,0,3);
        toStackValue(0,0,427,0,3);
        toStackValue(0,0,226,0,3);
        toStackValue(0,0,517,0,3);
        toStackValue(0,0,518,0,3);
        toStackValue(0,0,519,0,3);
        toStackValue(0,0,520,0,3);
        toStackValue(0,0,418,0,3);
        toStackValue(0,0,439,0,3);
        toStackValue(0,0,277,0,3);
        toStackValue(0,0,283,0,3);
        toStackValue(0,0,284,0,3);
        toStackValue(0,0,285,0,3);
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds, so 3725 gives "01:02:05". Hours
     * above 99 simply print more digits.
     */
    public String timeFromSeconds(int seconds) {
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;
        String timeString = String.format("%02d:", hour);
        timeString = timeString + String.format("%02d:", min);
        timeString = timeString + String.format("%02d", sec);
        return timeString;
    }

    /**
     * Handles one service reply. It updates the noRead bookkeeping and the progress dialog, routes
     * profile replies, copies the status fields, stores the keyed value, then redraws the screen
     * for the current state. Any exception, including a null intent reaching the reads below, is
     * caught at the end and leaves the rest of the update undone.
     */
    protected void ProcessResult(Intent data) {

        String s1="";
        try{
            if (data != null) {
                // A nonzero noRead other than 2 still restarts the no-data count. Any nonzero
                // noRead turns a pending stateRefresh of 1 into 2, which forces the next tick to
                // poll.
                int noRead=data.getIntExtra("noRead", 0);
                if (noRead!=0){
                    if (noRead!=2){ timeNoGetData=0;}

                    if (stateRefresh==1) stateRefresh=2;
                }
            }
            {
            // Получаем данные из интента
            AndroidKey=data.getIntExtra("AndroidKey",0);
            // For example, with max 60 and 45 requests left, the bar shows 15. An isNecess of 0
            // hides the dialog.
            countStack=data.getIntExtra("countStack",0);
                isNecess=data.getIntExtra("isNecess",0);

                if (isNecess==0){pd.dismiss();}
                else { if (countStack>pd.getMax()) pd.setMax(countStack);
                    pd.setProgress(pd.getMax() - countStack);
                    pd.show();
                    }


                // Key 1001 carries profile data. It is forwarded to the profile list dialog, with
                // RESULT_OK as both codes, and returns before any status field or label changes.
                if (AndroidKey==1001){
                    getIntent().putExtra("Profile", data.getStringExtra("Profile"));
                    dlgListProfile.onActivityResult(RESULT_OK, RESULT_OK, data);
                    return;
                }

            // Status fields default to their current values, so a missing extra keeps the old one.
            // nPopr and AndroidValue default to 0.
            AndroidInit=data.getIntExtra("AndroidInit",AndroidInit);
            IspReg=data.getIntExtra("IspReg",IspReg);
            StateMachine=data.getIntExtra("StateMachine",StateMachine);

            DispDopInfo=data.getIntExtra("DispDopInfo",DispDopInfo);
                temps1=data.getIntExtra("temps1",temps1);
                temps2=data.getIntExtra("temps2",temps2);
                temps3=data.getIntExtra("temps3",temps3);
                temps4=data.getIntExtra("temps4",temps4);
                temps5=data.getIntExtra("temps5",temps5);
            UstPower=data.getIntExtra("UstPower",UstPower);
                U_MPX5010=data.getIntExtra("U_MPX5010",U_MPX5010);
                U_VODA=data.getIntExtra("U_VODA",U_VODA);
                U_UROVEN=data.getIntExtra("U_UROVEN",U_UROVEN);
                U_GLV=data.getIntExtra("U_GLV",U_GLV);
            Seconds=data.getIntExtra("Seconds",Seconds);
                nPopr=data.getIntExtra("nPopr",0);
            AndroidValue=data.getIntExtra("AndroidValue",0);
                // Each handled key stores AndroidValue in its field and copies it into this
                // activity's intent extras. Other code reads those extras back, as
                // okClickedPressAtm does with ProcCorrPress1 and ProcCorrPress2.
                switch (AndroidKey) {
                    case 201:
                        Power = AndroidValue;
                        getIntent().putExtra("Power",Power);
                        break;
                    case 220:
                        PowerDistill = AndroidValue;
                        getIntent().putExtra("PowerDistill",PowerDistill);
                        break;
                    case 206:
                        Temp1P = AndroidValue;
                        getIntent().putExtra("Temp1P",Temp1P);
                        break;
                    case 207:
                        Temp2P = AndroidValue;
                        getIntent().putExtra("Temp2P",Temp2P);
                        break;
                    case 208:
                        Temp3P = AndroidValue;
                        getIntent().putExtra("Temp3P",Temp3P);
                        break;
                    case 219:
                        PowerGlvDistil=AndroidValue;
                        getIntent().putExtra("PowerGlvDistil",PowerGlvDistil);
                        break;
                    case 221:
                        tempDeflBegDistil=AndroidValue;
                        getIntent().putExtra("tempDeflBegDistil",tempDeflBegDistil);
                        break;
                    case 406:
                        time3=AndroidValue;
                        getIntent().putExtra("time3",time3);
                        break;
                    case 416:
                        SecTempPrev=AndroidValue;
                        getIntent().putExtra("SecTempPrev",SecTempPrev);
                        break;
                    case 520: // TEK_FRACTION
                        TekFraction=AndroidValue;
                        getIntent().putExtra("TekFraction",TekFraction);
                        break;
                    case 427: // SecondsEnd
                        SecondsEnd=AndroidValue;
                        getIntent().putExtra("SecondsEnd",SecondsEnd);
                        break;
                    case 418:
                        SecOstatok=AndroidValue;
                        getIntent().putExtra("SecOstatok",SecOstatok);
                        break;
                    // Sensor corrections: nPopr 0 to 4 fill poprT1 to poprT5, while the extra is
                    // named by nPopr, from "poprT0" to "poprT4".
                    case 300:
                        if (nPopr==0){poprT1=AndroidValue;}
                        if (nPopr==1){poprT2=AndroidValue;}
                        if (nPopr==2){poprT3=AndroidValue;}
                        if (nPopr==3){poprT4=AndroidValue;}
                        if (nPopr==4){poprT5=AndroidValue;}
                        getIntent().putExtra("poprT"+String.valueOf(nPopr),AndroidValue);
                        break;
                    case 314:
                        if ((nPopr>=0)&&(nPopr<=2)) {PowerPhase[nPopr] = AndroidValue;}
                        getIntent().putExtra("PowerPhase"+String.valueOf(nPopr),PowerPhase[nPopr]);
                        break;
                    case 315:
                        if ((nPopr>=0)&&(nPopr<=2)) {KtPhase[nPopr] = AndroidValue;}
                        getIntent().putExtra("KtPhase"+String.valueOf(nPopr),KtPhase[nPopr]);
                        break;
                    case 277:
                        TimePressAtm=AndroidValue;
                        getIntent().putExtra("TimePressAtm",TimePressAtm);
                        break;
                    case 283:
                        ProcCorrPress1=AndroidValue;
                        getIntent().putExtra("ProcCorrPress1",ProcCorrPress1);
                        break;
                    case 284:
                        ProcCorrPress2=AndroidValue;
                        getIntent().putExtra("ProcCorrPress2",ProcCorrPress2);
                        break;
                    case 285:
                        // Below my_version 5026, the received limit is replaced by 650 before it
                        // is stored and mirrored.
                        MAX_TEMP_TSA=AndroidValue;
                        if (my_version < 5026) {
                            MAX_TEMP_TSA=650;
                        }
                        getIntent().putExtra("MAX_TEMP_TSA",MAX_TEMP_TSA);
                        break;
                    case 439:
                        PressAtm=AndroidValue;
                        getIntent().putExtra("PressAtm",PressAtm);
                        break;
                    case 231:
                        NaprPeregrev=AndroidValue;
                        getIntent().putExtra("NaprPeregrev",NaprPeregrev);
                        break;
                    case 246:
                        AlarmMPX5010=AndroidValue;
                        getIntent().putExtra("AlarmMPX5010",AlarmMPX5010);
                        break;
                    case 253: // P_MPX5010
                        P_MPX5010=AndroidValue;
                        getIntent().putExtra("P_MPX5010",P_MPX5010);
                        break;
                    case 226:
                        // The char cast keeps only the low 16 bits, so 65537 becomes 1 and -1
                        // becomes 65535.
                        BeepStateProcess=(char)AndroidValue;
                        getIntent().putExtra("BeepStateProcess",BeepStateProcess);
                        break;
                    case 247: // FlAvtonom
                        FlAvtonom=AndroidValue;
                        getIntent().putExtra("FlAvtonom",FlAvtonom);
                        break;
                    case 517:
                        urv_GLV=AndroidValue;
                        getIntent().putExtra("urv_GLV",urv_GLV);
                        break;
                    case 518:
                        urv_VODA=AndroidValue;
                        getIntent().putExtra("urv_VODA",urv_VODA);
                        break;
                    case 519:
                        urv_URV=AndroidValue;
                        getIntent().putExtra("urv_URV",urv_URV);
                        break;

                    // These array keys index by nPopr without a range check. An nPopr outside 0 to
                    // 7 (or 0 to 15 for tempP and timeP) throws, and the catch below skips the
                    // redraw for this reply.
                    case 312:
                        TempFractionDist[nPopr]=AndroidValue;
                        getIntent().putExtra("TempFractionDist"+String.valueOf(nPopr),TempFractionDist[nPopr]);
                        break;
                    case 3021:
                        timeP[nPopr]=AndroidValue;
                        getIntent().putExtra("timeP"+String.valueOf(nPopr),timeP[nPopr]);
                        break;
                    case 257: // FRACTION4
                        CountFractionDist=AndroidValue;
                        getIntent().putExtra("CountFractionDist",CountFractionDist);
                        break;
                    case 302:
                        tempP[nPopr]=AndroidValue;
                        getIntent().putExtra("tempP"+String.valueOf(nPopr),tempP[nPopr]);
                        break;
                    case 3121:
                        PowerFractionDist[nPopr]=AndroidValue;
                        getIntent().putExtra("PowerFractionDist"+String.valueOf(nPopr),PowerFractionDist[nPopr]);
                        break;
                    case 3122:
                        AngleFractionDist[nPopr]=AndroidValue;
                        getIntent().putExtra("AngleFractionDist"+String.valueOf(nPopr),AngleFractionDist[nPopr]);
                        break;
                    case 408:
                        // Key 408 is not stored here. It is handed to the power dialog with result
                        // code STATUS_DATA.
                        Intent intentTEN = new Intent();
                        intentTEN.putExtra("PowerTEN", AndroidValue);
                        intentTEN.putExtra("nPopr", nPopr);
                        dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, intentTEN);
                        break;

                }

                // Slot counts of 2 or 3 select one background image, and any other count selects
                // the other.
                if ((CountFractionDist==2)||(CountFractionDist==3)) {view.setBackgroundResource(R.drawable.distillfracprocessklp);
                }
                else view.setBackgroundResource(R.drawable.distillfracprocessklpfrac);
                StrPower.setText("/"+Integer.toString(Power)+"W");
                StrPowerDistill.setText(Integer.toString(UstPower));
                StrEndDistill.setText(String.format("/%.1f",(double)tempEndDistill/10.0));
                // Temperatures arrive in tenths, so 785 shows "78.5". Sensors 4 and 5 are hidden
                // while their value is exactly 0.
                StrTemp1.setText(String.format("%.1f",(double)temps1/10.0));
                StrTemp2.setText(String.format("%.1f",(double)temps2/10.0));
                StrTemp3.setText(String.format("%.1f",(double)temps3/10.0));
                StrTemp4.setText(String.format("%.1f",(double)temps4/10.0));
                StrTemp5.setText(String.format("%.1f",(double)temps5/10.0));
                if (temps4 == 0) {
                    StrTemp4.setVisibility(View.INVISIBLE);
                } else {
                    StrTemp4.setVisibility(View.VISIBLE);
                }
                if (temps5 == 0) {
                    StrTemp5.setVisibility(View.INVISIBLE);
                } else {
                    StrTemp5.setVisibility(View.VISIBLE);
                }


                // Pressure and its alarm limit are also in tenths, and the alarm is shown with an
                // "mm" suffix.
                StrPress.setText(String.format("%.1f",(double)U_MPX5010/10.0));
                StrPressAlarm.setText(String.format("/%.1fmm",(double)AlarmMPX5010/10.0));
                StrTempTSA.setText(String.format("/%.1f",(double)MAX_TEMP_TSA/10.0));
                textURV.setText(MyFormat(U_UROVEN, 0));
                textVODA.setText(MyFormat(U_VODA, 0));
                StrEndRazgon.setText("");
                Voda.setText(getString(R.string.textVodaOff));

                TextMixer.setText(MyFormat(tempP[0], 0) +"/"+
                        MyFormat(timeP[0], 0)+getString(R.string.textMinuteSocrPb));


                textKlpTelo.setText(getString(R.string.textFraction));

                textPressAtm.setText(String.format(getString(R.string.textFormatAtm),PressAtm));

                // The mixer label is visible only in mode 104.
                if (IspRegNeed !=104) {TextMixer.setVisibility(View.INVISIBLE);}
                else           {TextMixer.setVisibility(View.VISIBLE);}


                    // Mode 104 uses Temp1P, mode 106 uses Temp2P, and every other mode uses
                    // Temp3P.
                    tempEndDistill=Temp3P;
                    if (IspRegNeed ==104)  {tempEndDistill=Temp1P;}
                    if (IspRegNeed ==106)  {tempEndDistill=Temp2P;}

                // Per-state labels. The defaults set above (empty StrEndRazgon, water off, the
                // plain fraction label) hold unless a case replaces them.
                switch (StateMachine){
                    case 0:
                    case 1:

                            btnStart.setText(getString(R.string.textStartBeer));
                            StrProcessName.setText(R.string.textProcessNoStarted);
                            if (tempDeflBegDistil>0) StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10.0));
                            else
                                StrEndRazgon.setText(R.string.textKubeSl);
                    break;
                    case 2:
                        {
                            // In state 2, the sign of key 221 chooses which label shows the
                            // threshold. 785 shows "/78.5" on StrEndRazgon, while -785 shows
                            // "/78.5" on StrEndDistill with the other process text.
                            btnStart.setText(getString(R.string.textDistillation));
                            if (tempDeflBegDistil>0) {
                                StrProcessName.setText(getString(R.string.textDistllation1)+String.format("%.1f",(double)tempDeflBegDistil/10.0)+getString(R.string.textDistllation2));
                            StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10.0));
                            StrEndDistill.setText(R.string.textDeflSl);}
                            else
                            {
                                StrProcessName.setText(getString(R.string.textDistllation3)+String.format("%.1f",(double)(-tempDeflBegDistil)/10.0)+getString(R.string.textDistllation4));
                                StrEndDistill.setText(String.format("/%.1f",(double)(-tempDeflBegDistil)/10.0));
                                StrEndRazgon.setText(R.string.textKubeSl);
                            }



                        }
                        break;
                    case 3:
                        {
                            btnStart.setText(R.string.textBeerNext);
                            // The slot number is shown one-based, so TekFraction 1 of 3 shows
                            // "2/3".
                            textKlpTelo.setText(getString(R.string.textFraction)+" "+MyFormat(TekFraction+1, 0)+"/"+MyFormat(CountFractionDist, 0));

                                String s2="";
                                // Only slot indexes 0 to 7 get a description. Any other index
                                // leaves s2 empty.
                                if ((TekFraction<8)&&(TekFraction>=0)) {
                                    s2=getString(R.string.textDistillation5)+MyFormat(TekFraction+1, 0)+" "+getString(R.string.textDistillationFrom)+" "+MyFormat(CountFractionDist, 0)+" "+getString(R.string.textDistillation6);
                                    // Slot temperatures above 0 and below 1250 are shown in tenths,
                                    // so 785 shows 78.5. Values of 1250 (125.0, the volume mark of
                                    // the fraction dialog) and above show the textRectVol label.
                                    // Zero or negative values show SecOstatok and the negated slot
                                    // value with the minute label, so -30 shows 30.
                                    if (TempFractionDist[TekFraction]>0){
                                        if (TempFractionDist[TekFraction]<1250){
                                            s2=s2+getString(R.string.textDistillation7)+MyFormat((double) TempFractionDist[TekFraction] / 10.0, 1);
                                            StrEndDistill.setText(String.format("/%.1f", (double) TempFractionDist[TekFraction] / 10.0));
                                        }
                                        else {
                                            s2=s2+".";
                                            StrEndDistill.setText(getString(R.string.textRectVol));
                                        }
                                    }
                                    else {s2=s2+getString(R.string.textDistillation8)+" "+
                                            MyFormat(SecOstatok,0)+getString(R.string.textDistillationFrom)+MyFormat(-TempFractionDist[TekFraction], 0)+
                                        getString(R.string.textBeerMinute);
                                        StrEndDistill.setText(String.format("("+MyFormat(SecOstatok,0)+")"));
                                    }
                                 }

                                StrProcessName.setText(s2);
                                Voda.setText(R.string.textVodaOn);

                        }
                        break;
                        case 100:
                            {
                                if (tempDeflBegDistil>0) StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10.0));
                                else
                                StrEndRazgon.setText(R.string.textKubeSl);
                                btnStart.setText(R.string.textStartBeer);
                                StrProcessName.setText(R.string.textProcessEnd);

                            }
                            break;
                        case 4:
                            {
                                btnStart.setText(R.string.textOstanov);
                                s1=getString(R.string.textOstanovOtbor1)+getString(R.string.textOstanovOtbor2) +
                                        MyFormat(time3,0)+getString(R.string.textSecSocrPb);
                                StrProcessName.setText(s1);
                                StrEndDistill.setText("");
                                StrEndRazgon.setText("");
                                StrPowerDistill.setText(Integer.toString(UstPower));
                                Voda.setText(R.string.textVodaOn);
                            }
                            break;
                        default:
                            break;
                        }
                        digital_clock.setText(timeFromSeconds(Seconds));
                        // On a state change, the timing keys 416, 418 and 427 and keys 219 and 209
                        // are requested again.
                        if (StatePrev!= StateMachine)
                            {
                                StatePrev= StateMachine;
                                toStackValue(0,0,416,0,1);
                                toStackValue(0,0,418,0,1);
                                toStackValue(0,0,219,0,3);
                                toStackValue(0,0,209,0,3);
                                toStackValue(0,0,427,0,3);
                            }
                            StatePrev= StateMachine;
                            btnStart.setEnabled(true);

                            // When the controller is busy in a different mode (any state other
                            // than 0 and 100), the start button is disabled and the process text
                            // names the mode this screen expects.
                            if ((IspReg != IspRegNeed)&&
                            ((StateMachine != 0)&&(StateMachine != 100))){
                                btnStart.setEnabled(false);
                                StrProcessName.setText(getString(R.string.textNoCurrProc)+IspRegName+getString(R.string.textNoCurrProcStop));
                            }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only service replies with result code STATUS_FINISH are handled, whatever the request code.
        if (resultCode == MainActivity.STATUS_FINISH) {    ProcessResult(intent); }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * The dialog must return an integer string, because Integer.valueOf throws on anything else.
     * The value goes to the key and index chosen when the dialog was opened, and a read of key 200
     * follows every write.
     */
    public void okClicked(String Key) {
        NeedAndroidValue=Integer.valueOf(Key);
        toStackValue(1,NeednPopr,NeedAndroidKey,NeedAndroidValue,3);
        // Writing a sensor correction also queues a read of key 0 with time argument 2.
        if (NeedAndroidKey==300){toStackValue(0,0,0,0,2);}
        toStackValue(0,0,200,0,3);
    }

    /**
     * Like every edit handler that checks isNecess, it refuses to open while the service reports a
     * pending exchange. In state 100, key 502 is first reset to 0.
     */
    public void InputPower(View v){
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        if (StateMachine==100) toStackValue(1,0,502,0,3);
        // The field order in the tag (phase 1, total, phase 2, phase 3, then the three factors) is
        // the parameter order of okClickedPower.
        dlgNastrTEN.show(getFragmentManager(), getString(R.string.textPowerTEN)+Integer.toString(PowerPhase[0]) +";" +
                Integer.toString(Power)+";" + Integer.toString(PowerPhase[1])+";" + Integer.toString(PowerPhase[2])+";" + Integer.toString(KtPhase[0])
                +";" + Integer.toString(KtPhase[1])+";" + Integer.toString(KtPhase[2]));
    }

    public void InputPowerDistill(View v){
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        // Mode 105 edits key 219, and every other mode edits key 220.
        if (IspRegNeed!=105)
             {NeedAndroidKey=220;NeednPopr=0;
            dlg1.show(getFragmentManager(), getString(R.string.textPowerDistill)+ Integer.toString(PowerDistill)+";10;1;10;21000");
             }
        else {NeedAndroidKey=219;NeednPopr=0;
            dlg1.show(getFragmentManager(), getString(R.string.textPowerGLV) + Integer.toString(PowerGlvDistil)+";10;1;10;21000");
            }
    }
    public void onClickPressAlarm(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
            // Sets the alarm limit, key 246.
            NeedAndroidKey = 246;
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textMaxPressure) + Integer.toString(AlarmMPX5010) + ";0.1;10;0;3000");
    }

    public void onClickTempEndDistill(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // Only state 2 edits key 221 here, and the dialog always starts from a non-positive value:
        // 785 opens as -785, and -600 stays -600. In any other state, the tap opens the fraction
        // dialog.
        if (StateMachine==2)
            {
            NeedAndroidKey = 221;
            NeednPopr = 0;
            if (tempDeflBegDistil > 0) dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonKubeTzp) + Integer.toString(-tempDeflBegDistil) + ";0.1;-10;-125;125");
            else dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonKubeTzp) + Integer.toString(tempDeflBegDistil) + ";0.1;-10;-125;125");
            }
        else
            clickFraction(v);

    }
    public void onClickEndRzg(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // Same key 221, opened from a non-negative value, so 785 stays 785 and -600 opens as 600.
        // The dialog's sign then picks which label ProcessResult uses in state 2.
        NeedAndroidKey = 221;
        NeednPopr = 0;
        if (tempDeflBegDistil > 0) dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonDeflTzp) + Integer.toString(tempDeflBegDistil) + ";0.1;10;-125;125");
        else dlg1.show(getFragmentManager(), getString(R.string.textOkonRazgonDeflTzp) + Integer.toString(-tempDeflBegDistil) + ";0.1;10;-125;125");
    }

    public void onClickStart(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        // State 0 or 1 starts (1), 2 moves to 3, 3 advances to 4, 4 stops (100), and any other
        // state, including 100, restarts with 1. The chosen StateNext is used only when Yes is
        // pressed.
        switch (StateMachine) {
            case 0:
            case 1:
                message=getString(R.string.textStartingQuestion) + IspRegName+"?"; StateNext=1;break;
            case 2:
                message=getString(R.string.textRzgToDistill); StateNext=3;break;
            case 3:
                message=getString(R.string.textToNextStage); StateNext=4;break;
            case 4:
                message=getString(R.string.textEmergencyStop); StateNext=100;break;
            default:
                message=getString(R.string.textStartEndedProc); StateNext=1;break;

        }

        ad.setMessage(message);
        ad.show();
    }
    public void onClickStop(View v) {
        if (isNecess > 0) {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
            // Stop always targets state 100, through the same confirmation as start.
            StateNext=100;
            ad.setMessage(getString(R.string.textEmergencyStop));
            ad.show();
    }
    public void onClickExit(View v) {
        finish();
    }

    /**
     * Pressure correction, key 253.
     */
    public void clickPoprMPX5010(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=253;
        NeednPopr=0;
        dlg1.show(getFragmentManager(), getString(R.string.textPopravkaPress)+ Integer.toString(P_MPX5010)+";0.1;10;-780;780");
    }
    public void clickPoprT1(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        // Each of the five correction handlers writes key 300 and differs only in NeednPopr, 0 to
        // 4, which matches the reply indexes in ProcessResult.
        NeedAndroidKey=300;
        NeednPopr=0;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr1)+ Integer.toString(poprT1)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT2(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=300;
        NeednPopr=1;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr2)+ Integer.toString(poprT2)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT3(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=300;
        NeednPopr=2;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr3)+ Integer.toString(poprT3)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT4(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=300;
        NeednPopr=3;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr4)+ Integer.toString(poprT4)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT5(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=300;
        NeednPopr=4;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr5)+ Integer.toString(poprT5)+";0.1;10;-12.5;12.5");
    }
    /**
     * Reads the slot count and all 8 slots from the dialog's intent, treating any missing extra as
     * 0. It then queues 25 writes: the count first, then temperature, power and angle for each
     * slot.
     */
    public void okClickedFraction(Intent intent)
    {
        int i1;
        int i2;
        CountFractionDist=intent.getIntExtra("CountFractionDist",0);
        for (i1=0;i1<8;i1++) {
            TempFractionDist[i1]=intent.getIntExtra("TempFractionDist"+ Integer.toString(i1),0);
            PowerFractionDist[i1]=intent.getIntExtra("PowerFractionDist"+ Integer.toString(i1),0);
            AngleFractionDist[i1]=intent.getIntExtra("AngleFractionDist"+ Integer.toString(i1),0);
        }
        toStackValue(1,  0,  257,CountFractionDist, 3);
        for (i2=0;i2<8;i2++) {
            toStackValue(1,  i2, 312, TempFractionDist[i2], 3);
            toStackValue(1,  i2,  3121, PowerFractionDist[i2], 3);
            toStackValue(1,  i2,  3122, AngleFractionDist[i2], 3);
        }
    }
    /**
     * The intent uses the same extra names that okClickedFraction reads back, so unchanged slots
     * go back unchanged.
     */
    public void clickFraction(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }

        // The dialog receives its data through onActivityResult with code STATUS_DATA, the same path used
        // for key 408.
        Intent outIntent = new Intent();
        outIntent.putExtra("CountFractionDist",CountFractionDist);
        dlgNastrFraciton.show(getFragmentManager(), "");

        for (int i1=0;i1<8;i1++) {
            outIntent.putExtra("TempFractionDist"+ Integer.toString(i1),TempFractionDist[i1]);
            outIntent.putExtra("PowerFractionDist"+ Integer.toString(i1),PowerFractionDist[i1]);
            outIntent.putExtra("AngleFractionDist"+ Integer.toString(i1),AngleFractionDist[i1]);
        }
        dlgNastrFraciton.onActivityResult(dlgNastrFraciton.getTargetRequestCode(), MainActivity.STATUS_DATA, outIntent);
    }

    /**
     * Stores and writes all three phase powers, then all three factors, and key 201 with the total
     * last.
     */
    public void okClickedPower(int Power1,int PowerTotal,int Power2,int Power3, int KtPhase1, int KtPhase2, int KtPhase3)
    {
        PowerPhase[0]=Power1;PowerPhase[1]=Power2;PowerPhase[2]=Power3;
        KtPhase[0]=KtPhase1;KtPhase[1]=KtPhase2;KtPhase[2]=KtPhase3;
        Power=PowerTotal;

        toStackValue(1,  0, 314, PowerPhase[0], 3);
        toStackValue(1,  1, 314, PowerPhase[1], 3);
        toStackValue(1,  2, 314, PowerPhase[2], 3);

        toStackValue(1,  0, 315, KtPhase[0], 3);
        toStackValue(1,  1, 315, KtPhase[1], 3);
        toStackValue(1,  2, 315, KtPhase[2], 3);

        toStackValue(1,  0, 201, Power, 3);
    }
    /**
     * Key 432 receives the inverse of the flag: 1 sends 0, and any other value sends 1.
     */
    public void okClickedVoda(int Volts, int Flags)
    {
        NaprPeregrev=Volts;FlAvtonom=Flags;
        toStackValue(1,  0, 231, NaprPeregrev, 3);
        toStackValue(1,  0, 247, FlAvtonom, 3);
        if (FlAvtonom==1) toStackValue(1,  0, 432, 0, 3);
            else toStackValue(1,  0, 432, 1, 3);
    }
    /**
     * The tag holds temperature, time and the beep value, separated by semicolons.
     */
    public void clickMixer(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        dlgNastrMixer.show(getFragmentManager(),Integer.toString(tempP[0]) +";" + Integer.toString(timeP[0])+";" + Integer.toString(BeepStateProcess));
    }
    /**
     * Writes the three mixer settings. Clicked1 and Clicked2 both set key 406 to
     * (tempP[0]+timeP[0])*60, so 10 and 5 give 900.
     */
    public void okClickedMixer(int Temp, int Time, int Beep, boolean Clicked1, boolean
            Clicked2)
    {
        tempP[0]=Temp;timeP[0]=Time;BeepStateProcess=Beep;
        toStackValue(1,0,302,tempP[0],3);
        toStackValue(1,0,3021,timeP[0],3);
        toStackValue(1,0,226,BeepStateProcess,3);

        // Clicked1 sets key 414 to tempP[0]*60 (600 for 10), and Clicked2 sets it to 0. If both
        // are true, the later write of 0 is queued last.
        if (Clicked1) {toStackValue(1, 0, 406, (tempP[0]+timeP[0])*60, 3);
            toStackValue(1, 0,  414, tempP[0]*60, 3);}

        if (Clicked2) {toStackValue(1, 0, 406, (tempP[0]+timeP[0])*60, 3);
            toStackValue(1, 0,  414, 0, 3);}
    }
    /**
     * Re-queues the full SetupRead list.
     */
    public void clickRead(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        SetupRead();


    }
    // Код работы с профилями
    int NumProfile=0;
    /**
     * PrEdit 1 marks a save. The encoded settings go into the activity extras for the profile
     * dialog, and the tag repeats the type, the edit flag and the current number.
     */
    public void clickSaveProfile(View v) {
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 1);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", CodeProfile());
        dlgListProfile.show(getFragmentManager(),"DisF;1;"+ Integer.toString(NumProfile));
    }
    /**
     * PrEdit 0 with an empty StringRecept marks a read. The chosen entry comes back through
     * okSelProfile.
     */
    public void clickReadProfile(View v) {
        getIntent().putExtra("PrProfile", typeProfile);
        getIntent().putExtra("PrEdit", 0);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", "");
        dlgListProfile.show(getFragmentManager(),"DisF;0;"+ Integer.toString(NumProfile));
    }
    /**
     * Encodes 45 fields: 8 single values, the slot count, 8 slots of 3 values each, the 3 levels,
     * phases 2 and 3, the 3 factors and 4 further values. Only corrections 1 to 3 are included.
     * DecodeProfile reads these fields from index 1 onwards, so the stored entry keeps one extra
     * field in front, which GetNameProfile reads as the name.
     */
    public String CodeProfile(){
        String Neutral;
        int q1;
        Neutral=MyFormat(Power, 0)+";"+MyFormat(AlarmMPX5010, 0);
        Neutral=Neutral+";"+MyFormat(tempDeflBegDistil, 0)+";"+MyFormat(P_MPX5010, 0);
        Neutral=Neutral+";"+MyFormat(poprT1, 0)+";"+MyFormat(poprT2, 0);
        Neutral=Neutral+";"+MyFormat(poprT3, 0)+";"+MyFormat(PowerPhase[0], 0);

        // The count is written even when it is below 8, so every slot is stored.
        Neutral=Neutral+";"+MyFormat(CountFractionDist, 0);
        for (q1=0; q1<8; q1++) {
            Neutral=Neutral+";"+MyFormat(TempFractionDist[q1], 0);
            Neutral=Neutral+";"+MyFormat(PowerFractionDist[q1], 0);
            Neutral=Neutral+";"+MyFormat(AngleFractionDist[q1], 0);
        }

        Neutral=Neutral+";"+MyFormat(urv_GLV, 0);
        Neutral=Neutral+";"+MyFormat(urv_VODA, 0);
        Neutral=Neutral+";"+MyFormat(urv_URV, 0);

        Neutral=Neutral+";"+MyFormat(PowerPhase[1], 0);
        Neutral=Neutral+";"+MyFormat(PowerPhase[2], 0);

        Neutral=Neutral+";"+MyFormat(KtPhase[0], 0);
        Neutral=Neutral+";"+MyFormat(KtPhase[1], 0);
        Neutral=Neutral+";"+MyFormat(KtPhase[2], 0);

        Neutral=Neutral+";"+MyFormat(NaprPeregrev, 0);
        Neutral=Neutral+";"+MyFormat(ProcCorrPress1, 0);
        Neutral=Neutral+";"+MyFormat(ProcCorrPress2, 0);
        Neutral=Neutral+";"+MyFormat(MAX_TEMP_TSA, 0);
        return Neutral;
    }

    /**
     * The pressure is always written to key 439. The time and both correction percentages are
     * written only when Press is true, and the corrections come from this activity's intent
     * extras.
     */
    public void okClickedPressAtm(int PressAtm1,int Time, boolean Press){

        PressAtm=PressAtm1;
        toStackValue(1,  0, 439, PressAtm1, 3);
        if (Press) {
            TimePressAtm=Time;
            // Without an extra, the correction defaults to 0.
            ProcCorrPress1=getIntent().getIntExtra("ProcCorrPress1",0);
            ProcCorrPress2=getIntent().getIntExtra("ProcCorrPress2",0);
            toStackValue(1,  0, 277, TimePressAtm, 3);
            toStackValue(1,  0, 283, ProcCorrPress1, 3);
            toStackValue(1,  0, 284, ProcCorrPress2, 3);
        }
    }


    /**
     * Applies a stored profile field by field. Each value is stored locally and written to its key
     * at once, so the profile replaces the controller's settings.
     */
    public void DecodeProfile(String str){
        String[] strParam;
        strParam=str.split(";");
        try{
            // Index 0 is skipped, and Power is read from index 1.
            Power=MyValueI(strParam[1]);
            toStackValue(1, 0, 201, Power, 3);
            AlarmMPX5010=MyValueI(strParam[2]);
            toStackValue(1, 0, 246, AlarmMPX5010, 3);

            tempDeflBegDistil=MyValueI(strParam[3]);
            toStackValue(1, 0, 221, tempDeflBegDistil, 3);

            P_MPX5010=MyValueI(strParam[4]);
            toStackValue(1, 0, 253, P_MPX5010, 3);

            poprT1=MyValueI(strParam[5]);
            toStackValue(1, 0, 300, poprT1, 3);
            poprT2=MyValueI(strParam[6]);
            toStackValue(1, 1, 300, poprT2, 3);
            poprT3=MyValueI(strParam[7]);
            toStackValue(1, 2, 300, poprT3, 3);

            PowerPhase[0]=MyValueI(strParam[8]);
            toStackValue(1,  0, 314, PowerPhase[0], 3);


            CountFractionDist=MyValueI(strParam[9]);
            toStackValue(1,  0,  257,CountFractionDist, 3);

            // Posit starts at 10, reaches 34 after the 8 slots and ends on MAX_TEMP_TSA at 45, so
            // a complete entry has 46 fields.
            int Posit;
            Posit=10;

            for (int i1 = 0; i1 < 8; i1++) {
                TempFractionDist[i1]=MyValueI(strParam[Posit]);
                toStackValue(1, i1, 312, TempFractionDist[i1], 3);
                Posit++;

                PowerFractionDist[i1]=MyValueI(strParam[Posit]);
                toStackValue(1, i1, 3121, PowerFractionDist[i1], 3);
                Posit++;

                AngleFractionDist[i1]=MyValueI(strParam[Posit]);
                toStackValue(1, i1, 3122, AngleFractionDist[i1], 3);
                Posit++;
            }

            // The levels, phases, factors, voltage, pressure corrections and limit follow in the
            // same order as CodeProfile.
            urv_GLV=MyValueI(strParam[Posit]);
            toStackValue(1,0,517,urv_GLV,3);
            Posit++;
            urv_VODA=MyValueI(strParam[Posit]);
            toStackValue(1,0,518,urv_VODA,3);
            Posit++;
            urv_URV=MyValueI(strParam[Posit]);
            toStackValue(1,0,519,urv_URV,3);
            Posit++;

            PowerPhase[1]=MyValueI(strParam[Posit]);
            toStackValue(1,  1, 314, PowerPhase[1], 3);
            Posit++;
            PowerPhase[2]=MyValueI(strParam[Posit]);
            toStackValue(1,  2, 314, PowerPhase[2], 3);
            Posit++;

            KtPhase[0]=MyValueI(strParam[Posit]);
            toStackValue(1,  0, 315, KtPhase[0], 3);
            Posit++;
            KtPhase[1]=MyValueI(strParam[Posit]);
            toStackValue(1,  1, 315, KtPhase[1], 3);
            Posit++;
            KtPhase[2]=MyValueI(strParam[Posit]);
            toStackValue(1,  2, 315, KtPhase[2], 3);
            Posit++;

            NaprPeregrev=MyValueI(strParam[Posit]);
            toStackValue(1,  0, 231, NaprPeregrev, 3);
            Posit++;

            ProcCorrPress1=MyValueI(strParam[Posit]);
            toStackValue(1,  0, 283, ProcCorrPress1, 3);
            Posit++;

            ProcCorrPress2=MyValueI(strParam[Posit]);
            toStackValue(1,  0, 284, ProcCorrPress2, 3);
            Posit++;

            MAX_TEMP_TSA=MyValueI(strParam[Posit]);
            toStackValue(1,  0, 285, MAX_TEMP_TSA, 3);
            Posit++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The number and name are shown before decoding, and they are saved even if decoding stops
     * partway.
     */
    public void okSelProfile(int Num, String str, String name){

        NumProfile=Num;
        String qq;
        qq=getString(R.string.textProfilePp);
        textProfile.setText(qq+name);
        try{

            // The number and name are persisted under keys suffixed with typeProfile, which
            // onCreate and GetNameProfile read back.
            DecodeProfile(str);

            ed = sp.edit();
            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS"+typeProfile, name);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Records the selection without sending anything. The settings themselves travel through
     * StringRecept.
     */
    public void okSaveProfile(int Num, String str, String name){
        NumProfile=Num;
        String qq;
        qq=getString(R.string.textProfilePp);
        textProfile.setText(qq+name);
        try{

            ed = sp.edit();
            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS"+typeProfile, name);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the display name for a profile number, or textNotSelected when none matches.
     */
    public String GetNameProfile(int Num){
        String str,str1;
        int k,k1;

        str=getString(R.string.textNotSelected);
        // A negative number falls back to the last saved name.
        if (Num<0) {
            str=sp.getString("ProfileNameS"+typeProfile, getString(R.string.textNotSelected));
            return str;
        }

        // Entries are stored under typeProfile plus a two-digit index, so entry 3 is "DisF03". A
        // number at or beyond the stored count matches nothing.
        k1=sp.getInt("CountProfile"+typeProfile, 0);
        for (k = 0; k < k1; k++) {
            str1 = sp.getString(typeProfile+String.format("%02d", k), "0");
            // The padding keeps the split from ever being empty, and a missing entry reads as "0".
            str1 = str1 + ";" + "0;0;0;0";
            String[] strParam;
            strParam=str1.split(";");
            // The name is the part of the first field before any "~", so "Name~x;..." gives
            // "Name".
            if (k==Num){
                str=strParam[0].split("~")[0];}
        }
        return str;
    }
    /**
     * Edits key 285 from the stored tenths value, so 650 opens as 65.0 in the dialog's units.
     */
    public void clickTempTSA(View v) {
        if (isNecess>0) {Toast.makeText(context,getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();return; }
        NeedAndroidKey=285;
        NeednPopr=0;
        dlg1.show(getFragmentManager(), getString(R.string.textMaxTempTSA)+";"+Integer.toString(MAX_TEMP_TSA)+";0.1;10;25;125");
    }
}
