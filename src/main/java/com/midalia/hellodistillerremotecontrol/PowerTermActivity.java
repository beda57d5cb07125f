/*
 * Shows live readings from a remote heating controller for one process mode and lets the user
 * change its settings, exchanging every request through a background service. Each read or write
 * is a separate service start from toStackValue; replies come back through onActivityResult into
 * ProcessResult, which stores the value for the reply's key, mirrors it into this activity's
 * intent extras and redraws the whole screen. A timer posting to the UI thread counts time without
 * replies and queues a status request when the configured period passes. Dialogs collect new
 * values and call back into the ok* methods, which queue the writes, while the mode code
 * IspRegNeed, read once from the launching intent, picks the profile type and which controls are
 * visible.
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

public class PowerTermActivity extends AppCompatActivity {

    TextView StrPower;
    TextView textPowerBeer;
    TextView digital_clock;
    TextView textTemp1;
    TextView textTemp1Need;
    TextView textTemp3;
    TextView StrTempTSA;
    TextView textTemp2Need;
    TextView StrProcessName;
    TextView  textVODA;
    TextView textTemp2;
    TextView textTemp4;
    TextView textTemp5;
    TextView StrPress;
    TextView StrPressAlarm;
    TextView StrEndDistill;
    public String ServerIP;
    int ServerPort;
    public String IDDevice;
    int NumRecept = 0;
    PendingIntent pi1;
    Button btnStart;
    String button1String;
    String button2String;

    AlertDialog.Builder ad;
    String title;
    String message;
    int waitReadWrite;

    boolean outToast;
    /**
     * Counted down by one on each slow tick of Timer_Tick and held at zero, never going negative.
     */
    public int timeSession;
    /**
     * Slow timer ticks since the last reply that carried data; ProcessResult zeroes it when noRead
     * is neither 0 nor 2, and Timer_Tick zeroes it when it queues its own status request.
     */
    int timeNoGetData;

    boolean flNoCommand;
    Context context;
    Timer myTimer;

    public int my_version;
    /**
     * Controller state from the last reply; ProcessResult keys the start button and status text on
     * 0, 1, 2, 3 and 100, and onClickStart treats 0 and 100 as idle.
     */
    public int	StateMachine;
    public int	DispDopInfo;
    public int nPopr = 0;
    public int AndroidValue = 0;
    public int P_MPX5010 = 0;
    public int	poprT1 = 0;
    public int	poprT2 = 0;
    public int	poprT3 = 0;
    public int	poprT4 = 0;
    public int	poprT5 = 0;
    public int IspReg;
    public int AndroidInit;
    public int IspRegNeed = 0;
    public int Delta = 0;
    /**
     * Pending-request count reported by the service in each reply; Timer_Tick queues its status
     * request only while this is zero or less, and both progress dialog buttons force it to zero.
     */
    public int countStack = 0;


    public int AndroidKey = 0;  // для чего шлем
    public int NeedAndroidKey;  // для чего шлем
    /**
     * Key, index and value that okClicked sends: each handler sets NeedAndroidKey and NeednPopr
     * before opening dlg1, and okClicked fills NeedAndroidValue from the dialog's answer.
     */
    public int NeedAndroidValue;
    public int NeednPopr;
    /**
     * Target state for toChangeState: 1 when starting from an idle state, 100 when ending or
     * stopping.
     */
    public int StateNext;
    /**
     * Nonzero while the service reports an exchange in progress; the click handlers then only show
     * a wait toast, and ProcessResult keeps the progress dialog visible.
     */
    public int isNecess;

    DialogFragment dlg1;
    public DialogFragment dlgNastrTEN, dlgNastrVoda, dlgNastrMixer, dlgListProfile, dlgEditPID;

    int timeRefrParam = 10;
    int CntTimer = 0;
    int mCurrentPeriod = 0;
    /**
     * Replaced by key 285 replies and shown divided by ten, so 650 reads as 65.0.
     */
    public int MAX_TEMP_TSA = 650;
    /**
     * Runs on the UI thread every 125 ms via TimerMethod. Every ninth run counts as one slow tick
     * of about 1.125 s that drives the session, no-data and refresh counters; exceptions are
     * printed so a failure in one run does not escape onto the UI thread.
     */
    private Runnable Timer_Tick = new Runnable() {

        public void run() {

            CntTimer ++;
            try {
                // CntTimer counts 1 to 9 and resets on reaching 9, so this block runs once per
                // nine 125 ms ticks.
                if (CntTimer>8) {
                    mCurrentPeriod++;
                    timeRefrParam ++;
                    CntTimer = 0;

                    if(timeSession>0) timeSession-=1;
                    else
                    {
                        timeSession = 0;
                    }

                    timeNoGetData += 1;
                    cntRefresh +=1;
                }
                // cntRefresh starts at 5, so the very first run already writes TimeLive;
                // afterwards it is rewritten every fifth slow tick as sync_frequency plus 5, e.g.
                // 10 for the default of 5.
                if (cntRefresh >=5) {
                    ed = sp.edit();
                    ed.putInt("TimeLive", sync_frequency+5);
                    ed.commit();
                    cntRefresh = 0;
                }

                // Queues a status request once more slow ticks than sync_frequency pass with no
                // data and no pending requests; with sync_frequency 5 that is the sixth slow tick,
                // about 6.75 s. Zeroing timeNoGetData first keeps it from firing again on the next
                // tick.
                if (timeNoGetData>sync_frequency) if (countStack<=0) {
                    timeNoGetData = 0;
                    // States 4, 6 and 10 ask for key 405, all others for key 414; pr is 5 only in
                    // these timer requests.
                    if (StateMachine == 4 || StateMachine == 6 || StateMachine == 10) {
                        toStackValue(5, 0, 405, 0, 3);
                    } else toStackValue(5, 0, 414, 0, 3);

                    // напомнить о необходимости передачи данных
                    if (outToast) Toast.makeText(context, getString(R.string.textRequetsStateToTime), Toast.LENGTH_LONG).show();
                }
            } catch (Exception b) {
                b.printStackTrace();
            }
        }
    };


    /**
     * Parses a decimal integer and returns 0 for null, empty, fractional or out-of-range text,
     * since every exception is swallowed.
     */
    public int MyValueI(String Value)
    {
        try {
            return Integer.valueOf(Value);

        } catch (Exception d) {
        }
        return 0;
    }

    /**
     * Parses a decimal number, first with commas turned into dots, then with dots turned into
     * commas; if both fail it prints the first error and returns 0, so "2,5" yields 2.5 and null
     * yields 0.
     */
    public double MyValue(String Value)
    {
        try {
            return Double.valueOf(Value.replace(",", "."));

        } catch (Exception d) {
            try {
                return Double.valueOf(Value.replace(".", ","));

            } catch (Exception b) {
            }
            d.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 1 h with 125 s left,
     * then 2 min and 5 s, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    public String timeFromSeconds(int sec) {
        int secondsLeft ;
        int hours = sec / 3600;

        secondsLeft = sec - hours * 3600;

        int minutes = secondsLeft / 60;

        secondsLeft = secondsLeft - minutes * 60;

        int seconds =  secondsLeft;

        String formattedTime = "";

        formattedTime = String.format("%02d:", hours)	+ String.format("%02d:", minutes) + String.format("%02d", seconds) ;
        return formattedTime;
    }


    SharedPreferences sp;
    public SharedPreferences.Editor ed;
    public int wPixels, wOriginal, hOriginal, fontProc;

    /**
     * Scales the layout to the screen width, reads connection settings, wires handlers and
     * dialogs, queues the initial reads and starts the timer. The context and confirmation dialog
     * are set last, which the timer tolerates because its first tick is posted to the UI thread's
     * queue and runs only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme2);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_powerterm);

        // Every phase factor starts at 100 until key 315 replies arrive.
        for (int i=0; i<3; i++) KtPhase[i] = 100;
        for (int i=0; i<3; i++) PowerPhase[i] = 0;   // делаем это до чтения профайла

        // получить строки
        String T1 = getString(R.string.textConfirming);
        String T2 = getString(R.string.textConfirm);
        String T3 = getString(R.string.textYes);
        String T4 = getString(R.string.textNo);

        // заполняем интерфейс
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The root is resized to wPixels wide with the height keeping the wOriginal by hOriginal
        // design aspect: 720 by 1280 shown at 1080 wide gives 1080*1280/720 = 1920.
        RelativeLayout lMineInt = (RelativeLayout) findViewById(R.id.RelPowerTerm);
        ViewGroup.LayoutParams paramsRel = lMineInt.getLayoutParams();

        fontProc = getIntent().getIntExtra("fontProc", 100);
        wOriginal = getIntent().getIntExtra("wOriginal",100);
        hOriginal = getIntent().getIntExtra("hOriginal",100);
        wPixels = getIntent().getIntExtra("wPixels",100);
        paramsRel.width = wPixels;
        paramsRel.height = (wPixels*hOriginal/wOriginal);

        // масштабируем элементы под ширину экрана
        for (int i = 0; i < lMineInt.getChildCount(); i++) {
            TextView textView = (TextView) lMineInt.getChildAt(i);
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            if (par.leftMargin>0) {
                par.leftMargin=par.leftMargin*paramsRel.width/wOriginal;
            }
            if (par.topMargin>0) {
                par.topMargin=par.topMargin*paramsRel.height/hOriginal;
            }
            if (par.width>0) {
                par.width=par.width*paramsRel.width/wOriginal;
            }
            if (par.height>0) {
                par.height=par.height*paramsRel.height/hOriginal;
            }
            // Pixel text size scales with width and the fontProc percentage: 30 px going from 720
            // to 1080 with fontProc 100 becomes 45, and with fontProc 90 gives 40.5, cut to 40.
            double tSize = textView.getTextSize();
            if (tSize>0) {
                tSize = tSize*paramsRel.width*fontProc/(100*wOriginal);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)tSize);
            }
        }

        // onResume reads these settings again, so changes made while this activity is paused apply
        // to later requests.
        ServerIP = sp.getString("LocalIP","0.0.0.0");         	 //IP-адрес
        ServerPort = Integer.valueOf(sp.getString("LocalPort","80"));	 //порт для соединения

        IDDevice = sp.getString("IDDevice","0");
        NumRecept = sp.getInt("NumRecept",0);

        // UseLocal other than 1 selects sync_frequency (default 5), 1 selects
        // sync_frequency_remote (default 60); MyValue accepts either decimal separator and the
        // cast drops any fraction.
        if (Integer.valueOf(sp.getString("UseLocal","0"))!=1)  {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }
        else sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));

        outToast = sp.getBoolean("outToast",false);


        textPowerBeer = (TextView) findViewById(R.id.textPowerBeer);
        StrPower = (TextView) findViewById(R.id.textPower);
        digital_clock = (TextView) findViewById(R.id.textClock);
        textTemp1 = (TextView) findViewById(R.id.textTemp1);
        textTemp1Need = (TextView) findViewById(R.id.textTemp1Need);
        textTemp3 = (TextView) findViewById(R.id.textTemp3);
        StrTempTSA = (TextView) findViewById(R.id.textTempTSA);
        textTemp2Need = (TextView) findViewById(R.id.textTemp2Need);
        StrProcessName = (TextView) findViewById(R.id.textProcessName);
        textVODA = (TextView) findViewById(R.id.textVODA);
        textTemp2 = (TextView) findViewById(R.id.textTemp2);
        textTemp4 = (TextView) findViewById(R.id.textTemp4);
        textTemp5 = (TextView) findViewById(R.id.textTemp5);
        StrPress = (TextView) findViewById(R.id.textPress);
        StrPressAlarm = (TextView) findViewById(R.id.textPressAlarm);
        textTimeRun = (TextView) findViewById(R.id.textTimeRun);
        btnStart = (Button) findViewById(R.id.buttonStart);

        // The dialogs are created once here and reused for every show call.
        dlg1 = new CustomDialogFragment();
        dlgNastrTEN = new CustomDialogEditPowerTEN();
        dlgNastrVoda= new CustomDialogEditNastrVoda();
        dlgNastrMixer = new CustomDialogEditMixer();
        dlgEditPID  = new CustomDialogEditPID();
        countStack = 0;
        Intent intent = getIntent();
        // The requested process mode; it is sent with every request and compared with the
        // controller's IspReg in ProcessResult.
        IspRegNeed   = intent.getIntExtra("IspRegNeed", 0);
        IspRegName   = intent.getStringExtra("IspRegName");
        my_version   = intent.getIntExtra("AndroidVersion", 0);

         // Mode 103 uses profile type PWRR, 115 uses TIMP and any other mode TERM; the type ends
         // every profile preference key and starts the tag handed to the profile list dialog.
         typeProfile = "TERM";
        if (IspRegNeed == 103) typeProfile = "PWRR";
        if (IspRegNeed == 115) typeProfile = "TIMP";

        NumProfile = sp.getInt("Profile"+typeProfile,0);

        textProfile = (TextView) findViewById(R.id.textProfile);
        dlgListProfile = new CustomListProfile();

        textProfile.setText(getString(R.string.textProfilePp) +  GetNameProfile (NumProfile));

        textDelta = (TextView) findViewById(R.id.textDelta);
     // One listener serves all the readings and opens nothing while isNecess is set. Each case
     // records the key and index before showing dlg1, because okClicked later sends the dialog's
     // answer under whatever NeedAndroidKey and NeednPopr hold.
     View.OnClickListener oclBtn = new View.OnClickListener() {
        public void onClick(View v) {
            if (isNecess>0)
            {
                Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
                return;
            }

            switch (v.getId()) {
                case R.id.buttonStart:
                    onClickStart();
                    break;
                case R.id.textTemp1Need:
                    NeedAndroidKey = 200;
                    NeednPopr = 0 ;
                    // The tag joins a label, the raw stored value and fixed numbers with
                    // semicolons; TempTerm is passed as stored, e.g. 650, though the screen shows
                    // it divided by ten.
                    dlg1.show(getFragmentManager(),getString(R.string.textTempTerm) + ";" +Integer.toString(TempTerm)+";0.1;10;-125;125");
                    break;
                case R.id.textDelta:
                    NeedAndroidKey = 205;
                    NeednPopr = 0 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textDeltaTermo) + ";" +Integer.toString(Delta)+";0.1;10;0.0;90");
                    break;
                case R.id.textPower:
                    // In state 100 a write of 0 to key 502 is queued before the power dialog
                    // opens.
                    if (StateMachine ==100) toStackValue(1,0,502,0,3);
                    dlgNastrTEN.show(getFragmentManager(),getString(R.string.textPowerTEN)
                            +   Integer.toString(PowerPhase[0]) + ";" +  Integer.toString(Power) +";"
                            +   Integer.toString(PowerPhase[1]) + ";" +  Integer.toString(PowerPhase[2])+";"
                            +   Integer.toString(KtPhase[0]) + ";" +  Integer.toString(KtPhase[1]) +";"
                            +   Integer.toString(KtPhase[2])
                    );
                    break;  // задание мощности на тен
                case R.id.textPowerBeer:
                        // The dialog depends on the mode: 102 opens the PID editor, 103 and 115
                        // open dlg1 for keys 202 and 413, and other modes open nothing.
                        if (IspRegNeed == 102)  // пид регулятор
                        {
                            // Current power as a percent of the total, e.g. UstPower 1500 of Power
                            // 3000 gives 50; when Power is 0 it stays 100 so nothing is divided by
                            // zero.
                            int proc_power = 100;
                            if (Power!=0)   proc_power = UstPower*100/Power;
                            dlgEditPID.show(getFragmentManager(),
                                    Integer.toString(proc_power)
                                            + ";"+Integer.toString(PIDTemp[0])
                                            + ";"+Integer.toString(PIDTemp[1])
                                            + ";"+Integer.toString(PIDTemp[2])
                                            + ";"+Integer.toString(PIDTime)
                                            + ";"+Integer.toString(PowerVarkaZerno)
                                            + ";"+Integer.toString(BeepStateProcess)
                            );

                        }
                        if (IspRegNeed == 103)
                        {
                            NeedAndroidKey = 202;
                            NeednPopr = 0 ;
                            dlg1.show(getFragmentManager(),getString(R.string.textNeedPower) + ";" +Integer.toString(UstPowerReg)+";10;1;0;30000");
                        }
                        if (IspRegNeed == 115)  // нагрев для варки по времени
                        {
                            NeedAndroidKey = 413;
                            NeednPopr = 0 ;
                            dlg1.show(getFragmentManager(),getString(R.string.textNeedPower) + ";" +Integer.toString(PowerMinute)+";10;1;0;30000");
                        }

                    break;  // задание мощности на ТЭН для варки

                case R.id.textTimeRun:
                    NeedAndroidKey = 412;
                    NeednPopr = 0 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textTimeNeed) + ";" +Integer.toString(timerMinute)+";1;1;0;30000");
                    break;  // остановка через заданное время по таймеру

                // A temperature tap edits that sensor's correction: key 300 with NeednPopr 0 to 4
                // for sensors 1 to 5, the index ProcessResult uses for poprT1 to poprT5.
                case R.id.textTemp1:
                    NeedAndroidKey = 300;
                    NeednPopr = 0 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPopr1) +Integer.toString(poprT1)+";0.1;10;-12.5;12.5");
                    break;  // поправка датчика
                case R.id.textTemp2:
                    NeedAndroidKey = 300;
                    NeednPopr = 1 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPopr2) +Integer.toString(poprT2)+";0.1;10;-12.5;12.5");
                    break;  // поправка датчика
                case R.id.textTemp3:
                    NeedAndroidKey = 300;
                    NeednPopr = 2 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPopr3) +Integer.toString(poprT3)+";0.1;10;-12.5;12.5");
                    break;  // поправка датчика
                case R.id.textVODA:
                    NeedAndroidKey = 518;
                    NeednPopr = 0 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPredelVodaTzp) +Integer.toString(urv_VODA)+";1;1;0;254");
                    break;  // предел по воде
                case R.id.textTemp4:
                    NeedAndroidKey = 300;
                    NeednPopr = 3 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPopr4) +Integer.toString(poprT4)+";0.1;10;-12.5;12.5");
                    break;  // поправка датчика
                case R.id.textTemp5:
                    NeedAndroidKey = 300;
                    NeednPopr = 4 ;
                    dlg1.show(getFragmentManager(),getString(R.string.textPopr5) +Integer.toString(poprT5)+";0.1;10;-12.5;12.5");
                    break;  // поправка датчика

            }
        }
    };

        // The visibility set in ProcessResult decides which of these can be tapped, since views
        // that are not VISIBLE receive no touches.
        StrPower.setOnClickListener(oclBtn);
        textDelta.setOnClickListener(oclBtn);
        textPowerBeer.setOnClickListener(oclBtn);
        textTemp1.setOnClickListener(oclBtn);
        textTemp1Need.setOnClickListener(oclBtn);
        textTemp3.setOnClickListener(oclBtn);
        textTemp2.setOnClickListener(oclBtn);
        textTemp4.setOnClickListener(oclBtn);
        textTemp5.setOnClickListener(oclBtn);
        textVODA.setOnClickListener(oclBtn);
        btnStart.setOnClickListener(oclBtn);
        textTimeRun.setOnClickListener(oclBtn);

        // диалог прогресса последнего сообщения
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));
        // Указываем стиль прогресса (индикатор)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Добавляем кнопку
        pd.setButton(ProgressDialog.BUTTON_POSITIVE,  getString(R.string.textClose),
                new DialogInterface.OnClickListener() {
                    // Both buttons zero countStack so the timer can queue status requests again at
                    // once; Cancel also queues a key 1000 request.
                    public void onClick(DialogInterface dialog, int which) {
                        countStack = 0;
                    }
                }
        );
        // Добавляем кнопку
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE,  getString(R.string.textCanceled),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countStack = 0;
                        toStackValue(0, 0, 1000, 0, 3);  // зачистка стека
                    }
                }
        );
        // Starting maximum; ProcessResult raises it whenever a reply reports more pending
        // requests.
        pd.setMax(60);
        displayPause();

        SetupRead();

        // Ticks every 125 ms from the start; the timer thread only calls TimerMethod, which moves
        // the work to the UI thread.
        if (myTimer == null) {
            myTimer = new Timer();
        }

        myTimer.schedule(new TimerTask()  {
            public void run() {
                TimerMethod();
            }
        }, 0L, 125L);

        // диалог запроса сообщения о начале процесса
        context = this;
        // Shared confirmation dialog: onClickStart and clickStop set its message and StateNext,
        // and Yes runs toChangeState. Cancelling by back or an outside tap shows a toast, while No
        // does nothing.
        ad = new AlertDialog.Builder(context);
        ad.setTitle(T1);  // заголовок
        ad.setMessage(T2); // сообщение
        ad.setPositiveButton(T3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }
        });
        ad.setNegativeButton(T4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // если отказался, то ничего не делаем
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, getString(R.string.textNoAccept),
                        Toast.LENGTH_LONG).show();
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

    /** вызывается при нажатии клавиши НАЗАД */
    public void onBackPressed() {
        // вызываем родительский обработчик
        super.onBackPressed();
    }

    /**
     * Queues the change chosen in StateNext. A start (StateNext 1) first sends the mode as key
     * 503, resets key 502 to 0 and writes keys 426 and 524, with pause entries between; every
     * change then writes StateNext to key 502 and 20 to key 507, ending with a pause. Each entry
     * is its own service start, issued in this order.
     */
    public void toChangeState()
    {
                if (StateNext ==1) {
                    toStackValue(1, 0, 503, IspRegNeed, 3);  // передаем режим процесса
                    toStackValue(0, 0, 0, 0, 1);  //
                    toStackValue(1,0,502,0,3);
                    toStackValue(0,0,0,0,1);  // пауза

                    toStackValue(1,0,426,0,3);
                    toStackValue(1,0,524,1,2);

                    toStackValue(0, 0, 0, 0, 1);
                }

                toStackValue(1,0,502,StateNext,3);


                toStackValue(1,0,507,20,3);
                toStackValue(0,0,0,0,1);  // пауза

    }

    /**
     * Queues a key 1000 request as the activity goes away and cancels the timer so no further
     * ticks are scheduled; myTimer is created in onCreate, so it is set here.
     */
    protected void onDestroy() {
        super.onDestroy();
        toStackValue(0, 0, 1000, 0, 3);  // зачистка стека
        myTimer.cancel();
    }


    /**
     * Rereads the connection, sync and toast settings and the selected profile number each time
     * the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ServerIP = sp.getString("LocalIP","0.0.0.0");     //IP-адрес
        ServerPort = Integer.valueOf(sp.getString("LocalPort","80"));	 //порт для соединения

        IDDevice = sp.getString("IDDevice","0");

        if (Integer.valueOf(sp.getString("UseLocal","0"))!=1)  {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }
        else sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));

        outToast = sp.getBoolean("outToast",false);

        NumProfile = sp.getInt("Profile"+typeProfile,0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code STATUS_FINISH carries device data to display.
        if (resultCode == 101) { // 101 - есть данные
            String dataStr = data.getStringExtra("StrS");
        }
        // определяем какое сообщение вернул обработчик рабочей нити
        if (resultCode == MainActivity.STATUS_FINISH) {
            ProcessResult(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    ProgressDialog pd;

    public int TempDeflBegDistil = 0;
    public int PowerVarkaZerno = 0;
    public int TempKipenZator = 0;	// температура кипения затора
    int TimeOSHZator = 0;
    int TempTerm = 0;	// температура которую нужно поддерживать на ТЭНе
    public int[] PowerPhase = new int[3]; // задание для ТЭНов
    public int[] KtPhase = new int[3]; // коэф передачи фазы (100 - норма )

    public int Power = 0;	// задание на мощность ТЭНа

    public int	time2 = 0;	//
    public int	KtT = 0;	//
    public int	PIDTime = 0;	// время импульса для пид
    public int[] PIDTemp = new int[3];	// температура стабилизации

    int BeepStateProcess;

    String IspRegName = "";
    // поправки по цифровому датчику
    int ProcCorrPress1 = 0;
    int ProcCorrPress2 = 0;
    int timerMinute = 0;
    int PowerMinute = 0;
    String typeProfile = "TERM";

    TextView textTimeRun;
    TextView  textProfile;
    TextView textDelta;
    public String NameParam;

    public int temps1 = 0;
    public int temps2 = 0;
    public int temps3 = 0;
    public int temps4 = 0;
    public int temps5 = 0;
    public int UstPower = 0;
    public int U_MPX5010 = 0;
    public int U_VODA = 0;
    public int U_UROVEN = 0;
    public int U_GLV = 0;
    public int Seconds = 0;  // общее время работы

    int NumProfile = 0;

    int urv_VODA = 0;

    public int NumPauseEdit;

    protected void displayPause() {
    }

    int sync_frequency = 0;	// период повторного чтения сервера

    int cntRefresh = 5;

    public int cntPause;

    public int AlarmMPX5010;
    public int UstPowerReg;


/**
 * Each call starts the service with its own intent and a result handle under request code
 * TASK1_CODE, so replies arrive in onActivityResult.
 */
public void toStackValue(int pr, int nPopr, int key, int value, int time) {
    // сохраняем параметры (что, куда, зачем)
    try {
        // The arguments pass through unchanged: pr is 0 in SetupRead, 1 for new values and 5 from
        // the timer, nPopr is a sensor or phase index, and Time is 3 except 1 in the entries
        // commented as pauses and 2 in one write.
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
        intent.putExtra("pendingIntent", pendingIntent);
        // Errors while building or starting are printed and dropped, so a failed request is lost
        // without notice to the caller.
        startService(intent);
    } catch (Exception b) {
        b.printStackTrace();
    }
}
    /**
     * The same request as the five-int form, plus a Profile string extra.
     */
    public void toStackValue(int pr, int nPopr, int key, int value, int time, String Profiles)  {
        // сохраняем параметры (что, куда, зачем)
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
            intent.putExtra("Profile", Profiles);
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        } catch (Exception b) {
            b.printStackTrace();
        }
    }

    /**
     * Queues 29 reads, one per key and, for the indexed keys 300 (indices 0 to 4), 314, 315 and
     * 309 (0 to 2), one per index; each reply is stored by the matching case in ProcessResult.
     * Runs at startup and again from clickRead.
     */
    public void SetupRead() {

        // запросить то что знаем
        toStackValue(0, 0, 201, 0, 3);
        toStackValue(0, 0, 246, 0, 3);
        toStackValue(0, 0, 253, 0, 3);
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

        toStackValue(0,0,309,0,3);
        toStackValue(0,1,309,0,3);
        toStackValue(0,2,309,0,3);
        toStackValue(0,0,249,0,3);
        toStackValue(0,0,405,0,3);
        toStackValue(0,0,509,0,3);

        toStackValue(0,0,205,0,3);
        toStackValue(0,0,200,0,3);  // читаем заданное значение для нагрева ТЭНов
        toStackValue(0,0,229,0,3);
        toStackValue(0,0,226,0,3);  // пищать при окончании процесса
        toStackValue(0,0,285,0,3);  // максимальная температура ТСА
        toStackValue(0,0,412,0,3);  // таймер в минутах
        toStackValue(0,0,413,0,3);
        toStackValue(0,0,202,0,3);
        toStackValue(0,0,518,0,3);  // предел по воде

    }

    /**
     * Any nonzero flag gives one decimal, zero gives none. String.format uses the default locale,
     * so the separator may be a comma, e.g. 65.3 shown as "65,3"; MyValue accepts both forms.
     */
    public String MyFormat(Double value, int flag) {
        try {
            if (Math.abs(flag)>0) return  String.format("%.1f",value);
            else   return  String.format("%.0f",value);
        } catch (Exception b) {
            b.printStackTrace();
        }
        return  "0";
    }

    /**
     * Formats an int with 0, 1 or 2 decimals, e.g. 1500 with flag 1 gives "1500.0"; any other flag
     * returns "0". CodeProfile relies on flag 0 giving plain digits.
     */
    public String MyFormat(int value, int flag) {
        try {
            if (flag ==0) return  String.format("%.0f",(double) value);
            if (flag ==1) return  String.format("%.1f",(double) value);
            if (flag ==2) return  String.format("%.2f",(double) value);
        } catch (Exception b) {
            b.printStackTrace();
        }
        return  "0";
    }



    /**
     * Applies one service reply: updates the no-data counter and progress dialog, routes profile
     * replies away, stores the value for AndroidKey, then redraws every reading and the
     * state-dependent controls. The body sits in one try, so an exception at any step skips the
     * rest of the redraw.
     */
    protected void ProcessResult(Intent data) {

        // определяем какое сообщение вернул обработчик рабочей нити
        try {

            int noRead = data.getIntExtra("noRead", 0);
            // noRead values 0 and 2 do not count as received data; any other value restarts the
            // no-data count in Timer_Tick.
            if ((noRead != 0) && (noRead != 2)) {
                timeNoGetData = 0;
            }


            AndroidKey = data.getIntExtra("AndroidKey", 0);

            countStack = data.getIntExtra("countStack", 0);
            isNecess = data.getIntExtra("isNecess", 0);

            // Progress shows requests done out of the largest backlog seen: max 60 with countStack
            // 15 gives 45, and a backlog of 80 first raises the max to 80.
            if (isNecess==0)   {
                pd.dismiss();
            }
            else {
                if(countStack>pd.getMax()) pd.setMax(countStack);
                pd.setProgress(pd.getMax()-countStack );
                pd.show();
            }

            // Key 1001 replies carry a profile for the list dialog and no readings, so the method
            // returns before touching any field or view.
            if (AndroidKey == 1001) {
                getIntent().putExtra("Profile", data.getStringExtra("Profile"));
                dlgListProfile.onActivityResult(Activity.RESULT_OK, Activity.RESULT_OK, data);
                return;
            }

            // A missing extra keeps the previous value, except nPopr and AndroidValue, which fall
            // back to 0 so a reply without them does not reuse an old index or value.
            IspReg = data.getIntExtra("IspReg", IspReg);
            StateMachine = data.getIntExtra("StateMachine", StateMachine);
            DispDopInfo = data.getIntExtra("DispDopInfo", DispDopInfo);
            temps1 = data.getIntExtra("temps1", temps1);
            temps2 = data.getIntExtra("temps2", temps2);
            temps3 = data.getIntExtra("temps3", temps3);
            temps4 = data.getIntExtra("temps4", temps4);
            temps5 = data.getIntExtra("temps5", temps5);
            UstPower = data.getIntExtra("UstPower", UstPower);
            U_MPX5010 = data.getIntExtra("U_MPX5010", U_MPX5010);
            U_VODA = data.getIntExtra("U_VODA", U_VODA);
            U_UROVEN = data.getIntExtra("U_UROVEN", U_UROVEN);
            U_GLV = data.getIntExtra("U_GLV", U_GLV);
            Seconds = data.getIntExtra("Seconds", Seconds);
            nPopr = data.getIntExtra("nPopr", 0);
            AndroidValue = data.getIntExtra("AndroidValue", 0);
            AndroidInit = data.getIntExtra("AndroidInit", AndroidInit);

            // Each case stores AndroidValue in the field for that key and copies it into this
            // activity's intent extras under the field's name, where later getIntent() readers
            // find the latest value.
            switch (AndroidKey) {
                case 201:
                    Power = AndroidValue;
                    getIntent().putExtra("Power", Power);


                    break;
                case 283:
                    ProcCorrPress1 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress1",  ProcCorrPress1);

                    break;
                case 284:
                    ProcCorrPress2 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress2",  ProcCorrPress2);
                    break;
                case 229:
                    PowerVarkaZerno = AndroidValue;
                    getIntent().putExtra("PowerVarkaZerno", PowerVarkaZerno);
                    break;
                case 202:
                    UstPowerReg = AndroidValue;
                    getIntent().putExtra("UstPowerReg", UstPowerReg);
                    break;
                case 226:
                    // The char cast keeps only the low 16 bits, so 65537 becomes 1; small values
                    // pass unchanged.
                    BeepStateProcess = (char) AndroidValue;
                    getIntent().putExtra("BeepStateProcess", BeepStateProcess);
                    break;
                case 518:
                    urv_VODA = AndroidValue;
                    getIntent().putExtra("urv_VODA", urv_VODA);
                    break;

                case 221:
                    TempDeflBegDistil = AndroidValue;
                    getIntent().putExtra("TempDeflBegDistil", TempDeflBegDistil);
                    break;

                case 285:
                    MAX_TEMP_TSA = AndroidValue;
                    // my_version comes from the launching intent or a key 510 reply; below 5026
                    // the received value is discarded and 650 kept.
                    if (my_version<5026) MAX_TEMP_TSA = 650;
                    getIntent().putExtra("MAX_TEMP_TSA", MAX_TEMP_TSA);

                    break;
                case 249:
                    PIDTime = AndroidValue;
                    getIntent().putExtra("PIDTime", PIDTime);
                    break;
                case 509:
                    KtT = AndroidValue;
                    getIntent().putExtra("KtT", KtT);
                    break;
                case 246:
                    AlarmMPX5010 = AndroidValue;
                    getIntent().putExtra("AlarmMPX5010", AlarmMPX5010);

                    break;
                case 253:
                    P_MPX5010 = AndroidValue;
                    getIntent().putExtra("P_MPX5010", P_MPX5010);

                    break;

                // nPopr 0 to 4 selects poprT1 to poprT5, while the extra is named by the index, so
                // sensor 1 is stored as poprT0.
                case 300:
                    if (nPopr == 0) poprT1 = AndroidValue;
                    if (nPopr == 1) poprT2 = AndroidValue;
                    if (nPopr == 2) poprT3 = AndroidValue;
                    if (nPopr == 3) poprT4 = AndroidValue;
                    if (nPopr == 4) poprT5 = AndroidValue;
                    getIntent().putExtra("poprT"+nPopr, AndroidValue);
                    break;
                case 314:
                    if ((nPopr>=0)&&(nPopr<=2)) PowerPhase[nPopr] = AndroidValue;
                    getIntent().putExtra("PowerPhase"+nPopr,PowerPhase[nPopr]);
                    break;
                case 315:
                    if ((nPopr>=0)&&(nPopr<=2)) KtPhase[nPopr] = AndroidValue;
                    getIntent().putExtra("KtPhase"+nPopr ,KtPhase[nPopr]);
                    break;
                case 309:
                    PIDTemp[nPopr] = AndroidValue;
                    getIntent().putExtra("PIDTemp"+nPopr ,  PIDTemp[nPopr]);

                    break;
                case 205:
                    Delta = AndroidValue;getIntent().putExtra("Delta",  Delta);
                    break;
                case 200:
                    TempTerm = AndroidValue;
                    getIntent().putExtra("TempTerm", TempTerm);
                    break;
                case 405:
                    time2 = AndroidValue; getIntent().putExtra("time2", time2);
                    break;
                case 510:
                    my_version  = AndroidValue;
                    getIntent().putExtra("my_version",my_version);
                    break;
                case 412:
                    timerMinute  = AndroidValue; getIntent().putExtra("timerMinute",  timerMinute);

                    break;

                case 413:
                    PowerMinute  = AndroidValue; getIntent().putExtra("PowerMinute",  PowerMinute);

                    break;
                // Key 408 replies are handed to the power dialog as a STATUS_DATA result carrying
                // the value and index, rather than stored here.
                case 408:   // редактирование через окно в обработке
                    Intent intentTEN = new Intent();
                    intentTEN.putExtra("PowerTEN",AndroidValue);
                    intentTEN.putExtra("nPopr",nPopr);
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, intentTEN);

                    break;

            }

            displayPause();

            // Temperatures arrive in tenths, so 653 shows as 65.3; the total power gets a slash
            // and W, e.g. "/3000W".
            String tmpStr = "/"+Integer.toString(Power)+"W";
            StrPower.setText(tmpStr);

            textPowerBeer.setText(Integer.toString(UstPower));
            textTemp1.setText(MyFormat(temps1/10.0,1));
            textTemp3.setText(MyFormat(temps3/10.0,1));
            textTemp2.setText(MyFormat(temps2/10.0,1));
            textTemp4.setText(MyFormat(temps4/10.0,1));
            textTemp5.setText(MyFormat(temps5/10.0,1));
            // Sensors 4 and 5 are hidden while they read exactly 0.
            if (temps4==0) textTemp4.setVisibility(View.INVISIBLE); else textTemp4.setVisibility(View.VISIBLE);
            if (temps5==0) textTemp5.setVisibility(View.INVISIBLE); else textTemp5.setVisibility(View.VISIBLE);

            textTemp1Need.setText("/"+MyFormat(TempTerm/10.0,1));
            textDelta.setText("( d "+MyFormat(Delta/10.0,1) +")");

            StrPress.setText(String.format("%.1f", U_MPX5010/10.0));
            StrPressAlarm.setText(String.format("/%.1fmm", AlarmMPX5010/10.0));

            textVODA.setText(MyFormat(U_VODA, 0));

            // Elapsed whole minutes, e.g. 125 s gives 2, shown against timerMinute and forced to 0
            // while the state is 0.
            long timerMinuteSecond = Seconds / 60;
            if (StateMachine ==0) timerMinuteSecond = 0;
            textTimeRun.setText(getString(R.string.textTimerMinute)+": "+(timerMinuteSecond)+" / "+timerMinute+getString(R.string.textMinuteSocrPb));


            // Setpoint and delta appear only in mode 102, the elapsed-time control only in mode
            // 115.
            if (IspRegNeed != 102) {
                textTemp1Need.setVisibility(View.INVISIBLE);
                textDelta.setVisibility(View.INVISIBLE);
            }
            else  {
                textTemp1Need.setVisibility(View.VISIBLE);
                textDelta.setVisibility(View.VISIBLE);
            }

            if (IspRegNeed != 115) {
                textTimeRun.setVisibility(View.INVISIBLE);
            }
            else textTimeRun.setVisibility(View.VISIBLE);

            textPowerBeer.setVisibility(View.VISIBLE);
            StrPower.setVisibility(View.VISIBLE);

            StrTempTSA.setText("/"+MyFormat(this.MAX_TEMP_TSA/10.0,1));



            // The text is reset first; states outside the switch keep whatever enabled state the
            // button already had.
            btnStart.setText(R.string.textStartBeer);
            switch (StateMachine ) {
                case 0:
                    btnStart.setText(R.string.textStartBeer);
                    btnStart.setEnabled(true);
                    StrProcessName.setText(R.string.textProcessNoStarted);
                    break;
                case 1:
                    btnStart.setEnabled(false);
                    StrProcessName.setText(getString(R.string.textProcessProcessed)+": "+IspRegName);
                    break;
                case 2:
                    if (IspRegNeed == 102) {
                        StrProcessName.setText(IspRegName + ": "+getString(R.string.textNargTermo)+ MyFormat(TempTerm/10.0,1));
                        btnStart.setEnabled(false);
                    }
                    else  {
                        StrProcessName.setText(getString(R.string.textProcessProcessed)+": "+IspRegName);
                        btnStart.setEnabled(false);
                    }
                    break;

                case 3:
                    btnStart.setEnabled(false);
                    // State 3 shows the setpoint minus the delta, e.g. TempTerm 650 and Delta 20
                    // give 63.0.
                    StrProcessName.setText(IspRegName + ": "+ getString(R.string.textNagrTermoStop)+MyFormat((TempTerm-Delta)/10.0,1));
                    break;
                case 100:
                    btnStart.setText(R.string.textStartBeer);
                    btnStart.setEnabled(true);
                    StrProcessName.setText(R.string.textProcessEnd);
                    break;
            }
            digital_clock.setText(timeFromSeconds(Seconds));


            // When the controller runs a mode other than IspRegNeed, start is disabled and the
            // status text replaced, overriding the switch above.
            if ((IspReg != IspRegNeed) && ((StateMachine != 0) && (StateMachine != 100))) {  // мы не тот процесс читаем
                btnStart.setEnabled(false);
                tmpStr = getString(R.string.textNoCurrProc) + IspRegName;
                tmpStr = tmpStr + getString(R.string.textNoCurrProcStop);
                StrProcessName.setText(tmpStr);
            }




            } catch(Exception b){
            b.printStackTrace();
        }


    }

    /**
     * Hands the PID dialog's answer back into that same dialog as a STATUS_DATA result.
     */
    public void okClickedI(Intent data) {

                    dlgEditPID.onActivityResult(MainActivity.STATUS_DATA, MainActivity.STATUS_DATA, data);

    }


    /**
     * Sends dlg1's answer under the key and index chosen by the handler that opened it, then a
     * pause entry and a key 414 read. NewValue must be plain integer text, since Integer.valueOf
     * throws otherwise.
     */
    public void okClicked (String NewValue) {
        NeedAndroidValue = Integer.valueOf(NewValue);

        // For key 221 the sign follows the stored TempDeflBegDistil, so entering 50 while it is
        // negative sends -50.
        if (NeedAndroidKey == 221) if (TempDeflBegDistil<0) NeedAndroidValue = -NeedAndroidValue;

        toStackValue(1,NeednPopr,NeedAndroidKey,NeedAndroidValue,3);  // внесем новые значения параметров
        toStackValue(0,0,0,0,1);  // пауза
        toStackValue(0,0,414,0,3);

        displayPause();
    }

    /**
     * Opens dlg1 for key 253 with the raw P_MPX5010, unless an exchange is in progress.
     */
    public void clickPoprMPX5010(View v) {

        if (isNecess>0)
        {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        NeedAndroidKey = 253;
        NeednPopr = 0 ;
        dlg1.show(getFragmentManager(),getString(R.string.textPopravkaPress)+Integer.toString(P_MPX5010)+";0.1;10;-780;780");
    }


    /**
     * Same pattern for key 246 with AlarmMPX5010, which the screen shows in tenths with an mm
     * suffix.
     */
    public void onClickPressAlarm(View v) {

        if (isNecess>0)
        {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        NeedAndroidKey = 246;
        NeednPopr = 0 ;
        dlg1.show(getFragmentManager(),getString(R.string.textMaxPressure)+Integer.toString(AlarmMPX5010)+";0.1;10;0;3000");
    }

    /**
     * Chooses the target state and message, then waits for confirmation; nothing is sent until Yes
     * calls toChangeState. From 0 or 100 it offers a start, from any other state an end.
     */
    public void onClickStart() {

        if ((StateMachine ==0) || (StateMachine ==100)) {
            message = getString(R.string.textStartingQuestion)+IspRegName+" ?";;
            StateNext = 1;
        }
        else { // =в любое состояние
            message = getString(R.string.textToEndProsess);
            StateNext = 100;
        }

        ad.setMessage(message);
        ad.show();

    }

    /**
     * The power dialog returns fields in the order it was given: phase 0, total power, phase 1,
     * phase 2, then the three factors. PowerTotal is therefore the total and goes to key 201,
     * Power1 fills phase 0, and Power2 and Power3 fill phases 1 and 2.
     */
    public void okClickedPower(int Power1, int PowerTotal, int Power2,
                               int Power3, int KtPhase1, int KtPhase2, int KtPhase3) {

        // Fields update at once, so the next dialog and CodeProfile see the new values before
        // replies arrive; the writes follow with phases, then factors, then the total.
        PowerPhase[0] = Power1;
        PowerPhase[1] = Power2;
        PowerPhase[2] = Power3;

        KtPhase[0] = KtPhase1;
        KtPhase[1] = KtPhase2;
        KtPhase[2] = KtPhase3;


        Power = PowerTotal;
        toStackValue(1,0,314,PowerPhase[0],3);  // внесем новые значения параметров
        toStackValue(1,1,314,PowerPhase[1],3);  // внесем новые значения параметров
        toStackValue(1,2,314,PowerPhase[2],3);  // внесем новые значения параметров
        toStackValue(1,0,315,KtPhase[0],3);  // внесем новые значения параметров
        toStackValue(1,1,315,KtPhase[1],3);  // внесем новые значения параметров
        toStackValue(1,2,315,KtPhase[2],3);  // внесем новые значения параметров
        toStackValue(1,0,201,PowerTotal,3);  // внесем новые значения параметров

    }

    /**
     * Finishing runs onDestroy, which queues the key 1000 request and cancels the timer.
     */
    public  void clickExit(View v) {
        finish();
    }

    /**
     * Requeues all 29 startup reads.
     */
    public void clickRead(View view) {
        SetupRead();

    }

    /**
     * Unlike onClickStart, this always targets state 100, even from an idle state, once confirmed.
     */
    public void clickStop(View view) {
        if (isNecess>0)   {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        StateNext = 100;
        ad.setMessage(getString(R.string.textEmergencyStop));
        ad.show();
    }

    /**
     * Stores the PID dialog's values and writes them; KtT0 is multiplied by ten before going out
     * as key 509, so 5 is sent as 50, and the char BeepStateProcess0 is widened to int for key
     * 226.
     */
    public void okClickedPID (int KtT0,int PIDTemp0,int PIDTemp1,int PIDTemp2,int PIDTime0,int PowerVarkaZerno0,char BeepStateProcess0)
        {
             PIDTemp[0]= PIDTemp0;
             PIDTemp[1]=PIDTemp1;
             PIDTemp[2]=PIDTemp2;

             KtT = KtT0*10;

             PIDTime=PIDTime0;
             PowerVarkaZerno= PowerVarkaZerno0;
             BeepStateProcess = BeepStateProcess0;


            toStackValue(1,0,226,BeepStateProcess,3);
            toStackValue(1,0,309,PIDTemp[0],3);
            toStackValue(1,1,309,PIDTemp[1],3);
            toStackValue(1,2,309,PIDTemp[2],3);
            toStackValue(1,0,249,PIDTime,3);  // внесем новые значения параметров
            toStackValue(1,0,229,PowerVarkaZerno,3);
            toStackValue(1,0,509,KtT,3);

        }

    /**
     * Puts the profile type, edit flag 1, current number and encoded settings into this activity's
     * intent, then opens the list dialog with a tag of type, edit flag and number, e.g.
     * "TERM;1;3".
     */
    public void clickSaveProfile(View view) {
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit", 1);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", CodeProfile());
        dlgListProfile.show(getFragmentManager(), typeProfile+";1;"+Integer.toString(NumProfile));
    }


    /**
     * As for saving, but with edit flag 0 and an empty StringRecept, e.g. tag "PWRR;0;2".
     */
    public void clickReadProfile(View view) {
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit", 0);
        getIntent().putExtra("NumProfile", NumProfile);
        getIntent().putExtra("StringRecept", "");
        dlgListProfile.show(getFragmentManager(), typeProfile+";0;"+Integer.toString(NumProfile));
    }


    /**
     * Joins 20 settings with semicolons and no trailing separator, each as plain digits via
     * MyFormat flag 0. DecodeProfile reads them back in the same order starting at field 1, so any
     * change of order or count here must be matched there.
     */
    public String CodeProfile() {
        String Msg = "";
        Msg = MyFormat(Power,0)+";";
        Msg += MyFormat(poprT1,0)+";";
        Msg += MyFormat(poprT3,0)+";";
        Msg += MyFormat(PowerPhase[0],0)+";";
        Msg += MyFormat(PIDTemp[0],0)+";";
        Msg += MyFormat(PIDTemp[1],0)+";";
        Msg += MyFormat(PIDTemp[2],0)+";";
        Msg += MyFormat(PIDTime,0)+";";
        Msg += MyFormat(PowerVarkaZerno,0)+";";


        Msg += MyFormat(UstPowerReg,0)+";";
        Msg += MyFormat(TempKipenZator,0)+";";
        Msg += MyFormat(TimeOSHZator,0)+";";
        Msg += MyFormat(TempDeflBegDistil,0)+";";

        Msg += MyFormat(PowerPhase[1],0)+";";
        Msg += MyFormat(PowerPhase[2],0)+";";

        Msg += MyFormat(KtPhase[0],0)+";";
        Msg += MyFormat(KtPhase[1],0)+";";
        Msg += MyFormat(KtPhase[2],0)+";";

        Msg += MyFormat(timerMinute,0)+";";
        Msg += MyFormat(PowerMinute,0);

        return Msg;
    }


    public void DecodeProfile(String Msg)  {

        // нулевое поле - имя профиля
        String arr[] = Msg.split(";");
        try {

            // ++t increments before use, so the first value read is arr[1] and the last arr[20].
            int t = 0;
                Power = MyValueI(arr[(++t)]);
                toStackValue(1,0,201,Power,3);
                poprT1 = MyValueI(arr[(++t)]);
                // poprT3 goes out with index 2, the index ProcessResult maps back to poprT3.
                toStackValue(1,0,300,poprT1,3);
                poprT3 = MyValueI(arr[(++t)]);
                toStackValue(1,2,300,poprT3,3);
                PowerPhase[0] = MyValueI(arr[(++t)]) ;
            toStackValue(1,0,314,PowerPhase[0],3);
                PIDTemp[0]= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,309,PIDTemp[0],3);
                PIDTemp[1]= MyValueI(arr[(++t)]) ;
                toStackValue(1,1,309,PIDTemp[1],3);
                PIDTemp[2]= MyValueI(arr[(++t)]) ;
                toStackValue(1,2,309,PIDTemp[2],3);
                PIDTime= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,249,PIDTime,3);  // внесем новые значения параметров

                PowerVarkaZerno= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,229,PowerVarkaZerno,3);


                UstPowerReg= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,202,UstPowerReg,3);

                TempKipenZator= MyValueI(arr[(++t)]) ;
                // Keys 512 and 513 have no case in ProcessResult, so these two values are only
                // changed locally and sent.
                toStackValue(1,0,512,TempKipenZator,3);

                TimeOSHZator= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,513,TimeOSHZator,3);

                TempDeflBegDistil= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,221,TempDeflBegDistil,3);  // внесем новые значения параметров


                PowerPhase[1]= MyValueI(arr[(++t)]) ;
                toStackValue(1,1,314,PowerPhase[1],3);
                PowerPhase[2]= MyValueI(arr[(++t)]) ;
                toStackValue(1,2,314,PowerPhase[2],3);
                KtPhase[0] = MyValueI(arr[(++t)]) ;
                toStackValue(1,0,315,KtPhase[0],3);
                KtPhase[1] = MyValueI(arr[(++t)]) ;
                toStackValue(1,1,315,KtPhase[1],3);
                KtPhase[2] = MyValueI(arr[(++t)]) ;
                toStackValue(1,2,315,KtPhase[2],3);

                timerMinute = MyValueI(arr[(++t)]) ;
                toStackValue(1,0,412,timerMinute,3);
                PowerMinute= MyValueI(arr[(++t)]) ;
                toStackValue(1,0,413,PowerMinute,3);

        } catch (Exception b)
        {
            // A short list throws at the first missing field, after the values before it were
            // already set and sent. Since split drops trailing empty strings, a list ending in
            // empty fields counts as short; non-numeric fields load as 0 through MyValueI.
            b.printStackTrace();
        }
    }



    /**
     * Applies a profile picked from the list: updates the label, loads and sends its settings,
     * then saves the number and name under keys ending in typeProfile, where onCreate and onResume
     * read them.
     */
    public void okSelProfile(int NewValue,String Msg,String NameProfile) {

        NumProfile = NewValue;
        textProfile.setText(getString(R.string.textProfilePp) + NameProfile);

        try {
            DecodeProfile(Msg);
            ed = sp.edit();

            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile,  NameProfile);
            ed.commit();
        } catch (Exception b)
        {
            b.printStackTrace();
        }
    }

    /**
     * Opens dlg1 for key 285 with the raw MAX_TEMP_TSA, unless an exchange is in progress.
     */
    public void clickTempTSA(View view) {
        if (isNecess>0)
        {
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }

        NeedAndroidKey = 285;
        NeednPopr = 0 ;

        dlg1.show(getFragmentManager(),getString(R.string.textMaxTempTSA)+";"+Integer.toString(MAX_TEMP_TSA)+";0.1;10;25;125");
    }



    /**
     * Like okSelProfile but loads and sends nothing; only the label and the stored number and name
     * change.
     */
    public void okSaveProfile(int NewValue, String Msg, String NameProfile) {

        NumProfile = NewValue;
        textProfile.setText(getString(R.string.textProfilePp) + NameProfile);

        try {
            ed = sp.edit();

            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS" + typeProfile,  NameProfile);
            ed.commit();
        } catch (Exception b)
        {
            b.printStackTrace();
        }
    }

    /**
     * Looks up a profile name by number. A negative number returns the name stored by okSelProfile
     * or okSaveProfile; otherwise entries are read as typeProfile plus a two-digit index, e.g.
     * TERM03, and the entry at NumProf gives the name. A number at or above CountProfile returns
     * the not-selected text.
     */
    public String GetNameProfile (int NumProf) {

        // поиск имени профиля по его номеру
        String arr1[] = null;
        String itemValue1;
        String NameProfile = getString(R.string.textNotSelected);

        if (NumProf<0) return sp.getString("ProfileNameS" + typeProfile,  getString(R.string.textNotSelected));

        int CountProfile = sp.getInt("CountProfile"+typeProfile, 0);


        for (int i = 0; i < CountProfile; i++) { // всему перечислению массива характеристик
            String numProfile = String.format("%02d", i);
            itemValue1 = sp.getString(typeProfile+numProfile, "0");
            // The appended filler fields make arr1[0] exist even for an empty entry; the name is
            // the part of field 0 before any '~', so "Brew~x;..." gives "Brew", and a missing
            // entry gives "0".
            itemValue1 = itemValue1+";0;0;0;0";

            arr1 = itemValue1.split(";");
            if (i==NumProf)  {
                String[] infoS = arr1[0].split("~");
                NameProfile = infoS[0];
                }
        }

        return NameProfile;
    }


}
