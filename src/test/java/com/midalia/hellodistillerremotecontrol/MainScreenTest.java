package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithStandIn {

    /** Requests the device received from index i on. */
    List<String> since(int i) {
        // Copies the log before slicing, so the list returned does not grow as the device appends
        // more lines; at i equal to the log size it is empty.
        List<String> all = new ArrayList<>(dev.log);
        return all.subList(i, all.size());
    }

    /** Connects and waits until what connecting queued (the probes, the ID read) has been answered. */
    MainActivity connected() {
        MainActivity main = host.connect();
        assertTrue(host.until(20000, () -> main.countStack == 0 && dev.id().equals(Host.prefs().getString("IDDevice", ""))));
        return main;
    }

    @Test
    public void startPollsAndShowsTheDevice() {
        Host.prefs().edit().putBoolean("nastr_switch_on", true).putString("sync_frequency", "2").commit(); // the station switched on in the settings
        // 503 104 selects the process whose name the screen shows, as the last assertion checks
        // through GetName(104); 511 and 425 feed the DS18 count and the maximum output voltage
        // texts.
        dev.apply("set 503 104");
        dev.apply("set 502 1");
        dev.apply("set 511 3");
        dev.apply("set 425 230");
        MainActivity main = host.start(MainActivity.class);
        assertFalse(main.findViewById(R.id.buttonOpenProcess).isEnabled());
        assertEquals(main.getString(R.string.textImmConnection) + "127.0.0.10:" + dev.getPort() + ")", text(main, R.id.textTypeConnection));
        assertTrue(host.until(20000, () -> text(main, R.id.textVersion).equals("v 5.030")));
        assertTrue(main.findViewById(R.id.buttonOpenProcess).isEnabled());
        // Two "5 425/0 0" lines in the log show the read of 425 came round again rather than
        // running once.
        assertTrue("the poll goes on", host.until(20000, () -> since(0).stream().filter(l -> l.equals("5 425/0 0")).count() >= 2));
        assertEquals("3", text(main, R.id.textCountDs18));
        assertEquals("230 V", text(main, R.id.textMaxVoltsOut));
        assertEquals(main.getString(R.string.textStarting) + main.GetName(104), text(main, R.id.textNameProcess));
        // The Android clock text must have moved past zero yet stay under one minute.
        assertTrue(text(main, R.id.textClockAndroid).matches("00:00:[0-5]\\d") && !text(main, R.id.textClockAndroid).equals("00:00:00"));
    }

    @Test
    public void testConnectionShowsTheDevice() {
        // 510 189 is shown as the version "v 1.89", against the "v 5.030" the other tests get with
        // 510 left unset.
        dev.apply("set 510 189");
        dev.apply("set 511 3");
        dev.apply("set 425 230");
        MainActivity main = host.connect();
        assertTrue(host.until(5000, () -> text(main, R.id.textCountDs18).equals("3")
                && text(main, R.id.textMaxVoltsOut).equals("230 V")
                && text(main, R.id.textNameProcess).equals(main.getString(R.string.textNoStart))));
        assertEquals("v 1.89", text(main, R.id.textVersion));
        // While the button counts down, its text starts with textTestConn1.
        assertTrue("it counts down", text(main, R.id.buttonTestConnect).startsWith(main.getString(R.string.textTestConn1)));
    }

    @Test
    public void withTheDeviceStoppedNoConnection() throws Exception {
        dev.close();
        MainActivity main = host.start(MainActivity.class);
        main.findViewById(R.id.buttonTestConnect).performClick();
        assertTrue(host.until(20000, () -> text(main, R.id.textNameProcess).equals(main.getString(R.string.textNoConnection))));
        // The service's watchdog notice that follows is ServiceTest.watchdogPollsTwiceThenTellsOfNoConnection.
    }

    @Test
    public void theDeviceIdIsReadAndSaved() {
        dev.apply("set id AB12345678");
        host.connect();
        assertTrue(host.until(20000, () -> "AB12345678".equals(Host.prefs().getString("IDDevice", ""))));
        // The ID read covers indexes 0 to 9 of key 304, and each of them must appear in the log as
        // a read.
        for (int i = 0; i < 10; i++) assertTrue(dev.log.contains("0 304/" + i + " 0"));
    }

    @Test
    public void systemInfoShowsRefreshesAndClearsTheCache() {
        // Traced values: 424 57 shows "5.7A", 437 index 0 300 shows "30.0" and temps1 253 shows
        // "25.3".
        dev.apply("set 424 57");
        dev.apply("set 437 0 300");
        dev.apply("set temps1 253");
        MainActivity main = connected();
        main.findViewById(R.id.buttonSysInfo).performClick();
        host.run(100);
        Dialog info = Host.dialog(main);
        assertTrue(host.until(20000, () -> text(info, R.id.textMaxIOut).equals("5.7A") && text(info, R.id.textMaxTemp1).equals("30.0")));
        assertEquals("25.3", text(info, R.id.textTemp1));
        // Refresh must read the sensor again: 261 shows "26.1". countStack back at 0 means the
        // refresh requests have all been answered.
        dev.apply("set temps1 261");
        info.findViewById(R.id.buttonRefresh).performClick();
        assertTrue(host.until(20000, () -> text(info, R.id.textTemp1).equals("26.1") && main.countStack == 0));
        // The cached key is the first two characters of the device ID followed by "042400".
        String cached = "AB042400".replace("AB", dev.id().substring(0, 2));
        assertTrue(Host.prefs().contains(cached));
        info.findViewById(R.id.buttonClearCash).performClick();
        host.run(100);
        // Clear cache asks first, and the newest AlertDialog is that question; Yes leads to the
        // textClearCashComplete toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(main.getString(R.string.textClearCashComplete), Host.toast());
        assertFalse(Host.prefs().contains(cached));
        // Clearing removes only cached values; connection settings, IDDevice and TimeLive stay.
        assertTrue(Host.prefs().contains("LocalIP") && Host.prefs().contains("IDDevice") && Host.prefs().contains("TimeLive"));
    }

    @Test
    public void lanModeWithTheAddressEdited() {
        Host.prefs().edit().putString("UseLocal", "2").putString("LocalIP", "127.0.0.11").putString("LanIP", "127.0.0.11").commit();
        MainActivity main = host.start(MainActivity.class);
        // Tapping the connection type opens an input dialog that holds the current LAN address.
        main.findViewById(R.id.textTypeConnection).performClick();
        host.run(100);
        EditText edit = Host.dialog(main).findViewById(R.id.editTextInput);
        assertEquals("127.0.0.11", edit.getText().toString());
        edit.setText("127.0.0.10");
        host.press(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("127.0.0.10", Host.prefs().getString("LanIP", ""));
        assertEquals(main.getString(R.string.textLanConnection) + "127.0.0.10:" + dev.getPort() + ")", text(main, R.id.textTypeConnection));
        main.findViewById(R.id.buttonTestConnect).performClick();
        assertTrue(host.until(20000, () -> text(main, R.id.textVersion).equals("v 5.030")));
    }

    @Test
    public void remoteModeWithIdAndPassword() {
        dev.apply("set password abcde1");
        Host.prefs().edit().putString("UseLocal", "1").putString("IDDevice", dev.id()).putString("Password", "abcde1").commit();
        MainActivity main = host.connect();
        assertEquals("v 5.030", text(main, R.id.textVersion));
        assertEquals(main.getString(R.string.textRemoteConnection) + "127.0.0.10:" + dev.getPort() + ")", text(main, R.id.textTypeConnection));
    }

    @Test
    public void rcboTestSendsItsCommandsInOrder() {
        MainActivity main = connected();
        // Marks the log size, so only lines sent after the tap are looked at.
        int at = dev.log.size();
        main.findViewById(R.id.buttonRCBO).performClick();
        assertTrue(host.until(20000, () -> since(at).contains("1 505/32 0")));
        List<String> rcbo = new ArrayList<>();
        for (String l : since(at)) if (l.contains(" 505/")) rcbo.add(l);
        // Exactly two 505 writes at index 32: first 1, then 0, and in that order.
        assertEquals(List.of("1 505/32 1", "1 505/32 0"), rcbo);
    }

    @Test
    public void readOnlyModeTurnsWritesIntoReads() {
        Host.prefs().edit().putBoolean("switch_readonly", true).commit();
        // Seeds 505 index 32 with 7, so any write of 1 there would be visible.
        dev.apply("set 505 32 7");
        MainActivity main = connected();
        // In read-only mode the process text starts with textObserve.
        assertTrue(host.until(5000, () -> text(main, R.id.textNameProcess).startsWith(main.getString(R.string.textObserve))));
        main.findViewById(R.id.buttonRCBO).performClick();
        // The RCBO write of 1 reaches the device as a read line that carries the same 1.
        assertTrue(host.until(20000, () -> dev.log.contains("0 505/32 1")));
        host.run(2000);
        // After two more seconds still no write to 505 has been sent, and the device keeps 7.
        assertFalse(dev.log.stream().anyMatch(l -> l.startsWith("1 505/")));
        assertEquals(7, dev.value(505, 32));
    }

    @Test
    public void progressDialogCancelDropsTheQueuedReads() {
        Host.prefs().edit().putBoolean("nastr_switch_on", true).commit(); // the station switched on in the settings
        MainActivity main = host.start(MainActivity.class);
        // pd, the progress dialog, shows while the start-up requests wait in the queue.
        assertTrue("the start-up requests are queued", host.until(20000, () -> main.pd.isShowing()));
        main.pd.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After Cancel, the queued write of 1 to 508 still reaches the device.
        assertTrue("the queued write still goes", host.until(20000, () -> dev.value(508, 0) == 1));
        host.run(1000);
        assertFalse(main.pd.isShowing());
        // The read of 317 index 4 was in the queue and must never reach the log.
        assertFalse("the queued reads were dropped", dev.log.contains("0 317/4 0"));
    }

    @Test
    public void exitDialog() {
        MainActivity main = host.connect();
        main.findViewById(R.id.buttonExit).performClick();
        // Back on the exit question counts as no answer: a textNoAccept toast, and MainActivity
        // stays on top.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        host.run(100);
        assertEquals(main.getString(R.string.textNoAccept), Host.toast());
        assertEquals(main, host.top());
        main.findViewById(R.id.buttonExit).performClick();
        // No closes every activity yet leaves host.service in place; Yes, on a fresh MainActivity,
        // also stops the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("No closes", host.until(5000, () -> host.stack.isEmpty()));
        assertNotNull("and leaves the service running", host.service);
        MainActivity again = host.start(MainActivity.class);
        again.findViewById(R.id.buttonExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("Yes closes", host.until(5000, () -> host.stack.isEmpty()));
        assertNull("and stops the service", host.service);
    }
}
