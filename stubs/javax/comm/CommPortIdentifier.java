/*
 * Stand-in for javax.comm.CommPortIdentifier, with the members this program calls: it lists the
 * serial ports the system has through jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPort;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;
    public static final int PORT_PARALLEL = 2;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
        for (SerialPort p : SerialPort.getCommPorts()) {
            ports.add(new CommPortIdentifier(p.getSystemPortPath()));
        }
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    public int getPortType() {
        return PORT_SERIAL;
    }
}
