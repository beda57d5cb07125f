/*
 * Remote-control screen for a multi-step, temperature-driven process running on a controller. It
 * reads and writes numbered controller parameters and shows temperatures, a table of steps and the
 * elapsed time. Every request goes out through toStackValue as an intent to
 * HelloDistillerRemoteControlService. Every reply comes back through onActivityResult to
 * ProcessResult, which stores the value by its key and index and redraws the screen. A 125 ms
 * timer polls the current step and the remaining time whenever the service reports an empty queue.
 * Edit dialogs lead to the ok* methods, which change the local arrays and queue writes, and
 * recipes travel as semicolon-separated strings kept in SharedPreferences.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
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
 * Keeps a local copy of controller values in fields that ProcessResult fills from replies and that
 * the ok* methods change before queuing writes. ProcessResult and the timer tick both run on the
 * UI thread, so these fields are read and written from that one thread.
 */
public class BeerActivity extends AppCompatActivity {
	TextView StrPower;
	TextView StrProcessName;
	TextView digital_clock;
    TextView textPowerBeer,timeVarka,timeHmel1,timeHmel2,timeHmel3;
	/**
	 * Total power read from key 201; it is also the divisor of the percentage offered by the PID
	 * dialog, where a zero value is guarded against.
	 */
	public int Power = 0;


    /**
     * Value of key 221, which may be negative. Its sign is kept across edits: the dialog shows the
     * absolute value, and okClicked negates the entry again when the stored value is below zero.
     */
    public int tempDeflBegDistil = 0;
	public int PowerVarkaZerno = 0;
	public int TempKipenZator = 0;

	public int PowerRazvZerno = 0;
	/**
	 * One entry per index nPopr 0..2, filled from keys 314 and 315 respectively; onCreate presets
	 * 0 and 100 here until the first replies arrive.
	 */
	public int[]PowerPhase = new int[3];
	public int[]KtPhase = new int[3];
	/**
	 * Current step number from key 438; ProcessResult uses it to index tempP and timeP and to
	 * choose the texts for steps 1..6, 7, 8 and those above 8.
	 */
	public int KlTek = 0;
	/**
	 * Value of key 405, shown with the seconds label; the boil progress subtracts time2/60 whole
	 * minutes from the minutes planned so far.
	 */
	public int time2 = 0;
	public int KtT = 0;

	/**
	 * Per-step settings indexed by nPopr, filled from keys 302 and 3021. Index 0 feeds the mixer
	 * line, 1..6 the pause table, 7 and 8 are maintained by checkSystemPause, and 9..15 hold the
	 * boil segments summed by displayPause.
	 */
	public int[] tempP = new int[16];
	public int[] timeP = new int[16];
    public int PIDTime = 0;

    /**
     * Parses a decimal that may use a comma, so "12,5" gives 12.5. Any string that both attempts
     * reject, null included, yields 0 instead of an exception.
     */
    public double MyValue(String s) {
        double x = 0;
        try {
            x = Double.valueOf(s.replace(",", "."));
        } catch (Exception e1) {
            try {
                x = Double.valueOf(s.replace(".", ","));
            } catch (Exception e2) {
                e1.printStackTrace();
            }
        }
        return x;
    }
    /**
     * Accepts only whole numbers: "12" gives 12, while "12.5", an empty string or null give 0
     * because the exception is swallowed.
     */
    public int MyValueI(String s) {
        int x = 0;
        try {
            x = Integer.valueOf(s);
        } catch (Exception e1) {
        }
        return x;
    }
	/**
	 * Index 0 of these three view arrays stays empty, so that slots 1..6 line up with pause
	 * numbers and with the same indexes in tempP and timeP.
	 */
	TextView[] numPause = new TextView[7];
	TextView[] tempPause = new TextView[7];
	TextView[] timePause = new TextView[7];
	public int[] PIDTemp = new int[3];
	/**
	 * Pending request count reported by the service with each reply. The timer polls only while it
	 * is 0 or less, and both progress-dialog buttons reset it to 0 so polling can resume.
	 */
	public int countStack = 0;
	Button btnStart;
	String typeProfile = "Beer";
	TextView textProfile,textTemp1,textTemp2,textTemp3,textTemp4,textTemp5,textTemp1Need,textTemp2Need,TextMixer;
	Button buttonPlus60,buttonMinus60,buttonSel,buttonSave;
	public int my_version;
	public String ServerIP;
	int ServerPort;
	public String IDDevice;
	public String NameParam;
	/**
	 * Starts at 5 so that the very first timer tick already writes TimeLive to the preferences.
	 */
	int cntRefresh = 5;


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
	public int Seconds = 0;
	/**
	 * Controller state taken from each reply; onClickStart maps it to StateNext, and ProcessResult
	 * sets button and status texts for states 0, 1, 2, 3 and 100.
	 */
	public int StateMachine;
	/**
	 * Target state chosen just before the confirmation dialog is shown; the dialog's Yes button
	 * hands it to toChangeState, so it must be set before ad.show().
	 */
	public int StateNext;
	public int DispDopInfo;
	public int IspReg;
	public int nPopr = 0;
	public int AndroidInit;
	public int AndroidKey = 0;
	public int AndroidValue = 0;
	public int AlarmMPX5010;
	public int P_MPX5010 = 0;
	public int poprT1 = 0,poprT2 = 0,poprT3 = 0,poprT4 = 0,poprT5 = 0;
	/**
	 * Mode requested by the launching intent and sent with every request. When a reply reports a
	 * different IspReg while the controller is running, the start button is disabled.
	 */
	public int IspRegNeed = 0;
	/**
	 * Pause row chosen by the last pause click, always 1..6 after the range check; okClickedPause
	 * writes to this row.
	 */
	public int NumPauseEdit;
	/**
	 * NeedAndroidKey and NeednPopr are set just before dlg1 is shown, so that okClicked knows
	 * which parameter and index the entered value belongs to.
	 */
	public int NeedAndroidKey;
	public int NeednPopr;
	public int NeedAndroidValue;
	public int timeSession;
	int BeepStateProcess;
	public int FlAvtonom;
	public int NaprPeregrev;
	Timer myTimer;
	String IspRegName = "";
	int timeRefrParam = 10;
	int CntTimer = 0, mCurrentPeriod = 0;
	public int cntPause;
	SharedPreferences sp;
	public SharedPreferences.Editor ed;
	DialogFragment dlg1, dlgPause;
	public DialogFragment dlgNastrTEN,dlgNastrVoda,dlgNastrMixer,dlgEditPID,dlgListProfile;
	int sync_frequency;
	public int sync_minCount = 0;
    public int wOriginal;
    public int hOriginal;
    public int fontProc;
    public int wPixels;

    /**
     * Nonzero while the service reports a blocking exchange; clicks are refused and the progress
     * dialog stays open until a reply brings 0.
     */
    public int isNecess;
    ProgressDialog pd;
    PendingIntent pi1;
    /**
     * Poll cycle: 0 means key 438 is asked next, 1 means that request is out, and 2 means its
     * reply arrived, so the next tick asks for key 405 at once.
     */
    int stateRefresh = 0;
    /**
     * Counts slow timer periods since the last reply with data; a poll is sent once it exceeds
     * sync_frequency.
     */
    int timeNoGetData;
    int waitReadWrite;

