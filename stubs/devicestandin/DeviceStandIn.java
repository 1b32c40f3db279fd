/*
 * Device stand-in: a plain Modbus RTU slave that takes the place of the protection relay. It
 * holds 16-bit registers loaded from a register file ("address=value" lines, '#' comments),
 * answers function 04 (read input registers) and 06 (write single register: stores and echoes),
 * checks the CRC, ignores other unit ids and prints each request. An "address=value" line on
 * standard input sets a register, as turning the relay's trimmer or an event on the relay would.
 *
 * Usage: DeviceStandIn <port> [register file] [unit id]
 */
package devicestandin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import com.fazecast.jSerialComm.SerialPort;

public class DeviceStandIn {
    private final ConcurrentHashMap<Integer, Integer> registers = new ConcurrentHashMap<Integer, Integer>();
    private final int unitId;

    public DeviceStandIn(int unitId) {
        this.unitId = unitId;
    }

    /**
     * Sets a register from an "address=value" line; other lines are ignored.
     */
    void set(String line) {
        String[] kv = line.split("=");
        if (!line.startsWith("#") && kv.length == 2) {
            try {
                registers.put(Integer.decode(kv[0].trim()), Integer.decode(kv[1].trim()) & 0xFFFF);
            } catch (NumberFormatException ex) {
                System.out.println("Bad line: " + line);
            }
        }
    }

    /**
     * Answers one request frame (CRC included), or returns null when no answer is due.
     */
    byte[] answer(byte[] req) {
        int len = req.length - 2;
        if (len < 2 || !solve.util.SerialPort.crcOk(req, len) || (req[0] & 0xFF) != unitId) {
            return null;
        }
        int fc = req[1] & 0xFF;
        int addr = word(req, 2);
        int value = word(req, 4);
        byte[] ans;
        if (fc == 4 && len == 6) {
            System.out.println("read " + value + " registers at " + addr);
            ans = new byte[3 + 2 * value];
            ans[1] = 4;
            ans[2] = (byte) (2 * value);
            for (int i = 0; i < value; i++) {
                int v = registers.getOrDefault(addr + i, 0);
                ans[3 + 2 * i] = (byte) (v >> 8);
                ans[4 + 2 * i] = (byte) v;
            }
        } else if (fc == 6 && len == 6) {
            System.out.println("write " + value + " at " + addr);
            registers.put(addr, value);
            ans = Arrays.copyOf(req, 6);
        } else {
            System.out.println("function " + fc + " not supported");
            ans = new byte[]{0, (byte) (fc | 0x80), 1};
        }
        ans[0] = req[0];
        return solve.util.SerialPort.withCrc(ans, ans.length);
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn(args.length > 2 ? Integer.parseInt(args[2]) : 1);
        String registerFile = args.length > 1 ? args[1] : "stubs/device-registers.txt";
        try (BufferedReader in = new BufferedReader(new FileReader(registerFile))) {
            in.lines().forEach(device::set);
        }
        SerialPort port = SerialPort.getCommPort(args[0]);
        port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // a request ends when no byte follows for 50 ms
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 50, 0);
        if (!port.openPort()) {
            throw new Exception("Port '" + args[0] + "' cannot be opened.");
        }
        System.out.println("Device stand-in on " + args[0] + ", unit " + device.unitId);
        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(device::set);
        });
        console.setDaemon(true);
        console.start();
        byte[] frame = new byte[0];
        byte[] buf = new byte[256];
        while (true) {
            int n = port.readBytes(buf, buf.length);
            if (n > 0) {
                frame = Arrays.copyOf(frame, frame.length + n);
                System.arraycopy(buf, 0, frame, frame.length - n, n);
            } else if (n == 0 && frame.length > 0) {
                byte[] ans = device.answer(frame);
                if (ans != null) {
                    port.writeBytes(ans, ans.length);
                }
                frame = new byte[0];
            } else if (n < 0) {
                Thread.sleep(50);
            }
        }
    }
}
