/*
 * Main screen of a remote-control client that never talks to the controller directly: each
 * toStackValue call starts HelloDistillerRemoteControlService with one request and a
 * PendingIntent, and the reply comes back through onActivityResult to ProcessResult. A 250 ms
 * Timer posts Timer_Tick to the UI thread, which runs countdowns on every fifth tick, queues the
 * start-up read batch, commits a pending connection-mode switch and sends periodic state polls.
 * ProcessResult copies reply values into fields and into the activity's own Intent, which is used
 * as a shared bag of current values, and then refreshes the status texts. Dialog callbacks (the
 * okClicked methods) queue write requests and report back to the settings dialog. The click
 * methods open process screens only after a version reply has enabled buttonOpenProcess.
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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state here is touched on the UI thread: timer work reaches it only through runOnUiThread,
 * and service replies arrive through onActivityResult.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Save slot number used in the backup file name, e.g. 7 gives HelloDistillerSave007.txt;
     * okClicked replaces it.
     */
    Integer NumSave = 1;
    /**
     * The settings dialog counts as shown while getDialog() is non-null, and Timer_Tick holds back
     * polling during that time.
     */
    public DialogFragment dlgNastr;
    /**
     * The system-info dialog is refreshed by ProcessResult with the activity Intent whenever it is
     * shown, and like dlgNastr it blocks polling while open.
     */
    public DialogFragment dlgSysInfo;
    public CustomDialogEditText dlgEditText;
    /**
     * Countdown, in slow ticks, that delays committing NewUseLocal; while it is above zero the
     * tick shows a waiting message and keeps timeNoGetData at zero.
     */
    public Integer timeReCheck = 0;
    /**
     * Connection mode waiting to be committed, or -1 when no switch is pending; set by
     * okClickedNastr and cleared by Timer_Tick.
     */
    public Integer NewUseLocal = -1;
    public SharedPreferences.Editor ed;
    SharedPreferences sp;

    /**
     * Active connection mode: 0, 1, 2 and 3 each select one label in getTypeConnection, and mode 1
     * also selects the remote poll interval.
     */
    int UseLocal;
    String LocalIP;
    Integer LocalPort;
    String RemoteIP;
    Integer RemotePort;
    /**
     * Device identifier sent with every request; a value equal to the ten-digit default or shorter
     * than ten characters makes a version reply start reading the ID from the controller.
     */
    public String IDDevice,BluetoothName;
    String LanIP;

    public static final int DEBUG_ERR = 0;
    public static final int DEBUG_TOAST = 0;
    public static final int DEBUG_TCP = 0;

    /**
     * StateMachine and IspReg come from each reply; AndroidVersion stays 0 until a key-510 reply,
     * and 0 is treated as not connected by both the status text and the button enabling.
     */
    public int StateMachine,IspReg,AndroidVersion;
    /**
     * Identifier being assembled one character per key-304 reply; it is seeded with ten characters
     * so splicing by position stays inside the string.
     */
    public String IDDeviceFnd = "";
    String  IspRegName;
    public int isNecess,AndroidKey,AndroidValue;
    public int AndroidInit;
    public int AlarmMPX5010;
    /**
     * Countdown in slow ticks; activityMyLive sets it to 15 and Timer_Tick lowers it to 0.
     */
    int timeOpenActivity = 10;
    /**
     * Local copy of the TimeLive preference, re-read and lowered every slow tick;
     * blockRequestState sets it to 10 and testConnect to 0.
     */
    int timeLive = 10;
    /**
     * Poll threshold: a state request goes out once timeNoGetData exceeds this many slow ticks.
     */
    int sync_frequency = 0;
    boolean outToast = false;
    public double manualScale;
    public int hOriginal,wOriginal,wPixels,fontProc;
    public int temps1 = 0;
    public int temps2 = 0;
    public int temps3 = 0;
    public int UstPower = 0;
    public int U_MPX5010 = 0;
    public int U_VODA = 0;
    public int U_UROVEN = 0;
    public int U_GLV = 0;
    public int Seconds = 0;
    public int nPopr = 0;

    /**
     * countStack is the pending-request count from the latest reply; polling waits until it is
     * zero or less.
     */
    public int countStack,mCurrentPeriod,DispDopInfo;
    /**
     * Counts 250 ms ticks and is reset on every fifth one.
     */
    public int CntTimer;
    public int temps4 = 0;
    public int temps5 = 0;
    public int timeSession;
    public boolean switch_readonly;
    public int BeepStateProcess = 1;
    public int BeepKeyPress = 1;
    public int BeepEndProcess = 1;
    public int PeriodRefrServer = 30;
    public int UprNasosNBK = 0;
    public int ds1820_devices = 0;
    public int MaxVoltsOut = 0;
    public int PowerOnePhase = 0;
    public int timeInit = 0;
    /**
     * Slow ticks since the last useful reply; reset by replies whose noRead is neither 0 nor 2, by
     * each poll, and throughout a connection switch.
     */
    public int timeNoGetData;
    /**
     * Last scanNet from a reply: -5 is what a reply without that extra yields, and -1 marks a
     * switch command just sent.
     */
    public int scanNet = -5;
    private AppBarConfiguration mAppBarConfiguration;
    public DrawerLayout drawer;
    public boolean flOpen = false;

    /**
     * Values from key-314 replies, indexed by nPopr 0 to 2.
     */
    public int[] PowerPhase = new int[3];
    public final int MAX_DS18B20 = 5;
    /**
     * Per-sensor numbers from key-317 replies, also written to the controller by
     * okClickedtempsNum; MAX_DS18B20 fixes the length at 5.
     */
    public int[] ds1820_nums = new int[MAX_DS18B20];
    /**
     * Sent as the IspReg extra only by the toStackValue overload that carries a Profile.
     */
    public int IspRegNeed = 0;

    TextView digital_clock;
    TextView digital_clockAndrioid;
    TextView Str1;
    TextView textNameProcess;
    TextView textVersion;
    TextView textVersionApp;
    TextView textCountDs18;
    TextView textTypeConnection;
    TextView textMaxVoltsOut;
    ProgressDialog pd;
    Timer myTimer;
    AlertDialog.Builder ad;
    PendingIntent pi1;
    Context context;
    Button btnTest,buttonOpenProcess,button9,buttonDst1,buttonDst3,buttonRect,buttonEMU,buttonHLD,
            buttonZerno,buttonNBK,buttonDstFrac,buttonMuka,buttonBeer;
    public Intent intentmain;
    /**
     * Request codes passed to dlgNastr.onActivityResult: RESULT_PVK after sound or pump settings
     * change, RESULT_SAVED after a save slot is chosen.
     */
    public static final int RESULT_BEEP = 21;
    public static final int RESULT_PVK = 22;
    public static final int RESULT_SAVED = 23;
    /*
    Преобразование строки в число, разделителем может быть и точка, и запятая
     */
    public double MyValue(String txt) {
        // Returns 0 when both parses fail, including for null input, whose NullPointerException is
        // caught the same way; e.g. "12,5" becomes "12.5" and parses as 12.5.
        double val = 0;
        try {
            String txt2 = txt.replace(",", ".");
            val = Double.valueOf(txt2);
        } catch (Exception e) {
            try {
                String txt2 = txt.replace(".", ",");
                val = Double.valueOf(txt2);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Request code for createPendingResult; onActivityResult filters replies by result code, not
     * by this value.
     */
    public static final int TASK1_CODE = 1;
    /**
     * Runs on the UI thread every 250 ms (see TimerMethod), so it may touch views and fields
     * directly; any exception is printed and that tick simply ends, leaving later steps to the
     * next tick.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // CntTimer runs 1 to 5, and the block below fires when it passes 4, so the "slow"
            // steps run on every fifth 250 ms tick, about every 1.25 s.
            CntTimer++;
            try {
                //################### каждую секунду ################
                if (CntTimer > 4) {
                    mCurrentPeriod++;

                    // Elapsed-time clock: mCurrentPeriod counts slow ticks and is shown as
                    // minutes:seconds, with UTC keeping the local zone offset out, e.g. 75 shows
                    // 01:15.
                    SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String str = fmt.format(new Date(mCurrentPeriod * 1000));
                    digital_clock.setText(str);
                    CntTimer = 0;

                    if (timeSession > 0) timeSession = timeSession - 1;
                    else timeSession = 0;

                    timeNoGetData++;

                    if (timeReCheck > 0) timeReCheck--;
                    else timeReCheck = 0;

                    // The test button shows the remaining count, e.g. after testConnect sets 11
                    // the next slow tick shows the suffix 10; at 0 the plain label returns.
                    if (timeTestConnect > 0) {
                        timeTestConnect = timeTestConnect - 1;
                        btnTest.setText(getString(R.string.textTestConn1) + Integer.toString(timeTestConnect));
                    } else {
                        btnTest.setText(getString(R.string.textTestConn));
                    }

                    if (timeOpenActivity > 0) timeOpenActivity = timeOpenActivity - 1;
                    else timeOpenActivity = 0;

                    // TimeLive lives in preferences, so it is re-read each tick and writes by
                    // blockRequestState or testConnect take effect at once; it is committed only
                    // while still counting down and then holds at 0.
                    timeLive = sp.getInt("TimeLive", 10);
                    timeLive = timeLive - 1;
                    if (timeLive < 0) {
                        timeLive = 0;
                    } else {
                        ed = sp.edit();
                        ed.putInt("TimeLive", timeLive);
                        ed.commit();
                    }

                    if (timeInit > 0) timeInit--;
                    else timeInit = 0;

                }
                //################# каждые 0,25 секунды ####################
                //Откладываем переключение до таймаута
                if ((timeReCheck == 0) && (NewUseLocal != -1)) {
                    UseLocal = NewUseLocal;
                    NewUseLocal = -1;
                    ed = sp.edit();
                    ed.putString("UseLocal", Integer.toString(UseLocal));
                    ed.commit();
                    getTypeConnection();
                }
                // timeInit counts down from 5, set in onCreate; at 1 the start-up read batch is
                // queued and timeInit is cleared, so the batch is sent once per onCreate, with
                // keys 314 and 317 read once per index.
                if (timeInit == 1) {
                    toStackValue(0, 0, 225, 0, 5);
                    toStackValue(0, 0, 226, 0, 5);
                    toStackValue(0, 0, 227, 0, 5);
                    toStackValue(0, 0, 227, 0, 5);
                    toStackValue(0, 0, 267, 0, 5);
                    toStackValue(0, 0, 287, 0, 5);
                    toStackValue(0, 0, 314, 0, 3);
                    toStackValue(0, 1, 314, 0, 3);
                    toStackValue(0, 2, 314, 0, 3);
                    for (int i = 0; i < MAX_DS18B20; i++) {
                        toStackValue(0, i, 317, 0, 3);
                    }
                    toStackValue(0, 0, 510, 0, 5);
                    toStackValue(1, 0, 508, 1, 5);
                    timeInit = 0;
                }
                // While a switch is pending or just requested, the status shows the countdown and
                // polls are held off.
                if (timeReCheck > 0) {
                    textNameProcess.setText(getString(R.string.textWaitingConnection) + timeReCheck.toString());
                    timeNoGetData = 0;
                    //если ожидается смена типа соединения
                    if (NewUseLocal != -1) {
                        // A reply reporting the wanted network restarts the wait at 5; a reply
                        // with no scanNet (-5) makes the switch command (key 204, value 12, 11 or
                        // 13 for modes 0, 1, 2) be sent again, with scanNet moved to -1 until the
                        // next reply.
                        if (scanNet == NewUseLocal) {
                            timeReCheck = 5;
                        } else {
                            if (scanNet == -5) {
                                scanNet = -1;

                                if (NewUseLocal == 0) {
                                    toStackValue(1, 0, 204, 12, 30);
                                }
                                if (NewUseLocal == 1) {
                                    toStackValue(1, 0, 204, 11, 30);
                                }
                                if (NewUseLocal == 2) {
                                    toStackValue(1, 0, 204, 13, 30);
                                }
                            }
                        }

                    }
                }
                // If timeReCheck is exactly 5 here, just set by okClickedNastr or by the match
                // above and not yet lowered by a slow step in this pass, a key-204 request with pr
                // 2 is queued and the wait ends at once, so the commit step applies NewUseLocal on
                // the next tick.
                if ((timeReCheck == 5) && (NewUseLocal != -1)) {
                    toStackValue(2, 0, 204, 0, 5);
                    timeReCheck = 0;
                    timeNoGetData = 0;
                }
                // During start-up the status shows the remaining timeInit.
                if (timeInit > 0) {
                    textNameProcess.setText(getString(R.string.textConnection) + MyFormat(timeInit, 0));
                }
                //Периодический запрос состояния
                if ((timeInit == 0) && ((((timeNoGetData > sync_frequency) && (countStack <= 0)) && (timeLive == 0)) || (timeLive == 2))) {
                    timeNoGetData = 0;
                    if (dlgSysInfo.getDialog() == null) {
                        if (dlgNastr.getDialog() == null) {
                            // Before a version is known, the version is requested along with keys
                            // 425 and 511; after that pr 5 is used for key 425, plus 511 only
                            // until a non-zero sensor count has arrived.
                            if (AndroidVersion == 0) {
                                toStackValue(0, 0, 510, 0, 5);
                                toStackValue(0, 0, 425, 0, 3);
                                toStackValue(0, 0, 511, 0, 3);
                            } else {
                                toStackValue(5, 0, 425, 0, 3);
                                if (ds1820_devices == 0)
                                    toStackValue(5, 0, 511, 0, 3);
                            }
                            if (outToast == true)
                                Toast.makeText(context, R.string.textRequetsMain, Toast.LENGTH_LONG).show();
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds navigation, scales the fixed layout to the screen, loads connection settings into
     * fields and the activity Intent, creates the dialogs, starts the 250 ms timer and wires the
     * buttons and drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Передаем каждый идентификатор меню как набор идентификаторов, так как каждое
        // меню следует считать пунктами назначения верхнего уровня.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_distillation, R.id.nav_headdist, R.id.nav_distpar,
                R.id.nav_distfrac,R.id.nav_rect, R.id.nav_ndrf, R.id.nav_emu, R.id.nav_brewing,
                R.id.nav_zatormuka, R.id.nav_zatorzerno, R.id.nav_hld,R.id.nav_nbk, R.id.nav_termostat,
                R.id.nav_powerreg)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Preferences are loaded before scaling, which reads font_Proc and manual_Scale.
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // RelMain's width becomes the screen width times manual_Scale percent, and its height
        // keeps the layout's aspect ratio; this relies on RelMain declaring positive pixel width
        // and height, since wOriginal and hOriginal are divisors.
        ConstraintLayout mLayoutMain3 = (ConstraintLayout) findViewById(R.id.RelMain);
        double val=0;
        ViewGroup.LayoutParams params = mLayoutMain3.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // params and params2 are the same LayoutParams object, so after the width change the child
        // loop sees params.width equal to wPixels.
        ViewGroup.LayoutParams params2 = mLayoutMain3.getLayoutParams();

        // Non-positive percentages fall back to 100; font_Proc must be an integer string for
        // Integer.valueOf, while manual_Scale may use a comma or a dot.
        fontProc =  Integer.valueOf(sp.getString("font_Proc", "100"));
        manualScale = MyValue(sp.getString("manual_Scale", "100"));
        if(fontProc<=0) fontProc = 100;
        if(manualScale<=0) manualScale = 100;
        wOriginal = params.width;
        hOriginal = params.height;
        // E.g. a 1080 px wide screen, manual_Scale 100 and a 360x640 layout give width 1080 and
        // height 1080*640/360 = 1920.
        wPixels  = (int)(dm.widthPixels*manualScale/100);
        params2.width = wPixels;
        params2.height = wPixels*hOriginal/wOriginal;
        // The same scaling values are also put on every process-screen Intent by the click
        // methods.
        Intent intent = getIntent();
        intent.putExtra("fontProc",fontProc);
        intent.putExtra("wOriginal",wOriginal);
        intent.putExtra("hOriginal",hOriginal);
        intent.putExtra("wPixels",wPixels);

        // Each child is scaled by new width over wOriginal horizontally and new height over
        // hOriginal vertically; only positive margins and sizes change, so 0 and the wrap or match
        // constants stay, and children that are not TextViews fail the cast and are skipped by the
        // catch.
        for(int i=0;i<mLayoutMain3.getChildCount();i++){
            TextView v_Ext = null;
            try{
                v_Ext = (TextView) mLayoutMain3.getChildAt(i);

                ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) v_Ext.getLayoutParams();
                if(params3.leftMargin>0) params3.leftMargin = params3.leftMargin*params.width/wOriginal;
                if(params3.topMargin>0) params3.topMargin = params3.topMargin*params.height/hOriginal;
                if(params3.width>0) params3.width = params3.width*params.width/wOriginal;
                if(params3.height>0) params3.height = params3.height*params.height/hOriginal;

                float sz;
                val = v_Ext.getTextSize();
                if (val > 0) {
                    // Text size in pixels scaled by the width ratio and font_Proc, e.g. 14 px with
                    // 1080/360 and 100 percent gives 42 px; the result is truncated to whole
                    // pixels.
                    sz = (int)(params.width * val * fontProc / (wOriginal*100));
                    v_Ext.setTextSize(TypedValue.COMPLEX_UNIT_PX,sz);
                }
                if(val > 0)
                    val = v_Ext.getTextSize();

            }catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        // Connection settings are stored as strings, and MyValue turns an unparsable port into 0;
        // each value is also copied into the activity Intent, and onResume reloads them all.
        UseLocal = (int)MyValue(sp.getString("UseLocal", "0"));
        LocalIP = sp.getString("LocalIP", "192.168.4.1");
        LanIP = sp.getString("LanIP", "192.168.1.2");
        LocalPort = (int)MyValue(sp.getString("LocalPort", "20123"));

        RemoteIP = sp.getString("RemoteIP", "0.0.0.0");
        RemotePort = (int)MyValue(sp.getString("RemotePort", "20124"));

        IDDevice = sp.getString("IDDevice", "0");
        BluetoothName = sp.getString("BluetoothName", "H-DISTILL");
        getIntent().putExtra("UseLocal", UseLocal);
        getIntent().putExtra("LanIP", LanIP);
        getIntent().putExtra("LocalIP", LocalIP);
        getIntent().putExtra("LocalPort", LocalPort);
        getIntent().putExtra("RemoteIP", RemoteIP);
        getIntent().putExtra("RemotePort", RemotePort);
        getIntent().putExtra("IDDevice", IDDevice);
        getIntent().putExtra("BluetoothName", BluetoothName);

        // textTypeConnection is still null at this point, so this call does nothing; the label is
        // filled in later by onResume.
        getTypeConnection();

        // Five slow ticks of start-up before the first read batch and the first poll.
        timeInit = 5;
        // Remote mode (1) polls less often by default: 30 slow ticks against 5.
        if(UseLocal!=1)
            sync_frequency = (int)MyValue(sp.getString("sync_frequency", "5"));
        else
            sync_frequency = (int)MyValue(sp.getString("sync_frequency_remote", "30"));

        outToast = sp.getBoolean("outToast",false);
        if (myTimer == null) {
            myTimer = new Timer();
        }

        dlgNastr  = new CustomDialogEditNastr();
        dlgSysInfo  = new CustomDialogSystemInfo();
        dlgEditText  = new CustomDialogEditText();

        // Progress dialog for queued requests; ProcessResult shows it while replies report
        // isNecess and sets its progress from countStack.
        pd = new ProgressDialog(this);

        pd.setTitle(getString(R.string.textWait1));
        pd.setMessage(getString(R.string.textWait2));
        // Устанавливаем стиль (как Horizontal)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Устанавливаем кнопки
        pd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.textClose), new DialogInterface.OnClickListener() {
            // Both buttons clear the local pending count so polling can resume; Cancel also queues
            // key 1000.
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;
            }
        });
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.textCanceled), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;
                toStackValue(0,0,1000,0,3);

            }
        });

        pd.setMax(80); //по умолчанию будет 80 команд в стеке
        btnTest = (Button)findViewById(R.id.buttonTestConnect);
        buttonOpenProcess  = (Button)findViewById(R.id.buttonOpenProcess);

        //блокировка кнопок
        switch_readonly = sp.getBoolean("switch_readonly",false);
        // When nastr_switch_on is set and observer mode is off, the process button starts disabled
        // until a version reply arrives; every process click method checks this button's enabled
        // state, so it serves as the connected flag.
        if(sp.getBoolean("nastr_switch_on",false)==true){
            if(switch_readonly==false) {
                buttonOpenProcess.setEnabled(false);
            }

        }

        context = this;
        digital_clock = (TextView) findViewById(R.id.textClock);
        digital_clockAndrioid = (TextView) findViewById(R.id.textClockAndroid);
        textNameProcess = (TextView) findViewById(R.id.textNameProcess);
        textNameProcess.setText(R.string.textWaiting);
        AndroidVersion = 0;
        textVersion = (TextView) findViewById(R.id.textVersion);
        textVersionApp = (TextView) findViewById(R.id.textVersionApp);
        textVersionApp.setText("1.89");
        textCountDs18 = (TextView)findViewById(R.id.textCountDs18);
        textMaxVoltsOut = (TextView)findViewById(R.id.textMaxVoltsOut);
        textTypeConnection = (TextView)findViewById(R.id.textTypeConnection);
        // запускаем
        timeNoGetData = sync_frequency - 1;
        timeReCheck = 0;
        NewUseLocal = -1;
        // The timer thread fires every 250 ms from now; it is cancelled in toCloseAll and
        // onDestroy.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 250);

        // создаем обработчик нажатия
        View.OnClickListener oclBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // по id определеяем кнопку, вызвавшую этот обработчик
                switch (v.getId()) {
                    case R.id.buttonTestConnect:
                        testConnect();
                        break;
                }
            }
        };

        // присвоим обработчик кнопке
        btnTest.setOnClickListener(oclBtn);
        context = this;
        // создаем AlertDialog
        ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.textConfirming);  // заголовок
        ad.setMessage(R.string.textStopServiceQuery); // сообщение
        ad.setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();

            }
        });
        ad.setNegativeButton(R.string.textNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toCloseAll();
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context,getString(R.string.textNoAccept),Toast.LENGTH_LONG).show();
            }
        });
        // Each drawer item opens its process through the process's click method.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                // The start destination is not listed, so returning home triggers nothing; if a
                // click method refuses for lack of connection, the drawer has still moved to that
                // destination.
                switch (destination.getId()) {
                    case R.id.nav_distillation: clickDistill1(null); break;
                    case R.id.nav_headdist: clickDistillGLV(null); break;
                    case R.id.nav_distpar: clickDistill3(null); break;
                    case R.id.nav_distfrac: ClickDistillFraction(null); break;
                    case R.id.nav_rect: clickRectif(null); break;
                    case R.id.nav_ndrf: clickNDRF(null); break;
                    case R.id.nav_emu: clickEMU(null); break;
                    case R.id.nav_brewing: clickBeer(null); break;
                    case R.id.nav_zatormuka: clickMuka(null); break;
                    case R.id.nav_zatorzerno: clickZerno(null); break;
                    case R.id.nav_hld: clickHLD(null); break;
                    case R.id.nav_nbk: clickNBK(null); break;
                    case R.id.nav_termostat: clickTermostat(null); break;
                    case R.id.nav_powerreg: clickPowerReg(null); break;
                }
            }
        });
    }

    /**
     * Remaining count of the connection test, shown on btnTest by Timer_Tick.
     */
    public int timeTestConnect = 0;

    /**
     * The first test turns on nastr_switch_on and switch_CRC, clears TimeLive so polling is not
     * held back, starts an 11-step button countdown and queues five reads, including version key
     * 510 whose reply enables the process button.
     */
    public void testConnect() {

        if(sp.getBoolean("nastr_switch_on",false)==false) {
            ed = sp.edit();
            ed.putBoolean("nastr_switch_on", true);
            ed.commit();
            ed = sp.edit();
            ed.putBoolean("switch_CRC", true);
            ed.commit();
        }

        ed = sp.edit();
        ed.putInt("TimeLive", 0);
        ed.commit();
        timeTestConnect = 11;
        toStackValue(0, 0, 510, 0, 5);
        toStackValue(0, 0, 511, 0, 5);
        toStackValue(0, 0, 425, 0, 5);
        toStackValue(0, 0, 287, 0, 5);
        toStackValue(0, 0, 314, 0, 3);
    }


    /**
     * Stops the background service before finishing, unlike the plain close path.
     */
    public void toChangeState(){
        Intent intent  = new Intent(this, HelloDistillerRemoteControlService.class);
        stopService(intent);
        toCloseAll();
    }

    /**
     * Cancelling the timer stops further ticks from queuing requests once the activity is
     * finishing.
     */
    public void toCloseAll(){
        myTimer.cancel();
        this.finish();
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
     * The label shows the mode's address and port: mode 2 pairs LanIP with LocalPort, mode 3 shows
     * only the Bluetooth name, and any other value leaves the old text; the null check covers
     * calls made before the view is found.
     */
    public void getTypeConnection()
    {
        if( textTypeConnection != null){
            if(UseLocal==0) textTypeConnection.setText(getString(R.string.textImmConnection)+LocalIP+":"+Integer.toString(LocalPort)+")");
            if(UseLocal==1) textTypeConnection.setText(getString(R.string.textRemoteConnection)+RemoteIP+":"+Integer.toString(RemotePort)+")");
            if(UseLocal==2) textTypeConnection.setText(getString(R.string.textLanConnection)+LanIP+":"+Integer.toString(LocalPort)+")");
            if(UseLocal==3) textTypeConnection.setText(getString(R.string.textBluetoothConnection)+BluetoothName+")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myTimer.cancel();
    }

    /**
     * Reloads settings each time the screen returns, so changes made in SettingsActivity, opened
     * from the menu, take effect here.
     */
    @Override
    protected void onResume() {

        setTheme(R.style.AppTheme);

        super.onResume();

        fontProc =  Integer.valueOf(sp.getString("font_Proc", "100"));
        if(fontProc<=0) fontProc = 100;
        getIntent().putExtra("fontProc" , fontProc);

        // UseLocal is parsed here with Integer.valueOf, so the stored string must be a whole
        // number; the IDDevice default differs from onCreate's, but both count as unset for the
        // version-reply check.
        UseLocal = Integer.valueOf(sp.getString("UseLocal", "0"));
        LocalIP = sp.getString("LocalIP", "192.168.4.1");
        LanIP = sp.getString("LanIP", "192.168.1.2");
        LocalPort = (int)MyValue(sp.getString("LocalPort", "20123"));
        RemoteIP = sp.getString("RemoteIP", "0.0.0.0");
        RemotePort= (int)MyValue(sp.getString("RemotePort", "20124"));
        IDDevice = sp.getString("IDDevice", "0123456789");
        BluetoothName = sp.getString("BluetoothName", "H-DISTILL");
        getIntent().putExtra("UseLocal", UseLocal);
        getIntent().putExtra("LanIP", LanIP);
        getIntent().putExtra("LocalIP", LocalIP);
        getIntent().putExtra("LocalPort", LocalPort);
        getIntent().putExtra("RemoteIP", RemoteIP);
        getIntent().putExtra("RemotePort", RemotePort);
        getIntent().putExtra("IDDevice", IDDevice);
        getIntent().putExtra("BluetoothName", BluetoothName);

        getTypeConnection();

        switch_readonly =  sp.getBoolean("switch_readonly",false);

        if(UseLocal!=1)
            sync_frequency = (int)MyValue(sp.getString("sync_frequency", "5"));
        else
            sync_frequency = (int)MyValue(sp.getString("sync_frequency_remote", "60"));
        outToast = sp.getBoolean("outToast",false);
        if(AndroidVersion!=0){
            // Cached pump-value key: the first two ID characters, the key number as four digits
            // and the index as two, e.g. ID AB12345678 gives AB026700; it needs an IDDevice of at
            // least two characters, and clearCash removes such eight-character keys.
            String key = IDDevice.substring(0, 2)+String.format("%04d", 267)+String.format("%02d", 0);
            UprNasosNBK = sp.getInt(key, 0);
        }
    }

    /**
     * E.g. 3725 gives 01:02:05; hours are not wrapped, so 90000 gives 25:00:00.
     */
    public String timeFromSeconds(int sec){
        int hours = sec / 3600;
        int minutes = (sec % 3600) / 60;
        int seconds = sec % 60;

        return String.format("%02d:", hours)+
                String.format("%02d:", minutes)+
                String.format("%02d", seconds);
    }

    /**
     * Only precisions 0, 1 and 2 are formatted and any other gives "0"; String.format uses the
     * default locale, so the decimal mark may be a comma, e.g. 1.8 with 2 gives 1.80 or 1,80.
     */
    public String MyFormat(Double val,int prec) {
        String myFormatPattern = "0";
        try {
            if(prec==0)
                myFormatPattern = String.format("%.0f", val);
            if(prec==1)
                myFormatPattern = String.format("%.1f", val);
            if(prec==2)
                myFormatPattern = String.format("%.2f", val);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFormatPattern;
    }

    /**
     * The int is widened to double, so 5 with precision 1 gives 5.0, or 5,0 in a comma locale.
     */
    public String MyFormat(int val,int prec) {
        String myFormatPattern = "0";
        try {
            if(prec==0)
                myFormatPattern = String.format("%.0f", (double) val);
            if(prec==1)
                myFormatPattern = String.format("%.1f", (double)val);
            if(prec==2)
                myFormatPattern = String.format("%.2f", (double)val);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFormatPattern;
    }

     /**
      * Handles one service reply: pending count and progress dialog, password replies, field and
      * Intent updates, the per-key switch, then the status views; all of it sits in one try, so a
      * malformed reply is printed and its remaining updates are skipped.
      */
     protected void ProcessResult(Intent data) {
        int k;
        try {
             // noRead values other than 0 and 2 count as fresh data and restart the poll
             // countdown.
             k = data.getIntExtra("noRead", 0);
             if ((k != 0) && (k != 2)) {
                 timeNoGetData = 0;
             }
             AndroidKey = data.getIntExtra("AndroidKey", 0);
             countStack = data.getIntExtra("countStack", 0);
             isNecess = data.getIntExtra("isNecess", 0);
             if (isNecess == 0) {
                 pd.dismiss();
             } else {
                 // The maximum only grows, e.g. max 80 with 120 pending raises it to 120; progress
                 // is max minus pending, so 80 and 30 give 50.
                 if (countStack > pd.getMax()) {
                     pd.setMax(countStack);
                 }

                 pd.setProgress(pd.getMax() - countStack);
                 pd.show();
             }
             // Password-change reply: the Profile text, with # removed, is split on commas and
             // needs at least five fields; field 3 is the status and field 4 the value, saved as
             // Password when the status contains "changed". It returns before the state copy and
             // the status refresh.
             if (AndroidKey == 1001){
                 String Profiles = data.getStringExtra("Profile");
                 Profiles = Profiles.replace("#", "");
                 Profiles = Profiles.trim();
                 String[] arr_prof = Profiles.split(",");
                 if(arr_prof[3].contains("changed")){
                     ed = sp.edit();
                     ed.putString("Password", arr_prof[4].trim());
                     ed.commit();
                 }
                 Toast.makeText(context, arr_prof[3] + ":" + arr_prof[4], Toast.LENGTH_LONG).show();
                 return;
             }

             scanNet = data.getIntExtra("scanNet", -5);

             // Extras missing from the reply keep the current field value as the default, but
             // nPopr and AndroidValue fall back to 0.
             AndroidInit = data.getIntExtra("AndroidInit", AndroidInit);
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

             // Mirrored into the activity Intent, the bag handed to dlgSysInfo below.
             getIntent().putExtra("IspReg", IspReg);
             getIntent().putExtra("StateMachine", StateMachine);
             getIntent().putExtra("temps1", temps1);
             getIntent().putExtra("temps2", temps2);
             getIntent().putExtra("temps3", temps3);
             getIntent().putExtra("temps4", temps4);
             getIntent().putExtra("temps5", temps5);

             if (AndroidKey != 0)
             switch (AndroidKey) {
                 // Version reply; a RemoteIP equal to either of two fixed addresses or shorter
                 // than ten characters is replaced by a fixed address, persisted and mirrored.
                 case 510:
                     AndroidVersion = AndroidValue;
                         getIntent().putExtra("AndroidVersion", AndroidVersion);
                         getIntent().putExtra("my_version", AndroidVersion);
                         if (RemoteIP.equals("0.0.0.0") || RemoteIP.equals("203.0.113.10") || (RemoteIP.length() < 10))
                         {
                             RemoteIP = "203.0.113.20";
                             ed = sp.edit();
                             ed.putString("RemoteIP", RemoteIP);
                             ed.commit();
                             getIntent().putExtra("RemoteIP", RemoteIP);
                         }
                         // If the device ID is unset and no assembly is under way (IDDeviceFnd
                         // shorter than 9), the ID is read as ten characters with key 304, one
                         // request per position 0 to 9; the ten-character seed keeps later version
                         // replies out of this branch.
                         if ((IDDevice.equals("0123456789") || (IDDevice.length() < 10))&&(IDDeviceFnd.length()<9)) {
                             IDDeviceFnd = "0000000000";
                             toStackValue(0, 0, 304, 0, 3);
                             toStackValue(0, 1, 304, 0, 3);
                             toStackValue(0, 2, 304, 0, 3);
                             toStackValue(0, 3, 304, 0, 3);
                             toStackValue(0, 4, 304, 0, 3);
                             toStackValue(0, 5, 304, 0, 3);
                             toStackValue(0, 6, 304, 0, 3);
                             toStackValue(0, 7, 304, 0, 3);
                             toStackValue(0, 8, 304, 0, 3);
                             toStackValue(0, 9, 304, 0, 3);

                         }

                     break;
                 // Each remaining key stores AndroidValue in its matching field and mirrors it
                 // into the activity Intent.
                 case 511:
                     ds1820_devices = AndroidValue;
                     getIntent().putExtra("ds1820_devices", ds1820_devices);
                     break;
                 case 508:
                     AndroidInit = AndroidValue;
                     getIntent().putExtra("AndroidInit", AndroidInit);
                     break;
                 case 424:
                     getIntent().putExtra("MaxIOut", AndroidValue);
                     break;
                 case 425:
                     MaxVoltsOut = AndroidValue;
                     getIntent().putExtra("MaxVoltsOut", MaxVoltsOut);
                     break;
                 // Key 437 also overwrites AndroidInit, and the value is published as Maxtemps1 to
                 // Maxtemps5 by nPopr plus one.
                 case 437:
                     AndroidInit = AndroidValue;
                     if((nPopr >= 0) && (nPopr < MAX_DS18B20)) {
                         getIntent().putExtra("Maxtemps" + Integer.toString(nPopr + 1), AndroidValue);
                     }
                     break;
                 // Splices the character whose code point is AndroidValue in at position nPopr,
                 // e.g. position 2 and value 65 put 'A' third; the reply for position 9 commits
                 // the whole string as IDDevice.
                 case 304:
                     if((nPopr >= 0) && (nPopr <= 9)){
                         try {
                             IDDeviceFnd = IDDeviceFnd.substring(0, nPopr)+ String.valueOf(Character.toChars(AndroidValue))+IDDeviceFnd.substring(nPopr + 1);
                             if(nPopr == 9){
                                 IDDevice = IDDeviceFnd;
                                 ed = sp.edit();
                                 ed.putString("IDDevice", IDDevice);
                                 ed.commit();
                                 getIntent().putExtra("IDDevice", IDDevice);
                             }
                         } catch ( Exception e ) {
                             e.printStackTrace();
                         }
                     }
                     break;
                case 287:
                    PowerOnePhase = AndroidValue;
                    getIntent().putExtra("PowerOnePhase", PowerOnePhase);
                    break;
                case 314:
                    if((nPopr >= 0) && (nPopr <= 2))
                        PowerPhase[nPopr] = AndroidValue;
                    getIntent().putExtra("PowerPhase" + Integer.toString(nPopr), PowerPhase[nPopr]);

                   break;
                 case 317:
                     if((nPopr >= 0) && (nPopr < MAX_DS18B20)) {
                         ds1820_nums[nPopr] = AndroidValue;
                         getIntent().putExtra("ds1820_nums" + Integer.toString(nPopr), ds1820_nums[nPopr]);
                     }
                     break;
                 case 267:
                     UprNasosNBK = AndroidValue;
                     getIntent().putExtra("UprNasosNBK", UprNasosNBK);
                     break;
                 case 225:
                     BeepEndProcess = AndroidValue;
                     getIntent().putExtra("BeepEndProcess", BeepEndProcess);
                     break;
                 case 226:
                     BeepStateProcess = AndroidValue;
                     getIntent().putExtra("BeepStateProcess", BeepStateProcess);
                     break;
                 case 227:
                     BeepKeyPress = AndroidValue;
                     getIntent().putExtra("BeepKeyPress", BeepKeyPress);
                     break;
                 case 230:
                     PeriodRefrServer = AndroidValue;
                     getIntent().putExtra("PeriodRefrServer", PeriodRefrServer);
                     break;
             }

             // Device clock from Seconds, shown as hours:minutes:seconds.
             digital_clockAndrioid.setText(timeFromSeconds(Seconds));
             // Status text precedence: not started (StateMachine 0 or 100) or the process name,
             // then the observer prefix, and finally "no connection" replaces everything while
             // AndroidVersion is 0.
             if ((StateMachine == 0) || (StateMachine == 100))
                 textNameProcess.setText(R.string.textNoStart);
             else
                 textNameProcess.setText(getString(R.string.textStarting) + GetName(IspReg));

             if( switch_readonly==true)
                 textNameProcess.setText(getString(R.string.textObserve) + textNameProcess.getText());

             if (AndroidVersion == 0) {
                 textNameProcess.setText(R.string.textNoConnection);
             } else {
                 // Versions below 1000 are shown in hundredths, e.g. 189 gives v 1.89; larger ones
                 // in thousandths, e.g. 1234 gives v 1.234; locale commas become dots.
                 k = AndroidVersion;
                 if ( AndroidVersion < 1000)
                 textVersion.setText("v " + MyFormat(Double.valueOf((double)k/100),2).replace(",","."));
                 else
                     textVersion.setText("v " + String.format("%.3f",(double)k/1000).replace(",","."));
             }

         textCountDs18.setText(""+ds1820_devices);
         textMaxVoltsOut.setText("" + MaxVoltsOut +" V");
         // The first non-zero version enables the process button, which all process click methods
         // require.
         if(AndroidVersion!=0) buttonOpenProcess.setEnabled(true);

         if (dlgSysInfo.getDialog() != null) {
             dlgSysInfo.onActivityResult(0, 0, getIntent());
         }

     } catch ( Exception e ) {
         e.printStackTrace();
     }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Replies arrive through the PendingIntent made in toStackValue with result code
            // STATUS_FINISH. Other codes are ignored.
            if (resultCode == STATUS_FINISH) {
                ProcessResult(data);
            }

        super.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * Adds one item, id 1, whose Intent opens SettingsActivity; onResume reloads what it changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Добавляем пункты меню в свой тулбар, используя MenuItem и задавая
        // название и интент
        MenuItem settingsMenuItem = menu.add(0, 1, 0, R.string.textSetting);
        Intent intent = new Intent(this, SettingsActivity.class);
        settingsMenuItem.setIntent(intent);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lets the up arrow or drawer toggle follow mAppBarConfiguration, falling back to the default
     * behaviour.
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Called before opening any process screen: TimeLive 10 holds back main-screen polling, which
     * is forced while the countdown sits at 2 and then resumes normally at 0.
     */
    public void blockRequestState(){

        ed = sp.edit();
        timeLive = 10;
        ed.putInt("TimeLive", timeLive);
        ed.commit();

    }
    /**
     * Starts the service once per request with LocalIP, LocalPort and IDDevice taken from the
     * current fields, plus a PendingIntent from createPendingResult; the reply returns through
     * onActivityResult and is processed only with STATUS_FINISH. An exception while starting is
     * printed and that request is dropped.
     */
    public void toStackValue(int pr,int nPopr,int key,int value,int time){
        try {
            Intent service = new Intent(this, HelloDistillerRemoteControlService.class);
            // поместим в интент PendingResult
            PendingIntent pendingIntent = createPendingResult(
                    TASK1_CODE, new Intent(), 0);
            service.putExtra("ServerIP", LocalIP);
            service.putExtra("ServerPort", LocalPort);
            service.putExtra("IDDevice", IDDevice);
            service.putExtra("pr", pr);
            service.putExtra("nPopr", nPopr);
            service.putExtra("Key", key);
            service.putExtra("Value", value);
            service.putExtra("Time", time);
            service.putExtra("pendingIntent", pendingIntent);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the five-argument form, plus IspRegNeed as IspReg and the Profile text;
     * okClickedChangePassword uses it.
     */
    public void toStackValue(int pr,int nPopr,int key,int value,int time,String Profiles){
        try {
            Intent service = new Intent(this, HelloDistillerRemoteControlService.class);
            // поместим в интент PendingResult
            PendingIntent pendingIntent = createPendingResult(
                    TASK1_CODE, new Intent(), 0);
            service.putExtra("ServerIP", LocalIP);
            service.putExtra("ServerPort", LocalPort);
            service.putExtra("IDDevice", IDDevice);
            service.putExtra("pr", pr);
            service.putExtra("nPopr", nPopr);
            service.putExtra("Key", key);
            service.putExtra("Value", value);
            service.putExtra("Time", time);
            service.putExtra("IspReg", IspRegNeed);
            service.putExtra("Profile", Profiles);
            service.putExtra("pendingIntent", pendingIntent);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the exit confirmation built in onCreate.
     */
    public void clickExit(View v){
        ad.show();
    }


    /**
     * Every process click method follows this pattern: refuse with a toast while the process
     * button is disabled, hold back polling, then open the screen with its process code, its name
     * from GetName, the scaling values and AndroidVersion.
     */
    public void clickBeer(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, BeerActivity.class);
        intent.putExtra("IspRegNeed" , 116);
        intent.putExtra("IspRegName" , GetName(116));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    /**
     * Codes 109, 111 and 119 all open RectificationActivity, so only the IspRegNeed extra differs
     * between them.
     */
    public void clickRectif(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, RectificationActivity.class);
        intent.putExtra("IspRegNeed" , 109);
        intent.putExtra("IspRegName" , GetName(109));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickEMU(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }

        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, RectificationActivity.class);
        intent.putExtra("IspRegNeed" , 119);
        intent.putExtra("IspRegName" , GetName(119));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    /**
     * Code 112 is the only one that opens NBKActivity.
     */
    public void clickNBK(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, NBKActivity.class);
        intent.putExtra("IspRegNeed" , 112);
        intent.putExtra("IspRegName" , GetName(112));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    //Название процесса по его коду
    public String GetName(int IspReg){
        // Codes 102 to 119 and 129 map to names; any other code, including 0 before a reply, gives
        // the default text.
        String IspRegName;
        switch (IspReg){
            case 129: IspRegName = getString(R.string.textTestProc);break;
            case 102: IspRegName = getString(R.string.textTermostat);break;
            case 103: IspRegName = getString(R.string.textRegPower);break;
            case 104: IspRegName = getString(R.string.textDistillProc);break;
            case 105: IspRegName = getString(R.string.textDistillGLVProc);break;
            case 106: IspRegName = getString(R.string.textDistillProc2);break;
            case 107: IspRegName = getString(R.string.textDistillProc3);break;
            case 108: IspRegName = getString(R.string.textZatorZernoProc);break;
            case 109: IspRegName = getString(R.string.textRectifProc);break;
            case 110: IspRegName = getString(R.string.textDistPar);break;
            case 111: IspRegName = getString(R.string.textNDRF);break;
            case 112: IspRegName = getString(R.string.textNBK);break;
            case 113: IspRegName = getString(R.string.textZatorMukaProc);break;
            case 114: IspRegName = getString(R.string.textHLDZatorProc);break;
            case 115: IspRegName = getString(R.string.textTimerMinute);break;
            case 116: IspRegName = getString(R.string.textBrewing);break;
            case 117: IspRegName = getString(R.string.textDistFrac);break;
            case 118: IspRegName = getString(R.string.textRectifFracProc);break;
            case 119: IspRegName = getString(R.string.textEmuProc);break;
            default: IspRegName = getString(R.string.textNoDefProc);break;
        }
        return IspRegName;
    }
    /**
     * STATUS_FINISH is the result code onActivityResult accepts.
     */
    public   static final int STATUS_START = 100;
    public   static final int STATUS_ENTER = 101;
    public   static final int STATUS_DATA = 102;

    public   static final int STATUS_FINISH = 200;

    /**
     * Codes 104, 105 and 110 all open DistillationActivity.
     */
    public void clickDistill1(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, DistillationActivity.class);
        intent.putExtra("IspRegNeed" , 104);
        intent.putExtra("IspRegName" , GetName(104));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickDistill3(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, DistillationActivity.class);
        intent.putExtra("IspRegNeed" , 110);
        intent.putExtra("IspRegName" , GetName(110));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickDistillGLV(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, DistillationActivity.class);
        intent.putExtra("IspRegNeed" , 105);
        intent.putExtra("IspRegName" , GetName(105));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    /**
     * Codes 108, 113 and 114 all open HLDActivity.
     */
    public void clickHLD(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, HLDActivity.class);
        intent.putExtra("IspRegNeed" , 114);
        intent.putExtra("IspRegName" , GetName(114));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickZerno(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, HLDActivity.class);
        intent.putExtra("IspRegNeed" , 108);
        intent.putExtra("IspRegName" , GetName(108));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }

    /**
     * Codes 102, 103 and 115 all open PowerTermActivity.
     */
    public void clickTermostat(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, PowerTermActivity.class);
        intent.putExtra("IspRegNeed" , 102);
        intent.putExtra("IspRegName" , GetName(102));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickMinuteTimer(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, PowerTermActivity.class);
        intent.putExtra("IspRegNeed" , 115);
        intent.putExtra("IspRegName" , GetName(115));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickPowerReg(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, PowerTermActivity.class);
        intent.putExtra("IspRegNeed" , 103);
        intent.putExtra("IspRegName" , GetName(103));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickMuka(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, HLDActivity.class);
        intent.putExtra("IspRegNeed" , 113);
        intent.putExtra("IspRegName" , GetName(113));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    /**
     * Restarts the timeOpenActivity countdown at 15 slow ticks.
     */
    public void    activityMyLive(){
        timeOpenActivity = 15;
    }
    /**
     * A mode change queues the switch command at once (key 204, value 12, 11 or 13 for modes 0, 1,
     * 2; none for mode 3), resets the test button and scanNet, and parks the new mode in
     * NewUseLocal with a five-tick wait that Timer_Tick ends by committing it; picking the current
     * mode does nothing.
     */
    public void okClickedNastr(int useLocal,String LocalIP,int LocalPort,String RemoteIP,
                               int RemotePort,int BeepStateProcess,int BeepEndProcess,int BeepKeyPress){
        if(useLocal!=UseLocal){
            btnTest.setText(getString(R.string.textTestConn));
            scanNet = -1;
            if (useLocal==0){ toStackValue(1,0,204,12,30);}
            if (useLocal==1) { toStackValue(1,0,204,11,30);}
            if (useLocal==2) { toStackValue(1,0,204,13,30);}

            if(UseLocal!=useLocal) {//переключение откладываем до истечения timeReCheck
                NewUseLocal = useLocal;
                timeReCheck = 5;
                if((UseLocal == 3)||(NewUseLocal == 3)){
                    timeReCheck = 5;
                }
            }
        }

    }
    /**
     * Sends the three beep settings as writes to keys 225, 226 and 227 and echoes them to the
     * settings dialog with RESULT_PVK; the dialog receives the state value under the key spelled
     * BeepStateProsess.
     */
    public void okClickedSound(int BeepStateProcess,int BeepEndProcess,int BeepKeyPress){
        this.BeepStateProcess = BeepStateProcess;
        this.BeepEndProcess = BeepEndProcess;
        this.BeepKeyPress = BeepKeyPress;
        toStackValue(1,0,225,BeepEndProcess,5);
        toStackValue(1,0,226,this.BeepStateProcess,5);
        toStackValue(1,0,227,this.BeepKeyPress,5);
        Intent myintent = new Intent();
        myintent.putExtra( "UprNasosNBK", UprNasosNBK);
        myintent.putExtra( "BeepStateProsess",this.BeepStateProcess);
        myintent.putExtra( "BeepEndProcess",this.BeepEndProcess);
        myintent.putExtra( "BeepKeyPress",this.BeepKeyPress);
        dlgNastr.onActivityResult(RESULT_PVK, RESULT_PVK, myintent);

    }

    /**
     * Removes ~ > < / \ ; and , (characters used as separators in the Profile text and the reply)
     * and trims; at least 5 characters must remain, e.g. " ab;c,d " becomes "abcd" and is refused.
     * An empty old password is sent as a single space, and the request goes as key 1001 with pr 9.
     */
    public void okClickedChangePassword(String pass1,String pass2){
        pass2 = pass2.replace("~", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace(">", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace("<", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace("/", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace("\\", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace(";", "");
        pass2 = pass2.trim();
        pass2 = pass2.replace(",", "");
        pass2 = pass2.trim();
        if(pass2.length()<5){
            Toast.makeText(context, getString(R.string.textWarn4sym) +":"+pass2, Toast.LENGTH_LONG).show();
            return;
        }
        if(pass1.length()==0) pass1 = " ";
        int k = 1;
        int k2 = 0;
        String Profiles = "PASS~"+pass1+"~"+pass2+"~"+Integer.toString(k)+";"+Integer.toString(k2);
        toStackValue(9, 0, 1001, 0, 3, Profiles);
    }
    /**
     * Writes selected preferences to the slot file under external storage, plus path_save if set,
     * one key:value per line, replacing any old file; kept are keys containing CountR or CountP
     * and values longer than 10 characters that contain ';'. Errors such as a missing folder are
     * shown as a toast.
     */
    public void saveNastr() {
        File sdPath;
        PrintWriter pw2;
        FileWriter myFW2;
        File myFile2;
        String mStr;
        String path_save;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        path_save = sp.getString("path_save", "");

        sdPath = Environment.getExternalStorageDirectory();
        mStr = sdPath.toString();
        if (path_save.trim().length() > 0) mStr += "/" + path_save;
        try {

            sdPath = new File(mStr);
            // E.g. NumSave 7 gives HelloDistillerSave007.txt.
            myFile2 = new File(sdPath, "HelloDistillerSave" + String.format("%03d", NumSave) + ".txt");
            myFW2 = new FileWriter(myFile2);
            pw2 = new PrintWriter(myFW2);
            Map<String, ?> keys2 = sp.getAll();
            for (Map.Entry<String, ?> entry2 : keys2.entrySet()) {
                if ((entry2.getKey().contains("CountR")) || (entry2.getKey().contains("CountP")) ||
                        ((entry2.getValue().toString().length() > 10) && (entry2.getValue().toString().contains(";"))))
                    pw2.println(entry2.getKey() + ":" + entry2.getValue().toString());
            }
            pw2.close();
            myFW2.close();
            Toast.makeText(context, getString(R.string.textSaving)+myFile2.toString(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the slot file back line by line, splitting at the first colon, which must come after
     * index 1; keys containing Count are stored as ints, and other lines only if their value
     * passes the same length and ';' test as saving. Each entry is committed at once, so a bad
     * number stops the load with the earlier lines already applied.
     */
    public void loadNastr() {
        File sdPath;
        FileReader myFR2 = null;
        Scanner myInput2;
        File myFile2;
        String myString2;
        String mStr;
        Integer colinv;
        String path_save;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        path_save = sp.getString("path_save", "");

        sdPath = Environment.getExternalStorageDirectory();
        mStr = sdPath.toString();
        if (path_save.trim().length() > 0) mStr += "/" + path_save;
        try {

            sdPath = new File(mStr);
            myFile2 = new File(sdPath, "HelloDistillerSave" + String.format("%03d", NumSave) + ".txt");
            myFR2 = new FileReader(myFile2);
            myInput2 = new Scanner(myFR2);

            while (myInput2.hasNextLine()) {
                myString2 = myInput2.nextLine();
                colinv = myString2.indexOf(":");
                if (colinv > 1) {
                    mStr = myString2.substring(0, colinv);
                    myString2 = myString2.substring(colinv + 1);
                    if (mStr.contains("Count")) {
                        ed = sp.edit();
                        ed.putInt(mStr, Integer.valueOf(myString2));
                        ed.commit();

                    } else {
                        if ((myString2.length() > 10) && (myString2.contains(";"))) {
                            ed = sp.edit();
                            ed.putString(mStr, myString2);
                            ed.commit();

                        }
                    }
                }
            }
            myFR2.close();

            Toast.makeText(context, getString(R.string.textReading)+myFile2.toString(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // myFR2 is still null when opening the file failed; the inner catch absorbs the
            // resulting exception.
            try { myFR2.close(); } catch (Exception e2) { }
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * sSave is the slot number and must be an integer string; the dialog is told the slot with
     * RESULT_SAVED first, then a val above 0 saves and anything else loads.
     */
    public void okClicked(String sSave,Double val){
        NumSave = Integer.valueOf(sSave);
        Intent myintent = new Intent();
        myintent.putExtra( "NumSave", NumSave);
        dlgNastr.onActivityResult(RESULT_SAVED, RESULT_SAVED, myintent);
        if(val>0)
            saveNastr();
        else
            loadNastr();
    }
    /**
     * The pump setting is written as key 267 and echoed to the dialog only when enabled; the
     * per-phase power is always written as key 287, truncated to int, e.g. 2.7 gives 2.
     */
    public void okClickedNBK(int Upr,boolean isEnabled,double PowerOnePhase){

        Intent myintent = new Intent();
        if(isEnabled) {
            UprNasosNBK = Upr;
            toStackValue(1, 0, 267, UprNasosNBK, 5);
            myintent.putExtra("UprNasosNBK", UprNasosNBK);
            myintent.putExtra("BeepStateProsess",BeepStateProcess);
            myintent.putExtra("BeepEndProcess",BeepEndProcess);
            myintent.putExtra("BeepKeyPress",BeepKeyPress);
            dlgNastr.onActivityResult(RESULT_PVK, RESULT_PVK, myintent);
        }

        this.PowerOnePhase = (int) PowerOnePhase;
        toStackValue(1, 0, 287, this.PowerOnePhase, 5);

        myintent.putExtra("PowerOnePhase", this.PowerOnePhase);


    }

    public void callNastr() {
        // The local name sp hides the preferences field inside this method.
        flOpen = false;
        // Current settings reach the settings dialog as its fragment tag: fifteen ';'-separated
        // fields in the order mode, local IP, local port, remote IP, remote port, three beep
        // values, version, five sensor numbers and pump value, so any parser of the tag must match
        // this order.
        String  sp = Integer.toString(UseLocal)+";"+LocalIP+";"+Integer.toString(LocalPort)+";"+RemoteIP+";"+
                Integer.toString(RemotePort)+";"+Integer.toString(BeepStateProcess)+";"+Integer.toString(BeepEndProcess)+";"+Integer.toString(BeepKeyPress)+";"+
                Integer.toString(AndroidVersion)+";"+Integer.toString(ds1820_nums[0])+";"+Integer.toString(ds1820_nums[1])+";"+Integer.toString(ds1820_nums[2])+";"+
                Integer.toString(ds1820_nums[3])+";"+Integer.toString(ds1820_nums[4])+";"+Integer.toString(UprNasosNBK);
        dlgNastr.show(getFragmentManager(), sp);
    }

    /**
     * Reads tempNum0 to tempNum4 (missing ones become 0), writes each as key 317 with its index as
     * nPopr, and passes the same Intent to the dialog with RESULT_OK.
     */
    public void okClickedtempsNum(Intent data){
        int i = 0;
        for(i=0;i<MAX_DS18B20;i++){
            ds1820_nums[i] = data.getIntExtra("tempNum"+Integer.toString(i), 0);
        }
        for(i=0;i<MAX_DS18B20;i++){
            toStackValue(1, i, 317, ds1820_nums[i], 3);
        }

        dlgNastr.onActivityResult(RESULT_OK, RESULT_OK, data);
    }


    public void  clickNastr(View v) {
        callNastr();

    }


    /**
     * Code 117 opens its own DistillationActivFrac screen.
     */
    public void ClickDistillFraction(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, DistillationActivFrac.class);
        intent.putExtra("IspRegNeed" , 117);
        intent.putExtra("IspRegName", GetName(117));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }
    public void clickNDRF(View v){
        if (buttonOpenProcess.isEnabled()==false) {
            Toast.makeText(context, getString(R.string.textNoConnection), Toast.LENGTH_LONG).show();
            return;
        }
        blockRequestState();
        flOpen = false;
        Intent intent  = new Intent(this, RectificationActivity.class);
        intent.putExtra("IspRegNeed" , 111);
        intent.putExtra("IspRegName" , GetName(111));
        intent.putExtra("fontProc" , fontProc);
        intent.putExtra("wOriginal" , wOriginal);
        intent.putExtra("hOriginal" , hOriginal);
        intent.putExtra("wPixels" , wPixels);
        intent.putExtra("AndroidVersion" , AndroidVersion);
        this.startActivity(intent);
    }

    /**
     * Three requests in this order: key 505 at index 32 set to 1, a key-0 request with time 1,
     * then key 505 back to 0; unlike the process clicks it does not check the connection button.
     */
    public void clickRCBO(View v){
        toStackValue(1,32,505,1,3);
        toStackValue(0,0,0,0,1);
        toStackValue(1,32,505,0,3);
    }

    public void clickMenu(View v){
        drawer.openDrawer(3); //3 = Gravity.LEFT
    }

    /**
     * While shown, ProcessResult keeps this dialog updated from each reply.
     */
    public void clickSysInfo(View v){

        dlgSysInfo.show(getFragmentManager(),"0");

    }
    /**
     * After confirmation, removes every preference key of exactly eight characters whose last six
     * characters parse as a non-zero number, e.g. AB026700 from onResume since 026700 is 26700;
     * AB000000 and keys with non-numeric tails stay because MyValue gives 0 for them. Each removal
     * is committed separately.
     */
    public void clearCash() {
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.textConfirming);  // заголовок
        ad.setMessage(getString(R.string.textClearCashQuery)); // сообщение
        ad.setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Map<String, ?> keys2 = sp.getAll();
                double val;
                for ( String entry2 : keys2.keySet()) {
                    if (entry2.length()==8){
                        try {
                            val = MyValue(entry2.substring(2, 8));
                            if (val!=0){
                                ed = sp.edit();
                                ed.remove(entry2);
                                ed.commit();
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Toast.makeText(context, getString(R.string.textClearCashComplete), Toast.LENGTH_LONG).show();
            }
        });
        ad.setNegativeButton(R.string.textNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context,getString(R.string.textNoAccept),Toast.LENGTH_LONG).show();
            }
        });
        ad.show();
    }
    /**
     * Hands the title and the current LanIP to the text dialog through the activity Intent extras
     * NameValue and InputValue.
     */
    public void clickTypeConn(View v){
        getIntent().putExtra("NameValue", getString(R.string.pref_title_LanIP_name) );
        getIntent().putExtra("InputValue" , LanIP);
        dlgEditText.show(getFragmentManager(),"");
    }
    /**
     * Stores the new LAN address in preferences and the activity Intent, then refreshes the
     * connection label.
     */
    public void okClickedLocalIP(String txt){
        LanIP = txt;
        ed = sp.edit();
        ed.putString("LanIP", LanIP);
        ed.commit();
        getIntent().putExtra("LanIP", LanIP);
        getTypeConnection();

    }
    public void Click1(View v){


    }
}