	/**
	 * Posted to the UI thread every 125 ms by TimerMethod; it only updates counters and queues
	 * polls, and any exception is printed instead of stopping later ticks.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			CntTimer++;
			try {
				// Nine ticks make one slow period of about 1.125 s, the unit in which
				// timeNoGetData, sync_frequency, cntRefresh and timeSession are counted.
				if (CntTimer > 8) {
					mCurrentPeriod++;
					timeRefrParam++;
					CntTimer = 0;
					if (timeSession>0) timeSession--;else timeSession=0;
					timeNoGetData++;
					cntRefresh++;
				}
				// About every five slow periods TimeLive is rewritten as sync_frequency plus 5,
				// e.g. 10 with the local default of 5.
				if (cntRefresh>=5) {
					ed = sp.edit();
					ed.putInt("TimeLive", sync_frequency+5);
					ed.commit();
					cntRefresh=0;
				}
				// Polls wait for an empty service queue, so they do not pile up behind a long
				// batch such as SetupRead; a reply to the first poll sets stage 2 and skips the
				// wait for the second.
				if (((timeNoGetData > sync_frequency) || (stateRefresh>1)) && (countStack <=0)) {
					 timeNoGetData=0;
					// alternately request the current step and the remaining time
					if (stateRefresh ==0) {
						// Polls use pr 5, unlike the 0 for reads and 1 for writes used by the
						// other requests in this class.
						toStackValue(5, 0, 438, 0, 1);
						stateRefresh=1;
					} else {
					    toStackValue(5, 0, 405, 0, 3);
						stateRefresh=0;
					}
					if (outToast) Toast.makeText(context,getString(R.string.textRequetsStateToTime),Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Called on the Timer's background thread; posting Timer_Tick keeps all field and view access
	 * on the UI thread.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Splits seconds into hh:mm:ss, e.g. 3725 gives 01:02:05; hours do not wrap, so 90000 gives
	 * 25:00:00.
	 */
	public String timeFromSeconds(int sec) {
		int hours = sec/3600;
		int minutes = (sec % 3600)/60;
		int seconds = (sec %3600) % 60;
		String str = String.format("%02d:",hours)+String.format("%02d:",minutes)+String.format("%02d",seconds);
		return str;
	}

