package solve.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.io.ModbusTransport;
import net.wimpi.modbus.msg.ModbusMessage;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.util.SerialParameters;

/**
 * A Modbus RTU master on one serial port, through jSerialComm. It is also the ModbusTransport
 * that jamod's ModbusSerialTransaction uses on this port.
 */
public class SerialPort implements ModbusTransport {
    private com.fazecast.jSerialComm.SerialPort port = null;

    /**
     * Opens the port named by params with its baud rate, data bits, parity, stop bits and receive
     * timeout (500 ms when none is set).
     */
    public synchronized void open(SerialParameters params) throws Exception {
        close();
        com.fazecast.jSerialComm.SerialPort p;
        try {
            p = com.fazecast.jSerialComm.SerialPort.getCommPort(params.getPortName());
        } catch (Exception ex) {
            throw new Exception("Port '" + params.getPortName() + "' not found.");
        }
        int stopBits = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
        if (params.getStopbits() == 2) {
            stopBits = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
        } else if (params.getStopbits() == 3) {
            stopBits = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
        }
        p.setComPortParameters(params.getBaudRate(), params.getDatabits(), stopBits, params.getParity());
        int timeout = params.getReceiveTimeout() > 0 ? params.getReceiveTimeout() : 500;
        p.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, timeout, 0);
        if (!p.openPort()) {
            throw new Exception("Port '" + params.getPortName() + "' cannot be opened.");
        }
        port = p;
    }

    public synchronized void close() {
        if (port != null) {
            port.closePort();
            port = null;
        }
    }

    public synchronized boolean isOpen() {
        return port != null && port.isOpen();
    }

    /**
     * CRC-16 of the first len bytes, as Modbus RTU sends it: low byte first.
     */
    private static int crc(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 1) != 0) ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /**
     * @return the first len bytes of frame followed by their CRC.
     */
    public static byte[] withCrc(byte[] frame, int len) {
        byte[] buf = Arrays.copyOf(frame, len + 2);
        int crc = crc(frame, len);
        buf[len] = (byte) crc;
        buf[len + 1] = (byte) (crc >> 8);
        return buf;
    }

    /**
     * @return true when the two bytes after the first len bytes of frame are their CRC.
     */
    public static boolean crcOk(byte[] frame, int len) {
        int crc = crc(frame, len);
        return (frame[len] & 0xFF) == (crc & 0xFF) && (frame[len + 1] & 0xFF) == (crc >> 8);
    }

    /**
     * Appends the CRC to frame and sends it.
     */
    private void send(byte[] frame) throws Exception {
        byte[] buf = withCrc(frame, frame.length);
        // drop what is left of an earlier answer
        for (int n = port.bytesAvailable(); n > 0; n = port.bytesAvailable()) {
            port.readBytes(new byte[n], n);
        }
        port.writeBytes(buf, buf.length);
    }

    private boolean read(byte[] buf, int off, int len) {
        return port.readBytes(buf, len, off) == len;
    }

    /**
     * Reads one answer frame: unit id, function code and its data, without the CRC. Returns null
     * on a timeout or a bad CRC.
     */
    private byte[] receive() {
        byte[] buf = new byte[260];
        // unit id, function code, then the byte count, exception code or first data byte
        if (!read(buf, 0, 3)) {
            return null;
        }
        int fc = buf[1] & 0xFF;
        int len = 6;
        if ((fc & 0x80) != 0) {
            len = 3;
        } else if (fc <= 4) {
            len = 3 + (buf[2] & 0xFF);
        }
        if (!read(buf, 3, len - 1)) {
            return null;
        }
        if (!crcOk(buf, len)) {
            return null;
        }
        return Arrays.copyOf(buf, len);
    }

    /**
     * Sends a request and returns the answer, or null.
     */
    private synchronized byte[] transact(byte[] request) {
        if (!isOpen()) {
            return null;
        }
        try {
            send(request);
            return receive();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Function 04, read input registers.
     *
     * @return the words read, or null on a timeout, a CRC error or an exception reply.
     */
    public int[] readInputRegisters(int unitId, int startAddr, int count) {
        byte[] ans = transact(new byte[]{(byte) unitId, 4, (byte) (startAddr >> 8), (byte) startAddr,
            (byte) (count >> 8), (byte) count});
        if (ans == null || ans[1] != 4 || (ans[2] & 0xFF) != count * 2) {
            return null;
        }
        int[] ret = new int[count];
        for (int i = 0; i < count; i++) {
            ret[i] = ((ans[3 + 2 * i] & 0xFF) << 8) | (ans[4 + 2 * i] & 0xFF);
        }
        return ret;
    }

    /**
     * Function 06, write single register.
     *
     * @return the value the device echoed, as {value}, or null.
     */
    public int[] writeInputRegister(int unitId, int addr, int value) {
        byte[] ans = transact(new byte[]{(byte) unitId, 6, (byte) (addr >> 8), (byte) addr,
            (byte) (value >> 8), (byte) value});
        if (ans == null || ans[1] != 6) {
            return null;
        }
        return new int[]{((ans[4] & 0xFF) << 8) | (ans[5] & 0xFF)};
    }

    // ModbusTransport, for jamod's ModbusSerialTransaction
    private byte[] lastAnswer = null;

    public void writeMessage(ModbusMessage msg) throws ModbusIOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            msg.setHeadless();
            msg.writeTo(new DataOutputStream(bytes));
            lastAnswer = transact(bytes.toByteArray());
        } catch (Exception ex) {
            throw new ModbusIOException(ex.getMessage());
        }
    }

    public ModbusResponse readResponse() throws ModbusIOException {
        if (lastAnswer == null) {
            throw new ModbusIOException("No answer.");
        }
        try {
            ModbusResponse res = ModbusResponse.createModbusResponse(lastAnswer[1] & 0xFF);
            res.setHeadless();
            res.readFrom(new DataInputStream(new ByteArrayInputStream(lastAnswer)));
            return res;
        } catch (Exception ex) {
            throw new ModbusIOException(ex.getMessage());
        }
    }

    public ModbusRequest readRequest() throws ModbusIOException {
        throw new ModbusIOException("A master reads no requests.");
    }
}
