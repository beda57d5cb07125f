package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The heater power dialog's measurement (key 408) on the distillation screens. */
@RunWith(RobolectricTestRunner.class)
public class PowerDialogTest extends DistillationScreens {

    /** Opens the screen, taps Power and Measure of one phase; returns the dialog once its reply shows. */
    void measure(Runnable openScreen, Class<? extends Activity> screen, int phase, int watts) {
        // Seeded at index phase before the screen opens, so the reply is ready when the button
        // asks.
        dev.apply("set 408 " + phase + " " + watts);
        openScreen.run();
        assertTrue(host.until(20000, () -> screen.isInstance(host.top())));
        a = host.top();
        settle();
        tap(a, "Power");
        Dialog d = dialog();
        // Indexed by phase 0..2, so phase 1 uses buttonMeasure2 and textMeasure2.
        int[] buttons = {R.id.buttonMeasure1, R.id.buttonMeasure2, R.id.buttonMeasure3};
        int[] texts = {R.id.textMeasure1, R.id.textMeasure2, R.id.textMeasure3};
        // Empty before the tap, so the later text comes from this measurement: 1234 shows as "1234
        // W".
        assertEquals("", text(d, texts[phase]));
        d.findViewById(buttons[phase]).performClick();
        assertTrue(host.until(20000, () -> text(d, texts[phase]).equals(watts + " W")));
        // The dialog stays open after the reply.
        assertTrue(d.isShowing());
    }

    @Test
    public void measurementOnTheDistillationScreenShowsTheDevicesReply() {
        MainActivity main = connect(host);
        measure(() -> main.clickDistill1(null), DistillationActivity.class, 1, 1234);
    }

    @Test
    public void measurementOnTheFractionalScreenShowsTheDevicesReply() {
        MainActivity main = connect(host);
        measure(() -> main.ClickDistillFraction(null), DistillationActivFrac.class, 2, 2150);
    }
}
