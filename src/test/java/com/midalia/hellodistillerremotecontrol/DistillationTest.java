package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** DistillationActivity (104, 105, 110) against the device stand-in, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DistillationTest extends DistillationScreens {
    /** Opens the screen for a register from the main screen and waits until its initial reads are in. */
    DistillationActivity open(int reg) {
        // The main screen is connected only once per test, so a second open in the same test (as
        // in the register test) reuses it and just taps another entry.
        if (main == null) main = connect(host);
        // Registers 104, 105 and 110 each map to their own main-screen entry; any other number
        // taps nothing, and the wait for DistillationActivity below then fails.
        if (reg == 104) main.clickDistill1(null);
        if (reg == 105) main.clickDistillGLV(null);
        if (reg == 110) main.clickDistill3(null);
        assertTrue(host.until(20000, () -> host.top() instanceof DistillationActivity));
        // a must be assigned before settle, because settle reads isNecess from a.
        a = host.top();
        settle();
        return (DistillationActivity) a;
    }

    /**
     * Seeds the keys the screen reads on opening and checks how each is scaled for display:
     * temperatures and pressures are in tenths (781 shows as 78.1, 500 as /50.0mm), while power
     * and levels show as stored.
     */
    @Test
    public void openShowsTheDeviceValuesAndReadReadsThemAgain() {
        set("201 3000", "246 500", "206 785", "221 -700", "285 600", "temps1 781", "temps4 0", "U_MPX5010 123",
                "U_UROVEN 7", "U_VODA 9", "UstPower 1500");
        DistillationActivity d = open(104);
        assertEquals(main.getString(R.string.textDistillProc), d.getTitle().toString());
        assertEquals("/3000W", text(d, R.id.textPower));
        assertEquals("1500", text(d, R.id.textPowerDistill));
        assertEquals("78.1", text(d, R.id.textTemp1));
        assertEquals("21.5", text(d, R.id.textTemp3));
        // With temps4 set to 0, the fourth temperature is hidden instead of showing 0.0.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textTemp4).getVisibility());
        assertEquals("22.5", text(d, R.id.textTemp5));
        assertEquals("12.3", text(d, R.id.textPress));
        assertEquals("/50.0mm", text(d, R.id.textPressAlarm));
        assertEquals("/78.5", text(d, R.id.textEndDistill));
        // 221 is seeded negative (-700), and in that case the heat-up end shows the textKubeSl
        // label rather than a number.
        assertEquals(d.getString(R.string.textKubeSl), text(d, R.id.textEndRazgon));
        assertEquals("/60.0", text(d, R.id.textTempTSA));
        assertEquals("7", text(d, R.id.textURV));
        assertEquals("9", text(d, R.id.textVODA));
        assertEquals("00:00:00", text(d, R.id.textClock));
        assertEquals(d.getString(R.string.textProcessNoStarted), text(d, R.id.textProcessName));
        assertEquals(View.VISIBLE, d.findViewById(R.id.textViewMixer).getVisibility());
        // Register 104 shows the mixer and uses the mixer background drawable; the 105 case in the
        // next test shows the plain one.
        assertEquals(R.drawable.distillationmixer, background(d.findViewById(R.id.RelDistillation)));

        set("439 745", "temps1 790");
        // Read queues the device reads again, so the changed pressure (745) and temperature (790,
        // shown as 79.0) appear only after settle.
        tap(d, "Read");
        settle();
        assertEquals("745 mm Hg", text(d, R.id.textPressAtm));
        assertEquals("79.0", text(d, R.id.textTemp1));
    }

    @Test
    public void registerDecidesMixerEndTemperatureKeysAndProfiles() {
        // Stores one DisP profile whose name is the text before the first ~. Register 110 shows it
        // as the profile, while 105 below finds none and shows textNotSelected.
        Host.prefs().edit().putInt("CountProfileDisP", 1).putString("DisP00", "Steam run~0~0;1;2;3").commit();
        set("224 905", "208 880", "219 900");
        // Each register takes its end temperature from a different key: 110 shows 224 (905 as
        // /90.5) and 105 shows 208 (880 as /88.0).
        DistillationActivity d = open(110);
        assertEquals(main.getString(R.string.textDistPar), d.getTitle().toString());
        assertEquals("/90.5", text(d, R.id.textEndDistill));
        assertEquals(View.VISIBLE, d.findViewById(R.id.textPID).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.textDelta).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.textViewMixer).getVisibility());
        assertEquals(d.getString(R.string.textProfilePp) + "Steam run", text(d, R.id.textProfile));
        tap(d, "Exit");
        // Exit must bring back the stored main screen before the next open taps its entry again.
        assertTrue(host.until(5000, () -> host.top() == main));

        d = open(105);
        assertEquals("/88.0", text(d, R.id.textEndDistill));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textPID).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textViewMixer).getVisibility());
        assertEquals(R.drawable.distillation, background(d.findViewById(R.id.RelDistillation)));
        assertEquals(d.getString(R.string.textProfilePp) + d.getString(R.string.textNotSelected), text(d, R.id.textProfile));
        tap(d, "Dist. power"); // 105 edits the heads power (219)
        Dialog g = dialog();
        assertEquals("900", text(g, R.id.editValue));
        type(g, R.id.editValue, "950");
        ok();
        settle();
        assertEquals(950, dev.value(219, 0));
        // The written value also lands in the activity's own field, not only on the device.
        assertEquals(950, d.PowerGlvDistil);
    }

    @Test
    public void startNextStatesAndStopWriteTheStateAndTheScreenFollowsTheDevice() {
        set("247 2", "505 34 9", "434 9", "426 9");
        // The first two start attempts are refused, once with No and once by cancelling, to show
        // that neither writes anything.
        DistillationActivity d = open(104);
        Button start = d.findViewById(R.id.buttonStart);
        d.findViewById(R.id.buttonStart).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        d.findViewById(R.id.buttonStart).performClick();
        // Cancelling the dialog, rather than pressing a button, produces the textNoAccept toast;
        // 503 stays 0 and 426 keeps its seeded 9.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        host.run(300);
        assertEquals(d.getString(R.string.textNoAccept), Host.toast());
        assertEquals(0, dev.value(503, 0));
        assertEquals(9, dev.value(426, 0));

        d.findViewById(R.id.buttonStart).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        // A confirmed start writes process 104 to 503 and state 1 to 502, clears 426, and sets 524
        // and 507; StateMachine on the screen follows state 1.
        assertEquals(104, dev.value(503, 0));
        assertEquals(1, dev.value(502, 0));
        assertEquals(0, dev.value(426, 0));
        assertEquals(1, dev.value(524, 0));
        assertEquals(20, dev.value(507, 0));
        assertEquals(1, d.StateMachine);

        set("502 2"); // the device heats up
        // Only the device moving to state 2 relabels the start button to textDistillation, so the
        // test waits for the poll instead of calling settle.
        assertTrue(host.until(20000, () -> start.getText().toString().equals(d.getString(R.string.textDistillation))));
        d.findViewById(R.id.buttonStart).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        // Moving to state 3 also zeroes index 34 of key 505 and key 434, and writes 2000 to 433.
        assertEquals(3, dev.value(502, 0));
        assertEquals(0, dev.value(505, 34));
        assertEquals(0, dev.value(434, 0));
        assertEquals(2000, dev.value(433, 0));
        assertEquals(d.getString(R.string.textZaverhen), start.getText().toString());
        assertEquals(d.getString(R.string.textVodaOn), text(d, R.id.textVoda));

        d.findViewById(R.id.buttonStart).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(4, dev.value(502, 0));
        assertEquals(180, dev.value(427, 0)); // 120 + (FlAvtonom >> 1) * 60
        assertEquals(d.getString(R.string.textOstanov), start.getText().toString());

        // Stop is its own labelled button; once confirmed it writes state 100, and the start
        // button goes back to textStartBeer.
        tap(d, "Stop");
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(100, dev.value(502, 0));
        assertEquals(d.getString(R.string.textStartBeer), start.getText().toString());
        assertEquals(d.getString(R.string.textProcessEnd), text(d, R.id.textProcessName));
    }

    @Test
    public void anotherRunningProcessLocksStartOrOffersTheSwitch() {
        set("503 109", "502 3");
        // Process 109 already running in state 3 disables start, and the process name begins with
        // textNoCurrProc.
        DistillationActivity d = open(104);
        Button start = d.findViewById(R.id.buttonStart);
        assertTrue(!start.isEnabled());
        assertTrue(text(d, R.id.textProcessName).startsWith(d.getString(R.string.textNoCurrProc)));

        set("503 105");
        // When the running process changes to 105, start turns into a switch labelled textPreobr.
        // Confirming it writes 104 to 503 but keeps the current state 3.
        assertTrue(host.until(20000, () -> start.isEnabled()));
        assertEquals(d.getString(R.string.textPreobr), start.getText().toString());
        d.findViewById(R.id.buttonStart).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(104, dev.value(503, 0));
        assertEquals(3, dev.value(502, 0));
        assertEquals(20, dev.value(507, 0));
    }

    @Test
    public void powerControlOpensTheHeaterDialogAndOkSendsPhasesCoefficientsAndTotal() {
        set("314 0 1000", "314 1 1100", "314 2 1200", "315 0 90", "315 1 95", "315 2 100", "201 3300");
        DistillationActivity d = open(104);
        tap(d, "Power");
        Dialog g = dialog();
        assertEquals("1000", text(g, R.id.editPowerPhase1));
        assertEquals("1100", text(g, R.id.editPowerPhase2));
        assertEquals("1200", text(g, R.id.editPowerPhase3));
        assertEquals("90", text(g, R.id.editKtPhase1));
        assertEquals("95", text(g, R.id.editKtPhase2));
        assertEquals("100", text(g, R.id.editKtPhase3));
        assertEquals("3300", text(g, R.id.editPowerTotal));
        type(g, R.id.editPowerPhase1, "2000");
        type(g, R.id.editKtPhase2, "80");
        type(g, R.id.editPowerTotal, "4300");
        // Only the three edited fields change on the device; the asserts show that the untouched
        // phases and coefficients keep their seeded values.
        ok();
        settle();
        assertEquals(2000, dev.value(314, 0));
        assertEquals(1100, dev.value(314, 1));
        assertEquals(1200, dev.value(314, 2));
        assertEquals(90, dev.value(315, 0));
        assertEquals(80, dev.value(315, 1));
        assertEquals(100, dev.value(315, 2));
        assertEquals(4300, dev.value(201, 0));
        // The total also becomes the screen's power limit, shown as /4300W.
        assertEquals("/4300W", text(d, R.id.textPower));
    }

    @Test
    public void valueControlsOpenWithTheCurrentValueAndOkWritesTheirKey() {
        set("220 1500", "246 500", "206 785", "221 -700", "285 600", "253 10", "300 0 5", "300 1 6", "300 2 7",
                "300 3 8", "300 4 9", "518 3", "519 4", "517 5");
        DistillationActivity d = open(104);
        // Each row holds the label or view id, key, index, shown text, typed text, stored value,
        // the view to check and its expected text; a 0 view with null text skips the screen check.
        // Keys in tenths store ten times the typed value (60 becomes 600, 1.1 becomes 11), while
        // whole-number keys store it as typed.
        Object[][] rows = {
                {"Dist. power", 220, 0, "1500", "1800", 1800, 0, null},
                {"Press alarm", 246, 0, "50.0", "60", 600, R.id.textPressAlarm, "/60.0mm"},
                {"End temp", 206, 0, "78.5", "80", 800, R.id.textEndDistill, "/80.0"},
                {"Heat-up end", 221, 0, "70.0", "75", 750, R.id.textEndRazgon, "/75.0"},
                {"TSA max", 285, 0, "60.0", "70", 700, R.id.textTempTSA, "/70.0"},
                {"P corr", 253, 0, "1.0", "2", 20, 0, null},
                {R.id.textVODA, 518, 0, "3", "30", 30, 0, null},
                {R.id.textURV, 519, 0, "4", "40", 40, 0, null},
                {R.id.textGLV, 517, 0, "5", "50", 50, 0, null},
                {"T1 corr", 300, 0, "0.5", "1", 10, 0, null},
                {"T2 corr", 300, 1, "0.6", "1.1", 11, 0, null},
                {"T3 corr", 300, 2, "0.7", "1.2", 12, 0, null},
                {"T4 corr", 300, 3, "0.8", "1.3", 13, 0, null},
                {"T5 corr", 300, 4, "0.9", "1.4", 14, 0, null},
        };
        values(rows);
        // Editing T5 corr also sets the activity's poprT5 field to the stored 14.
        assertEquals(14, d.poprT5);

        set("502 2");
        // The test waits for the polled state 2 before tapping, because in that state End temp
        // edits a different key.
        assertTrue(host.until(20000, () -> d.StateMachine == 2));
        tap(d, "End temp"); // heating up: the pot's end of heat-up, shown and sent negated
        Dialog g = dialog();
        // The dialog shows 75.0 because the Heat-up end row above wrote 750 to 221; typed 80 is
        // then stored as -800.
        assertEquals("75.0", text(g, R.id.editValue));
        type(g, R.id.editValue, "80");
        ok();
        settle();
        assertEquals(-800, dev.value(221, 0));
    }

    @Test
    public void valuesOutOfTheDialogsRangeAreHeldToIt() {
        // No keys are seeded, since only the clamping of typed values is checked.
        DistillationActivity d = open(104);
        tap(d, "Dist. power");
        type(dialog(), R.id.editValue, "99999");
        ok();
        settle();
        // 99999 is held to 21000; on the correction, -50 is held to -125, which is -12.5 in
        // tenths.
        assertEquals(21000, dev.value(220, 0));
        tap(d, "T1 corr");
        type(dialog(), R.id.editValue, "-50");
        ok();
        settle();
        assertEquals(-125, dev.value(300, 0));
        tap(d, "Power");
        Dialog g = dialog();
        type(g, R.id.editPowerPhase2, "40000");
        type(g, R.id.editKtPhase3, "300");
        ok();
        settle();
        // In the power dialog a phase is held to 32000 and a coefficient to 200.
        assertEquals(32000, dev.value(314, 1));
        assertEquals(200, dev.value(315, 2));
    }

    @Test
    public void whileRequestsAreQueuedControlsGiveTheWaitingToast() {
        DistillationActivity d = open(104);
        tap(d, "Read");
        // Read queues a batch of requests, and waiting on isNecess catches the moment they are
        // still pending.
        assertTrue(host.until(5000, () -> d.isNecess > 0));
        tap(d, "Press alarm");
        tap(d, "Power");
        // Both taps made while requests are pending open no dialog and only raise
        // textWaitingObmen; after settle the same control opens its dialog.
        host.run(300);
        assertNull(Host.dialog(d));
        assertEquals(d.getString(R.string.textWaitingObmen), Host.toast());
        settle();
        tap(d, "Press alarm");
        dialog();
    }

    @Test
    public void textsAndMixerOpenTheirDialogsAndOkWritesWhatTheScreenSends() {
        set("231 120", "247 1", "439 745", "UstPower 1500", "201 3000", "223 20", "302 20", "3021 30");
        // Register 110 is used because it shows the PID and delta texts, which 105 hides.
        DistillationActivity d = open(110);
        d.findViewById(R.id.textVoda).performClick();
        Dialog g = dialog();
        assertEquals("120", text(g, R.id.editVolts));
        assertTrue(((CheckBox) g.findViewById(R.id.checkBoxUseAvtonom)).isChecked());
        type(g, R.id.editVolts, "150");
        // Unchecking the autonomy box writes 0 to 247 and 1 to 432, along with the new voltage in
        // 231.
        g.findViewById(R.id.checkBoxUseAvtonom).performClick();
        ok();
        settle();
        assertEquals(150, dev.value(231, 0));
        assertEquals(0, dev.value(247, 0));
        assertEquals(1, dev.value(432, 0));

        d.findViewById(R.id.textPressAtm).performClick();
        g = dialog();
        assertEquals("745", text(g, R.id.editPressAtm));
        type(g, R.id.editPressAtm, "750");
        ok();
        settle();
        assertEquals(750, dev.value(439, 0));
        assertEquals("750 mm Hg", text(d, R.id.textPressAtm));

        d.findViewById(R.id.textPID).performClick();
        g = dialog();
        SeekBar proc = g.findViewById(R.id.seekBarProcPower);
        assertEquals(50, proc.getProgress()); // UstPower * 100 / Power
        // The 70 percent setting is stored as 700 in key 509.
        proc.setProgress(70);
        ok();
        settle();
        assertEquals(700, dev.value(509, 0));

        d.findViewById(R.id.textDelta).performClick();
        g = dialog();
        // 223 is in tenths: 20 shows as 2.0, and typed 3 stores 30 and shows as d 3.0.
        assertEquals("2.0", text(g, R.id.editValue));
        type(g, R.id.editValue, "3");
        ok();
        settle();
        assertEquals(30, dev.value(223, 0));
        assertEquals("d 3.0", text(d, R.id.textDelta));

        tap(d, "Mixer");
        g = dialog();
        assertEquals("20", text(g, R.id.editStab));
        assertEquals("30", text(g, R.id.editReStab));
        type(g, R.id.editStab, "25");
        type(g, R.id.editReStab, "35");
        // With stab 25 and re-stab 35 minutes, the expected values match 406 = (25 + 35) × 60 =
        // 3600 and 414 = 25 × 60 = 1500.
        g.findViewById(R.id.checkBoxOn).performClick();
        ok();
        settle();
        assertEquals(25, dev.value(302, 0));
        assertEquals(35, dev.value(3021, 0));
        assertEquals(3600, dev.value(406, 0));
        assertEquals(1500, dev.value(414, 0));
        assertEquals("25/35" + d.getString(R.string.textMinuteSocrPb), text(d, R.id.textViewMixer));
    }

    @Test
    public void fractionDialogShowsTheTableAndARowEditReachesTheDevice() {
        set("257 2", "312 0 785", "3121 0 1500", "3122 0 30");
        DistillationActivity d = open(104);
        // The table takes its row count from 257, and row n's temperature, power and angle from
        // index n of 312, 3121 and 3122.
        tap(d, "Fraction");
        Dialog table = dialog();
        assertEquals("2", text(table, R.id.editCountTable));
        assertTrue(text(table, R.id.textView01).contains("78.5"));
        // Tapping the second row opens a row editor over the table; the wait spots it as a dialog
        // different from the table.
        table.findViewById(R.id.textView02).performClick();
        assertTrue(host.until(5000, () -> Host.dialog(d) != table));
        Dialog row = Host.dialog(d);
        type(row, R.id.editTemp, "80");
        type(row, R.id.editPower, "1200");
        type(row, R.id.editAngle, "40");
        ok();
        // The row editor's OK only refreshes the table text; the device is checked after the
        // table's own OK and settle. Row 2's 80 is stored as 800 at index 1, while row 1 keeps
        // 785.
        assertTrue(text(table, R.id.textView02).contains("80.0"));
        ok();
        settle();
        assertEquals(2, dev.value(257, 0));
        assertEquals(785, dev.value(312, 0));
        assertEquals(800, dev.value(312, 1));
        assertEquals(1200, dev.value(3121, 1));
        assertEquals(40, dev.value(3122, 1));
    }

    @Test
    public void aSavedLocalProfileLoadsItsValuesBackToTheDevice() {
        set("201 3000", "220 1500", "246 500", "314 1 1100");
        DistillationActivity d = open(104);
        // Saving stores the profile locally in prefs under Dist00, as the name and ~0~0; followed
        // by the values, starting with the seeded 201 and 220.
        tap(d, "Save profile");
        Dialog g = dialog();
        type(g, R.id.editText, "Batch one");
        g.findViewById(R.id.buttonAdd).performClick();
        ListView list = g.findViewById(R.id.listRecept);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ok();
        assertTrue(Host.prefs().getString("Dist00", "").startsWith("Batch one~0~0;3000;1500;"));
        assertEquals(d.getString(R.string.textProfilePp) + "Batch one", text(d, R.id.textProfile));

        set("201 1000", "220 500", "246 100", "314 1 0");
        // The device values were changed after saving, so loading has to write the saved ones
        // back, including indexed key 314 at index 1.
        tap(d, "Load profile");
        g = dialog();
        assertEquals(1, ((ListView) g.findViewById(R.id.listRecept)).getCount());
        ok();
        settle();
        assertEquals(3000, dev.value(201, 0));
        assertEquals(1500, dev.value(220, 0));
        assertEquals(500, dev.value(246, 0));
        assertEquals(1100, dev.value(314, 1));
    }

    @Test
    public void exitClosesTheScreenAndTheMainScreenPollsAgain() {
        // Seeding 503 104 and 502 3 after opening lets the main screen show textStarting followed
        // by the distillation name once it polls again.
        DistillationActivity d = open(104);
        set("503 104", "502 3");
        tap(d, "Exit");
        // The distillation screen must also be destroyed, not just covered by the main screen.
        assertTrue(host.until(5000, () -> host.top() == main && d.isDestroyed()));
        assertTrue(host.until(30000, () -> text(main, R.id.textNameProcess)
                .equals(main.getString(R.string.textStarting) + main.getString(R.string.textDistillProc))));
    }
}
