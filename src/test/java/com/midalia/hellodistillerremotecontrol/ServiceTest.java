package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/** The service's own jobs: notices, the log file, Bluetooth, the network-type change, the reply cache. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends WithStandIn {
    @Before
    public void polling() {
        Host.prefs().edit().putString("sync_frequency", "1").commit(); // the main screen polls every 2.5 s
    }

    static String get(Context c, int id) {
        return c.getString(id);
    }

    /** How many posted notices show this text (and this title, if not null). */
    static int count(String title, String text) {
        // Counts rather than finds, so a test can tell a notice given once from one given twice. A
        // notice with no text or title reads as the word null through String.valueOf.
        int n = 0;
        for (Notification x : Host.notices()) {
            if (text.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    && (title == null || title.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE))))) n++;
        }
        return n;
    }

    /**
     * Returns the first posted notice with exactly this text, whatever its title, or null if there
     * is none; the callers' getChannelId would then throw.
     */
    static Notification notice(String text) {
        for (Notification x : Host.notices()) {
            if (text.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))) return x;
        }
        return null;
    }

    /** Sets the device's temps1 and runs until the main screen holds it: a newer reply was processed. */
    void replyWith(MainActivity main, int temps1) {
        dev.apply("set temps1 " + temps1);
        assertTrue(host.until(20000, () -> main.temps1 == temps1));
    }

    @Test
    public void startNoticeIsTheForegroundNotification() {
        MainActivity main = host.connect();
        // The start notice must be the one passed to startForeground. The shadow records its id,
        // 101, and its text is textStartService followed by the app name, under the title
        // textInformation.
        Notification n = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertEquals(get(main, R.string.textStartService) + get(main, R.string.app_name),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(get(main, R.string.textInformation), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void stateChangesGiveStateAndAlarmNotices() {
        MainActivity main = host.connect();
        dev.apply("set 502 3");
        String state3 = get(main, R.string.textChangeState) + "3";
        // State 3 gives one notice titled textInformation, with textChangeState followed by the
        // state number, on the channel HelloDist.
        assertTrue(host.until(20000, () -> count(get(main, R.string.textInformation), state3) == 1));
        assertEquals("HelloDist", notice(state3).getChannelId());

        // With switch_no_state on, a plain state change gives no notice. The reply with temps1 301
        // proves that state 4 reached the screen before the count of zero is taken; without it the
        // check could pass only because no reply had come yet.
        Host.prefs().edit().putBoolean("switch_no_state", true).commit();
        dev.apply("set 502 4");
        replyWith(main, 301);
        assertEquals(4, main.StateMachine);
        assertEquals(0, count(null, get(main, R.string.textChangeState) + "4"));
        // States 101 and 102 still give notices with that switch on, titled textAlarm and on the
        // HelloDistAlrm channel rather than HelloDist.
        dev.apply("set 502 101");
        assertTrue(host.until(20000, () -> count(get(main, R.string.textAlarm), get(main, R.string.textCrashTSA)) == 1));
        assertEquals("HelloDistAlrm", notice(get(main, R.string.textCrashTSA)).getChannelId());
        dev.apply("set 502 102");
        assertTrue(host.until(20000, () -> count(get(main, R.string.textAlarm), get(main, R.string.textCrachPressure)) == 1));
    }

    @Test
    public void alarmCodesGiveAlarmNoticesOncePerChange() {
        MainActivity main = host.connect();
        // The high-pressure text shows this sensor with one decimal place: 123 is written as
        // "12.3", followed by textMMSocr.
        dev.apply("set U_MPX5010 123");
        String warning = get(main, R.string.textWarning);
        String[] texts = {get(main, R.string.textFullTank), get(main, R.string.textHighPressure) + "12.3" + get(main, R.string.textMMSocr),
                get(main, R.string.textGLVFull)};
        // Alarm codes 1, 5 and 9 each replace the one before, so each gives its own notice titled
        // textWarning.
        int[] codes = {1, 5, 9};
        for (int i = 0; i < codes.length; i++) {
            dev.apply("set alarm " + codes[i]);
            String t = texts[i];
            assertTrue(t, host.until(20000, () -> count(warning, t) == 1));
            assertEquals("HelloDistAlrm", notice(t).getChannelId());
        }
        // One reply later the code is still 9 and the screen's DispDopInfo holds it, yet the count
        // of GLV notices stays at one.
        replyWith(main, 301);
        assertEquals(9, main.DispDopInfo);
        assertEquals("a lasting alarm is told once", 1, count(warning, texts[2]));
        // Clearing the code and waiting for a reply before setting 9 again lets the service see a
        // change, so the same text is given a second time.
        dev.apply("set alarm 0");
        replyWith(main, 302);
        dev.apply("set alarm 9");
        assertTrue(host.until(20000, () -> count(warning, texts[2]) == 2));
    }

    @Test
    public void alarmNoticesInOneReplyLeaveNoWakeLockHeldAfterIt() {
        MainActivity main = host.connect();
        set("alarm 2", "502 101"); // two alarm notices from one reply
        // Alarm code 2 (textAlarmWater under textWarning) and state 101 (textCrashTSA under
        // textAlarm) arrive in the same reply. One more reply is awaited before checking, and only
        // the latest wake lock made is checked.
        assertTrue(host.until(20000, () -> count(get(main, R.string.textAlarm), get(main, R.string.textCrashTSA)) == 1
                && count(get(main, R.string.textWarning), get(main, R.string.textAlarmWater)) == 1));
        replyWith(main, 301);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void eachExchangeLetsGoOfItsClosedSocket() {
        host.connect();
        HelloDistillerRemoteControlService svc = host.service.get();
        // Thirty rounds of 100 ms span several exchanges. At every check the service's socket
        // field must be either null or still open.
        for (int i = 0; i < 30; i++) {
            host.run(100);
            assertFalse("a closed socket kept for the next send", svc.socket != null && svc.socket.isClosed());
        }
    }

    @Test
    public void serviceAloneGivesStatusNoticeAfterItsPoll() {
        // A remote period of 5 is set so the service polls on its own once no screen is left.
        Host.prefs().edit().putString("sync_frequency_remote", "5").commit();
        MainActivity main = host.connect();
        // Exit asks in a dialog. Its negative button closes the screens, and the empty stack shows
        // that no activity is left while the service still runs.
        main.findViewById(R.id.buttonExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(host.until(5000, () -> host.stack.isEmpty()));
        assertNotNull("the service keeps running", host.service);
        String prefix = get(main, R.string.textRefrSevice);
        // Any notice whose text starts with textRefrSevice shows that the service made its poll
        // without the main screen.
        assertTrue(host.until(20000, () -> {
            for (Notification x : Host.notices()) {
                if (String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(prefix)) return true;
            }
            return false;
        }));
    }

    @Test
    public void watchdogPollsTwiceThenTellsOfNoConnection() throws Exception {
        MainActivity main = host.connect();
        dev.close();
        HelloDistillerRemoteControlService svc = host.service.get();
        // Each round restarts the wait. The first two rounds each give a "no sound" notice and
        // raise countNoGetData to the round number, with the latest wake lock held. The third
        // gives textNoConnection1 with textNoResponse2 and sets the counter back to 0.
        for (int round = 1; round <= 2; round++) {
            svc.timeNoGetData = 100; // stands for 30 s without a reply
            int r = round;
            assertTrue(host.until(20000, () -> svc.countNoGetData == r && count("no sound", "no sound") == r));
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
        svc.timeNoGetData = 100;
        assertTrue(host.until(20000, () -> count(get(main, R.string.textNoConnection1), get(main, R.string.textNoResponse2)) == 1));
        assertEquals(0, svc.countNoGetData);
    }

    @Test
    public void logLinesGoToTheFileAndOnTheServiceEnd() throws Exception {
        // num_save 7 appears in the file name as 000007, in HelloDistLog-Dist-000007.txt under
        // external storage.
        Host.prefs().edit().putBoolean("save_log", true).putString("period_save", "1").putString("save_time", "1")
                .putString("num_save", "7").commit();
        dev.apply("set 503 104");
        dev.apply("set 502 2");
        host.connect();
        File log = new File(Environment.getExternalStorageDirectory(), "HelloDistLog-Dist-000007.txt");
        assertTrue(host.until(20000, log::exists));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,Isp,104,State,2,DopInf,0,Second,\\d+,"
                + "Temp,205,210,215,220,225,Power,0,Press,0,URV U-G-V,0,0,0,PressAtm,760,ProcSR,0"));
        HelloDistillerRemoteControlService svc = host.service.get();
        // listSave holds lines not yet written. It reaches two while the file still has one line,
        // which shows that writes wait for save_time rather than following each line.
        assertTrue(host.until(20000, () -> svc.listSave.size() >= 2));
        assertEquals("written every save_time minutes", 1, Files.readAllLines(log.toPath()).size());
        // Closing the host ends the service, which then writes what listSave held, so the file has
        // at least three lines afterwards.
        host.close();
        assertTrue(Files.readAllLines(log.toPath()).size() >= 3);
    }

    @Test
    public void failingLogWriteSwitchesLoggingOff() {
        // A path_save folder that does not exist makes the first write fail.
        Host.prefs().edit().putBoolean("save_log", true).putString("path_save", "no/such/folder").commit();
        dev.apply("set 502 2");
        MainActivity main = host.connect();
        // The failure shows as a notice titled textErrSave, after which save_log reads false in
        // the preferences.
        assertTrue(host.until(20000, () -> {
            for (Notification x : Host.notices()) {
                if (get(main, R.string.textErrSave).equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
            }
            return false;
        }));
        assertFalse(Host.prefs().getBoolean("save_log", true));
    }

    @Test
    public void bluetoothFillsInTheMainScreenAndReconnects() throws Exception {
        // UseLocal 3 selects the Bluetooth link, reached here through Host.bluetoothLink.
        Host.prefs().edit().putString("UseLocal", "3").commit();
        dev.apply("set 511 3");
        dev.apply("set 425 230");
        MainActivity main = host.connect();
        assertTrue(host.until(20000, () -> text(main, R.id.textCountDs18).equals("3") && text(main, R.id.textMaxVoltsOut).equals("230 V")));
        assertEquals("v 5.030", text(main, R.id.textVersion));
        // Closing the link from the test side breaks it. The new value can arrive only once the
        // service has opened another link, which assertNotSame checks.
        Socket link = Host.bluetoothLink;
        link.close();
        dev.apply("set 425 240");
        assertTrue(host.until(20000, () -> text(main, R.id.textMaxVoltsOut).equals("240 V")));
        assertNotSame(link, Host.bluetoothLink);
    }

    @Test
    public void networkTypeChangeRunsTheScanWindow() {
        Host.prefs().edit().putString("sync_frequency_remote", "10").commit();
        MainActivity main = host.connect();
        main.findViewById(R.id.buttonNastr).performClick();
        assertTrue(host.until(5000, () -> Host.dialog(main) != null));
        AlertDialog d = (AlertDialog) Host.dialog(main);
        // Choosing LAN in the settings dialog and confirming it changes the network type, which
        // starts a scan that the service marks with scanNet -2.
        d.findViewById(R.id.radioLan).performClick();
        host.press(main, AlertDialog.BUTTON_POSITIVE);
        HelloDistillerRemoteControlService svc = host.service.get();
        assertTrue(host.until(20000, () -> svc.scanNet == -2));
        // During the scan, the device's key 204 at nPopr 0 must hold 13.
        assertEquals(13, dev.value(204, 0));
        // A value the screen queues during the scan is dropped: after one step the stack is still
        // empty and the scan is still at -2.
        main.toStackValue(0, 0, 511, 0, 3);
        host.step();
        assertTrue("ignored during the scan", svc.scanNet == -2 && HelloDistillerRemoteControlService.stack.isEmpty());
        // The scan ends at scanNet -5 with UseLocal saved as 2. Replies then come again, as the
        // new 250 V on screen shows.
        assertTrue(host.until(30000, () -> svc.scanNet == -5 && Host.prefs().getString("UseLocal", "").equals("2")));
        dev.apply("set 425 250");
        assertTrue(host.until(20000, () -> text(main, R.id.textMaxVoltsOut).equals("250 V")));
    }

    @Test
    public void cacheAnswersReadsOfCacheableKeys() {
        Host.prefs().edit().putBoolean("nastr_switch_on", true).putString("IDDevice", "SI00000001").commit();
        dev.apply("set 287 2500");
        MainActivity main = host.start(MainActivity.class);
        // With nothing cached yet, the screen's PowerOnePhase comes from key 287 on the device,
        // and the value is kept in the preferences under SI028700.
        assertTrue("no cached value: read from the device", host.until(20000, () -> main.PowerOnePhase == 2500));
        assertEquals(2500, Host.prefs().getInt("SI028700", 0));
        host.close();
        dev.apply("set 287 3000");
        // After a restart the device holds 3000, but the screen gets 2500, the cached value.
        MainActivity again = host.start(MainActivity.class);
        assertTrue(host.until(20000, () -> again.PowerOnePhase != 0));
        assertEquals("answered from the cache", 2500, again.PowerOnePhase);
    }
}
