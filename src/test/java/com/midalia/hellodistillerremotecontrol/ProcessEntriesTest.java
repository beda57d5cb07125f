package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Opening the process screens from the main screen: its drawer items and the views that carry the click methods. */
@RunWith(RobolectricTestRunner.class)
public class ProcessEntriesTest extends WithStandIn {

    /** Drawer item (or main-screen view) id, screen class, process code. */
    static final Object[][] ENTRIES = {
            {R.id.nav_distillation, DistillationActivity.class, 104},
            {R.id.nav_headdist, DistillationActivity.class, 105},
            {R.id.nav_distpar, DistillationActivity.class, 110},
            {R.id.nav_distfrac, DistillationActivFrac.class, 117},
            {R.id.nav_rect, RectificationActivity.class, 109},
            {R.id.nav_ndrf, RectificationActivity.class, 111},
            {R.id.nav_emu, RectificationActivity.class, 119},
            {R.id.nav_brewing, BeerActivity.class, 116},
            {R.id.nav_zatormuka, HLDActivity.class, 113},
            {R.id.nav_zatorzerno, HLDActivity.class, 108},
            {R.id.nav_hld, HLDActivity.class, 114},
            {R.id.nav_nbk, NBKActivity.class, 112},
            {R.id.nav_termostat, PowerTermActivity.class, 102},
            {R.id.nav_powerreg, PowerTermActivity.class, 103},
            {R.id.buttonMinuteTimer, PowerTermActivity.class, 115},
    };

    /** Draws the screen once, as a display frame would (Robolectric draws none): drawer slides move on. */
    static void frame(Activity a) {
        View d = a.getWindow().getDecorView();
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    boolean drawerOpen(MainActivity main, boolean open) {
        return host.until(5000, () -> {
            frame(main);
            return main.drawer.isDrawerOpen(Gravity.START) == open;
        });
    }

    /** Taps an entry: a main-screen view, or a drawer item after the drawer was opened by tapping the view given. */
    void open(MainActivity main, View drawerControl, int id) {
        if (id == R.id.buttonMinuteTimer) {
            main.findViewById(id).performClick();
            return;
        }
        drawerControl.performClick();
        assertTrue("the drawer opens", drawerOpen(main, true));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void everyProcessOpensItsScreen() {
        dev.apply("set 503 129"); // the device runs another process, so each screen names the one it was opened for
        dev.apply("set 502 1");
        MainActivity main = host.connect();
        for (Object[] e : ENTRIES) {
            int code = (Integer) e[2];
            String name = main.getString(R.string.textNoCurrProc) + main.GetName(code);
            open(main, main.findViewById(R.id.buttonOpenProcess), (Integer) e[0]);
            assertTrue(code + " opens", host.until(20000, () -> ((Class<?>) e[1]).isInstance(host.top())
                    && ((TextView) host.top().findViewById(R.id.textProcessName)).getText().toString().startsWith(name)));
            assertEquals(code, host.top().getIntent().getIntExtra("IspRegNeed", 0));
            assertTrue("the drawer closes", drawerOpen(main, false));
            host.top().onBackPressed();
            assertTrue(host.until(5000, () -> host.top() == main));
        }
    }

    @Test
    public void beforeTheDeviceAnswersNothingOpens() throws Exception {
        dev.close();
        Host.prefs().edit().putBoolean("nastr_switch_on", true).commit(); // the station switched on in the settings
        MainActivity main = host.start(MainActivity.class);
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        View menu = null; // the toolbar's drawer button: "Processes" is locked until the device answers
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) menu = toolbar.getChildAt(i);
        }
        for (int id : new int[]{R.id.nav_distillation, R.id.buttonMinuteTimer}) {
            ShadowToast.reset();
            open(main, menu, id);
            host.run(300);
            assertEquals(main.getString(R.string.textNoConnection), Host.toast());
            assertSame(main, host.top());
            assertEquals(1, host.stack.size());
        }
    }

    /** Requests the device received from index i on. */
    List<String> since(int i) {
        List<String> all = new ArrayList<>(dev.log);
        return all.subList(i, all.size());
    }

    @Test
    public void backOnTheMainScreenPollingResumes() {
        MainActivity main = host.connect();
        assertTrue("what connecting queued is done", host.until(20000, () -> main.countStack == 0
                && dev.id().equals(Host.prefs().getString("IDDevice", ""))));
        main.findViewById(R.id.buttonMinuteTimer).performClick();
        assertTrue(host.until(20000, () -> host.top() instanceof PowerTermActivity));
        // A main-screen poll queued just before the tap is answered after the screen's first reads.
        assertTrue(host.until(20000, () -> HelloDistillerRemoteControlService.stack.isEmpty()));
        int opened = dev.log.size();
        host.run(4000);
        assertTrue("the open screen holds polling", Host.prefs().getInt("TimeLive", 0) > 2);
        assertFalse("no main-screen poll while it is open", since(opened).stream().anyMatch(l -> l.contains(" 425/0 ")));
        host.top().onBackPressed();
        assertTrue(host.until(5000, () -> host.top() == main));
        int back = dev.log.size();
        assertTrue("the main screen polls again", host.until(20000, () -> Host.prefs().getInt("TimeLive", 9) == 0
                && since(back).contains("5 425/0 0")));
    }
}
