package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The connection settings dialog (clickNastr) and the dialogs and requests reached from it. */
@RunWith(RobolectricTestRunner.class)
public class NastrDialogTest extends WithStandIn {
    /**
     * Null until a test connects or starts the main screen; end() checks it for null before
     * touching the dialog.
     */
    MainActivity main;

    @After
    public void end() throws Exception {
        // closed first: its onDismiss reaches the activity, which close() takes away
        if (main != null && main.dlgNastr.getDialog() != null) main.dlgNastr.dismiss();
        // Lets the host process the dismissal's callbacks before the base class's teardown runs.
        host.run(50);
        super.end();
    }

    /** Taps the main screen's Connection button; returns the settings dialog once it shows. */
    CustomDialogEditNastr open() {
        main.findViewById(R.id.buttonNastr).performClick();
        // Waits up to 20000 for the fragment to have a dialog that is showing; the cast below
        // requires dlgNastr to be a CustomDialogEditNastr.
        assertTrue(host.until(20000, () -> main.dlgNastr.getDialog() != null && main.dlgNastr.getDialog().isShowing()));
        return (CustomDialogEditNastr) main.dlgNastr;
    }

    /** Taps a view of the fragment's dialog; returns the child dialog fragment once it shows. */
    Dialog tap(DialogFragment f, int id, DialogFragment child) {
        f.getDialog().findViewById(id).performClick();
        // A null child means the tap sends requests rather than opening a dialog, so nothing is
        // awaited and null is returned.
        if (child == null) return null;
        assertTrue(host.until(20000, () -> child.getDialog() != null && child.getDialog().isShowing()));
        return child.getDialog();
    }

