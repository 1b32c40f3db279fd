/*
 * Maps a javax.comm port type constant to a display word: serial, parallel, or unknown for
 * anything else.
 */
package modbusmaster;

import javax.comm.CommPortIdentifier;

public class CommPortUtils {

    /**
     * @return the name of a javax.comm port type.
     */
    public static String getPortTypeName(int portType) {
        switch (portType) {
            case CommPortIdentifier.PORT_SERIAL:
                return "Serial";
            case CommPortIdentifier.PORT_PARALLEL:
                return "Parallel";
            // Any other constant falls through to this word.
            default:
                return "Unknown";
        }
    }
}
