/*
 * Runs the SerialPort Modbus RTU master against a jSerialComm peer on the far end of a socat pty
 * pair. The socat process, the peer and the master are static, opened once before all tests and
 * closed after them. exchange runs the peer on its own thread. The peer reads one request and
 * replies, while the test thread makes the master call and then compares the bytes the peer got.
 */
package solve.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.wimpi.modbus.util.SerialParameters;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Modbus RTU master against a peer on the other end of a socat pty pair.
 */
public class SerialPortTest {
    static Process socat;
    static com.fazecast.jSerialComm.SerialPort peer;
    static SerialPort master = new SerialPort();

    @BeforeClass
    public static void open() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/tmp/modbusmaster-sp-a",
                "pty,raw,echo=0,link=/tmp/modbusmaster-sp-b").start();
        // Waits up to 50 × 100 ms for socat to create the link before either end is opened.
        for (int i = 0; i < 50 && !new File("/tmp/modbusmaster-sp-b").exists(); i++) {
            Thread.sleep(100);
        }
        SerialParameters params = new SerialParameters();
        params.setPortName("/tmp/modbusmaster-sp-a");
        params.setReceiveTimeout(300);
        master.open(params);
        peer = com.fazecast.jSerialComm.SerialPort.getCommPort("/tmp/modbusmaster-sp-b");
        // The peer's read blocks for up to 2 s, so its thread is already waiting when the master
        // sends.
        peer.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, 2000, 0);
        assertTrue(peer.openPort());
    }

    @AfterClass
    public static void close() {
        master.close();
        peer.closePort();
        socat.destroy();
    }

    static byte[] frame(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return SerialPort.withCrc(b, b.length);
    }

    /** The peer reads one 8-byte request, checks it and sends answer (none when null). */
    static int[] exchange(byte[] expected, byte[] answer, Callable<int[]> call) throws Exception {
        // Every request here is 8 bytes: unit, function, two address bytes, two value bytes and
        // the CRC.
        byte[] request = new byte[8];
        Thread t = new Thread(() -> {
            peer.readBytes(request, 8);
            if (answer != null) {
                peer.writeBytes(answer, answer.length);
            }
        });
        t.start();
        // The master call blocks until an answer or its 300 ms receive timeout. join before the
        // check makes sure request has been filled.
        int[] ret = call.call();
        t.join();
        assertArrayEquals(expected, request);
        return ret;
    }

    @Test
    public void readsAndWritesRegistersAndRefusesBadAnswers() throws Exception {
        // Unit 1, function 4, address 0x0190 = 400, count 2. The answer's 0xFFFF comes back as
        // 65535, so register words are unsigned.
        byte[] read = frame(1, 4, 0x01, 0x90, 0, 2);
        assertArrayEquals(new int[]{0x1234, 0xFFFF}, exchange(read, frame(1, 4, 4, 0x12, 0x34, 0xFF, 0xFF),
                () -> master.readInputRegisters(1, 400, 2)));

        byte[] badCrc = frame(1, 4, 4, 0x12, 0x34, 0xFF, 0xFF);
        // Flips the lowest bit of the last CRC byte. A bad CRC, no answer, or the exception reply
        // 0x84 each give null.
        badCrc[badCrc.length - 1] ^= 1;
        assertNull(exchange(read, badCrc, () -> master.readInputRegisters(1, 400, 2)));
        assertNull(exchange(read, null, () -> master.readInputRegisters(1, 400, 2)));
        assertNull(exchange(read, frame(1, 0x84, 2), () -> master.readInputRegisters(1, 400, 2)));

        // 0x11, 0x94 is 4500. A write is answered by an echo of the request, and the master
        // returns the written value.
        byte[] write = frame(1, 6, 0, 100, 0x11, 0x94);
        assertArrayEquals(new int[]{4500}, exchange(write, write, () -> master.writeInputRegister(1, 100, 4500)));
        assertNull(exchange(write, null, () -> master.writeInputRegister(1, 100, 4500)));
        // the CRC of a well-known frame
        assertArrayEquals(new byte[]{(byte) 0x84, 0x0A}, Arrays.copyOfRange(frame(1, 3, 0, 0, 0, 1), 6, 8));
    }
}
