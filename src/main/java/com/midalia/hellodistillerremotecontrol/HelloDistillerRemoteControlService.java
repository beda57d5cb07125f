/*
 * Runs as a started Android service that queues read and write requests for a controller, sends
 * them one at a time over TCP or a Bluetooth RFCOMM link, and forwards each decoded reply to the
 * activity through a stored PendingIntent. onStartCommand turns intents into entries on the shared
 * static stack list and answers cacheable reads from SharedPreferences. A 125 ms Timer drives
 * TimerMethod, which ages and resends the head entry, queues a key 510 poll when idle and
 * escalates when replies stop. Replies reach ProcessResult from onPostExecute or the Bluetooth
 * reader thread. TimerMethod, onStartCommand and ProcessResult are synchronized on the service
 * because all three change the stack.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class HelloDistillerRemoteControlService extends Service
{

    //настройки
    public SharedPreferences.Editor ed;
    /**
     * Loaded in onCreate; the other methods read preferences through it and assume onCreate got
     * that far.
     */
    SharedPreferences sp;
    /**
     * Stays 0 until the first key 510 reply sets it from that reply's value; SendCommand adds the
     * checksum prefix once it reaches 5006.
     */
    public int MyVersion = 0; //0 - версия прошивки не определена

    /**
     * Set in onCreate from the constant below and used when the RFCOMM socket is created; being
     * static, it is shared by every instance.
     */
    private static UUID myUUID;
    BluetoothAdapter bluetoothAdapter;
    ThreadConnectBTdevice myThreadConnectBTdevice;
    ThreadConnected myThreadConnected;
    public String BluetoothName;
    /**
     * An AsyncTask can be executed only once, so SendCommand drops this reference after each
     * exchange and builds a new SenderThread for the next one.
     */
    public SenderThread mySender = null;
    public Timer myTimer = null;
    /**
     * mCurrentPeriod counts whole seconds since onCreate and feeds both the ten-second status
     * broadcast and the digits mixed into each packet; scanTime counts down once per timer pass
     * during a key 204 scan, and scanNet returns to -5 when it reaches 0.
     */
    public int mCurrentPeriod, scanTime = 0;
    /**
     * prevmills moves only after at least a full second, so TimerMethod can turn elapsed wall time
     * into whole seconds; OldDateMillis marks the last log flush.
     */
    public long mills, prevmills, OldDateMillis;
    /**
     * CntTimer counts 125 ms ticks between timer passes; countNoGetData counts no-reply recoveries
     * before the no-connection alarm is shown.
     */
    public int CntTimer, countNoGetData = 0;
    
    private PendingIntent pendingIntent;
    public PowerManager.WakeLock wl;
    WifiManager.WifiLock wifiLock;
    public PowerManager pm;
    WifiManager wifi;
    /**
     * timeRefr and timeRefrRemote are refresh periods in seconds, kept at 5 or more; the time*
     * counters are seconds added by TimerMethod and cleared by ProcessResult when a reply arrives.
     */
    public int UseLocal, IspReg1, IspReg, ErrDispDopInfo, timeRefr, timeRefrRemote, timeNoConnect, timeNoGetData, timeOutError, sync_minCount;
    public String ServerIP, Password, Cmd, IDDevice;
    public int ProcChimSR = 0;
    public int ServerPort, NumCmd;
    /**
     * StateConnect gates sending: SendCommand gives up while it is below 30. Bluetooth, local mode
     * and disconnectLocal set 30, isOnline sets 31 with an active network and 3 without. scanNet
     * is -5 when idle and -1 or -2 during a key 204 scan. CntCmd numbers requests from 3 to 95.
     */
    public int CntCmd = 0, StateConnect = 0, timeAlarm = 0, timeNoQuery = 0, scanNet = -5, netChange = 0, flSendMsg = 0, flSeconds = 0;
    /**
     * flNeedSave is set when a write is confirmed and makes the next empty queue get a key 500
     * entry; flService marks that the pending request is the timer's own poll.
     */
    public boolean flNeedSave = false, flService = false;
    boolean stateNotify, refrNotify;
    String TStr2;
    public int timeNotifyRefr;
    /**
     * WlA and WiFilA record that the wake lock or the Wi-Fi lock is held, so ProcessResult
     * releases each one only when it was taken.
     */
    public boolean switch_packet = false, WlA = false, WiFilA = false;
    public boolean flGroup = false;
    public boolean switch_multidrive = false, switch_CRC = false, switch_readonly = false;
    /**
     * Holds the last result of isNecess; TimerMethod resets it to 0 whenever the queue is empty.
     */
    public int flNess = 0;
    /**
     * onStartCommand drops the newest entry once more than 300 wait and then adds the new one, so
     * the queue tops out at 301 entries.
     */
    public final int MaxStack = 300;
    public int OldState = 0, OldSeconds = 0;

    /**
     * One queued request. Key and nPopr select the controller value; Value is the value to write
     * or the cached or received one; pr is 1 for a write, 0 for a read and 5 for the timer's poll;
     * Time is the lifetime in timer passes while at the head; fl counts 125 ms ticks until the
     * next resend; cmd is the sequence number echoed in the reply; Read 0 means the value came
     * from the cache.
     */
    public static class stk {
        public int Key, Value, nPopr, pr, Time, fl, cmd;
        public int Isp, Read;
        public String Profile;
        public stk(int Key, int Value, int nPopr, int pr, int Time, int fl, int cmd, int Isp, int Read){
            this.Key = Key;
            this.Value = Value;
            this.nPopr = nPopr;
            this.pr = pr;
            this.Time = Time;
            this.fl = fl;
            this.cmd = cmd;
            this.Isp = Isp;
            this.Read = Read;
        }
        /**
         * Used only for key 1001 entries, which carry profile text.
         */
        public stk(int Key, int Value, int nPopr, int pr, int Time, int fl, int cmd, int Isp, int Read, String Profile){
            this.Key = Key;
            this.Value = Value;
            this.nPopr = nPopr;
            this.pr = pr;
            this.Time = Time;
            this.fl = fl;
            this.cmd = cmd;
            this.Isp = Isp;
            this.Read = Read;
            this.Profile = Profile;
        }
    }
    /**
     * Static, so it outlives a service instance; onDestroy clears it. Index 0 is the entry being
     * sent and new requests go to the end.
     */
    public static ArrayList<stk> stack = new ArrayList<>();
    OutputStream outputStream;
    DataOutputStream out;
    public PendingIntent pi;
    public String tagHDST = "HelloDistiller";
    /**
     * Log lines buffered by ProcessResult until SaveToFile appends them to a file and clears the
     * list.
     */
    ArrayList<String> listSave = new ArrayList<String>();
    
    /**
     * Cycles from 102 to 106 in SendNotify; id 101 is used for the foreground notification.
     */
    int NOTIFY_ID;
    /**
     * Parsed into myUUID in onCreate and used as the service record when the RFCOMM socket is
     * created.
     */
    private final String UUID_STRING_WELL_KNOWN_SPP = "00001101-0000-1000-8000-00805F9B34FB";
    
    /**
     * Shared by every SenderThread; null makes the next exchange open a new connection.
     */
    Socket socket;

    public HelloDistillerRemoteControlService() {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try {

            pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sp = PreferenceManager.getDefaultSharedPreferences (this);
            ServerIP = sp.getString("LocalIP", "0.0.0.0");
            // A non-numeric port or period throws here; the catch then skips the rest of onCreate,
            // including the alarm and timer setup.
            ServerPort = Integer.valueOf(sp.getString("LocalPort", "80"));
            timeRefr = Integer.valueOf(sp.getString("sync_frequency", "5"));
            timeRefrRemote = Integer.valueOf(sp.getString("sync_frequency_remote", "60"));
            // Periods below 5 seconds are raised to 5 here and again in SendCommand, so the idle
            // poll waits until timeNoQuery exceeds timeRefr + 2, at least 8 seconds.
            if(timeRefr < 5){
                timeRefr = 5;
            }
            if(timeRefrRemote < 5){
                timeRefrRemote = 5;
            }
            refrNotify = sp.getBoolean("refrNotify", true);
            stateNotify = sp.getBoolean("notifications_new_message", true);

            UseLocal = Integer.valueOf(sp.getString("UseLocal", "0"));
            IDDevice = sp.getString("IDDevice", "0123456789");
            Password = sp.getString("Password", "");
            
            // The same cleanup is repeated in onStartCommand, so a changed password takes effect
            // on the next intent.
            Password = Password.replace("~", "").trim();
            NOTIFY_ID = 102;

            timeNoConnect = 0;
            countNoGetData = 0;
            OldSeconds = 0;
            
            // The alarm restarts this service through onStartCommand every 5 seconds, starting 10
            // seconds from now. Its intent has no extras, so Key and Time read as 0 and
            // onStartCommand returns early, after reloading several preferences and resetting
            // timeNoQuery to 0.
            Intent intent = new Intent(this, HelloDistillerRemoteControlService.class);
            pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance(); calendar.setTimeInMillis(System.currentTimeMillis()); calendar.add(Calendar.SECOND, 10);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, pendingIntent);


            if (myTimer == null) {

                myTimer = new Timer();
            }
            else{
                myTimer.cancel();
            }

            mCurrentPeriod = 0;
            StateConnect = 0;
            timeNoQuery = 0;
            flSendMsg = 0;
            scanNet = -5;
            flSeconds = 0;
            OldState = 0;
            flNeedSave = false;
            MyVersion = 0;
            timeNotifyRefr = 0;
            
            myUUID = UUID.fromString(UUID_STRING_WELL_KNOWN_SPP);
            mills = System.currentTimeMillis();
            prevmills = mills;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            
            // TimerMethod runs every 125 ms on the Timer's own thread, 8 ticks per second;
            // TimerMethod relies on that ratio when it adds dt*8.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 0, 125);

            // The start text goes through SendNotify, which calls startForeground when the text
            // contains one of its two start markers after the first character.
            SendNotify(getString(R.string.textStartService)+getString(R.string.app_name), getString(R.string.textInformation));

            //Set up WiFi Manager
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            scanNet = -5;
            netChange = 0;
            
            mySender = new SenderThread();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The static stack is cleared so a later instance does not resend this one's requests;
        // then the timer, the Bluetooth threads and the alarm are stopped, and buffered log lines
        // are flushed only when save_log is on.
        super.onDestroy();
        stack.clear();
        myTimer.cancel();
        closeThreads();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        
        SendNotify(getString(R.string.textStopService)+getString(R.string.app_name), getString(R.string.textInformation));
        if(sp.getBoolean("save_log", false)) {
            SaveToFile();
        }

    }
    /**
     * Any nonzero n gives one decimal and 0 gives none, in the default locale, so the separator
     * may be a comma. Example: MyFormat(5.74, 1) gives 5.7.
     */
    public String MyFormat(Double D, int n){
        try {
            if (n!=0){
                return String.format("%.1f", D);
            }else{
                return String.format("%.0f", D);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0";
    }
    /**
     * n selects 0, 1 or 2 decimals; any other n falls through to "0". Example: MyFormat(105, 0)
     * gives 105.
     */
    public String MyFormat(int D, int n){
        try {
            if (n==0){
                return String.format("%.0f", Double.valueOf(D));
            }else if(n==1){
                return String.format("%.1f", Double.valueOf(D));
            }else if(n==2){
                return String.format("%.2f", Double.valueOf(D));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Runs every 125 ms on the timer thread under the service lock. It turns wall time into
     * whole-second counters, ages and resends the head entry, queues a poll when the controller
     * has been idle and escalates when no reply arrives. Every exception is swallowed, because an
     * exception escaping a TimerTask would end the Timer's thread.
     */
    private synchronized void TimerMethod()
    {
        try
        {
            CntTimer++;
            mills = System.currentTimeMillis();
            
            // Only whole seconds are added and prevmills jumps to now, so the remainder is
            // dropped: 1200 ms elapsed gives dt = 1 and the extra 200 ms is lost. Adding dt*8 to
            // CntTimer makes the block below run on this tick.
            if(mills - prevmills >= 1000){
                int dt = (int)(mills - prevmills)/1000;
                CntTimer += dt*8;
                timeNoQuery += dt;
                mCurrentPeriod += dt;
                timeNoGetData += dt;
                timeNotifyRefr += dt;
                timeNoConnect += dt;
                timeOutError += dt;
                prevmills = mills;
            }
            
            // CntTimer grows by one per tick and is reset inside this block, so the block runs
            // every third tick (about 375 ms) and also at once on a tick that crossed a second
            // boundary. Stack Time values count these passes, not seconds.
            if(CntTimer > 2){
            if(scanTime>0){scanTime--;}
            // The status broadcast goes out on every pass while mCurrentPeriod is a multiple of
            // 10, so several can go out in that second. noRead 2 marks it as status and isNecess
            // tells the activity whether work is pending.
            if((mCurrentPeriod % 10 == 0) || (flSendMsg != 0)){
                Intent i = new Intent().putExtra("StrS", "Pause");
                i.putExtra("nPopr", 0);
                i.putExtra("AndroidKey", 0);
                i.putExtra("AndroidValue", 0);
                i.putExtra("noRead", 2);
                i.putExtra("countStack", stack.size());
                i.putExtra("scanNet", scanNet);
                i.putExtra("isNecess",isNecess());
                // flSendMsg is one-shot: once its broadcast is built it is cleared and scanNet
                // goes back to idle.
                if(flSendMsg != 0){flSendMsg = 0; scanNet = -5;}
                try {
                    if (pi != null) {
                        pi.send(this, MainActivity.STATUS_FINISH, i);
                    }
                }catch (Exception e){
                    
                }
            }
                        
            // Only the head entry ages; entries behind it keep their Time until they reach index
            // 0.
            if (stack.size() >0){
                stack.get(0).Time --;
            }
            CntTimer = 0;
            }
            // Checked on every tick, so a scan ends as soon as scanTime reaches 0.
            if(scanTime<=0) scanNet=-5;
            // The idle poll, key 510 with pr 5, lifetime timeRefr passes and Read 1, is queued
            // only when nothing else waits; with timeRefr 5 it goes out once timeNoQuery reaches 8
            // seconds. flService tells ProcessResult the reply answers this poll. With
            // nastr_switch_on off the entry is removed at once while timeNoQuery stays reset.
            if(timeNoQuery > timeRefr+2){
                if(stack.size() < 1){
                    stack.add(new stk(510, 0, 0, 5, timeRefr, 0, 0, 0, 1));
                    timeNoQuery = 0;
                    flService = true;
                    if ( !sp.getBoolean("nastr_switch_on", false) ){
                        stack.clear();//если станция выключена, чистим стек отправки
                    }
                }
            }

            if (stack.size() > 0){

                // An entry whose lifetime ran out is dropped unanswered, and DeleteStack may queue
                // a key 500 entry in its place; the new head's resend countdown then starts.
                if(stack.get(0).Time <= 0) {
                    DeleteStack();
                }
                if (stack.size() >0){
                    stack.get(0).fl --;
                }
            }else{
                flNess = 0;
            }

            if (stack.size() > 0){
                try {
                // A send happens when the head's countdown reaches 0. For TCP it is reset to 1
                // tick, so the head goes out again on the next tick until a reply sets fl to 0 or
                // its Time runs out; Bluetooth waits 5 ticks, about 625 ms, between sends. A head
                // with Key 0 is never sent.
                if (stack.get(0).fl <= 0 && stack.get(0).Key != 0){
                    stack.get(0).fl = 1;
                    if(StateConnect == 30){
                        stack.get(0).fl = 1;
                    }
                    if(UseLocal == 3){ //если BT
                        stack.get(0).fl = 5;
                    }
                    SendCommand();
                }
                }catch (Exception e){
                    
                }
            }
            
            // During a key 204 scan the no-data and idle timers are held at 0, so neither the poll
            // nor the no-reply recovery starts.
            if(scanNet==-1 || scanNet==-2){
                timeNoGetData = 0;
                timeNoQuery = 0;
            }
            
            // scanNet moves from -1 to -2 once the queue has drained.
            if (stack.size() <= 0){
                if (scanNet == -1){
                    scanNet = -2;
                }
            }

            
            if(timeOutError > 20)
            {
                if(timeNoGetData > timeRefr+2){
                    timeOutError = 0;
                }
            }

            // No-reply recovery; with timeRefr 5 it starts once timeNoGetData exceeds 30. The
            // first two times the queue is replaced by a fresh poll and a silent notice is shown;
            // with nastr_switch_on on and switch_restartWiFi off the screen wake lock and, except
            // for Bluetooth, a full Wi-Fi lock are taken, and the poll is sent right away. The
            // third time an alarm notice is shown instead and both counters start over.
            if(timeNoGetData > timeRefr*2 + 20){
                if(countNoGetData < 2){
                    //вышлем опрос еще раз
                    timeNoGetData = 0;
                    stack.clear();
                    stack.add(new stk(510, 0, 0, 5, timeRefr, 0, 0, 0, 1));
                    timeNoQuery = 0;
                    flService = true;
                    SendNotify("no sound",  "no sound");

                    if ( !sp.getBoolean("switch_restartWiFi", false) && sp.getBoolean("nastr_switch_on", false) ){
                        if(wl == null){
                            // Both locks are not reference-counted, so repeated acquire calls need
                            // only one release, which ProcessResult does after the next reply.
                            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tagHDST);
                            wl.setReferenceCounted(false);
                        }
                        wl.acquire();
                        WlA = true;
                        
                        if(UseLocal != 3){ //если не BT
                            if(wifiLock == null){
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, tagHDST);
                                wifiLock.setReferenceCounted(false);
                            }
                            wifiLock.acquire();
                            WiFilA = true;
                        }
                    }
                    countNoGetData++;
                    if ( !sp.getBoolean("nastr_switch_on", false) ){
                        stack.clear();//если станция выключена, чистим стек отправки
                    }else{
                        SendCommand();
                    }
                }else{
                    //нет связи - выдаём уведомление
                    if(sp.getBoolean("nastr_switch_on", false)){
                        // Local mode (UseLocal 0) and the other modes show different no-response
                        // texts; disconnectLocal then leaves StateConnect at 30 so sending is not
                        // blocked.
                        if(UseLocal == 0){
                            SendNotify(getString(R.string.textNoResponse2), getString(R.string.textNoConnection1));

                        }else{
                            SendNotify(getString(R.string.textNoResponse), getString(R.string.textNoConnection1));
                        }
                        disconnectLocal();
                    }
                    timeNoGetData = 0;
                    countNoGetData = 0;
                }
            }
            }catch (Exception e){

            }
    }
    /**
     * Leaves StateConnect at 30, the ready value that SendCommand requires, and returns false.
     */
    public boolean disconnectLocal(){
        StateConnect = 1;
        StateConnect = 30;
        return false;
    }
    /**
     * Returns true only in local mode (UseLocal 0), after reloading the local address and port and
     * marking the link ready with StateConnect 30; the other modes get false and choose their
     * settings in SendCommand. A preference that fails to parse shows an error notice and also
     * returns true with StateConnect 30 and the previous address kept.
     */
    public boolean localConnected(){
        boolean result = false;
        try {
            if(UseLocal == 0){
                ServerIP = sp.getString("LocalIP", "192.168.4.1");
                ServerPort = Integer.valueOf(sp.getString("LocalPort", "20123"));
                UseLocal = 0;
                StateConnect = 30;
                result = true;
            }

        }
        catch (Exception e) {
            SendNotify(e.getMessage(), getString(R.string.textErrConneciton));
            StateConnect = 30;
            result = true;
        }
        return result;
    }
    /**
     * In local mode it returns through localConnected. Otherwise, during a scan with netChange 11
     * or 13, it returns without touching StateConnect; in every other case StateConnect becomes
     * 40.
     */
    public void ConnectToController(){
        if(localConnected()){return;}
        if(netChange == 11 || netChange == 13 ){ if(scanNet == -1 || scanNet == -2){return;} } //-1 и -2 - ждем конца сканирования
        StateConnect = 40;
    }
    /**
     * StateConnect is set to 3 first, so with no active network SendCommand sees a value below 30
     * and stops; a connected or connecting network moves it to 31.
     */
    public boolean isOnline() {
        boolean result = false;
        StateConnect = 3;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            result = true;
        }
        if(result){StateConnect = 31;}
        return result;
    }
    /**
     * Accepts either decimal separator: 2,5 becomes 2.5 and parses to 2.5. If that fails the
     * dot-to-comma form is tried, and when both fail the result is 0, as for an empty string or
     * null.
     */
    public double MyValue(String sTmp){
        double result = 0;
        try {
            result = Double.valueOf(sTmp.replace(",","."));
        }catch (Exception e){
            try {
                result = Double.valueOf(sTmp.replace(".",","));
            }catch (Exception e2){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Turns one intent into one queued request, or into a control action when Key is 0. It reads
     * pr, nPopr, Key, Value, Time, IspReg and stackRead, an optional pendingIntent that replaces
     * the reply target, and Profile for key 1001. After a sticky restart the intent can be null;
     * reading its extras then throws and the catch still returns START_STICKY.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

    try {
        // During a key 204 scan every intent, including new requests, is ignored.
        if(scanNet==-1 || scanNet==-2){
            return START_STICKY;
        }
        
        // sync_minCount and the switches are reloaded on every intent, so preference changes reach
        // isNecess, SendCommand and ProcessResult without a restart.
        sync_minCount = (int)MyValue(sp.getString("sync_minCount","2"));
        
        switch_multidrive =sp.getBoolean("switch_multidrive", false);
        switch_CRC =sp.getBoolean("switch_CRC", false);
        switch_readonly = sp.getBoolean("switch_readonly", false);

        timeNoQuery = 0;
        IDDevice = sp.getString("IDDevice", "0123456789");
        Password = sp.getString("Password", "");        
        Password = Password.replace("~", "").trim();

        int pr = intent.getIntExtra("pr", 0);
        int nPopr = intent.getIntExtra("nPopr", 0);
        int Key = intent.getIntExtra("Key", 0);
        int Value = intent.getIntExtra("Value", 0);
        int Time = intent.getIntExtra("Time", 0);
        IspReg = intent.getIntExtra("IspReg", 100);
        int stackRead = intent.getIntExtra("stackRead", 0);
        String Profile;

        // Read-only mode turns each write into a forced read, except a key 502 write with a value
        // of 100 or more, which still goes out as a write.
        if(switch_readonly && (pr == 1)){
            if (!((Key == 502) && (Value >= 100))) {
                stackRead = 1;
                pr = 0;
            }
        }

        PendingIntent pi0 = intent.getParcelableExtra("pendingIntent");
        if (pi0 != null){
            pi = pi0;
        }

        // An intent with Key 0 and Time 0, such as the 5-second alarm, stops here; only the
        // reloads above, the timeNoQuery reset and a new reply target take effect.
        if(Key == 0 && Time == 0) {
            return START_STICKY;
        }
        // Key 0 with Time -1 detaches the activity; replies are still processed but sent nowhere.
        if(Key == 0 && Time == -1) {
            pi = null;
            return START_STICKY;
        }

        // A key 204 write starts a scan: pending requests are dropped, scanNet becomes -1 and
        // scanTime is loaded from the remote refresh period, at least 5.
        if(Key == 204 && pr == 1){
            stack.clear();
            scanNet = -1;
            scanTime = Integer.valueOf(sp.getString("sync_frequency_remote", "60"));
            if (scanTime < 5){scanTime = 5;}
        }

        // A key 231 write of 50 or less is sent as 300: Value 20 becomes 300, Value 51 is kept.
        if((Key == 231) && (pr == 1)){
            //только при записи значения
            if (Value <= 50){
                Value = 300;
            }
        }
        if (stack.size()>MaxStack){
            DeleteStackNum(stack.size()-1);            
        }

        // Writes go to the controller, never to the cache.
        if(pr == 1){
            stackRead = 1;
        }
        if(Key != 1001){
            stack.add(new stk( Key, Value, nPopr, pr, Time, 0, 0, 0, stackRead));
        }else{
            Profile = intent.getStringExtra("Profile");
            stack.add(new stk( Key, Value, nPopr, pr, Time, 0, 0, 0, stackRead, Profile));
        }   
        
        // The cache id is the first two characters of IDDevice, the key as four digits and nPopr
        // as two: IDDevice 0123456789, key 231 and nPopr 0 give 01023100. ProcessResult stores
        // replies under the same id. If substring throws on a shorter IDDevice, the rest of this
        // method is skipped and the entry keeps Read 0.
        if(stackRead == 0){ //для чтения используется кэш сохранённых значений
            String id = IDDevice.substring(0, 2) + String.format("%04d", Key) + String.format("%02d", nPopr);
            if(isreadStack(Key) && sp.contains(id)){
                //берём значение из кэша
                stack.get(stack.size()-1).Read = 0;
                stack.get(stack.size()-1).Value = sp.getInt(id, 0);
                
            }
            else{
                //в кэше нет - читаем с контроллера
                stack.get(stack.size()-1).Read = 1;
            }
        }

        // In remote modes the lifetime gets 10 extra passes, and a request that finds the queue
        // otherwise empty lives timeRefrRemote + 5 passes and is read from the controller; keys 0,
        // 507 and 408 keep their given Time.
        if (UseLocal != 0){
            if(stack.get(stack.size()-1).Key != 0 && stack.get(stack.size()-1).Key != 507 && stack.get(stack.size()-1).Key != 408){
                stack.get(stack.size()-1).Time = Time+10;
                if(stack.size() == 1){
                    stack.get(stack.size()-1).Time = timeRefrRemote + 5;
                    stack.get(stack.size()-1).Read = 1;
                }
            }        
        }
        // The lifetime is at least 10 passes, except for keys 0, 507 and 408. A key 204 write and
        // key 985 then override it with 5 and 3.
        if(stack.get(stack.size()-1).Time < 10){
            if(stack.get(stack.size()-1).Key != 0 && stack.get(stack.size()-1).Key != 507 && stack.get(stack.size()-1).Key != 408){
                stack.get(stack.size()-1).Time = 10;
            }
        }

        if(Key == 204 && pr == 1){
            stack.get(stack.size()-1).Time = 5;
            netChange = stack.get(stack.size()-1).Value;
        }
        if(Key == 985){
            stack.get(stack.size()-1).Time = 3;
        }

        // fl 0 lets the next timer pass send this entry at once when it is the head.
        stack.get(stack.size()-1).fl = 0; 
        // Sequence numbers run 3 to 95 and wrap, so after 95 comes 3; ProcessResult matches
        // replies by this cmd. Multi-drive mode sends every request as 2.
        CntCmd++;
        if ((CntCmd < 3) || (CntCmd >95)){ CntCmd = 3;}
        if (switch_multidrive) {CntCmd = 2; }
        stack.get(stack.size()-1).cmd = CntCmd;

        // A pending timer poll (pr 5) just behind the new entry becomes a plain read with its
        // countdown cleared.
        if (stack.size() > 1){
            if ((stack.get(stack.size()-2).pr == 5)){
                stack.get(stack.size()-2).pr = 0;
                stack.get(stack.size()-2).fl = 0;
            }
        }


        // This runs after the entry was added, so with nastr_switch_on off every request, this one
        // included, is discarded.
        if(! sp.getBoolean("nastr_switch_on", false) ){
            stack.clear();//если станция выключена, чистим стек отправки
        }

        // Key 1000 purges reads: only write entries survive, and the key 1000 entry too unless it
        // was itself a write. j advances only when an entry is kept, because DeleteStackNum shifts
        // the rest down.
        if(Key == 1000){//оставляем в стеке только запросы на запись
            for (int j=0; j<stack.size();){
                if (stack.get(j).pr == 1){
                    j++;
                }else{
                    DeleteStackNum(j);
                }
            }
        }
            
    } catch (Exception e) {
        e.printStackTrace();
    }
    
    return START_STICKY;
        
    }

    //*****************************************************************************************
    private void DeleteStack(){
        if (stack.size() > 0) {
            stack.remove(0);
        }
        if (stack.size() <= 0) {
            if (flNeedSave) {
                stack.add(new stk(500, 0, 0, 0, timeRefr, 0, 0, 0, 1));//нужно сохранить
                flNeedSave = false;
            }
        }
    }
    /**
     * Same as DeleteStack for index j; an index past the end removes nothing, but the empty-queue
     * save check still runs.
     */
    private void DeleteStackNum(int j){
        if (stack.size()> j) {
            stack.remove(j);
        }
        if (stack.size() <= 0) {
            if (flNeedSave) {
                stack.add(new stk(500, 0, 0, 0, timeRefr, 0, 0, 0, 1));//нужно сохранить
                flNeedSave = false;
            }
        }        
    }
    //*****************************************************************************************
    private int isNecess(){
        flNess = 0;
        if (stack.size() == 0){
            flNess = 0;
        }
        if (stack.size() > sync_minCount){
            //быстро отправляем 
            return 1;
        }
        
        for (int i=0; i < stack.size(); i++){
            if(stack.get(i).pr == 1) {//есть записываемые
                if(stack.get(i).Key != 500){
                    flNess = 1;
                    break;
                }
            }
            if(isreadStack(stack.get(i).Key)) {
                if(stack.get(i).Key != 500){
                    flNess = 1;
                    break;
                }
            }
        }
        if(flNess == 0){
            if (stack.size() <= sync_minCount){
                return 0;
            }
        }
        return flNess;
    }    
    //*****************************************************************************************
    public void SendCommand(){
        //значения, взятые из кэша, сразу отдаём в интерфейс
        for (int i=0; i < stack.size();){
            // Cache hits are handed over first: each Read 0 entry goes to the activity with noRead
            // 3 and is removed; i advances only past entries that stay.
            if(stack.get(i).Read == 0){
                Intent n = new Intent().putExtra("StrS", "Stack");
                n.putExtra("nPopr", stack.get(i).nPopr);
                n.putExtra("AndroidKey", stack.get(i).Key);
                n.putExtra("AndroidValue", stack.get(i).Value);
                n.putExtra("countStack", stack.size()-1);
                n.putExtra("noRead", 3); //из стека
                n.putExtra("isNecess",isNecess());
                try {
                    if (pi != null) {
                        pi.send(this, MainActivity.STATUS_FINISH, n);
                    }
                }catch (Exception e){
                    
                }
                DeleteStackNum(i);
            }else{
                i++;
            }
        }
        // Nothing is left to send when every queued entry was a cache hit.
        if (stack.size() <= 0) {
            return;
        }
        if(stack.get(0).Read == 0){
            Intent n = new Intent().putExtra("StrS", "Stack");
            n.putExtra("nPopr", stack.get(0).nPopr);
            n.putExtra("AndroidKey", stack.get(0).Key);
            n.putExtra("AndroidValue", stack.get(0).Value);
            n.putExtra("countStack", stack.size()-1);
            n.putExtra("noRead", 3); //из стека
            n.putExtra("isNecess",isNecess());
            try {
                if (pi != null) {
                    pi.send(this, MainActivity.STATUS_FINISH, n);
                }
            }catch (Exception e){
                
            }
            DeleteStack();
            return;
        }
        
        try {
            // The link mode is reloaded for each send. Local mode passes through localConnected
            // and only refreshes timeRefr; Bluetooth marks the link ready; remote mode takes the
            // remote address, port and refresh period; LAN mode takes the LAN address with the
            // local port. The last two then call isOnline, which sets StateConnect.
            UseLocal = Integer.valueOf(sp.getString("UseLocal", "0"));
            switch_packet =sp.getBoolean("switch_packet", false);
            // With switch_packet false the build loop below stops after the head entry, so each
            // send carries one request and i stays 0.
            switch_packet = false; // группировка пакетов выключена

            if(!localConnected()){
                if (UseLocal == 3) {
                    timeRefr = Integer.valueOf(sp.getString("sync_frequency", "5"));
                    if(timeRefr  < 5){timeRefr  = 5;}
                    if(timeRefrRemote < 5){timeRefrRemote = 5;}
                    StateConnect = 30;
                }
                if(UseLocal == 0){
                    timeRefr  = Integer.valueOf(sp.getString("sync_frequency", "5"));
                    if(timeRefr  < 5){timeRefr  = 5;}
                    if(timeRefrRemote < 5){timeRefrRemote = 5;}
                    ConnectToController();
                    ServerIP = sp.getString("LocalIP", "192.168.4.1");
                    ServerPort = Integer.valueOf(sp.getString("LocalPort", "20123"));

                }
                if(UseLocal == 1){
                    timeRefr  = Integer.valueOf(sp.getString("sync_frequency_remote", "30"));
                    if(timeRefr  < 5){timeRefr  = 5;}
                    if(timeRefrRemote < 5){timeRefrRemote = 5;}
                    ServerIP = sp.getString("RemoteIP", "203.0.113.10");
                    ServerPort = Integer.valueOf(sp.getString("RemotePort", "20124"));
                    isOnline();
                }
                if(UseLocal == 2){
                    timeRefr  = Integer.valueOf(sp.getString("sync_frequency", "5"));
                    if(timeRefr  < 5){timeRefr  = 5;}
                    if(timeRefrRemote < 5){timeRefrRemote = 5;}
                    ServerIP = sp.getString("LanIP", "192.168.1.2");
                    ServerPort = Integer.valueOf(sp.getString("LocalPort", "20123"));
                    isOnline();
                }

            }
            else{            
                timeRefr  = Integer.valueOf(sp.getString("sync_frequency", "5"));
                if(timeRefr  < 5){timeRefr  = 5;}
                if(timeRefrRemote < 5){timeRefrRemote = 5;}
            }
            // Below 30 means no usable network was found; the head is retried on a later tick.
            if(StateConnect<30){
                return;
            }

            // Commas become dots and all whitespace is removed, so an address typed with commas or
            // spaces still parses.
            ServerIP = ServerIP.replace(',','.');
            ServerIP = ServerIP.replaceAll("\\s+","");

            IDDevice = IDDevice.trim();

            if (stack.size() > 0) {
                flGroup = false;
                String TCmdAll = "";
                int i = 0;
                while (i < stack.size()){
                    String TCmdZ = "";

                    // The plain request is 17 characters: cmd, pr, key, nPopr and value joined by
                    // commas. Example: cmd 3 writing 300 to key 231 with nPopr 0 gives
                    // 03,1,0231,00,0300. A key or value above 9999 lengthens it and moves the
                    // fixed positions used below.
                    String TCmd = String.format("%02d", stack.get(i).cmd) + "," + Integer.toString(stack.get(i).pr) + "," + String.format("%04d", stack.get(i).Key) + "," +
                            String.format("%02d", stack.get(i).nPopr) + "," + String.format("%04d", stack.get(i).Value);
                    int length = TCmd.length();
                    char[] bTCmdZ = new char[length];
                    TCmd.getChars(0, length, bTCmdZ, 0);

                    //перестановка символов пакета
                    char ctmp = bTCmdZ[14];
                    // Positions 14 and 1, 16 and 6, 7 and 0, 8 and 13 are swapped in turn; the
                    // example becomes 33,1,0000,00,1302.
                    bTCmdZ[14] = bTCmdZ[1];
                    bTCmdZ[1] = ctmp;

                    ctmp = bTCmdZ[16];
                    bTCmdZ[16] = bTCmdZ[6];
                    bTCmdZ[6] = ctmp;

                    ctmp = bTCmdZ[7];
                    bTCmdZ[7] = bTCmdZ[0];
                    bTCmdZ[0] = ctmp;

                    ctmp = bTCmdZ[8];
                    bTCmdZ[8] = bTCmdZ[13];
                    bTCmdZ[13] = ctmp;

                    String STmp = String.format("%04d", mCurrentPeriod);
                    int SLength = STmp.length();

                    // The comma positions 2, 4, 9 and 12 take the last, third-last, fourth-last
                    // and second-last digits of mCurrentPeriod, so the request holds no commas.
                    // With period 1234 the example becomes 33412000010031302.
                    bTCmdZ[2] = STmp.charAt(SLength - 1);
                    bTCmdZ[4] = STmp.charAt(SLength - 3);
                    bTCmdZ[9] = STmp.charAt(SLength - 4);
                    bTCmdZ[12] = STmp.charAt(SLength - 2);
                    // ck starts at 5 and adds each character's code modulo 256, skipping ',' and
                    // '#'. In the example the 17 digit codes sum to 839, 5 + 839 = 844, and 844
                    // mod 256 = 76.
                    int ck = 5;
                    for (int j = 0; j < length; j++) {
                        TCmdZ += Character.toString (bTCmdZ[j]);

                        byte kk = (byte)bTCmdZ[j];
                        if(kk != 44 && kk != 35){
                        ck = ck + kk;
                        ck = ck & 0xFF;
                        }


                    }

                    ck = ck & 0xFF;
                    // The checksum goes in front as wi plus three digits (76 gives wi076) for
                    // firmware 5006 or later, for Bluetooth, or with switch_CRC on. The first such
                    // send stores switch_CRC, so later sends keep the prefix even before MyVersion
                    // is known.
                    if(MyVersion >= 5006 || UseLocal == 3 || switch_CRC){
                        String KS = Integer.toString(ck);
                        while (KS.length()<3){
                            KS = "0" + KS;
                        }

                        TCmdZ = "wi" + KS + TCmdZ;
                        if(!switch_CRC){
                            switch_CRC = true;
                            ed = sp.edit();
                            ed.putBoolean("switch_CRC", switch_CRC);
                            ed.commit();                            
                        }
                    }

                    // A profile request is replaced wholesale by a PROF line with cmd, pr, value
                    // and the profile text after ~~, without swaps or checksum.
                    if (stack.get(i).Key == 1001){
                        TCmdZ = "PROF," + String.format("%02d", stack.get(i).cmd) + "," + Integer.toString(stack.get(i).pr) +  "," +  stack.get(i).Value + "~~" + stack.get(i).Profile;
                    }

                    TCmd = TCmdZ;//теперь команда окончательно сформирована
                    TCmdAll += TCmd;
                    // The loop continues only with switch_packet on, a non-Bluetooth link and more
                    // than one entry; then up to six requests are joined behind a gp prefix and fl
                    // becomes 5 ticks per extra request.
                    if((!switch_packet) || (UseLocal == 3) || (stack.size() <= 1)){
                        break;
                    }
                    if(i == 0) {
                        TCmdAll =  "gp" + TCmdAll;
                    }
                    i++;
                    if (i > 5 ) {
                        break;
                    }

                }
                if(i > 0 ) {
                    flGroup = true;
                    stack.get(0).fl = 5 * i;
                    if (i > 20) {
                        stack.get(0).fl = 100;
                    }
                }

                // ',#' closes the packet; SenderThread adds CR LF.
                String TCmdSend = TCmdAll + ",#";

                // In remote mode and for profile requests the device id goes in front; when the
                // password is longer than 2 it follows after '/', cut or space-padded to 10
                // characters, so abcd becomes abcd plus six spaces.
                if(UseLocal == 1 || stack.get(i).Key == 1001){
                    if(Password.length()>2){
                        TCmdSend = IDDevice + "/"+ (Password + "            ").substring(0, 10)  +  ";" + TCmdSend; //пароль всегда 10 символов
                    }
                    else{
                        TCmdSend = IDDevice + ";" + TCmdSend;
                    }
                }
                // If a Bluetooth link exists, the packet goes out with the "+IPD,bt:" prefix and a
                // CR LF. Otherwise a connection is started unless one is still being made, and this
                // command waits for its next resend. Profile requests (key 1001) always go over TCP.
                if(UseLocal == 3 && stack.get(i).Key != 1001){
                    try {
                        if (myThreadConnected != null) {
                            byte BTBuffer[] = ("+IPD,bt:" + TCmdSend).getBytes();
                            myThreadConnected.write(BTBuffer);
                        }
                        else if (myThreadConnectBTdevice == null || !myThreadConnectBTdevice.isAlive()) {

                            // Takes the paired device whose name equals the BluetoothName
                            // preference, otherwise the first one the set returns; with no paired
                            // devices no connection is started and the head waits for its next
                            // resend.
                            BluetoothName = sp.getString("BluetoothName", "H-DISTILL");
                            BluetoothDevice device = null;
                            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                            if (pairedDevices.size() > 0) {
                                int cnt = 0;
                                for (BluetoothDevice pairedDevice : pairedDevices) {
                                    if (BluetoothName.compareTo(pairedDevice.getName()) == 0 || cnt == 0) {
                                        device = pairedDevice;
                                    }
                                    cnt++;
                                }
                                myThreadConnectBTdevice = new ThreadConnectBTdevice(device);
                                myThreadConnectBTdevice.start();
                            }
                        }
                    } catch (Exception e) {
                        // Any Bluetooth failure drops both threads, so the next send starts a
                        // fresh connection.
                        closeThreads();
                    }
                    // Bluetooth replies do not come back here; ThreadConnected passes them to
                    // ProcessResult.
                    return;
                }
                try {

                        // Profile requests use the remote address, port and refresh period
                        // whatever the link mode.
                        if(stack.get(i).Key == 1001){
                            timeRefr  = Integer.valueOf(sp.getString("sync_frequency_remote", "30"));
                            if(timeRefr  < 5){timeRefr  = 5;}
                            if(timeRefrRemote < 5){timeRefrRemote = 5;}
                            ServerIP = sp.getString("RemoteIP", "203.0.113.10");
                            ServerPort = Integer.valueOf(sp.getString("RemotePort", "20124"));
                        }

                        if (mySender == null) {
                            mySender = new SenderThread();
                        }
                        // The request travels as address, port, device id, packet and NumCmd
                        // joined by ':', which doInBackground splits back by position.
                        mySender.execute(ServerIP + ":" + Integer.toString(ServerPort) + ":" + IDDevice + ":" + TCmdSend + ":" + Integer.toString(NumCmd));

                        // The timer thread waits up to one second. A timeout or failure lands in
                        // the catch, which closes and drops the shared socket so the next send
                        // reconnects; the reply reaches ProcessResult through onPostExecute on the
                        // main thread.
                        mySender.get(1000, TimeUnit.MILLISECONDS);
                        mySender = null;

                } catch (Exception e) {
                    mySender = null;
                    try {
                        socket.close();
                    }catch (Exception f){
                    }

                    socket = null;
                }
            } 
        } catch (Exception e) {

            e.printStackTrace();
        }        
    }
    //*****************************************************************************************
    public void SendNotify(String tnot, String title) {
        try {

            Context context = getApplicationContext();
            Intent notificationIntent = new Intent();
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);

            Resources res = context.getResources();

            if ( !sp.getBoolean("switch_restartWiFi", false) && sp.getBoolean("nastr_switch_on", false) && title.contains("!")){ //тревожное уведомление при включенной станции будит устройство
                if (wl == null) {
                    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tagHDST);
                    wl.setReferenceCounted(false);
                }             
                wl.acquire();
                WlA = true;
            }
            
            Notification.Builder builder = null;
            try {
                NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist from Android 8 on; creating an existing channel again does not
                // change its importance or sound, so this runs for every notice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if(title.contains("no sound")){
                        NotificationChannel channel = new NotificationChannel( "HelloDistNoSound", "Channel HellDistiller NoSound", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(context, "HelloDistNoSound"); 
                    }else if(!title.contains("!")){
                        NotificationChannel channel = new NotificationChannel("HelloDist", "Channel HellDistiller", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(context, "HelloDist");
                    }else{
                        NotificationChannel channel = new NotificationChannel( "HelloDistAlrm", "Channel HellDistiller Alarm", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(context, "HelloDistAlrm"); 
                    }
                    
                } else {
                    builder = new Notification.Builder(context);                
                }
                
            } catch (Exception t) {
                // If channel setup throws, a builder without a channel is used.
                builder = new Notification.Builder(context);
            }            
            
            if(title.contains("!")){
                builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_info_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_info_black_24dp))
                    .setTicker( getString(R.string.textMessage))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(tnot);
            }
            else if(title.contains("no sound")){
                builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_sync_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_sync_black_24dp))
                    .setTicker( getString(R.string.textMessage))
                    .setWhen(System.currentTimeMillis())
                    .setSound(null)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(tnot);
            }else{            
                builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_sync_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_sync_black_24dp))
                    .setTicker( getString(R.string.textMessage))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(tnot);
            }

            
            Notification notification = null;
            
            try {
                // getNotification is the older builder call; build is tried only if it throws.
                notification = builder.getNotification();
            }catch (Exception t){
                notification = builder.build();
            }
            // From Android 8 on the channel decides the sound, so this field takes effect on older
            // versions.
            if(!(title.contains("no sound"))){
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (title.contains("!")) {

                    sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);


                }
                notification.sound = sound;
            }

            NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

            // A text with a start marker after its first character promotes the service to the
            // foreground under id 101; a marker at index 0 does not count.
            if(tnot.indexOf("апущен") > 0 || tnot.indexOf("started") >0 ){
                startForeground(101, notification); 
            }else{
                notificationManager.notify(NOTIFY_ID, notification);
            }
                            
            // Ids run 102 to 106 and wrap, so at most five of these notices show and the sixth
            // replaces the first.
            NOTIFY_ID++;
            if(NOTIFY_ID > 106){
                NOTIFY_ID = 102;
            }else if(NOTIFY_ID > 116){
                NOTIFY_ID = 102;
            }
        }
        catch (Exception e)
        {
        }


    }

    /**
     * Binding is refused; the activity reaches the service through start intents and the
     * PendingIntent it passes in.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Cancels and forgets both Bluetooth threads; with both null, the next Bluetooth send in
     * SendCommand starts a new connecting thread.
     */
    private void closeThreads() {
        if (myThreadConnectBTdevice != null) {
            myThreadConnectBTdevice.cancel();
            myThreadConnectBTdevice = null;
        }

        if (myThreadConnected != null) {
            myThreadConnected.cancel();
            myThreadConnected = null;
        }
    }
    /**
     * Called from the connecting thread after connect succeeds; setting myThreadConnected lets
     * SendCommand write directly from then on.
     */
    private void startThreadConnected(BluetoothSocket socket) {
        myThreadConnected = new ThreadConnected(socket);
        myThreadConnected.start();
    }
    //*********************************************************************************************
    private class ThreadConnectBTdevice extends Thread {

        private BluetoothSocket bluetoothSocket = null;
        private final BluetoothDevice bluetoothDevice;
        Dialog dialog;

        /**
         * Only creates the socket; the blocking connect runs in run so the caller is not held up.
         */
        private ThreadConnectBTdevice(BluetoothDevice device) {
            bluetoothDevice = device;
            // Get a BluetoothSocket to connect with the given BluetoothDevice
            try {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord( myUUID );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * On failure the socket is closed and nothing else changes, so once this thread has ended
         * (isAlive false) the next SendCommand tries again.
         */
        @Override
        public void run() {
            boolean success = false;
            try {
                // Connect to the remote device through the socket. This call blocks
                // until it succeeds or throws an exception.
                bluetoothSocket.connect();
                success = true;
            } catch (IOException connectException) {
                connectException.printStackTrace();
                // Unable to connect; close the socket and get out
                try {
                    bluetoothSocket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (success) {
                // Do work to manage the connection (in a separate thread)
                startThreadConnected(bluetoothSocket);
            }
        }
        /** Will cancel an in-progress connection, and close the socket */
        public void cancel() {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //*********************************************************************************************
    private class ThreadConnected extends Thread {
        private final BluetoothSocket connectedBluetoothSocket;
        private final InputStream connectedInputStream;
        private final OutputStream connectedOutputStream;
        /**
         * Cleared by cancel to end the read loop.
         */
        boolean running;
        public String str1 = "";
        /**
         * bufferStr collects one incoming frame, pos is its fill level and StateStr is 1 after a
         * start marker; they persist across reads because a frame can arrive in several chunks.
         */
        byte bufferStr[] = new byte[1024]; // буфер
        int  pos = 0, StateStr = 0;

        public ThreadConnected(BluetoothSocket socket) {
            connectedBluetoothSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            running = true;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectedInputStream = in;
            connectedOutputStream = out;
        }
        @Override
        public void run() {
            int bytes; // число байтов, прочитанных методом read
            byte[] buffer = new byte[1024];  // буфер приема


            // Bytes are scanned one by one: the pair bt restarts the frame and is discarded, CR LF
            // ends it. A frame goes to ProcessResult, CR LF included, only after a start marker
            // and when longer than 40 bytes: bt, a 50-byte body and CR LF give a 52-byte string.
            // Bytes before any start marker pile up until the 1024-byte buffer overflows and is
            // reset.
            while (running) {
                try {
                    bytes = connectedInputStream.read(buffer);
                    for(int j=0; j<bytes; j++){
                        if(pos >= bufferStr.length){ // пакет не помещается в буфер - отбрасываем
                            pos = 0;
                            StateStr = 0;
                        }
                        bufferStr[pos] = buffer[j];
                        pos ++;                    
                        if(pos >= 2){
                            if((bufferStr[pos-2] == 'b') && (bufferStr[pos-1] == 't')){ // сигнатура начала пакета
                                pos = 0;
                                StateStr = 1;
                            }else if(bufferStr[pos-2] == 13){ //сигнатура конца пакета
                                if(bufferStr[pos-1] == 10){
                                    String strZ = new String(bufferStr, 0, pos);
                                    if(StateStr == 1){
                                        if(pos > 40){
                                            ProcessResult(strZ);
                                        }
                                        pos = 0;
                                        StateStr = 0;
                                    }
                                }
                            }
                        }
                    }


                } catch (IOException e) {
                    // A read failure closes both threads; cancel clears running, which ends this
                    // loop.
                    e.printStackTrace();
                    closeThreads();
                }
            }
        }
        /* Отправка данных на устройство с CR LF в конце */
        public void write(byte[] bytes) {
            try {
                connectedOutputStream.write(bytes);
                connectedOutputStream.write(13);
                connectedOutputStream.write(10);
            } catch (IOException e) {
                e.printStackTrace();
                closeThreads();
            }
        }
        /* Закрытие соединения */
        public void cancel() {
            running = false;
            try {
                connectedBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




    //*****************************************************************************************
    //Save to file
    //*****************************************************************************************
    public void SaveToFile() {
        String ProcessName = GetName(IspReg1);
        
        if (listSave.size() == 0){
            return;
        }
        
        try
        {
            String path = sp.getString("path_save","");
            int NumSave = Integer.valueOf(sp.getString("num_save","1"));

            String path2 = Environment.getExternalStorageDirectory().toString();
            if(path.trim().length()>0){
                path2 = path2 + "/" + path;
            }
            File myDir = new File(path2);
            String FileName = "HelloDistLog-" + ProcessName + "-" + String.format("%06d", NumSave) + ".txt";
            File myFile = new File(myDir, FileName);
            FileWriter writer = new FileWriter(myFile, true);
            PrintWriter out = new PrintWriter(writer);

            for (int i=0; i< listSave.size(); i++) {
                out.print(listSave.get(i));
                out.print((char)13); out.print((char)10);                
            }
            out.close();
            writer.close();

            listSave.clear();
        }
        catch (Exception e)
        {
            SendNotify(e.getMessage(), getString(R.string.textErrSave));
            ed = sp.edit();
            ed.putBoolean("save_log", false);
            ed.commit();
        }
    }    
//*****************************************************************************************    
    public synchronized void ProcessResult(String Res)
    {
        int AndroidInit, StateMachine, DispDopInfo, cmdGPRSIsp, IspReg, Seconds, temps1, temps2, temps3, temps4, temps5, U_MPX5010, U_VODA, U_UROVEN, U_GLV, AndroidKey, AndroidValue, UstPower, nPopr, PressAtm;
        boolean flAlarm = false; // было отправлено тревожное уведомление
        try {
            timeNoConnect = 0;

            Intent n = new Intent().putExtra("StrS", Res);

            // A failed TCP exchange passes null here, and it returns before touching the queue.
            if (Res == null) {return;}

            // Profile replies look like PROF,p,cc: character 5 is compared with the entry's pr and
            // characters 7 and 8 with its cmd, so PROF,1,03 settles the key 1001 write sent as cmd
            // 3, and a confirmed write sets flNeedSave. A reply shorter than 4 characters throws
            // and is dropped.
            if(Res.substring(0,4).equals("PROF")){

                cmdGPRSIsp = Integer.valueOf(Res.substring(7,9));
                nPopr = Integer.valueOf(Res.substring(5,6));

                for (int j=0; j< stack.size();){
                    if((1001 == stack.get(j).Key) && (nPopr == stack.get(j).pr) && (cmdGPRSIsp == stack.get(j).cmd)){

                        if(stack.get(j).pr == 1) {flNeedSave = true;}

                        n.putExtra("cmdGPRSIsp", cmdGPRSIsp);
                        n.putExtra("nPopr", nPopr);
                        n.putExtra("AndroidKey", 1001);
                        n.putExtra("countStack", stack.size()-1);
                        n.putExtra("Profile", Res);

                        try {

                            DeleteStackNum(j);
                            if (pi != null) {
                                pi.send(this, MainActivity.STATUS_FINISH, n);
                            }
                        }catch (Exception e){

                        }
                    }else{
                        j++;
                    }
                }
                return;
            }

            // The last two characters (CR LF) are cut and ,0,0,0 appended so short replies still
            // fill the trailing fields; ,#, becomes ,0,, bt becomes the block separator ; and gp
            // is removed. Fields 1 to 13 are telemetry shared by all blocks; field 0 holds the
            // command blocks.
            String[] axis = (Res.substring(0, Res.length() - 2) + ",0,0,0").replace(",#,", ",0,").replace("bt", ";").replace("gp", "").split(",");

            temps1 = Integer.valueOf(axis[1]);
            temps2 = Integer.valueOf(axis[2]);
            temps3 = Integer.valueOf(axis[3]);
            UstPower = Integer.valueOf(axis[4]);
            U_MPX5010 = Integer.valueOf(axis[5]);
            U_VODA = Integer.valueOf(axis[6]);
            U_UROVEN = Integer.valueOf(axis[7]);
            U_GLV = Integer.valueOf(axis[8]);

            // nPopr comes from the shared fields, so every block in one reply is matched with the
            // same nPopr.
            nPopr = Integer.valueOf(axis[9]);

            Seconds = Integer.valueOf(axis[10]);
            temps4 = Integer.valueOf(axis[11]);
            temps5 = Integer.valueOf(axis[12]);

            PressAtm = Integer.valueOf(axis[13]);
            
            flSeconds = Seconds;

            // A leading separator from a bt marker at the start is removed before field 0 is split
            // into blocks.
            if(axis[0].charAt(0) == ';'){ axis[0] = axis[0].substring(1); }
            String[] axis2 = axis[0].split(";");

            if(axis2.length > 1) { flGroup = true; } //в ответе несколько команд

            IspReg = 0;
            DispDopInfo = 0;
            StateMachine = 0;
            int found = 0;
            for (int k = 0; k < axis2.length; k++) {                
                String block = axis2[k];

                int length = block.length();
                char[] blockChars = new char[length];

                block.getChars(0, length, blockChars, 0);

                //обратная перестановка символов пакета
                char ctmp = blockChars[17];
                // Each block is restored with swaps 17 and 3, 19 and 4, 18 and 10, 16 and 0, then
                // character 15 becomes the comma between header and value. A block such as
                // 030231001040000,0300 then reads cmd 03, key 0231, init 00, IspReg 104, state
                // 000, DispDopInfo 0 and value 300. A block shorter than 20 characters throws and
                // the whole reply is dropped.
                blockChars[17] = blockChars[3];
                blockChars[3] = ctmp;

                ctmp = blockChars[19];
                blockChars[19] = blockChars[4];
                blockChars[4] = ctmp;

                ctmp = blockChars[18];
                blockChars[18] = blockChars[10];
                blockChars[10] = ctmp;

                ctmp = blockChars[16];
                blockChars[16] = blockChars[0];
                blockChars[0] = ctmp;

                blockChars[15] = ',';

                String plainBlock = "";
                for (int i = 0; i < length; i++) {
                    plainBlock += Character.toString(blockChars[i]);
                }
                String[] axis3 = plainBlock.split(",");
                String head = axis3[0];

                cmdGPRSIsp = Integer.valueOf(head.substring(0, 2));
                AndroidKey = Integer.valueOf(head.substring(2, 6));
                AndroidInit = Integer.valueOf(head.substring(6, 8));
                IspReg = Integer.valueOf(head.substring(8, 11));
                StateMachine = Integer.valueOf(head.substring(11, 14));
                DispDopInfo = Integer.valueOf(head.substring(14, 15));
                AndroidValue = Integer.valueOf(axis3[1]);

                // Only the first key 510 reply sets MyVersion; it is kept until the service is
                // recreated.
                if (AndroidKey == 510 && MyVersion == 0) {
                    MyVersion = AndroidValue;
                }
                if (AndroidKey == 415) {
                    ProcChimSR = AndroidValue;
                }

                //ищем в стеке запрос, на который пришел ответ
                int j = 0;
                while (j < stack.size()) {
                    // An entry is skipped unless key and nPopr match, cmd matches (checked only
                    // with both multi-drive and read-only off), and for a write other than key 408
                    // the echoed value equals the sent one. With both multi-drive and read-only
                    // on, every entry matches. Example: a write of 300 to key 231 answered with
                    // 250 stays queued and is resent.
                    if ((!switch_multidrive || !switch_readonly) && (AndroidKey != stack.get(j).Key
                            || nPopr != stack.get(j).nPopr
                            || cmdGPRSIsp != stack.get(j).cmd && !switch_multidrive && !switch_readonly
                            || stack.get(j).pr == 1 && AndroidValue != stack.get(j).Value && stack.get(j).Key != 408)) {
                        j++;
                        continue;
                    }

                    // A confirmed write arms the key 500 save, and the key 500 reply disarms it.
                    if(stack.get(j).pr == 1) {flNeedSave = true;}
                    if(AndroidKey == 500) {flNeedSave = false;}

                    n.putExtra("AndroidInit", AndroidInit);
                    n.putExtra("IspReg", IspReg);
                    n.putExtra("StateMachine", StateMachine);
                    n.putExtra("DispDopInfo", DispDopInfo);
                    n.putExtra("temps1", temps1);
                    n.putExtra("temps2", temps2);
                    n.putExtra("temps3", temps3);
                    n.putExtra("UstPower",UstPower );

                    n.putExtra("U_MPX5010", U_MPX5010);
                    n.putExtra("U_VODA", U_VODA);
                    n.putExtra("U_UROVEN", U_UROVEN);
                    n.putExtra("U_GLV", U_GLV);
                    n.putExtra("Seconds", Seconds);
                    n.putExtra("cmdGPRSIsp", cmdGPRSIsp);
                    n.putExtra("nPopr", nPopr);

                    n.putExtra("AndroidKey", AndroidKey);
                    n.putExtra("AndroidValue", AndroidValue);
                    n.putExtra("countStack", stack.size()-1);
                    n.putExtra("scanNet", scanNet);

                    n.putExtra("temps4", temps4);
                    n.putExtra("temps5", temps5);
                    n.putExtra("PressAtm", PressAtm);            
                    
                    n.putExtra("isNecess",isNecess());

                    // The choice depends on the head's key, not on entry j's: with a key 408 head
                    // the match stays and the search moves on, otherwise it is removed and index j
                    // now holds the next entry.
                    if (stack.get(0).Key != 408) {
                        DeleteStackNum(j);
                    } else {
                        j++;
                    }
                    try {
                        //запоминаем значение в кэше
                        String id = IDDevice.substring(0, 2) + String.format("%04d", AndroidKey) + String.format("%02d", nPopr);
                        ed = sp.edit();
                        ed.putInt(id, AndroidValue);
                        ed.commit();
                        if (pi != null) {
                            pi.send(this, MainActivity.STATUS_FINISH, n);
                        }
                    } catch (Exception e) {
                    }
                    // found is not reset between blocks, so once one block matched, later
                    // unmatched blocks send nothing.
                    found = 1;
                }

                // An unmatched reply still forwards the telemetry, with key, value, cmd and nPopr
                // set to 0, so the activity's display keeps updating.
                if (found == 0) {
                    n.putExtra("AndroidInit", AndroidInit);
                    n.putExtra("IspReg", IspReg);
                    n.putExtra("StateMachine", StateMachine);
                    n.putExtra("DispDopInfo", DispDopInfo);
                    n.putExtra("temps1", temps1);
                    n.putExtra("temps2", temps2);
                    n.putExtra("temps3", temps3);
                    n.putExtra("UstPower",UstPower );

                    n.putExtra("U_MPX5010", U_MPX5010);
                    n.putExtra("U_VODA", U_VODA);
                    n.putExtra("U_UROVEN", U_UROVEN);
                    n.putExtra("U_GLV", U_GLV);
                    n.putExtra("Seconds", Seconds);
                    n.putExtra("cmdGPRSIsp", 0);
                    n.putExtra("nPopr", 0);

                    n.putExtra("AndroidKey", 0);
                    n.putExtra("AndroidValue", 0);
                    n.putExtra("countStack", stack.size());
                    n.putExtra("scanNet", scanNet);
                    n.putExtra("isNecess",isNecess());
                    try {
                        if (pi != null) {
                            pi.send(this, MainActivity.STATUS_FINISH, n);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // The last block's IspReg is kept for the log file name in SaveToFile.
            IspReg1 = IspReg;

            //***************************************************************************************
            //Сообщения о нештатных ситуациях
            //***************************************************************************************
            if (DispDopInfo == 0){
                ErrDispDopInfo = 0;
            } else {
                flAlarm = true;
                if(ErrDispDopInfo != DispDopInfo){
                    String tnot = "";
                    
                    if (DispDopInfo == 1) { tnot = getString(R.string.textFullTank); }
                    if (DispDopInfo == 2) { tnot = getString(R.string.textAlarmWater); }
                    if (DispDopInfo == 3) { tnot = getString(R.string.textLowPower); }
                    if (DispDopInfo == 6) { tnot = getString(R.string.textHighPower); }
                    
                    if (DispDopInfo == 4) { tnot = getString(R.string.textTempAlarm); }
                    // The pressure value is in tenths: 57 shows as 5.7.
                    if (DispDopInfo == 5) { tnot = getString(R.string.textHighPressure) + MyFormat(U_MPX5010 / 10.0, 1) + getString(R.string.textMMSocr); }
                    
                    if (DispDopInfo == 7) { tnot = getString(R.string.textPressPVK); }
                    if (DispDopInfo == 8) { tnot = getString(R.string.textTempTSA); }
                    if (DispDopInfo == 9) { tnot = getString(R.string.textGLVFull); }
                    if (tnot.length() != 0){
                        SendNotify( tnot, getString(R.string.textWarning));
                    }
                    ErrDispDopInfo = DispDopInfo; //запоминаем то, о чем сообщили
                }
                timeAlarm = 2;
            }
        }
        catch (Exception e)
        {
            return;
        }

        try {
            boolean stateChanged = false;
            // Each state change is reported once: 101 and 102 raise alarms, other states an
            // information notice unless switch_no_state is on. OldState starts at 0, so the first
            // nonzero state after start is reported.
            if (OldState != StateMachine){
                String tnot = "";

                if (StateMachine == 101) { tnot = getString(R.string.textCrashTSA); }
                if (StateMachine == 102) { tnot = getString(R.string.textCrachPressure); }
                if (tnot.length() != 0) {
                    SendNotify(tnot, getString(R.string.textAlarm));
                    flAlarm = true;
                }
                else
                {
                    if(!sp.getBoolean("switch_no_state", false)){
                        SendNotify(getString(R.string.textChangeState) + MyFormat(StateMachine, 0), getString(R.string.textInformation));
                    }
                }
                OldState = StateMachine;
                stateChanged = true;
            }

            if(stack.size() > 0) {
                // Clearing the head's countdown lets the next timer tick send the next request
                // without waiting.
                stack.get(0).fl = 0;
            }

            //сохранение данных
            if(sp.getBoolean("save_log", false) && !(StateMachine==0)){
                int per_min = Integer.valueOf(sp.getString("period_save","5"));
                if ((Seconds-OldSeconds >= per_min) || stateChanged){

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = dateFormat.format(calendar.getTime());
                    String SaveLine = formattedDate + ',' + "Isp,"+Integer.toString(IspReg)+',';
                    SaveLine = SaveLine + "State,"+Integer.toString(StateMachine)+",";
                    SaveLine = SaveLine + "DopInf," + Integer.toString(DispDopInfo) + ',';
                    SaveLine = SaveLine + "Second,"+ Integer.toString(Seconds) + ',';

                    SaveLine = SaveLine + "Temp,"+Integer.toString(temps1) + ',' + Integer.toString(temps2) + ',' + Integer.toString(temps3) + ',' + Integer.toString(temps4) + ',' + Integer.toString(temps5) + ',';
                    SaveLine = SaveLine + "Power,"+ Integer.toString(UstPower) + ',';
                    SaveLine = SaveLine + "Press,"+ Integer.toString(U_MPX5010) + ',';

                    SaveLine = SaveLine + "URV U-G-V,"+ Integer.toString(U_UROVEN) + ',' + Integer.toString(U_GLV) + ',' + Integer.toString(U_VODA) + ',';
                    SaveLine = SaveLine + "PressAtm,"+ Integer.toString(PressAtm) + ',';
                    SaveLine = SaveLine + "ProcSR,"+ Integer.toString(ProcChimSR);


                    listSave.add(SaveLine);
                    OldSeconds = Seconds;
                    int TimeSave = Integer.valueOf(sp.getString("save_time","1"));

                    long mills2 = calendar.getTimeInMillis();
                    // Lines are flushed when more than save_time minutes passed since the last
                    // flush; OldDateMillis starts at 0, so the first line is flushed at once.
                    if (mills2-OldDateMillis>TimeSave*1000*60){
                        SaveToFile();
                        OldDateMillis = mills2;
                    }
                }
            }

            // After a reply to the timer's poll, a refresh notice with timeNoGetData and timeRefr
            // is shown at most once per timeRefrRemote seconds, unless switch_no_notify is on or
            // this reply raised an alarm.
            if (flService) {
                if (!sp.getBoolean("switch_no_notify", false) && !flAlarm && timeNotifyRefr > timeRefrRemote) {
                    SendNotify(getString(R.string.textRefrSevice) + Integer.toString(timeNoGetData) + "/"
                            + Integer.toString(timeRefr), getString(R.string.app_name));
                    timeNotifyRefr = 0;
                }
                flService = false;
            }

            // Any parsed reply resets the no-data timers and the recovery count and releases the
            // locks taken by the recovery in TimerMethod or by an alarm notice.
            timeNoGetData = 0;
            timeNoQuery = 0;
            countNoGetData = 0;

            if (WlA) {
                wl.release();
                WlA = false;
            }

            if (WiFilA) {
                wifiLock.release();
                WiFilA = false;
            }
        }
        catch (Exception e)
        {
        }

    }

    //имя процесса для имени файла лога
    public String GetName(int i) {
        String s;
        if (i != 129) {
            switch (i) {
                case 103:
                    s = "RegU";
                    break;
                case 104:
                    s = "Dist";
                    break;
                case 105:
                    s = "DistGlv";
                    break;
                case 106:
                    s = "Dist2";
                    break;
                case 107:
                    s = "Dist3";
                    break;
                case 108:
                    s = "Zerno";
                    break;
                case 109:
                    s = "Rect";
                    break;
                case 110:
                    s = "DistPar";
                    break;
                case 111:
                    s = "NDRF";
                    break;
                case 112:
                    s = "NBK";
                    break;
                case 113:
                    s = "Muka";
                    break;
                case 114:
                    s = "HldBrg";
                    break;
                case 116:
                    s = "Beer";
                    break;
                case 117:
                    s = "DistFr";
                    break;
                case 118:
                    s = "RectFr";
                    break;
                default:
                    s = "ProcN";
                    break;
            }
        } else {
            s = "TestDev";
        }
        return s;
    }

//**************************************************************************
//ключи, значения которых можно брать из кэша
    public boolean isreadStack(int key){
        boolean result = false;
        switch (key){
            case 200: case 201: case 202: case 203: case 204: case 205:
            case 206: case 207: case 208: case 209: case 210:
            case 212: case 213: case 214: case 215: case 216: case 217:
            case 218: case 219: case 220: case 221: case 222: case 223:
            case 224: case 225: case 226: case 227: case 228: case 229:
            case 230: case 231: case 232: case 233: case 234:
            case 236: case 237: case 238: case 239: case 240: case 241:
            case 243:
            case 246: case 247: case 248: case 249: case 250:
            case 252: case 253: case 254:
            case 257: case 258: case 259: case 260: case 261: case 262:
            case 264: case 265: case 266: case 267: case 268:
            case 275: case 277: case 280:
            case 283: case 284: case 285: case 286: case 287:
            case 300: case 301: case 302: case 303: case 304: case 305:
            case 309: case 310: case 311: case 312: case 313: case 314: case 315:
            case 317:
            case 400: case 401: case 409: case 412: case 413:
            case 432: case 433: case 434:
            case 512: case 513: case 514:
            case 521: case 522: case 526: case 529:
            case 3011: case 3021: case 3121: case 3122: case 3131:
                result = true;
                break;
            default://все остальные
                result = false;
                break;
        }
        return result;
    }
    //обмен с контроллером по TCP
    
    class SenderThread extends AsyncTask<String, Integer, String> {

        /**
         * Each instance handles one TCP request and reply. The service's socket field outlives the
         * instance; a finished exchange closes and drops it.
         */
        String request, IpServ, StrCmd, idDev, res;
        int PortServ, TekCmd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected String doInBackground(String... strings) {

            try {

                // The request is split on ':' by position into address, port, device id, packet
                // and NumCmd.
                request = strings[0];
                String[] axis = request.split(":");
                IpServ = axis[0];
                PortServ = Integer.valueOf(axis[1]);
                idDev = axis[2];
                StrCmd = axis[3];
                TekCmd = Integer.valueOf(axis[4]);

                // Resolving the name first makes an unknown host fail here, before any socket is
                // created.
                InetAddress.getByName(IpServ);
                // A socket left from an earlier exchange is reused; a new one gets 500 ms to
                // connect.
                if (socket == null) {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(IpServ, PortServ), 500);    //таймаут подключения 500 мс
                }
                // No-delay sends the short packet at once instead of holding it to combine with
                // later data.
                socket.setTcpNoDelay(true);

                outputStream = socket.getOutputStream();
                out = new DataOutputStream(outputStream);

                byte[] sendData = StrCmd.getBytes("UTF8");//пакет
                out.write(sendData);
                out.writeByte(13);//CR
                out.writeByte(10); //LF

                InputStream inputStream = socket.getInputStream();
                byte[] buffer = new byte[65536];
                // One read, up to 64 KiB, is taken as the whole reply. If the peer closes without
                // data, read returns -1, the String constructor throws and res stays null, so
                // ProcessResult gets null.
                int read = inputStream.read(buffer);
                res = new String(buffer, 0, read);

                // Closing the stream closes the socket too, so it is dropped and the next send
                // connects again.
                out.close();
                outputStream.close();
                socket = null;
            } catch (Exception e) {
                // On any failure all three handles are closed and dropped, so the next exchange
                // starts from scratch.
                try {
                    socket.close();
                } catch (Exception e2) {
                }
                try {
                    out.close();
                } catch (Exception e2) {
                }
                try {
                    outputStream.close();
                } catch (Exception e2) {
                }
                socket = null;
                out = null;
                outputStream = null;
            }

            return res;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread; ProcessResult waits for the service lock there while the
            // timer thread holds it.
            ProcessResult(s);
        }
    }
}
