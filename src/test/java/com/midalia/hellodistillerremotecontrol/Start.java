package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start command: runs the device stand-in (stubs/) as its own program and MainActivity in real
 * time under Robolectric, the app's host here, pointed at it. Prints what the top screen shows as it
 * changes. Lines on standard input: "tap ID", "set ID TEXT" (an EditText), "ok" / "cancel" (the
 * open dialog's buttons), "back", "dev LINE" (to the stand-in), "quit".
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
        while (System.currentTimeMillis() < end) {
            host.run(250);
            Activity top = host.top();
            Dialog dialog = Host.dialog(top);
            String now = "[" + top.getClass().getSimpleName() + " " + top.getTitle() + "]\n"
                    + Host.texts(top.getWindow().getDecorView())
                    + (dialog != null ? "[dialog]\n" + Host.texts(dialog.getWindow().getDecorView()) : "");
            if (!now.equals(shown)) System.out.println(shown = now);
            for (String cmd; (cmd = input.poll()) != null; ) {
                if (cmd.equals("quit")) return;
                System.out.println(command(host, top, dialog, cmd) ? "> " + cmd : "? " + cmd);
            }
        }
    }

    static boolean command(Host host, Activity top, Dialog dialog, String cmd) {
        String[] w = cmd.split(" ", 3);
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        if (w[0].equals("back")) {
            top.onBackPressed();
            return true;
        }
        if ((w[0].equals("ok") || w[0].equals("cancel")) && dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(w[0].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
            return true;
        }
        if (w.length < 2) return false;
        int id = top.getResources().getIdentifier(w[1], "id", top.getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) return false;
        if (w[0].equals("tap")) return v.performClick();
        if (w[0].equals("set") && v instanceof EditText && w.length == 3) {
            ((EditText) v).setText(w[2]);
            return true;
        }
        return false;
    }
}