    /**
     * outToast shows a toast for every poll; it is read again in onResume so a changed setting
     * applies on return.
     */
    boolean flNoCommand,outToast;
    Context context;
    AlertDialog.Builder ad;
    String title, message, button1String, button2String;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that it applies to
        // the inflated views.
        setTheme(R.style.AppTheme2);
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_beer);
        String strConfirm = getString(R.string.textConfirming);
        String strConfirmDial = getString(R.string.textConfirm);
        String strYes = getString(R.string.textYes);
        String strNo = getString(R.string.textNo);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelBeer);
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        fontProc = getIntent().getIntExtra("fontProc",100);
        wOriginal = getIntent().getIntExtra("wOriginal",100);
        hOriginal = getIntent().getIntExtra("hOriginal",100);
        wPixels = getIntent().getIntExtra("wPixels",100);
        // The container takes the width passed by the caller and keeps the reference aspect ratio:
        // wPixels 1080 with a 720 x 1280 reference gives a height of 1920. Missing extras all
        // default to 100.
        layoutParams.width = wPixels;
        layoutParams.height = wPixels*hOriginal/wOriginal;
        // Each child is cast to TextView, so the layout may hold only TextView subclasses such as
        // Button. Only positive sizes and margins are scaled, which leaves MATCH_PARENT and
        // WRAP_CONTENT untouched.
        for (int i=0; i < rl.getChildCount();i++) {
            TextView textView = (TextView)rl.getChildAt(i);
            RelativeLayout.LayoutParams btnPm = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            if (btnPm.leftMargin>0) btnPm.leftMargin = btnPm.leftMargin *  layoutParams.width / wOriginal;
            if (btnPm.topMargin>0) btnPm.topMargin = btnPm.topMargin *  layoutParams.height / hOriginal;
            if (btnPm.width>0) btnPm.width = btnPm.width *  layoutParams.width / wOriginal;
            if (btnPm.height>0) btnPm.height = btnPm.height *  layoutParams.height / hOriginal;
            double TextSize = textView.getTextSize();
            if (TextSize>0) {
                // Text scales with the width and the fontProc percentage: 30 px at width 1080 with
                // reference 720 and fontProc 100 becomes 45 px.
                TextSize = (int) ((TextSize * layoutParams.width) * fontProc / (wOriginal * 100));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSize);
            }
        }


        ServerIP = sp.getString("LocalIP" , "0.0.0.0");
        // The stored port must be a whole number, since Integer.valueOf throws otherwise.
        ServerPort = Integer.valueOf(sp.getString("LocalPort" , "80"));
        String sMinCount=sp.getString("sync_minCount" , "2");
        sync_minCount= (int) MyValue(sMinCount);
        String UseLocal =sp.getString("UseLocal" , "0");
        // UseLocal must parse as an integer as well; 1 selects the remote polling interval,
        // default 60, and anything else the local one, default 5, both counted in slow timer
        // periods.
        if (Integer.valueOf(UseLocal) != 1) {
            sMinCount = sp.getString("sync_frequency", "5");
            sync_frequency= (int) MyValue(sMinCount);
        } else {
            sMinCount = sp.getString("sync_frequency_remote" , "60");
            sync_frequency= (int) MyValue(sMinCount);
        }

		// Defaults until keys 314 and 315 are read: no per-phase power and 100 for each KtPhase.
		for (int i=0;i<3;i++) {
            PowerPhase[i]=0;
            KtPhase[i]=100;
        }
		// Migration runs before the saved recipe index is read, so any migrated recipe list is in
		// place when displayPause asks GetNameProfile for the name.
		ConvertOldProfile();
        outToast = sp.getBoolean("outToast" , false);
        IDDevice  = sp.getString("IDDevice" , "0");
        // Selected recipe index, stored under "Profile" plus the profile type; 0 when nothing was
        // saved.
        NumProfile = sp.getInt("Profile"+typeProfile, 0);
        StrPower = (TextView) this.findViewById(R.id.textPower);
        textPowerBeer = (TextView) this.findViewById(R.id.textPowerBeer);
        digital_clock = (TextView) this.findViewById(R.id.textClock);
        textTemp1 = (TextView) this.findViewById(R.id.textTemp1);
        textTemp2 = (TextView) this.findViewById(R.id.textTemp2);
        textTemp3 = (TextView) this.findViewById(R.id.textTemp3);
        textTemp4 = (TextView) this.findViewById(R.id.textTemp4);
        textTemp5 = (TextView) this.findViewById(R.id.textTemp5);
        textTemp1Need = (TextView) this.findViewById(R.id.textTemp1Need);
        textTemp2Need = (TextView) this.findViewById(R.id.textTemp2Need);
        StrProcessName = (TextView) this.findViewById(R.id.textProcessName);
        TextMixer = (TextView) this.findViewById(R.id.textViewMixer);
        textProfile = (TextView) this.findViewById(R.id.textNameRecept);
        btnStart = (Button) this.findViewById(R.id.buttonStart);
        buttonPlus60  = (Button) this.findViewById(R.id.buttonPlus60);
        buttonMinus60  = (Button) this.findViewById(R.id.buttonMinus60);
        buttonSel  = (Button) this.findViewById(R.id.buttonSel);
        buttonSave  = (Button) this.findViewById(R.id.buttonSave);

        // Dialog objects are created once here and shown again on each click with a fresh tag
        // string.
        dlg1 = new CustomDialogFragment();
        dlgPause = new CustomDialogPause();
        dlgNastrTEN = new CustomDialogEditPowerTEN();
        dlgNastrVoda = new CustomDialogEditNastrVoda();
        dlgNastrMixer = new CustomDialogEditMixer();
        dlgEditPID = new CustomDialogEditPID();
        dlgListProfile = new CustomListProfile();
        countStack=0;
		Intent intent = getIntent();
		// Mode and its display name come from the launching intent; the mode defaults to 0 when
		// the extra is absent.
		IspRegNeed = intent.getIntExtra("IspRegNeed",0);
        IspRegName = intent.getStringExtra("IspRegName");


		numPause[1] = (TextView)this.findViewById(R.id.textPauseNum1);
		numPause[2] = (TextView)this.findViewById(R.id.textPauseNum2);
		numPause[3] = (TextView)this.findViewById(R.id.textPauseNum3);
		numPause[4] = (TextView)this.findViewById(R.id.textPauseNum4);
		numPause[5] = (TextView)this.findViewById(R.id.textPauseNum5);
		numPause[6] = (TextView)this.findViewById(R.id.textPauseNum6);

		tempPause[1] = (TextView)this.findViewById(R.id.textPauseTemp1);
		tempPause[2] = (TextView)this.findViewById(R.id.textPauseTemp2);
		tempPause[3] = (TextView)this.findViewById(R.id.textPauseTemp3);
		tempPause[4] = (TextView)this.findViewById(R.id.textPauseTemp4);
		tempPause[5] = (TextView)this.findViewById(R.id.textPauseTemp5);
		tempPause[6] = (TextView)this.findViewById(R.id.textPauseTemp6);

		timePause[1] = (TextView)this.findViewById(R.id.textPauseTime1);
		timePause[2] = (TextView)this.findViewById(R.id.textPauseTime2);
		timePause[3] = (TextView)this.findViewById(R.id.textPauseTime3);
		timePause[4] = (TextView)this.findViewById(R.id.textPauseTime4);
		timePause[5] = (TextView)this.findViewById(R.id.textPauseTime5);
		timePause[6] = (TextView)this.findViewById(R.id.textPauseTime6);
        timeVarka = (TextView)this.findViewById(R.id.textTimeVarka);
        timeHmel1 = (TextView)this.findViewById(R.id.textHmel1);
        timeHmel2 = (TextView)this.findViewById(R.id.textHmel2);
        timeHmel3 = (TextView)this.findViewById(R.id.textHmel3);

		View.OnClickListener oclBtn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // While the service reports a blocking exchange every click handled here is
                // refused, so no edit is queued in the middle of a transfer.
                if (isNecess>0) {
                    Toast.makeText(context,getString(R.string.textWaitingObmen),Toast.LENGTH_LONG).show();
                    return;
                }
				switch (v.getId()) {
                    case R.id.buttonPlus60:
                        // Sends +60 under key 405 and then reads that key back, so time2 and the
                        // display update with the next reply; the minus button does the same with
                        // -60.
                        toStackValue(1,1,405,60,3);
                        toStackValue(0,0,405,0,3);
                        break;
                    case R.id.buttonMinus60:
                        toStackValue(1,1,405,-60,3);
                        toStackValue(0,0,405,0,3);
                        break;
				case R.id.textPower:
				    // In state 100 key 502 is first written with 0, before the power dialog opens.
				    if (StateMachine==100) toStackValue(1,0,502,0,3);
					// The tag fields follow the order PowerPhase[0], Power, PowerPhase[1],
					// PowerPhase[2], then the three KtPhase values, which is also the order of
					// okClickedPower's parameters.
					dlgNastrTEN.show(getFragmentManager(), getString(R.string.textPowerTEN)+
                            Integer.toString(PowerPhase[0])+";"+
							Integer.toString(Power)+";"+
                            Integer.toString(PowerPhase[1])+";"+
                            Integer.toString(PowerPhase[2])+";"+
                            Integer.toString(KtPhase[0])+";"+
                            Integer.toString(KtPhase[1])+";"+
							Integer.toString(KtPhase[2]));
					break;
				case R.id.textPowerBeer:
                    // After step 8 this field edits key 228 through the generic dialog; up to step
                    // 8 the PID dialog opens instead.
                    if (KlTek>8) {
                        NeedAndroidKey = 228;
                        NeednPopr=0;
                        dlg1.show(getFragmentManager(), getString(R.string.textHLD14) + Integer.toString(PowerRazvZerno) + ";1;1;0;30000");
                    } else {
                        int percent=100;
                        // Share of UstPower in Power, e.g. 1500 of 3000 gives 50; with Power 0 it
                        // stays 100, avoiding a division by zero.
                        if (Power!=0) percent=UstPower*100/Power;
                        // The seven tag fields line up by position with okClickedPID's parameters.
                        dlgEditPID.show(getFragmentManager(), Integer.toString(percent) + ";" +
                                Integer.toString(PIDTemp[0]) + ";" +
                                Integer.toString(PIDTemp[1]) + ";" +
                                Integer.toString(PIDTemp[2]) + ";" +
                                Integer.toString(PIDTime) + ";" +
                                Integer.toString(PowerVarkaZerno) + ";" +
                                Integer.toString(BeepStateProcess));
                    }
				    break;
                case R.id.textTemp1:
                    NeedAndroidKey = 300;
                    NeednPopr = 0;
                    // Key 300 is one correction per index: NeednPopr 0 here, and 1..4 for
                    // textTemp2..textTemp5 below, matching poprT1..poprT5.
                    dlg1.show(getFragmentManager(), getString(R.string.textPopr1) + Integer.toString(poprT1) + ";0.1;10;-12.5;12.5");
                    break;
                case R.id.textTemp2Need:
                    NeedAndroidKey = 221;
                    NeednPopr = 0;
                    // Shown as an absolute value; okClicked restores the sign and also writes 110
                    // as step 8's temperature field on the controller.
                    dlg1.show(getFragmentManager(), getString(R.string.textTempBeginParZator)+Integer.toString(Math.abs(tempDeflBegDistil)) + ";0.1;10;0;125");
                    break;
                case R.id.textTemp1Need:
                    NeedAndroidKey = 512;
                    NeednPopr = 0;
                    // Editing this value makes okClicked write 109 as step 8's temperature field,
                    // which selects the matching text in ProcessResult.
                    dlg1.show(getFragmentManager(), getString(R.string.textTempBeginKipenZator) + Integer.toString(TempKipenZator ) + ";0.1;10;0;125");
                    break;
				case R.id.textTemp2:
					NeedAndroidKey = 300;
					NeednPopr = 1;
					dlg1.show(getFragmentManager(), getString(R.string.textPopr2)+Integer.toString(poprT2)+";0.1;10;-12.5;12.5");
					break;
				case R.id.textTemp3:
					NeedAndroidKey = 300;
					NeednPopr = 2;
					dlg1.show(getFragmentManager(), getString(R.string.textPopr3)+Integer.toString(poprT3)+";0.1;10;-12.5;12.5");
					break;
				case R.id.textTemp4:
					NeedAndroidKey = 300;
					NeednPopr = 3;
					dlg1.show(getFragmentManager(), getString(R.string.textPopr4)+Integer.toString(poprT4)+";0.1;10;-12.5;12.5");
					break;
				case R.id.textTemp5:
					NeedAndroidKey = 300;
					NeednPopr = 4;
					dlg1.show(getFragmentManager(), getString(R.string.textPopr5)+Integer.toString(poprT5)+";0.1;10;-12.5;12.5");
					break;
				case R.id.buttonStart:
					onClickStart();
					break;
                case R.id.textNameRecept:
                case R.id.buttonSel:
                    // These extras are put on this activity's own intent with PrEdit 0 and an
                    // empty recipe string, while clickSaveProfile passes PrEdit 1 and the encoded
                    // recipe.
                    getIntent().putExtra("PrProfile",typeProfile);
                    getIntent().putExtra("PrEdit",0);
                    getIntent().putExtra("NumProfile",NumProfile);
                    getIntent().putExtra("StringRecept","");
                    dlgListProfile.show(getFragmentManager(),""+typeProfile+";"+"0"+";"+Integer.toString(NumProfile));
                    break;
                case R.id.buttonSave:
                    clickSaveProfile(null);
                    break;
                case R.id.textViewMixer:
				 	dlgNastrMixer.show(getFragmentManager(), Integer.toString(tempP[0]) + ";" +
                        Integer.toString(timeP[0])+";" +
                            Integer.toString(BeepStateProcess));
					break;
				default:
					try {
                        // Pause cells carry their row number as a tag; a value outside 1..6 falls
                        // back to row 1, and a view without a tag ends in the catch.
                        String sNumPause = v.getTag().toString();
                        NumPauseEdit = (int) MyValue(sNumPause);
                        if ((NumPauseEdit < 1) || (NumPauseEdit > 6)) NumPauseEdit = 1;
                        int timeNextPause = 0;
                        // The dialog also gets the next row's time, or 0 for row 6, which has no
                        // following row.
                        if (NumPauseEdit < 6 )  timeNextPause = timeP[NumPauseEdit + 1];
                        dlgPause.show(getFragmentManager(), getString(R.string.textParamPause) +
                                String.valueOf(numPause[NumPauseEdit].getText()) + ";" +
                                MyFormat(tempP[NumPauseEdit], 1) + ";" +
                                MyFormat(timeP[NumPauseEdit], 0)+ ";" +
                                MyFormat(timeNextPause,0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			}
		};
		StrPower.setOnClickListener(oclBtn);
		TextMixer.setOnClickListener(oclBtn);
		btnStart.setOnClickListener(oclBtn);
        buttonSel.setOnClickListener(oclBtn);
        textProfile.setOnClickListener(oclBtn);
        buttonSave.setOnClickListener(oclBtn);
        textPowerBeer.setOnClickListener(oclBtn);
        buttonPlus60.setOnClickListener(oclBtn);
        buttonMinus60.setOnClickListener(oclBtn);
        textTemp1.setOnClickListener(oclBtn);
        textTemp2.setOnClickListener(oclBtn);
        textTemp3.setOnClickListener(oclBtn);
        textTemp4.setOnClickListener(oclBtn);
        textTemp5.setOnClickListener(oclBtn);
        textTemp1Need.setOnClickListener(oclBtn);
        textTemp2Need.setOnClickListener(oclBtn);

		// Rows 1..6 share the listener and are recognized through their tags in its default
		// branch.
		for (int i=1;i<=6;i++) {
			numPause[i].setOnClickListener(oclBtn);
			timePause[i].setOnClickListener(oclBtn);
			tempPause[i].setOnClickListener(oclBtn);
		}
	    // The step arrays start at zero, so displayPause shows dashes until replies fill them.
	    for (int i=0;i<16;i++) {
			    tempP[i] = 0; 
		        timeP[i] = 0;
		}
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.textWait));
        pd.setMessage(getString(R.string.textWait2));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Closing only forgets the pending count, which lets the timer resume polling; cancelling
        // also sends key 1000.
        pd.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.textClose),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countStack=0;
                    }
                });
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.textCanceled),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countStack=0;
                        toStackValue(0,0,1000,0,3);
                    }
                });
        // SetupRead issues 60 requests, equal to this starting maximum; ProcessResult raises it
        // when a reported count is larger.
        pd.setMax(60);

		// Runs before any reply, so the table shows dashes and the stored recipe name from the
		// start.
		displayPause();
        SetupRead();
        if (myTimer == null) myTimer = new Timer();
        // Fires every 125 ms from a background thread; TimerMethod moves the work onto the UI
        // thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 125);
        // context is assigned after scheduling, but ticks posted from the timer thread run only
        // once onCreate has returned on the UI thread.
        context = this;
        ad = new AlertDialog.Builder(context);
        ad.setTitle(strConfirm);
        ad.setMessage(strConfirmDial);
        // Yes carries out the change prepared in StateNext by whichever method showed the dialog;
        // No does nothing, and cancelling shows a toast.
        ad.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }
        });
        ad.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * Moving to state 1 first writes key 503 with the requested mode, 502 with 0, 426 and 524,
     * with key-0 reads between them. Every change then writes 502 with StateNext and 507 with 20,
     * and reads keys 0, 438 and 405 so that the new state and step come back. The requests are
     * issued in exactly this order.
     */
    public void toChangeState() {
        if (StateNext==1) {
            toStackValue(1, 0, 503, IspRegNeed, 3);
            toStackValue(0, 0, 0, 0, 1);
            toStackValue(1, 0 , 502, 0, 3);
            toStackValue(0, 0, 0 , 0, 1);
            toStackValue(1, 0, 426, 0, 3);
            toStackValue(1, 0 , 524, 1, 2);
            toStackValue(0, 0, 0, 0, 1);
        }
        toStackValue(1, 0, 502, StateNext, 3);
        toStackValue(1, 0, 507, 20, 3);
        toStackValue(0, 0, 0, 0, 1);
        toStackValue(0, 0, 438, 0, 1);
        toStackValue(0, 0, 405, 0, 3);
    }
	
	/**
	 * Sends key 1000 and stops the timer so that no tick runs on a destroyed activity; myTimer is
	 * always set by onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		toStackValue(0,0,1000,0,3);
		myTimer.cancel();		
	}
	
    @Override
    protected void onResume() {
        // Connection and polling settings can change while another screen is open; sync_frequency
        // is chosen again by the same UseLocal rule as in onCreate.
        super.onResume();
	    ServerIP = sp.getString("LocalIP" , "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort" , "80"));
        IDDevice  = sp.getString("IDDevice" , "0");
        String UseLocal =sp.getString("UseLocal" , "0");
        if (Integer.valueOf(UseLocal) != 1) {
            String sMinCount = sp.getString("sync_frequency", "5");
            sync_frequency= (int) MyValue(sMinCount);
        } else {
            String sMinCount = sp.getString("sync_frequency_remote" , "60");
            sync_frequency= (int) MyValue(sMinCount);
        }
        outToast = sp.getBoolean("outToast" , false);
    }

	/**
	 * Each call starts the service with one request; the reply comes back through the pending
	 * result with request code TASK1_CODE and is handled in onActivityResult. ServerIP, ServerPort,
	 * IDDevice and IspRegNeed are taken at call time, which is why onResume reloads them.
	 */
	public void toStackValue(int pr,int nPopr,int key,int value,int time) {
        try {
    		Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
	    	intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("IspReg", IspRegNeed);
	    	intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr",pr);
	    	intent.putExtra("nPopr",nPopr);
    		intent.putExtra("Key",key);
    		intent.putExtra("Value",value);
    		intent.putExtra("Time",time);
    		intent.putExtra("pendingIntent", pendingIntent);
    		startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Same request as the overload above, plus the given text under the Profile extra.
     */
    public void toStackValue(int pr,int nPopr,int key,int value,int time,String Profiles) {
        try {
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            PendingIntent pendingIntent = createPendingResult(MainActivity.TASK1_CODE, new Intent(), 0);
            intent.putExtra("ServerIP", ServerIP);
            intent.putExtra("ServerPort", ServerPort);
            intent.putExtra("IDDevice", IDDevice);
            intent.putExtra("pr",pr);
            intent.putExtra("nPopr",nPopr);
            intent.putExtra("Key",key);
            intent.putExtra("Value",value);
            intent.putExtra("Time",time);
            intent.putExtra("IspReg", IspRegNeed);
            intent.putExtra("Profile", Profiles);
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Reads every parameter this screen shows, 60 requests in all: single settings, the five key
	 * 300 corrections, three each of keys 314, 315 and 309, and keys 302 and 3021 for all 16
	 * steps. Replies fill the fields in ProcessResult as they arrive.
	 */
	public void SetupRead() {
		toStackValue(0, 0, 201, 0, 3);
		toStackValue(0, 0, 221, 0, 3);
        toStackValue(0, 0, 300, 0, 3);
        toStackValue(0, 1, 300, 0, 3);
        toStackValue(0, 2, 300, 0, 3);
        toStackValue(0, 3, 300, 0, 3);
        toStackValue(0, 4, 300, 0, 3);
        toStackValue(0, 0, 240, 0, 3);
        toStackValue(0, 0, 314, 0, 3);
        toStackValue(0, 1, 314, 0, 3);
        toStackValue(0, 2, 314, 0, 3);
        toStackValue(0, 0, 315, 0, 3);
        toStackValue(0, 1, 315, 0, 3);
        toStackValue(0, 2, 315, 0, 3);
        for (int i = 0; i < 16; i++) {
            toStackValue(0, i, 302, 0, 3);
            toStackValue(0, i, 3021, 0, 3);
		}
		toStackValue(0, 0, 247, 0, 3);
        toStackValue(0, 0, 231, 0, 3);
        toStackValue(0, 0, 438, 0, 3);
        toStackValue(0, 0, 309, 0, 3);
        toStackValue(0, 1, 309, 0, 3);
        toStackValue(0, 2, 309, 0, 3);
        toStackValue(0, 0, 249, 0, 3);
        toStackValue(0, 0, 405, 0, 3);
        toStackValue(0, 0, 229, 0, 3);
        toStackValue(0, 0, 228, 0, 3);
        toStackValue(0, 0, 509, 0, 3);
        toStackValue(0, 0, 510, 0, 3);
        toStackValue(0, 0, 512, 0, 3);
        toStackValue(0, 0, 226, 0, 3);
    }

	/**
	 * Any nonzero decimal count gives one fractional digit; the default locale decides the
	 * separator, so 23.4 prints as 23.4 or 23,4.
	 */
	public String MyFormat(Double ds, int decimal) {
		String str = "0";
		try {
			if (Math.abs(decimal) > 0) {
				str = String.format("%.1f", ds);
			} else {
				str = String.format("%.0f", ds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Supports 0, 1 or 2 decimals; any other count returns "0". An int of 65 with 1 decimal prints
	 * as 65.0.
	 */
	public String MyFormat(int dInt, int decimal) {
		String str = "0";
		try {
			if (decimal==0) {
				str = String.format("%.0f", (double) dInt);
			} else 
			if (decimal==1) {
				str = String.format("%.1f", (double) dInt);
			} else
			if (decimal==2) {
				str = String.format("%.2f", (double) dInt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

    /**
     * Rows whose temperature field is 0 show dashes in both cells, whatever their time holds.
     */
    protected void displayPause() {
	   for (int i=1;i<=6;i++) {
			if (tempP[i]!=0) {
				timePause[i].setText(MyFormat(timeP[i], 0));
				tempPause[i].setText(MyFormat(tempP[i], 1));
	        } else {
				timePause[i].setText("-");
				tempPause[i].setText("-");
			}
		}
        // The boil total sums segments 9, 11, 13 and 15, and the three marks are running sums:
        // segments 60, 20, 10 and 5 give a total of 95 and marks 60, 80 and 90.
        timeVarka.setText(MyFormat(timeP[9]+timeP[11]+timeP[13]+timeP[15],0));
        timeHmel1.setText((timeP[9]!=0) ? MyFormat(timeP[9],0) : "-");
        // A mark shows a dash when its own segment is 0, even if earlier segments are set.
        timeHmel2.setText(timeP[11]!= 0 ? MyFormat(timeP[11]+timeP[9],0) : "-");
        timeHmel3.setText(timeP[13]!= 0 ? MyFormat(timeP[9]+timeP[11]+timeP[13],0) : "-");
        textProfile.setText(getString(R.string.textRecept)+GetNameProfile(NumProfile));
    }

    /**
     * Each reply carries one key and value plus the live readings. Readings absent from the intent
     * keep their current values, while nPopr and AndroidValue default to 0.
     */
    protected void ProcessResult(Intent data) {
        try {
            int noRead = data.getIntExtra("noRead",0);
            // noRead values other than 0 and 2 count as a received answer: the silence counter
            // restarts, and a pending first poll moves the cycle to stage 2.
            if ((noRead!=0 ) && (noRead!=2)) {
                timeNoGetData = 0;
                if (stateRefresh==1) stateRefresh=2;
            }
            AndroidKey = data.getIntExtra("AndroidKey",0);
            countStack = data.getIntExtra("countStack",0);
            isNecess = data.getIntExtra("isNecess",0);
            if (isNecess == 0) {
                pd.dismiss();
            } else {
                // Progress counts completed requests: with a maximum of 60 and 45 still pending it
                // shows 15.
                if (countStack>pd.getMax()) pd.setMax(countStack);
                pd.setProgress(pd.getMax()-countStack);
                pd.show();
            }
            // Key 1001 carries recipe text for the list dialog; returning here leaves every other
            // field and the screen unchanged.
            if (AndroidKey==1001) {
                getIntent().putExtra("Profile", data.getStringExtra("Profile"));
                dlgListProfile.onActivityResult(Activity.RESULT_OK, Activity.RESULT_OK, data);
                return;
            }
            AndroidInit = data.getIntExtra("AndroidInit", AndroidInit);
            IspReg = data.getIntExtra("IspReg", IspReg);
            StateMachine  = data.getIntExtra("StateMachine",StateMachine);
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
            switch (AndroidKey) {
                case 221: {
                    tempDeflBegDistil = AndroidValue;
                    break;
                }
                case 226: {
                    // The char cast keeps only the low 16 bits, so 65537 becomes 1.
                    BeepStateProcess = (char) AndroidValue;
                    break;
                }
                case 229: {
                    PowerVarkaZerno = AndroidValue;
                    break;
                }
                case 228: {
                    PowerRazvZerno = AndroidValue;
                    break;
                }
                case 438: {
                    KlTek = AndroidValue;
                    break;
                }
                case 512: {
                    TempKipenZator = AndroidValue;
                    break;
                }
                case 247: {
                    FlAvtonom = AndroidValue;
                    break;
                }
                case 231: {
                    NaprPeregrev = AndroidValue;
                    break;
                }
                case 509: {
                    KtT = AndroidValue;
                    break;
                }
                case 510: {
                    my_version = AndroidValue;
                    break;
                }
                case 201: {
                    Power = AndroidValue;
                    break;
                }
                case 249: {
                    PIDTime = AndroidValue;
                    break;
                }
                case 240: {
                    cntPause = AndroidValue;
                    break;
                }
                case 314: {
                    // Indexes outside 0..2 are dropped for both phase arrays.
                    if ((nPopr >= 0) && (nPopr <= 2)) PowerPhase[nPopr] = AndroidValue;
                    break;
                }
                case 309: {
                    PIDTemp[nPopr] = AndroidValue;
                    break;
                }
                case 315: {
                    if ((nPopr >= 0) && (nPopr <= 2)) KtPhase[nPopr] = AndroidValue;
                    break;
                }
                case 300: {
                    if (nPopr == 0) poprT1 = AndroidValue;
                    if (nPopr == 1) poprT2 = AndroidValue;
                    if (nPopr == 2) poprT3 = AndroidValue;
                    if (nPopr == 3) poprT4 = AndroidValue;
                    if (nPopr == 4) poprT5 = AndroidValue;
                    break;
                }
                case 302: {
                    tempP[nPopr] = AndroidValue;
                    break;
                }
                case 405: {
                    time2 = AndroidValue;
                    break;
                }
                case 3021: {
                    timeP[nPopr] = AndroidValue;
                    displayPause();
                    break;
                }
                case 246: {
                    AlarmMPX5010 = AndroidValue;
                    break;
                }
                case 253: {
                    P_MPX5010 = AndroidValue;
                    break;
                }
                // Key 408 replies are handed to the power dialog as STATUS_DATA with the value and
                // its index.
                case 408: {
                    Intent pIntent = new Intent();
                    pIntent.putExtra("PowerTEN", AndroidValue);
                    pIntent.putExtra("nPopr", nPopr);
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, pIntent);
                    break;
                }
            }
            // The redraw below runs for every reply, so controls are first reset and then set
            // again for the current state.
            displayPause();
            String strPowerTEN = "/"+Integer.toString(Power)+"W";
            StrPower.setText(strPowerTEN);
            textPowerBeer.setText(Integer.toString(UstPower));
            TextMixer.setText(MyFormat(tempP[0],0)+"/"+MyFormat(timeP[0],0)+getString(R.string.textBeerMinuteSocr));
            // Temperatures arrive in tenths: 234 shows as 23.4.
            textTemp1.setText(MyFormat((double) temps1/10.0, 1));
            textTemp2.setText(MyFormat((double) temps2/10.0, 1));
            textTemp3.setText(MyFormat((double) temps3/10.0, 1));
            textTemp4.setText(MyFormat((double) temps4/10.0, 1));
            textTemp5.setText(MyFormat((double) temps5/10.0, 1));
            // A zero reading hides sensors 4 and 5.
            if (temps4 == 0) textTemp4.setVisibility(View.INVISIBLE); else textTemp4.setVisibility(View.VISIBLE);
            if (temps5 == 0) textTemp5.setVisibility(View.INVISIBLE); else textTemp5.setVisibility(View.VISIBLE);
            textTemp1Need.setText("");
            textTemp2Need.setText("");
            // The ±60 buttons are disabled on each reply and enabled again only in the
            // running-step branches below; the start button is disabled only by the mode check at
            // the end.
            buttonPlus60.setEnabled(false);
            buttonMinus60.setEnabled(false);
            btnStart.setEnabled(true);
            switch (StateMachine) {
                case 0:
                case 1: {
                    btnStart.setText(getString(R.string.textStartBeer));
                    StrProcessName.setText(getString(R.string.textBeerNotStarting));
                    break;
                }
                case 2: {
                    btnStart.setText(getString(R.string.textBeerNext));
                    StrProcessName.setText(R.string.textBeerTempNeed);
                    // During steps 1..6 the pause cell shows actual against target, e.g.
                    // 63.2/65.0.
                    if ((KlTek > 0) && (KlTek <= 6)) {
                        String sProc = getString(R.string.textBeer1) + MyFormat((double) temps1 / 10.0, 1) + "/" + MyFormat((double) tempP[KlTek], 1);
                        sProc += getString(R.string.textBeer2) + MyFormat((double) timeP[KlTek], 0) + getString(R.string.textBeerMinute);
                        StrProcessName.setText(sProc);
                        tempPause[KlTek].setText(MyFormat((double) temps1 / 10.0, 1) + "/" + MyFormat((double) tempP[KlTek], 1));
                    }
                    break;
                }
                case 3: {
                    if ((KlTek > 0) && (KlTek <= 6)) {
                         buttonPlus60.setEnabled(true);
                         buttonMinus60.setEnabled(true);
                         timePause[KlTek].setText(MyFormat((double) time2, 0));
                         btnStart.setText(R.string.textBeerNext);
                         StrProcessName.setText(R.string.textBeerPauseTime);

                         // The status line gives the pause length in minutes and time2 in seconds;
                         // the time cell shows length(remaining).
                         String sProc = getString(R.string.textBeer3) + MyFormat((double) timeP[KlTek], 0) + getString(R.string.textBeerMinute);
                         sProc += getString(R.string.textBeer4) + MyFormat((double) time2, 0) + getString(R.string.textBeerSeconds);
                         StrProcessName.setText(sProc);
                         tempPause[KlTek].setText(MyFormat((double) temps1 / 10.0, 1) + "/" + MyFormat((double) tempP[KlTek], 1));
                         timePause[KlTek].setText(MyFormat((double) timeP[KlTek], 0) + "(" + MyFormat((double) time2, 0) + ")");
                    }
                    // steps 7 and 8 prepare the boil, steps 9..15 are the boil with hop additions
                    if (KlTek==7) {
                        btnStart.setText(R.string.textBeerBeginVarka);
                        String s=getString(R.string.textBeer5);
                        s+=getString(R.string.textBeer6);
                        StrProcessName.setText(s);
                    }
                    if (KlTek==8) {
                        btnStart.setText(R.string.textBeerVarka);
                        String strTemp=getString(R.string.textBeer7);
                        // Step 8's temperature field selects the text: 110 or more pairs it with
                        // the key 221 value, exactly 109 with the key 512 value. Both are in
                        // tenths, so 785 shows as 78.5.
                        if (tempP[KlTek]>=110) {
                            strTemp+=getString(R.string.textBeer8)+MyFormat(Math.abs((double)tempDeflBegDistil/10),1);
                            textTemp1Need.setText(R.string.textBeer9);
                            textTemp2Need.setText("/"+MyFormat(Math.abs((double)tempDeflBegDistil/10),1));
                        }
                        if (tempP[KlTek]==109) {
                            strTemp+=getString(R.string.textBeer10)+MyFormat((double)TempKipenZator/10,1);
                            textTemp2Need.setText(R.string.textBeer11);
                            textTemp1Need.setText("/"+MyFormat((double)TempKipenZator/10,1));
                        }
                        strTemp+=getString(R.string.textBeer12);
                        StrProcessName.setText(strTemp);
                    }
                    if (KlTek > 8) {
                        buttonPlus60.setEnabled(true);
                        buttonMinus60.setEnabled(true);
                        btnStart.setText(R.string.textBeerNext);
                        // md is the planned boil length and mv the minutes done: at step 11 with
                        // segments 60, 0 and 20 and time2 600, mv is 80 - 10 = 70, shown as 70/95
                        // when md is 95.
                        int md = timeP[9]+timeP[11]+timeP[13]+timeP[15];
                        int mv = 0;
                        for (int k=9;k<KlTek+1;k++) mv+=timeP[k];
                        mv = mv-time2/60;
                        timeVarka.setText(MyFormat(mv,0)+"/"+MyFormat(md,0));
                        String sProc = getString(R.string.textBeer14)+timeVarka.getText()+getString(R.string.textBeerMinute)+getString(R.string.textBeer15);
                        sProc += MyFormat((double) time2, 0) + getString(R.string.textBeerSeconds);
                        StrProcessName.setText(sProc);

                        // Steps 10, 12 and 14 relabel the start button with textHmel and replace
                        // the status message.
                        if (KlTek==10) {
                            btnStart.setText(R.string.textHmel);
                            sProc =getString(R.string.textBeer16)+getString(R.string.textBeer17)+timeVarka.getText()+getString(R.string.textBeerMinute);
                        }
                        if (KlTek==12) {
                            btnStart.setText(R.string.textHmel);
                            sProc =getString(R.string.textBeer18)+getString(R.string.textBeer19)+timeVarka.getText()+getString(R.string.textBeerMinute);
                        }
                        if (KlTek==14) {
                            btnStart.setText(R.string.textHmel);
                            sProc =getString(R.string.textBeer20)+getString(R.string.textBeer21)+timeVarka.getText()+getString(R.string.textBeerMinute);
                        }
                        StrProcessName.setText(sProc);
                    }
                    break;
                }
                case 100: {
                    btnStart.setText(R.string.textStartBeer);
                    StrProcessName.setText(R.string.textBeerNotStart);
                    break;
                }
            }
            digital_clock.setText(timeFromSeconds(Seconds));
            // If the controller runs in a mode other than the one this screen was opened for,
            // starting is blocked and the message names IspRegName.
            if (IspReg != IspRegNeed) {
                if ((StateMachine != 0) && (StateMachine != 100)) {
                btnStart.setEnabled(false);
                String str = getString(R.string.textNoCurrProc)+IspRegName;
                str = str+getString(R.string.textNoCurrProcStop);
                StrProcessName.setText(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==101) {
			data.getStringExtra("StrS");
		}
		// Only STATUS_FINISH results reach ProcessResult, and the request code is not checked.
		if (resultCode==MainActivity.STATUS_FINISH) {
            ProcessResult(data);
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Keeps the fixed steps consistent with the edited ones and writes only what changed. The step
     * count is forced to 15, and step 7's temperature field becomes 1 when any of segments 9, 11
     * or 13 is set, 0 otherwise. Step 8 gets 109 with time 1 unless it already has time 1 and a
     * value above 100, so a 110 set through key 221 survives.
     */
    public void checkSystemPause() {
        if (cntPause != 15) {
            cntPause = 15;
            toStackValue(1,0 ,240,15,3);
        }
        if ((timeP[9] + timeP[11] + timeP[13]) != 0) {
            if ((tempP[7] != 1) || (timeP[7] != 0)) {
                tempP[7] = 1; timeP[7] = 0;
                toStackValue(1, 7,302,tempP[7],3);
                toStackValue(1, 7,3021,timeP[7],3);
            }
        } else {
            if ((tempP[7] != 0) || (timeP[7] != 0)) {
                tempP[7] = 0; timeP[7] = 0;
                toStackValue(1, 7,302,tempP[7],3);
                toStackValue(1, 7,3021,timeP[7],3);
            }
        }
        if ((tempP[8] <= 100) || (timeP[8] != 1) ) {
            tempP[8] = 109;
            timeP[8] = 1;
            toStackValue(1, 8,302,tempP[8],3);
            toStackValue(1, 8,3021,timeP[8],3);
        }
    }

    /**
     * Writes the edited row; with flAll 0 every later row up to 6 is cleared as well, so editing
     * row 3 zeroes rows 4, 5 and 6 on the controller.
     */
    public void okClickedPause(int intT,int intE,int flAll) {
        timeP[NumPauseEdit] = intE;
        tempP[NumPauseEdit] = intT;
        toStackValue(1, NumPauseEdit,302,tempP[NumPauseEdit],3);
        toStackValue(1, NumPauseEdit,3021,timeP[NumPauseEdit],3);
        if (flAll == 0) {
            for (int i=NumPauseEdit+1;i<7;i++) {
                tempP[i] = 0;
                timeP[i] = 0;
                toStackValue(1, i,302,tempP[i],3);
                toStackValue(1, i,3021,timeP[i],3);
            }
        }
        checkSystemPause();
        displayPause();
    }

    /**
     * Passes the data back to the PID dialog with STATUS_DATA as both codes.
     */
    public void okClickedI(Intent data) {
        dlgEditPID.onActivityResult(MainActivity.STATUS_DATA, MainActivity.STATUS_DATA, data);
    }

    /**
     * strT must be a whole number, or Integer.valueOf throws before anything is sent.
     */
    public void okClicked(String strT) {
        NeedAndroidValue = Integer.valueOf(strT);
        // The boil dialogs show running sums, so each branch turns the entered sum back into a
        // segment length. A segment that ends up zero or negative is cleared with its temperature
        // field; a positive one is marked 102 and the step after it 1.
        if (NeedAndroidKey==3021) {
            // The total is taken before any change, so segment 15 absorbs edits to the earlier
            // marks.
            int sumTime = timeP[15]+timeP[13]+timeP[11]+timeP[9];
            if (NeednPopr==9) {
                timeP[9] = NeedAndroidValue;
                timeP[10] = 0; tempP[10] = 0;
                if (timeP[9]<=0) {
                    timeP[9] = 0;
                    tempP[9] = 0;
                } else {
                    tempP[9] = 102;
                    tempP[10] = 1;
                }
                if (timeP[15]<=0) {
                    timeP[15] = 0;
                    tempP[15] = 0;
                } else
                    tempP[15] = 102;
                toStackValue(1, 9, 302, tempP[9], 3);
                toStackValue(1, 9, 3021, timeP[9], 3);
                toStackValue(1, 10, 302, tempP[10], 3);
                toStackValue(1, 10, 3021, timeP[10], 3);
            }
            if (NeednPopr==11) {
                // With segment 9 at 60, entering 80 gives segment 11 = 20, while entering 50 gives
                // -10, which clears it.
                timeP[11] = NeedAndroidValue-timeP[9];
                timeP[12] = 0; tempP[12] = 0;
                if (timeP[11]<=0) {
                    timeP[11] = 0;
                    tempP[11] = 0;
                } else {
                    tempP[11] = 102;
                    tempP[12] = 1;
                }
                toStackValue(1, 11, 302, tempP[11], 3);
                toStackValue(1, 11, 3021, timeP[11], 3);
                toStackValue(1, 12, 302, tempP[12], 3);
                toStackValue(1, 12, 3021, timeP[12], 3);
            }
            if (NeednPopr==13) {
                timeP[13] = NeedAndroidValue-timeP[9]-timeP[11];
                timeP[14] = 0; tempP[14] =0;
                if (timeP[13]<=0) {
                    timeP[13] = 0;
                    tempP[13] = 0;
                } else {
                    tempP[13] = 102;
                    tempP[14] = 1;
                }
                toStackValue(1,13,302,tempP[13],3);
                toStackValue(1,13,3021,timeP[13],3);
                toStackValue(1,14,302,tempP[14],3);
                toStackValue(1,14,3021,timeP[14],3);
            }
            // The total dialog sets the sum directly, e.g. 120 over segments 60, 20 and 10 leaves
            // 30 for segment 15.
            if (NeednPopr==15) sumTime = NeedAndroidValue;
            // Segment 15 is what remains of the total: 95 with 60, 20 and 10 leaves 5, but raising
            // mark 1 to 70 gives -5, so segment 15 is cleared and the total becomes 100.
            timeP[15] = sumTime-timeP[13]-timeP[11]-timeP[9];
            if (timeP[15]<=0) {
                timeP[15] = 0;
                tempP[15] = 0;
            } else
                tempP[15] = 102;
            toStackValue(1,15,302,tempP[15],3);
            toStackValue(1,15,3021,timeP[15],3);
            checkSystemPause();
        } else {
            if (NeedAndroidKey==221) {
                // The dialog showed the absolute value, so a negative stored value gets its sign
                // back here.
                if (tempDeflBegDistil<0) NeedAndroidValue = -NeedAndroidValue;
                // Only the controller's step 8 value is written; local tempP[8] is not changed
                // here.
                toStackValue(1, 8, 302, 110, 3);
            }
            if (NeedAndroidKey==512) toStackValue(1, 8,302,109,3);
            toStackValue(1, NeednPopr, NeedAndroidKey, NeedAndroidValue, 3);
        }
        displayPause();
    }

    /**
     * States 2 and 3 advance to 4, state 4 goes to 100, and 0, 1 and any other state, 100
     * included, start over with 1. The change is sent only after the dialog's Yes.
     */
    public void onClickStart() {
        switch (StateMachine) {
            case 0:
            case 1:
                message = getString(R.string.textBeerStartStr);
                StateNext = 1;
                break;
            case 2:
                StateNext = 4;
                message = getString(R.string.textBeerNextState);
                break;
            case 3:
                StateNext = 4;
                message = getString(R.string.textBeerNextState);
                break;
            case 4:
                StateNext = 100;
                message = getString(R.string.textBeerEmergencyStop);
                break;
            default:
                StateNext = 1;
                message = getString(R.string.textStartEndedProc);
                break;
            }
        ad.setMessage(message);
        ad.show();
    }

    /**
     * Prepares state 100 and asks for confirmation without the isNecess check that clickStop
     * makes.
     */
    public void onClickStop(View v) {
        StateNext = 100;
        ad.setMessage(R.string.textEmergencyStop);
        ad.show();
    }

    public void onClickExit(View v) {
        finish();
    }


    /**
     * Writes step 0's two values and the beep setting. flAll also writes key 404 with (tempP[0] +
     * timeP[0]) * 60 and key 414 with tempP[0] * 60, so 10 and 5 give 900 and 600. flZatorTemp
     * writes the same 404 value with 414 at 0; with both flags set, the 414 write sent last
     * carries 0.
     */
    public void okClickedMixer(int intT,int intE,int Beep, boolean flAll, boolean flZatorTemp) {
        tempP[0] = intT;
        timeP[0] = intE;
            BeepStateProcess = Beep;
            toStackValue(1, 0, 302,tempP[0],3);
            toStackValue(1, 0, 3021,timeP[0],3);
            toStackValue(1,0,226,Beep,3);
            if (flAll) {
                toStackValue(1,0,404,(tempP[0]+timeP[0])*60,3);
                toStackValue(1, 0,414, tempP[0] * 60,3);
            }
            if (flZatorTemp) {
                toStackValue(1,0,404,(tempP[0]+timeP[0])*60,3);
                toStackValue(1, 0,414, 0,3);
            }
    }

    public void clickExit (View v) {
        finish();
    }
    /**
     * Rereads all parameters with the same 60 requests as onCreate.
     */
    public void clickRead (View v) {
        SetupRead();
    }


    /**
     * Refused like the other clicks while an exchange blocks; otherwise prepares state 100 and
     * asks for confirmation.
     */
    public void clickStop (View v) {
        if (isNecess>0) {
            Toast.makeText(context,getString(R.string.textWaitingObmen),Toast.LENGTH_LONG).show();
            return;
        }
        StateNext = 100;
        ad.setMessage(R.string.textBeerEmergencyStop);
        ad.show();
    }

    /**
     * Shows the total of segments 9, 11, 13 and 15; okClicked with index 15 recomputes segment 15
     * from the entered total.
     */
    public void clickTimeVarka (View v) {
        NeedAndroidKey=3021; NeednPopr=15;
        dlg1.show(getFragmentManager(), getString(R.string.textBeer22)
                + Integer.toString(timeP[9]+timeP[11]+timeP[13]+timeP[15])+";1;1;0;250");
    }

    /**
     * Mark 1 is segment 9 itself, so okClicked stores the entry unchanged.
     */
    public void clickHmel1 (View v) {
        NeedAndroidKey=3021; NeednPopr=9;
        dlg1.show(getFragmentManager(),getString(R.string.textBeer23)+Integer.toString(timeP[9])+";1;1;0;250");
    }

    /**
     * Shows the running sum of segments 9 and 11; okClicked subtracts segment 9 again from the
     * entry.
     */
    public void clickHmel2 (View v) {
        NeedAndroidKey=3021; NeednPopr=11;
        dlg1.show(getFragmentManager(), getString(R.string.textBeer24) + Integer.toString(timeP[9]+timeP[11]) + ";1;1;0;250");
    }

    /**
     * Shows the running sum of segments 9, 11 and 13; okClicked subtracts segments 9 and 11 from
     * the entry.
     */
    public void clickHmel3 (View v) {
        NeedAndroidKey=3021; NeednPopr=13;
        dlg1.show(getFragmentManager(), getString(R.string.textBeer25) + Integer.toString(timeP[9]+timeP[11]+timeP[13]) + ";1;1;0;250");
    }

    /**
     * Updates the local copies first and then writes the three phase powers, the three KtPhase
     * values and the total under key 201.
     */
    public void okClickedPower(int Power1,int PowerTotal,int Power2, int Power3,int KtPhase1,int KtPhase2,int KtPhase3) {
        PowerPhase[0] = Power1;
        PowerPhase[1] = Power2;
        PowerPhase[2] = Power3;
        KtPhase[0] = KtPhase1;
        KtPhase[1] = KtPhase2;
        KtPhase[2] = KtPhase3;
        Power = PowerTotal;
        toStackValue(1,0,314,PowerPhase[0],3);
        toStackValue(1,1,314,PowerPhase[1],3);
        toStackValue(1,2,314,PowerPhase[2],3);
        toStackValue(1,0,315,KtPhase[0],3);
        toStackValue(1,1,315,KtPhase[1],3);
        toStackValue(1,2,315,KtPhase[2],3);
        toStackValue(1,0,201,PowerTotal,3);
    }

    /**
     * KtT is stored and sent as ten times the entered value, so 50 goes out as 500 under key 509.
     */
    public void okClickedPID(int KtT0, int PIDTemp0, int PIDTemp1, int PIDTemp2,int PIDTime0,int PowerVarkaZerno0, char BeepStateProcess0) {
        PIDTemp[0] = PIDTemp0;
        PIDTemp[1] = PIDTemp1;
        PIDTemp[2] = PIDTemp2;
        KtT = KtT0 * 10;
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
     * Moves recipes from keys "00", "01", ... to the profile type plus the same index, e.g.
     * "Beer00", and records the count under "CountProfile" plus the type, replacing any count
     * there. Removing CountRecept makes later calls return at once.
     */
    public void ConvertOldProfile() {
        try {
            int cntOldProfile = sp.getInt("CountRecept", 0);
            if (cntOldProfile<=0) return;
            ed = sp.edit();
            ed.remove("CountRecept");
            for (int i = 0; i < cntOldProfile; i++) {
                String ss = String.format("%02d", i);
                String RecData = sp.getString(ss, "0");
                ed.remove(ss);
                ed.putString(typeProfile + String.format("%02d", i), RecData);
            }
            ed.putInt("CountProfile"+typeProfile, cntOldProfile);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces 51 fields, each ending with ";": tempP[1..15], timeP[1..15], tempP[0], timeP[0],
     * then 19 settings. DecodeProfile reads the same order after a leading name field, which this
     * string does not include.
     */
    public String CodeProfile() {
        String ss = "";
        for (int i=1;i<16;i++) ss = ss + Integer.toString(tempP[i])+";";
        for (int i=1;i<16;i++) ss = ss + Integer.toString(timeP[i])+";";
        ss = ss + Integer.toString(tempP[0])+";";
        ss = ss + Integer.toString(timeP[0])+";";
        ss += (MyFormat(Power, 0) + ";");
        ss += (MyFormat(tempDeflBegDistil, 0) + ";");
        ss += (MyFormat(poprT1, 0) + ";");
        ss += (MyFormat(poprT2, 0) + ";");
        ss +=(MyFormat(cntPause, 0)+";");
        ss +=(MyFormat(PowerPhase[0], 0)+";");
        ss +=(MyFormat(PIDTemp[0], 0)+";");
        ss +=(MyFormat(PIDTemp[1], 0)+";");
        ss +=(MyFormat(PIDTemp[2], 0)+";");
        ss +=(MyFormat(PIDTime, 0)+";");
        ss +=(MyFormat(PowerVarkaZerno, 0)+";");
        ss +=(MyFormat(TempKipenZator, 0)+";");
        ss +=(MyFormat(PowerPhase[1], 0)+";");
        ss +=(MyFormat(PowerPhase[2], 0)+";");
        ss +=(MyFormat(KtPhase[0], 0)+";");
        ss +=(MyFormat(KtPhase[1], 0)+";");
        ss +=(MyFormat(KtPhase[2], 0)+";");
        ss +=(MyFormat(NaprPeregrev, 0)+";");
        ss +=(MyFormat(PowerRazvZerno,0)+";");
        return ss;
    }
    /**
     * Index of the selected recipe, loaded in onCreate and replaced on select or save.
     */
    int NumProfile = 0;
    /**
     * Hands the encoded recipe and the current index to the list dialog in save mode, PrEdit 1.
     */
    public void clickSaveProfile(View v) {
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit",1);
        getIntent().putExtra("NumProfile",NumProfile);
        getIntent().putExtra("StringRecept", CodeProfile());
        dlgListProfile.show(getFragmentManager(),""+typeProfile+";"+"1"+";"+Integer.toString(NumProfile));
    }
    /**
     * Applies and sends each value as soon as it is parsed. A string with too few fields stops at
     * the first missing one through the catch, keeping the values already applied and leaving
     * later ones unchanged.
     */
    public void DecodeProfile(String ss) {
        try {
            // field 0 holds the profile name
            int cnt = 1;
            String[] s = ss.split(";");
            for (int i = 1; i < 16; i++) {
                // Step fields go through MyValue, so "65.5" becomes 65 after the cast; later
                // fields use MyValueI, which yields 0 for anything that is not a whole number.
                tempP[i] = (int) MyValue(s[cnt]);
                cnt++;
            }
            for (int i = 1; i < 16; i++) {
                timeP[i] = (int) MyValue(s[cnt]);
                cnt++;
            }
            // The table is redrawn once the step fields are in, before the step writes and the
            // settings.
            displayPause();
            for (int i=1;i<16;i++) {
                toStackValue(1,i,302,tempP[i],3);
                toStackValue(1,i,3021,timeP[i],3);
            }
            // The step count sent to the controller is 15 here and again after the stored value is
            // read.
            cntPause=15;
            toStackValue(1,0,240,cntPause,3);
            tempP[0] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,302,tempP[0],3);
            timeP[0] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,3021,timeP[0],3);
            Power = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,201,Power,3);
            tempDeflBegDistil = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,221, tempDeflBegDistil,3);
            poprT1 = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,300, poprT1,3);
            poprT2 = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,1,300, poprT2,3);
            cntPause = MyValueI(s[cnt]);
            cntPause = 15;
            cnt++;
            toStackValue(1,0,240,cntPause,3);
            PowerPhase[0] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,314,PowerPhase[0],3);
            PIDTemp[0] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,309,PIDTemp[0],3);
            PIDTemp[1] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,1,309,PIDTemp[1],3);
            PIDTemp[2] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,2,309,PIDTemp[2],3);
            PIDTime = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,249,PIDTime,3);
            PowerVarkaZerno = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,229,PowerVarkaZerno,3);
            TempKipenZator = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,512,TempKipenZator,3);
            PowerPhase[1] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,1,314,PowerPhase[1],3);
            PowerPhase[2] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,2,314,PowerPhase[2],3);
            KtPhase[0] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,315,KtPhase[0],3);
            KtPhase[1] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,1,315,KtPhase[1],3);
            KtPhase[2] = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,2,315,KtPhase[2],3);
            NaprPeregrev = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,231,NaprPeregrev,3);
            PowerRazvZerno = MyValueI(s[cnt]);
            cnt++;
            toStackValue(1,0,228,PowerRazvZerno,3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the recipe into the controller and then remembers the choice under "Profile" and
     * "ProfileNameS" plus the type; the displayed name comes from the argument, not from the
     * decoded text.
     */
    public void okSelProfile(int Num, String s, String ProfileName) {
        NumProfile = Num;
        textProfile.setText(getString(R.string.textRecept)+ProfileName);
        try {
           DecodeProfile(s);
           ed = sp.edit();
           String str = "Profile"+typeProfile;
           ed.putInt(str, NumProfile);
           str = "ProfileNameS"+typeProfile;
           ed.putString(str,ProfileName);
           ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Records only the index and the name; the recipe text itself is not stored here.
     */
    public void okSaveProfile(int Num, String s, String ProfileName) {
        NumProfile = Num;
        textProfile.setText(getString(R.string.textRecept)+ProfileName);
        try {
            ed = sp.edit();
            String str = "Profile"+typeProfile;
            ed.putInt(str, NumProfile);
            str = "ProfileNameS"+typeProfile;
            ed.putString(str,ProfileName);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative index returns the last remembered name. Otherwise the recipe stored under the
     * type plus a two-digit index is found, and the part of field 0 before "~" is the name, so
     * "Stout~1;..." gives "Stout". An index at or beyond the stored count returns the not-selected
     * text.
     */
    public String GetNameProfile(int qProf) {
        String nameProf = getString(R.string.textNotSelected);
        String s;
        if (qProf < 0) {
            s = "ProfileNameS"+typeProfile;
            return sp.getString(s,getString(R.string.textNotSelected));
        }
        int CountS = sp.getInt("CountProfile"+typeProfile, 0);
        for (int qSelect=0; qSelect < CountS; qSelect++) {
            String ss = typeProfile+String.format("%02d",qSelect);
            String RecData = sp.getString(ss,"0");
            RecData=RecData+";0;0;0;0";
            String[] s_arr = RecData.split(";");
            if (qSelect == qProf) {
                String[] str = s_arr[0].split("~");
                nameProf = str[0];
            }
        }
        return nameProf;
    }

}
