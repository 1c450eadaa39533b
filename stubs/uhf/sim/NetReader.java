// Stand-in: a network UHF reader on 127.0.0.1 answering the framed ASCII commands of NlUrf520Adapter.
package uhf.sim;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reader on a TCP port of the loopback address. A request is 7E 01 30 30 30 30 23, a 6-letter
 * ASCII command, its data and 3B 03; the reply has the same head, the command, a payload, a
 * result byte (06 done, 15 refused) and 3B 03. Data "*" asks for a setting, other data sets it
 * and is echoed. "URFIST" 1/0 starts/stops inventory frames on the same socket (AA 55 BB CC,
 * 2-byte length, TLVs, XOR). Tag commands carry a filter and act on {@link TagField}.
 */
public final class NetReader implements Closeable {
    private static final byte[] HEAD = {0x7E, 0x01, 0x30, 0x30, 0x30, 0x30, 0x23};
    private static final byte ACK = 0x06, NAK = 0x15;
    private static final Pattern FILTER = Pattern.compile("([0-9A-Fa-f]*)([WK])(\\d+)M(\\d+)P(\\d+)L(\\w*?)V(.*)");
    private static final Pattern READ_OR_WRITE = Pattern.compile("(\\d+)X(\\d+)Y([0-9A-Fa-f]*)Z\\d+T\\d+N");
    private static final Pattern LOCK = Pattern.compile("(\\d+)X(\\d+)Y\\d+T\\d+N");
    /** Lock targets in the order of the command's numbers: EPC, user, access and kill password. */
    private static final int[] LOCK_OBJECTS = {TagField.OBJ_EPC, TagField.OBJ_USER, TagField.OBJ_ACCESS_PWD, TagField.OBJ_KILL_PWD};
    /** Lock operators: lock, unlock, lock for good, unlock for good. */
    private static final int[] LOCK_STATES = {TagField.LOCKED, TagField.UNLOCKED, TagField.PERM_LOCKED, TagField.UNLOCKED};
    /** One channel (kHz) per region code 0..4, used while the region has no hop table set. */
    private static final int[] REGION_CHANNEL = {902750, 920625, 865700, 840625, 840000};

