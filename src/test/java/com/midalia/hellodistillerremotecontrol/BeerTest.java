/*
 * Drives BeerActivity through PowerTermTest.Steps. Each test seeds device keys with dev.apply("set
 * key [index] value"), opens the screen from the main screen, taps views and fills dialogs. It
 * then checks the device's values with dev.value and the texts of the screen's views. The pause,
 * hop and boil tests build on the values set by recipe(), while the power and value tests seed
 * only the keys they read.
 */
package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brewing screen (116) driven the way a user does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BeerTest extends WithStandIn {
    PowerTermTest.Steps s;
    BeerActivity a;

    @Before
    public void steps() {
        // A fresh helper per test, so no state carries between tests.
        s = new PowerTermTest.Steps(host, dev);
    }

    /** Pauses 63°/30 and 72°/20, hops at 60, 90 and 110 minutes of a 120 minute boil, mixer 5/10. */
    void recipe() {
        // Each comma-separated entry becomes one "set key index value" command. The screen shows
        // the hop entries as running sums: 60, 60 + 30 = 90, 90 + 20 = 110, and a boil of 110 + 10
        // = 120, as the first test asserts.
        for (String v : ("302 1 63,3021 1 30,302 2 72,3021 2 20,302 9 102,3021 9 60,302 11 102,3021 11 30,"
                + "302 13 102,3021 13 20,302 15 102,3021 15 10,302 0 5,3021 0 10").split(",")) {
            dev.apply("set " + v);
        }
    }

    void open() {
        // Starts from the main screen's brewing entry and keeps the opened BeerActivity for the
        // assertions.
        s.main().clickBeer(null);
        a = s.opened(BeerActivity.class);
    }

    @Test
    public void opensWithThePausesTheBoilTheMixerTheRecipeAndTheStage() {
        recipe();
        open();
        // The first wait covers the reads after opening; the later asserts run once pause 1 has
        // arrived. Pauses the recipe leaves unset, such as pause 3, show "-".
        assertTrue(host.until(10000, () -> s.text(R.id.textPauseTemp1).equals("63.0")));
        assertEquals("30", s.text(R.id.textPauseTime1));
        assertEquals("72.0", s.text(R.id.textPauseTemp2));
        assertEquals("-", s.text(R.id.textPauseTemp3));
        assertEquals("-", s.text(R.id.textPauseTime6));
        assertEquals("120", s.text(R.id.textTimeVarka));
        assertEquals("60", s.text(R.id.textHmel1));
        assertEquals("90", s.text(R.id.textHmel2));
        assertEquals("110", s.text(R.id.textHmel3));
        assertEquals("5/10" + a.getString(R.string.textBeerMinuteSocr), s.text(R.id.textViewMixer));
        assertEquals(a.getString(R.string.textRecept) + a.getString(R.string.textNotSelected), s.text(R.id.textNameRecept));
        assertEquals(a.getString(R.string.textBeerNotStarting), s.text(R.id.textProcessName));
    }

    @Test
    public void pauseRowEditsThePauseAndTheEndOfPauseSwitchClearsTheLaterOnes() {
        recipe();
        open();
        s.tap(a.findViewById(R.id.textPauseTemp1));
        scaled(a, s.dialog(), R.layout.input_pause, R.id.textLabelTime);
        assertEquals("63.0", s.field(R.id.editTemp));
        assertEquals("30", s.field(R.id.editTime));
        // An unchecked end switch means pause 2 still follows pause 1.
        assertFalse("pause 2 follows", ((Switch) s.dialog().findViewById(R.id.switchEndPause)).isChecked());
        s.type(R.id.editTemp, "150"); // held to 0..100
        s.type(R.id.editTime, "40");
        s.ok();
        s.device(3021, 1, 40);
        s.device(3021, 8, 1);
        // The typed 150 is stored as 100, while pause 2 keeps its 72.
        assertEquals(100, dev.value(302, 1));
        assertEquals(72, dev.value(302, 2));
        assertEquals(15, dev.value(240, 0));
        assertEquals(1, dev.value(302, 7));  // the boil has hops
        assertEquals(109, dev.value(302, 8));
        assertEquals("100.0", s.text(R.id.textPauseTemp1));
        s.idle();

        // Tapping the pause number opens the same dialog, now holding the saved 100.0.
        s.tap(a.findViewById(R.id.textPauseNum1));
        assertEquals("100.0", s.field(R.id.editTemp));
        ((Switch) s.dialog().findViewById(R.id.switchEndPause)).setChecked(true);
        s.ok();
        // Checking the end switch on pause 1 zeroes pause 2's temperature and time, and the row
        // then shows "-".
        s.device(302, 2, 0);
        s.device(3021, 2, 0);
        assertEquals("-", s.text(R.id.textPauseTemp2));
    }

    @Test
    public void boilAndHopTimesAreEditedAsMinutesIntoTheBoilKeepingTheTotal() {
        recipe();
        open();
        // Moving hop 2 from 90 to 100 writes its duration as 100 - 60 = 40 and sets the last
        // segment to 0. Hop 3 then lands on 100 + 20 = 120, and the boil stays at 120.
        s.edit(R.id.textHmel2, "90", "100", 3021, 11, 40);
        assertEquals(0, dev.value(3021, 15)); // the total stays 120
        assertEquals(0, dev.value(302, 15));
        assertEquals("100", s.text(R.id.textHmel2));
        assertEquals("120", s.text(R.id.textHmel3));
        assertEquals("120", s.text(R.id.textTimeVarka));
        // Raising the boil from 120 to 150 writes the last segment as 150 - 120 = 30, and its 302
        // entry returns to 102.
        s.edit(R.id.textTimeVarka, "120", "150", 3021, 15, 30);
        assertEquals(102, dev.value(302, 15));
        assertEquals("150", s.text(R.id.textTimeVarka));
    }

    @Test
    public void mixerDialogOpensWithTheMixerTimesAndOkWritesThem() {
        recipe();
        open();
        s.tap(a.findViewById(R.id.textViewMixer));
        assertEquals("5", s.field(R.id.editStab));
        assertEquals("10", s.field(R.id.editReStab));
        s.type(R.id.editStab, "7");
        s.type(R.id.editReStab, "12");
        s.tap(s.dialog().findViewById(R.id.checkBoxOn));
        s.ok();
        // while the writes are queued, the screen's controls only answer with the waiting toast
        assertTrue(host.until(20000, () -> a.isNecess > 0));
        s.tap(a.findViewById(R.id.textTemp1));
        assertEquals(a.getString(R.string.textWaitingObmen), Host.toast());
        s.device(414, 0, 420);
        assertEquals(7, dev.value(302, 0));
        assertEquals(12, dev.value(3021, 0));
        assertEquals(1140, dev.value(404, 0));
        assertTrue(host.until(10000, () -> s.text(R.id.textViewMixer).startsWith("7/12")));
    }

    @Test
    public void startNextStageAndStopGoThroughTheConfirmDialogAndTheStateDrivesTheScreen() {
        recipe();
        open();
        s.tap(a.findViewById(R.id.buttonStart));
        s.confirm();
        s.device(502, 0, 1);
        // A confirmed start writes this screen's number, 116, to key 503.
        assertEquals(116, dev.value(503, 0));
        s.idle();
        // The device is moved to state 2 directly, so the screen only learns of it by polling,
        // hence the 20 s wait; while in that state the +60 button stays disabled.
        dev.apply("set 438 1");
        dev.apply("set 502 2");
        assertTrue("polled", host.until(20000, () -> s.text(R.id.textProcessName).startsWith(a.getString(R.string.textBeer1))));
        assertEquals(a.getString(R.string.textBeerNext), s.text(R.id.buttonStart));
        assertFalse(a.findViewById(R.id.buttonPlus60).isEnabled());
        dev.apply("set 405 600");
        dev.apply("set 502 3");
        assertTrue("polled", host.until(20000, () -> a.findViewById(R.id.buttonPlus60).isEnabled()));
        // In state 3, pause 1 shows its set 30 minutes with the device's 405 value, 600, in
        // parentheses.
        assertEquals("30(600)", s.text(R.id.textPauseTime1));
        s.idle();
        s.tap(a.findViewById(R.id.buttonPlus60));
        s.device(405, 1, 60);
        s.idle();
        s.tap(a.findViewById(R.id.buttonStart));
        s.confirm();
        s.device(502, 0, 4);
        s.idle();
        // Stop is found by its label; once it is confirmed the device state becomes 100 and the
        // screen shows the not-started text.
        s.tap(s.button("Stop"));
        s.confirm();
        s.device(502, 0, 100);
        assertTrue(host.until(20000, () -> s.text(R.id.textProcessName).equals(a.getString(R.string.textBeerNotStart))));
    }

    @Test
    public void powerControlOpensWithTheCurrentValuesAndOkSendsThem() {
        dev.apply("set 201 3000");
        // Key 314 at index i fills the power of phase i + 1, and key 315 the coefficients, so 1100
        // appears in phase 2 and 102 in coefficient 3; key 201 holds the total.
        dev.apply("set 314 1 1100");
        dev.apply("set 315 2 102");
        open();
        assertEquals("/3000W", s.text(R.id.textPower));
        s.tap(a.findViewById(R.id.textPower));
        assertEquals("1100", s.field(R.id.editPowerPhase2));
        assertEquals("3000", s.field(R.id.editPowerTotal));
        assertEquals("102", s.field(R.id.editKtPhase3));
        s.type(R.id.editPowerPhase1, "1500");
        s.type(R.id.editKtPhase2, "90");
        s.type(R.id.editPowerTotal, "2600");
        s.ok();
        s.device(201, 0, 2600);
        // Untouched phase 2 and coefficient 3 keep their old values on the device.
        assertEquals(1500, dev.value(314, 0));
        assertEquals(1100, dev.value(314, 1));
        assertEquals(90, dev.value(315, 1));
        assertEquals(102, dev.value(315, 2));
        assertTrue(host.until(10000, () -> s.text(R.id.textPower).equals("/2600W")));
    }

    @Test
    public void powerSettingOpensThePidDialogBeforeTheBoilAndTheBoilPowerDuringIt() {
        // Key 229 is edited while KlTek is not 9, and key 228 once key 438 has brought KlTek to 9.
        dev.apply("set 229 2500");
        dev.apply("set 228 3000");
        open();
        s.tap(a.findViewById(R.id.textPowerBeer));
        assertEquals("2500", s.field(R.id.editPower));
        s.type(R.id.editPower, "2600");
        s.ok();
        s.device(229, 0, 2600);
        s.idle();
        dev.apply("set 438 9");
        assertTrue("polled", host.until(20000, () -> a.KlTek == 9));
        s.idle();
        s.edit(R.id.textPowerBeer, "3000", "3500", 228, 0, 3500);
    }

    @Test
    public void valueDialogsWriteTheirKeysAndExitClosesTheScreen() {
        dev.apply("set 300 1 10");
        dev.apply("set 512 980");
        dev.apply("set 221 -950");
        open();
        s.edit(R.id.textTemp2, "1.0", "-20", 300, 1, -125); // held to -12.5..12.5
        // These values are held in tenths: 980 shows as "98.0", and 99.5 is written as 995.
        s.edit(R.id.textTemp1Need, "98.0", "99.5", 512, 0, 995);
        assertEquals(109, dev.value(302, 8));
        s.edit(R.id.textTemp2Need, "95.0", "96", 221, 0, -960); // the sign is kept
        assertEquals(110, dev.value(302, 8));
        s.tap(s.button("Exit"));
        // Exit returns to MainActivity.
        assertTrue(host.until(5000, () -> host.top() instanceof MainActivity));
    }

    @Test
    public void recipeSavesLocallyAndLoadsBackToTheDevice() {
        recipe();
        dev.apply("set 201 2800");
        dev.apply("set 512 980");
        dev.apply("set 231 250");
        open();
        s.tap(a.findViewById(R.id.buttonSave));
        s.saveAs("Pale ale");
        // The saved recipe is stored under "Beer00" in the preferences, beginning with the typed
        // name.
        assertTrue(Host.prefs().getString("Beer00", "").startsWith("Pale ale~0~0;63;72;0;"));
        assertEquals(a.getString(R.string.textRecept) + "Pale ale", s.text(R.id.textNameRecept));
        // The device is changed after saving, so the load below has to write every value back.
        for (String v : "3021 1 99,302 2 50,201 1,512 111,3021 0 1,231 111".split(",")) dev.apply("set " + v);
        s.tap(a.findViewById(R.id.buttonSel));
        s.ok(); // the recipe picked last is preselected
        s.device(3021, 1, 30);
        s.device(302, 2, 72);
        s.device(3021, 0, 10);
        s.device(201, 0, 2800);
        s.device(512, 0, 980);
        s.device(231, 0, 250);
    }
}
