package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests of the distillation screens (DistillationActivity, DistillationActivFrac) share: the screen a and its taps. */
public abstract class DistillationScreens extends WithStandIn {
    MainActivity main;
    Activity a;

    /** Connects the main screen and waits until its start-up requests are answered, as a user sees it. */
    static MainActivity connect(Host host) {
        MainActivity m = host.connect();
        assertTrue(host.until(60000, () -> m.timeInit == 0 && HelloDistillerRemoteControlService.stack.isEmpty()));
        return m;
    }

    /** Waits until the service's queue is empty and the screen was told that nothing is pending. */
    void settle() {
        host.run(100);
        assertTrue(host.until(90000, () -> HelloDistillerRemoteControlService.stack.isEmpty()
                && (a instanceof DistillationActivity ? ((DistillationActivity) a).isNecess : ((DistillationActivFrac) a).isNecess) == 0));
    }

    /** Taps the screen's button that carries the label. */
    static void tap(Activity a, String label) {
        View r = a.findViewById(R.id.RelDistillation);
        View b = button(r != null ? r : a.findViewById(R.id.RelDistillFrac), label);
        assertTrue("no button " + label, b != null && b.performClick());
    }

    Dialog dialog() {
        assertTrue(host.until(5000, () -> Host.dialog(a) != null));
        return Host.dialog(a);
    }

    static void type(Dialog d, int id, String v) {
        ((TextView) d.findViewById(id)).setText(v);
    }

    void ok() {
        host.press(a, DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers the screen's confirmation dialog. */
    void confirm(int button) {
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.getButton(button).performClick();
        host.run(50);
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Each control that opens the value dialog: label or view id, key, nPopr, shown value, typed, stored, shown after. */
    void values(Object[][] rows) {
        for (Object[] r : rows) {
            if (r[0] instanceof String) tap(a, (String) r[0]);
            else assertTrue(a.findViewById((Integer) r[0]).performClick());
            Dialog g = dialog();
            assertEquals(r[0] + "", r[3], text(g, R.id.editValue));
            type(g, R.id.editValue, (String) r[4]);
            ok();
            settle();
            assertEquals(r[0] + "", r[5], dev.value((Integer) r[1], (Integer) r[2]));
            if (r[7] != null) assertEquals(r[7], text(a, (Integer) r[6]));
        }
    }
}
