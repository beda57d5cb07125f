/*
 * Tests the distillation screen's profile dialogs, both local profiles and profiles with the
 * server and common flags. Each test connects in connected(), opens the screen with open(), then
 * drives a dialog in a fixed order: tap() opens it, type(), click() and pick() edit it, and ok()
 * or cancel() closes it. Results are checked through the dialog rows, the toasts, the profile
 * label and device values 201 and 285. Server steps are awaited with nothingForServer(), and
 * profileRequests counts service starts that carry key 1001.
 */
package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recipe profiles (CustomListProfile) from the distillation screen, local and on the stand-in's server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends WithStandIn {
    /**
     * Set in connected(); open() starts the distillation screen from it.
     */
    MainActivity main;
    /**
     * Grows on each host step by the number of started-service intents that carry key 1001;
     * listWithNeitherServerNorCommonSendsNothing compares it before and after.
     */
    int profileRequests; // key 1001 requests the app started the service with

    {
        // Assigned in an instance initializer, so the counting host is in place before the @Before
        // method runs.
        host = new Host() {
            @Override
            public void step() {
                // Counting comes before super.step(), so intents started during this step are
                // counted on the next one.
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                    if (i.getIntExtra("Key", 0) == 1001) profileRequests++;
                }
                super.step();
            }
        };
    }

    @Before
    public void connected() {
        // The service's stack is static and so outlives a test; clearing it keeps old entries from
        // delaying this test's waits.
        HelloDistillerRemoteControlService.stack.clear();
        // These values, power 1500 and TSA 700, are the recipe that save() stores, which is why
        // loading "Batch one" later expects 1500 and 700.
        dev.apply("set 201 1500");
        dev.apply("set 285 700");
        main = host.connect();
        // the main screen's start-up reads are done, so the process screen's replies come back to it
        assertTrue(host.until(20000, () -> main.timeInit == 0 && HelloDistillerRemoteControlService.stack.isEmpty()));
    }

    // ---- the user's taps ----

    /** Opens the distillation screen from the main screen and waits until it has read the device's values. */
    DistillationActivity open() {
        // The click method is called straight with a null view.
        main.clickDistill1(null);
        assertTrue(host.until(20000, () -> host.top() instanceof DistillationActivity));
        DistillationActivity a = (DistillationActivity) host.top();
        // The expected values are read from the device once, then the screen's fields are polled
        // until they match, so CodeProfile() already reflects the device when a test saves.
        int power = dev.value(201, 0), tsa = dev.value(285, 0);
        assertTrue(host.until(30000, () -> a.Power == power && a.MAX_TEMP_TSA == tsa));
        return a;
    }

    /**
     * A local profile kept from an earlier session, in the form the app stores them, holding the
     * screen's recipe with another heater power (first value) and TSA limit (last value).
     */
    void kept(DistillationActivity a, String name, int power, int tsa) {
        // The first field of CodeProfile() is the power and the last is the TSA limit: a code
        // "1500;…;700" with power 2500 and tsa 800 becomes "2500;…;800".
        String[] v = a.CodeProfile().split(";");
        v[0] = "" + power;
        v[v.length - 1] = "" + tsa;
        // Profiles sit under keys Dist00, Dist01 and so on, and CountProfileDist holds the next
        // index: after one save n is 1, so the key is "Dist01".
        int n = Host.prefs().getInt("CountProfileDist", 0);
        Host.prefs().edit().putString(String.format("Dist%02d", n), name + "~0~0;" + String.join(";", v))
                .putInt("CountProfileDist", n + 1).commit();
    }

    /** Loads row n of the load dialog and waits until the device and the screen hold its power and TSA limit. */
    void load(DistillationActivity a, Dialog d, int n, int power, int tsa) {
        pick(d, n);
        ok(a);
        assertEquals("Profile loaded", Host.toast());
        // The device is waited on first; the screen only shows the new values once it reads them
        // back.
        assertTrue(host.until(30000, () -> dev.value(201, 0) == power && dev.value(285, 0) == tsa));
        // textPower shows the power as "/2500W" for 2500.
        assertTrue(host.until(20000, () -> power(a).equals("/" + power + "W") && a.MAX_TEMP_TSA == tsa));
    }

    static String power(DistillationActivity a) {
        return ((TextView) a.findViewById(R.id.textPower)).getText().toString();
    }

    /** Taps the screen's "Save profile" or "Load profile" button; returns the profile dialog. */
    Dialog tap(Activity a, String button) {
        // The button is found by its label among the window's views.
        button(a.getWindow().getDecorView(), button).performClick();
        assertTrue(host.until(5000, () -> Host.dialog(a) != null));
        return Host.dialog(a);
    }

    void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Gives the click's effects, such as list refreshes and toasts, time to run before the
        // caller checks them.
        host.run(50);
    }

    void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.editText)).setText(text);
    }

    /** Taps a row of the list. */
    void pick(Dialog d, int row) {
        ListView l = d.findViewById(R.id.listRecept);
        // Child indexes count from the first visible row; when the row has no child view, v is
        // null and the adapter builds one so performItemClick still gets a view.
        View v = l.getChildAt(row - l.getFirstVisiblePosition());
        l.performItemClick(v != null ? v : l.getAdapter().getView(row, null, l), row, l.getItemIdAtPosition(row));
        host.run(50);
    }

    static List<String> rows(Dialog d) {
        ListView l = d.findViewById(R.id.listRecept);
        List<String> r = new ArrayList<>();
        // Rows come from the adapter, so rows off screen are included, in the text the dialog
        // shows, such as "Batch one (empty)".
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(l.getAdapter().getItem(i).toString());
        return r;
    }

    void ok(Activity a) {
        host.press(a, DialogInterface.BUTTON_POSITIVE);
        // Waiting until no dialog remains makes later taps reach the screen, not the closing
        // dialog.
        assertTrue(host.until(5000, () -> Host.dialog(a) == null));
    }

    void cancel(Activity a) {
        host.press(a, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.until(5000, () -> Host.dialog(a) == null));
    }

    /** Saves the screen's recipe as a new profile; server and common tick the dialog's boxes first. */
    void save(DistillationActivity a, String name, boolean server, boolean common) {
        Dialog d = tap(a, "Save profile");
        type(d, name);
        click(d, R.id.buttonAdd);
        pick(d, rows(d).size() - 1);
        if (server) click(d, R.id.checkBoxServer);
        if (common) click(d, R.id.checkBoxCommon);
        ok(a);
        assertEquals(a.getString(R.string.textSavedProfil), Host.toast());
        // Later steps list what the server holds, so the save request must be finished first.
        if (server) assertTrue(host.until(20000, this::nothingForServer));
    }

    /** Opens the load dialog showing only what the server lists, with the server and common boxes as given. */
    Dialog serverList(Activity a, boolean server, boolean common, List<String> expected) {
        Dialog d = tap(a, "Load profile");
        // With local unticked, only rows that come from the server are listed.
        tick(d, R.id.checkBoxLocal, false);
        tick(d, R.id.checkBoxServer, server);
        tick(d, R.id.checkBoxCommon, common);
        // The result is ignored here; the assertEquals that follows reports the actual rows when
        // they never match.
        host.until(20000, () -> rows(d).equals(expected));
        assertEquals(expected, rows(d));
        return d;
    }

    void tick(Dialog d, int id, boolean on) {
        // A click toggles the box, so it is clicked only when its state differs from the one
        // wanted.
        if (((CheckBox) d.findViewById(id)).isChecked() != on) click(d, id);
    }

    /** No profile request is queued or waiting in the service. */
    boolean nothingForServer() {
        // Both the service's queue and the started-service intents are checked; the method returns
        // true only when neither holds key 1001.
        for (HelloDistillerRemoteControlService.stk s : HelloDistillerRemoteControlService.stack) {
            if (s.Key == 1001) return false;
        }
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getIntExtra("Key", 0) == 1001) return false;
        }
        return true;
    }

    String label(DistillationActivity a) {
        return ((TextView) a.findViewById(R.id.textProfile)).getText().toString();
    }

    // ---- local profiles ----

    @Test
    public void saveNewLocalProfile() {
        DistillationActivity a = open();
        Dialog d = tap(a, "Save profile");
        type(d, "Batch one");
        click(d, R.id.buttonAdd);
        assertEquals(Arrays.asList("Batch one (empty)"), rows(d));
        pick(d, 0);
        ok(a);
        assertEquals("Profile saved", Host.toast());
        assertEquals("Profile: Batch one", label(a));
        d = tap(a, "Load profile");
        assertEquals(Arrays.asList("Batch one"), rows(d));
    }

    @Test
    public void duplicateOrShortNameIsRefused() {
        DistillationActivity a = open();
        save(a, "Batch one", false, false);
        Dialog d = tap(a, "Save profile");
        type(d, "Batch one");
        click(d, R.id.buttonAdd);
        assertEquals("A profile with this name already exists: Batch one", Host.toast());
        type(d, "Ale");
        click(d, R.id.buttonAdd);
        assertEquals("Enter at least 5 characters", Host.toast());
        assertEquals(Arrays.asList("Batch one"), rows(d));
    }

    @Test
    public void findByName() {
        DistillationActivity a = open();
        save(a, "Wheat wash", false, false);
        save(a, "Rye mash", false, false);
        Dialog d = tap(a, "Load profile");
        assertEquals(Arrays.asList("Wheat wash", "Rye mash"), rows(d));
        type(d, "Rye");
        click(d, R.id.buttonAdd);
        assertEquals(Arrays.asList("Rye mash"), rows(d));
    }

    @Test
    public void loadLocalProfile() {
        DistillationActivity a = open();
        save(a, "Batch one", false, false);
        kept(a, "Batch two", 2500, 800);
        load(a, tap(a, "Load profile"), 1, 2500, 800);
        assertEquals("Profile: Batch two", label(a));
        load(a, tap(a, "Load profile"), 0, 1500, 700);
        assertEquals("Profile: Batch one", label(a));
    }

    @Test
    public void emptyProfileIsNotLoaded() {
        DistillationActivity a = open();
        Dialog d = tap(a, "Save profile");
        type(d, "Batch one");
        click(d, R.id.buttonAdd);
        type(d, "Batch two");
        click(d, R.id.buttonAdd);
        pick(d, 1);
        ok(a);
        d = tap(a, "Load profile");
        assertEquals(Arrays.asList("Batch one (empty)", "Batch two"), rows(d));
        pick(d, 0);
        ok(a);
        assertEquals("The profile is empty", Host.toast());
        assertEquals("Profile: Batch two", label(a));
    }

    @Test
    public void renameLocalProfile() {
        DistillationActivity a = open();
        save(a, "Batch one", false, false);
        Dialog d = tap(a, "Save profile");
        type(d, "Batch two");
        click(d, R.id.buttonReName);
        assertEquals(Arrays.asList("Batch two"), rows(d));
        cancel(a);
        d = tap(a, "Load profile");
        assertEquals(Arrays.asList("Batch two"), rows(d));
    }

    @Test
    public void deleteLocalProfile() {
        DistillationActivity a = open();
        save(a, "Batch one", false, false);
        save(a, "Batch two", false, false);
        Dialog d = tap(a, "Save profile");
        pick(d, 0);
        click(d, R.id.buttonDelete);
        assertEquals(Arrays.asList("Batch two"), rows(d));
        pick(d, 0);
        ok(a);
        d = tap(a, "Load profile");
        assertEquals(Arrays.asList("Batch two"), rows(d));
    }

    // ---- server profiles ----

    /** Another phone (device ID SI00000002) saves a common profile "Other brew" from the screen; its own list is then gone. */
    void otherPhoneShares(DistillationActivity a) {
        // The ID is swapped, used for the save and then restored; removing CountProfileDist sets
        // the local count to zero, so that save no longer shows as a local profile.
        String id = Host.prefs().getString("IDDevice", null);
        Host.prefs().edit().putString("IDDevice", "SI00000002").commit();
        save(a, "Other brew", true, true);
        Host.prefs().edit().putString("IDDevice", id).remove("CountProfileDist").commit();
    }

    @Test
    public void saveToServer() {
        DistillationActivity a = open();
        save(a, "Server one", true, false);
        Dialog d = serverList(a, true, false, Arrays.asList("Server one/server"));
        // Ticking local adds the local copy, yet the test expects a single row.
        click(d, R.id.checkBoxLocal); // the local copy of an own server profile is listed once
        assertTrue(host.until(20000, this::nothingForServer));
        assertEquals(Arrays.asList("Server one/server"), rows(d));
    }

    @Test
    public void listServerAndCommonProfiles() {
        DistillationActivity a = open();
        otherPhoneShares(a);
        save(a, "Mine kept", true, false);
        save(a, "Mine shared", true, true);
        // The suffixes mark each kind of row: "/server" is an own server profile, "/server/shared"
        // is an own shared one, and "/shared(0)" is another phone's shared profile, whose number
        // becomes 1 after a load in loadCommonProfileCountsTheLoad.
        serverList(a, true, true, Arrays.asList("Mine kept/server", "Mine shared/server/shared", "Other brew/shared(0)"));
        cancel(a);
        serverList(a, false, true, Arrays.asList("Mine shared/server/shared", "Other brew/shared(0)"));
        cancel(a);
        serverList(a, true, false, Arrays.asList("Mine kept/server", "Mine shared/server/shared"));
    }

    @Test
    public void loadCommonProfileCountsTheLoad() {
        DistillationActivity a = open();
        otherPhoneShares(a);
        // Loading 2500/800 first moves the device away from the common profile's 1500/700, so the
        // later load() must really change both values; row 0 works because the local count was
        // reset to zero.
        kept(a, "Batch two", 2500, 800);
        load(a, tap(a, "Load profile"), 0, 2500, 800);
        Dialog d = serverList(a, false, true, Arrays.asList("Other brew/shared(0)"));
        load(a, d, 0, 1500, 700);
        assertEquals("Profile: Other brew", label(a));
        assertTrue(host.until(20000, this::nothingForServer));
        serverList(a, false, true, Arrays.asList("Other brew/shared(1)"));
    }

    @Test
    public void changeServerProfileFlags() {
        DistillationActivity a = open();
        save(a, "Server one", true, false);
        Dialog d = tap(a, "Save profile");
        // No row is picked; the single row gains "/shared" at once, and the later server list
        // shows the change was sent even though the dialog is cancelled.
        click(d, R.id.checkBoxCommon);
        assertEquals(Arrays.asList("Server one/server/shared"), rows(d));
        cancel(a);
        assertTrue(host.until(20000, this::nothingForServer));
        serverList(a, true, false, Arrays.asList("Server one/server/shared"));
    }

    @Test
    public void renameServerProfile() {
        DistillationActivity a = open();
        save(a, "Server one", true, false);
        Dialog d = tap(a, "Save profile");
        type(d, "Server two");
        // The rename is sent to the server although the dialog is then cancelled.
        click(d, R.id.buttonReName);
        cancel(a);
        assertTrue(host.until(20000, this::nothingForServer));
        serverList(a, true, false, Arrays.asList("Server two/server"));
    }

    @Test
    public void deleteServerProfile() {
        DistillationActivity a = open();
        save(a, "Server one", true, false);
        save(a, "Server two", true, false);
        Dialog d = tap(a, "Save profile");
        pick(d, 0);
        // Unticking the server box on row 0 removes that profile from the server, while its local
        // copy stays listed without a suffix.
        click(d, R.id.checkBoxServer);
        assertEquals(Arrays.asList("Server one", "Server two/server"), rows(d));
        cancel(a);
        assertTrue(host.until(20000, this::nothingForServer));
        serverList(a, true, false, Arrays.asList("Server two/server"));
    }

    @Test
    public void listWithNeitherServerNorCommonSendsNothing() {
        DistillationActivity a = open();
        save(a, "Server one", true, false);
        int sent = profileRequests;
        Dialog d = tap(a, "Load profile");
        type(d, "Server");
        // In the load dialog buttonAdd filters the list by the typed text, here "Server".
        click(d, R.id.buttonAdd);
        assertEquals(Arrays.asList("Server one/server"), rows(d));
        // With local now unticked as well, the list is empty and the count of profile requests
        // must not change.
        click(d, R.id.checkBoxLocal);
        assertEquals(Arrays.asList(), rows(d));
        host.run(500);
        assertEquals(sent, profileRequests);
    }
}
