package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import devicestandin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The power/thermostat/timer screen (102, 103, 115) driven the way a user does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PowerTermTest extends WithStandIn {
    /**
     * A fresh Steps is made in steps() before each test; a is the screen that open() found.
     */
    Steps s;
    PowerTermActivity a;

    @Before
    public void steps() {
        s = new Steps(host, dev);
    }

    /** Opens the screen with the main screen's button for the process and waits for its first reads. */
    void open(int code) {
        MainActivity main = s.main();
        // Only these three codes open a screen; with any other code, opened() fails its wait.
        if (code == 102) main.clickTermostat(null);
        if (code == 103) main.clickPowerReg(null);
        if (code == 115) main.clickMinuteTimer(null);
        a = s.opened(PowerTermActivity.class);
    }

    @Test
    public void thermostatShowsItsSettingsAndLiveValuesAndEditsThem() {
        dev.apply("set 200 655");
        dev.apply("set 205 15");
        dev.apply("set 285 700");
        dev.apply("set temps1 612");
        open(102);
        // Values are kept in tenths: 655 shows as "/65.5", 15 as "( d 1.5)", 700 as "/70.0", and
        // temps1 612 as "61.2".
        assertTrue(host.until(10000, () -> s.text(R.id.textTemp1Need).equals("/65.5")));
        assertEquals("( d 1.5)", s.text(R.id.textDelta));
        assertEquals("/70.0", s.text(R.id.textTempTSA));
        assertEquals("61.2", s.text(R.id.textTemp1));
        assertEquals(a.getString(R.string.textProcessNoStarted), s.text(R.id.textProcessName));
        // The time line stays hidden on the thermostat, while the minute timer shows it.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textTimeRun).getVisibility());
        // Changed after opening, so only the screen's own polling can bring 63.3 to the label.
        dev.apply("set temps1 633");
        assertTrue("polled", host.until(20000, () -> s.text(R.id.textTemp1).equals("63.3")));

        // The dialog shows 65.5, and typing 70 puts 700 on key 200, after which the label reads
        // "/70.0".
        s.edit(R.id.textTemp1Need, "65.5", "70", 200, 0, 700);
        assertTrue(host.until(10000, () -> s.text(R.id.textTemp1Need).equals("/70.0")));
        s.edit(R.id.textDelta, "1.5", "95", 205, 0, 900); // held to 0..90
        assertTrue(host.until(10000, () -> s.text(R.id.textDelta).equals("( d 90.0)")));
    }

    @Test
    public void minuteTimerShowsAndEditsItsPowerAndTime() {
        dev.apply("set 412 45");
        dev.apply("set 413 1500");
        open(115);
        String min = a.getString(R.string.textMinuteSocrPb);
        // From key 412 at 45, the text ends with " / 45" and the minute suffix.
        assertTrue(host.until(10000, () -> s.text(R.id.textTimeRun).endsWith(": 0 / 45" + min)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textTimeRun).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textTemp1Need).getVisibility());
        // Power 1500 becomes 2500 and minutes 45 become 60, each written to its key as typed.
        s.edit(R.id.textPowerBeer, "1500", "2500", 413, 0, 2500);
        s.edit(R.id.textTimeRun, "45", "60", 412, 0, 60);
        assertTrue(host.until(10000, () -> s.text(R.id.textTimeRun).endsWith(" / 60" + min)));
    }

    @Test
    public void readAndTheValueDialogsOpenWithTheCurrentValueHoldItToRangeAndWrite() {
        dev.apply("set 202 2000");
        // Key 300 index 0 at 15 shows as "1.5" in its value dialog.
        dev.apply("set 300 0 15");
        dev.apply("set 518 100");
        dev.apply("set 285 700");
        dev.apply("set 253 12");
        dev.apply("set 246 500");
        open(103);
        // Changed after opening, so only the Read button's reload brings 150 into urv_VODA.
        dev.apply("set 518 150");
        s.tap(s.button("Read"));
        assertTrue(host.until(20000, () -> a.urv_VODA == 150));
        // Drains the Read requests before the edits start.
        s.idle();
        // Typed values above the range arrive as its top value: 300 gives 254, and 40000 gives
        // 30000.
        s.edit(R.id.textVODA, "150", "300", 518, 0, 254);
        s.edit(R.id.textPowerBeer, "2000", "40000", 202, 0, 30000);
        // Typing 20 puts 125 on key 300.
        s.edit(R.id.textTemp1, "1.5", "20", 300, 0, 125);
        // Typing 10 gives 250 on key 285 and the label "/25.0", so a value below the range is
        // raised.
        s.edit(R.id.textTempTSA, "70.0", "10", 285, 0, 250);
        assertTrue(host.until(10000, () -> s.text(R.id.textTempTSA).equals("/25.0")));
        // Pressure 3.5 puts 35 on key 253, and the alarm's 400 puts 4000 on key 246 and shows
        // "/400.0mm".
        s.edit(R.id.textPress, "1.2", "3.5", 253, 0, 35);
        s.edit(R.id.textPressAlarm, "50.0", "400", 246, 0, 4000);
        assertTrue(host.until(10000, () -> s.text(R.id.textPressAlarm).equals("/400.0mm")));
    }

    @Test
    public void startAndStopGoThroughTheConfirmDialogAndTheStateDrivesTheScreen() {
        dev.apply("set 200 655");
        open(102);
        // Start opens the screen's own confirm dialog, and its Yes sends the start.
        s.tap(a.findViewById(R.id.buttonStart));
        s.confirm();
        // Key 507 reaching 20 is waited on first; keys 503, 524 and 502 are then read once and
        // must hold the process code 102, then 1 and 1.
        s.device(507, 0, 20);
        assertEquals(102, dev.value(503, 0));
        assertEquals(1, dev.value(524, 0));
        assertEquals(1, dev.value(502, 0));
        assertTrue(host.until(20000, () -> s.text(R.id.textProcessName).equals(
                a.getString(R.string.textProcessProcessed) + ": " + a.IspRegName)));
        // Start stays disabled while the process runs.
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        // Only the device changes here, so the new label must come from polling.
        dev.apply("set 502 2");
        assertTrue("polled", host.until(20000, () -> s.text(R.id.textProcessName).equals(
                a.IspRegName + ": " + a.getString(R.string.textNargTermo) + "65.5")));
        s.idle();
        s.tap(s.button("Stop"));
        s.confirm();
        // Stop's Yes sets key 502 to 100, after which the label shows textProcessEnd and Start is
        // enabled again.
        s.device(502, 0, 100);
        assertTrue(host.until(20000, () -> s.text(R.id.textProcessName).equals(a.getString(R.string.textProcessEnd))));
        assertTrue(a.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void powerControlOpensWithTheCurrentValuesAndOkSendsThem() {
        // Key 201 fills the total field, key 314 indices 0..2 the phase powers, and key 315 the
        // phase coefficients.
        dev.apply("set 201 3000");
        dev.apply("set 314 0 1000");
        dev.apply("set 314 1 1100");
        dev.apply("set 314 2 900");
        dev.apply("set 315 0 100");
        dev.apply("set 315 1 98");
        dev.apply("set 315 2 102");
        open(103);
        assertEquals("/3000W", s.text(R.id.textPower));
        s.tap(a.findViewById(R.id.textPower));
        assertEquals("1000", s.field(R.id.editPowerPhase1));
        assertEquals("1100", s.field(R.id.editPowerPhase2));
        assertEquals("900", s.field(R.id.editPowerPhase3));
        assertEquals("3000", s.field(R.id.editPowerTotal));
        assertEquals("98", s.field(R.id.editKtPhase2));
        // Phase 3 power, phase 1 coefficient and the total change; the other values must reach the
        // device unchanged.
        s.type(R.id.editPowerPhase3, "1200");
        s.type(R.id.editKtPhase1, "95");
        s.type(R.id.editPowerTotal, "3300");
        s.ok();
        // while the writes are queued, the screen's controls only answer with the waiting toast
        assertTrue(host.until(20000, () -> a.isNecess > 0));
        // In the read test, textTemp1 opens a value dialog; here it only gives a toast and no
        // dialog.
        s.tap(a.findViewById(R.id.textTemp1));
        assertEquals(a.getString(R.string.textWaitingObmen), Host.toast());
        assertNull(Host.dialog(a));
        // Key 201 reaching 3300 is waited on; the changed values then hold their new numbers, and
        // the untouched ones (1000, 102) keep their old ones.
        s.device(201, 0, 3300);
        assertEquals(1200, dev.value(314, 2));
        assertEquals(1000, dev.value(314, 0));
        assertEquals(95, dev.value(315, 0));
        assertEquals(102, dev.value(315, 2));
        assertTrue(host.until(10000, () -> s.text(R.id.textPower).equals("/3300W")));
    }

    @Test
    public void pidDialogOpensWithTheCurrentValuesItsInputDialogEditsAGainAndOkWrites() {
        // Gains go on key 309 indices 0..2, PID time on key 249, and power on key 229.
        dev.apply("set 309 0 12");
        dev.apply("set 309 1 3");
        dev.apply("set 309 2 5");
        dev.apply("set 249 20");
        dev.apply("set 229 2500");
        open(102);
        s.tap(a.findViewById(R.id.textPowerBeer));
        Dialog pid = s.dialog();
        assertEquals("2500", s.field(R.id.editPower));
        // The KP bar shows the value plus 128, so 12 gives 140.
        assertEquals(140, ((SeekBar) pid.findViewById(R.id.seekBarKP)).getProgress());
        assertEquals(20, ((SeekBar) pid.findViewById(R.id.seekBarPIDTime)).getProgress());
        s.tap(pid.findViewById(R.id.textKP));
        // Waits until the top dialog is no longer the PID dialog, that is, until the gain's input
        // dialog shows.
        assertTrue(host.until(5000, () -> Host.dialog(a) != pid));
        assertEquals("12", s.field(R.id.editValue));
        s.type(R.id.editValue, "200"); // held to -128..127
        s.ok();
        // 200 is held to 127, so the bar shows 127 + 128 = 255, and key 309 index 0 later gets
        // 127.
        assertEquals(255, ((SeekBar) pid.findViewById(R.id.seekBarKP)).getProgress());
        s.type(R.id.editPower, "2700");
        // Ticking RZG leads to key 226 holding 32 after OK.
        s.tap(pid.findViewById(R.id.checkBoxRZG));
        s.ok();
        s.device(229, 0, 2700);
        assertEquals(127, dev.value(309, 0));
        // Untouched values stay as seeded: 3 on key 309 index 1 and 20 on key 249.
        assertEquals(3, dev.value(309, 1));
        assertEquals(20, dev.value(249, 0));
        assertEquals(32, dev.value(226, 0));
    }

    @Test
    public void profileSavesTheCurrentSettingsLocallyAndLoadsThemBack() {
        dev.apply("set 201 2500");
        dev.apply("set 314 0 800");
        dev.apply("set 315 2 97");
        open(102);
        s.tap(s.button("Save profile"));
        // The profile is stored in preference TERM00, beginning with the name, "~0~0;" and the
        // power 2500.
        s.saveAs("Thermo A");
        assertTrue(Host.prefs().getString("TERM00", "").startsWith("Thermo A~0~0;2500;"));
        assertEquals(a.getString(R.string.textProfilePp) + "Thermo A", s.text(R.id.textProfile));
        // Device values are changed so that loading has to write the saved ones back.
        dev.apply("set 201 999");
        dev.apply("set 314 0 1");
        dev.apply("set 315 2 50");
        s.tap(s.button("Load profile"));
        s.ok(); // the profile picked last is preselected
        s.device(201, 0, 2500);
        s.device(314, 0, 800);
        s.device(315, 2, 97);
    }

    @Test
    public void exitClosesTheScreenAndTheMainScreenPollsAgain() {
        open(102);
        // The first entry of host.stack is the main screen beneath the process screen.
        MainActivity main = (MainActivity) host.stack.get(0).get();
        // Set while the process screen is on top, so main.temps1 reaching 444 shows that the main
        // screen polls again after Exit.
        dev.apply("set temps1 444");
        s.tap(s.button("Exit"));
        assertTrue(host.until(5000, () -> host.top() == main));
        assertTrue("main polls", host.until(30000, () -> main.temps1 == 444));
    }

    /** Steps of a user on a process screen, shared with BeerTest. */
    static class Steps {
        /**
         * host and dev are shared with the test; a is the activity opened() found last, and the
         * other steps read it.
         */
        final Host host;
        final DeviceStandIn dev;
        Activity a;

        Steps(Host host, DeviceStandIn dev) {
            this.host = host;
            this.dev = dev;
        }

        /**
         * Connects the main screen and waits until its start-up requests are answered (its last one
         * writes 508): the user opens a process screen once the main screen has connected. Start-up
         * requests queued after a screen opened would take the service's one reply channel from it.
         */
        MainActivity main() {
            MainActivity main = host.connect();
            // Waits up to 60000 for timeInit 0, key 508 at 1, and an empty request queue.
            assertTrue("main screen connected", host.until(60000, () -> main.timeInit == 0 && dev.value(508, 0) == 1
                    && main.countStack == 0 && main.isNecess == 0));
            return main;
        }

        <T extends Activity> T opened(Class<T> cls) {
            // Waits for a screen of that class on top, then makes it the current screen.
            assertTrue(host.until(20000, () -> cls.isInstance(host.top())));
            a = host.top();
            // The screen must have queued at least one read first; otherwise idle() could pass
            // before any request started.
            assertTrue("reads queued", host.until(20000, () -> field("countStack") > 0 || field("isNecess") > 0));
            idle();
            return cls.cast(a);
        }

        int field(String name) {
            try {
                // Reads an int field by name through reflection, because the screens are different
                // classes; getField sees only public fields, and any reflective failure becomes a
                // RuntimeException.
                return a.getClass().getField(name).getInt(a);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /** Waits until the screen's requests are answered and none is queued. */
        void idle() {
            assertTrue("queue drained", host.until(60000, () -> field("countStack") == 0 && field("isNecess") == 0));
            // The extra run lets the screen updates from the last replies finish after the queue
            // empties.
            host.run(100);
        }

        String text(int id) {
            return ((TextView) a.findViewById(id)).getText().toString();
        }

        Button button(String label) {
            // Searches from the activity's content view, so it finds buttons in the screen's
            // layout, not in dialogs.
            return button((ViewGroup) a.findViewById(android.R.id.content), label);
        }

        /**
         * Depth-first in child order; returns the first Button whose whole text equals label, or
         * null when none does.
         */
        static Button button(ViewGroup g, String label) {
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = g.getChildAt(i);
                if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return (Button) v;
                if (v instanceof ViewGroup && button((ViewGroup) v, label) != null) return button((ViewGroup) v, label);
            }
            return null;
        }

        void tap(View v) {
            v.performClick();
            // Lets the click's work run, such as a dialog opening.
            host.run(100);
        }

        Dialog dialog() {
            // Waits up to 5000 for Host.dialog(a) to give a dialog, and returns it.
            assertTrue("dialog shown", host.until(5000, () -> Host.dialog(a) != null));
            return Host.dialog(a);
        }

        /**
         * Reads a text view in the current dialog, unlike text(), which reads the screen.
         */
        String field(int id) {
            return ((TextView) dialog().findViewById(id)).getText().toString();
        }

        void type(int id, String text) {
            ((EditText) dialog().findViewById(id)).setText(text);
        }

        /**
         * Waits for a dialog first, so the press does not come before it shows.
         */
        void ok() {
            dialog();
            host.press(a, DialogInterface.BUTTON_POSITIVE);
        }

        /** Taps a view whose value dialog opens with shown, enters typed, OK; waits for the device to hold v. */
        void edit(int view, String shown, String typed, int key, int nPopr, int v) {
            // Order: open the dialog, check the shown value, type, press OK, wait for the device,
            // then idle so the next edit starts with an empty queue.
            tap(a.findViewById(view));
            assertEquals(shown, field(R.id.editValue));
            type(R.id.editValue, typed);
            ok();
            device(key, nPopr, v);
            idle();
        }

        /** Answers the screen's own confirm dialog (an AlertDialog, not a fragment) with Yes. */
        void confirm() {
            // Walks the shown dialogs newest first, skipping ProgressDialog (an AlertDialog
            // subclass) and any dialog no longer showing.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    host.run(50);
                    return;
                }
            }
            throw new AssertionError("no confirm dialog");
        }

        void device(int key, int nPopr, int v) {
            // The poll's result is ignored; the assert after it reports key/index with the
            // expected and actual value when the wait times out.
            host.until(20000, () -> dev.value(key, nPopr) == v);
            assertEquals(key + "/" + nPopr, v, dev.value(key, nPopr));
        }

        /** In the open profile list (save mode): adds a profile of that name, picks it and OKs. */
        void saveAs(String name) {
            type(R.id.editText, name);
            tap(dialog().findViewById(R.id.buttonAdd));
            ListView list = dialog().findViewById(R.id.listRecept);
            // The list must hold exactly one entry after the add, so it starts empty in these
            // tests.
            assertEquals(1, list.getCount());
            // Clicks the first row through the list's own item click, as a tap on that row would.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The local box must already be ticked when the profile is picked.
            assertTrue(((CheckBox) dialog().findViewById(R.id.checkBoxLocal)).isChecked());
            ok();
            assertEquals(a.getString(R.string.textSavedProfil), Host.toast());
        }
    }
}
