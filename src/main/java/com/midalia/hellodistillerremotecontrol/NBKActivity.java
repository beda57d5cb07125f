/*
 * Shows and edits the live status of one remote device process, and sends every read and write to
 * HelloDistillerRemoteControlService as a single queued command built by toStackValue. Replies
 * come back as pending results to onActivityResult. ProcessResult copies each key's value into a
 * field, mirrors it into the activity's own intent extras for the dialogs, and redraws the screen
 * according to StateMachine. A 125 ms timer, run on the UI thread, asks for status again when no
 * fresh data has arrived for sync_frequency seconds and the last reply reported an empty queue.
 * Edit handlers set NeedAndroidKey and NeednPopr before opening a dialog, and the dialog's
 * callbacks write the new values back through toStackValue.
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
 * Holds the last known device values in public fields so the dialogs can read them. All updates to
 * these fields happen on the UI thread: replies arrive through onActivityResult, and timer ticks
 * are posted with runOnUiThread.
 */
public class NBKActivity extends AppCompatActivity {
    /**
     * sp is the default shared preferences, and it is read again in onResume. ed is reused by
     * every method that writes preferences, and each of those methods commits before it returns.
     */
    SharedPreferences sp;
    public SharedPreferences.Editor ed;
    /**
     * ServerIP, ServerPort and IDDevice are loaded from preferences in onCreate and onResume, and
     * each toStackValue call copies them into its command.
     */
    public String ServerIP;
    int ServerPort;
    public String IDDevice;
    /**
     * These labels show device values. Each one is found by id in onCreate, so ProcessResult may
     * only run after onCreate has set them.
     */
    TextView StrPower, StrPowerDistill, StrPress, StrPressAlarm, StrTemp4, StrTemp5,StrTempTSA, StrTemp1, StrTemp2, StrTemp3, StrEndDistill,StrEndRazgon, digital_clock, StrProcessName, TextMixer, Voda, Speed,TexttempDeflNBK;
    /**
     * These are device settings, each filled by ProcessResult from the reply to one key. tEndNBK
     * starts at 980, and ProcessResult forces it back to 980 when my_version is below 5026.
     */
    public int Power=0, PowerNBK=0, MaxPressByPeriod=0, SpeedNBKDst=0,MAX_TEMP_TSA=0, UprNasosNBK=0, tempEndDistill=0, tempDeflBegDistil=0,  TimeDop1 = 0,tempDeflNBK=0,time2=0,tEndNBK=980;
    /**
     * These hold one entry per phase (indices 0 to 2). PowerPhase is filled from key 314 and
     * KtPhase from key 315. KtPhase starts at 100 and PowerPhase at 0, and onCreate sets both
     * arrays again.
     */
    public int[] PowerPhase = new int[3];
    public int[] KtPhase = new int[3];

