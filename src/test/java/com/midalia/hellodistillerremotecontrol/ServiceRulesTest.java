package com.midalia.hellodistillerremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules the service's jobs rest on: packet layout, checksum, sequence numbers, queue lifetime, matching. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    DeviceStandIn dev;
    Host host = new Host();
    /**
     * Accepts one connection at a time; the loop below serves it until the app or the answer ends
     * it.
     */
    ServerSocket tap;
    /** Request lines as the device received them. */
    final List<String> seen = new ArrayList<>();
    /** What the device at the tap answers to a request line (null: it hangs up). */
    volatile UnaryOperator<String> answer;

    @Before
    public void device() throws Exception {
        dev = Host.device();
        answer = dev::answer;
        // Port 0 takes a free port, and the loopback address keeps all traffic on this machine.
        tap = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.10"));
        Host.pointAt("127.0.0.10", tap.getLocalPort());
        Host.prefs().edit().putBoolean("nastr_switch_on", true).putString("sync_frequency", "1").commit();
        Thread t = new Thread(() -> {
            while (!tap.isClosed()) {
                try (Socket s = tap.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // Each line is recorded before it is answered, so seen also holds requests
                    // that got no reply.
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (seen) {
                            seen.add(line);
                        }
                        String rep = answer.apply(line);
                        // A null answer leaves the loop, and try-with-resources then closes the
                        // socket, so the app sees a hang-up.
                        if (rep == null) break;
                        s.getOutputStream().write(rep.getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread never keeps the JVM alive; closing tap in end makes accept throw, and
        // the loop then exits on isClosed.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void end() throws Exception {
        host.close();
        tap.close();
        dev.close();
    }

    List<String> seen() {
        synchronized (seen) {
            // Returns a copy, so callers can iterate while the listener thread keeps adding.
            return new ArrayList<>(seen);
        }
    }

    /** Queues a request the way the screens do (MainActivity.toStackValue), without a screen. */
    void request(int pr, int nPopr, int key, int value, int time) {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), HelloDistillerRemoteControlService.class)
                .putExtra("pr", pr).putExtra("nPopr", nPopr).putExtra("Key", key).putExtra("Value", value).putExtra("Time", time));
        host.step();
    }

    /** The 17 packet characters of a request line, its "wi" checksum prefix and ",#" taken off. */
    static String packet(String line) {
        return line.replaceFirst("^wi\\d{3}", "").replace(",#", "");
    }

    /** The sequence number (cmd) a packet carries: its characters 7 and 14. */
    static int cmd(String line) {
        String p = packet(line);
        // The digits at positions 7 and 14 form the number, so '0' and '3' there give cmd 3.
        return Integer.parseInt("" + p.charAt(7) + p.charAt(14));
    }

    @Test
    public void packetLayoutChecksumAndTheSaveAfterAWrite() {
        Host.prefs().edit().putBoolean("switch_CRC", true).commit();
        request(1, 2, 231, 40, 5); // a key 231 value of 50 or less is written as 300
        assertTrue(host.until(20000, () -> dev.value(231, 2) == 300));
        String line = seen().get(0);
        // "cc,1,0231,02,0300" with 14<->1, 16<->6, 7<->0, 8<->13 swapped and 2, 4, 9, 12 counter digits
        Matcher m = Pattern.compile("wi(\\d{3})(33\\d1\\d00(\\d)0\\d02\\d1(\\d)02),#").matcher(line);
        assertTrue(line, m.matches());
        int ck = 5;
        // Starting at 5, each packet character's code is added, keeping the low 8 bits; the result
        // must equal the three digits after wi.
        for (char c : m.group(2).toCharArray()) ck = (ck + c) & 0xFF;
        assertEquals(ck, Integer.parseInt(m.group(1)));
        // The first request in a fresh queue carries cmd 3.
        assertEquals(3, Integer.parseInt(m.group(3) + m.group(4)));
        // the confirmed write leaves the queue empty: one save request, "cc,0,0500,00,0000"
        assertTrue(host.until(20000, () -> seen().size() >= 2));
        // In the save request's pattern only the counter digits vary.
        assertTrue(seen().get(1), packet(seen().get(1)).matches("00\\d0\\d00\\d0\\d00\\d0\\d05"));
    }

    @Test
    public void unansweredRequestIsResentUntilItsLifetimeEnds() {
        // The device hangs up on every line, so no request is ever confirmed.
        answer = line -> null;
        // Two reads with lifetime 3, which get cmd 3 and cmd 4.
        request(0, 0, 425, 0, 3);
        request(0, 0, 511, 0, 3);
        assertTrue(host.until(20000, () -> seen().stream().anyMatch(l -> cmd(l) == 4)));
        List<String> s = seen();
        int first = 0;
        while (cmd(s.get(first)) == 3) first++;
        // More than three leading lines with cmd 3 show that the first request was sent again.
        assertTrue("resent: " + first, first > 3);
        // Once cmd 4 appears, cmd 3 never returns: the first request has left the queue.
        assertTrue("dropped once its lifetime ran out", s.subList(first, s.size()).stream().allMatch(l -> cmd(l) == 4));
    }

    @Test
    public void sequenceNumbersRunFrom3To95OrStayAt2ForMultidrive() {
        answer = line -> null;
        // 94 requests with lifetime 100, none of them confirmed, so all stay queued.
        for (int i = 0; i < 94; i++) request(0, 0, 600, 0, 100);
        List<Integer> cmds = new ArrayList<>();
        for (HelloDistillerRemoteControlService.stk e : HelloDistillerRemoteControlService.stack) cmds.add(e.cmd);
        assertEquals(94, cmds.size());
        // cmd runs from 3 to 95 across the first 93 entries, and the 94th wraps back to 3.
        for (int i = 0; i < 93; i++) assertEquals(3 + i, (int) cmds.get(i));
        assertEquals(3, (int) cmds.get(93));
        Host.prefs().edit().putBoolean("switch_multidrive", true).commit();
        request(0, 0, 600, 0, 3);
        // With multidrive on, a new request gets cmd 2.
        assertEquals(2, HelloDistillerRemoteControlService.stack.get(94).cmd);
    }

    @Test
    public void replyIsMatchedByCmdUnlessMultidriveOrReadOnly() {
        dev.apply("set temps1 333");
        dev.apply("set 425 230");
        // the device answers with another sequence number (99) than the request's
        answer = line -> {
            char[] p = packet(line).toCharArray();
            p[7] = '9';
            p[14] = '9';
            return dev.answer(new String(p) + ",#");
        };
        MainActivity main = host.start(MainActivity.class);
        main.findViewById(R.id.buttonTestConnect).performClick();
        // Sensor values still reach the screen, while the version reply is not taken as an answer.
        assertTrue(host.until(20000, () -> main.temps1 == 333));
        assertEquals("a reply to another request is not the answer", 0, main.AndroidVersion);
        Host.prefs().edit().putBoolean("switch_multidrive", true).commit();
        // With multidrive on, replies are taken without matching cmd, so the version and the
        // voltage arrive.
        assertTrue(host.until(20000, () -> main.AndroidVersion == 5030 && main.MaxVoltsOut == 230));
        Host.prefs().edit().putBoolean("switch_multidrive", false).putBoolean("switch_readonly", true).commit();
        dev.apply("set 425 240");
        // Read-only mode also takes the mismatched replies, so the new key 425 value reaches
        // MaxVoltsOut.
        assertTrue(host.until(20000, () -> main.MaxVoltsOut == 240));
    }

    @Test
    public void readOnlyTurnsWritesIntoReadsButStateStops() {
        Host.prefs().edit().putBoolean("switch_readonly", true).commit();
        // Both go out as requests, but only the state write to key 502 reaches the device.
        request(1, 0, 231, 500, 5);
        request(1, 0, 502, 100, 5);
        assertTrue(host.until(20000, () -> dev.value(502, 0) == 100));
        assertEquals(0, dev.value(231, 0));
        // Character 3 carries pr: 0 here, where the write in the first test shows 1.
        assertEquals("sent as a read", '0', packet(seen().get(0)).charAt(3));
    }
}
