package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndQueuesRequestsToTheService() {
        Host host = new Host();
        MainActivity main = host.start(MainActivity.class);
        assertNotNull(main.getSupportActionBar());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals("1.89", ((TextView) main.findViewById(R.id.textVersionApp)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.textNameProcess)).getText().toString().startsWith(main.getString(R.string.textConnection)));
        main.findViewById(R.id.buttonTestConnect).performClick();
        // 300 ms of host steps hand the started service intent to the host, which builds
        // host.service from it.
        host.run(300);
        assertNotNull("the service received the queued requests", host.service);
        host.close();
    }
}
