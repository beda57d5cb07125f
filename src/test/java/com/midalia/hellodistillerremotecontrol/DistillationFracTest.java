/*
 * Opens DistillationActivFrac from the main screen and works it through the helpers of
 * DistillationScreens. Each test seeds the device with set, opens the screen with open() and taps
 * controls or fills dialogs. It then calls settle and compares dev.value readings and view texts
 * with the expected ones. Several assertions show values held in tenths, such as 655 shown as
 * "65.5" and 80 written as 800.
 */
package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DistillationActivFrac (117) against the device stand-in, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DistillationFracTest extends DistillationScreens {
    /**
     * Connects the main screen, waits up to 20 s for the fraction screen to be on top, and calls
     * settle before returning it.
     */
    DistillationActivFrac open() {
        main = connect(host);
        main.ClickDistillFraction(null);
        assertTrue(host.until(20000, () -> host.top() instanceof DistillationActivFrac));
        a = host.top();
        settle();
        return (DistillationActivFrac) a;
    }

    /**
     * Presses the positive button of the open confirm dialog and settles, so the writes it causes
     * can be checked right after.
     */
    void confirmYes() {
        confirm(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    @Test
    public void openShowsTheDeviceValuesAndReadReadsThemAgain() {
        set("201 2500", "246 400", "221 650", "285 700", "temps2 655", "U_MPX5010 45", "UstPower 1200", "U_UROVEN 3");
        // Keys and named values are mixed in the seeding. The asserts show the screen's scaling:
        // 655 as "65.5", 45 as "4.5" and 400 as "/40.0mm".
        DistillationActivFrac d = open();
        assertEquals(main.getString(R.string.textDistFrac), d.getTitle().toString());
        assertEquals("/2500W", text(d, R.id.textPower));
        assertEquals("1200", text(d, R.id.textPowerDistill));
        assertEquals("65.5", text(d, R.id.textTemp2));
        assertEquals("4.5", text(d, R.id.textPress));
        assertEquals("/40.0mm", text(d, R.id.textPressAlarm));
        assertEquals("/65.0", text(d, R.id.textEndRazgon));
        assertEquals("/70.0", text(d, R.id.textTempTSA));
        assertEquals("3", text(d, R.id.textURV));
        assertEquals(d.getString(R.string.textFraction), text(d, R.id.textKlpTelo));
        assertEquals(d.getString(R.string.textProcessNoStarted), text(d, R.id.textProcessName));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textViewMixer).getVisibility());

        set("439 752", "temps2 700");
        // The changed values reach the screen only after Read.
        tap(d, "Read");
        settle();
        assertEquals("752 mm Hg", text(d, R.id.textPressAtm));
        assertEquals("70.0", text(d, R.id.textTemp2));
    }

    @Test
    public void fractionDialogEditsTheTableAndTheValveBackgroundFollowsTheCount() {
        set("257 4", "312 0 785", "312 1 -30", "3121 1 900");
        DistillationActivFrac d = open();
        // With four fractions the valve background is distillfracprocessklpfrac; once the count
        // drops to two it becomes distillfracprocessklp.
        assertEquals(R.drawable.distillfracprocessklpfrac, background(d.findViewById(R.id.RelDistillFrac)));
        tap(d, "Fraction");
        Dialog table = dialog();
        assertEquals("4", text(table, R.id.editCountTable));
        // Row 0's 785 appears as 78.5 in the first row's text.
        assertTrue(text(table, R.id.textView01).contains("78.5"));
        table.findViewById(R.id.textView02).performClick();
        // The row dialog replaces the table as the activity's dialog, so the wait ends when they
        // differ; the table is kept for use after the row closes.
        assertTrue(host.until(5000, () -> Host.dialog(d) != table));
        Dialog row = Host.dialog(d);
        assertEquals("30", text(row, R.id.editTime)); // a negative temperature is minutes
        assertEquals("900", text(row, R.id.editPower));
        type(row, R.id.editTime, "45");
        ok();
        table.findViewById(R.id.checkBoxKlp).performClick(); // two fractions
        ok();
        settle();
        assertEquals(2, dev.value(257, 0));
        // Time rows are written negated, so 45 minutes becomes -45, and the unchanged power 900 is
        // written again.
        assertEquals(-45, dev.value(312, 1));
        assertEquals(900, dev.value(3121, 1));
        assertEquals(R.drawable.distillfracprocessklp, background(d.findViewById(R.id.RelDistillFrac)));
    }

    @Test
    public void startStepsThroughTheFractionsAndStopEndsTheProcess() {
        set("257 2", "312 0 785", "312 1 -30", "520 5");
        // Two fractions are seeded: row 0 ends at a temperature of 78.5, and row 1 after a time of
        // 30 minutes.
        DistillationActivFrac d = open();
        Button start = d.findViewById(R.id.buttonStart);
        d.findViewById(R.id.buttonStart).performClick();
        confirmYes();
        // A confirmed start writes screen number 117 to 503 and state 1 to 502, along with 524 and
        // 507.
        assertEquals(117, dev.value(503, 0));
        assertEquals(1, dev.value(502, 0));
        assertEquals(1, dev.value(524, 0));
        assertEquals(20, dev.value(507, 0));

        set("502 2");
        // The device moves itself to state 2, and the button text changes only after polling.
        assertTrue(host.until(20000, () -> start.getText().toString().equals(d.getString(R.string.textDistillation))));
        d.findViewById(R.id.buttonStart).performClick();
        confirmYes();
        // Entering state 3 resets fraction index 520 to 0, and the screen shows fraction 1/2
        // ending at row 0's 78.5.
        assertEquals(3, dev.value(502, 0));
        assertEquals(0, dev.value(520, 0));
        assertEquals(2000, dev.value(433, 0));
        assertEquals(d.getString(R.string.textBeerNext), start.getText().toString());
        assertEquals(d.getString(R.string.textFraction) + " 1/2", text(d, R.id.textKlpTelo));
        assertEquals("/78.5", text(d, R.id.textEndDistill));

        d.findViewById(R.id.buttonStart).performClick(); // next fraction: the device stays in 3
        confirmYes();
        assertEquals(3, dev.value(502, 0));
        // The index advances to 1; row 1 is timed, so its end shows in parentheses.
        assertEquals(1, dev.value(520, 0));
        assertEquals(d.getString(R.string.textFraction) + " 2/2", text(d, R.id.textKlpTelo));
        assertTrue(text(d, R.id.textEndDistill).startsWith("("));

        tap(d, "Stop");
        confirmYes();
        // Stop writes state 100, and the screen returns to its start label and end text.
        assertEquals(100, dev.value(502, 0));
        assertEquals(d.getString(R.string.textStartBeer), start.getText().toString());
        assertEquals(d.getString(R.string.textProcessEnd), text(d, R.id.textProcessName));
    }

    @Test
    public void nextOnTheLastOfEightFractionsWritesTheEndOfTheTable() {
        set("257 8", "520 7", "503 117", "502 3");
        // Opened at index 7 of eight in state 3, the screen shows 8/8, so 520 counts from 0. Next
        // then writes 8, one past the last row, and leaves the state unchanged.
        DistillationActivFrac d = open();
        assertEquals(d.getString(R.string.textFraction) + " 8/8", text(d, R.id.textKlpTelo));
        d.findViewById(R.id.buttonStart).performClick();
        confirmYes();
        assertEquals(8, dev.value(520, 0));
        assertEquals(3, dev.value(502, 0));
    }

    @Test
    public void powerControlOpensTheHeaterDialogAndOkSendsPhasesCoefficientsAndTotal() {
        set("314 0 700", "314 1 800", "314 2 900", "315 0 99", "315 1 98", "315 2 97", "201 2400");
        // Key 314 and key 315 at index i fill the power and coefficient of phase i + 1, and 201
        // fills the total.
        DistillationActivFrac d = open();
        tap(d, "Power");
        Dialog g = dialog();
        assertEquals("700", text(g, R.id.editPowerPhase1));
        assertEquals("800", text(g, R.id.editPowerPhase2));
        assertEquals("900", text(g, R.id.editPowerPhase3));
        assertEquals("99", text(g, R.id.editKtPhase1));
        assertEquals("98", text(g, R.id.editKtPhase2));
        assertEquals("97", text(g, R.id.editKtPhase3));
        assertEquals("2400", text(g, R.id.editPowerTotal));
        type(g, R.id.editPowerPhase3, "1000");
        type(g, R.id.editKtPhase1, "90");
        type(g, R.id.editPowerTotal, "2500");
        ok();
        settle();
        // Unchanged values, such as phase 1's 700 and coefficient 2's 98, keep their old values on
        // the device.
        assertEquals(700, dev.value(314, 0));
        assertEquals(1000, dev.value(314, 2));
        assertEquals(90, dev.value(315, 0));
        assertEquals(98, dev.value(315, 1));
        assertEquals(2500, dev.value(201, 0));
        assertEquals("/2500W", text(d, R.id.textPower));
    }

    @Test
    public void valueControlsOpenWithTheCurrentValueAndOkWritesTheirKey() {
        set("220 1500", "246 500", "221 -700", "285 600", "253 10", "300 0 5", "300 1 6", "300 2 7", "300 3 8",
                "300 4 9", "518 3", "519 4", "517 5");
        DistillationActivFrac d = open();
        // Each row reads as: control label or view id, key, index, the text the dialog opens with,
        // the text typed, the value expected on the device, and then a view with its expected
        // text, or 0 and null. Decimal entries are held in tenths, so "60" becomes 600 and "1.1"
        // becomes 11, while counts such as "30" stay 30.
        Object[][] rows = {
                {"Dist. power", 220, 0, "1500", "1800", 1800, 0, null},
                {"Press alarm", 246, 0, "50.0", "60", 600, R.id.textPressAlarm, "/60.0mm"},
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
        // poprT5 follows the last row's write of 14.
        assertEquals(14, d.poprT5);

        tap(d, "End temp"); // not heating up: the fraction table
        assertTrue(dialog().findViewById(R.id.editCountTable) != null);
        host.press(d, DialogInterface.BUTTON_NEGATIVE);
        set("502 2");
        // StateMachine reaches 2 only after polling picks up the new 502 value.
        assertTrue(host.until(20000, () -> d.StateMachine == 2));
        tap(d, "End temp"); // heating up: the pot's end of heat-up, shown and sent negated
        Dialog g = dialog();
        assertEquals("75.0", text(g, R.id.editValue));
        type(g, R.id.editValue, "80");
        ok();
        settle();
        // The typed 80, in tenths and negated, gives -800.
        assertEquals(-800, dev.value(221, 0));
    }

    @Test
    public void whileRequestsAreQueuedControlsGiveTheWaitingToast() {
        DistillationActivFrac d = open();
        tap(d, "Read");
        // Read queues requests, and the wait ends once isNecess counts them.
        assertTrue(host.until(5000, () -> d.isNecess > 0));
        tap(d, "Power");
        // Gives a dialog time to appear; none does, and the waiting toast is shown instead.
        host.run(300);
        assertNull(Host.dialog(d));
        assertEquals(d.getString(R.string.textWaitingObmen), Host.toast());
    }

    @Test
    public void textsAndMixerOpenTheirDialogsAndOkWritesWhatTheScreenSends() {
        set("231 200", "247 0", "439 760", "302 10", "3021 5");
        DistillationActivFrac d = open();
        d.findViewById(R.id.textVoda).performClick();
        Dialog g = dialog();
        assertEquals("200", text(g, R.id.editVolts));
        type(g, R.id.editVolts, "220");
        g.findViewById(R.id.checkBoxUseAvtonom).performClick();
        ok();
        settle();
        // OK writes the typed 220, the ticked checkbox as 247 = 1, and 432 as 0.
        assertEquals(220, dev.value(231, 0));
        assertEquals(1, dev.value(247, 0));
        assertEquals(0, dev.value(432, 0));

        d.findViewById(R.id.textPressAtm).performClick();
        g = dialog();
        assertEquals("760", text(g, R.id.editPressAtm));
        type(g, R.id.editPressAtm, "740");
        ok();
        settle();
        assertEquals(740, dev.value(439, 0));
        // The new pressure also reaches the screen text.
        assertEquals("740 mm Hg", text(d, R.id.textPressAtm));

        tap(d, "Mixer");
        g = dialog();
        // The mixer dialog opens with key 302 and key 3021 at index 0 as its two times.
        assertEquals("10", text(g, R.id.editStab));
        assertEquals("5", text(g, R.id.editReStab));
        type(g, R.id.editStab, "12");
        g.findViewById(R.id.checkBoxOff).performClick();
        ok();
        settle();
        assertEquals(12, dev.value(302, 0));
        assertEquals(5, dev.value(3021, 0));
        assertEquals(1020, dev.value(406, 0));
        // With checkBoxOff, 414 is written as 0, and 3021 keeps its 5.
        assertEquals(0, dev.value(414, 0));
    }

    @Test
    public void aSavedLocalProfileLoadsItsValuesBackToTheDevice() {
        set("201 2800", "246 450", "257 3", "312 2 905", "315 2 95");
        DistillationActivFrac d = open();
        // Saving adds a name, selects it as the first list entry and confirms; the profile is
        // stored under "DisF00", beginning with the name, 2800 and 450.
        tap(d, "Save profile");
        Dialog g = dialog();
        type(g, R.id.editText, "Heads and tails");
        g.findViewById(R.id.buttonAdd).performClick();
        ListView list = g.findViewById(R.id.listRecept);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ok();
        assertTrue(Host.prefs().getString("DisF00", "").startsWith("Heads and tails~0~0;2800;450;"));
        assertEquals(d.getString(R.string.textProfilePp) + "Heads and tails", text(d, R.id.textProfile));

        set("201 1000", "246 100", "257 5", "312 2 0", "315 2 100");
        // The device values were changed before this, so loading must write each one back,
        // including table row 2 and coefficient 3.
        tap(d, "Load profile");
        dialog();
        ok();
        settle();
        assertEquals(2800, dev.value(201, 0));
        assertEquals(450, dev.value(246, 0));
        assertEquals(3, dev.value(257, 0));
        assertEquals(905, dev.value(312, 2));
        assertEquals(95, dev.value(315, 2));
    }

    @Test
    public void exitClosesTheScreenAndTheMainScreenPollsAgain() {
        DistillationActivFrac d = open();
        set("503 117", "502 2");
        // The device is left running this screen's process in state 2. Once the main screen is
        // back on top, it polls the device and within 30 s shows the starting text with this
        // screen's title.
        tap(d, "Exit");
        assertTrue(host.until(5000, () -> host.top() == main && d.isDestroyed()));
        assertTrue(host.until(30000, () -> text(main, R.id.textNameProcess)
                .equals(main.getString(R.string.textStarting) + main.getString(R.string.textDistFrac))));
    }
}
