package com.midalia.hellodistillerremotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import devicestandin.DeviceStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's host here: under Robolectric it supplies what Android does for the app. Started and
 * stopped service intents go to one real HelloDistillerRemoteControlService; a result PendingIntent
 * from createPendingResult reaches its activity's onActivityResult on the main thread; activities
 * the app starts are launched and finished ones closed; the main looper runs in real time.
 * Shared by the tests and the start command (Start); the shadows are named in robolectric.properties.
 */
public class Host {
    static final Map<PendingIntent, Object[]> results = new HashMap<>();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public ServiceController<HelloDistillerRemoteControlService> service;
    int startId;
    long last = System.currentTimeMillis();

    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @RealObject Activity real;

        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            PendingIntent pi = PendingIntent.getBroadcast(real, results.size() + 1, data, PendingIntent.FLAG_IMMUTABLE);
            results.put(pi, new Object[]{real, requestCode});
            return pi;
        }
    }

    @Implements(PendingIntent.class)
    public static class PendingIntentShadow extends ShadowPendingIntent {
        @RealObject PendingIntent real;

        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            Object[] to = results.get(real);
            if (to == null) {
                super.send(context, code, intent);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity a = (Activity) to[0];
                if (a.isDestroyed()) return;
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(a, (Integer) to[1], code, intent);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /** The TCP connection that carries the latest Bluetooth link; closing it loses the link. */
    public static Socket bluetoothLink;

    /**
     * An RFCOMM socket of a paired device is a new link to the device at LocalIP:LocalPort, which
     * answers the app's "+IPD,bt:" lines in Bluetooth framing. When the link ends, the app's next
     * write fails and its read fails once the pipe's writer is gone: IOExceptions, as on a lost link.
     */
    @Implements(BluetoothDevice.class)
    public static class BluetoothDeviceShadow extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(s);
            Socket tcp = new Socket(prefs().getString("LocalIP", ""), Integer.parseInt(prefs().getString("LocalPort", "0")));
            tcp.setTcpNoDelay(true);
            bluetoothLink = tcp;
            OutputStream toDevice = tcp.getOutputStream();
            link.setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    toDevice.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    toDevice.write(b, off, len);
                }
            });
            Thread t = new Thread(() -> {
                byte[] b = new byte[1024];
                try (Socket c = tcp) {
                    for (int n; (n = c.getInputStream().read(b)) > 0; ) {
                        link.getInputStreamFeeder().write(b, 0, n);
                        link.getInputStreamFeeder().flush();
                    }
                } catch (IOException e) {
                    // link lost
                }
            }, "Bluetooth link");
            t.setDaemon(true);
            t.start();
            return s;
        }
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Points the app's connection settings (local, LAN and remote) at a device on this machine, and
     * pairs a Bluetooth device named as the BluetoothName setting whose links reach it too.
     */
    public static void pointAt(String ip, int port) {
        prefs().edit().putString("LocalIP", ip).putString("LanIP", ip).putString("LocalPort", "" + port)
                .putString("RemoteIP", ip).putString("RemotePort", "" + port).commit();
        BluetoothDevice bt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ((ShadowBluetoothDevice) Shadow.extract(bt)).setName(prefs().getString("BluetoothName", "H-DISTILL"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(bt));
    }

    /**
     * The device stand-in on a free port of 127.0.0.10 (ten characters: a RemoteIP that
     * MainActivity keeps), with the app's settings pointed at it.
     */
    public static DeviceStandIn device() throws IOException {
        DeviceStandIn dev = DeviceStandIn.start(0, "127.0.0.10");
        pointAt("127.0.0.10", dev.getPort());
        return dev;
    }

    /** Starts the main screen and taps Test connection; returns once the device's version is in. */
    public MainActivity connect() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.buttonTestConnect).performClick();
        if (!until(20000, () -> main.AndroidVersion != 0 && main.timeInit == 0)) throw new AssertionError("no connection");
        return main;
    }

    /** Ends what the app left running: its activities and the service. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        if (service != null) service.destroy();
        service = null;
    }

    public <T extends Activity> T start(Class<T> cls) {
        launch(new Intent(RuntimeEnvironment.getApplication(), cls));
        return cls.cast(top());
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (stack.size() > 0) stack.get(stack.size() - 1).stop();
            stack.add(c);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** One turn of what Android does: services, activities, then the main looper up to now. */
    public void step() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        while ((i = app.getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(HelloDistillerRemoteControlService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
        }
        while ((i = app.getNextStoppedService()) != null) {
            if (service != null) service.destroy();
            service = null;
        }
        while ((i = app.getNextStartedActivity()) != null) launch(i);
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        long now = System.currentTimeMillis();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.max(0, now - last)));
        last = now;
    }

    /** Runs the app in real time for ms milliseconds. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, at most ms milliseconds; true if it held. */
    public boolean until(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            run(20);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** The dialog that a DialogFragment of the activity shows now, or null. */
    public static android.app.Dialog dialog(Activity a) {
        android.app.Dialog d = null;
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null
                    && ((android.app.DialogFragment) f).getDialog().isShowing()) d = ((android.app.DialogFragment) f).getDialog();
        }
        return d;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, …) of the activity's open AlertDialog. */
    public void press(Activity a, int button) {
        ((android.app.AlertDialog) dialog(a)).getButton(button).performClick();
        run(50);
    }

    /** The notifications the app has posted that still show. */
    public static List<Notification> notices() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * The texts of a view tree's shown text views that have ids, one "id=text" a line, the labels
     * of its clickable ones with no id, "[LABEL]", and its lists' rows, "row N: item".
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (!v.isShown()) return "";
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            sb.append(v.getResources().getResourceEntryName(v.getId())).append('=')
                    .append(((TextView) v).getText()).append('\n');
        } else if (v instanceof TextView && v.isClickable()) {
            sb.append('[').append(((TextView) v).getText()).append("]\n");
        }
        if (v instanceof ListView) {
            for (int i = 0; i < ((ListView) v).getCount(); i++) sb.append("row ").append(i).append(": ").append(((ListView) v).getItemAtPosition(i)).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) sb.append(texts(((ViewGroup) v).getChildAt(c)));
        }
        return sb.toString();
    }
}
