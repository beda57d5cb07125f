package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

/**
 * The start command: runs the device stand-in (stubs/) as its own program and MainActivity in real
 * time under Robolectric, the app's host here, pointed at it. Prints what the top screen and the
 * dialog in front show as they change (the ids' texts, the "[LABEL]" of buttons with no id, a list's
 * rows, the open drawer's items) and each new toast and notification. Lines on standard input:
 * "tap ID" or "tap LABEL" (a shown view's text), "menu X" (an item of the open drawer or the
 * toolbar's menu, by id or title), "row N" (of the list in front), "set ID TEXT" or "set - TEXT"
 * (the front dialog's one EditText; no TEXT clears it), "ok" / "cancel" (the front dialog's
 * buttons), "back", "dev LINE" (to the stand-in), "quit". It ends once the app has no screen left.
 * Arguments: [seconds to run, default 60] [stand-in port, default 20123].
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.seconds", args.length > 0 ? args[0] : "60");
        System.setProperty("start.port", args.length > 1 ? args[1] : "20123");
        System.setProperty("start.classes", new File(devicestandin.DeviceStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(Start.class).getFailureCount());
    }

    /** The stand-in as its own program; lines on standard input go to the queue or, after "dev ", to it. */
    static Process device(int port) throws Exception {
        Process device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("start.classes"),
                "devicestandin.DeviceStandIn", "" + port, "127.0.0.10").inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                OutputStream dev = device.getOutputStream();
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("dev ")) {
                        dev.write((line.substring(4) + "\n").getBytes());
                        dev.flush();
                    } else {
                        input.add(line.trim());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        return device;
    }

    @Test
    public void run() throws Exception {
        int port = Integer.getInteger("start.port", 20123);
        Process device = device(port);
        try {
            show(port);
        } finally {
            device.destroy();
        }
    }

    void show(int port) {
        Host.pointAt("127.0.0.10", port);
        Host host = new Host();
        host.start(MainActivity.class);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 60);
        String shown = "";
        Toast toast = null;
        Set<Notification> notices = Collections.newSetFromMap(new IdentityHashMap<>());
        while (System.currentTimeMillis() < end) {
            host.run(250);
            if (host.stack.isEmpty()) {
                System.out.println("[the app has exited]");
                return;
            }
            Activity top = host.top();
            top.getWindow().getDecorView().draw(new Canvas()); // a frame, as Android draws: the drawer's slide runs on frames
            Dialog dialog = front(top);
            String now = "[" + top.getClass().getSimpleName() + " " + top.getTitle() + "]\n"
                    + Host.texts(top.getWindow().getDecorView())
                    + (drawer(top) != null ? items(drawer(top)) : "")
                    + (dialog != null ? "[dialog]\n" + Host.texts(dialog.getWindow().getDecorView()) : "");
            if (!now.equals(shown)) System.out.println(shown = now);
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification n : Host.notices()) {
                if (notices.add(n)) System.out.println("[notice] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            for (String cmd; (cmd = input.poll()) != null; ) {
                if (cmd.equals("quit")) return;
                System.out.println(command(host, top, dialog, cmd) ? "> " + cmd : "? " + cmd);
            }
        }
    }

    static boolean command(Host host, Activity top, Dialog dialog, String cmd) {
        String[] w = cmd.split(" ", 3);
        String rest = cmd.substring(w[0].length()).trim();
        View screen = top.getWindow().getDecorView();
        View root = dialog != null ? dialog.getWindow().getDecorView() : screen;
        if (w[0].equals("back")) {
            top.onBackPressed();
            return true;
        }
        if ((w[0].equals("ok") || w[0].equals("cancel")) && dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(w[0].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
            return true;
        }
        if (w[0].equals("menu")) {
            List<Menu> menus = new ArrayList<>();
            if (drawer(top) != null) menus.add(drawer(top));
            if (top.findViewById(R.id.toolbar) instanceof Toolbar) menus.add(((Toolbar) top.findViewById(R.id.toolbar)).getMenu());
            int id = top.getResources().getIdentifier(rest, "id", top.getPackageName());
            for (Menu m : menus) {
                for (int i = 0; i < m.size(); i++) {
                    if ((id != 0 && m.getItem(i).getItemId() == id) || rest.equals("" + m.getItem(i).getTitle())) {
                        return m.performIdentifierAction(m.getItem(i).getItemId(), 0);
                    }
                }
            }
            return false;
        }
        if (w[0].equals("row") && rest.matches("\\d+")) {
            ListView l = (ListView) find(root, v -> v instanceof ListView);
            int n = Integer.parseInt(rest);
            if (l == null || n >= l.getCount()) return false;
            View row = l.getChildAt(n - l.getFirstVisiblePosition());
            return l.performItemClick(row != null ? row : l.getAdapter().getView(n, null, l), n, l.getItemIdAtPosition(n));
        }
        if (w.length < 2) return false;
        if (w[0].equals("set")) {
            View v = w[1].equals("-") ? only(root) : find(w[1], root, screen);
            if (!(v instanceof EditText)) return false;
            ((EditText) v).setText(w.length == 3 ? w[2] : "");
            return true;
        }
        if (!w[0].equals("tap")) return false;
        View v = find(w[1], root, screen);
        for (View r : new View[]{root, screen}) {
            if (v == null) v = find(r, t -> t instanceof TextView && t.isClickable() && rest.equals(((TextView) t).getText().toString()));
        }
        return v != null && v.performClick();
    }

    /** The dialog in front of the activity: the latest shown of its dialogs that still shows, or null. */
    static Dialog front(Activity top) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == top && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The menu of MainActivity's drawer while it is open, or null. */
    static Menu drawer(Activity top) {
        if (!(top instanceof MainActivity) || !((MainActivity) top).drawer.isDrawerOpen(GravityCompat.START)) return null;
        return ((NavigationView) top.findViewById(R.id.nav_view)).getMenu();
    }

    static String items(Menu m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.size(); i++) {
            sb.append("menu ").append(name(m.getItem(i).getItemId())).append('=').append(m.getItem(i).getTitle()).append('\n');
        }
        return sb.toString();
    }

    static String name(int id) {
        try {
            return org.robolectric.RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return "" + id;
        }
    }

    /** The view with that id name (the app's or android's) in the first of the roots that has it. */
    static View find(String name, View... roots) {
        for (View r : roots) {
            View v = find(r, t -> t.getId() != View.NO_ID && name.equals(name(t.getId())));
            if (v != null) return v;
        }
        return null;
    }

    /** The first shown view of the tree that matches, or null. */
    static View find(View v, Predicate<View> p) {
        if (!v.isShown()) return null;
        if (p.test(v)) return v;
        for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
            View f = find(((ViewGroup) v).getChildAt(c), p);
            if (f != null) return f;
        }
        return null;
    }

    /** The only shown EditText of the tree, or null. */
    static View only(View root) {
        View v = find(root, t -> t instanceof EditText);
        return v != null && find(root, t -> t instanceof EditText && t != v) == null ? v : null;
    }
}
