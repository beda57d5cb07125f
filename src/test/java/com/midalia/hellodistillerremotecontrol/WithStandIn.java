package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;

/** What the tests against the device stand-in share: the stand-in, the app's host, and reading a screen. */
public abstract class WithStandIn {
    DeviceStandIn dev;
    Host host = new Host();

    @Before
    public void device() throws Exception {
        dev = Host.device();
    }

    @After
    public void end() throws Exception {
        host.close();
        dev.close();
    }

    /** Gives the stand-in values, as its "set" lines do. */
    void set(String... lines) {
        for (String l : lines) assertTrue(l, dev.apply("set " + l));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The first button of the view tree with this label, or null. */
    static View button(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = button(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** A dialog's view is placed as the screens place theirs: its layout's top margin times wPixels/wOriginal. */
    static void scaled(Activity a, Dialog d, int layout, int id) {
        int was = ((ViewGroup.MarginLayoutParams) LayoutInflater.from(a).inflate(layout, null).findViewById(id).getLayoutParams()).topMargin;
        assertEquals(was * a.getIntent().getIntExtra("wPixels", 0) / a.getIntent().getIntExtra("wOriginal", 0),
                ((ViewGroup.MarginLayoutParams) d.findViewById(id).getLayoutParams()).topMargin);
    }

    /** Runs until the screen has no reply pending and nothing queued: its isNecess is 0 and its countStack at most 0. */
    boolean idle(Activity a) {
        return host.until(20000, () -> {
            try {
                return a.getClass().getField("isNecess").getInt(a) == 0 && a.getClass().getField("countStack").getInt(a) <= 0;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Taps a view of the screen once it is idle; returns the dialog fragment's dialog it opens. */
    Dialog tap(Activity a, View v) {
        assertTrue(idle(a));
        v.performClick();
        assertTrue(host.until(5000, () -> Host.dialog(a) != null));
        return Host.dialog(a);
    }

    Dialog tap(Activity a, int id) {
        return tap(a, a.findViewById(id));
    }

    /** Runs until the stand-in holds the value for the key and nPopr. */
    void held(int key, int nPopr, int value) {
        assertTrue(key + "/" + nPopr + " = " + value + " (is " + dev.value(key, nPopr) + ")",
                host.until(20000, () -> dev.value(key, nPopr) == value));
    }

    /** Runs until the view shows the text. */
    void shows(Activity a, int id, String s) {
        assertTrue(s + " (is " + text(a, id) + ")", host.until(20000, () -> text(a, id).equals(s)));
    }
}
