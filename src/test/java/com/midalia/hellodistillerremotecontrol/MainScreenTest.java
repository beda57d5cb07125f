package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void testConnectionShowsTheDevice() {
        dev.apply("set 510 189");
        dev.apply("set 511 3");
        dev.apply("set 425 230");
        MainActivity main = host.connect();
        assertTrue(host.until(5000, () -> text(main, R.id.textCountDs18).equals("3")
                && text(main, R.id.textMaxVoltsOut).equals("230 V")));
        assertEquals("v 1.89", text(main, R.id.textVersion));
        assertEquals(main.getString(R.string.textNoStart), text(main, R.id.textNameProcess));
    }
}
