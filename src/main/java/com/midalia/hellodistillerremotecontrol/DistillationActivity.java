/*
 * Runs a screen that monitors and adjusts a distillation controller through
 * HelloDistillerRemoteControlService. Every read or write goes out as one command through
 * toStackValue. Each reply comes back through onActivityResult to ProcessResult, which stores the
 * value by key, copies it into this activity's Intent extras and redraws the screen. A 125 ms
 * Timer posts Timer_Tick to the UI thread; the tick counts periods of about one second, refreshes
 * a liveness value in SharedPreferences and polls the controller when no data has arrived for
 * sync_frequency periods. Click handlers set NeedAndroidKey and NeednPopr and open dialog
 * fragments, and the public okClicked callbacks queue the writes. Profiles are packed into a
 * ';'-separated string by CodeProfile and unpacked and written back by DecodeProfile.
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

public class DistillationActivity extends AppCompatActivity {
    /**
     * Read from the "AndroidVersion" extra in onCreate, 100 when absent; ProcessResult forces
     * MAX_TEMP_TSA back to 650 whenever this is below 5026.
     */
    public int my_version;
    ///Для получения с сервера - начало
    public String ServerIP;
    /**
     * Parsed with Integer.valueOf from the "LocalPort" preference in onCreate and onResume, so
     * that preference must hold a whole number.
     */
    int ServerPort;
    public String IDDevice;                      // идентификатор устройства
    /**
     * Key that the next okClicked call writes, paired with NeednPopr as its index; each handler
     * that shows dlg1 sets both first, so the pair belongs to the dialog opened last.
     */
    public int NeedAndroidKey;
    public int NeedAndroidValue;
    public int NeednPopr;
    /**
     * Overwritten from every service reply. countStack at or below zero lets the timer poll, and
     * both progress-dialog buttons reset it to 0; isNecess above zero makes the edit handlers show
     * a waiting toast instead of a dialog.
     */
    public int countStack;                       // Количество команд в стеке, которые надо бы передать
    public int isNecess;                         // Количество неотправленных значений, которые надо бы передать
    public int AndroidInit;                      // Признак инициализации
    public int IspReg;                           // Текущий регистр обмена контроллера
    /**
     * Taken from the launching Intent in onCreate and not assigned anywhere else. It picks the
     * background, the profile type and the end-of-distillation key that is edited and shown, and
     * it is sent as "IspReg" with every command.
     */
    public int IspRegNeed;                       // Требуемый регистр обмена
    String IspRegName = "";                      // Требуемое наименование регистра обмена
    public int StateMachine;                     // Состояние процесса: 0,1=не запущен 2=разгон 3=дистилляция 4=останов 100=завершен
    public int DispDopInfo;                      // Дополнительная информация
    public int temps1 = 0;                       // Температура1 в 0.1°C
    public int temps2 = 0;                       // Температура2 в 0.1°C
    public int temps3 = 0;                       // Температура3 в 0.1°C
    public int temps4 = 0;                       // Температура4 в 0.1°C
    public int temps5 = 0;                       // Температура5 в 0.1°C
    public int UstPower = 0;                     // Установленная мощность ТЭНа
    public int Power = 0;                        // мощность ТЭНа в Вт (0=не ограничена)
    public int[] PowerPhase = new int[3];        // мощность фаз ТЭНа в Вт
    public int[] KtPhase = new int[3];
    /**
     * Tenths of a degree like the other temperatures, since the screen shows it divided by 10: 650
     * appears as /65.0.
     */
    public int MAX_TEMP_TSA = 650;
    public int PowerDistill = 0;                 // мощность ТЭНа в Вт при дистилляции (0=не ограничена)
    public int tempEndDistill = 0;               // температура окончания дистилляции в 0.1°C
    public int tempDeflBegDistil = 0;            // температура начала дистилляции дефлегматора в 0.1°C
    public int Temp1 = 0;
    public int U_MPX5010 = 0;                    // Показание датчика давления
    public int U_VODA = 0;                       // Показание датчика воды
    public int U_UROVEN = 0;                     // Показание датчика уровня
    public int U_GLV = 0;                        // Показание датчика головы
    public int Seconds = 0;                      // Секунды с начала работы
    public int nPopr = 0;
    public int poprT1 = 0;                       // Поправки к температурам
    public int poprT2 = 0;
    public int poprT3 = 0;
    public int poprT4 = 0;
    public int poprT5 = 0;
    public int Temp1P = 0;
    public int Temp2P = 0;
    public int Temp3P = 0;
    public int PowerGlvDistil = 0;
    public int AlarmMPX5010;                     // Уровень аварии давления
    /**
     * Stays 760 until a key 439 reply arrives or okClickedPressAtm stores the dialog's value; the
     * timer also re-reads it every sixth poll.
     */
    public int PressAtm = 760;
    public int TimePressAtm = 0;
    /**
     * Assigned from a char in okClickedPID and through a char cast from key 226 replies, so any
     * value it takes lies in 0..65535.
     */
    int BeepStateProcess;                        // Пищать при завершении процесса
    public int P_MPX5010 = 0;                    // Поправка к давлению
    public int FlAvtonom;                        // Признак автономности КЛП
    public int NaprPeregrev;                     // Перегрев КЛП
    /**
     * Count of fractions in use, key 257; the three arrays below always hold eight slots, and all
     * eight are read, edited and written whatever this count is.
     */
    int  CountFractionDist = 0;
    public int[]  TempFractionDist  = new int[8];
    public int[]  PowerFractionDist  = new int[8];
    public int[]  AngleFractionDist  = new int[8];
    int  KtT = 0;
    /**
     * Key and value of the latest reply, set by ProcessResult; AndroidValue falls back to 0 when
     * the reply carries none.
     */
    public int AndroidKey = 0,AndroidValue = 0;
    int waitReadWrite;
    PendingIntent pi1;
    /**
     * Compared in ProcessResult with each new StateMachine; a difference queues a fresh read of
     * the timing keys once per transition.
     */
    public int StatePrev = 0;                    // Предыдущее состояние процесса
    public int SecondsEnd = 0;                   // Секунды до окончания процесса

    ///Для получения с сервера - конец
    int timeNoGetData;
    boolean flNoCommand;
    /**
     * Set by onClickStart or onClickStop before the confirmation dialog opens; toChangeState reads
     * it only when the positive button is pressed.
     */
    public int StateNext;                        // Состояние, в которое надо перейти, 1000 переключение регистров
    String message;
    /**
     * Gives the heater dialog its title and then seven ';'-separated numbers: phase 1 power, total
     * power, phase 2 and phase 3 power, and the three KtPhase values, in the order okClickedPower
     * later receives them.
     */
    public void InputPower(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            // After a finished process, operating mode 502 is set back to 0 before the dialog
            // opens.
            if(StateMachine==100)
                toStackValue(1,0,502,0,3);
            dlgNastrTEN.show(getFragmentManager(), getString(R.string.textPowerTEN) + Integer.toString(PowerPhase[0]) + ";" + Integer.toString(Power)+ ";" + Integer.toString(PowerPhase[1]) + ";" + Integer.toString(PowerPhase[2])+ ";" + Integer.toString(KtPhase[0]) + ";" + Integer.toString(KtPhase[1]) + ";" + Integer.toString(KtPhase[2]));
        }
    }

    /**
     * When IspRegNeed is 105 it edits PowerGlvDistil under key 219; for any other register it
     * edits PowerDistill under key 220. okClicked writes whichever key is chosen here.
     */
    public void InputPowerDistill(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            if(IspRegNeed!=105) {
                NeedAndroidKey = 220;     // Мощность при дистилляции
                NeednPopr = 0;
                dlg1.show(getFragmentManager(), getString(R.string.textPowerDistill) + Integer.toString(PowerDistill) + ";10;1;10;21000");
            }else{
                NeedAndroidKey=219;     // Мощность при отборе голов
                NeednPopr=0;
                dlg1.show(getFragmentManager(),getString(R.string.textPowerGLV)+Integer.toString(PowerGlvDistil)+";10;1;10;21000");
            }
        }
    }

    String button1String;
    String button2String;
    String title;
    /**
     * Three targets matching indices 0..2 of key 309, filled from replies, from okClickedPID and
     * from DecodeProfile.
     */
    public int PIDTemp[] = new int[3];
    int PIDTime = 0;
    /**
     * Stores the PID dialog values and queues their writes. KtT0 is multiplied by 10 before
     * sending, so 5 goes out as 50 under key 509, while a key 509 reply is stored as received.
     * PowerVarkaZerno0 is kept only in the field.
     */
    public void okClickedPID(int KtT0,int PIDTemp0,int PIDTemp1,int PIDTemp2,int PIDTime0
            ,int PowerVarkaZerno0,char BeepStateProcess0)
    {
        PIDTemp[0] = PIDTemp0;
        PIDTemp[1] = PIDTemp1;
        PIDTemp[2] = PIDTemp2;
        KtT = KtT0*10;
        PIDTime = PIDTime0;
        PowerVarkaZerno = PowerVarkaZerno0;
        BeepStateProcess = BeepStateProcess0;
        toStackValue(1,0,226,BeepStateProcess,3);    // Пищать при завершении функции
        toStackValue(1,0,309,PIDTemp[0],3);    // температура
        toStackValue(1,1,309,PIDTemp[1],3);    // температура
        toStackValue(1,2,309,PIDTemp[2],3);    // температура
        toStackValue(1,0,249,PIDTime,3);    // время регулирования
        toStackValue(1,0,509,KtT,3);
    }
    /**
     * Always writes the atmospheric pressure. With flCorr it also writes the correction time and
     * the two ProcCorrPress values taken from this activity's Intent extras, which ProcessResult
     * fills from keys 283 and 284; each is 0 if never read.
     */
    public void okClickedPressAtm(int PressAtm0,int TimePressAtm0,boolean flCorr)
    {
        PressAtm = PressAtm0;
        toStackValue(1,0,439,PressAtm,3);
        if (flCorr)
        {
            TimePressAtm = TimePressAtm0;
            ProcCorrPress1 = getIntent().getIntExtra("ProcCorrPress1",0);
            ProcCorrPress2 = getIntent().getIntExtra("ProcCorrPress2",0);
            toStackValue(1, 0, 277, TimePressAtm, 3);
            toStackValue(1, 0, 283, ProcCorrPress1, 3);
            toStackValue(1, 0, 284, ProcCorrPress2, 3);
        }
    }
    public void onClickPressAlarm(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 246;     // Установка сигнала по превышению давления
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textMaxPressure) + Integer.toString(AlarmMPX5010) + ";0.1;10;0;3000");
        }
    }
    /**
     * While heating (state 2) it edits key 221 and hands tempDeflBegDistil to the dialog as a
     * value not above zero: 35 is shown as -35, while -20 stays -20. In other states the key
     * follows IspRegNeed with the same mapping ProcessResult uses to choose tempEndDistill, so the
     * value shown is the one being edited.
     */
    public void onClickTempEndDistill(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
        {
            if(StateMachine==2)     // Идет разгон
            {
                NeedAndroidKey=221;     // Окончание разгона кубины или дефлегматора
                NeednPopr=0;
                if(tempDeflBegDistil>0)
                    dlg1.show(getFragmentManager(),getString(R.string.textOkonRazgonKubeTzp)+Integer.toString(-tempDeflBegDistil)+";0.1;-10;-125;125");  // Окончание разгона
                else
                    dlg1.show(getFragmentManager(),getString(R.string.textOkonRazgonKubeTzp)+Integer.toString(tempDeflBegDistil)+";0.1;-10;-125;125");  // Окончание разгона
            }
            else {
                switch (IspRegNeed) {
                    case 104:    // 104 - Razgon,
                        NeedAndroidKey = 206;     // 206 - Температура окончания дистилляции
                        break;
                    case 106:    // 106 - whiskey
                        NeedAndroidKey = 207;     // 207 - Температура окончания дистилляции
                        break;
                    case 110:    // 110 - Дист под давлением
                        NeedAndroidKey = 224;     // tEndDistDefl
                        break;
                    default:
                        NeedAndroidKey = 208;     // 208 - Температура окончания дистилляции
                        break;
                }
                NeednPopr = 0;
                dlg1.show(getFragmentManager(), getString(R.string.tempOkonDistillTzp) + Integer.toString(tempEndDistill) + ";0.1;10;-125;125");
            }
        }
    }                       // Температура окончания дистилляции
    /**
     * In state 3 it edits TempDefl under key 222. In every other state it edits key 221 and hands
     * tempDeflBegDistil over as a value not below zero, the mirror of the state 2 case in
     * onClickTempEndDistill.
     */
    public void onClickEndRzg(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
        {
            switch (StateMachine){
                case 3:
                    NeedAndroidKey=222;     // Температура перегона дефлегматора
                    NeednPopr=0;
                    dlg1.show(getFragmentManager(),getString(R.string.textTempPeregonDefl)+Integer.toString(TempDefl)+";0.1;10;-125;125");
                 break;
                default:
                    NeedAndroidKey = 221;     // Окончание разгона кубины или дефлегматора
                    NeednPopr = 0;
                    if(tempDeflBegDistil>0)
                        dlg1.show(getFragmentManager(),getString(R.string.textOkonRazgonDeflTzp)+Integer.toString(tempDeflBegDistil)+";0.1;10;-125;125");  // Окончание разгона
                    else
                        dlg1.show(getFragmentManager(),getString(R.string.textOkonRazgonDeflTzp)+Integer.toString(-tempDeflBegDistil)+";0.1;10;-125;125");  // Окончание разгона
            }
        }
    }                       // Температура окончания разгона

    /**
     * Picks the next state from the current one: 2 goes to 3, 3 to 4, 4 to 100, and 0, 1 or any
     * other value (100 included) to 1. The message and StateNext wait for the confirmation dialog,
     * whose positive button runs toChangeState.
     */
    public void onClickStart(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
        {
            switch (StateMachine){
                case 2:
                    message=this.getString(R.string.textRzgToDistill);
                    StateNext=3;
                    break;
                case 3:
                    message=this.getString(R.string.textDistill6);
                    StateNext=4;
                    break;
                case 4:
                    message=this.getString(R.string.textEmergencyStop);
                    StateNext=100;
                    break;
                case 0:
                case 1:
                    message=this.getString(R.string.textStartingQuestion)+IspRegName+"?";
                    StateNext=1;
                    break;
                default:
                    message=this.getString(R.string.textStartEndedProc);
                    StateNext=1;
            }
            // Overrides the switch. When the controller is active on another register from the set
            // 104, 105, 106, 107, 110, confirming switches registers (StateNext 1000) instead of
            // changing state; ProcessResult uses the same condition to keep btnStart enabled and
            // relabel it.
            if(IspReg!=IspRegNeed&&StateMachine!=0&&StateMachine!=100&&(IspReg==104||IspReg==105||IspReg==106||IspReg==107||IspReg==110)) {   // Переключение регистра обмена
                message = this.getString(R.string.textDistill7) + IspRegName + " ?";
                StateNext = 1000;
            }
            ad.setMessage(message);
            ad.show();
        }
    }

    /**
     * Bypasses onClickStart's state table and always asks to go to state 100.
     */
    public void onClickStop(View v)       // Аварийная остановка
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
        {
            StateNext=100;
            ad.setMessage(this.getString(R.string.textEmergencyStop));
            ad.show();
        }
    }

    public void onClickExit(View v)       // Штатный выход
    {
        finish();
    }

    TextView StrPower,StrPowerDistill,StrEndDistill,digital_clock,StrTemp1,StrTemp2,StrTemp3,StrTemp4,StrTemp5,StrTempTSA,StrPress,StrPressAlarm;
    TextView Voda,TextMixer;
    Timer myTimer;
    Context context;
    /**
     * Created once in onCreate and reused. Replies can also be pushed straight into two of them
     * through onActivityResult: dlgNastrTEN for key 408 and dlgListProfile for key 1001.
     */
    public DialogFragment dlg1 , dlgNastrVoda, dlgNastrMixer, dlgNastrFraciton,dlgNastrTEN,dlgEditPID,dlgListProfile,dlgPressAtm;
    SharedPreferences sp;
    public SharedPreferences.Editor ed;
    AlertDialog.Builder ad;
    boolean outToast;       // Надо ли выводить всплывающие сообщения на экран
    /**
     * Runs on the UI thread every 125 ms through TimerMethod, so it shares fields with
     * ProcessResult without locking. CntTimer counts ticks; on the ninth tick it resets and the
     * period counters advance together, giving periods of about 1.125 s.
     */
    private final Runnable Timer_Tick = new Runnable() {
        public void run() {
            CntTimer++;
            try {
            if(CntTimer>8)
            {
                mCurrentPeriod++;
                timeRefrParam++;
                CntTimer=0;
                // Counts down once per period and stops at zero.
                if(timeSession>0)
                    timeSession--;
                else
                    timeSession=0;
                timeNoGetData++;
                cntRefresh++;
            }
            // cntRefresh starts at 5, so the first tick already writes TimeLive; after that it is
            // rewritten every fifth period. The stored value is sync_frequency + 5, which is 10
            // with the default local frequency of 5.
            if(cntRefresh>=5)
            {   // Записываем признак уже присутствия
                ed = sp.edit();
                ed.putInt("TimeLive", sync_frequency+5);
                ed.commit();
                cntRefresh=0;
            }
            // Polls only when the service reports an empty queue and more than sync_frequency
            // periods have passed without fresh data. With sync_frequency 5 the first poll comes
            // in the sixth period, after about 6.75 s.
            if(timeNoGetData>sync_frequency&&countStack<=0)          // Давно не было данных - запрашиваем состояние
            {
                TimeDop1++;
                // TimeDop1 must exceed 5, so every sixth poll also reads atmospheric pressure;
                // SetupRead restarts this count.
                if(TimeDop1>5)
                {   // Дополнительный запрос атмосферного давления
                    toStackValue(0,0,439,0,1);
                    TimeDop1=0;
                }
                // Every branch sends the same pr 5 request for key 427, so the process state does
                // not change what is polled.
                switch (StateMachine){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        toStackValue(5,0,427,0,1);      // Запрашиваем время до окончания процесса
                        break;
                    case 100:
                        toStackValue(5,0,427,0,1);      // Запрашиваем время до окончания процесса
                        break;
                    default:
                        toStackValue(5,0,427,0,1);      // Запрашиваем время до окончания процесса
                        break;

                }
                if(outToast)
                    Toast.makeText(context, getString(R.string.textRequetsStateToTime),
                            Toast.LENGTH_LONG).show();
                // Reset here as well as on each reply, so polling repeats at most once every
                // sync_frequency + 1 periods even when nothing answers.
                timeNoGetData=0;
            }
            } catch (Exception e)
            {
               e.printStackTrace();
            }

        }
    };

    /**
     * Parses a decimal after turning commas into dots, so "5,5" gives 5.5. If that fails it
     * retries with dots turned into commas, and returns 0 when the text is null or still
     * unreadable. Callers cast to int, which truncates: "7.9" becomes 7.
     */
    public double MyValue(String StrValue)
    {
        double ret;
        try
        {
            ret = Double.valueOf(StrValue.replace(",","."));
        }
        catch (Exception ee) {
            try
            {
                ret = Double.valueOf(StrValue.replace(".",","));
            }
            catch (Exception e)
            {
                ee.printStackTrace();
                ret = 0;
            }
        }
        return ret;
    }
    /**
     * Accepts whole numbers only: "12" gives 12, while "12.5" or null gives 0, so DecodeProfile
     * turns any unreadable field into 0 instead of stopping.
     */
    public int MyValueI(String StrValue)
    {
        int ret;
        try
        {
            ret = Integer.valueOf(StrValue);
        }
        catch (Exception e)
        {
            ret = 0;
        }
        return ret;
    }

    /**
     * Supports 0, 1 or 2 decimals; any other digit count returns "0". String.format uses the
     * default locale, so 12.34 with 1 digit reads "12.3" or "12,3".
     */
    public String MyFormat(Double x,int digit)
    {
        String sVibr = "0";
        try {
            if(digit==0)
                sVibr = String.format("%.0f", x);
            if(digit==1)
                sVibr = String.format("%.1f", x);
            if(digit==2)
                sVibr = String.format("%.2f", x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sVibr;
    }
    /**
     * Same rules for integers after widening to double: 785 with 0 digits gives "785". CodeProfile
     * and the screen use it for raw values.
     */
    public String MyFormat(int x,int digit)
    {
        String sVibr = "0";
        try {
            if(digit==0)
                sVibr = String.format("%.0f", (double)x);
            if(digit==1)
                sVibr = String.format("%.1f", (double)x);
            if(digit==2)
                sVibr = String.format("%.2f", (double)x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sVibr;
    }

    /**
     * java.util.Timer runs its task on its own background thread, so the tick is handed to the UI
     * thread here before it touches views.
     */
    private void TimerMethod()
    {
        runOnUiThread(Timer_Tick);
    }

    /**
     * Scales the layout to the screen width, loads connection settings, finds the views, builds
     * the dialogs, queues SetupRead and starts the 125 ms timer. The click listeners and the
     * confirmation dialog are set up after the timer is scheduled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme2);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   // портретная ориентация
        setContentView(R.layout.activity_distillation);
        // Each KtPhase starts at 100 and each phase power at 0 until replies for keys 315 and 314
        // arrive.
        for(int iPhase=0;iPhase<3;iPhase++)
        {
            PowerPhase[iPhase]=0;
            KtPhase[iPhase]=100;
        }

        String text_confirming = this.getString(R.string.textConfirming);
        String text_confirm = this.getString(R.string.textConfirm);
        String text_yes = this.getString(R.string.textYes);
        String text_no = this.getString(R.string.textNo);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout RelDistillation = (RelativeLayout) findViewById(R.id.RelDistillation);
        ViewGroup.LayoutParams layoutParams = RelDistillation.getLayoutParams();
        fontProc = getIntent().getIntExtra("fontProc", 100);
        wOriginal = getIntent().getIntExtra("wOriginal", 100);
        hOriginal = getIntent().getIntExtra("hOriginal", 100);
        wPixels = getIntent().getIntExtra("wPixels", 100);
        my_version = getIntent().getIntExtra("AndroidVersion", 100);
        layoutParams.width = wPixels;
        // Height keeps the design aspect ratio: with wOriginal 720, hOriginal 1280 and wPixels
        // 1080 it becomes 1080 * 1280 / 720 = 1920.
        layoutParams.height = wPixels * hOriginal / wOriginal;
        // Every direct child of RelDistillation must be a TextView (a Button qualifies), or this
        // cast throws and onCreate fails.
        for (int i = 0; i < RelDistillation.getChildCount(); i++) {
            TextView viewChild = (TextView) RelDistillation.getChildAt(i);// Масштабируем элементы и шрифт
            RelativeLayout.LayoutParams layoutParamsChild = (RelativeLayout.LayoutParams) viewChild.getLayoutParams();
            // Only positive values are scaled, so zero margins and the negative MATCH_PARENT and
            // WRAP_CONTENT constants pass through unchanged. In the example above a 100 px left
            // margin becomes 150 px.
            if(layoutParamsChild.leftMargin>0)
                layoutParamsChild.leftMargin = layoutParamsChild.leftMargin * layoutParams.width / wOriginal;
            if(layoutParamsChild.topMargin>0)
                layoutParamsChild.topMargin = layoutParamsChild.topMargin * layoutParams.height / hOriginal;
            if(layoutParamsChild.width>0)
                layoutParamsChild.width = layoutParamsChild.width * layoutParams.width / wOriginal;
            if(layoutParamsChild.height>0)
                layoutParamsChild.height = layoutParamsChild.height * layoutParams.height / hOriginal;
            double textHeight = viewChild.getTextSize();
            // getTextSize returns pixels, hence COMPLEX_UNIT_PX: 30 px with fontProc 100 becomes
            // 30 * 1080 * 100 / (720 * 100) = 45 px.
            if(textHeight>0)
                viewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textHeight * layoutParams.width * fontProc / (wOriginal * 100)));
        }

        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        // UseLocal equal to 1 selects sync_frequency_remote (default 60); any other value selects
        // sync_frequency (default 5). Either way the number counts timer periods of about 1.125 s.
        if(Integer.valueOf(sp.getString("UseLocal", "0"))!=1) {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }
        else {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast",false);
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
        TextMixer = (TextView)findViewById(R.id.textViewMixer);
        Voda = (TextView)findViewById(R.id.textVoda);
        Intent intent = getIntent();
        IspRegNeed = intent.getIntExtra("IspRegNeed",0);
        IspRegName = intent.getStringExtra("IspRegName");
        setTitle(IspRegName);
        btnStart = (Button)findViewById(R.id.buttonStart);
        dlg1=new CustomDialogFragment();
        dlgNastrFraciton=new CustomDialogFractionDist();
        dlgNastrTEN =new CustomDialogEditPowerTEN();
        dlgNastrVoda =new CustomDialogEditNastrVoda();
        dlgNastrMixer =new CustomDialogEditMixer();
        dlgListProfile = new CustomListProfile();
        dlgEditPID =new CustomDialogEditPID();
        dlgPressAtm = new CustomDialogEditPress();

        textURV =(TextView) findViewById(R.id.textURV);
        textVODA =(TextView) findViewById(R.id.textVODA);
        textPID =(TextView) findViewById(R.id.textPID);
        textDelta =(TextView) findViewById(R.id.textDelta);
        textPressAtm =(TextView) findViewById(R.id.textPressAtm);

        RelativeLayout RelDistillationBack = RelDistillation;
        // Registers 104 and 110 also make ProcessResult show TextMixer. Register 110 alone uses
        // the DisP profile set and shows textDelta and textPID.
        if(IspRegNeed==104||IspRegNeed==110)
            RelDistillationBack.setBackgroundResource(R.drawable.distillationmixer);
        else
            RelDistillationBack.setBackgroundResource(R.drawable.distillation);
        if(IspRegNeed!=110)
            typeProfile="Dist";
        else
            typeProfile="DisP";

        // The selected profile number and name are stored per profile type, under keys such as
        // "ProfileDist" and "ProfileNameSDist".
        NumProfile = sp.getInt("Profile"+typeProfile,0);
        textProfile = (TextView) findViewById(R.id.textProfile);
        textProfile.setText(getString(R.string.textProfilePp)+ GetNameProfile(NumProfile));
        countStack=0;
        // pd mirrors the service queue: ProcessResult shows it while isNecess is non-zero and sets
        // the progress to max minus countStack. Close only zeroes the local count, while Cancel
        // also queues key 1000 to clear the queue and disconnect.
        pd = new ProgressDialog(this);
        pd.setTitle(this.getString(R.string.textWait));
        pd.setMessage(this.getString(R.string.textWait2));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setButton(ProgressDialog.BUTTON_POSITIVE, this.getString(R.string.textClose),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countStack=0;
                    }
                });
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getString(R.string.textCanceled),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countStack = 0;
                        toStackValue(0,0,1000,0,3);    // очистка стека, и инициализация disconnect
                    }
                });

        // Starts at 60 and only grows: the 68 reads queued by SetupRead raise it to 68 when the
        // first reply reports them.
        pd.setMax(60);
        SetupRead();
        if (myTimer == null) {
            myTimer = new Timer();}
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 125);  // тик таймера каждые 125 мс

    // Local listener shared by the parameter views, dispatching on the clicked view's id. The dlg1
    // cases set NeedAndroidKey and NeednPopr first, like the other edit handlers.
    View.OnClickListener oclBtnFind = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textVoda:
                    dlgNastrVoda.show(getFragmentManager(),getString(R.string.textNastrKLPTzp)+Integer.toString(NaprPeregrev) + ";"+ Integer.toString(FlAvtonom));
                    break;
                case R.id.textVODA:
                    NeedAndroidKey=518;
                    NeednPopr=0;
                    dlg1.show(getFragmentManager(),getString(R.string.textPredelVodaTzp)+Integer.toString(urv_VODA)+";1;1;0;254");
                    break;
                case R.id.textURV:
                    NeedAndroidKey=519;
                    NeednPopr=0;
                    dlg1.show(getFragmentManager(),getString(R.string.textPredelURVTzp)+Integer.toString(urv_URV)+";1;1;0;254");
                    break;
                // Shows the set power as a percentage of the total, using integer division:
                // UstPower 1500 with Power 3000 gives 50. When Power is 0 it shows 100.
                case R.id.textPID:
                    int percent=100;
                    if(Power!=0)
                        percent = UstPower*100/Power;
                    dlgEditPID.show(getFragmentManager(),Integer.toString(percent) + ";"+ Integer.toString(PIDTemp[0]) + ";"+ Integer.toString(PIDTemp[1])+ ";"+ Integer.toString(PIDTemp[2])+ ";"+ Integer.toString(PIDTime)+ ";"+ Integer.toString(PowerDistill) + ";"+
                    Integer.toString(BeepStateProcess));
                    break;
                case R.id.textDelta:
                    NeedAndroidKey=223;
                    NeednPopr=0;
                    dlg1.show(getFragmentManager(),getString(R.string.textDeltaTemp)+Integer.toString(DeltaDefl)+";0.1;10;0;25.4");
                    break;
                case R.id.textGLV:
                    NeedAndroidKey=517;
                    NeednPopr=0;
                    dlg1.show(getFragmentManager(),getString(R.string.textPredelGLVTzp)+Integer.toString(urv_GLV)+";1;1;0;254");
                    break;
                case R.id.textPressAtm:
                    // The pressure dialog receives the current pressure and correction time, and
                    // its result comes back through okClickedPressAtm.
                    dlgPressAtm.show(getFragmentManager(),Integer.toString(PressAtm)+";"+Integer.toString(TimePressAtm));
                    break;
            }

        }
    };
        Voda.setOnClickListener(oclBtnFind);
        textVODA.setOnClickListener(oclBtnFind);
        textURV.setOnClickListener(oclBtnFind);
        textPID.setOnClickListener(oclBtnFind);
        textDelta.setOnClickListener(oclBtnFind);
        textPressAtm.setOnClickListener(oclBtnFind);
        findViewById(R.id.textGLV).setOnClickListener(oclBtnFind);
        // Ticks reach Timer_Tick through the UI thread's queue, so none can run before onCreate
        // returns, by which point context and ad are set here.
        context = this; // контекст для диалогов и сообщений
        ad = new AlertDialog.Builder(context);
        ad.setTitle(text_confirming);  // заголовок
        ad.setMessage(text_confirm); // сообщение
        ad.setPositiveButton(text_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                toChangeState();
            }

        });
        ad.setNegativeButton(text_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        // Runs when the dialog is dismissed with back or an outside touch; the No button itself
        // does nothing.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, getString(R.string.textNoAccept), Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns the confirmed StateNext into commands, queued in the order written, with the key 0
     * entries placed between steps. Every path writes key 507 with value 20 after its main write.
     */
    public void toChangeState()
    {
        // To start, the exchange register is written first and mode 502 is set to 0; the final
        // write below then sets mode 1, so the controller goes through mode 0 before starting.
        if(StateNext==1)        // Включение процесса
        {
            toStackValue(1,0,503,IspRegNeed,3);   // регистр обмена
            toStackValue(0,0,0,0,1);           // ждем следующего цикла
            toStackValue(1,0,502,0,3);         // режим работы
            toStackValue(0,0,0,0,1);           // ждем следующего цикла
            toStackValue(1,0,426,0,3);
            toStackValue(1,0,524,1,2);
            toStackValue(0,0,0,0,1);           // ждем следующего цикла
        }
        if(StateNext==4)
        {
            // Before stopping, it records the current Seconds under key 416 and sets the time left
            // to 120 + (FlAvtonom >> 1) * 60: FlAvtonom 0 or 1 gives 120, while 2 or 3 gives 180.
            toStackValue(1,0,416,Seconds,3);
            toStackValue(1,0,427,120+(FlAvtonom>>1)*60,3);   // Время до окончания
        }
        // Switching registers writes only key 503 and never sets mode 502.
        if(StateNext==1000)   // переключение режима обмена
            toStackValue(1,0,503,IspRegNeed,3);
        else
            toStackValue(1,0,502,StateNext,3);
        toStackValue(1,0,507,20,3);
        // The extra state 3 writes come after key 507; key 505 is written with index 34.
        if(StateNext==3)
        {
            toStackValue(1,34,505,0,3);
            toStackValue(1,0,434,0,3);
            toStackValue(1,0,433,2000,3);
        }
    }
    /**
     * Cancelling the Timer stops further ticks from being scheduled, so the timer no longer queues
     * polls after the disconnect entry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        toStackValue(0,0,1000,0,3);    // очистка стека, и инициализация disconnect
        myTimer.cancel();
    }

    /**
     * Rereads the settings that onCreate loaded, so changes made on another screen apply when this
     * one returns; typeProfile is already set because onCreate runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ServerIP = sp.getString("LocalIP", "0.0.0.0");
        ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
        IDDevice = sp.getString("IDDevice", "0");
        if(Integer.valueOf(sp.getString("UseLocal", "0"))!=1) {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency", "5"));
        }
        else {
            sync_frequency = (int) MyValue(sp.getString("sync_frequency_remote", "60"));
        }
        outToast = sp.getBoolean("outToast",false);
        NumProfile = sp.getInt("Profile"+typeProfile,0);
    }

    /**
     * Sends one command to HelloDistillerRemoteControlService. pr is 0 for reads,
     * 1 for writes and 5 for the timer's time-to-end request. nPopr is the index of an indexed
     * key; key 0 with value 0 is a wait. The exchange register sent is always IspRegNeed. The
     * reply returns to onActivityResult with request code TASK1_CODE.
     */
    public void toStackValue(int pr ,int nPopr,int key,int value,int time) {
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
            intent.putExtra("pendingIntent", pendingIntent);
            startService(intent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same command as the five-argument form and adds a "Profile" string extra.
     */
    public void toStackValue(int pr ,int nPopr,int key,int value,int time,String Profiles) {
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
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queues a read of every parameter this screen shows, edits or saves in a profile, 68
     * commands that the progress dialog counts down. ProcessResult stores each reply by its key.
     */
    public void SetupRead()     // Чтение параметров заново
    {
        TimeDop1=0;
        toStackValue(0,0,201,0,3);      // мощность ТЭНа
        toStackValue(0,0,220,0,3);      // мощность ТЭНа при дистилляции
        toStackValue(0,0,206,0,3);      // Температура окончания дистилляции
        toStackValue(0,0,207,0,3);      // Температура окончания дистилляции
        toStackValue(0,0,208,0,3);      // Температура окончания дистилляции
        toStackValue(0,0,219,0,3);      // PowerGlvDistil
        toStackValue(0,0,246,0,3);      // Уровень аварии давления
        toStackValue(0,0,221,0,3);            // окончание разгона кубины или дефлегматора
        toStackValue(0,0,253,0,3);            // Поправка к давлению
        toStackValue(0,0,300,0,3);            // поправка температуры 1
        toStackValue(0,1,300,0,3);      // поправка температуры 2
        toStackValue(0,2,300,0,3);    // поправка температуры 3
        toStackValue(0,3,300,0,3);    // поправка температуры 4
        toStackValue(0,4,300,0,3);    // поправка температуры 5
        toStackValue(0,0,314,0,3);    // мощность
        toStackValue(0,1,314,0,3);    // мощность
        toStackValue(0,2,314,0,3);    // мощность
        toStackValue(0,0,315,0,3);    // Кт
        toStackValue(0,1,315,0,3);    // Кт
        toStackValue(0,2,315,0,3);    // Кт
        toStackValue(0,0,257,0,3);    // Количество фракций
        for(int iFrac=0;iFrac<8;iFrac++) {
            toStackValue(0,iFrac,312,0,3);
            toStackValue(0,iFrac,3121,0,3);
            toStackValue(0,iFrac,3122,0,3);
        }
        toStackValue(0,0,247,0,3);    // Признак автономности КЛП
        toStackValue(0,0,231,0,3);    // Перегрев КЛП
        toStackValue(0,0,302,0,3);    // Температура
        toStackValue(0,0,3021,0,3);    // Время
        toStackValue(0,0,416,0,3);
        toStackValue(0,0,427,0,3);    // время до окончания
        toStackValue(0,0,226,0,3);    // Пищать при завершении функции
        toStackValue(0,0,517,0,3);    // Предел датчика головы
        toStackValue(0,0,518,0,3);    // Предел датчика воды
        toStackValue(0,0,519,0,3);    // Предел датчика уровня
        toStackValue(0,0,309,0,3);    // температура
        toStackValue(0,1,309,0,3);    // температура
        toStackValue(0,2,309,0,3);    // температура
        toStackValue(0,0,249,0,3);    // Время регулирования
        toStackValue(0,0,222,0,3);    // TempDefl
        toStackValue(0,0,223,0,3);    // DeltaDefl
        toStackValue(0,0,224,0,3);    // tEndDistDefl
        toStackValue(0,0,509,0,3);    // KtT
        toStackValue(0,0,439,0,3);      // Атмосферное давление, мм рт.ст.
        toStackValue(0,0,277,0,3);      // Время коррекции давления
        toStackValue(0,0,283,0,3);      // ProcCorrPress1
        toStackValue(0,0,284,0,3);      // ProcCorrPress2
        toStackValue(0,0,285,0,3);      // Максимальная  температура TSA

    }
    //Для получения текущего состояния - начало

    int mCurrentPeriod = 0;              // Счетчик таймера
    TextView StrProcessName;
    TextView StrEndRazgon;
    String typeProfile;
    Button btnStart;
    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05. Hours are not capped,
     * so 90000 gives 25:00:00. The local Seconds hides the field of the same name.
     */
    public String timeFromSeconds(int param) {
        int Hour=param/3600;
        int Minute=(param%3600)/60;
        int Seconds=param%60;
        return String.format("%02d:",Hour)+String.format("%02d:",Minute)+String.format("%02d",Seconds);
    }
    int ProcCorrPress1 = 0;
    int ProcCorrPress2 = 0;
    /**
     * Reads eight slots from the dialog's Intent, with any missing extra becoming 0. It then
     * writes the count and all eight slots, three keys per slot with the slot as index, so slots
     * beyond CountFractionDist are sent as well.
     */
    public void okClickedFraction(Intent intent) {
        CountFractionDist = intent.getIntExtra("CountFractionDist",0);
        for(int iFrac=0;iFrac<8;iFrac++) {
            TempFractionDist[iFrac]  = intent.getIntExtra("TempFractionDist"+Integer.toString(iFrac),0);
            PowerFractionDist[iFrac]  = intent.getIntExtra("PowerFractionDist"+Integer.toString(iFrac),0);
            AngleFractionDist[iFrac]  = intent.getIntExtra("AngleFractionDist"+Integer.toString(iFrac),0);
        }
        toStackValue(1,0,257,CountFractionDist,3);
        for(int iFrac=0;iFrac<8;iFrac++) {
            toStackValue(1,iFrac,312,TempFractionDist[iFrac],3);
            toStackValue(1,iFrac,3121,PowerFractionDist[iFrac],3);
            toStackValue(1,iFrac,3122,AngleFractionDist[iFrac],3);

        }
    }

    public void clickFraction(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
        {
            // The outgoing Intent uses the same extra names that okClickedFraction reads, and
            // carries all eight slots.
            Intent outIntent = new Intent();
            outIntent.putExtra("CountFractionDist",CountFractionDist);
            dlgNastrFraciton.show(getFragmentManager(),"");
            for(int iFrac=0;iFrac<8;iFrac++) {
                outIntent.putExtra("TempFractionDist"+Integer.toString(iFrac),TempFractionDist[iFrac]);
                outIntent.putExtra("PowerFractionDist"+Integer.toString(iFrac),PowerFractionDist[iFrac]);
                outIntent.putExtra("AngleFractionDist"+Integer.toString(iFrac),AngleFractionDist[iFrac]);
            }
            // Current fractions reach the dialog through onActivityResult with result code STATUS_DATA
            // right after show. ProcessResult uses the same code to pass key 408 replies to the
            // heater dialog.
            dlgNastrFraciton.onActivityResult(dlgNastrFraciton.getTargetRequestCode ( ), MainActivity.STATUS_DATA, outIntent);
     }
    }

    /**
     * Writes the three phase powers, then the three KtPhase values, and the total under key 201
     * last. The fields change at once, so the next redraw shows them before any reply.
     */
    public void okClickedPower(int Power1,int PowerTotal,int Power2,int Power3,int KtPhase1,int KtPhase2,int KtPhase3)
    {
        PowerPhase[0] = Power1;
        PowerPhase[1] = Power2;
        PowerPhase[2] = Power3;
        KtPhase[0] = KtPhase1;
        KtPhase[1] = KtPhase2;
        KtPhase[2] = KtPhase3;
        Power = PowerTotal;
        toStackValue(1,0,314,PowerPhase[0],3);    // мощность
        toStackValue(1,1,314,PowerPhase[1],3);    // мощность
        toStackValue(1,2,314,PowerPhase[2],3);    // мощность
        toStackValue(1,0,315,KtPhase[0],3);    // Кт
        toStackValue(1,1,315,KtPhase[1],3);    // Кт
        toStackValue(1,2,315,KtPhase[2],3);    // Кт
        toStackValue(1,0,201,PowerTotal,3); // Мощность
    }

    /**
     * Key 432 gets the opposite of the autonomy flag: FlAvto 1 sends 0, and any other value sends
     * 1.
     */
    public void okClickedVoda(int Power,int FlAvto)
    {
        NaprPeregrev = Power;
        FlAvtonom = FlAvto;
        toStackValue(1,0,231,NaprPeregrev,3); // Режим
        toStackValue(1,0,247,FlAvtonom,3); // Режим
        if(FlAvto==1)
            toStackValue(1,0,432,0,3); // Режим автономности клп выкл
        else
            toStackValue(1,0,432,1,3); // Режим автономности клп вкл
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code STATUS_FINISH from the service carries data; other codes are ignored.
        if (resultCode==MainActivity.STATUS_FINISH)
            ProcessResult(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Limits read from keys 518, 519 and 517 and handed to dlg1 as its current value.
     */
    int urv_VODA=0,urv_URV=0,urv_GLV=0;
    int NumProfile=0;
    int PowerVarkaZerno = 0;
    /**
     * Holds only the latest key 416 reply and nothing on this screen reads it.
     */
    public int SecTempPrev = 0;
    //Для получения текущего состояния - конец

    public boolean flNeedWrite;
    public boolean flNeedRead;
    public int timeSession;
    /**
     * timeRefrParam and CntTimer are advanced and reset only by Timer_Tick.
     */
    int timeRefrParam = 10,CntTimer = 0;
    /**
     * Handles one service reply in this order: queue counters and the progress dialog, then key
     * 1001 profile replies, then state fields, the keyed value and a full redraw. Any exception
     * ends the method at that point and is only printed.
     */
    protected void ProcessResult(Intent data)
    {
        try {
            int noRead = data.getIntExtra("noRead",0);
            // noRead values 0 and 2 leave timeNoGetData running; any other value counts as fresh
            // data and puts off the timer's next poll.
            if(noRead!=0&&noRead!=2)
                timeNoGetData = 0;                       // прочитали данные - можем не делать доп. запросов
            AndroidKey = data.getIntExtra("AndroidKey", 0);
            countStack = data.getIntExtra("countStack",0);
            isNecess = data.getIntExtra("isNecess",0);
            if(isNecess==0)
                pd.dismiss();
            else
            {
                if(countStack>pd.getMax())
                    pd.setMax(countStack);
                // With max 60 and 45 commands left the bar shows 15; 68 left first raises max to
                // 68 and shows 0.
                pd.setProgress(pd.getMax()-countStack);
                pd.show();
            }
            // Profile list replies go straight to dlgListProfile, with their Profile string also
            // stored in the Intent extras. The return skips the state fields and the redraw.
            if(AndroidKey==1001)
            {
                getIntent().putExtra("Profile", data.getStringExtra("Profile"));
                dlgListProfile.onActivityResult(RESULT_OK, RESULT_OK, data);
                return;
            }
            // Each current value is the default, so a field missing from the reply keeps its last
            // value; nPopr and AndroidValue, by contrast, fall back to 0.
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

            // Each key updates its field and copies it into this activity's Intent extras under
            // the field's name, where getIntent() readers such as okClickedPressAtm find it.
            // Indexed keys use nPopr as the slot, while keys 416 and 427 update only their fields.
            switch (AndroidKey) {
                case 246:
                    AlarmMPX5010 = AndroidValue;
                    getIntent().putExtra("AlarmMPX5010", AlarmMPX5010);
                    break;
                case 226:
                    BeepStateProcess = (char) AndroidValue;
                    getIntent().putExtra("BeepStateProcess", BeepStateProcess);
                    break;
                case 312:
                    TempFractionDist[nPopr] = AndroidValue;
                    getIntent().putExtra("TempFractionDist"+Integer.toString(nPopr), TempFractionDist[nPopr]);
                    break;
                case 509:
                    KtT = AndroidValue;
                    getIntent().putExtra("KtT", KtT);
                    break;
                case 231:
                    NaprPeregrev = AndroidValue;
                    getIntent().putExtra("NaprPeregrev", NaprPeregrev);
                    break;
                case 201:
                    Power = AndroidValue;
                    getIntent().putExtra("Power", Power);
                    break;
                case 309:
                    PIDTemp[nPopr] = AndroidValue;
                    getIntent().putExtra("PIDTemp"+Integer.toString(nPopr), PIDTemp[nPopr]);
                    break;
                case 249:
                    PIDTime = AndroidValue;
                    getIntent().putExtra("PIDTime", PIDTime);
                    break;
                case 247:
                    FlAvtonom = AndroidValue;
                    getIntent().putExtra("FlAvtonom", FlAvtonom);
                    break;
                case 253:
                    P_MPX5010 = AndroidValue;
                    getIntent().putExtra("P_MPX5010", P_MPX5010);
                    break;
                case 206:
                    Temp1P = AndroidValue;
                    getIntent().putExtra("Temp1P", Temp1P);
                    break;
                case 207:
                    Temp2P = AndroidValue;
                    getIntent().putExtra("Temp2P", Temp2P);
                    break;
                case 208:
                    Temp3P = AndroidValue;
                    getIntent().putExtra("Temp3P", Temp3P);
                    break;
                case 220:
                    PowerDistill = AndroidValue;
                    getIntent().putExtra("PowerDistill", PowerDistill);
                    break;
                case 257:
                    CountFractionDist = AndroidValue;
                    getIntent().putExtra("CountFractionDist", CountFractionDist);
                    break;
                case 219:
                    PowerGlvDistil = AndroidValue;
                    getIntent().putExtra("PowerGlvDistil", PowerGlvDistil);
                    break;
                case 277:
                    TimePressAtm = AndroidValue;
                    getIntent().putExtra("TimePressAtm", TimePressAtm);
                    break;
                case 221:
                    tempDeflBegDistil = AndroidValue;
                    getIntent().putExtra("tempDeflBegDistil", tempDeflBegDistil);
                    break;
                case 439:
                    PressAtm = AndroidValue;
                    getIntent().putExtra("PressAtm", PressAtm);
                    break;
                case 283:
                    ProcCorrPress1 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress1", ProcCorrPress1);
                    break;
                case 284:
                    ProcCorrPress2 = AndroidValue;
                    getIntent().putExtra("ProcCorrPress2", ProcCorrPress2);
                    break;
                case 285:
                    MAX_TEMP_TSA = AndroidValue;
                    // When the AndroidVersion extra was missing, my_version is 100, so this always
                    // gives 650.
                    if(my_version<5026) MAX_TEMP_TSA=650;
                    getIntent().putExtra("MAX_TEMP_TSA", MAX_TEMP_TSA);
                    break;
                case 314:
                    // Replies with nPopr outside 0..2 leave PowerPhase unchanged.
                    if(nPopr>=0&&nPopr<=2)
                        PowerPhase[nPopr] = AndroidValue;
                    getIntent().putExtra("PowerPhase"+Integer.toString(nPopr), PowerPhase[nPopr]);
                    break;
                case 315:
                    if(nPopr>=0&&nPopr<=2)
                        KtPhase[nPopr] = AndroidValue;
                    getIntent().putExtra("KtPhase"+Integer.toString(nPopr), KtPhase[nPopr]);
                    break;
                // Indices 0..4 map to poprT1..poprT5, but the extra name keeps the zero-based
                // index, so poprT1 is stored as "poprT0".
                case 300:
                    if(nPopr==0)
                        poprT1 = AndroidValue;
                    if(nPopr==1)
                        poprT2 = AndroidValue;
                    if(nPopr==2)
                        poprT3 = AndroidValue;
                    if(nPopr==3)
                        poprT4 = AndroidValue;
                    if(nPopr==4)
                        poprT5 = AndroidValue;
                    getIntent().putExtra("poprT" + Integer.toString(nPopr), AndroidValue);
                    break;
                case 302:
                    tempP[nPopr] = AndroidValue;
                    getIntent().putExtra("tempP" + Integer.toString(nPopr), tempP[nPopr]);
                    break;
                case 3021:
                    timeP[nPopr] = AndroidValue;
                    getIntent().putExtra("timeP" + Integer.toString(nPopr), timeP[nPopr]);
                    break;
                case 517:
                    urv_GLV = AndroidValue;
                    getIntent().putExtra("urv_GLV", urv_GLV);
                    break;
                case 519:
                    urv_URV = AndroidValue;
                    getIntent().putExtra("urv_URV", urv_URV);
                    break;
                case 518:
                    urv_VODA = AndroidValue;
                    getIntent().putExtra("urv_VODA", urv_VODA);
                    break;
                case 224:
                    tEndDistDefl = AndroidValue;
                    getIntent().putExtra("tEndDistDefl", tEndDistDefl);
                    break;
                case 223:
                    DeltaDefl = AndroidValue;
                    getIntent().putExtra("DeltaDefl", DeltaDefl);
                    break;
                case 222:
                    TempDefl = AndroidValue;
                    getIntent().putExtra("TempDefl", TempDefl);
                    break;
                case 416:
                    SecTempPrev = AndroidValue;
                    break;
                case 427:
                    SecondsEnd = AndroidValue;
                    break;
                case 3121:
                    PowerFractionDist[nPopr] = AndroidValue;
                    getIntent().putExtra("PowerFractionDist" + Integer.toString(nPopr), PowerFractionDist[nPopr]);
                    break;
                case 3122:
                    AngleFractionDist[nPopr] = AndroidValue;
                    getIntent().putExtra("AngleFractionDist" + Integer.toString(nPopr), AngleFractionDist[nPopr]);
                    break;
                // Key 408 is not stored; its value and index go to the heater dialog as
                // STATUS_DATA.
                case 408:
                    Intent outIntent = new Intent();
                    outIntent.putExtra("PowerTEN", AndroidValue);                     // Передаем полученное значение в диалог
                    outIntent.putExtra("nPopr", nPopr);
                    dlgNastrTEN.onActivityResult(dlgNastrTEN.getTargetRequestCode(), MainActivity.STATUS_DATA, outIntent);
                    break;
            }
            StrPower.setText("/"+Integer.toString(Power)+"W");
            StrPowerDistill.setText(Integer.toString(UstPower));
            StrTemp1.setText(String.format("%.1f",(double)temps1/10));
            StrTemp2.setText(String.format("%.1f",(double)temps2/10));
            StrTemp3.setText(String.format("%.1f", (double) temps3 / 10));
            StrTemp4.setText(String.format("%.1f", (double) temps4 / 10));
            StrTemp5.setText(String.format("%.1f",(double)temps5/10));
            // The probe 4 and probe 5 labels hide whenever their reading is exactly 0, in every
            // state.
            if(temps4==0)
                StrTemp4.setVisibility(View.INVISIBLE);
            else
                StrTemp4.setVisibility(View.VISIBLE);
            if(temps5==0)
                StrTemp5.setVisibility(View.INVISIBLE);
            else
                StrTemp5.setVisibility(View.VISIBLE);
            // Pressure comes in tenths: 123 shows as 12.3.
            StrPress.setText(String.format("%.1f",(double)U_MPX5010/10));
            StrPressAlarm.setText(String.format("/%.1fmm",(double)AlarmMPX5010/10));
            StrTempTSA.setText(String.format("/%.1f", (double) MAX_TEMP_TSA / 10));
            textURV.setText(MyFormat(U_UROVEN,0));
            textVODA.setText(MyFormat(U_VODA,0));
            textPressAtm.setText(String.format(this.getString(R.string.textFormatAtm),PressAtm));
            StrEndRazgon.setText("");
            Voda.setText(this.getString(R.string.textVodaOff));
            TextMixer.setText(MyFormat(tempP[0],0)+"/"+MyFormat(timeP[0],0)+this.getString(R.string.textMinuteSocrPb));
            textDelta.setText("d "+MyFormat((double)DeltaDefl/10,1));
            if(IspRegNeed==104||IspRegNeed==110)
                TextMixer.setVisibility(View.VISIBLE);
            else
                TextMixer.setVisibility(View.INVISIBLE);
            if(IspRegNeed!=110) {
                textDelta.setVisibility(View.INVISIBLE);
                textPID.setVisibility(View.INVISIBLE);
            }else {
                textDelta.setVisibility(View.VISIBLE);
                textPID.setVisibility(View.VISIBLE);
            }
            // Uses the same mapping that onClickTempEndDistill uses to choose its key: 104 takes
            // Temp1P (206), 106 takes Temp2P (207), 110 takes tEndDistDefl (224), and any other
            // register takes Temp3P (208).
            switch (IspRegNeed)
            {
                case 104:    // 104 - Razgon,
                    tempEndDistill = Temp1P;
                    break;
                case 106:    // 106 - whiskey
                    tempEndDistill = Temp2P;
                    break;
                case 110:
                    tempEndDistill = tEndDistDefl;
                    break;
                default:
                    tempEndDistill = Temp3P;
                    break;
            }
            // Tenths of a degree: 785 shows as 78.5, from the value just recalculated.
            StrEndDistill.setText(String.format("/%.1f",(double)tempEndDistill/10));
            // A state outside 0..4 and 100 leaves the texts set above unchanged.
            switch (StateMachine){
                case 0:
                case 1:
                    btnStart.setText(this.getString(R.string.textStartBeer));
                    StrProcessName.setText(R.string.textProcessNoStarted);
                    if(tempDeflBegDistil>0)
                        StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10));
                    else
                        StrEndRazgon.setText(R.string.textKubeSl);
                    break;
                case 2:
                    btnStart.setText(this.getString(R.string.textDistillation));
                    // A positive tempDeflBegDistil goes to StrEndRazgon. Zero or negative is shown
                    // negated in StrEndDistill, so -700 appears as /70.0.
                    if(tempDeflBegDistil>0)
                    {
                        StrProcessName.setText(this.getString(R.string.textDistllation1)+String.format("%.1f",(double)tempDeflBegDistil/10)+this.getString(R.string.textDistllation2));
                        StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10));
                        StrEndDistill.setText(R.string.textDeflSl);
                    }else {
                        StrProcessName.setText(this.getString(R.string.textDistllation3) + String.format("%.1f", -(double) tempDeflBegDistil / 10) + this.getString(R.string.textDistllation4));
                        StrEndDistill.setText(String.format("/%.1f", -(double) tempDeflBegDistil / 10));
                        StrEndRazgon.setText(R.string.textKubeSl);
                    }
                    break;
                case 3:
                    btnStart.setText(this.getString(R.string.textZaverhen));
                    StrProcessName.setText(this.getString(R.string.textDistill5)+String.format("%.1f",(double)tempEndDistill/10));
                    if(IspRegNeed==110) {
                        StrEndRazgon.setText(String.format("/%.1f",(double)TempDefl/10));
                    }
                    Voda.setText(this.getString(R.string.textVodaOn));
                    break;
                case 4:
                    btnStart.setText(R.string.textOstanov);
                    // SecondsEnd comes from key 427 replies, which the timer polls in every state.
                    StrProcessName.setText(this.getString(R.string.textOstanovOtbor1)+this.getString(R.string.textOstanovOtbor2)+MyFormat(SecondsEnd,0)+this.getString(R.string.textSecSocrPb));
                    StrEndDistill.setText("");
                    StrEndRazgon.setText("");
                    StrPowerDistill.setText(Integer.toString(UstPower));
                    Voda.setText(this.getString(R.string.textVodaOn));
                    break;
                case 100:
                    if(tempDeflBegDistil>0)
                        StrEndRazgon.setText(String.format("/%.1f",(double)tempDeflBegDistil/10));
                    else
                        StrEndRazgon.setText(this.getString(R.string.textKubeSl));
                    btnStart.setText(this.getString(R.string.textStartBeer));
                    StrProcessName.setText(this.getString(R.string.textProcessEnd));
                    break;
            }
            digital_clock.setText(timeFromSeconds(Seconds));
            // Runs once per state change, including the first reply after start, because StatePrev
            // begins at 0 unless the controller is already in state 0.
            if(StatePrev!=StateMachine)
            {
                StatePrev = StateMachine;
                toStackValue(0,0,416,0,1);
                toStackValue(0,0,418,0,1);
                toStackValue(0,0,219,0,3);
                toStackValue(0,0,209,0,3);
                toStackValue(0,0,427,0,3);  // время остатка
            }
            StatePrev = StateMachine;

            // btnStart stays enabled when the controller runs the wanted register or is in state 0
            // or 100; otherwise it is enabled only as a register-switch button for the five known
            // registers.
            btnStart.setEnabled(true);
            if (IspReg==IspRegNeed||StateMachine==0||StateMachine==100) ///Все в порядке
            {

            }else{
                btnStart.setEnabled(false);
                String NoCurrText=this.getString(R.string.textNoCurrProc)+IspRegName;
                String NoCurrText2=NoCurrText+this.getString(R.string.textNoCurrProcStop);
                if(IspReg==104||IspReg==105||IspReg==106||IspReg==107||IspReg==110) {
                    btnStart.setText(R.string.textPreobr);
                    btnStart.setEnabled(true);
                    NoCurrText2=NoCurrText2+this.getString(R.string.textPreobrText);
                }
                StrProcessName.setText(NoCurrText2);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Для получения/ввода параметров - начало
    public void okClicked(String str_value)
    {
        // str_value must be a whole number: Integer.valueOf throws otherwise and nothing is
        // queued. The write uses the key and index set by the handler that opened dlg1, followed
        // by a read of key 200.
        NeedAndroidValue = Integer.valueOf(str_value);
        toStackValue(1,NeednPopr,NeedAndroidKey,NeedAndroidValue,3);
        if(NeedAndroidKey==300)
            toStackValue(0,0,0,0,2);  // Если это коррекция, то ждем дополнительное время для получения
        toStackValue(0,0,200,0,3);
    }
    /**
     * Selecting a profile also sends all of its values through DecodeProfile before saving the
     * choice; okSaveProfile below only saves the number and name.
     */
    public void okSelProfile(int NumProfile0,String MirrorParam0,String ProfileNameS)
    {
        NumProfile = NumProfile0;
        textProfile.setText(getString(R.string.textProfilePp)+ ProfileNameS);
        try {
            ed = sp.edit();             // Сохраняем выбранный профиль
            DecodeProfile(MirrorParam0);
            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS"+typeProfile, ProfileNameS);
            ed.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void okSaveProfile(int NumProfile0,String MirrorParam0,String ProfileNameS)
    {
        NumProfile = NumProfile0;
        textProfile.setText(getString(R.string.textProfilePp)+ ProfileNameS);
        try {
            ed = sp.edit();             // Сохраняем выбранный профиль
            ed.putInt("Profile"+typeProfile, NumProfile);
            ed.putString("ProfileNameS"+typeProfile, ProfileNameS);
            ed.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Для получения/ввода параметров - конец

    //Редактор списка - начало
    public String NameParam;
    public boolean flEdit = false;
    public int StateEdit = 0;

    /**
     * Puts the current values packed by CodeProfile, with edit mode 1, into the Intent extras for
     * the profile list dialog; the tag repeats the type, mode and number.
     */
    public void clickSaveProfile(View v)
    {
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit",1);
        getIntent().putExtra("NumProfile",NumProfile);
        getIntent().putExtra("StringRecept",CodeProfile());
        dlgListProfile.show(getFragmentManager(),typeProfile+";1;"+Integer.toString(NumProfile));
    }

    /**
     * Read mode 0 sends no packed values, so "StringRecept" is cleared.
     */
    public void clickReadProfile(View v)
    {
        getIntent().putExtra("PrProfile",typeProfile);
        getIntent().putExtra("PrEdit",0);
        getIntent().putExtra("NumProfile",NumProfile);
        getIntent().putExtra("StringRecept","");
        dlgListProfile.show(getFragmentManager(),typeProfile+";0;"+Integer.toString(NumProfile));
    }

    /**
     * Packs 31 values into a ';'-separated string in a fixed order that DecodeProfile reads back,
     * so any change to the order or count here must also be made there. Only poprT1..poprT3 and
     * slot 0 of tempP and timeP are included, and each value uses MyFormat with 0 digits: -20
     * becomes "-20".
     */
    public String CodeProfile() {
        String MirrorParam = MyFormat(Power,0)+";"+MyFormat(PowerDistill,0);
        MirrorParam += (";"+MyFormat(Temp1P,0)+";"+MyFormat(Temp2P,0));
        MirrorParam += (";"+MyFormat(Temp3P,0)+";"+MyFormat(PowerGlvDistil,0));
        MirrorParam += (";"+MyFormat(AlarmMPX5010,0));
        MirrorParam += (";"+MyFormat(tempDeflBegDistil,0)+";"+MyFormat(P_MPX5010,0));
        MirrorParam += (";"+MyFormat(poprT1,0)+";"+MyFormat(poprT2,0)+";"+MyFormat(poprT3,0));
        MirrorParam += (";"+MyFormat(PowerPhase[0],0));
        MirrorParam += (";"+MyFormat(tempP[0],0)+";"+MyFormat(timeP[0],0));
        MirrorParam += (";"+MyFormat(urv_GLV,0)+";"+MyFormat(urv_VODA,0)+";"+MyFormat(urv_URV,0));
        MirrorParam += (";"+MyFormat(PIDTemp[0],0)+";" + MyFormat(PIDTemp[1],0)+";" + MyFormat(PIDTemp[2],0)+";"+(MyFormat(PIDTime,0)));
        MirrorParam += (";"+MyFormat(PowerPhase[1],0)+";"+MyFormat(PowerPhase[2],0));
        MirrorParam += (";"+MyFormat(KtPhase[0],0)+";"+MyFormat(KtPhase[1],0)+";"+MyFormat(KtPhase[2],0));
        MirrorParam += (";"+MyFormat(NaprPeregrev,0));
        MirrorParam += (";"+MyFormat(ProcCorrPress1,0));
        MirrorParam += (";"+MyFormat(ProcCorrPress2,0));
        MirrorParam += (";"+MyFormat(MAX_TEMP_TSA,0));
        return MirrorParam;
    }

    /**
     * Reads indices 1 to 31, each one position after where CodeProfile writes that value, so the
     * string given here carries one extra leading field. Each value is assigned and then written
     * before the next is read; a string that ends early stops at the first missing index, with the
     * earlier values already applied and sent.
     */
    public void DecodeProfile(String MirrorParam0)
    {
        String[] ssRecept = MirrorParam0.split(";");
        try
        {
            Power=MyValueI(ssRecept[1]);
            toStackValue(1, 0, 201, Power, 3);    // Мощность ТЭНа
            PowerDistill=MyValueI(ssRecept[2]);
            toStackValue(1, 0, 220, PowerDistill, 3);      // Мощность при дистилляции
            Temp1P=MyValueI(ssRecept[3]);
            toStackValue(1, 0, 206, Temp1P, 3);      // Температура окончания дистилляции
            Temp2P=MyValueI(ssRecept[4]);
            toStackValue(1, 0, 207, Temp2P, 3);      // Температура окончания дистилляции
            Temp3P=MyValueI(ssRecept[5]);
            toStackValue(1, 0, 208, Temp3P, 3);      // Температура окончания дистилляции
            PowerGlvDistil=MyValueI(ssRecept[6]);
            toStackValue(1, 0, 219, PowerGlvDistil, 3);
            AlarmMPX5010=MyValueI(ssRecept[7]);
            toStackValue(1, 0, 246, AlarmMPX5010, 3);      // Уровень аварии давления
            tempDeflBegDistil=MyValueI(ssRecept[8]);
            toStackValue(1, 0, 221, tempDeflBegDistil, 3);      // температура начала дистилляции дефлегматора
            P_MPX5010=MyValueI(ssRecept[9]);
            toStackValue(1, 0, 253, P_MPX5010, 3);      // Поправка к давлению
            poprT1 = MyValueI(ssRecept[10]);
            toStackValue(1, 0, 300, poprT1, 3);    // Поправка 1
            poprT2 = MyValueI(ssRecept[11]);
            toStackValue(1, 1, 300, poprT2, 3);    // Поправка 2
            poprT3 = MyValueI(ssRecept[12]);
            toStackValue(1, 2, 300, poprT3, 3);    // Поправка 3

            PowerPhase[0] = MyValueI(ssRecept[13]);
            toStackValue(1, 0, 314, PowerPhase[0], 3);    // мощность
            tempP[0] = MyValueI(ssRecept[14]);
            toStackValue(1, 0, 302, tempP[0], 3);    // Температура
            timeP[0] = MyValueI(ssRecept[15]);
            toStackValue(1, 0, 3021, timeP[0], 3);    // Время

            urv_GLV=MyValueI(ssRecept[16]);
            toStackValue(1,0,517,urv_GLV,3);    // Предел датчика головы
            urv_VODA=MyValueI(ssRecept[17]);
            toStackValue(1,0,518,urv_VODA,3);    // Предел датчика воды
            urv_URV=MyValueI(ssRecept[18]);
            toStackValue(1, 0, 519, urv_URV, 3);    // Предел датчика уровня
            PIDTemp[0] = MyValueI(ssRecept[19]);
            toStackValue(1,0,309,PIDTemp[0],3);    // температура
            PIDTemp[1] = MyValueI(ssRecept[20]);
            toStackValue(1,1,309,PIDTemp[1],3);    // температура
            PIDTemp[2] = MyValueI(ssRecept[21]);
            toStackValue(1,2,309,PIDTemp[2],3);    // температура
            PIDTime = MyValueI(ssRecept[22]);
            toStackValue(1,0,249,PIDTime,3);  // Время регулирования
            PowerPhase[1] = MyValueI(ssRecept[23]);
            toStackValue(1,1,314,PowerPhase[1],3);    // мощность
            PowerPhase[2] = MyValueI(ssRecept[24]);
            toStackValue(1,2,314,PowerPhase[2],3);    // мощность
            KtPhase[0] = MyValueI(ssRecept[25]);
            toStackValue(1,0,315,KtPhase[0],3);    // Кт
            KtPhase[1] = MyValueI(ssRecept[26]);
            toStackValue(1,1,315,KtPhase[1],3);    // Кт
            KtPhase[2] = MyValueI(ssRecept[27]);
            toStackValue(1,2,315,KtPhase[2],3);    // Кт
            NaprPeregrev = MyValueI(ssRecept[28]);
            toStackValue(1, 0, 231, NaprPeregrev, 3);      // Перегрев КЛП
            ProcCorrPress1 = MyValueI(ssRecept[29]);
            toStackValue(1, 0, 283, ProcCorrPress1, 3);
            ProcCorrPress2 = MyValueI(ssRecept[30]);
            toStackValue(1, 0, 284, ProcCorrPress2, 3);
            MAX_TEMP_TSA = MyValueI(ssRecept[31]);
            toStackValue(1, 0, 285, MAX_TEMP_TSA, 3);      // Максимальная температура TSA
        }
        catch (Exception e) {
                e.printStackTrace();
        }
    }
    //Для получения/ввода параметров - конец

    TextView textProfile,textURV,textVODA,textGLV,textPID,textDelta,textPressAtm;
    /**
     * A negative Numer returns the name saved at selection. Otherwise it scans CountProfile
     * entries and returns the text before '~' in the first field of entry Numer; a Numer of
     * CountProfile or more keeps textNotSelected.
     */
    public String GetNameProfile(int Numer)
    {
        String NameParam2;
        String MirrorParamTable;
        NameParam2 = getString(R.string.textNotSelected);
        if(Numer<0)
            NameParam2 = sp.getString("ProfileNameS"+typeProfile, getString(R.string.textNotSelected));
        else
        {
            int CountProfile = sp.getInt("CountProfile"+typeProfile,0);
            for(int indRecept=0;indRecept<CountProfile;indRecept++) {
                // Entries are keyed by type plus a two-digit index, so index 3 of the Dist type is
                // "Dist03".
                String SpKey = typeProfile+String.format("%02d", indRecept);
                MirrorParamTable = sp.getString(SpKey, "0")+";0;0;0;0";
                String ParamDisp[] = MirrorParamTable.split(";");
                if(indRecept==Numer)
                    NameParam2 = (ParamDisp[0].split("~")[0]);
            }
        }
        return NameParam2;
    }
    /**
     * Filled in onCreate from the launching Intent, each defaulting to 100; wOriginal and
     * hOriginal are divisors in the scaling there.
     */
    public int wPixels,hOriginal,wOriginal,fontProc;

    //Редактор списка - конец
    public void clickTempTSA(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            // Writes through okClicked under key 285; a later key 285 reply may still be forced
            // back to 650 when my_version is below 5026.
            NeedAndroidKey = 285;     // Установка максимальной температуры TSA
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textMaxTempTSA) + ";" + Integer.toString(MAX_TEMP_TSA) + ";0.1;10;25;125");
        }
    }

    ProgressDialog pd;
    int cntRefresh = 5;
    int sync_frequency = 0;
    /**
     * Sixteen slots, but this screen edits, shows and saves only slot 0; a key 302 or 3021 reply
     * stores into whichever slot nPopr names.
     */
    public int  tempP[] = new int[16];
    public int  timeP[] = new int[16];
    int DeltaDefl = 0;
    int TempDefl = 0;
    int tEndDistDefl = 0;
    /**
     * Counts polls between the extra atmospheric pressure reads in Timer_Tick.
     */
    public int TimeDop1 = 0;
    /**
     * Refused while values are still unsent, so a full re-read is never queued on top of pending
     * writes.
     */
    public void clickRead(View v)  // Запрос параметров у микроконтроллера
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else
            SetupRead();
    }

    /**
     * Writes the pressure sensor correction through okClicked under key 253.
     */
    public  void clickPoprMPX5010(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 253; // Поправка на давление датчика MPX5010
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textPopravkaPress) + Integer.toString(P_MPX5010) + ";0.1;10;-780;780");
        }
    }
    /**
     * All five correction handlers share key 300 and differ only in NeednPopr 0..4, matching
     * poprT1..poprT5 in ProcessResult; okClicked adds an extra wait after a key 300 write.
     */
    public  void clickPoprT1(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 300;     // Это код, а номер поправки будет nPopr
            NeednPopr = 0;
            dlg1.show(getFragmentManager(), getString(R.string.textPopr1) + Integer.toString(poprT1) + ";0.1;10;-12.5;12.5");    // Поправка температуры 1
        }
    }
    public  void clickPoprT2(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 300;
            NeednPopr = 1;
            dlg1.show(getFragmentManager(), getString(R.string.textPopr2)+Integer.toString(poprT2)+";0.1;10;-12.5;12.5");    // Поправка температуры 2
        }
    }
    public  void clickPoprT3(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 300;
            NeednPopr = 2;
            dlg1.show(getFragmentManager(), getString(R.string.textPopr3)+Integer.toString(poprT3)+";0.1;10;-12.5;12.5");    // Поправка температуры 3
        }
    }
    public  void clickPoprT4(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 300;
            NeednPopr = 3;
            dlg1.show(getFragmentManager(), getString(R.string.textPopr4)+Integer.toString(poprT4)+";0.1;10;-12.5;12.5");    // Поправка температуры 4
        }
    }
    public  void clickPoprT5(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            NeedAndroidKey = 300;
            NeednPopr = 4;
            dlg1.show(getFragmentManager(), getString(R.string.textPopr5)+Integer.toString(poprT5)+";0.1;10;-12.5;12.5");    // Поправка температуры 5
        }
    }

    /**
     * The mixer dialog receives tempP[0], timeP[0] and BeepStateProcess, and its result returns
     * through okClickedMixer.
     */
    public void clickMixer(View v)
    {
        if(isNecess>0)
            Toast.makeText(context, this.getString(R.string.textWaitingObmen), Toast.LENGTH_LONG).show();
        else {
            dlgNastrMixer.show(getFragmentManager(), Integer.toString(tempP[0]) + ";" + Integer.toString(timeP[0])+";"+Integer.toString(BeepStateProcess));
        }
    }
    /**
     * FlStart writes 406 = 60 * (tempP + timeP) and 414 = 60 * tempP, so 30 and 60 give 5400 and
     * 1800. FlOnlyMixer writes the same 406 with 414 = 0. With both flags set, both blocks run and
     * 414 ends at 0.
     */
    public void okClickedMixer(int TempMixer0,int TimeMixer0,int BeepStateProcess0,boolean FlStart,boolean FlOnlyMixer)
    {
        tempP[0] = TempMixer0;
        timeP[0] = TimeMixer0;
        BeepStateProcess = BeepStateProcess0;
        toStackValue(1,0,302,tempP[0],3);    // Температура
        toStackValue(1,0,3021,timeP[0],3);    // Время
        toStackValue(1,0,226,BeepStateProcess,3);    // пищать при окончании мешалки
        if(FlStart)
        {
            toStackValue(1,0,406,60*(tempP[0]+timeP[0]),3);    // Время до окончания мешалки
            toStackValue(1,0,414,60*tempP[0],3);    // Время мешалки
        }
        if(FlOnlyMixer)
        {
            toStackValue(1,0,406,60*(tempP[0]+timeP[0]),3);    // Время до окончания мешалки
            toStackValue(1,0,414,0,3);    // Время мешалки
        }
    }
    public void okClickedI(Intent intent) {
        // Passes the dialog result on to the PID dialog with codes STATUS_DATA.
        dlgEditPID.onActivityResult(MainActivity.STATUS_DATA, MainActivity.STATUS_DATA, intent);
    }
}
