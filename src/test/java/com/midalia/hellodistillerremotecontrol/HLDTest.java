/*
 * Exercises the mash screen the way a user does. open seeds device keys, calls host.connect, taps
 * the main-screen entry for process 114, 108 or 113, and by default waits for the screen's first
 * reads. Each test then taps views or labelled buttons and answers dialogs, checking the device
 * through held and the screen through shows. next holds the start-and-confirm sequence shared by
 * the step tests and asserts the exact confirm message before answering Yes.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The mash screen (HLDActivity: 114, 108, 113) against the device stand-in, driven the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class HLDTest extends WithStandIn {

    /** Opens the screen for a process the way its main-screen entry does; waits for the first reads unless wait is false. */
    HLDActivity open(int process, boolean wait, String... set) {
        // The seeds are applied before connecting, so the first reads already see them.
        for (String s : set) dev.apply("set " + s);
        dev.apply("set 226 1"); // the last key the screen reads on opening
        MainActivity main = host.connect();
        assertTrue(host.until(20000, () -> main.timeInit == 0)); // the main screen's start-up reads are queued
        // Processes 114, 108 and 113 each map to their own main-screen entry; any other number
        // taps nothing, and the wait for HLDActivity fails.
        if (process == 114) main.clickHLD(null);
        if (process == 108) main.clickZerno(null);
        if (process == 113) main.clickMuka(null);
        assertTrue(host.until(20000, () -> host.top() instanceof HLDActivity));
        HLDActivity a = (HLDActivity) host.top();
        // BeepStateProcess == 1 together with idle marks that the opening reads are answered. With
        // wait false, the caller gets the screen while requests are still queued.
        if (wait) assertTrue(host.until(60000, () -> a.BeepStateProcess == 1) && idle(a));
        return a;
    }

    /** Taps the start control, checks the confirm message and answers Yes. */
    void next(HLDActivity a, View control, String msg) {
        // The control has to be tapped while nothing is pending; otherwise, as the last tests
        // show, the screen gives the waiting toast instead of a dialog.
        assertTrue(idle(a));
        control.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The whole message is compared, so each step's wording is part of what the step tests
        // check.
        assertEquals(msg, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openShowsTheStageTableAndReadReadsAgain() {
        // 302 10 and 3021 5 show as 10/5 min on the mixer; 512 985 shows as 98.5, 259 63 as 63.0
        // and 205 10 as /1.0.
        HLDActivity a = open(114, true, "201 3000", "UstPower 1500", "302 10", "3021 5", "temps4 0", "259 63", "260 65",
                "512 985", "514 90", "513 60", "261 30", "205 10", "503 114", "502 1");
        String min = a.getString(R.string.textMinuteSocrPb);
        assertEquals(a.getString(R.string.textHLDZatorProc), a.getTitle().toString());
        String[][] want = {{"textPower", "/3000W"}, {"textPowerBeer", "1500"}, {"textViewMixer", "10/5" + min},
                {"textTemp1", "20.5"}, {"textTemp5", "22.5"}, {"textIsp1", "63.0"}, {"textIsp2", "65.0"}, {"textIsp3", "98.5"},
                {"textIsp4", "90" + min}, {"textIsp5", "60" + min}, {"textIsp6", "30.0"}, {"textDelta", "/1.0"},
                {"textTemp1Need", "/63.0"}, {"textProcessName", a.getString(R.string.textHLD15) + "63.0."},
                {"buttonStart", a.getString(R.string.textPropusk)}, {"textVoda", a.getString(R.string.textVodaOff)}};
        // Each view is looked up by its resource name, which also serves as the assert message.
        for (String[] w : want) assertEquals(w[0], w[1], text(a, a.getResources().getIdentifier(w[0], "id", a.getPackageName())));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textTemp4).getVisibility());
        assertFalse(a.findViewById(R.id.textStep1).isEnabled()); // 114 has no grain steps
        assertTrue(a.findViewById(R.id.textStep6).isEnabled());
        // The clock must have started counting by the time the opening reads finish, but still
        // reads under ten minutes.
        assertTrue(text(a, R.id.textClock).matches("00:0\\d:\\d\\d") && !text(a, R.id.textClock).equals("00:00:00"));

        dev.apply("set 509 55");
        button(a.findViewById(R.id.RelHLD), "Read").performClick();
        // Read fetches 509 again into KtT; the wait ends when 55 arrives.
        assertTrue(host.until(20000, () -> a.KtT == 55));
    }

    @Test
    public void grainMashRunsThroughItsStepsAndStops() {
        // For 108, start writes 503 108 and state 1, then each confirmed Yes moves 502 one step
        // forward.
        HLDActivity a = open(108, true, "259 63", "260 65");
        View start = a.findViewById(R.id.buttonStart);
        next(a, start, a.getString(R.string.textStartingQuestion) + a.getString(R.string.textZatorZernoProc) + " ?");
        held(503, 0, 108);
        held(502, 0, 1);
        shows(a, R.id.textProcessName, a.getString(R.string.textHLD15) + "63.0.");
        next(a, start, a.getString(R.string.textToNextStateQest));
        held(502, 0, 2);
        shows(a, R.id.textProcessName, a.getString(R.string.textHLD16) + a.getString(R.string.textHLD17));
        assertEquals(a.getString(R.string.textVneseno), text(a, R.id.buttonStart));
        next(a, start, a.getString(R.string.textHLD42));
        held(502, 0, 3);
        shows(a, R.id.textProcessName, a.getString(R.string.textHLD18) + "65.0" + a.getString(R.string.textHLD19));
        next(a, start, a.getString(R.string.textToNextStateQest));
        held(502, 0, 4);
        // Entering state 4 writes 900 to 405, which textIsp2 shows as (900).
        assertEquals(900, dev.value(405, 0));
        shows(a, R.id.textIsp2, "(900)");
        dev.apply("set 502 7"); // cooling for the malt: the next step is adding it
        shows(a, R.id.buttonStart, a.getString(R.string.textPropusk));
        next(a, start, a.getString(R.string.textToNextStateQest));
        held(502, 0, 8);
        // Stop is a labelled button inside RelHLD; it asks textEmergencyStop and writes state 100.
        next(a, button(a.findViewById(R.id.RelHLD), "Stop"), a.getString(R.string.textEmergencyStop));
        held(502, 0, 100);
        shows(a, R.id.textProcessName, a.getString(R.string.textProcessEnd));
    }

    @Test
    public void flourMashGoesFromGrainAddedToSaccharification() {
        // 113 opened in state 2 enables the first step text but not the third, and its start goes
        // straight to state 9.
        HLDActivity a = open(113, true, "503 113", "502 2");
        assertFalse(a.findViewById(R.id.textStep3).isEnabled());
        assertTrue(a.findViewById(R.id.textStep1).isEnabled());
        next(a, a.findViewById(R.id.buttonStart), a.getString(R.string.textHLD42));
        held(502, 0, 9);
        assertEquals(900, dev.value(405, 0));
        // The message carries the 900 seconds written to 405.
        shows(a, R.id.textProcessName, a.getString(R.string.textHLD31) + "900" + a.getString(R.string.textSecSocrPb));
    }

    @Test
    public void heaterPowerDialogOpensWithTheDeviceValuesMeasuresAndWrites() {
        // Index 2 of 408 is the reading that Measure3 shows as 1800 W.
        HLDActivity a = open(114, true, "314 0 1000", "314 1 1100", "314 2 1200", "315 0 90", "315 1 95", "315 2 100",
                "201 3000", "408 2 1800");
        Dialog d = tap(a, R.id.textPower);
        int[] ids = {R.id.editPowerPhase1, R.id.editPowerPhase2, R.id.editPowerPhase3, R.id.editPowerTotal,
                R.id.editKtPhase1, R.id.editKtPhase2, R.id.editKtPhase3};
        String[] was = {"1000", "1100", "1200", "3000", "90", "95", "100"};
        for (int i = 0; i < ids.length; i++) assertEquals(was[i], text(d, ids[i]));
        d.findViewById(R.id.buttonMeasure3).performClick();
        // The measurement comes back through the queue, so the test waits rather than checking at
        // once.
        assertTrue(host.until(20000, () -> text(d, R.id.textMeasure3).equals("1800 W")));

        ((EditText) d.findViewById(R.id.editPowerPhase3)).setText("1400");
        ((EditText) d.findViewById(R.id.editPowerTotal)).setText("3500");
        // The minus button lowers the first coefficient by one, from 90 to 89; the untouched phase
        // 1 stays 1000.
        d.findViewById(R.id.buttonMinusKt1).performClick();
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(314, 2, 1400);
        held(315, 0, 89);
        held(201, 0, 3500);
        assertEquals(1000, dev.value(314, 0));
        // The new total also becomes the screen's limit, shown as /3500W.
        shows(a, R.id.textPower, "/3500W");
    }

    @Test
    public void valueDialogsOpenWithTheValueWriteItAndHoldItToTheRange() {
        // view, key, nPopr, value on the device, what the dialog shows, what is typed, what is written
        Object[][] rows = {
                {R.id.textTemp1, 300, 0, 3, "0.3", "20", 125},
                {R.id.textTemp2, 300, 1, 4, "0.4", "0.7", 7},
                {R.id.textTemp3, 300, 2, 5, "0.5", "-0.2", -2},
                {R.id.textTemp4, 300, 3, 6, "0.6", "1.1", 11},
                {R.id.textTemp5, 300, 4, 7, "0.7", "-20", -125},
                {R.id.textTemp1Need, 261, 0, 30, "30", "28", 28},
                {R.id.textTemp2Need, 221, 0, -785, "78.5", "80", -800}, // edited as a magnitude, the sign is kept
                {R.id.textDelta, 205, 0, 10, "1.0", "100", 900},
                {R.id.textIsp1, 259, 0, 63, "63", "130", 125},
                {R.id.textIsp2, 260, 0, 65, "65", "66", 66},
                {R.id.textIsp3, 512, 0, 985, "98.5", "99", 990},
                {R.id.textIsp4, 514, 0, 90, "90", "100", 100},
                {R.id.textIsp5, 513, 0, 60, "60", "70", 70},
                {R.id.textIsp6, 261, 0, 28, "28", "31", 31},
        };
        // Key 261 appears in two rows, so it ends at 28 here; the next line resets it to 30 so
        // that the first 261 row opens with 30.
        for (Object[] r : rows) dev.apply("set " + r[1] + " " + r[2] + " " + r[3]);
        dev.apply("set 261 30");
        HLDActivity a = open(114, true);
        for (Object[] r : rows) {
            Dialog d = tap(a, (int) r[0]);
            assertEquals(a.getResources().getResourceEntryName((int) r[0]), r[4], text(d, R.id.editValue));
            ((EditText) d.findViewById(R.id.editValue)).setText((String) r[5]);
            host.press(a, DialogInterface.BUTTON_POSITIVE);
            // The clamped rows are held to their limits: the corrections to 125 and -125, textIsp1
            // to 125, and delta to 900 (90.0).
            held((int) r[1], (int) r[2], (int) r[6]);
        }
        shows(a, R.id.textIsp1, "125.0");
        shows(a, R.id.textIsp3, "99.0");
        shows(a, R.id.textDelta, "/90.0");
        // textTemp2Need keeps the sign negative on the device but shows the magnitude, /80.0.
        shows(a, R.id.textTemp2Need, "/80.0");
    }

    @Test
    public void pidDialogWritesRegulationAndBoilPower() {
        // The sliders show 309 index 0 (seekBarKP) and index 2 (seekBarKD) offset by 128, so 5
        // reads as 133 and -2 as 126.
        HLDActivity a = open(114, true, "201 3000", "UstPower 1500", "309 0 5", "309 1 3", "309 2 -2", "249 20", "229 2500");
        Dialog d = tap(a, R.id.textPowerBeer);
        assertEquals(50, ((SeekBar) d.findViewById(R.id.seekBarProcPower)).getProgress()); // 1500 of 3000 W
        assertEquals(133, ((SeekBar) d.findViewById(R.id.seekBarKP)).getProgress());
        assertEquals(126, ((SeekBar) d.findViewById(R.id.seekBarKD)).getProgress());
        assertEquals(20, ((SeekBar) d.findViewById(R.id.seekBarPIDTime)).getProgress());
        assertEquals("2500", text(d, R.id.editPower));
        d.findViewById(R.id.buttonPlus10Power).performClick();
        ((EditText) d.findViewById(R.id.editPower)).setText("2650"); // not confirmed: moving a slider keeps it
        ((SeekBar) d.findViewById(R.id.seekBarKP)).setProgress(134);
        // Moving KP to 134 writes 134 - 128 = 6 to 309 index 0; index 2 and key 249 keep their
        // values.
        d.findViewById(R.id.checkBoxRZG).performClick();
        // The default locale is switched only around the OK click and restored in finally, so
        // later tests keep their own locale.
        Locale was = Locale.getDefault();
        Locale.setDefault(new Locale("tr")); // OK finds its screen in any language
        try {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            Locale.setDefault(was);
        }
        // The typed 2650 survives both the earlier +10 click and the slider move; the power
        // slider's 50 percent is written as 500 to 509.
        held(229, 0, 2650);
        held(226, 0, 33);
        held(509, 0, 500);
        assertEquals(6, dev.value(309, 0));
        assertEquals(-2, dev.value(309, 2));
        assertEquals(20, dev.value(249, 0));
    }

    @Test
    public void mixerAndWaterDialogsWrite() {
        // 231 120 fills the voltage field, and 247 3 makes the autonomy box start checked.
        HLDActivity a = open(114, true, "302 10", "3021 5", "231 120", "247 3");
        Dialog d = tap(a, R.id.textViewMixer);
        assertEquals("10", text(d, R.id.editStab));
        assertEquals("5", text(d, R.id.editReStab));
        d.findViewById(R.id.buttonPlusTimeStab).performClick();
        d.findViewById(R.id.checkBoxOn).performClick();
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(302, 0, 11);
        // The plus button raises stab from 10 to 11 minutes, so 404 = (11 + 5) × 60 = 960 and 414
        // = 11 × 60 = 660.
        held(404, 0, 960);
        held(414, 0, 660);
        shows(a, R.id.textViewMixer, "11/5" + a.getString(R.string.textMinuteSocrPb));

        d = tap(a, R.id.textVoda);
        scaled(a, d, R.layout.input_edit_nastr_voda, R.id.editVolts);
        assertEquals("120", text(d, R.id.editVolts));
        assertTrue(((CheckBox) d.findViewById(R.id.checkBoxUseAvtonom)).isChecked());
        d.findViewById(R.id.buttonMinusNapr).performClick();
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        // The minus button lowers 120 by 5 to 115; 432 gets 1, and 247 keeps 3 because the box is
        // left checked.
        held(231, 0, 115);
        held(432, 0, 1);
        assertEquals(3, dev.value(247, 0));
    }

    @Test
    public void profileIsSavedLocallyAndLoadedBack() {
        HLDActivity a = open(114, true, "201 3000", "259 63");
        // After Mash one is added it is the only list entry, and it is selected as item 0 before
        // OK.
        Dialog d = tap(a, button(a.findViewById(R.id.RelHLD), "Save profile"));
        ((EditText) d.findViewById(R.id.editText)).setText("Mash one");
        d.findViewById(R.id.buttonAdd).performClick();
        ListView list = d.findViewById(R.id.listRecept);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.textProfilePp) + "Mash one", text(a, R.id.textProfile));

        // 201 and 259 are changed before loading, so the load must write the saved 3000 and 63
        // back.
        dev.apply("set 201 1000");
        dev.apply("set 259 50");
        d = tap(a, button(a.findViewById(R.id.RelHLD), "Load profile"));
        assertEquals(1, ((ListView) d.findViewById(R.id.listRecept)).getCount());
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(201, 0, 3000);
        held(259, 0, 63);
        shows(a, R.id.textPower, "/3000W");
    }

    @Test
    public void exitClosesTheScreenAndTheMainScreenPollsAgain() {
        // 425 feeds the main screen's voltage text; changing it after exit shows that the main
        // screen polls again.
        HLDActivity a = open(114, true, "425 230");
        button(a.findViewById(R.id.RelHLD), "Exit").performClick();
        assertTrue(host.until(5000, () -> host.top() instanceof MainActivity));
        MainActivity main = (MainActivity) host.top();
        dev.apply("set 425 220");
        assertTrue(host.until(30000, () -> text(main, R.id.textMaxVoltsOut).equals("220 V")));
    }

    @Test
    public void dialogsWaitWhileRequestsAreQueuedAndAnotherProcessBlocksStart() {
        // With wait false the opening reads are still pending, so the power tap hits the waiting
        // state; process 104 is seeded as running in state 2.
        HLDActivity a = open(114, false, "503 104", "502 2");
        assertTrue(host.until(20000, () -> a.isNecess > 0));
        a.findViewById(R.id.textPower).performClick();
        host.run(200);
        assertEquals(a.getString(R.string.textWaitingObmen), Host.toast());
        assertNull(Host.dialog(a));

        // Once idle, start stays disabled because another process is running, and the name joins
        // textNoCurrProc, this screen's process text and textNoCurrProcStop.
        assertTrue(host.until(60000, () -> a.BeepStateProcess == 1) && idle(a));
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        assertEquals(a.getString(R.string.textNoCurrProc) + a.getString(R.string.textHLDZatorProc) + a.getString(R.string.textNoCurrProcStop),
                text(a, R.id.textProcessName));
    }

    @Test
    public void stepControlsEditWhatTheStepNeeds() {
        // State 6 is the boil step; 405 1200 and 228 2000 seed its time left and its boil power.
        HLDActivity a = open(114, true, "503 114", "502 6", "405 1200", "228 2000");
        // On the boil step the power control edits the boil power and the boil row its time left.
        Dialog d = tap(a, R.id.textPowerBeer);
        assertEquals("2000", text(d, R.id.editValue));
        ((EditText) d.findViewById(R.id.editValue)).setText("2200");
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(228, 0, 2200);
        d = tap(a, R.id.textIsp4);
        assertEquals("1200", text(d, R.id.editValue));
        ((EditText) d.findViewById(R.id.editValue)).setText("600");
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(405, 0, 600);
        shows(a, R.id.textIsp4, "(600)");
        // On step 1 the target temperature control edits the grain addition temperature.
        dev.apply("set 502 1");
        // 259 is never seeded in this test, so the step-1 message shows 0.0.
        shows(a, R.id.textProcessName, a.getString(R.string.textHLD15) + "0.0.");
        d = tap(a, R.id.textTemp1Need);
        ((EditText) d.findViewById(R.id.editValue)).setText("62");
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(259, 0, 62);
    }
}