    private final ServerSocket server;
    /** Settings by command, as last set; the reader's power-on values first. */
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    public NetReader(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        String[] defaults = {"URFAPW", "3000A3000B", "URFFRE", "0", "URFGSE", "0", "URFGTA", "0",
                "URFGQM", "0", "URFGQV", "4", "URFGRF", "0", "URFTMA", "0", "URFTMC", "0", "URFTMG", "0",
                "URFITF", "0", "URFFID", "0", "URFIMD", "0"};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        Thread accept = new Thread(this::acceptLoop, "net-reader-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        NetReader reader = new NetReader(Integer.parseInt(args[0]));
        System.out.println("reader listening on 127.0.0.1:" + reader.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "net-reader-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: frames in, replies out; an inventory stream runs beside it. */
    private void serve(Socket socket) {
        Connection conn = new Connection(socket);
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            int last = -1;
            while ((b = in.read()) != -1) {
                if (frame.size() > 0 || b == HEAD[0]) {
                    frame.write(b);
                }
                if (last == 0x3B && b == 0x03 && frame.size() > 0) {
                    conn.answer(frame.toByteArray());
                    frame.reset();
                }
                last = b;
            }
        } catch (IOException ignored) {
            // the host closed the link
        } finally {
            conn.inventoryOn = false;
        }
    }

    private final class Connection {
        private final Socket socket;
        volatile boolean inventoryOn;
        /** Which URFIST1 the running stream belongs to; a later start or a stop ends older ones. */
        private volatile int streamId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void answer(byte[] frame) throws IOException {
            if (frame.length < HEAD.length + 2 + 6) {
                send(reply(new String(frame, StandardCharsets.US_ASCII), "", NAK));
                return;
            }
            String body = new String(frame, HEAD.length, frame.length - HEAD.length - 2, StandardCharsets.US_ASCII);
            String cmd = body.substring(0, 6);
            String data = body.substring(6);
            switch (cmd) {
                case "QRYPDN":
                    send(reply(cmd, ":URF520\r", ACK));
                    break;
                case "URFIST":
                    synchronized (this) {
                        int id = ++streamId;
                        inventoryOn = "1".equals(data);
                        send(reply(cmd, data, ACK));
                        if (inventoryOn) {
                            Thread t = new Thread(() -> stream(id), "net-reader-inventory");
                            t.setDaemon(true);
                            t.start();
                        }
                    }
                    break;
                case "URFTRD":
                case "URFTWR":
                case "URFTLK":
                case "URFTKL":
                    tagCommand(cmd, data);
                    break;
                default:
                    if (!cmd.startsWith("URF") || data.isEmpty()) {
                        send(reply(cmd, "", NAK));
                    } else if ("*".equals(data)) {
                        String value = settings.get(cmd);
                        send(reply(cmd, value == null ? "" : value, ACK));
                    } else {
                        settings.put(cmd, data);
                        send(reply(cmd, data, ACK));
                    }
            }
        }

        /** Tag read/write/lock/kill; the reply echoes the data, adds the status digit, then read words. */
        private void tagCommand(String cmd, String data) throws IOException {
            Matcher f = FILTER.matcher(data);
            if (!f.matches()) {
                send(reply(cmd, data, NAK));
                return;
            }
            byte[] pwd = hex(f.group(1));
            int bitLength = Integer.parseInt(f.group(5));
            TagField.Filter filter = bitLength == 0 ? null : new TagField.Filter(Integer.parseInt(f.group(3)) + 1,
                    Integer.parseInt(f.group(4)), bitLength, hex(f.group(6)), false);
            String detail = f.group(7);
            TagField field = TagField.get();
            int status;
            String words = "";
            Matcher d = ("URFTLK".equals(cmd) ? LOCK : READ_OR_WRITE).matcher(detail);
            if ("URFTKL".equals(cmd)) {
                status = field.kill(filter, pwd);
            } else if (!d.matches()) {
                send(reply(cmd, data, NAK));
                return;
            } else if ("URFTLK".equals(cmd)) {
                int target = Integer.parseInt(d.group(1));
                int op = Integer.parseInt(d.group(2));
                status = target < LOCK_OBJECTS.length && op < LOCK_STATES.length
                        ? field.lock(filter, LOCK_OBJECTS[target], LOCK_STATES[op], pwd) : TagField.MEM_OVERRUN;
            } else if ("URFTRD".equals(cmd)) {
                int count = Integer.parseInt(d.group(3));
                byte[] out = new byte[count * 2];
                status = field.read(filter, Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), count, pwd, out);
                words = status == TagField.OK ? toHex(out) : "";
            } else {
                status = field.write(filter, Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), hex(d.group(3)), pwd);
            }
            send(reply(cmd, data + status + words, status == TagField.OK ? ACK : NAK));
        }

        /** Inventory rounds over the field until URFIST0 or the link closes. */
        private void stream(int id) {
            try {
                for (int round = 0; inventoryOn && id == streamId; round++) {
                    List<TagField.Tag> tags = TagField.get().inventory(inventoryFilter());
                    for (int i = 0; i < tags.size(); i++) {
                        byte[] frame = inventoryFrame(tags.get(i), i, round);
                        synchronized (this) {
                            if (!inventoryOn || id != streamId) {
                                return;
                            }
                            send(frame);
                        }
                    }
                    Thread.sleep(30);
                }
            } catch (IOException | InterruptedException e) {
                inventoryOn = false;
            }
        }

        private synchronized void send(byte[] bytes) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    /** The filter set by URFIFP while URFITF is 1: "...V" then the invert flag and "R". */
    private TagField.Filter inventoryFilter() {
        String param = settings.get("URFIFP");
        if (!"1".equals(settings.get("URFITF")) || param == null) {
            return null;
        }
        Matcher f = FILTER.matcher(param);
        int bitLength = f.matches() ? Integer.parseInt(f.group(5)) : 0;
        if (bitLength == 0) {
            return null;
        }
        return new TagField.Filter(Integer.parseInt(f.group(3)) + 1, Integer.parseInt(f.group(4)), bitLength,
                hex(f.group(6)), f.group(7).startsWith("1"));
    }

    /** EPC and antenna always; RSSI, frequency and TID when their URFTM* flags (or FastID) are on. */
    private byte[] inventoryFrame(TagField.Tag tag, int index, int round) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        writeTlv(tlv, 0x01, tag.epc());
        writeTlv(tlv, 0x04, new byte[]{1});
        if ("1".equals(settings.get("URFTMA"))) {
            writeTlv(tlv, 0x06, new byte[]{(byte) (256 + rssi(index))});
        }
        if ("1".equals(settings.get("URFTMC"))) {
            int khz = channel(round);
            writeTlv(tlv, 0x02, new byte[]{(byte) (khz >> 24), (byte) (khz >> 16), (byte) (khz >> 8), (byte) khz});
        }
        if ("1".equals(settings.get("URFTMG")) || "1".equals(settings.get("URFFID"))) {
            writeTlv(tlv, 0x03, tag.tid());
        }
        byte[] payload = tlv.toByteArray();
        byte[] frame = new byte[4 + 2 + payload.length + 1];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) 0xBB;
        frame[3] = (byte) 0xCC;
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        byte xor = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        frame[frame.length - 1] = xor;
        return frame;
    }

    /** dBm: weaker with less read power (first number of URFAPW) and further down the field. */
    private int rssi(int index) {
        Matcher m = Pattern.compile("^(\\d+)A").matcher(settings.getOrDefault("URFAPW", ""));
        int power = m.find() ? Integer.parseInt(m.group(1)) : 3000;
        int dbm = power > 100 ? power / 100 : power;
        return Math.max(-100, Math.min(-20, dbm - 90 - 3 * index));
    }

    /** Hops through the region's table ("|"-separated kHz) or stays on the region's channel. */
    private int channel(int round) {
        int region = Integer.parseInt(settings.getOrDefault("URFFRE", "0"));
        String table = settings.get("URFHP" + (char) ('A' + region));
        if (table != null && !table.isEmpty()) {
            String[] hops = table.split("\\|");
            return Integer.parseInt(hops[round % hops.length]);
        }
        return REGION_CHANNEL[region >= 0 && region < REGION_CHANNEL.length ? region : 0];
    }

    private static void writeTlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] reply(String cmd, String payload, byte result) {
        byte[] text = (cmd + payload).getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[HEAD.length + text.length + 3];
        System.arraycopy(HEAD, 0, out, 0, HEAD.length);
        System.arraycopy(text, 0, out, HEAD.length, text.length);
        out[out.length - 3] = result;
        out[out.length - 2] = 0x3B;
        out[out.length - 1] = 0x03;
        return out;
    }

    private static byte[] hex(String s) {
        int n = s.matches("[0-9A-Fa-f]*") ? s.length() / 2 : 0;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
