/*
 * Stand-in for jamod's net.wimpi.modbus.net.SerialConnection, as this program uses it: the
 * program's own solve.util.SerialPort is its public m_SerialPort. It shadows the class in the
 * jamod jar, so target/classes must stay ahead of that jar on the classpath.
 */
package net.wimpi.modbus.net;

import net.wimpi.modbus.io.ModbusTransport;
import net.wimpi.modbus.util.SerialParameters;

import solve.util.SerialPort;

public class SerialConnection {
    public SerialPort m_SerialPort = new SerialPort();
    private SerialParameters m_Parameters;

    public SerialConnection(SerialParameters parameters) {
        m_Parameters = parameters;
    }

    /**
     * Reads the parameters at each call, so a changed port or baud rate takes effect.
     */
    public void open() throws Exception {
        m_SerialPort.open(m_Parameters);
    }

    public void close() {
        m_SerialPort.close();
    }

    public boolean isOpen() {
        return m_SerialPort.isOpen();
    }

    public ModbusTransport getModbusTransport() {
        return m_SerialPort;
    }
}
