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
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The NBK screen (process 112) against the device stand-in, driven the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class NBKTest extends WithStandIn {

    /** Opens the screen from the main screen; waits for its first reads unless wait is false. */
    NBKActivity open(boolean wait) {
        // The wait below watches tEndNBK for this same 975. stateBranches also relies on it,
        // reading it back as 97.5.
        dev.apply("set 286 975"); // the last key the screen reads on opening
        MainActivity main = host.connect();
        assertTrue(host.until(20000, () -> main.timeInit == 0)); // the main screen's start-up reads are queued
        // clickNBK is called directly with a null view. The activity it starts joins the host's
        // stack only when a host step launches the started intent.
        main.clickNBK(null);
        assertTrue(host.until(20000, () -> host.top() instanceof NBKActivity));
        NBKActivity a = (NBKActivity) host.top();
        // Up to 60 s are allowed because the opening reads go through the queue, and 975 in
        // tEndNBK marks that the last of them has been answered.
        if (wait) assertTrue(host.until(60000, () -> a.tEndNBK == 975) && idle(a));
        return a;
    }

    void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** The confirm dialog the screen shows; its message must be msg. */
    AlertDialog confirm(String msg) {
        // getLatestDialog returns the most recently created dialog, so confirm must come right
        // after the click that opens the question.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(msg, shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void openShowsTheDeviceAndReadReadsAgain() {
        // Entries are "key value" or "key index value"; a few keys are names such as U_MPX5010
        // rather than numbers.
        String[] set = {"201 3000", "221 785", "246 500", "302 10", "3021 5", "439 745", "274 935", "529 157",
                "U_MPX5010 123", "UstPower 1500", "U_UROVEN 40", "U_VODA 60", "temps4 0", "503 112", "502 1"};
        for (String s : set) dev.apply("set " + s);
        NBKActivity a = open(true);
        assertEquals(a.getString(R.string.textNBK), a.getTitle().toString());
        // Traced pairs: 221 785 gives "/78.5", 246 500 gives "/50.0mm", 302 10 with 3021 5 gives
        // "10/5" plus the minute suffix, U_MPX5010 123 gives "12.3", 274 935 gives "93.50" and 529
        // 157 gives "78.50".
        String[][] want = {{"textPower", "/3000W"}, {"textPowerDistill", "1500"}, {"textEndRazgon", "/78.5"},
                {"textViewMixer", "10/5" + a.getString(R.string.textMinuteSocrPb)}, {"textTemp1", "20.5"},
                {"textTemp5", "22.5"}, {"textPress", "12.3"}, {"textPressAlarm", "/50.0mm"}, {"textPressAtm", "745 mm Hg"},
                {"textURV", "40"}, {"textVODA", "60"}, {"textTempDeflNBK", a.getString(R.string.textNBKVerh) + ": 93.50"},
                {"textTempProliv", a.getString(R.string.textMinimum) + ": 78.50"}, {"textSpeed", a.getString(R.string.textNBK3)},
                {"textProcessName", a.getString(R.string.textNBK5)}, {"buttonStart", a.getString(R.string.textStartBeer)}};
        // Ids are looked up by entry name; getIdentifier returns 0 for a name that no longer
        // exists, and the failing assertion is labelled with that name.
        for (String[] w : want) assertEquals(w[0], w[1], text(a, a.getResources().getIdentifier(w[0], "id", a.getPackageName())));
        // With temps4 seeded as 0, the fourth temperature is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textTemp4).getVisibility());
        // The screen clock must have started, yet read under ten minutes.
        assertTrue(text(a, R.id.textClock).matches("00:0\\d:\\d\\d") && !text(a, R.id.textClock).equals("00:00:00"));

        // A changed device value shows only after Read fetches it again: 900 becomes "90.00".
        dev.apply("set 274 900");
        button(a.findViewById(R.id.RelNBK), "Read").performClick();
        shows(a, R.id.textTempDeflNBK, a.getString(R.string.textNBKVerh) + ": 90.00");
    }

    @Test
    public void startNextStatesAndStop() {
        dev.apply("set 221 785");
        NBKActivity a = open(true);
        a.findViewById(R.id.buttonStart).performClick();
        confirm(a.getString(R.string.textStartingQuestion) + a.getString(R.string.textNBK) + "?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming Start writes these four values in turn; 503 takes the screen's process number
        // 112.
        held(503, 0, 112);
        held(524, 0, 1);
        held(502, 0, 1);
        held(507, 0, 20);

        dev.apply("set 502 2"); // the device reports the next state
        // The state-2 name carries the 78.5 seeded through 221 785.
        shows(a, R.id.textProcessName, a.getString(R.string.textNBK6) + "78.5" + a.getString(R.string.textNBK7));
        assertEquals(a.getString(R.string.textNSB), text(a, R.id.buttonStart));
        assertTrue(idle(a));
        // In state 2 Start becomes the textNSB action; once confirmed, it writes 433 = 2000 and
        // moves 502 to 3, whose name is textNBK9 with the water shown on.
        a.findViewById(R.id.buttonStart).performClick();
        confirm(a.getString(R.string.textNBK14)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        held(433, 0, 2000);
        held(502, 0, 3);
        shows(a, R.id.textProcessName, a.getString(R.string.textNBK9));
        assertEquals(a.getString(R.string.textVodaOn), text(a, R.id.textVoda));

        dev.apply("set 502 7"); // a running state: Start ends the process, as in states 4 to 6
        shows(a, R.id.buttonStart, a.getString(R.string.textEnded));
        assertTrue(idle(a));
        // Both Start in a running state and the Stop button ask textEmergencyStop and write 502 =
        // 100; the second press shows Stop writes 100 again when it is already there.
        a.findViewById(R.id.buttonStart).performClick();
        confirm(a.getString(R.string.textEmergencyStop)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        held(502, 0, 100);

        assertTrue(idle(a));
        button(a.findViewById(R.id.RelNBK), "Stop").performClick();
        confirm(a.getString(R.string.textEmergencyStop)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        held(502, 0, 100);
        shows(a, R.id.textProcessName, a.getString(R.string.textProcessEnd));
    }

    @Test
    public void heaterPowerDialogOpensWithTheDeviceValuesMeasuresAndWrites() {
        // 314 and 315 hold one value per phase at indexes 0 to 2, 201 holds the total, and 408
        // index 1 holds what the second measure button reads.
        String[] set = {"314 0 1000", "314 1 1100", "314 2 1200", "315 0 90", "315 1 95", "315 2 100", "201 3000", "408 1 2500"};
        for (String s : set) dev.apply("set " + s);
        NBKActivity a = open(true);
        Dialog d = tap(a, R.id.textPower);
        int[] ids = {R.id.editPowerPhase1, R.id.editPowerPhase2, R.id.editPowerPhase3, R.id.editPowerTotal,
                R.id.editKtPhase1, R.id.editKtPhase2, R.id.editKtPhase3};
        String[] was = {"1000", "1100", "1200", "3000", "90", "95", "100"};
        // The dialog opens with device values in the order of ids: three phase powers, the total,
        // then three coefficients.
        for (int i = 0; i < ids.length; i++) assertEquals(was[i], text(d, ids[i]));

        click(d, R.id.buttonMeasure2);
        // The measurement arrives only after a round trip, so it is waited for: 2500 shows as
        // "2500 W".
        assertTrue(host.until(20000, () -> text(d, R.id.textMeasure2).equals("2500 W")));

        ((EditText) d.findViewById(R.id.editPowerPhase1)).setText("1500");
        ((EditText) d.findViewById(R.id.editPowerTotal)).setText("3600");
        // buttonPlusKt2 raises the second coefficient by one, 95 to 96. The fields left alone keep
        // their device values, as the checks of 314 index 1 and 315 index 2 show.
        click(d, R.id.buttonPlusKt2);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(314, 0, 1500);
        held(315, 1, 96);
        held(201, 0, 3600);
        assertEquals(1100, dev.value(314, 1));
        assertEquals(100, dev.value(315, 2));
        // The screen's power text follows the new total, "/3600W".
        shows(a, R.id.textPower, "/3600W");
    }

    @Test
    public void valueDialogsOpenWithTheValueWriteItAndHoldItToTheRange() {
        // view, key, nPopr, value on the device, what the dialog shows, what is typed, what is written
        Object[][] rows = {
                {R.id.textPowerDistill, 254, 0, 2000, "2000", "30000", 21000},
                {R.id.textPressAlarm, 246, 0, 500, "50.0", "60", 600},
                {R.id.textEndRazgon, 221, 0, 785, "78.5", "80", 800},
                {R.id.textPress, 253, 0, 5, "0.5", "-1.5", -15},
                {R.id.textTemp1, 300, 0, 3, "0.3", "20", 125},
                {R.id.textTemp2, 300, 1, 4, "0.4", "0.7", 7},
                {R.id.textTemp3, 300, 2, 5, "0.5", "-0.2", -2},
                {R.id.textTemp4, 300, 3, 6, "0.6", "1.1", 11},
                {R.id.textTemp5, 300, 4, 7, "0.7", "-20", -125},
                {R.id.textTempDeflNBK, 274, 0, 935, "93.5", "95", 950},
                {R.id.textTempProliv, 529, 0, 157, "78.5", "80", 160},
                {R.id.textURV, 519, 0, 100, "100", "300", 254},
                {R.id.textVODA, 518, 0, 110, "110", "120", 120},
                {R.id.textGLV, 517, 0, 130, "130", "140", 140},
        };
        // Every row is seeded at its own key and index before opening, so each dialog starts from
        // a known device value.
        for (Object[] r : rows) dev.apply("set " + r[1] + " " + r[2] + " " + r[3]);
        NBKActivity a = open(true);
        for (Object[] r : rows) {
            Dialog d = tap(a, (int) r[0]);
            // Traced rows: 246's 500 shows 50.0, and 60 typed writes 600. 253's -1.5 writes -15.
            // The temperature corrections stop at ±125, so 20 and -20 write 125 and -125. Power
            // 30000 writes 21000, and 519 stops at 254. 529 counts halves: 157 shows 78.5, and 80
            // writes 160.
            assertEquals(a.getResources().getResourceEntryName((int) r[0]), r[4], text(d, R.id.editValue));
            ((EditText) d.findViewById(R.id.editValue)).setText((String) r[5]);
            host.press(a, DialogInterface.BUTTON_POSITIVE);
            held((int) r[1], (int) r[2], (int) r[6]);
        }
        // After all the writes, the screen texts show the new values without another read.
        shows(a, R.id.textPressAlarm, "/60.0mm");
        shows(a, R.id.textEndRazgon, "/80.0");
        shows(a, R.id.textTempDeflNBK, a.getString(R.string.textNBKVerh) + ": 95.00");
        shows(a, R.id.textTempProliv, a.getString(R.string.textMinimum) + ": 80.00");
    }

    @Test
    public void speedDialogWritesPumpPressuresAndDeflegmatorTemperature() {
        String[] set = {"411 50", "264 80", "265 15", "266 12", "267 9", "274 935"};
        for (String s : set) dev.apply("set " + s);
        NBKActivity a = open(true);
        Dialog d = tap(a, R.id.textSpeed);
        scaled(a, d, R.layout.input_edit_nbk, R.id.editPower);
        // For 411 50 the power field shows "40.0%". The seek bars show 264, 265 and 266 as seeded,
        // and with 267 at 9 the Hi radio is checked.
        assertEquals("40.0%", text(d, R.id.editPower));
        assertEquals("93.5", text(d, R.id.editTempNBK));
        assertEquals(80, ((SeekBar) d.findViewById(R.id.seekBarProcPower)).getProgress());
        assertEquals(15, ((SeekBar) d.findViewById(R.id.seekBarKP)).getProgress());
        assertEquals(12, ((SeekBar) d.findViewById(R.id.seekBarPIDTime)).getProgress());
        assertTrue(((RadioButton) d.findViewById(R.id.radioHi)).isChecked());

        // +10 power takes 411 from 50 to 60. One +10 step and two single steps move the
        // deflegmator temperature by 1.0 and 0.2, from 93.5 to 94.7.
        click(d, R.id.buttonPlus10Power);
        click(d, R.id.buttonPlus10TempNBK);
        click(d, R.id.buttonPlusTempNBK);
        click(d, R.id.buttonPlusTempNBK);
        click(d, R.id.switchUprNBK);
        click(d, R.id.radioCHIM);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(411, 0, 60);
        held(274, 0, 947); // as shown: 94.7, not a tenth less
        // 9 is 8 + 1; putting 5 in place of 1 gives 8 + 5 = 13.
        held(267, 0, 13); // mode bits 1 (Hi) replaced by 5 (CHIM), bit 3 kept
        // The PID values that were not touched are not changed on the device.
        assertEquals(80, dev.value(264, 0));
        assertEquals(15, dev.value(265, 0));
        assertEquals(12, dev.value(266, 0));
        shows(a, R.id.textTempDeflNBK, a.getString(R.string.textNBKVerh) + ": 94.70");
    }

    @Test
    public void mixerDialogWritesTimesAndStartsTheMixer() {
        dev.apply("set 302 10");
        dev.apply("set 3021 5");
        NBKActivity a = open(true);
        Dialog d = tap(a, R.id.textViewMixer);
        assertEquals("10", text(d, R.id.editStab));
        assertEquals("5", text(d, R.id.editReStab));
        // The plus button takes the stabilisation time from 10 to 11. Ticking checkBoxOn makes the
        // save also write 406 and 414, while 3021 stays 5.
        click(d, R.id.buttonPlusTimeStab);
        click(d, R.id.checkBoxOn);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(302, 0, 11);
        held(406, 0, 960);
        held(414, 0, 660);
        assertEquals(5, dev.value(3021, 0));
        shows(a, R.id.textViewMixer, "11/5" + a.getString(R.string.textMinuteSocrPb));
    }

    @Test
    public void waterDialogWritesValveSettings() {
        dev.apply("set 231 120");
        dev.apply("set 247 3");
        NBKActivity a = open(true);
        Dialog d = tap(a, R.id.textVoda);
        // 231 120 fills the voltage field, and 247 3 gives a ticked autonomous box and seek bar
        // progress 1.
        assertEquals("120", text(d, R.id.editVolts));
        assertTrue(((CheckBox) d.findViewById(R.id.checkBoxUseAvtonom)).isChecked());
        assertEquals(1, ((SeekBar) d.findViewById(R.id.seekBarTimeVoda)).getProgress());
        // Plus raises 120 to 125. Unticking autonomous takes 247 from 3 to 2, and the save also
        // writes 432 = 1.
        click(d, R.id.buttonPlusNapr);
        click(d, R.id.checkBoxUseAvtonom);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(231, 0, 125);
        held(247, 0, 2);
        held(432, 0, 1);
    }

    @Test
    public void pressureDialogWritesAtmosphericPressureAndCorrections() {
        String[] set = {"439 745", "277 10", "283 3", "284 4"};
        for (String s : set) dev.apply("set " + s);
        NBKActivity a = open(true);
        Dialog d = tap(a, R.id.textPressAtm);
        assertEquals("745", text(d, R.id.editPressAtm));
        assertEquals("10", text(d, R.id.editTimePress));
        assertEquals("3", text(d, R.id.editProc1));
        assertEquals("4", text(d, R.id.editProc2));
        // With these values the manual pressure radio is checked.
        assertTrue(((RadioButton) d.findViewById(R.id.radioPressManual)).isChecked());
        // Plus takes 745 to 746 and the first correction from 3 to 4; 277 and the second
        // correction stay as seeded.
        click(d, R.id.buttonPlusAtm);
        click(d, R.id.switchNastrPressAtm);
        click(d, R.id.buttonPlusProc1);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(439, 0, 746);
        held(283, 0, 4);
        assertEquals(10, dev.value(277, 0));
        assertEquals(4, dev.value(284, 0));
        shows(a, R.id.textPressAtm, "746 mm Hg");
    }

    @Test
    public void fractionDialogWritesTheTable() {
        NBKActivity a = open(true);
        // tap is given the Fraction button found by its label inside RelNBK; the table starts with
        // count 1.
        Dialog d = tap(a, button(a.findViewById(R.id.RelNBK), "Fraction"));
        assertEquals("1", text(d, R.id.editCountTable));
        click(d, R.id.buttonPlusCountTable);
        click(d, R.id.textView01);
        // Tapping the first row opens a second dialog for that row, so the test waits until the
        // open dialog is no longer the table.
        assertTrue(host.until(5000, () -> Host.dialog(a) != d));
        Dialog row = Host.dialog(a);
        ((EditText) row.findViewById(R.id.editTemp)).setText("78.5");
        ((EditText) row.findViewById(R.id.editPower)).setText("1500");
        ((AlertDialog) row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        // The count becomes 2 in 257, and the row's 78.5 and 1500 go to 312 and 3121.
        held(257, 0, 2);
        held(312, 0, 785);
        held(3121, 0, 1500);
        Dialog again = tap(a, button(a.findViewById(R.id.RelNBK), "Fraction")); // opens with what the screen holds
        assertEquals("2", text(again, R.id.editCountTable));
    }

    @Test
    public void profileIsSavedLocallyAndLoadedBack() {
        dev.apply("set 201 3000");
        dev.apply("set 411 50");
        NBKActivity a = open(true);
        // The profile is saved under the typed name: Add puts it in the list, and clicking row 0
        // selects it before Yes.
        Dialog d = tap(a, button(a.findViewById(R.id.RelNBK), "Save profile"));
        ((EditText) d.findViewById(R.id.editText)).setText("Wash one");
        click(d, R.id.buttonAdd);
        ListView list = d.findViewById(R.id.listRecept);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.textProfilePp) + "Wash one", text(a, R.id.textProfile));

        // The device values are changed after saving, so loading must write the saved 3000 and 50
        // back.
        dev.apply("set 201 1000");
        dev.apply("set 411 10");
        d = tap(a, button(a.findViewById(R.id.RelNBK), "Load profile"));
        assertEquals(1, ((ListView) d.findViewById(R.id.listRecept)).getCount());
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(201, 0, 3000);
        held(411, 0, 50);
        shows(a, R.id.textPower, "/3000W");
    }

    @Test
    public void exitClosesTheScreenAndTheMainScreenPollsAgain() {
        // The main screen showed 230 V before NBK opened; after Exit, only a fresh read can show
        // the new 220.
        dev.apply("set 425 230");
        NBKActivity a = open(true);
        button(a.findViewById(R.id.RelNBK), "Exit").performClick();
        assertTrue(host.until(5000, () -> host.top() instanceof MainActivity));
        MainActivity main = (MainActivity) host.top();
        dev.apply("set 425 220");
        assertTrue(host.until(30000, () -> text(main, R.id.textMaxVoltsOut).equals("220 V")));
    }

    @Test
    public void dialogsWaitWhileRequestsAreQueuedAndAnotherProcessBlocksStart() {
        // Another process, 104 in state 2, is running on the device, so NBK must not be startable.
        dev.apply("set 503 104");
        dev.apply("set 502 2");
        // open(false) returns before the opening reads finish, so requests are still queued when
        // the test taps.
        NBKActivity a = open(false);
        assertTrue(host.until(20000, () -> a.isNecess > 0));
        // While isNecess is above zero, a tap on a value control only toasts textWaitingObmen and
        // opens no dialog.
        a.findViewById(R.id.textPower).performClick();
        host.run(200);
        assertEquals(a.getString(R.string.textWaitingObmen), Host.toast());
        assertNull(Host.dialog(a));

        assertTrue(host.until(60000, () -> a.tEndNBK == 975) && idle(a));
        // Once the reads are done, Start is disabled and the name text says which process is
        // running.
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        assertEquals(a.getString(R.string.textNoCurrProc) + a.getString(R.string.textNBK) + a.getString(R.string.textNoCurrProcStop),
                text(a, R.id.textProcessName));
    }

    @Test
    public void stateBranches() {
        dev.apply("set 503 112");
        dev.apply("set 502 3");
        NBKActivity a = open(true);
        // In states 3 to 6 the heat-up end control edits the column end temperature (286).
        Dialog d = tap(a, R.id.textEndRazgon);
        // 286 holds the 975 seeded by open, so the dialog shows 97.5; typing 96 writes 960, and
        // 221 keeps its 0.
        assertEquals("97.5", text(d, R.id.editValue));
        ((EditText) d.findViewById(R.id.editValue)).setText("96");
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        held(286, 0, 960);
        assertEquals(0, dev.value(221, 0));

        // A confirm dialog closed without an answer changes nothing.
        assertTrue(idle(a));
        a.findViewById(R.id.buttonStart).performClick();
        // cancel() closes the question without pressing any button, which gives the textNoAccept
        // toast and leaves 502 at 3.
        confirm(a.getString(R.string.textToBeginQuest)).cancel();
        host.run(200);
        assertEquals(a.getString(R.string.textNoAccept), Host.toast());
        assertEquals(3, dev.value(502, 0));

        // After the end (100) the power control first resets the state to 0.
        dev.apply("set 502 100");
        shows(a, R.id.textProcessName, a.getString(R.string.textProcessEnd));
        // After the end state, a tap on the power control writes 502 = 0, and the name goes back
        // to the state-0 text textNBK5.
        tap(a, R.id.textPower);
        held(502, 0, 0);
        shows(a, R.id.textProcessName, a.getString(R.string.textNBK5));
    }
}
