/*
 * Drives the rectification screen through a connected main screen and checks both what the screen
 * shows and what the device object dev holds afterwards. Each test seeds device keys with set,
 * opens the screen through one of MainActivity's click methods via open, then taps controls, fills
 * and confirms dialogs, and checks stored values with held and shown text with shows. The helpers
 * share the fields main and r. Every dialog-opening tap first waits for r.isNecess to reach 0,
 * because a tap while requests are still queued only gives the waiting toast. Device values are
 * whole numbers, with temperatures and pressures in tenths, so a typed 45.5 is stored as 455.
 */
package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

/** The rectification screen (109, 111 NDRF, 119 EMU) against the device stand-in, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class RectificationTest extends WithStandIn {
    /**
     * Set by connect and reused by open, so a second open in one test, as in ndrfThenExitThenEmu,
     * does not reconnect.
     */
    MainActivity main;
    /**
     * The rectification screen the helpers act on; each call to open replaces it.
     */
    RectificationActivity r;

    /**
     * Key values every test starts from; tests override single keys with their own set before
     * opening. Later assertions rely on them, for example key 285 at 700 shown as /70.0 and key
     * 234 at 600 shown as the 600 s stabilisation time.
     */
    @Before
    public void deviceValues() {
        set("201 3000", "285 700", "439 745", "246 300", "234 600", "239 3600", "252 40", "415 35", "214 40",
                "213 2000", "209 -785", "251 780", "216 3", "218 950", "217 900", "212 850");
    }

    /**
     * The main screen connected, with its start-up requests queued: replies go to the screen that queued
     * last, so a process screen opened before them would lose its replies to the main screen.
     */
    void connect() {
        main = host.connect();
        // Waits up to 20 s for main.timeInit to reach 0 before any process screen is opened, as
        // the ordering rule above requires.
        assertTrue(host.until(20000, () -> main.timeInit == 0));
    }

    /** Connects the main screen, opens the process screen with its click method and waits for the initial reads. */
    RectificationActivity open(Consumer<MainActivity> click) {
        // Connects only on the first open of a test; later opens reuse the same main screen.
        if (main == null) connect();
        click.accept(main);
        // The click starts the screen asynchronously, so the test waits for it to become the top
        // screen before taking it.
        assertTrue(host.until(20000, () -> host.top() instanceof RectificationActivity));
        r = (RectificationActivity) host.top();
        // The initial reads count as done when the screen's MAX_TEMP_TSA equals the device's key
        // 285 and nothing is left queued; 90 s allows for the whole batch of start-up requests.
        assertTrue("initial reads", host.until(90000, () -> r.MAX_TEMP_TSA == dev.value(285, 0) && r.isNecess == 0));
        return r;
    }

    void tap(View v) {
        // Fails on a disabled control instead of clicking it, so a test cannot pass by tapping
        // something the screen has locked.
        assertTrue("enabled", v.isEnabled());
        v.performClick();
        // Lets 50 ms of work run so the click's handlers, and any dialog they open, take effect
        // before the next step.
        host.run(50);
    }

    View view(String label) {
        // Finds a control by its visible label anywhere in the screen's view tree, for controls
        // the tests address by text rather than by id.
        return button(r.getWindow().getDecorView(), label);
    }

    void tap(int id) {
        tap(r.findViewById(id));
    }

    void tap(Dialog d, int id) {
        tap(d.findViewById(id));
    }

    boolean shown(int id) {
        // Tells the dialogs apart by whether the front one contains a view with the given id.
        return Host.dialog(r) != null && Host.dialog(r).findViewById(id) != null;
    }

    /** The front dialog once it shows a view with this id. */
    Dialog dialog(int id) {
        assertTrue("dialog", host.until(5000, () -> shown(id)));
        return Host.dialog(r);
    }

    /** Taps a control of the screen once nothing is queued (again if it only gave the waiting toast); its dialog. */
    Dialog opens(View v, int id) {
        // Up to five tries: each waits for r.isNecess to reach 0, taps, then gives the dialog 3 s
        // to appear, since a tap that met queued requests only produced the waiting toast.
        for (int i = 0; i < 5 && !shown(id); i++) {
            assertTrue(host.until(20000, () -> r.isNecess == 0));
            tap(v);
            host.until(3000, () -> shown(id));
        }
        // If five tries still showed no such dialog, the assertion inside dialog fails the test.
        return dialog(id);
    }

    Dialog opens(int viewId, int id) {
        return opens(r.findViewById(viewId), id);
    }

    Dialog opens(String label, int id) {
        return opens(view(label), id);
    }

    /** Types into a field and presses Done. */
    void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
        ((EditText) d.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Presses the positive button; the dialog's own listener does the writing, so callers check
     * the result with held afterwards.
     */
    void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
    }

    void shows(int id, String s) {
        shows(r, id, s);
    }

    /** Taps Start (as opens does) and answers its confirmation, checking the question. */
    void start(String message) {
        for (int i = 0; i < 5; i++) {
            // Remembered so a new confirmation can be told apart from the one left by the previous
            // Start.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(host.until(20000, () -> r.isNecess == 0));
            tap(R.id.buttonStart);
            // A changed latest dialog means the confirmation appeared; otherwise the tap met
            // queued requests and is repeated.
            if (host.until(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != before)) break;
        }
        // confirm checks the question text, so a Start in the wrong state fails here.
        confirm(message);
    }

    /** Start/Stop confirmation: its message, then Yes. */
    void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
    }

    void toState(int state) {
        set("503 " + r.IspRegNeed, "502 " + state);
        // Later taps open state-specific dialogs, so the test waits until the screen's
        // StateMachine has followed the new state.
        assertTrue(host.until(20000, () -> r.StateMachine == state));
    }

    @Test
    public void openShowsTheDeviceValuesAndFollowsThem() {
        set("503 109", "502 6", "UstPower 1200", "U_MPX5010 123", "U_UROVEN 1", "U_VODA 2", "U_GLV 3", "268 30", "521 2");
        // Opened after the set above, so the initial reads already bring process 109 in state 6.
        open(m -> m.clickRectif(null));
        // Key 201 at 3000 is shown as the total power, with a slash and W.
        assertEquals("/3000W", text(r, R.id.textPower));
        assertEquals("1200", text(r, R.id.textPowerDistill));
        assertEquals("20.5", text(r, R.id.textTemp1));
        assertEquals("22.5", text(r, R.id.textTemp5));
        assertEquals("/70.0", text(r, R.id.textTempTSA));
        // U_MPX5010 at 123 shows as 12.3: the pressure is in tenths.
        assertEquals("12.3", text(r, R.id.textPress));
        assertEquals("/30.0mm", text(r, R.id.textPressAlarm));
        // The atmospheric pressure comes from key 439 in deviceValues.
        assertEquals("745 mm Hg", text(r, R.id.textPressAtm));
        assertEquals("1", text(r, R.id.textURV));
        assertEquals("2", text(r, R.id.textVODA));
        assertEquals("3", text(r, R.id.textGLV));
        // state 6, body take-off: SR percent, end temperature, stabilisation target, CP percent
        assertEquals("35 %", text(r, R.id.textViewProcSR));
        assertEquals("/90.0", text(r, R.id.textEndDistill));
        // /78.3 is key 251 at 780 plus key 216 at 3, the stabilisation temperature and its offset
        // in tenths.
        assertEquals("/78.3", text(r, R.id.textEndRazgon));
        assertEquals(r.getString(R.string.textRectCP) + ":30%", text(r, R.id.textViewProcGLV));
        assertEquals(r.getString(R.string.textPBClose), text(r, R.id.textPB));
        assertEquals(r.getString(R.string.textRectHVS), text(r, R.id.buttonStart));
        assertTrue(text(r, R.id.textProcessName).startsWith(r.getString(R.string.textRect22)));
        // The EMU control stays disabled on this screen; the EMU dialog is reached after clickEMU
        // in ndrfThenExitThenEmu.
        assertFalse(r.findViewById(R.id.textEMU).isEnabled());
        // the periodic poll brings new sensor values and the clock
        set("temps1 301");
        shows(R.id.textTemp1, "30.1");
        // The clock counts from the opening, so after a few polls it reads between 1 and 59
        // seconds.
        assertTrue(text(r, R.id.textClock).matches("00:00:0[1-9]|00:00:[1-5][0-9]"));
        // Read asks for everything again, the correction table from the device itself
        set("301 3 650", "3011 3 25");
        tap(view("Read"));
        // tempK[3] and CHIM[3] take the new key 301 and 3011 values only if Read asks the device
        // for the table again.
        assertTrue(host.until(60000, () -> r.tempK[3] == 650 && r.CHIM[3] == 25));
    }

    @Test
    public void startNextStatesAndStop() {
        open(m -> m.clickRectif(null));
        assertEquals(r.getString(R.string.textRect2), text(r, R.id.textProcessName));
        // a cancelled confirmation changes nothing
        tap(R.id.buttonStart);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        host.run(50);
        assertEquals(r.getString(R.string.textNoAccept), Host.toast());
        // Key 502 still at 0 shows that nothing was written.
        assertEquals(0, dev.value(502, 0));

        // The first Start asks for the process by name, then writes process 109 to key 503 and
        // state 1 to key 502.
        start(r.getString(R.string.textStartingQuestion) + main.GetName(109) + "?");
        held(503, 0, 109);
        held(502, 0, 1);
        // Calibration is locked once a process runs.
        assertTrue(host.until(20000, () -> !r.findViewById(R.id.buttonCalibrate).isEnabled()));

        start(r.getString(R.string.textRect27));
        held(502, 0, 3);
        // Entering state 3 also writes key 433, here 2000.
        held(433, 0, 2000);
        shows(R.id.buttonStart, r.getString(R.string.textGLV));
        // The stabilisation time shows the elapsed seconds over key 234's 600 s.
        assertTrue(text(r, R.id.textTimeStabKolonna).endsWith("/600" + r.getString(R.string.textSecSocrPb)));

        start(r.getString(R.string.textRect28));
        held(502, 0, 4);
        // State 4 also writes 120 to key 427.
        held(427, 0, 120);
        shows(R.id.buttonStart, r.getString(R.string.textRectOtborSR));

        start(r.getString(R.string.textRect29));
        held(502, 0, 5);
        shows(R.id.buttonStart, r.getString(R.string.textRectRestab));
        shows(R.id.textViewProcSR, "40 %"); // the current percent restarts from the start percent

        start(r.getString(R.string.textRect30));
        held(502, 0, 6);
        held(251, 0, 210); // stabilisation temperature taken from sensor 2
        shows(R.id.buttonStart, r.getString(R.string.textRectHVS));

        start(r.getString(R.string.textRect31));
        held(502, 0, 7);
        shows(R.id.buttonStart, r.getString(R.string.textZaverhen));

        start(r.getString(R.string.textRect32));
        held(502, 0, 8);
        shows(R.id.buttonStart, r.getString(R.string.textOstanov));
        // in state 8 the start button stops, with the stop question as the only confirmation
        start(r.getString(R.string.textEmergencyStop));
        // Stop writes state 100, after which the screen reports the process as ended and offers
        // Start again.
        held(502, 0, 100);
        shows(R.id.textProcessName, r.getString(R.string.textProcessEnd));
        shows(R.id.buttonStart, r.getString(R.string.textStartBeer));
    }

    @Test
    public void ndrfThenExitThenEmu() {
        set("503 109", "502 6", "309 0 5", "309 1 -3", "309 2 2", "249 20", "229 1500", "222 300", "223 15");
        open(m -> m.clickNDRF(null));
        // the device runs plain rectification: the screen offers to switch it to NDRF
        assertTrue(text(r, R.id.textProcessName).startsWith(r.getString(R.string.textNoCurrProc) + main.GetName(111)));
        assertEquals(r.getString(R.string.textPreobr), text(r, R.id.buttonStart));
        // The valves control is disabled under NDRF.
        assertFalse(r.findViewById(R.id.textPB).isEnabled());
        // Confirming the switch writes process 111 to key 503 and keeps state 6, so the button
        // returns to its state-6 label.
        start(r.getString(R.string.textDistill7) + main.GetName(111) + " ?");
        held(503, 0, 111);
        shows(R.id.buttonStart, r.getString(R.string.textRectHVS));
        // NDRF has a fixed stabilisation time
        assertTrue(host.until(20000, () -> r.isNecess == 0));
        // Under NDRF this control gives a toast naming the fixed 1800 s instead of opening the
        // time dialog.
        tap(R.id.textTimeStabKolonna);
        assertEquals(r.getString(R.string.textNDRF1800), Host.toast());
        assertNull(Host.dialog(r));
        // heads under NDRF count down 1800 s
        toState(1);
        start(r.getString(R.string.textRect27));
        // Under NDRF the heads start writes 1800 to key 418 as well as the state.
        held(418, 0, 1800);
        held(502, 0, 3);
        // The countdown starts full, at 1800 of 1800.
        shows(R.id.textTimeStabKolonna, "1800/1800" + r.getString(R.string.textSecSocrPb));

        // Exit: the main screen polls again
        tap(view("Exit"));
        assertTrue(host.until(5000, () -> host.top() == main));
        set("425 231");
        assertTrue(host.until(40000, () -> text(main, R.id.textMaxVoltsOut).equals("231 V")));

        open(m -> m.clickEMU(null)); // the settings read on the first opening come from the app's cache now
        // The EMU dialog shows key 309 indexes 0 and 1 as the two gains and key 229 as the power.
        Dialog d = opens(R.id.textEMU, R.id.seekBarKP);
        assertEquals(r.getString(R.string.textEMUPropPID) + "5", text(d, R.id.textKP));
        assertEquals(r.getString(R.string.textEMUIntPID) + "-3", text(d, R.id.textKI));
        assertEquals("1500", text(d, R.id.editPower));
        assertEquals(r.getString(R.string.textPressMm) + "30.0", text(d, R.id.textPressEMU));
        // a gain is typed in its own value dialog
        tap(d, R.id.textKP);
        Dialog v = dialog(R.id.editValue);
        assertEquals("5", text(v, R.id.editValue));
        type(v, R.id.editValue, "200"); // held to -128..127
        ok(v);
        // The typed 200 is held at 127 and written into the EMU dialog's label, not yet to the
        // device.
        assertEquals(r.getString(R.string.textEMUPropPID) + "127", text(d, R.id.textKP));
        // Raises the power from 1500 to 1600, the value key 229 holds after OK.
        tap(d, R.id.buttonPlus10Power);
        ok(d);
        // Only the EMU dialog's OK writes; the settings it did not change are written back with
        // their old values.
        held(309, 0, 127);
        held(309, 1, -3);
        held(249, 0, 20);
        held(229, 0, 1600);
        held(222, 0, 300);
        held(223, 0, 15);
    }

    @Test
    public void heaterPowerDialog() {
        set("314 0 1000", "314 1 1100", "314 2 1200", "315 0 100", "315 1 98", "315 2 97", "201 3300", "408 1 2500");
        connect();
        main.clickRectif(null);
        assertTrue(host.until(20000, () -> host.top() instanceof RectificationActivity));
        r = (RectificationActivity) host.top();
        // while the initial reads are queued the dialog waits
        assertTrue(host.until(20000, () -> r.isNecess > 0));
        tap(view("Power"));
        // A tap during the reads gives only the textWaitingObmen toast and no dialog.
        assertEquals(r.getString(R.string.textWaitingObmen), Host.toast());
        assertNull(Host.dialog(r));
        // 700 is key 285's value from deviceValues.
        assertTrue(host.until(90000, () -> r.MAX_TEMP_TSA == 700 && r.isNecess == 0));

        Dialog d = opens("Power", R.id.editPowerPhase1);
        // The phase powers come from key 314 indexes 0 to 2 and the total from key 201.
        assertEquals("1000", text(d, R.id.editPowerPhase1));
        assertEquals("1100", text(d, R.id.editPowerPhase2));
        assertEquals("1200", text(d, R.id.editPowerPhase3));
        assertEquals("3300", text(d, R.id.editPowerTotal));
        assertEquals("98", text(d, R.id.editKtPhase2));
        // the device measures phase 2's heater
        tap(d, R.id.buttonMeasure2);
        // The measured value comes from key 408 index 1, set to 2500 above.
        assertTrue(host.until(20000, () -> text(d, R.id.textMeasure2).equals("2500 W")));
        type(d, R.id.editPowerPhase1, "1500");
        type(d, R.id.editKtPhase1, "250"); // held to 0..200
        // The total goes from 3300 to 3400, so this plus steps by 100.
        tap(d, R.id.buttonPlusPowerTotal);
        ok(d);
        held(314, 0, 1500);
        held(314, 1, 1100);
        // Phase 1's 250 is held at 200; phase 2 and 3 values, 1100 and 97, are written back
        // unchanged.
        held(315, 0, 200);
        held(315, 2, 97);
        held(201, 0, 3400);
        // The screen's total label follows the new key 201.
        shows(R.id.textPower, "/3400W");
    }

    /** One value dialog: the button or text opens it with tag value shown, the typed value reaches key/nPopr. */
    void value(View v, String shown, String typed, int key, int nPopr, int stored) {
        // Opens the dialog with the same retries as other taps, then checks the shown value,
        // types, confirms and checks the stored one.
        Dialog d = opens(v, R.id.editValue);
        assertEquals(shown, text(d, R.id.editValue));
        type(d, R.id.editValue, typed);
        ok(d);
        held(key, nPopr, stored);
    }

    @Test
    public void valueDialogs() {
        set("210 1500", "253 -5", "300 0 5", "300 1 -3", "517 100", "518 110", "519 120", "282 900");
        open(m -> m.clickRectif(null));
        View root = r.getWindow().getDecorView();
        // Power is in whole watts: 1800 is stored as is in key 210.
        value(button(root, "Dist. power"), "1500", "1800", 210, 0, 1800);
        // Pressure is in tenths: 45.5 becomes 455 in key 246.
        value(button(root, "Press alarm"), "30.0", "45.5", 246, 0, 455);
        // 130 is held at 125, stored as 1250.
        value(button(root, "TSA max"), "70.0", "130", 285, 0, 1250); // held to 25..125
        // Key 253 at -5 shows as -0.5; -2.5 becomes -25.
        value(button(root, "P corr"), "-0.5", "-2.5", 253, 0, -25);
        value(button(root, "T1 corr"), "0.5", "1.5", 300, 0, 15);
        // -20 is held at -12.5 and stored as -125.
        value(button(root, "T2 corr"), "-0.3", "-20", 300, 1, -125);
        value(button(root, "T3 corr"), "0.0", "1", 300, 2, 10);
        value(button(root, "T4 corr"), "0.0", "-1", 300, 3, -10);
        value(button(root, "T5 corr"), "0.0", "2", 300, 4, 20);
        // heat-up end by column temperature: stored negative, whatever the last corrected sensor was
        value(button(root, "Heat-up end"), "78.5", "70", 209, 0, -700);
        value(r.findViewById(R.id.textGLV), "100", "101", 517, 0, 101);
        value(r.findViewById(R.id.textVODA), "110", "111", 518, 0, 111);
        // The typed 300 is held at 254.
        value(r.findViewById(R.id.textURV), "120", "300", 519, 0, 254);
        // The labels show the stored values: 1250 as /125.0, 455 as /45.5mm and -700 as /70.0.
        shows(R.id.textTempTSA, "/125.0");
        shows(R.id.textPressAlarm, "/45.5mm");
        shows(R.id.textEndRazgon, "/70.0");
        // heat-up: the end temperature is the pot's, stored positive
        toState(2);
        // In state 2 key 209's -700 shows as 70.0, and the typed 85 is stored positive as 850.
        value(button(root, "End temp"), "70.0", "85", 209, 0, 850);
        // heads draw-off power in state 4
        toState(4);
        // In state 4 the same button edits key 282 instead of key 210.
        value(button(root, "Dist. power"), "900", "950", 282, 0, 950);
    }

    @Test
    public void temperatureTimeWaterAndPressureDialogs() {
        set("277 35", "283 4", "284 6", "231 120", "247 5");
        open(m -> m.clickRectif(null));
        // The dialog shows keys 212, 217 and 218 in tenths.
        Dialog d = opens("End temp", R.id.editTempGlv);
        assertEquals("85.0", text(d, R.id.editTempGlv));
        assertEquals("90.0", text(d, R.id.editTempSR));
        assertEquals("95.0", text(d, R.id.editTempEndSR));
        type(d, R.id.editTempGlv, "86.3");
        // This plus adds 1.0, so 90.0 becomes 91.0, stored as 910.
        tap(d, R.id.buttonPlus10TempSR);
        type(d, R.id.editTempEndSR, "130"); // held to 0..125
        ok(d);
        held(212, 0, 863);
        held(217, 0, 910);
        held(218, 0, 1250);
        // The end label shows key 218 at the held 125.0.
        shows(R.id.textEndDistill, "/125.0");

        d = opens(R.id.textTimeStabKolonna, R.id.editStab);
        assertEquals("600", text(d, R.id.editStab));
        assertEquals("3600", text(d, R.id.editReStab));
        assertTrue(((CheckBox) d.findViewById(R.id.checkBoxReStab)).isChecked());
        // The plus adds 60 s to the 600; with absolute time chosen, the 660 is stored negated as
        // -660.
        tap(d, R.id.buttonPlusTimeStab);
        tap(d, R.id.radioButtonTimeAbs);
        tap(d, R.id.checkBoxReStab); // re-stabilisation off
        ok(d);
        held(234, 0, -660);
        // Unchecking re-stabilisation writes 0 to key 239, which held 3600.
        held(239, 0, 0);

        d = opens(R.id.textPressAtm, R.id.editPressAtm);
        assertEquals("745", text(d, R.id.editPressAtm));
        assertEquals("35", text(d, R.id.editTimePress));
        // The per-mode fields stay disabled until switchNastrPressAtm is on.
        assertFalse(d.findViewById(R.id.editProc1).isEnabled());
        tap(d, R.id.buttonPlusAtm);
        tap(d, R.id.switchNastrPressAtm);
        assertEquals("4", text(d, R.id.editProc1));
        tap(d, R.id.buttonPlusProc1);
        ((EditText) d.findViewById(R.id.editProc2)).setText("8"); // not confirmed: a mode tap keeps it
        // Manual mode holds the time of 35 at 25.
        tap(d, R.id.radioPressManual); // manual time is held to 5..25
        ok(d);
        held(439, 0, 746);
        held(277, 0, 25);
        // Proc1's 4 plus one gives 5.
        held(283, 0, 5);
        // The unconfirmed 8 survives the mode tap and is stored.
        held(284, 0, 8);
        shows(R.id.textPressAtm, "746 mm Hg");

        d = opens(R.id.textVoda, R.id.editVolts);
        assertEquals("120", text(d, R.id.editVolts));
        assertTrue(((CheckBox) d.findViewById(R.id.checkBoxUseAvtonom)).isChecked());
        // The plus steps the voltage from 120 to 125.
        tap(d, R.id.buttonPlusNapr);
        ok(d);
        held(231, 0, 125);
        held(247, 0, 5);
        // The checked autonomous box is written as 1 in key 432.
        held(432, 0, 1);

        toState(1); // in a running state the heat-up end control edits the stabilisation temperatures
        d = opens("Heat-up end", R.id.editStab);
        // 78.0 and 0.3 come from keys 251 and 216; their sum, 78.3, is the stop temperature.
        assertEquals("78.0", text(d, R.id.editStab));
        assertEquals("0.3", text(d, R.id.editReStab));
        assertEquals("78.3", text(d, R.id.textStop));
        // The plus adds 0.1: 78.0 becomes 78.1, stored as 781.
        tap(d, R.id.buttonPlusTimeStab);
        type(d, R.id.editVZ, "20"); // held to 0..12.5
        ok(d);
        held(251, 0, 781);
        held(216, 0, 3);
        // The typed 20 is held at 12.5 and stored as 125 in key 280.
        held(280, 0, 125);
    }

    @Test
    public void headsSettingsWithCalculatorAndValves() {
        set("233 0", "268 10", "521 4", "522 50", "526 30", "275 90", "281 500");
        open(m -> m.clickRectif(null));
        Dialog g = opens(R.id.textViewProcGLV, R.id.editProcGlv);
        // Key 214 at 40 fills the heads percent.
        assertEquals("40", text(g, R.id.editProcGlv));
        assertEquals("20", text(g, R.id.editPeriodGlv));
        // Adds 10 to the percent: 40 becomes the 50 later held in key 214.
        tap(g, R.id.buttonPlus10Proc);
        tap(g, R.id.switchNastr);
        tap(g, R.id.radioButtonTime);
        // the calculator: 300 ml at 50 % of 1200 ml/h take 30
        tap(g, R.id.buttonMinusCP);
        Dialog c = dialog(R.id.textTimeOtbor);
        type(c, R.id.editTemp, "1200");
        type(c, R.id.editProc, "300");
        tap(c, R.id.buttonPlusProc);
        tap(c, R.id.buttonMinusProc);
        // 1200 ml/h at 50 % is 600 ml/h, so 300 ml take 300 / 600 h = 30 minutes.
        assertEquals("600 " + r.getString(R.string.textMlHSocr), text(c, R.id.textOtborFact));
        assertEquals("30 " + r.getString(R.string.textMinuteSocrPb), text(c, R.id.textTimeOtbor));
        ok(c);
        // The calculator's OK copies its minutes into the heads dialog's time field.
        assertEquals("30", text(g, R.id.editTime));
        // CP, PB and NO settings from inside the heads settings
        tap(g, R.id.buttonPB);
        Dialog p = dialog(R.id.editProcHvost);
        // Key 268 at 10 shows as 10.0, and key 281 at 500 as 50.0.
        assertEquals("10.0", text(p, R.id.editPower));
        assertEquals("90", text(p, R.id.editProcHvost));
        assertEquals("50.0", text(p, R.id.editTempNOEnd)); // by volume: the end volume
        tap(p, R.id.buttonPlus10TempNOEnd);
        // These pluses add 1.0 to 50.0 and 0.1 to 10.0, so key 281 becomes 510 and key 268 becomes
        // 11.
        tap(p, R.id.buttonPlusPower);
        type(p, R.id.editProcHvost, "85");
        ok(p);
        ok(g);
        held(214, 0, 50);
        held(213, 0, 2000);
        held(233, 0, -3);
        held(268, 0, 11);
        held(275, 0, 85);
        held(281, 0, 510);
        held(521, 0, 4);
        // part mode: a part of 0.29 is stored as -29
        g = opens(R.id.textViewProcGLV, R.id.editPart);
        tap(g, R.id.radioButtonPart);
        type(g, R.id.editPart, "0.29");
        ok(g);
        // The same key held 50 in percent mode; in part mode 0.29 is stored as -29.
        held(214, 0, -29);
        // the valves dialog of the screen itself
        p = opens(R.id.textPB, R.id.editProcHvost);
        ((EditText) p.findViewById(R.id.editProcHvost)).setText("70"); // not confirmed: a mode tap keeps it
        // The mode tap keeps the unconfirmed 70, and time mode writes 3 to key 521, where the
        // heads dialog left 4.
        tap(p, R.id.radioButtonTime);
        ok(p);
        held(275, 0, 70);
        held(521, 0, 3);
    }

    @Test
    public void bodySettingsWithTable() {
        set("236 2", "250 20", "237 1", "238 3600", "215 200", "235 0");
        open(m -> m.clickRectif(null));
        Dialog s = opens(R.id.textViewProcSR, R.id.editPeriodGlv);
        assertEquals("40", text(s, R.id.editPeriodGlv)); // start percent outside states 5 and 6
        assertEquals("60", text(s, R.id.editTime));
        assertEquals("2", text(s, R.id.editPeriod));
        // percent steps 1 and 10, held to 0..100
        String steps = "";
        for (int id : new int[]{R.id.buttonPlusProc, R.id.buttonPlusPeriodGlv, R.id.buttonMinus10Proc, R.id.buttonMinusPeriodGlv}) {
            tap(s, id);
            steps += text(s, R.id.editPeriodGlv) + " ";
        }
        // From 40: plus 1, plus 10, minus 10, minus 1.
        assertEquals("41 51 41 40 ", steps);
        type(s, R.id.editPeriodGlv, "99");
        tap(s, R.id.buttonPlusPeriodGlv);
        // 99 plus 10 is held at 100.
        assertEquals("100", text(s, R.id.editPeriodGlv));
        ((EditText) s.findViewById(R.id.editPeriodGlv)).setText("45"); // not confirmed: the switch keeps it
        // The table button stays disabled until switchNastr is on.
        assertFalse(s.findViewById(R.id.buttonNastrTable).isEnabled());
        tap(s, R.id.switchNastr);
        assertEquals("45", text(s, R.id.editPeriodGlv));
        // Raises key 236 from 2 to 3.
        tap(s, R.id.buttonPlusSub);
        tap(s, R.id.buttonNastrTable);
        Dialog t = dialog(R.id.editCountTable);
        // Rows beyond the table's count, key 235 at 0, are disabled; the plus raises the count to
        // 1 and enables the first row.
        assertFalse(t.findViewById(R.id.textView01).isEnabled());
        tap(t, R.id.buttonPlusCountTable);
        tap(t, R.id.textView01);
        Dialog e = dialog(R.id.editTemp);
        scaled(r, e, R.layout.input_edittemp_chim, R.id.textLabelProc);
        type(e, R.id.editTemp, "76.5");
        type(e, R.id.editProc, "30");
        ok(e);
        // The row shows its number, the temperature and the percent.
        assertTrue(text(t, R.id.textView01).matches(" 1 +76.5 +30"));
        ok(t);
        ok(s);
        held(252, 0, 45);
        held(415, 0, 35);
        held(236, 0, 3);
        held(238, 0, 3600);
        held(215, 0, 200);
        held(235, 0, 1);
        // 76.5 is stored in tenths as 765 at index 0 of key 301, and 30 at index 0 of key 3011.
        held(301, 0, 765);
        held(3011, 0, 30);
        // while the body is taken the same dialog edits the current percent
        toState(6);
        // In state 6 the label shows the current percent from key 415 instead of the start percent
        // in key 252.
        shows(R.id.textViewProcSR, "35 %");
        s = opens(R.id.textViewProcSR, R.id.editPeriodGlv);
        assertEquals("35", text(s, R.id.editPeriodGlv));
        tap(s, R.id.buttonPlusProc);
        ok(s);
        // The plus writes the current percent, 36, to key 415, and key 252 keeps its 45.
        held(415, 0, 36);
        shows(R.id.textViewProcSR, "36 %");
        assertEquals(45, dev.value(252, 0));
    }

    @Test
    public void fractionTable() {
        set("258 3", "313 0 785", "3131 0 30", "313 1 -20", "3131 1 60", "313 2 1250", "3131 2 90");
        open(m -> m.clickRectif(null));
        Dialog f = opens("Fraction", R.id.editCountTable);
        assertEquals("3", text(f, R.id.editCountTable));
        // 785 shows as 78.5°C, next to the angle 30.
        assertEquals(" 1  30°  78.5°C", text(f, R.id.textView01));
        assertEquals(" 2  60°   20мин", text(f, R.id.textView02)); // negative: minutes
        assertEquals(" 3  90°  Объем", text(f, R.id.textView03)); // 125: by volume
        assertFalse(f.findViewById(R.id.textView04).isEnabled());
        tap(f, R.id.buttonPlusCountTable);
        tap(f, R.id.textView04);
        Dialog e = dialog(R.id.editAngle);
        type(e, R.id.editAngle, "120");
        type(e, R.id.editTemp, "80.2");
        ok(e);
        // The new row shows angle 120 and 80.2°C, stored as 802 at index 3.
        assertEquals(" 4 120°  80.2°C", text(f, R.id.textView04));
        ok(f);
        held(258, 0, 4);
        held(313, 3, 802);
        held(3131, 3, 120);
        // The existing rows are written back unchanged.
        held(313, 1, -20);
        held(313, 2, 1250);
        held(3131, 0, 30);
    }

    @Test
    public void calibration() {
        set("401 2 55");
        open(m -> m.clickRectif(null));
        Dialog c = opens("Calibrate", R.id.editTimeCalibrate);
        assertEquals("40", text(c, R.id.editOtborSRProc));
        assertEquals("40", text(c, R.id.editOtborGlvProc));
        ((EditText) c.findViewById(R.id.editTimeCalibrate)).setText("2"); // not confirmed: Start holds it too
        // Start also holds the unconfirmed 2; it writes key 400 index 2 and sets key 401 index 2,
        // which held 55, to 0.
        tap(c, R.id.buttonStartCalibrate);
        held(400, 2, 600);
        held(401, 2, 0);
        Button start = (Button) c.findViewById(R.id.buttonStartCalibrate);
        // While the countdown runs, the button shows textCalibr4.
        assertTrue(host.until(5000, () -> start.getText().toString().startsWith(r.getString(R.string.textCalibr4))));
        // the countdown ends: the draw-off goes back to normal
        held(401, 2, 100);
        held(400, 2, 0);
        assertEquals(r.getString(R.string.textCalibr5), start.getText().toString());
        type(c, R.id.editTimeCalibrate, "2");
        // The typed 2 is held at the minimum, 6.
        assertEquals("6", text(c, R.id.editTimeCalibrate)); // held to 6..650
        // 50 ml in 6 s is 30000 ml/h; 6000 ml/h of it is 20 %
        type(c, R.id.editResultSR, "50");
        type(c, R.id.editOtborSR, "6000");
        ok(c);
        // 50 ml in 6 s is 50 × 3600 / 6 = 30000 ml/h; 6000 / 30000 is 20 %, written to both key
        // 252 and key 415.
        held(252, 0, 20);
        held(415, 0, 20);
        // The computed rate is kept in the preferences as NominalOtborSR.
        assertEquals(30000, Host.prefs().getInt("NominalOtborSR", 0));
    }

    @Test
    public void saveAndLoadLocalProfile() {
        set("301 14 777");
        open(m -> m.clickRectif(null));
        Dialog p = opens("Save profile", R.id.listRecept);
        type(p, R.id.editText, "Recipe A");
        // Adds a profile with the typed name to the list.
        tap(p, R.id.buttonAdd);
        android.widget.ListView list = (android.widget.ListView) p.findViewById(R.id.listRecept);
        assertEquals(1, list.getCount());
        // Selecting the item before OK makes the save go to that profile.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ok(p);
        shows(R.id.textProfile, r.getString(R.string.textProfilePp) + "Recipe A");
        // The profile is kept in the Rect00 preference, starting with its name and key 201's 3000.
        assertTrue(Host.prefs().getString("Rect00", "").startsWith("Recipe A~0~0;3000;"));

        set("201 1000", "301 14 1", "285 500");
        p = opens("Load profile", R.id.listRecept);
        list = (android.widget.ListView) p.findViewById(R.id.listRecept);
        // The load list preselects the saved profile.
        assertEquals(0, list.getCheckedItemPosition());
        ok(p);
        assertEquals(r.getString(R.string.textProfileSelected), Host.toast());
        held(201, 0, 3000);
        held(301, 14, 777);
        // Key 285 back at 700 shows that the profile restores more than the two keys checked
        // above.
        assertTrue(host.until(90000, () -> dev.value(285, 0) == 700));
        shows(R.id.textPower, "/3000W");
    }
}