    /**
     * Requires an AlertDialog; host.run(50) after the click lets the listener's work run before
     * the test reads any result.
     */
    void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
    }

    boolean checked(Dialog d, int id) {
        return ((CheckBox) d.findViewById(id)).isChecked();
    }

    /**
     * Reads a label on the main screen itself, not in a dialog.
     */
    String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void testConnectionTypeGoesToTheDeviceAndTheLabelFollows() {
        main = host.connect();
        ok(open().getDialog()); // the type unchanged: nothing goes out
        Dialog d = open().getDialog();
        RadioButton local = d.findViewById(R.id.radioLocal), remote = d.findViewById(R.id.radioRemote),
                lan = d.findViewById(R.id.radioLan), bt = d.findViewById(R.id.radioBluetooth);
        assertTrue(local.isChecked());
        assertEquals(main.getString(R.string.textImmConnection) + "127.0.0.10:" + dev.getPort() + ")", local.getText().toString());
        lan.performClick();
        // Clicking LAN leaves only LAN checked, in the order local, remote, LAN, Bluetooth.
        assertEquals(Arrays.asList(false, false, true, false),
                Arrays.asList(local.isChecked(), remote.isChecked(), lan.isChecked(), bt.isChecked()));
        ok(d);
        String lanLabel = main.getString(R.string.textLanConnection) + "127.0.0.10:" + dev.getPort() + ")";
        // The three effects arrive at different times, so they are polled together: key 204 index
        // 0 holds 13, UseLocal is "2", and the type label shows lanLabel.
        assertTrue(host.until(20000, () -> dev.value(204, 0) == 13 && "2".equals(Host.prefs().getString("UseLocal", ""))
                && label(R.id.textTypeConnection).equals(lanLabel)));
        // Only the single value 13 was recorded for key 204 index 0, so the earlier OK with the
        // type unchanged sent nothing there.
        assertEquals(Arrays.asList(13), dev.requests(1, 204, 0));
    }

    /**
     * Both strings are 18 characters long, indices 0..17, and the loop below checks all of them.
     */
    static final String AP = "HomeNetwork-5GHz-X", PASS = "Secret-Password-17";

    @Test
    public void testSendSettingsReachTheDevice() {
        // Committed before connecting, so the send finds them; the frequency 45 is expected on key
        // 230.
        Host.prefs().edit().putString("WiFiAP", AP).putString("WiFiPass", PASS).putString("sync_frequency_remote", "45").commit();
        main = host.connect();
        tap(open(), R.id.buttonSendNastr, null);
        // The last password character, index 17, is taken as the end of the send; the other keys
        // are then read once without polling.
        assertTrue(host.until(20000, () -> dev.value(311, 17) == PASS.charAt(17)));
        assertEquals(45, dev.value(230, 0));
        int[] ip = new int[4];
        // Key 303 holds the four address octets at indices 0..3.
        for (int i = 0; i < 4; i++) ip[i] = dev.value(303, i);
        assertEquals("[127, 0, 0, 10]", Arrays.toString(ip));
        // Each char widens to its code, so every index of keys 310 and 311 must hold the code of
        // the matching character.
        for (int i = 0; i < 18; i++) {
            assertEquals(AP.charAt(i), dev.value(310, i));
            assertEquals(PASS.charAt(i), dev.value(311, i));
        }
    }

    @Test
    public void testSendSettingsBeforeVersion433StopsAtEleven() {
        // Set before connecting, so the main screen sees a version below 433 from the start.
        dev.apply("set 510 432");
        Host.prefs().edit().putString("WiFiAP", AP).putString("WiFiPass", PASS).commit();
        main = host.connect();
        CustomDialogEditNastr n = open();
        tap(n, R.id.buttonSendNastr, null);
        tap(n, R.id.buttonRefrDisplay, null); // queued after them: once it is in, they all are
        assertTrue(host.until(20000, () -> !dev.requests(0, 984, 0).isEmpty()));
        // Index 10 is the last one written: the eleven characters 0..10 go out, and neither key
        // gets anything at index 11.
        assertEquals(PASS.charAt(10), dev.value(311, 10));
        assertEquals(AP.charAt(10), dev.value(310, 10));
        assertTrue(dev.requests(1, 310, 11).isEmpty() && dev.requests(1, 311, 11).isEmpty());
    }

    @Test
    public void testSendSettingsInLanModeLeaveOutTheAccessPoint() {
        // UseLocal "2" is the LAN choice, as the connection-type test shows.
        Host.prefs().edit().putString("UseLocal", "2").putString("WiFiAP", AP).commit();
        main = host.connect();
        CustomDialogEditNastr n = open();
        tap(n, R.id.buttonSendNastr, null);
        tap(n, R.id.buttonRefrDisplay, null);
        assertTrue(host.until(20000, () -> !dev.requests(0, 984, 0).isEmpty()));
        // The address still goes out (last octet 10), while keys 310 and 311 get nothing at index
        // 0.
        assertEquals(10, dev.value(303, 3));
        assertTrue(dev.requests(1, 310, 0).isEmpty() && dev.requests(1, 311, 0).isEmpty());
    }

    @Test
    public void testSoundSettingsGoToTheDeviceAndBackIntoTheDialog() {
        // Keys 225, 226 and 227 start at 1, 2 and 0; the wait below checks that 2 and 0 reached
        // BeepStateProcess and BeepKeyPress.
        dev.apply("set 225 1");
        dev.apply("set 226 2");
        dev.apply("set 227 0");
        main = host.connect();
        assertTrue(host.until(20000, () -> main.BeepStateProcess == 2 && main.BeepKeyPress == 0));
        CustomDialogEditNastr n = open();
        Dialog s = tap(n, R.id.buttonSound, n.dlgeditSound);
        // These starting values show as NoBeepLow and BeepEnd ticked, and NoSound and BeepKeyPress
        // not ticked.
        assertTrue(checked(s, R.id.checkNoBeepLow) && checked(s, R.id.checkBeepEnd));
        assertFalse(checked(s, R.id.checkBoxNoSound) || checked(s, R.id.checkBeepKeyPress));
        s.findViewById(R.id.checkBoxNoSound).performClick();
        s.findViewById(R.id.checkBeepEnd).performClick();
        s.findViewById(R.id.checkBeepKeyPress).performClick();
        ok(s);
        // 2 | 8, bit 1 set by the state box and cleared again by the unticked PWM box
        assertTrue(host.until(20000, () -> dev.value(226, 0) == 10 && dev.value(227, 0) == 1 && dev.requests(1, 225, 0).contains(0)));
        // Key 225 had a request carrying 0 and now holds 0, down from its starting 1.
        assertEquals(0, dev.value(225, 0));
        // The same fragment reopened must show the values just sent, not the starting ones.
        Dialog again = tap(n, R.id.buttonSound, n.dlgeditSound);
        assertTrue(checked(again, R.id.checkBoxNoSound) && checked(again, R.id.checkBeepKeyPress));
        assertFalse(checked(again, R.id.checkBeepEnd));
    }

    @Test
    public void testPvkSettingsGoToTheDevice() {
        // Key 267 starts at 16 and key 287 at 2000; the wait below checks that they reached the
        // main screen's intent as UprNasosNBK and PowerOnePhase.
        dev.apply("set 267 16");
        dev.apply("set 287 2000");
        main = host.connect();
        assertTrue(host.until(20000, () -> main.getIntent().getIntExtra("UprNasosNBK", 0) == 16
                && main.getIntent().getIntExtra("PowerOnePhase", 0) == 2000));
        CustomDialogEditNastr n = open();
        Dialog p = tap(n, R.id.buttonPVK, n.dlgeditPVK);
        assertEquals("2000", ((EditText) p.findViewById(R.id.editValue)).getText().toString());
        assertTrue(((RadioButton) p.findViewById(R.id.radioPressClose)).isChecked());
        p.findViewById(R.id.switchNastrPressAtm).performClick();
        p.findViewById(R.id.radioPressOpen).performClick();
        // One tap of buttonPlus10 takes the shown 2000 to 2100.
        p.findViewById(R.id.buttonPlus10).performClick();
        ok(p);
        // After the switch and radio changes, key 267 goes from 16 to 8, and both keys are
        // mirrored into the intent extras.
        assertTrue(host.until(20000, () -> dev.value(267, 0) == 8 && dev.value(287, 0) == 2100
                && main.getIntent().getIntExtra("UprNasosNBK", 0) == 8 && main.getIntent().getIntExtra("PowerOnePhase", 0) == 2100));
        Dialog again = tap(n, R.id.buttonPVK, n.dlgeditPVK);
        assertEquals("2100", ((EditText) again.findViewById(R.id.editValue)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.radioPressOpen)).isChecked());
    }

    /**
     * Five spinners in the order of key 317 indices 0..4.
     */
    static final int[] SPINNERS = {R.id.spinnerNum01, R.id.spinnerNum02, R.id.spinnerNum03, R.id.spinnerNum04, R.id.spinnerNum05};

    @Test
    public void testSensorNumberingGoesToTheDeviceAndBackIntoTheDialog() {
        // Seeds key 317 indices 0..4 with 4, 3, 2, 1, 0, which are the spinners' expected starting
        // positions.
        for (int i = 0; i < 5; i++) dev.apply("set 317 " + i + " " + (4 - i));
        main = host.connect();
        assertTrue(host.until(20000, () -> main.getIntent().hasExtra("ds1820_nums4")));
        CustomDialogEditNastr n = open();
        Dialog t = tap(n, R.id.buttonTempNum, n.dlgeditTempsNum);
        // The new choice differs from the seeded value at indices 0..3, while index 4 stays 0.
        int[] chosen = {1, 2, 3, 4, 0};
        for (int i = 0; i < 5; i++) {
            Spinner sp = t.findViewById(SPINNERS[i]);
            assertEquals(4 - i, sp.getSelectedItemPosition());
            sp.setSelection(chosen[i]);
        }
        ok(t);
        // A request at index 4, the last, is taken as the end of the five; every index and the
        // fragment's ds1820_nums array are then checked once.
        assertTrue(host.until(20000, () -> !dev.requests(1, 317, 4).isEmpty()));
        for (int i = 0; i < 5; i++) assertEquals(chosen[i], dev.value(317, i));
        assertEquals(Arrays.toString(chosen), Arrays.toString(n.ds1820_nums));
        Dialog again = tap(n, R.id.buttonTempNum, n.dlgeditTempsNum);
        for (int i = 0; i < 5; i++) assertEquals(chosen[i], ((Spinner) again.findViewById(SPINNERS[i])).getSelectedItemPosition());
    }

    @Test
    public void testSensorSearchDisplayRefreshAndRcboReachTheDevice() {
        // Key 505 index 32 starts at 7, so a later 0 shows a change.
        dev.apply("set 505 32 7");
        main = host.connect();
        CustomDialogEditNastr n = open();
        tap(n, R.id.buttonTempFound, null);
        tap(n, R.id.buttonRefrDisplay, null);
        tap(n, R.id.buttonRCBO, null);
        // Requests carrying 105 on key 985 and 305 on key 984 are polled together with key 505
        // index 32 dropping to 0.
        assertTrue(host.until(20000, () -> dev.requests(0, 985, 0).contains(105) && dev.requests(0, 984, 0).contains(305)
                && dev.value(505, 32) == 0));
        // The recorded requests for key 505 index 32 include a 1, even though the key ends at 0.
        assertTrue(dev.requests(1, 505, 32).contains(1));
    }

    @Test
    public void testPasswordChangeIsSavedAndATooShortOneIsNotSent() {
        main = host.connect();
        CustomDialogEditNastr n = open();
        Dialog p = tap(n, R.id.buttonPassword, n.dlgChangePassword);
        ((EditText) p.findViewById(R.id.editTextNewPassword)).setText(" ab/c ");
        ok(p);
        assertEquals(main.getString(R.string.textWarn4sym) + ":abc", Host.toast());
        p = tap(n, R.id.buttonPassword, n.dlgChangePassword);
        assertEquals("", ((EditText) p.findViewById(R.id.editTextOldPassword)).getText().toString());
        ((EditText) p.findViewById(R.id.editTextNewPassword)).setText("secret1");
        ok(p);
        // secret1 ends up in the Password preference, and reopening the dialog prefills the
        // old-password field with it.
        assertTrue(host.until(20000, () -> "secret1".equals(Host.prefs().getString("Password", ""))));
        assertEquals("Password changed:secret1", Host.toast());
        p = tap(n, R.id.buttonPassword, n.dlgChangePassword);
        assertEquals("secret1", ((EditText) p.findViewById(R.id.editTextOldPassword)).getText().toString());
    }

    @Test
    public void testSettingsSavedToAFileAreLoadedBack() {
        // Seeded before the main screen starts; these values must survive into the file, because
        // they are overwritten before loading.
        Host.prefs().edit().putInt("CountR3", 5).putString("ProfRect1", "a;b;c;d;e;f;g").commit();
        main = host.start(MainActivity.class);
        CustomDialogEditNastr n = open();
        Dialog v = tap(n, R.id.btnSave, n.dlg1);
        // The slot dialog starts at 1, and slot 7 gives the name HelloDistillerSave007.txt, with
        // the number padded to three digits, in external storage.
        assertEquals("1", ((EditText) v.findViewById(R.id.editValue)).getText().toString());
        ((EditText) v.findViewById(R.id.editValue)).setText("7");
        ok(v);
        File f = new File(Environment.getExternalStorageDirectory(), "HelloDistillerSave007.txt");
        assertTrue(f.exists());
        assertEquals(main.getString(R.string.textSaving) + f, Host.toast());
        // Changed after saving, so the load has to bring back 5 and "a;b;c;d;e;f;g".
        Host.prefs().edit().putInt("CountR3", 9).putString("ProfRect1", "x;y;z;w;v;u;t").commit();
        v = tap(n, R.id.btnLoad, n.dlg1);
        // The load dialog offers the slot used last, 7.
        assertEquals("7", ((EditText) v.findViewById(R.id.editValue)).getText().toString());
        ok(v);
        assertEquals(5, Host.prefs().getInt("CountR3", 0));
        assertEquals("a;b;c;d;e;f;g", Host.prefs().getString("ProfRect1", ""));
        assertEquals(main.getString(R.string.textReading) + f, Host.toast());
        Dialog s = tap(n, R.id.buttonSound, n.dlgeditSound);
        assertFalse("the slot number (7) is no beep setting", checked(s, R.id.checkNoBeepLow));
    }

    @Test
    public void testSettingsButtonOpensTheSettingsScreen() {
        main = host.start(MainActivity.class);
        tap(open(), R.id.buttonNastr, null);
        // buttonNastr inside the settings dialog starts SettingsActivity, which becomes the top
        // activity.
        assertTrue(host.until(20000, () -> host.top() instanceof SettingsActivity));
    }
}
