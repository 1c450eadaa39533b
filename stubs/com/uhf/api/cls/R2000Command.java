// Stand-in for the UHF module API's firmware loader over a serial link.
package com.uhf.api.cls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class R2000Command {
    public static InputStream is;
    public static OutputStream os;

    private static final int BLOCK = 256;
    private static final int ACK = 0x06;

    /**
     * Sends the ROM file to the module's boot loader over is/os: a start frame with the length,
     * blocks with a checksum, an end frame with the CRC32; each frame must be acknowledged.
     * progress[0] goes from 0 to 1 as the blocks are taken; it reaches 1 only once the module
     * accepted the image.
     */
    public static void Updatebyserial(String romPath, float[] progress) throws Exception {
        byte[] rom = Files.readAllBytes(Paths.get(romPath));
        if (rom.length == 0) {
            throw new IOException("empty ROM file");
        }
        if (is == null || os == null) {
            throw new IOException("no link to the module");
        }
        progress[0] = 0;
        send(new byte[]{'S', (byte) (rom.length >> 24), (byte) (rom.length >> 16), (byte) (rom.length >> 8), (byte) rom.length});
        for (int off = 0; off < rom.length; off += BLOCK) {
            int n = Math.min(BLOCK, rom.length - off);
            byte[] frame = new byte[n + 4];
            frame[0] = 'D';
            frame[1] = (byte) (n >> 8);
            frame[2] = (byte) n;
            int sum = 0;
            for (int i = 0; i < n; i++) {
                frame[3 + i] = rom[off + i];
                sum += rom[off + i] & 0xFF;
            }
            frame[n + 3] = (byte) sum;
            send(frame);
            progress[0] = Math.min(0.99f, (float) (off + n) / rom.length);
        }
        CRC32 crc = new CRC32();
        crc.update(rom);
        long c = crc.getValue();
        send(new byte[]{'E', (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
        progress[0] = 1;
    }

    private static void send(byte[] frame) throws IOException {
        os.write(frame);
        os.flush();
        int reply = is.read();
        if (reply != ACK) {
            throw new IOException("module refused frame '" + (char) frame[0] + "': " + reply);
        }
    }
}
