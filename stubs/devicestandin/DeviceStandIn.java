// Stand-in for the distiller controller and the remote relay/profile server, which can't be had here.
// It speaks the line protocol of HelloDistillerRemoteControlService on TCP (and, through serve(), on any
// stream pair such as a Bluetooth socket's) and answers only from what it holds: the values the app
// wrote, its own settings (sensor values, alarm code, firmware version, ID ...) and the profiles it was sent.
package devicestandin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Usage: java -cp classes devicestandin.DeviceStandIn port [bindAddress]; stdin takes settings lines:
 *   set temps1 253 | set alarm 3 | set id SI00000001 | set password abcde | set 510 5030 | set 314 1 2000
 * (names: temps1..5, UstPower, U_MPX5010, U_VODA, U_UROVEN, U_GLV, PressAtm, alarm, id, password (of the current ID),
 * or a key with an optional nPopr before the value).
 * In-process: DeviceStandIn.start(0, "127.0.0.1"), then getPort(), apply(line), value(key, nPopr), close().
 */
public class DeviceStandIn implements Closeable {
    /** Reply tail order without nPopr and Seconds, which the reply inserts after U_GLV. */
    static final String[] SENSORS = {"temps1", "temps2", "temps3", "UstPower", "U_MPX5010", "U_VODA", "U_UROVEN", "U_GLV", "temps4", "temps5", "PressAtm"};

    private final Map<String, Integer> values = new HashMap<>();      // "key/nPopr" -> value
    private final Map<String, Integer> sensors = new LinkedHashMap<>(); // SENSORS and "alarm" (DispDopInfo)
    private final Map<String, String> passwords = new HashMap<>();    // device ID -> password
    private final List<Profile> profiles = new ArrayList<>();
    private int lastProfileId = 0;
    private int secondsHeld = 0;  // Seconds while no process runs
    private long runStart;        // wall time at which Seconds was 0, while a process runs
    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;
    /** Every decoded request in arrival order, as "pr key/nPopr value". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    boolean verbose;

    static class Profile {
        int id, count, local, common;
        String owner, type, name, values;
    }

    public static DeviceStandIn start(int port, String bind) throws IOException {
        return new DeviceStandIn(port, bind);
    }

    public DeviceStandIn(int port, String bind) throws IOException {
        int[] init = {205, 210, 215, 0, 0, 0, 0, 0, 220, 225, 760};
        for (int i = 0; i < SENSORS.length; i++) {
            sensors.put(SENSORS[i].toLowerCase(Locale.ROOT), init[i]);
        }
        sensors.put("alarm", 0);
        apply("set 510 5030");
        apply("set 511 5");
        apply("set id SI00000001");
        server = new ServerSocket(port, 50, InetAddress.getByName(bind));
        acceptor = new Thread(this::acceptLoop, "DeviceStandIn-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            acceptor.join(); // the listening socket is only gone once the accept call has returned
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket s : clients) {
            s.close();
        }
    }

    /** Value held for (key, nPopr), 0 if never written. */
    public synchronized int value(int key, int nPopr) {
        return values.getOrDefault(key + "/" + nPopr, 0);
    }

    /** Values of the requests with this pr for (key, nPopr), oldest first: commands such as pr 0 ones leave no value held. */
    public List<Integer> requests(int pr, int key, int nPopr) {
        List<Integer> l = new ArrayList<>();
        String head = pr + " " + key + "/" + nPopr + " ";
        synchronized (log) {
            for (String r : log) {
                if (r.startsWith(head)) {
                    l.add(Integer.parseInt(r.substring(head.length())));
                }
            }
        }
        return l;
    }

