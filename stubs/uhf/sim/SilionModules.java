// Stand-in: which simulated Silion-type module sits on which port or Bluetooth address.
package uhf.sim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * The simulated modules, read from the system property {@value #PROPERTY}: entries separated by
 * ',', each "ADDRESS=TYPE[@BAUD]". ADDRESS is a serial device path or a Bluetooth MAC address;
 * TYPE is MODOULE_SLR1200 or MODOULE_SIM7100; BAUD (serial only) defaults to 115200. Example:
 * {@code /dev/ttyS4=MODOULE_SLR1200,00:11:22:33:44:55=MODOULE_SIM7100}. A new property value gives
 * new modules. Every module reads the tags of the shared {@link TagField}.
 */
public final class SilionModules {
    public static final String PROPERTY = "uhf.sim.silion.modules";
    public static final int DEFAULT_BAUD = 115200;

    private static Map<String, Module> sModules = new HashMap<>();
    private static String sLoadedFrom;

    private SilionModules() {
    }

    /** The module at the address, null when none is configured there. */
    public static synchronized Module find(String address) {
        String spec = System.getProperty(PROPERTY, "");
        if (!spec.equals(sLoadedFrom)) {
            sModules = new HashMap<>();
            for (String item : spec.split(",")) {
                int eq = item.lastIndexOf('=');
                if (eq > 0) {
                    String type = item.substring(eq + 1).trim();
                    int at = type.indexOf('@');
                    int baud = at < 0 ? DEFAULT_BAUD : Integer.parseInt(type.substring(at + 1).trim());
                    String addr = item.substring(0, eq).trim();
                    sModules.put(addr.toUpperCase(), new Module(addr, at < 0 ? type : type.substring(0, at), baud));
                }
            }
            sLoadedFrom = spec;
        }
        return address == null ? null : sModules.get(address.trim().toUpperCase());
    }

    public static boolean isBluetoothAddress(String address) {
        return address != null && address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    /** One module: its type, link, firmware and who holds its port. */
    public static final class Module {
        public final String address;
        public final String type;
        public final int baud;
        /** Firmware version and date, four bytes each. */
        private final byte[] firmware;
        private Object owner;

        Module(String address, String type, int baud) {
            this.address = address;
            this.type = type;
            this.baud = baud;
            this.firmware = new byte[]{1, 0, 0, 0, 0x20, 0x20, 0x01, 0x01};
        }

        public boolean isBluetooth() {
            return isBluetoothAddress(address);
        }

        /** Takes the module's port for owner; false while another owner holds it. */
        public synchronized boolean open(Object owner) {
            if (this.owner != null && this.owner != owner) {
                return false;
            }
            this.owner = owner;
            return true;
        }

        public synchronized void close(Object owner) {
            if (this.owner == owner) {
                this.owner = null;
            }
        }

        public synchronized byte[] firmware() {
            return firmware.clone();
        }

        /** A serial number made from the module's address, twelve bytes. */
        public byte[] serialNumber() {
            byte[] sn = new byte[12];
            CRC32 crc = new CRC32();
            crc.update(address.getBytes());
            long v = crc.getValue();
            for (int i = 0; i < sn.length; i++) {
                sn[i] = (byte) ((v >> ((i % 4) * 8)) % 10);
            }
            return sn;
        }

        /**
         * The module's boot loader on its serial link. Host frames: 'S' length(4), then 'D' n(2)
         * data(n) sum(1) per block, then 'E' crc32(4); each frame is answered with ACK or NAK.
         * A complete image with the right CRC becomes the firmware (version from its CRC, dated
         * today).
         */
        public Loader openLoader() {
            return new Loader(this);
        }

        synchronized void install(long crc) {
            for (int i = 0; i < 4; i++) {
                firmware[i] = (byte) (crc >> (24 - 8 * i));
            }
            Calendar now = Calendar.getInstance();
            int[] date = {now.get(Calendar.YEAR) / 100, now.get(Calendar.YEAR) % 100,
                    now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
            for (int i = 0; i < 4; i++) {
                firmware[4 + i] = (byte) ((date[i] / 10) << 4 | date[i] % 10);
            }
        }
    }

    /** Boot loader link of a module: what the host writes and what the module answers. */
    public static final class Loader {
        public static final int ACK = 0x06, NAK = 0x15;
        private final Module module;
        private final LinkedBlockingQueue<Integer> replies = new LinkedBlockingQueue<>();
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private ByteArrayOutputStream image;
        private long expected = -1;

        Loader(Module module) {
            this.module = module;
        }

        public final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    Integer b = replies.poll(2, TimeUnit.SECONDS);
                    if (b == null) {
                        throw new IOException("module does not answer");
                    }
                    return b;
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };

        public final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (Loader.this) {
                    pending.write(b);
                    parse();
                }
            }
        };

        private void parse() {
            byte[] f = pending.toByteArray();
            if (f.length == 0) {
                return;
            }
            int need;
            switch (f[0]) {
                case 'S':
                case 'E':
                    need = 5;
                    break;
                case 'D':
                    need = f.length < 3 ? Integer.MAX_VALUE : 4 + ((f[1] & 0xFF) << 8 | (f[2] & 0xFF));
                    break;
                default:
                    pending.reset();
                    replies.add(NAK);
                    return;
            }
            if (f.length < need) {
                return;
            }
            pending.reset();
            boolean ok;
            if (f[0] == 'S') {
                expected = u32(f, 1);
                image = new ByteArrayOutputStream();
                ok = expected > 0;
            } else if (f[0] == 'D') {
                int sum = 0;
                for (int i = 3; i < need - 1; i++) {
                    sum += f[i] & 0xFF;
                }
                ok = image != null && (sum & 0xFF) == (f[need - 1] & 0xFF) && image.size() + need - 4 <= expected;
                if (ok) {
                    image.write(f, 3, need - 4);
                }
            } else {
                CRC32 crc = new CRC32();
                ok = image != null && image.size() == expected;
                if (ok) {
                    crc.update(image.toByteArray());
                    ok = crc.getValue() == u32(f, 1);
                }
                if (ok) {
                    module.install(crc.getValue());
                }
                image = null;
            }
            replies.add(ok ? ACK : NAK);
        }

        private static long u32(byte[] b, int off) {
            return (b[off] & 0xFFL) << 24 | (b[off + 1] & 0xFFL) << 16 | (b[off + 2] & 0xFFL) << 8 | (b[off + 3] & 0xFFL);
        }
    }
}
