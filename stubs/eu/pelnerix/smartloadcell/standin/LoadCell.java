// A stand-in for the load-cell device, not a rebuild of it: a plain model of a cell that answers
// the app over SPP (text lines on a socket's two streams) and over BLE (GATT writes in, RX text and
// CH1/CH2 sample notifications out), always from its own state below. Used by the start and the tests.
package eu.pelnerix.smartloadcell.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class LoadCell {
    /** The cell's GATT table (Nordic UART style service, two sample channels). */
    public static final UUID SERVICE = uuid("6E400001"), WRITE = uuid("6E400002"), RX = uuid("6E400003"),
            CH1 = uuid("6E400011"), CH2 = uuid("6E400012"), CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** How the host carries BLE notifications to the app. */
    public interface Notifier { void notify(UUID characteristic, byte[] value); }

    public final String address, name;
    /** Battery in per cent; charge: 0 on battery, 1 charging, 2 full. */
    public volatile int battery = 90, charge = 0;
    /** True between "@T:1" and "@P:1" (BLE "@!Rn:1" / "@!Sp:1"). */
    public volatile boolean measuring;
    /** True: the cell misses the turn-off request ("@|O" / "@!Of:") and does not answer it. */
    public volatile boolean ignoresOff;

    // Registers, named by the letter of their SPP line: cell-wide "@|k:" and per channel "@<k:" / "@>k:".
    // Cell: X firmware (int), W radio module version, H channels, R max rate, F rate code 0..9, S auto-off ms, D check date, K adjustment date.
    // Channel: Y type, U native unit, M range, I direction, 0 1 2 3 raw zero / full / negative zero / negative full,
    // 4 5 6 mV/V zero / max / gradient, E tare, C calibration unit, N nominal load (in C), L hold zero %, V gain.
    private final Map<String, String> cell = new ConcurrentHashMap<>();
    private final List<Map<String, String>> ch = List.of(new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
    private final AtomicIntegerArray raw = new AtomicIntegerArray(2);     // counts now on each channel
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private static final float[] RATES = {1, 6.25f, 12.5f, 25, 50, 100, 200, 400, 800, 1200};
    private static final String CH_KEYS = "YUMI0123456ECNLV";
    // BLE wire prefix (channel 1 form) for each channel register, in CH_KEYS order
    private static final String[] BLE_CH = {"@<CT:", "@<U0:", "@<R0:", "@{CM:", "@{P0:", "@{P1:", "@{N0:", "@{N1:",
            "@{M0:", "@{MV:", "@{MG:", "@<Ta:", "@{CU:", "@{CV:", "@<ZR:", "@<PG:"};
    // BLE wire prefix for cell-wide registers
    private static final String[][] BLE_CELL = {{"@|CN:", "H"}, {"@|SM:", "R"}, {"@|SR:", "F"}, {"@{TC:", "D"}, {"@{TA:", "K"}};
    // SPP factory / calibration writes that set a register, and the calibration tare in its BLE
    // form: wire prefix (channel 1 form), register
    private static final String[][] SPP_WRITES = {{"#<E:", "E"}, {"@{E:", "E"}, {"@|X1T:", "Y"}, {"@|X1R:", "M"}, {"@|X1U:", "U"},
            {"@|X1C:", "I"}, {"@|X1L:", "L"}, {"@|X1G:", "V"}};

    private volatile Link link;

    /** A one-channel 500 N force cell: raw 100 at no load, 20100 at 500 N, -20100 at -500 N. */
    public LoadCell(String address, String name) {
        this.address = address;
        this.name = name;
        cell.putAll(Map.of("X", "" + ((2 << 24) | (3 << 8) | 6), "W", "10.4.2", "H", "1", "R", "1200", "F", "4", "S", "1800000", "D", "", "K", ""));
        for (int c = 0; c < 2; c++)
            ch.get(c).putAll(Map.of("Y", "F", "U", "N", "M", "500", "I", "0", "0", "100", "1", "20100", "2", "-100", "3", "-20100",
                    "E", "0", "C", "N"));
        for (int c = 0; c < 2; c++)
            ch.get(c).putAll(Map.of("4", "0", "5", "0", "6", "0", "N", "500", "L", "0", "V", "64"));
        raw(0, 100).raw(1, 100);
    }

    // ---- state ----

    /** A cell-wide register, e.g. set("H", "2") for two channels (see the register list above). */
    public LoadCell set(String key, Object value) { cell.put(key, "" + value); return this; }
    /** A channel register (channel 0 or 1), e.g. set(0, "M", 1000) for a 1000 range. */
    public LoadCell set(int c, String key, Object value) { ch.get(c).put(key, "" + value); return this; }
    public String get(String key) { return cell.get(key); }
    public String get(int c, String key) { return ch.get(c).get(key); }
    public int channels() { return Integer.parseInt(cell.get("H")); }
    public float rate() { return RATES[Integer.parseInt(cell.get("F"))]; }

    /** Sets the load on a channel in its calibration unit (C, same as U unless calibrated otherwise):
     *  it becomes raw counts through the calibration points, the way the app reads them back. */
    public LoadCell load(int c, float value) {
        float zero = f(c, "0"), full = f(c, "1"), nZero = f(c, "2"), nFull = f(c, "3"), nominal = f(c, "N");
        raw.set(c, Math.round(value >= 0 ? zero + value * (full - zero) / nominal : nZero + value * (nZero - nFull) / nominal));
        return this;
    }
    /** Sets the raw counts on a channel (16 bit signed). */
    public LoadCell raw(int c, int counts) { raw.set(c, counts); return this; }
    public int raw(int c) { return raw.get(c); }

    /** Every line the app sent, over both transports, in order. */
    public List<String> received() { synchronized (received) { return new ArrayList<>(received); } }
    /** The last line the app sent that starts with prefix, or null. */
    public String last(String prefix) {
        List<String> all = received();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).startsWith(prefix)) return all.get(i);
        return null;
    }
    public boolean linked() { return link != null; }

    private float f(int c, String key) { return Float.parseFloat(ch.get(c).get(key)); }

    // ---- transports ----

    /** SPP: serves a socket whose streams are fromApp (what the app writes) and toApp (what the app reads). */
    public synchronized void serve(InputStream fromApp, OutputStream toApp) {
        stop();
        Link l = new Link(false, toApp, null);
        link = l;
        Thread reader = new Thread(() -> {
            StringBuilder line = new StringBuilder();
            try {
                while (link == l) {
                    if (fromApp.available() == 0) { Thread.sleep(2); continue; }     // the app's writes do not flush: poll
                    int b = fromApp.read();
                    if (b != '\r' && b != '\n') line.append((char) b);
                    else if (line.length() > 0) { receive(l, line.toString()); line.setLength(0); }
                }
            } catch (IOException | InterruptedException e) { /* the link is gone */ }
            l.close();
        }, "LoadCell-spp-in");
        reader.setDaemon(true);
        reader.start();
        l.start();
    }

    /** BLE: the app connected; notifications go out through notifier once the app subscribed to them. */
    public synchronized void serveBle(Notifier notifier) {
        stop();
        link = new Link(true, null, notifier);
        link.start();
    }
    /** BLE: the app wrote or cleared a characteristic's CCC descriptor. */
    public void subscribe(UUID characteristic, boolean on) {
        Link l = link;
        if (l != null) { if (on) l.subscribed.add(characteristic); else l.subscribed.remove(characteristic); }
    }
    /** BLE: the app wrote the WRITE characteristic: one command, or several ending in CRLF. */
    public void write(byte[] value) {
        Link l = link;
        for (String line : new String(value, StandardCharsets.UTF_8).split("[\r\n]+"))
            if (!line.isEmpty()) receive(l, line);
    }

    /** Ends the current link (the host calls it when the link goes). */
    public synchronized void stop() {
        if (link != null) link.close();
        link = null;
    }

    // ---- protocol ----

    private void receive(Link l, String line) {
        received.add(line);
        if (l == null) return;
        if (!l.ble && !l.greeted) { l.greeted = true; l.send("*\n"); }           // the handshake, when the app first speaks
        String key = line.contains(":") ? line.substring(0, line.indexOf(':') + 1) : line;
        String value = line.substring(key.length());
        switch (key) {
            case "@T:": case "@!Rn:":
                if (value.isEmpty()) { l.send(l.ble ? bleDump() : sppDump()); l.streaming = true; }
                else measuring = true;
                return;
            case "@P:": case "@!Sp:": measuring = false; return;
            case "@|O": case "@!Of:": if (ignoresOff) return; l.send(l.ble ? "@!Of:1\n" : "@|O:1\n"); l.streaming = false; return;
            case "@|OT:": cell.put("S", "" + Integer.parseInt(value) * 1000); return;
            case "@|L:": cell.put("K", value); return;
            case "@|X0C:": cell.put("H", value); return;
            case "@|X0M:": cell.put("R", value); return;
        }
        for (String[] w : BLE_CELL) if (key.equals(w[0])) { cell.put(w[1], value); return; }
        if (key.matches("@\\|[FSDK]:")) { cell.put(key.substring(2, 3), value); return; }
        for (int c = 0; c < 2; c++) {
            if (key.length() == 4 && key.startsWith(c == 0 ? "@<" : "@>") && CH_KEYS.indexOf(key.charAt(2)) >= 0) {
                ch.get(c).put(key.substring(2, 3), value); return;
            }
            for (int i = 0; i < BLE_CH.length; i++) if (key.equals(channel(BLE_CH[i], c))) { ch.get(c).put("" + CH_KEYS.charAt(i), value); return; }
            for (String[] w : SPP_WRITES) if (key.equals(channel(w[0], c))) { ch.get(c).put(w[1], value); return; }
        }
    }

    /** Channel 1 wire form to channel c's: '<' / '{' / "X1" become '>' / '}' / "X2". */
    private static String channel(String wire, int c) {
        return c == 0 ? wire : wire.replace('<', '>').replace('{', '}').replace("X1", "X2");
    }

    private String sppDump() {
        StringBuilder s = new StringBuilder();
        line(s, "@|X:1" + cell.get("X"));
        line(s, "@|X:2" + cell.get("W"));
        for (String k : new String[]{"H", "R", "F"}) line(s, "@|" + k + ":" + cell.get(k));
        for (int c = 0; c < channels(); c++)
            for (char k : CH_KEYS.toCharArray()) line(s, (c == 0 ? "@<" : "@>") + k + ":" + ch.get(c).get("" + k));
        for (String k : new String[]{"D", "K"}) if (!cell.get(k).isEmpty()) line(s, "@|" + k + ":" + cell.get(k));
        line(s, "@|S:" + cell.get("S"));                 // also tells the main screen the dump is over
        line(s, "@|B:" + (2100 + (battery * 649 + 99) / 100));
        line(s, "@|A:" + (charge == 1 ? 1400 : charge == 2 ? 2400 : 2000));
        return s.toString();
    }

    private String bleDump() {
        StringBuilder s = new StringBuilder();
        line(s, "@|X1:" + cell.get("X"));
        line(s, "@|X2:" + cell.get("W"));
        line(s, "@|Sn:" + address.replace(":", "").substring(6));
        for (String[] w : BLE_CELL) if (!cell.get(w[1]).isEmpty()) line(s, w[0] + cell.get(w[1]));
        line(s, "@|OT:" + Integer.parseInt(cell.get("S")) / 1000);
        for (int c = 0; c < channels(); c++)
            for (int i = 0; i < BLE_CH.length; i++) line(s, channel(BLE_CH[i], c) + ch.get(c).get("" + CH_KEYS.charAt(i)));
        line(s, "@|CS:" + charge);
        line(s, "@|BP:" + battery);                      // the first battery line ends the app's parameter phase
        return s.toString();
    }

    private static void line(StringBuilder s, String line) { s.append(line).append('\n'); }

    /** One connection: its own thread sends queued text, then the samples at the cell's rate (at most 100/s). */
    private class Link extends Thread {
        final boolean ble;
        final OutputStream out;
        final Notifier notifier;
        final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile boolean greeted, streaming, closed;

        Link(boolean ble, OutputStream out, Notifier notifier) {
            super("LoadCell-" + (ble ? "ble" : "spp") + "-out");
            this.ble = ble; this.out = out; this.notifier = notifier;
            setDaemon(true);
        }

        void send(String lines) { queue.add(lines); }      // each line ends in '\n'
        void close() { closed = true; interrupt(); }

        @Override public void run() {
            try {
                for (long next = System.currentTimeMillis(); !closed; ) {
                    String text = queue.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                    if (text != null) text(text);
                    else if (!streaming) next = System.currentTimeMillis() + 50;
                    else { samples(); next = Math.max(next, System.currentTimeMillis() - 1000) + (long) (1000 / Math.min(rate(), 100)); }
                }
            } catch (IOException | InterruptedException e) { /* link gone */ }
        }

        private void text(String text) throws IOException, InterruptedException {
            if (!ble) { out.write(text.replace("\n", "\r\n").getBytes(StandardCharsets.US_ASCII)); out.flush(); return; }
            while (!subscribed.contains(RX) && !closed) sleep(10);
            StringBuilder chunk = new StringBuilder();                 // whole lines, up to 200 bytes a notification
            for (String line : text.split("(?<=\n)")) {
                if (chunk.length() + line.length() > 200) { push(RX, chunk.toString().getBytes(StandardCharsets.UTF_8)); chunk.setLength(0); }
                chunk.append(line);
            }
            if (chunk.length() > 0) push(RX, chunk.toString().getBytes(StandardCharsets.UTF_8));
        }

        private void samples() throws IOException {
            int n = channels();
            if (!ble) {
                StringBuilder s = new StringBuilder();
                for (int c = 0; c < n; c++) s.append(c == 0 ? '<' : '>').append(String.format(Locale.US, "%04X", raw.get(c) & 0xFFFF)).append("\r\n");
                out.write(s.toString().getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            for (int c = 0; c < n; c++) push(c == 0 ? CH1 : CH2, new byte[]{(byte) (raw.get(c) >> 8), (byte) raw.get(c)});
        }

        private void push(UUID characteristic, byte[] value) {
            if (!closed && subscribed.contains(characteristic)) notifier.notify(characteristic, value);
        }
    }

    private static UUID uuid(String head) { return UUID.fromString(head + "-B5A3-F393-E0A9-E50E24DCCA9E"); }
}