    /**
     * NameParam, flEdit and StateEdit are not read anywhere in this class.
     */
    public String NameParam;
    public boolean flEdit=false;
    public int StateEdit=0;
    /**
     * These are status values copied from every reply. If a reply lacks one of them, its current
     * value is kept. temps1 to temps5 and U_MPX5010 are shown divided by 10, so 785 is displayed
     * as 78.5.
     */
    public int AndroidInit, AlarmMPX5010, IspReg, IspRegNeed, StateMachine, DispDopInfo, temps1=0, temps2=0, temps3=0, temps4=0, temps5=0, UstPower=0, U_MPX5010=0,U_VODA=0,U_UROVEN=0, U_GLV=0, Seconds=0,nPopr=0, AndroidKey=0, AndroidValue=0, P_MPX5010=0, poprT1=0, poprT2=0, poprT3=0,poprT4=0,poprT5=0 ;
    /**
     * StatePrev is the StateMachine seen on the previous reply, and ProcessResult uses it to
     * notice a state change and read eight keys again.
     */
    public int  SecTempPrev=0,StatePrev=0,SecondsEnd=0;
    TextView textVODA, textURV, textProfile,textPressAtm,textTempProliv;
    /**
     * NeedAndroidKey and NeednPopr must be set before dlg1 is shown, because okClicked writes the
     * dialog's value to that key and that index. NeedAndroidValue keeps the last value written.
     */
    public int NeednPopr, NeedAndroidValue,  NeedAndroidKey, TimePressAtm=0;
    public int FlAvtonom, NaprPeregrev;
    /**
     * BeepStateProcess comes from key 226 and is stored after a cast to char. ProcCorrPress1 and
     * ProcCorrPress2 come from keys 283 and 284.
     */
    int BeepStateProcess, ProcCorrPress1=0,ProcCorrPress2=0;
    /**
     * ad is the single Yes/No confirmation dialog. Its message is replaced before each show, and
     * Yes runs toChangeState with the current StateNext.
     */
    AlertDialog.Builder ad;
    Context context;
    String title, button1String,button2String,message;
    Timer myTimer;
    PendingIntent pi1;
    public DialogFragment dlg1, dlgNastrFraciton;
    public DialogFragment dlgNastrTEN;
    public DialogFragment dlgNastrNBK, dlgNastrVoda;
    public DialogFragment dlgNastrMixer, dlgPressAtm;
    public DialogFragment dlgListProfile;
    /**
     * countStack is the queue length from the last reply. The timer sends nothing while it is
     * above zero, and the progress dialog buttons reset it to 0. isNecess, when above zero, shows
     * the progress dialog and blocks the edit handlers.
     */
    public boolean flNeedRead, flNeedWrite;
    /**
     * timeNoGetData counts timer seconds since the last reply whose noRead was neither 0 nor 2.
     * waitReadWrite is not used here.
     */
    int waitReadWrite, timeNoGetData;
    public int countStack, isNecess;
    ProgressDialog pd;
    /**
     * wOriginal and hOriginal are the size the layout was designed for, and wPixels is the target
     * width. All of them, along with fontProc and my_version, come from the starting intent and
     * default to 100.
     */
    public int wOriginal, hOriginal, wPixels, fontProc,my_version;
    /**
     * timeSession is lowered by one each timer second until it reaches 0. Nothing in this class
     * sets it.
     */
    public int timeSession;
    int tempProlivNBK=0;
    public int  StateNext;// следующее состояние после подтверждения
    boolean flNoCommand, outToast;
    /**
     * mCurrentPeriod counts timer seconds. sync_frequency is the number of seconds without data
     * before status is asked for again. cntRefresh starts at 5, so the first timer tick already
     * writes TimeLive.
     */
    int CountFractionDist=0, mCurrentPeriod = 0, sync_frequency = 0,cntRefresh=5;
    String IspRegName="";
    /**
     * timeRefrParam is raised each timer second but is not read here.
     */
    int timeRefrParam=10;
    /**
     * CntTimer counts 125 ms ticks and goes back to 0 after the ninth, so a timer "second" is
     * really 9 × 125 = 1125 ms.
     */
    int CntTimer=0; // счетчик для таймера
    Button btnStart;
    Button buttonMinus60, buttonPlus60;
    /**
     * These arrays hold eight fraction slots each, written by okClickedFraction and filled from
     * keys 312, 3121 and 3122 indexed by nPopr.
     */
    public int[] TempFractionDist = new int[8];
    public int[] PowerFractionDist = new int[8];
    public int[] AngleFractionDist = new int[8];
    /**
     * typeProfile prefixes every profile preference key, giving names such as NBKr00,
     * CountProfileNBKr, ProfileNBKr and ProfileNameSNBKr.
     */
    String typeProfile="NBKr";
    int NumProfile=0, urv_GLV=0, urv_URV=0, urv_VODA=0;
    /**
     * PressAtm defaults to 760 until key 439 is read. minPressNBK and deltaPressNBK together give
     * the pressure target shown in state 6.
     */
    public int minPressNBK=0, deltaPressNBK=0, timePressNBK=0,PressAtm=760;
    /**
     * tempP and timeP have 16 slots, indexed by nPopr from replies to keys 302 and 3021. Only slot
     * 0 is shown and edited here.
     */
    public    int[] tempP = new int[16];
    public    int[] timeP = new int[16];
    /**
     * time2Old is the time2 from the previous reply in states 6 and 7. When time2 falls below it,
     * that counts as a reset, and key 403 is read again.
     */
    public int time2Old=0;
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            // Runs every 125 ms. The block below runs on every ninth tick and advances the
            // second-based counters.
            CntTimer++;
            try {
                if (CntTimer > 8) {
                    mCurrentPeriod++;
                    timeRefrParam++;
                    CntTimer = 0;
                    // timeSession stops at zero and never goes negative.
                    if(timeSession>0) timeSession--;
                    else timeSession=0;
                    timeNoGetData++;
                    cntRefresh++;
                }
                // About every five timer seconds this writes TimeLive as sync_frequency + 5; for
                // example, a sync_frequency of 5 stores 10.
                if(cntRefresh>=5){
                     ed = sp.edit();
                     ed.putInt("TimeLive",sync_frequency+5);
                    ed.commit();
                    cntRefresh=0;
                }
                // This check runs on every 125 ms tick, not once a second. So after data goes
                // stale while the queue is busy, the request goes out on the first tick that sees
                // countStack at or below 0.
                if(timeNoGetData>sync_frequency) { // долго нет данных
                    	if(countStack<=0) { // ждем пока освободится стек
                            // TimeDop1 counts stale-data rounds, so key 439 is read again only on
                            // every sixth round. SetupRead resets TimeDop1 to 0.
                            TimeDop1++;
                            if (TimeDop1 > 5) {
                                toStackValue(0, 0, 439, 0, 1);
                                TimeDop1 = 0;
                            }
							// The key read again depends on the state: states 0, 1, 2, 3, 5 and 6
							// read 405, while states 4 and 100 and any other state read 411.
							// States 0 to 2 and 4 pass time 3, and the rest pass 1.
							switch (StateMachine) {
								case 0:
								case 1:
								case 2:
									toStackValue(5, 0, 405, 0, 3);
									break;
								case 6:
									toStackValue(5, 0, 405, 0, 1);
									break;
								case 5:
									toStackValue(5, 0, 405, 0, 1);
									break;
								case 3:
									toStackValue(5, 0, 405, 0, 1);
									break;
								case 4:
									toStackValue(5, 0, 411, 0, 3);
									break;
								case 100:
									toStackValue(5, 0, 411, 0, 1);
									break;
								default:
									toStackValue(5, 0, 411, 0, 1);
							}
						if(outToast)Toast.makeText(context, getString(R.string.textRequetsStateToTime),  Toast.LENGTH_LONG).show();
						// Resetting here, and not when the reply arrives, means that if no reply
						// comes the next request waits another sync_frequency seconds.
						timeNoGetData=0;
					}
                }
            } catch (Exception e) {
                // An exception skips the rest of the tick, but the timer keeps running.
                e.printStackTrace();
            }
        }
    };
    /**
     * Parses a decimal string after turning a comma into a dot, so "12,5" gives 12.5. If neither
     * attempt parses, for example on text or null, it returns 0.0.
     */
    public double MyValue(String sVal)
    {
        double dtmp = 0.0;
        try {
            dtmp = Double.valueOf(sVal.replace(",","."));
        } catch (Exception e) {
            try {
                dtmp = Double.valueOf(sVal.replace(".",","));
            }
            catch (Exception ee) {
                e.printStackTrace();
            }
        }
        return dtmp;
    }
    /**
     * Returns 0 for null or any text that is not a plain integer, so "12.5" gives 0. DecodeProfile
     * depends on this so that bad fields become 0 instead of throwing.
     */
    public int MyValueI(String sVal)
    {
        int dtmp = 0;
        try {
            dtmp = Integer.valueOf(sVal);
        } catch (Exception e) {
        }
        return dtmp;
    }
    /**
     * Only dig 0, 1 or 2 is formatted. Any other value, or a formatting failure, returns "0".
     * String.format uses the default locale, so 2.5 with dig 1 may come out as "2,5".
     */
    public String MyFormat(Double value, int dig){
        String res="0";
        try {
            if(dig==0)res = String.format("%.0f",value);
            if(dig==1)res = String.format("%.1f",value);
            if(dig==2)res = String.format("%.2f",value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * This is the same as the Double version but widens the int first, so 5 with dig 1 gives
     * "5.0". With dig 0 it gives the plain integer, which is the form CodeProfile stores.
     */
    public String MyFormat(int value, int dig){
        String res="0";
        try {
            if(dig==0)res = String.format("%.0f",(double)value);
            if(dig==1)res = String.format("%.1f",(double)value);
            if(dig==2)res = String.format("%.2f",(double)value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the content view is inflated with it.
        setTheme(R.style.AppTheme2);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_nbk);
        // This sets the phase defaults again before any reply, so a profile saved before key 314
        // and 315 arrive holds 0 power and 100 coefficients.
        for (int i = 0; i < 3; i++){ // Настроечные параметры фаз
            PowerPhase[i] = 0;
            KtPhase[i] = 100;
        }
        String strConfirming = getString(R.string.textConfirming);
        String strConfirm = getString(R.string.textConfirm);
        String strYes = getString(R.string.textYes);
        String strNo = getString(R.string.textNo);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout relVodokan = (RelativeLayout) findViewById(R.id.RelNBK);
        ViewGroup.LayoutParams rel = relVodokan.getLayoutParams();
        double dtmp = 0.0;
        RelativeLayout.LayoutParams params= null;
        fontProc=getIntent().getIntExtra("fontProc",100);
        wOriginal=getIntent().getIntExtra("wOriginal",100);
        hOriginal=getIntent().getIntExtra("hOriginal",100);
        wPixels=getIntent().getIntExtra("wPixels",100);
        my_version=getIntent().getIntExtra("AndroidVersion",100);
        // The layout's height keeps the designed aspect ratio. With wOriginal 480, hOriginal 800
        // and wPixels 1080, the height is 1080 × 800 / 480 = 1800.
        rel.width = wPixels;
        rel.height = rel.width * hOriginal / wOriginal;
        TextView tempForScale;
        // масштабирование элементов под ширину экрана
        for (int i = 0; i < relVodokan.getChildCount(); i++) {
            // Every direct child of RelNBK must be a TextView or a subclass such as Button, or
            // this cast throws and onCreate fails.
            tempForScale = (TextView) relVodokan.getChildAt(i);
            params = (RelativeLayout.LayoutParams) tempForScale.getLayoutParams();
            // Only positive values are scaled, so special size values such as MATCH_PARENT (-1)
            // and WRAP_CONTENT (-2) are left alone. With width 1080 and wOriginal 480, a
            // leftMargin of 100 becomes 225, since integer division truncates.
            if (params.leftMargin > 0) params.leftMargin = params.leftMargin * rel.width / wOriginal;
            if (params.topMargin > 0) params.topMargin = params.topMargin * rel.height / hOriginal;
            if (params.width > 0) params.width = params.width * rel.width / wOriginal;
            if (params.height > 0) params.height = params.height * rel.height / hOriginal;
            dtmp = tempForScale.getTextSize();
            if (dtmp > 0) {
                // The text scales with width and fontProc. A 20 px text with width 1080, fontProc
                // 100 and wOriginal 480 gives 20 × 1080 × 100 / 48000 = 45 px.
                dtmp = (dtmp * rel.width  * fontProc / (wOriginal*100));
                tempForScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) dtmp);

            }
        }
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        // The stored port must be an integer string, because Integer.valueOf here is not inside a
        // try.
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        // This must run before GetNameProfile below, so that a list stored under the old keys is
        // already under the typeProfile keys.
        ConvertOldProfile(); // если старый профиль то скопируем
        int flRemoteCont = Integer.valueOf(sp.getString("UseLocal", "0"));
        // UseLocal equal to 1 selects the remote interval, which defaults to 60 seconds; any other
        // value uses the local one, which defaults to 5. A fractional value such as "7,5" is cut
        // to 7.
        if (flRemoteCont != 1) sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        else sync_frequency =(int)MyValue(sp.getString("sync_frequency_remote", "60"));
        outToast = sp.getBoolean("outToast", false);
        StrPower = (TextView) findViewById(R.id.textPower);
        StrPowerDistill = (TextView) findViewById(R.id.textPowerDistill);
         StrEndDistill = (TextView) findViewById(R.id.textEndDistill);
        digital_clock = (TextView) findViewById(R.id.textClock);
        StrTemp1 = (TextView) findViewById(R.id.textTemp1);
        StrTemp2 = (TextView) findViewById(R.id.textTemp2);
        StrTemp3 = (TextView) findViewById(R.id.textTemp3);
        StrTemp4 = (TextView) findViewById(R.id.textTemp4);
        StrTemp5 = (TextView) findViewById(R.id.textTemp5);
        this.StrTempTSA = (TextView)findViewById( R.id.textTempTSA);
        StrPress = (TextView) findViewById(R.id.textPress);
        StrPressAlarm = (TextView) findViewById(R.id.textPressAlarm);
        StrProcessName = (TextView) findViewById(R.id.textProcessName);
        StrEndRazgon = (TextView) findViewById(R.id.textEndRazgon);
        TextMixer = (TextView) findViewById(R.id.textViewMixer);
        this.textTempProliv = (TextView) findViewById(R.id.textTempProliv);
        Voda = (TextView) findViewById(R.id.textVoda);
        Speed = (TextView) findViewById(R.id.textSpeed);
        TexttempDeflNBK = (TextView) findViewById(R.id.textTempDeflNBK);
        Intent intent = getIntent();
        // IspRegNeed is the program this screen controls. Every command carries it, and
        // ProcessResult compares it with the device's IspReg.
        IspRegNeed = intent.getIntExtra("IspRegNeed", 0);
        IspRegName = intent.getStringExtra("IspRegName");
        setTitle(IspRegName);
        btnStart = (Button) findViewById(R.id.buttonStart);
        buttonPlus60 = (Button) findViewById(R.id.buttonPlus60);
        buttonMinus60 = (Button) findViewById(R.id.buttonMinus60);
        this.textURV = (TextView) findViewById(R.id.textURV);
        this.textVODA = (TextView) findViewById(R.id.textVODA);
        dlg1 = new CustomDialogFragment();
        dlgNastrFraciton = new CustomDialogFractionDist();
        dlgNastrTEN = new CustomDialogEditPowerTEN();
        dlgNastrVoda = new  CustomDialogEditNastrVoda();
        dlgNastrMixer = new  CustomDialogEditMixer();
        dlgNastrNBK = new  CustomDialogEditNBK();
        dlgPressAtm = new  CustomDialogEditPress();
        // NumProfile is read from ProfileNBKr and shown by name. GetNameProfile returns the "not
        // selected" text when no stored entry has that index.
        NumProfile=sp.getInt("Profile"+typeProfile,0);
        textProfile =  (TextView) findViewById(R.id.textProfile);
        dlgListProfile = new CustomListProfile();
        textProfile.setText(getString(R.string.textProfilePp)+GetNameProfile(NumProfile));
        this.textPressAtm = (TextView) findViewById(R.id.textPressAtm);
        countStack = 0;
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Both buttons clear countStack so the timer can resume its stale-data requests. Cancel
        // also sends a read of key 1000.
        pd.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.textClose), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                countStack = 0;
            }
        });
        pd.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.textCanceled), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countStack = 0;
                toStackValue(0,0,1000,0,3);
            }
        });
        // The bar starts with a maximum of 60, and ProcessResult only raises it when a reply
        // reports a longer queue.
        pd.setMax(60);
        // The initial status reads are queued before the timer starts, so the first replies do not
        // trigger an extra stale-data request.
        SetupRead();
        if (myTimer == null) myTimer = new Timer();
        // The TimerTask runs on a background thread, so TimerMethod only posts Timer_Tick to the
        // UI thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 125);
        View.OnClickListener ButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textGLV:
                        // Each generic edit sets NeedAndroidKey and NeednPopr first, then passes
                        // dlg1 a tag made of the label, the current value and four numbers
                        // separated by semicolons. okClicked later writes the dialog's result to
                        // that key.
                        NeedAndroidKey = 517;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelGLVTzp) + Integer.toString(urv_GLV) + ";1;1;0;254");
                        break;
                    case R.id.buttonMinus60:
                        // The ±60 buttons write 405 at index 1 with a signed value and then read
                        // 405, so the displayed time2 updates. ProcessResult enables these buttons
                        // only in states 5, 6 and 7.
                        toStackValue(1, 1, 405, -60, 3);
                        toStackValue(0, 0, 405, 0, 3);
                        break;
                    case R.id.buttonPlus60:
                        toStackValue(1, 1, 405, 60, 3);
                        toStackValue(0, 0, 405, 0, 3);
                        break;
                   case R.id.textPressAtm:
                        // These dialog tags carry the current values separated by semicolons, in
                        // the order that the matching okClicked callback takes them back.
                        dlgPressAtm.show(getFragmentManager(),
                                Integer.toString(PressAtm)+";"+Integer.toString(TimePressAtm));
                        break;
                    case R.id.textSpeed:
                        dlgNastrNBK.show(getFragmentManager(),
                                Integer.toString(SpeedNBKDst)+";"+Integer.toString(minPressNBK)+";"+Integer.toString(deltaPressNBK)+";"+Integer.toString(timePressNBK)+";"+Integer.toString(UprNasosNBK)+";"+Integer.toString(tempDeflNBK));
                        break;
                    case R.id.textTempDeflNBK:
                        NeedAndroidKey = 274;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textNBK1) + Integer.toString(tempDeflNBK)+";0.1;10;-125;125");
                        break;
                    case R.id.textTempProliv:
                        NeedAndroidKey = 529;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textNBK2)+Integer.toString(tempProlivNBK)+";0.5;2;0;125");
                        break;
                    case R.id.textURV:
                        NeedAndroidKey=519;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelURVTzp) +Integer.toString(urv_URV)+";1;1;0;254");
                        break;
                    case R.id.textVODA:
                        NeedAndroidKey = 518;
                        NeednPopr = 0;
                        dlg1.show(getFragmentManager(), getString(R.string.textPredelVodaTzp) +Integer.toString(urv_VODA)+";1;1;0;254");
                        break;
                    case R.id.textVoda:
                        dlgNastrVoda.show(getFragmentManager(),
                                getString(R.string.textNastrKLPTzp)+Integer.toString(NaprPeregrev)+";"+Integer.toString(FlAvtonom));
                        break;
                }
            }
        };
        // Listeners are attached in code only for these ten views. The other handlers in this
        // class, such as onClickStart and InputPower, take a View and are reached some other way.
        Voda.setOnClickListener(ButtonListener);
        Speed.setOnClickListener(ButtonListener);
        buttonPlus60.setOnClickListener(ButtonListener);
        buttonMinus60.setOnClickListener(ButtonListener);
        textVODA.setOnClickListener(ButtonListener);
        textURV.setOnClickListener(ButtonListener);
        this.textTempProliv.setOnClickListener(ButtonListener);
        this.TexttempDeflNBK.setOnClickListener(ButtonListener);
        this.textPressAtm.setOnClickListener(ButtonListener);
        findViewById(R.id.textGLV).setOnClickListener(ButtonListener);
        // context must be set before the timer's first toast and before any handler that shows a
        // toast.
        context = this;
        ad = new AlertDialog.Builder(context);
        ad.setTitle(strConfirming);  // заголовок
        ad.setMessage(strConfirm); // сообщение
        // Yes applies the transition in StateNext, which onClickStart or onClickStop must set
        // before showing this dialog.
        ad.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }
        });
        ad.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        // Cancelling by back or outside touch shows a "not accepted" toast, while No closes the
        // dialog silently.
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(NBKActivity.this.context, getString(R.string.textNoAccept),
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This sends a final read of key 1000 when the screen goes away, and then stops the timer
        // so no more ticks are scheduled.
        toStackValue(0,0,1000,0,3);
        myTimer.cancel();
    }

    public void toChangeState() {
        // создание последовательности действий
        if (StateNext == 1) {
            toStackValue(1, 0, 503, IspRegNeed, 3);
            toStackValue(0, 0, 0, 0, 1);
            toStackValue(1, 0, 502, 0, 3);
            toStackValue(0, 0, 0, 0, 1);
            toStackValue(1, 0, 426, 0, 3);
            toStackValue(1, 0, 524, 1, 2);
            toStackValue(0, 0, 0, 0, 1);
        }
        if (StateNext == 4) {
            // Before state 4, this writes the current Seconds to 416. It then writes 427 as
            // (FlAvtonom >> 1) × 60 + 120, so FlAvtonom 3 gives 180 and FlAvtonom 0 or 1 gives
            // 120.
            toStackValue(1, 0, 416, Seconds, 3);
            toStackValue(1, 0, 427, (FlAvtonom >> 1) * 60 + 120, 3);
        }
        // The new state goes to key 502 unless StateNext is 1000, in which case only the program
        // is selected again with 503.
        if (StateNext != 1000)  toStackValue(1, 0, 502, StateNext, 3);
        else {
            toStackValue(1, 0, 503, IspRegNeed, 3);
        }
        // Key 507 is written with 20 after every transition.
        toStackValue(1, 0, 507, 20, 3);
        if(StateNext==3) {
            // Entering state 3 adds three writes: key 505 at index 34 with 0, key 434 with 0, and
            // key 433 with 2000.
            toStackValue(1, 34, 505, 0, 3);
            toStackValue(1, 0, 434, 0, 3);
            toStackValue(1, 0, 433, 2000, 3);
        }
    }


    @Override
    protected void onResume() { // Возобновить данные
        super.onResume();
        // Preferences are reloaded so that changes made in another screen take effect. The profile
        // label is not refreshed here.
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        int flRemoteCont = Integer.valueOf(sp.getString("UseLocal", "0"));
        if (flRemoteCont != 1) sync_frequency =(int)MyValue( sp.getString("sync_frequency", "5"));
        else sync_frequency =(int)MyValue( sp.getString("sync_frequency_remote", "60"));
        outToast =  sp.getBoolean("outToast", false) ;
        NumProfile=sp.getInt("Profile"+typeProfile,0);
    }

    /**
     * This starts the service once per command. The reply returns through a pending result with
     * request code TASK1_CODE and lands in onActivityResult. ServerIP, ServerPort and IDDevice are sent as
     * they stand at call time.
     */
    public void toStackValue(int pr, int nPopr, int key, int value, int time) // команда для добавления в стек
    {  // pr: 0-чтение, 1-запись
        try {
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent;
            // Each command gets its own pending result with the same request code and flags 0, so
            // all replies reach onActivityResult in the same way. A failure to start the service
            // is only printed.
            pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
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
            this.startService(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * This is the same as the five-argument version, except that it also attaches a Profile string
     * extra for the service.
     */
    public void toStackValue(int pr, int nPopr, int key, int value, int time, String Profiles) // команда для добавления в стек
    {  // pr: 0-чтение, 1-запись
        try {
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent;
            pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr", pr);
            intent.putExtra("nPopr", nPopr);
            intent.putExtra("Key", key);
            intent.putExtra("Value", value);
            intent.putExtra("Time", time);
            intent.putExtra("IspReg", IspRegNeed);
            intent.putExtra("Profile",Profiles);
            intent.putExtra("pendingIntent", pendingIntent);
            this.startService(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues a read, time 3, of every key this screen shows or edits. Keys 300, 314 and 315 are
     * read once for each index: 0–4 for 300 and 0–2 for the other two. Replies update the fields
     * one by one as they arrive.
     */
    public void SetupRead() // запрашиваем статус
    {
        TimeDop1 = 0;
        toStackValue(0,0,201,0,3);
        toStackValue(0,0,254,0,3);
        toStackValue(0,0,411,0,3);
        toStackValue(0,0,264,0,3);
        toStackValue(0,0,265,0,3);
        toStackValue(0,0,266,0,3);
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
        toStackValue(0,0,247,0,3);
        toStackValue(0,0,231,0,3);
        toStackValue(0,0,302,0,3);
        toStackValue(0,0,3021,0,3);
        toStackValue(0,0,405,0,3);
        toStackValue(0,0,403,0,3);
        toStackValue(0,0,267,0,3);
        toStackValue(0,0,226,0,3);
        toStackValue(0,0,517,0,3);
        toStackValue(0,0,518,0,3);
        toStackValue(0,0,519,0,3);
        toStackValue(0,0,529,0,3);
        toStackValue(0,0,274,0,3);
        toStackValue(0,0,439,0,3);
        toStackValue(0,0,277,0,3);
        toStackValue(0,0,283,0,3);
        toStackValue(0,0,284,0,3);
        toStackValue(0,0,286,0,3);
    }

    /**
     * Splits a count of seconds into zero-padded h:m:s. For example, 3725 gives 01:02:05. Hours
     * are not wrapped at 24, so 90000 gives 25:00:00.
     */
    public String timeFromSeconds(int sec){
        int hours = sec/3600;
        int sec1 = sec%3600;
        int minutes = sec1 / 60;
        sec1 = sec1%60;
        return String.format("%02d:", hours)+ String.format("%02d:",  minutes)+ String.format("%02d", sec1);
    }

    protected void ProcessResult(Intent data) // Обработчик обратной связи
    {

        try {
            int noRead;
            String sTemp;
            noRead = data.getIntExtra("noRead", 0);
            // Only replies with noRead other than 0 or 2 count as fresh data and restart the
            // stale-data countdown.
            if(noRead != 0 && noRead != 2) timeNoGetData=0;
            AndroidKey = data.getIntExtra("AndroidKey", 0);
            // The queue length reported here gates the timer's stale-data requests and drives the
            // progress dialog.
            countStack = data.getIntExtra("countStack", 0);


            isNecess = data.getIntExtra("isNecess", 0);
            if (isNecess == 0) pd.dismiss();
            else {
                // Progress is the number of finished entries. With a maximum of 60 and 45 left, it
                // shows 15. A reply with 80 left raises the maximum to 80 and shows 0.
                if (countStack > pd.getMax()) pd.setMax(countStack);
                pd.setProgress(pd.getMax() - countStack);
                pd.show();
            } // конец прогресса
            // A profile-list reply is passed to dlgListProfile through the activity intent, and
            // the method returns before any status field or view is touched.
            if (AndroidKey == 1001) { // возврат из сервиса
                getIntent().putExtra("Profile", data.getStringExtra("Profile"));
                dlgListProfile.onActivityResult(RESULT_OK, RESULT_OK, data);
                return;
            }
            // Each status field uses its current value as the default, so a reply without that
            // extra leaves it as it was. nPopr and AndroidValue default to 0 instead.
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
            // Обработка ответов
            switch (AndroidKey) {
                case 201:
                    Power = AndroidValue;
                    // Each value is also stored in this activity's intent extras under the field
                    // name, because the dialogs and okClickedPressAtm read the values from there.
                    getIntent().putExtra("Power", Power);
                    break;
                case 221:
                    tempDeflBegDistil=AndroidValue;
                    getIntent().putExtra("tempDeflBegDistil", tempDeflBegDistil);
                    break;
                case 226:
                   // The char cast keeps only the low 16 bits, unsigned, so -1 is stored as 65535
                   // and 65536 as 0.
                   BeepStateProcess = (char) AndroidValue;
                   getIntent().putExtra("BeepStateProcess",BeepStateProcess);
                   break;
                case 231:
                    NaprPeregrev=AndroidValue;
                    getIntent().putExtra("NaprPeregrev",NaprPeregrev);
                    break;
                case 246:
                    AlarmMPX5010=AndroidValue ;
                    getIntent().putExtra("AlarmMPX5010", AlarmMPX5010);
                    break;
                case 247:
                    FlAvtonom=AndroidValue;
                    getIntent().putExtra("FlAvtonom", FlAvtonom);
                    break;
                case 253:
                    P_MPX5010 = AndroidValue;
                    getIntent().putExtra("P_MPX5010", P_MPX5010);
                    break;
                case 254:
                    PowerNBK = AndroidValue;
                    getIntent().putExtra("PowerNBK", PowerNBK);
                    break;
                case 257:
                    CountFractionDist = AndroidValue;
                    getIntent().putExtra("CountFractionDist", CountFractionDist);
                    break;
                case 264:
                    minPressNBK=AndroidValue;
                    getIntent().putExtra("minPressNBK", minPressNBK);
                    break;
                case 265:
                    deltaPressNBK=AndroidValue;
                    getIntent().putExtra("deltaPressNBK", deltaPressNBK);
                    break;
                case 266:
                    timePressNBK=AndroidValue;
                    getIntent().putExtra("timePressNBK", timePressNBK);
                    break;
                case 267:
                    UprNasosNBK=AndroidValue;
                    getIntent().putExtra("UprNasosNBK", UprNasosNBK);
                    break;
                case 274:
                    tempDeflNBK=AndroidValue;
                    getIntent().putExtra("tempDeflNBK", tempDeflNBK);
                    break;
                case 277:
                    TimePressAtm=AndroidValue;
                    getIntent().putExtra("TimePressAtm", TimePressAtm);
                    break;
                 case 283:
                    ProcCorrPress1=AndroidValue;
                    getIntent().putExtra("ProcCorrPress1", ProcCorrPress1);
                    break;
                case 284:
                    ProcCorrPress2=AndroidValue;
                    getIntent().putExtra("ProcCorrPress2", ProcCorrPress2);
                    break;
                case 285:
                    MAX_TEMP_TSA=AndroidValue;
                    getIntent().putExtra("MAX_TEMP_TSA", MAX_TEMP_TSA);
                    break;
                case 286:
                    tEndNBK=AndroidValue ;
                    // Devices with my_version below 5026 always get 980, whatever they report.
                    if(my_version<5026)tEndNBK=980;
                    getIntent().putExtra("tEndNBK", tEndNBK);
                    break;
                case 300:
                    // Index 0 to 4 selects poprT1 to poprT5, but the extra is named from the raw
                    // index, so poprT1 is stored as poprT0.
                    if (this.nPopr == 0) poprT1 = AndroidValue;
                    if (this.nPopr == 1) poprT2 = AndroidValue;
                    if (this.nPopr == 2) poprT3 = AndroidValue;
                    if (this.nPopr == 3) poprT4 = AndroidValue;
                    if (this.nPopr == 4) poprT5 = AndroidValue;
                    getIntent().putExtra("poprT"+this.nPopr, AndroidValue);
                    break;
                case 302:
                    this.tempP[this.nPopr] = AndroidValue;
                    getIntent().putExtra("tempP"+this.nPopr, this.tempP[this.nPopr]);
                    break;
                case 312:
                    TempFractionDist[this.nPopr] = AndroidValue;
                    getIntent().putExtra("TempFractionDist"+this.nPopr, this.TempFractionDist[this.nPopr]);
                    break;
                case 314:
                    // The field is set only for index 0 to 2, while the extra name still uses the
                    // received index.
                    if (this.nPopr >= 0 && this.nPopr <= 2)  this.PowerPhase[this.nPopr] = AndroidValue;
                    getIntent().putExtra("PowerPhase"+this.nPopr, this.PowerPhase[this.nPopr]);
                    break;
                case 315:
                    if (this.nPopr >= 0 && this.nPopr <= 2)  this.KtPhase[this.nPopr] = AndroidValue;
                    getIntent().putExtra("KtPhase"+this.nPopr, this.KtPhase[this.nPopr]);
                    break;
                case 403:
                    MaxPressByPeriod= AndroidValue;
                    getIntent().putExtra("MaxPressByPeriod", MaxPressByPeriod);
                    break;
                case 405:
                    time2=AndroidValue;
                    getIntent().putExtra("time2", time2);
                    break;
                case 408:
                    Intent intentTEN = new Intent();
                    intentTEN.putExtra("PowerTEN", AndroidValue);
                    intentTEN.putExtra("nPopr", this.nPopr);
                    // The dialog receives the value through onActivityResult with result code STATUS_DATA,
                    // the same route clickFraction uses.
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, intentTEN);
                    break;
                case 411:
                   SpeedNBKDst=AndroidValue;
                   getIntent().putExtra("SpeedNBKDst", SpeedNBKDst);
                  break;
                case 416:
                    SecTempPrev = AndroidValue;
                    getIntent().putExtra("SecTempPrev", SecTempPrev);
                    break;
                case 427:
                    SecondsEnd = AndroidValue;
                    getIntent().putExtra("SecondsEnd", SecondsEnd);
                    break;
                case 439:
                    PressAtm = AndroidValue;
                    getIntent().putExtra("PressAtm", PressAtm);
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
                case 529:
                    tempProlivNBK=AndroidValue;
                    getIntent().putExtra("tempProlivNBK", tempProlivNBK);
                    break;
                case 3021:
                        this.timeP[this.nPopr] = AndroidValue;
                    getIntent().putExtra("timeP"+this.nPopr, this.timeP[this.nPopr]);
                    break;
                case 3121:
                    PowerFractionDist[this.nPopr] = AndroidValue;
                    getIntent().putExtra("PowerFractionDist"+this.nPopr, this.PowerFractionDist[this.nPopr]);
                    break;
                case 3122:
                    AngleFractionDist[this.nPopr] = AndroidValue;
                    getIntent().putExtra("AngleFractionDist"+this.nPopr, this.AngleFractionDist[this.nPopr]);
                    break;
                default:
                    break;
            }
            // The whole screen is redrawn after every reply, not only for the key that changed.
            String s="/"+Integer.toString(Power)+"W";
            StrPower.setText(s);
            StrPowerDistill.setText(Integer.toString(UstPower));
            StrTemp1.setText(String.format("%.1f", temps1 / 10.0));
            StrTemp2.setText(String.format("%.1f", temps2 / 10.0));
            StrTemp3.setText(String.format("%.1f", temps3 / 10.0));
            StrTemp4.setText(String.format("%.1f", temps4 / 10.0));
            StrTemp5.setText(String.format("%.1f", temps5 / 10.0));
            // A zero reading on sensor 4 or 5 hides that label instead of showing 0.0.
            if(temps4==0) StrTemp4.setVisibility(View.INVISIBLE);
            else StrTemp4.setVisibility(View.VISIBLE);
            if(temps5==0) StrTemp5.setVisibility(View.INVISIBLE);
            else StrTemp5.setVisibility(View.VISIBLE);
            StrPress.setText(String.format("%.1f", U_MPX5010 / 10.0));
            StrPressAlarm.setText(String.format("/%.1fmm", AlarmMPX5010/ 10.0));
            StrEndRazgon.setText(String.format("/%.1f", Math.abs(tempDeflBegDistil / 10.0)));
            // These defaults are set on every reply: water off, the base speed text, and both ±60
            // buttons disabled. The state cases below then switch them back on for the states that
            // use them, so this order must stay.
            Voda.setText(getString(R.string.textVodaOff)); // Вода отключена
            TextMixer.setText(MyFormat(tempP[0],0)+"/"+MyFormat(timeP[0],0)+getString(R.string.textMinuteSocrPb));
            TextMixer.setVisibility(View.VISIBLE);
            Speed.setText(R.string.textNBK3);
            this.buttonPlus60.setEnabled(false);
            this.buttonMinus60.setEnabled(false);
            textURV.setText(MyFormat(U_UROVEN,0));
            textVODA.setText(MyFormat(U_VODA,0));
            // tempProlivNBK counts half degrees, so 157 is shown as 78.50. tempDeflNBK is in
            // tenths, and a value of 0 or below shows a fixed text instead.
            textTempProliv.setText(getString(R.string.textMinimum)+": "+MyFormat((double)tempProlivNBK/2.0,2));
            textPressAtm.setText(String.format(getString(R.string.textFormatAtm),PressAtm));
            if(tempDeflNBK<=0)TexttempDeflNBK.setText(R.string.textNBK4);
            else TexttempDeflNBK.setText(getString(R.string.textNBKVerh)+": "+MyFormat((double)tempDeflNBK/10.0,2));
            switch (StateMachine) {
                case 0:
                case 1:
                    btnStart.setText(R.string.textStartBeer);
                    sTemp=getString(R.string.textNBK5);
                    StrProcessName.setText(sTemp);
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs(tempDeflBegDistil / 10.0)));
                    break;
                case 2:
                    btnStart.setText(R.string.textNSB);
                    sTemp=getString(R.string.textNBK6)+String.format("%.1f", Math.abs(tempDeflBegDistil / 10.0))+getString(R.string.textNBK7);
                    StrProcessName.setText(sTemp);
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs(tempDeflBegDistil / 10.0)));
                    break;
                case 3:
                    btnStart.setText(R.string.textStart);
                    sTemp=getString(R.string.textNBK9);
                    StrProcessName.setText(sTemp);
                    // From state 3 on, the end target shown is tEndNBK in tenths, so 980 is shown
                    // as /98.0.
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs( tEndNBK / 10.0)));
                    Voda.setText(R.string.textVodaOn);
                    break;
                case 4:
                    btnStart.setText(R.string.textEnded);
                    sTemp=getString(R.string.textNBK8);
                    StrProcessName.setText(sTemp);
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs(tEndNBK / 10.0)));
                    Voda.setText(R.string.textVodaOn);
                    // SpeedNBKDst × 8 / 10 is shown as a percentage, so 50 is shown as 40.0%.
                    Speed.setText(getString(R.string.textNBK10)+MyFormat(SpeedNBKDst*8.0/10.0,1)+"%");
                    break;
                case 5:
                    btnStart.setText(R.string.textEnded);
                    sTemp=getString(R.string.textNBK11)+Integer.toString(time2)+getString(R.string.textSecondsPb);
                    StrProcessName.setText(sTemp);
                    // State 5 shows the end target one degree lower, so tEndNBK 980 gives /97.0.
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs((tEndNBK-10) / 10.0)));
                    Voda.setText(R.string.textVodaOn);
                    buttonPlus60.setEnabled(true);
                    buttonMinus60.setEnabled(true);
                    Speed.setText(getString(R.string.textNBK10)+MyFormat(SpeedNBKDst*8.0/10.0,1)+"%");
                    break;
                case 6:
                    btnStart.setText(R.string.textEnded);
                    // The shown target pressure is (minPressNBK × 5 + deltaPressNBK) / 10, so
                    // minPressNBK 20 and deltaPressNBK 15 give 11.5.
                    sTemp=getString(R.string.textNBK12)+String.format("%.1f /",MaxPressByPeriod/10.0)+String.format("%.1f мм рт.ст.",(minPressNBK*5+deltaPressNBK)/10.0)+" (" + Integer.toString(time2) + ")";
                    StrProcessName.setText(sTemp);
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs(tEndNBK / 10.0)));
                    Voda.setText(R.string.textVodaOn);
                    buttonPlus60.setEnabled(true);
                    buttonMinus60.setEnabled(true);
                    if(time2Old>time2){ // при сбросе времени перечитываем максимальное давление
                        time2Old=time2;
                        toStackValue(0,0,403,0,3);
                    }
                    time2Old=time2;
                    break;
                case 7:
                    btnStart.setText(R.string.textEnded);
                    // State 7 shows the target as (tempProlivNBK + 1) / 2, so 157 gives 79.0.
                    sTemp=getString(R.string.textNBK13)+String.format("%.1f",(tempProlivNBK+1)/2.0) +" (" + Integer.toString(time2) + ")";
                    StrProcessName.setText(sTemp);
                    StrEndRazgon.setText(String.format("/%.1f", ( tempProlivNBK+1.0) / 2.0));
                    Voda.setText(R.string.textVodaOn);
                    buttonPlus60.setEnabled(true);
                    buttonMinus60.setEnabled(true);
                    if(time2Old>time2){ // при сбросе времени перечитываем максимальное давление
                        time2Old=time2;
                        toStackValue(0,0,403,0,3);
                    }
                    time2Old=time2;
                    break;
                case 100:
                    StrEndRazgon.setText(String.format("/%.1f", Math.abs(tempDeflBegDistil / 10.0)));
                    btnStart.setText(R.string.textStartBeer);
                    sTemp=getString(R.string.textProcessEnd);
                    StrProcessName.setText(sTemp);
                    break;
                default:
                    break;
            }
            digital_clock.setText(timeFromSeconds(Seconds));
            // On any state change, eight keys whose meaning depends on the state are read again.
            // The reply that brings the change updates StatePrev at once, so the reads are sent
            // only once.
            if(StatePrev!=StateMachine){ // Смена статуса
                StatePrev=StateMachine;
                toStackValue(0,0,254,0,3);
                toStackValue(0,0,411,0,3);
                toStackValue(0,0,264,0,3);
                toStackValue(0,0,265,0,3);
                toStackValue(0,0,221,0,3);
                toStackValue(0,0,266,0,3);
                toStackValue(0,0,405,0,3);
                toStackValue(0,0,403,0,3);
            }
            StatePrev=StateMachine;
            // The start button is enabled again on every reply, unless the check below finds that
            // another program is running.
            btnStart.setEnabled(true);
            // While the device runs a program other than IspRegNeed in a state other than 0 or
            // 100, start is blocked and the process name is replaced with a warning.
            if (IspReg != IspRegNeed && StateMachine!=0 && StateMachine!=100) {// выполняется другая программа - запрет пуска
                btnStart.setEnabled(false);
                sTemp=getString(R.string.textNoCurrProc)+IspRegName;// имя текущей программы
                sTemp=sTemp+getString(R.string.textNoCurrProcStop);
                StrProcessName.setText(sTemp);

                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code STATUS_FINISH carries a service reply. Other results go straight to the
        // superclass.
        if (resultCode == MainActivity.STATUS_FINISH) {
            ProcessResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void okClicked(String sValue) // из диалогового окна редактирования
    {
        // sValue must be an integer string, because Integer.valueOf here is outside any try and a
        // bad value would throw. After the write, key 300 also queues a key-0 read with time 2,
        // and every edit finishes with a read of key 200.
        NeedAndroidValue = Integer.valueOf(sValue);
        toStackValue(1, NeednPopr, NeedAndroidKey, NeedAndroidValue, 3); // команда для добавления в стек
        if(NeedAndroidKey==300) toStackValue(0,0,0,0,2);
        toStackValue(0, 0, 200, 0, 3);
    }
    public void InputPower(View view){
      // Edits are refused while the service reports pending work, so that new writes do not mix
      // with a running batch.
      if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
      // In state 100, opening the power dialog first writes 0 to key 502.
      if(StateMachine==100)toStackValue(1, 0, 502, 0, 3);
        String sEdit=getString(R.string.textPowerTEN)+Integer.toString(PowerPhase[0])+";"+Integer.toString(Power)+";"+Integer.toString(PowerPhase[1])+";"+Integer.toString(PowerPhase[2])+";"+Integer.toString(KtPhase[0])+";"+Integer.toString(KtPhase[1])+";"+Integer.toString(KtPhase[2]);
        dlgNastrTEN.show(getFragmentManager(),sEdit);
    }

    public void InputPowerDistill(View view){
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey=254;
        NeednPopr = 0;
        // The power distill edit goes to key 254 with a range of 10 to 21000.
        dlg1.show(getFragmentManager(), getString(R.string.textPowerNBK) + Integer.toString(PowerNBK)+";10;1;10;21000");
    }
    public void onClickPressAlarm(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 246;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textMaxPressure) + Integer.toString(AlarmMPX5010) + ";0.1;10;0;3000");
    }
    public void onClickEndRzg(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // In states 3 to 6, this edits the end target at key 286. In every other state, including
        // 7, it edits key 221.
        if(StateMachine==3 || StateMachine==4 || StateMachine==5 || StateMachine==6) {
            NeedAndroidKey = 286;
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.tempEndNBK)+";" + Integer.toString(tEndNBK) + ";0.1;10;25;125");
        }
        else {
            NeedAndroidKey = 221;
            NeednPopr = 0;
            // The fourth tag number follows the sign of tempDeflBegDistil: 10 when it is positive,
            // otherwise -10.
            if(tempDeflBegDistil>0)dlg1.show(getFragmentManager(), getString(R.string.tempOkonRZG) + Integer.toString(tempDeflBegDistil) + ";0.1;10;-125;125");
            else dlg1.show(getFragmentManager(), getString(R.string.tempOkonRZG) + Integer.toString(tempDeflBegDistil) + ";0.1;-10;-125;125");
        }
    }

    /**
     * This maps the current state to the confirmation text and the state that toChangeState will
     * apply on "Yes". States 4 to 7 lead to 100, and unknown states restart with 1.
     */
    public void onClickStart(View v) { // процесс старт
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        switch (StateMachine) {
            case 0:
            case 1:
                message = getString(R.string.textStartingQuestion)+IspRegName+"?";
                StateNext = 1;
                break;
            case 2:
                message = getString(R.string.textNBK14);
                StateNext = 3;
                break;
            case 3:
                message = getString(R.string.textToBeginQuest);
                StateNext = 4;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                message = getString(R.string.textEmergencyStop);
                StateNext = 100;
                break;
            default:
                message = getString(R.string.textStartEndedProc);
                StateNext = 1;
                break;
        }


        ad.setMessage(message);
        ad.show();
    }

    public void onClickStop(View view) { // процесс стоп
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        // Stop asks for the same confirmation as an emergency stop from any state, and after Yes
        // toChangeState writes 100 to key 502.
        StateNext = 100;
        ad.setMessage(getString(R.string.textEmergencyStop));
        ad.show();
    }
    public void onClickExit(View view) {
        this.finish();
    }
    public void clickPoprMPX5010(View view) {
        // Поправка MPX5010
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 253;
        NeednPopr = 0;
        dlg1.show(getFragmentManager(), getString(R.string.textPopravkaPress)+Integer.toString(P_MPX5010)+";0.1;10;-780;780");
    }

    public void clickPoprT1(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 0;
        // The five correction handlers differ only in the index (0 to 4) sent with key 300. Each
        // allows -12.5 to 12.5 in the dialog.
        dlg1.show(getFragmentManager(), getString(R.string.textPopr1) + Integer.toString(poprT1)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT2(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 1;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr2) + Integer.toString(poprT2)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT3(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 2;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr3) + Integer.toString(poprT3)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT4(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 3;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr4) + Integer.toString(poprT4)+";0.1;10;-12.5;12.5");
    }
    public void clickPoprT5(View view) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        NeedAndroidKey = 300;
        NeednPopr = 4;
        dlg1.show(getFragmentManager(), getString(R.string.textPopr5) + Integer.toString(poprT5)+";0.1;10;-12.5;12.5");
    }

    public void okClickedFraction(Intent intent){ // Вызывается из диалога
        int iFrac=0;
        // Any slot missing from the dialog's intent becomes 0.
        CountFractionDist=intent.getIntExtra("CountFractionDist",0);
        for(int i=0;i<8;i++) {
            TempFractionDist[i]=intent.getIntExtra("TempFractionDist"+Integer.toString(i),0);
            PowerFractionDist[i] = intent.getIntExtra("PowerFractionDist"+Integer.toString(i), 0);
            AngleFractionDist[i] = intent.getIntExtra("AngleFractionDist"+Integer.toString(i), 0);
        }
        // The count goes to key 257. Then all eight slots are written for keys 312, 3121 and 3122,
        // whatever the count is, which makes 25 writes.
        toStackValue(1, 0, 257, CountFractionDist, 3);
        while(iFrac<8){
            toStackValue(1, iFrac, 312, TempFractionDist[iFrac], 3);
            toStackValue(1, iFrac, 3121, PowerFractionDist[iFrac], 3);
            toStackValue(1, iFrac, 3122, AngleFractionDist[iFrac], 3);
            iFrac++;
        }
    }
    public void clickFraction(View v) { // Фракции
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        int iFrac=0;
        intent.putExtra("CountFractionDist",CountFractionDist);
        // The current fraction data is pushed into the dialog after show(), through
        // onActivityResult with code STATUS_DATA.
        dlgNastrFraciton.show(getFragmentManager(),"");
        while(iFrac<8){
            intent.putExtra("TempFractionDist"+Integer.toString(iFrac),TempFractionDist[iFrac]);
            intent.putExtra("PowerFractionDist"+Integer.toString(iFrac),PowerFractionDist[iFrac]);
            intent.putExtra("AngleFractionDist"+Integer.toString(iFrac),AngleFractionDist[iFrac]);
            iFrac++;
        }
        dlgNastrFraciton.onActivityResult(dlgNastrFraciton.getTargetRequestCode(), MainActivity.STATUS_DATA,intent);
    }
    /**
     * PowerTotal is the total power written to key 201, not a phase. The argument order matches the
     * string built in InputPower: phase 0, total, phase 1, phase 2, then the three coefficients.
     */
    public void okClickedPower(int Power1, int PowerTotal, int Power2, int Power3, int KtPhase1, int KtPhase2, int KtPhase3) { // Вызывается из диалога
        PowerPhase[0] = Power1;
        PowerPhase[1] = Power2;
        PowerPhase[2] = Power3;
        KtPhase[0]=KtPhase1;
        KtPhase[1]=KtPhase2;
        KtPhase[2]=KtPhase3;
        Power=PowerTotal;
        toStackValue(1, 0, 314, PowerPhase[0], 3);
        toStackValue(1, 1, 314, PowerPhase[1], 3);
        toStackValue(1, 2, 314, PowerPhase[2], 3);
            toStackValue(1, 0, 315, KtPhase[0], 3);
            toStackValue(1, 1, 315, KtPhase[1], 3);
            toStackValue(1, 2, 315, KtPhase[2], 3);
        toStackValue(1, 0, 201, PowerTotal, 3);
    }
    public void okClickedVoda(int nApr, int vAutom) { // Вызывается из диалога
        NaprPeregrev = nApr;
        FlAvtonom=vAutom;
        toStackValue(1, 0, 231, nApr, 3);
        toStackValue(1, 0, 247, FlAvtonom, 3);
        // Key 432 gets the opposite flag: 0 when FlAvtonom is 1, otherwise 1. For example,
        // FlAvtonom 3 writes 1.
        if(FlAvtonom==1)toStackValue(1, 0, 432, 0, 3);
        else  toStackValue(1, 0, 432, 1, 3);
    }
    public void clickMixer(View v) { // Вызывается из активити
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        String sKfKor="";
        // The tag is temperature;time;beep state, the first three values that okClickedMixer takes
        // back.
        sKfKor=Integer.toString(tempP[0])+";"+Integer.toString(timeP[0])+";"+Integer.toString(BeepStateProcess);
        dlgNastrMixer.show(getFragmentManager(), sKfKor);
    }
    public void okClickedMixer(int temp, int time, int bStartProc, boolean ONMixer, boolean OnTimer) { // Вызывается из диалога
        tempP[0] = temp;
        timeP[0]=time;
        BeepStateProcess=bStartProc;
        toStackValue(1, 0, 302, tempP[0], 3);
        toStackValue(1, 0, 3021, timeP[0], 3);
        toStackValue(1, 0, 226, bStartProc, 3);
        if(ONMixer) {
            // With the mixer on, key 406 gets (temp + time) × 60 and key 414 gets temp × 60. Temp
            // 10 and time 5 give 900 and 600.
            int ms1=(tempP[0]+timeP[0])*60;
            int ms=tempP[0]*60;
            toStackValue(1, 0, 406, ms1, 3);
            toStackValue(1, 0, 414, ms, 3);
        }
        // The timer option writes the same 406 value but 0 to 414. If both options are set, these
        // writes come last, so 414 ends at 0.
        if(OnTimer) {
            int ms1=(tempP[0]+timeP[0])*60;
            int ms=0*60;
            toStackValue(1, 0, 406, ms1, 3);
            toStackValue(1, 0, 414, ms, 3);
        }
    }

    public void okClickedSpeed(int spnd,int minPress, int deltaPress,int timePress, int puskOst,int tDefl,boolean OnPow) { // Вызывается из диалога
        SpeedNBKDst=spnd;
        minPressNBK=minPress;
        deltaPressNBK=deltaPress;
        timePressNBK=timePress;
        tempDeflNBK=tDefl;
        toStackValue(1, 0, 411, spnd, 3);
        toStackValue(1, 0, 264, minPressNBK, 3);
        toStackValue(1, 0, 265, deltaPressNBK, 3);
        toStackValue(1, 0, 266, timePressNBK, 3);
        toStackValue(1, 0, 274, tempDeflNBK, 3);
        // UprNasosNBK is changed and written only when OnPow is set. The other five settings are
        // always written.
        if(OnPow) {
            UprNasosNBK=puskOst;
            toStackValue(1, 0, 267, puskOst, 3);
        }
    }

    public void clickRead(View v) {
        if(isNecess>0){
            Toast.makeText(context, getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
            return;
        }
        SetupRead();
    }

    public void clickSaveProfile(View v) {
        // The list dialog reads PrProfile, PrEdit, NumProfile and StringRecept from this
        // activity's intent. PrEdit 1 and tag "NBK;1;n" open it for saving the current values.
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit",1);
        getIntent().putExtra("NumProfile",NumProfile);
        String codestr=CodeProfile();
        getIntent().putExtra("StringRecept",codestr);
        dlgListProfile.show(getFragmentManager(),"NBK;1;"+Integer.toString(NumProfile));
    }

    public void clickReadProfile(View v) {
        // This is the same setup as saving, but with PrEdit 0 and tag "NBK;0;n", so the current
        // values are still encoded even though a profile will be read.
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit",0);
        getIntent().putExtra("NumProfile",NumProfile);
        String codestr=CodeProfile();
        getIntent().putExtra("StringRecept",codestr);
        dlgListProfile.show(getFragmentManager(),"NBK;0;"+Integer.toString(NumProfile));
    }



   /**
    * Moves profiles from the NBK00… keys to the NBKr00… keys, so NBK03 becomes NBKr03, and writes
    * CountProfileNBKr. The old count key is removed, so later calls return at once. A single
    * commit applies every change together, and an existing NBKr entry with the same index is
    * overwritten.
    */
   public void ConvertOldProfile(){
        try {
            int countRecept=sp.getInt("CountProfileNBK", 0);
            if(countRecept<=0)return;
            ed=sp.edit();
            ed.remove("CountProfileNBK");
            for(int i=0;i<countRecept;i++){
                String sGet="NBK"+String.format("%02d",i);
                String profile=sp.getString(sGet,"0");
                ed.remove(sGet);
                sGet=typeProfile+String.format("%02d",i);
                ed.putString(sGet,profile); // Сохраняем
            }
            ed.putInt("CountProfile" + typeProfile,countRecept);
            ed.commit();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Builds 29 integer fields separated by semicolons, from index 0 (Power) to index 28
     * (tEndNBK). DecodeProfile reads the same fields shifted by one, so a stored profile must have
     * one leading field, which GetNameProfile treats as the name. poprT4 and poprT5 are not saved.
     */
    public String CodeProfile(){ // Получение строки профиля
        String codestr="";
        codestr=MyFormat(Power,0);
        codestr=codestr+";"+MyFormat(PowerNBK,0);
        codestr=codestr+";"+MyFormat(SpeedNBKDst,0);
        codestr=codestr+";"+MyFormat(minPressNBK,0);
        codestr=codestr+";"+MyFormat(deltaPressNBK,0);
        codestr=codestr+";"+MyFormat(timePressNBK,0);
        codestr=codestr+";"+MyFormat(AlarmMPX5010,0);
        codestr=codestr+";"+MyFormat(tempDeflBegDistil,0);
        codestr=codestr+";"+MyFormat(P_MPX5010,0);
        codestr=codestr+";"+MyFormat(poprT1,0);
        codestr=codestr+";"+MyFormat(poprT2,0);
        codestr=codestr+";"+MyFormat(poprT3,0);
        codestr=codestr+";"+MyFormat(PowerPhase[0],0);
        codestr=codestr+";"+MyFormat(tempP[0],0);
        codestr=codestr+";"+MyFormat(timeP[0],0);
        codestr=codestr+";"+MyFormat(UprNasosNBK,0);
        codestr=codestr+";"+MyFormat(urv_GLV,0);
        codestr=codestr+";"+MyFormat(urv_VODA,0);
        codestr=codestr+";"+MyFormat(urv_URV,0);
        codestr=codestr+";"+MyFormat(PowerPhase[1],0);
        codestr=codestr+";"+MyFormat(PowerPhase[2],0);
        codestr=codestr+";"+MyFormat(KtPhase[0],0);
        codestr=codestr+";"+MyFormat(KtPhase[1],0);
        codestr=codestr+";"+MyFormat(KtPhase[2],0);
        codestr=codestr+";"+MyFormat(tempDeflNBK,0);
        codestr=codestr+";"+MyFormat(NaprPeregrev,0);
        codestr=codestr+";"+MyFormat(ProcCorrPress1,0);
        codestr=codestr+";"+MyFormat(ProcCorrPress2,0);
        codestr=codestr+";"+MyFormat(tEndNBK,0);
        return codestr;
    }

    public void DecodeProfile(String proRead){
        // Field 0 is skipped, and values start at index 1 in CodeProfile's order. Each value is
        // written to the device as soon as it is parsed.
        String []ProfS = proRead.split(";");
        try {
            // If the string has fewer than 30 fields, the missing index throws. Fields before it
            // have already been applied and sent, and the exception is only printed. A non-numeric
            // field is sent as 0.
            Power=MyValueI(ProfS[1]);
            toStackValue(1, 0, 201, Power, 3);
            PowerNBK=MyValueI(ProfS[2]);
            toStackValue(1, 0, 254, PowerNBK, 3);
            SpeedNBKDst=MyValueI(ProfS[3]);
            toStackValue(1, 0, 411, SpeedNBKDst, 3);
            minPressNBK=MyValueI(ProfS[4]);
            toStackValue(1, 0, 264, minPressNBK, 3);
            deltaPressNBK=MyValueI(ProfS[5]);
            toStackValue(1, 0, 265, deltaPressNBK, 3);
            timePressNBK=MyValueI(ProfS[6]);
            toStackValue(1, 0, 266, timePressNBK, 3);
            AlarmMPX5010=MyValueI(ProfS[7]);
            toStackValue(1, 0, 246, AlarmMPX5010, 3);
            tempDeflBegDistil=MyValueI(ProfS[8]);
            toStackValue(1, 0, 221, tempDeflBegDistil, 3);
            P_MPX5010=MyValueI(ProfS[9]);
            toStackValue(1, 0, 253, P_MPX5010, 3);
            poprT1=MyValueI(ProfS[10]);
            toStackValue(1, 0, 300, poprT1, 3);
            poprT2=MyValueI(ProfS[11]);
            toStackValue(1, 1, 300, poprT2, 3);
            poprT3=MyValueI(ProfS[12]);
            toStackValue(1, 2, 300, poprT3, 3);
            PowerPhase[0]=MyValueI(ProfS[13]);
            toStackValue(1, 0, 314, PowerPhase[0], 3);
            tempP[0]=MyValueI(ProfS[14]);
            toStackValue(1, 0, 302, tempP[0], 3);
            timeP[0]=MyValueI(ProfS[15]);
            toStackValue(1, 0, 3021, timeP[0], 3);
            UprNasosNBK=MyValueI(ProfS[16]);
            toStackValue(1, 0, 267, UprNasosNBK, 3);
            urv_GLV=MyValueI(ProfS[17]);
            toStackValue(1, 0, 517, urv_GLV, 3);
            urv_VODA=MyValueI(ProfS[18]);
            toStackValue(1, 0, 518, urv_VODA, 3);
            urv_URV=MyValueI(ProfS[19]);
            toStackValue(1, 0, 519, urv_URV, 3);
            PowerPhase[1]=MyValueI(ProfS[20]);
            toStackValue(1, 1, 314, PowerPhase[1], 3);
            PowerPhase[2]=MyValueI(ProfS[21]);
            toStackValue(1, 2, 314, PowerPhase[2], 3);
            KtPhase[0]=MyValueI(ProfS[22]);
            toStackValue(1, 0, 315, KtPhase[0], 3);
            KtPhase[1]=MyValueI(ProfS[23]);
            toStackValue(1, 1, 315, KtPhase[1], 3);
            KtPhase[2]=MyValueI(ProfS[24]);
            toStackValue(1, 2, 315, KtPhase[2], 3);
            tempDeflNBK=MyValueI(ProfS[25]);
            toStackValue(1, 0, 274, tempDeflNBK, 3);
            NaprPeregrev=MyValueI(ProfS[26]);
            toStackValue(1, 0, 231, NaprPeregrev, 3);
            ProcCorrPress1=MyValueI(ProfS[27]);
            toStackValue(1, 0, 283, ProcCorrPress1, 3);
            ProcCorrPress2=MyValueI(ProfS[28]);
            toStackValue(1, 0, 284, ProcCorrPress2, 3);
            tEndNBK=MyValueI(ProfS[29]);
            toStackValue(1, 0, 286, tEndNBK, 3);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void okSelProfile(int NumRecept,String ReceptStr,String ProfileNameS){
        NumProfile=NumRecept;
        textProfile.setText(getString(R.string.textProfilePp)+ProfileNameS);
        try {
            // The profile is applied before its number and name are saved. Preferences are written
            // even if decoding stopped early, since DecodeProfile catches its own exceptions.
            DecodeProfile(ReceptStr);
            ed=sp.edit();
            ed.putInt("Profile"+typeProfile,NumProfile);
            ed.putString("ProfileNameS"+typeProfile,ProfileNameS);
            ed.commit();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * This only records the chosen number and name. Nothing is sent to the device, because the
     * values are already current.
     */
    public void okSaveProfile(int NumRecept,String ReceptStr,String ProfileNameS){
        NumProfile=NumRecept;
        textProfile.setText(getString(R.string.textProfilePp)+ProfileNameS);
        try {
            ed=sp.edit();
            ed.putInt("Profile"+typeProfile,NumProfile);
            ed.putString("ProfileNameS"+typeProfile,ProfileNameS);
            ed.commit();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public String GetNameProfile(int pNumProfile){ // поиск имени в списке; если номер меньше 0, берем сохраненное имя
        String res=getString(R.string.textNotSelected);
        // A negative number returns the last saved name, not a lookup.
        if(pNumProfile<0)return sp.getString("ProfileNameS"+typeProfile,getString(R.string.textNotSelected));
        int countRecept=sp.getInt("CountProfile" + typeProfile, 0);
        for(int i=0;i<countRecept;i++){
            String sGet=typeProfile+String.format("%02d",i);
            String profile=sp.getString(sGet,"0");
            // The padding makes sure the split always gives an element 0.
            profile=profile+";0;0;0;0"; // на всякий случай
            String []ProfS = profile.split(";");
            String NameProfileS=ProfS[0];
            // The name is the part of field 0 before the first "~". For example, "Mash~x;1000;…"
            // gives "Mash". A number at or above the stored count returns the "not selected" text.
            String []NameS = NameProfileS.split("~");
            if(i==pNumProfile)res=NameS[0];
        }
        return res;
    }


    public void okClickedPressAtm(int Press, int TimePress,boolean onCorr) {
        PressAtm=Press;
        // The atmospheric pressure is always written to key 439.
        toStackValue(1, 0, 439, Press, 3);
        if(onCorr){
            TimePressAtm=TimePress;
            // The two correction values are taken from the intent extras, which ProcessResult
            // fills from replies to keys 283 and 284. Any that has not arrived yet defaults to 0
            // and is written as 0.
            ProcCorrPress1=getIntent().getIntExtra("ProcCorrPress1",0);
            ProcCorrPress2=getIntent().getIntExtra("ProcCorrPress2",0);
            toStackValue(1, 0, 277, TimePressAtm, 3);
            toStackValue(1, 0, 283, ProcCorrPress1, 3);
            toStackValue(1, 0, 284, ProcCorrPress2, 3);
        }
    }

    public void onClickTempEndDistill(View view) {
    }
}
