package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Host host = new Host();
    DeviceStandIn dev, dev2;

    @After
    public void end() throws Exception {
        host.close();
        dev.close();
        dev2.close();
    }

    /** Taps the preference with that key in the settings list; returns it. */
    Preference tap(SettingsActivity s, String key) {
        // Walks the adapter's items rather than the child views, so a row that is not laid out is
        // still found. It clicks the matching row by position, runs 50 ms so the row's dialog can
        // open, and fails with the key as its message if no row has it.
        ListView list = s.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object p = list.getAdapter().getItem(i);
            if (p instanceof Preference && key.equals(((Preference) p).getKey())) {
                list.performItemClick(null, i, i);
                host.run(50);
                return (Preference) p;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void menuOpensSettingsAndTheAppUsesWhatIsChangedThere() throws Exception {
        dev = Host.device();
        // Port 0 lets the system pick a free port, read back later with getPort. Key 510 set to
        // 777 is shown as "v 7.77" once this device answers.
        dev2 = DeviceStandIn.start(0, "127.0.0.10");
        dev2.apply("set 510 777");
        MainActivity main = host.connect();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        assertTrue(host.until(5000, () -> host.top() instanceof SettingsActivity));
        SettingsActivity settings = (SettingsActivity) host.top();

        EditTextPreference port = (EditTextPreference) tap(settings, "LocalPort");
        // The new port is typed into the preference's field and confirmed with the dialog's
        // positive button.
        port.getEditText().setText("" + dev2.getPort());
        ((AlertDialog) port.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 2 of the UseLocal list selects the LAN type that the main screen reports afterwards.
        ListPreference type = (ListPreference) tap(settings, "UseLocal");
        ((AlertDialog) type.getDialog()).getListView().performItemClick(null, 2, 2);
        host.run(50);
        settings.onBackPressed();
        assertTrue(host.until(5000, () -> host.top() == main));

        assertEquals(main.getString(R.string.textLanConnection) + "127.0.0.10:" + dev2.getPort() + ")",
                ((TextView) main.findViewById(R.id.textTypeConnection)).getText().toString());
        // The test-connection button makes the service ask for the version, and "v 7.77" can only
        // be shown if the request reached dev2.
        main.findViewById(R.id.buttonTestConnect).performClick();
        assertTrue("the service asks the device on the new port",
                host.until(20000, () -> ((TextView) main.findViewById(R.id.textVersion)).getText().toString().equals("v 7.77")));
    }
}