    /** Device ID: the characters whose codes key 304 holds at nPopr 0..9. */
    public synchronized String id() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            if (value(304, i) > 0) {
                b.append((char) value(304, i));
            }
        }
        return b.toString();
    }

    /** Applies "set name value", "set key value" or "set key nPopr value"; false if not understood. */
    public synchronized boolean apply(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w.length < 2 || !w[0].equals("set")) {
            return false;
        }
        String name = w[1].toLowerCase(Locale.ROOT);
        String rest = w.length > 2 ? w[2].trim() : "";
        try {
            if (name.equals("id")) {
                for (int i = 0; i < 10; i++) {
                    put(304, i, i < rest.length() ? rest.charAt(i) : 0);
                }
            } else if (name.equals("password")) {
                passwords.put(id(), rest);
            } else if (sensors.containsKey(name)) {
                sensors.put(name, Integer.parseInt(rest));
            } else {
                String[] n = rest.split("\\s+");
                if (n.length > 2) {
                    return false;
                }
                put(Integer.parseInt(w[1]), n.length > 1 ? Integer.parseInt(n[0]) : 0, Integer.parseInt(n[n.length - 1]));
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void put(int key, int nPopr, int v) {
        int s = seconds();
        values.put(key + "/" + nPopr, v);
        if (key == 502 && nPopr == 0) {
            // A state write keeps Seconds where it is; state 0 (every start path writes it) restarts at 0.
            secondsHeld = v == 0 ? 0 : s;
            runStart = System.currentTimeMillis() - secondsHeld * 1000L;
        }
    }

    /** Seconds of the process; it runs unless the state is 0 or 100, the app's "not started". */
    private int seconds() {
        int state = value(502, 0);
        return state == 0 || state == 100 ? secondsHeld : (int) ((System.currentTimeMillis() - runStart) / 1000);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                if (server.isClosed()) {
                    s.close();
                    break;
                }
                clients.add(s);
                Thread t = new Thread(() -> {
                    try (Socket c = s) {
                        c.setTcpNoDelay(true);
                        serve(c.getInputStream(), c.getOutputStream());
                    } catch (IOException e) {
                        // peer gone
                    }
                    clients.remove(s);
                }, "DeviceStandIn-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server closed
            }
        }
    }

    /** Serves request lines (ended by LF, CR dropped) from in until it ends; replies go to out. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        InputStream bin = new BufferedInputStream(in);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = bin.read()) != -1; ) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String req = line.toString(StandardCharsets.UTF_8);
            line.reset();
            if (req.endsWith("\r")) {
                req = req.substring(0, req.length() - 1);
            }
            String rep = answer(req);
            if (verbose) {
                System.out.println("<< " + req + (rep == null ? "  (no reply)" : "\n>> " + rep.trim()));
            }
            if (rep != null) {
                out.write(rep.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    /** The reply to one request line, or null for none. */
    public synchronized String answer(String req) {
        try {
            boolean bt = req.startsWith("+IPD,bt:");
            if (bt) {
                req = req.substring(8);
            }
            if (!req.endsWith(",#")) {
                return null;
            }
            req = req.substring(0, req.length() - 2);
            String owner = null;
            int semi = req.indexOf(';');
            if (semi >= 0) {
                String[] idp = req.substring(0, semi).split("/", 2);
                owner = idp[0];
                String pw = passwords.getOrDefault(owner, "");
                if (pw.length() > 2 && (idp.length < 2 || !idp[1].equals((pw + "          ").substring(0, 10)))) {
                    return null;
                }
                req = req.substring(semi + 1);
            }
            if (req.startsWith("PROF,")) {
                return owner == null ? null : profile(owner, req);
            }
            if (owner != null && !owner.equals(id())) {
                return null; // the relay has no such device
            }
            String rep = packet(req);
            return rep == null ? null : (bt ? "bt" : "") + rep;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String packet(String req) {
        int ck = -1;
        if (req.startsWith("wi")) {
            ck = num(req.substring(2, 5));
            req = req.substring(5);
        }
        if (req.length() < 17) {
            return null;
        }
        char[] c = req.toCharArray();
        if (ck >= 0) {
            int s = 5;
            for (char x : c) {
                byte b = (byte) x;
                if (b != 44 && b != 35) {
                    s = (s + b) & 0xFF;
                }
            }
            if (s != ck) {
                return null;
            }
        }
        swap(c, 14, 1);
        swap(c, 16, 6);
        swap(c, 7, 0);
        swap(c, 8, 13);
        String p = new String(c); // "cc?p?KKKK?nn?vvvv", ? being the counter digits
        int cmd = num(p.substring(0, 2)), pr = num(p.substring(3, 4)), key = num(p.substring(5, 9));
        int nPopr = num(p.substring(10, 12)), v = num(p.substring(13));
        log.add(pr + " " + key + "/" + nPopr + " " + v);
        if (pr == 1 && key != 408) { // 408 answers the heater power measured (held), not the written value
            put(key, nPopr, v);
        }
        char[] b = String.format(Locale.ROOT, "%02d%04d%02d%03d%03d%01d.%04d", cmd, key, Math.floorMod(value(508, 0), 100),
                Math.floorMod(value(503, 0), 1000), Math.floorMod(value(502, 0), 1000), Math.floorMod(sensors.get("alarm"), 10),
                value(key, nPopr)).toCharArray();
        swap(b, 17, 3);
        swap(b, 19, 4);
        swap(b, 18, 10);
        swap(b, 16, 0);
        StringBuilder r = new StringBuilder(new String(b));
        for (int i = 0; i < SENSORS.length; i++) {
            r.append(',').append(sensors.get(SENSORS[i].toLowerCase(Locale.ROOT)));
            if (i == 7) {
                r.append(',').append(nPopr).append(',').append(seconds());
            }
        }
        return r.append("\r\n").toString();
    }

    /** "PROF,cc,pr,value~~text": 0 list, 1 save, 2 remove, 3 rename, 4 load, 9 password. */
    private String profile(String owner, String req) {
        int t = req.indexOf("~~");
        String[] h = (t < 0 ? req : req.substring(0, t)).split(",");
        String text = t < 0 ? "" : req.substring(t + 2);
        String cc = h[1];
        int pr = num(h[2]), id = num(h[3]);
        if (cc.length() != 2 || num(cc) < 0 || pr > 9) {
            return null;
        }
        String rep = "PROF," + pr + "," + cc;
        String[] f = (text.split(";", 2)[0] + "~0~0").split("~"); // type~name~local~common[~newName]
        String vals = text.contains(";") ? text.substring(text.indexOf(';') + 1) : "";
        Profile p;
        switch (pr) {
            case 0: // "type,server,common": own profiles, then "1" and other owners' common ones
                String[] q = text.split(",");
                boolean server = q[1].equals("1"), common = q[2].equals("1");
                StringBuilder l = new StringBuilder(rep);
                for (Profile e : profiles) {
                    if (e.owner.equals(owner) && e.type.equals(q[0]) && (server || common && e.common == 1)) {
                        l.append("~~~").append(entry(e));
                    }
                }
                if (common) {
                    l.append("~~~1");
                    for (Profile e : profiles) {
                        if (!e.owner.equals(owner) && e.type.equals(q[0]) && e.common == 1) {
                            l.append("~~~").append(entry(e));
                        }
                    }
                }
                return l.append("~~~\r\n").toString();
            case 1: // "type~name~local~common;values", by id or else by name
                p = id != 0 ? byId(id, owner) : byName(owner, f[0], f[1]);
                if (p == null) {
                    p = new Profile();
                    p.id = ++lastProfileId;
                    p.owner = owner;
                    profiles.add(p);
                }
                p.type = f[0];
                p.name = f[1];
                p.local = num(f[2]);
                p.common = num(f[3]);
                p.values = vals;
                return rep + "," + p.id + "\r\n";
            case 2: // "type~name~local~common;values": no longer kept on the server
                p = byName(owner, f[0], f[1]);
                profiles.remove(p);
                return rep + "," + (p == null ? 0 : p.id) + "\r\n";
            case 3: // "type~oldName~local~common~newName"
                p = byName(owner, f[0], f[1]);
                if (p != null) {
                    p.name = f[4];
                    p.local = num(f[2]);
                    p.common = num(f[3]);
                }
                return rep + "," + (p == null ? 0 : p.id) + "\r\n";
            case 4: // value is the profile id; a load of someone else's profile counts
                p = byId(id, null);
                if (p != null && !p.owner.equals(owner)) {
                    p.count++;
                }
                return rep + "," + (p == null ? 0 : p.id) + "," + (p == null ? 0 : p.count) + "\r\n";
            case 9: // "PASS~old~new~k;k2"
                String[] w = text.split("~");
                if (!w[0].equals("PASS")) {
                    return null;
                }
                if (!w[1].trim().equals(passwords.getOrDefault(owner, "").trim())) {
                    return rep + ",Password refused,old password wrong\r\n";
                }
                passwords.put(owner, w[2].trim());
                return rep + ",Password changed," + w[2].trim() + "\r\n";
            default:
                return null;
        }
    }

    private static String entry(Profile e) {
        return e.id + "~~" + e.count + "~~" + e.name + "~" + e.local + "~" + e.common + ";" + e.values;
    }

    private Profile byId(int id, String owner) {
        for (Profile e : profiles) {
            if (e.id == id && (owner == null || e.owner.equals(owner))) {
                return e;
            }
        }
        return null;
    }

    private Profile byName(String owner, String type, String name) {
        for (Profile e : profiles) {
            if (e.owner.equals(owner) && e.type.equals(type) && e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static int num(String s) {
        if (!s.matches("-?\\d+")) {
            throw new NumberFormatException(s);
        }
        return Integer.parseInt(s);
    }

    private static void swap(char[] c, int i, int j) {
        char t = c[i];
        c[i] = c[j];
        c[j] = t;
    }

    public static void main(String[] args) throws Exception {
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        DeviceStandIn d = start(Integer.parseInt(args[0]), bind);
        d.verbose = true;
        System.out.println("DeviceStandIn on " + bind + ":" + d.getPort() + ", ID " + d.id());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; (l = in.readLine()) != null; ) {
            if (!l.isBlank()) {
                System.out.println(d.apply(l) ? "ok" : "? " + l);
            }
        }
        d.acceptor.join(); // stdin closed: keep serving
    }
}
