/*
 * Shows a firmware revision read from one register as a letter followed by a digit, while
 * userToRaw returns {0} whatever the input.
 */
package modbusmaster;

public class ProcVariableFirmware extends ProcVariable {
    
    @Override
    int[] userToRaw(String usrValue) {
        int[] ret = {0};
        return ret;
    }
    
    private byte extractMsb(int val) {
        byte ret = 0;
        val &= 0xFF00;
        ret = (byte)(val >> 8);
        return ret;
    }
    
    private byte extractLsb(int val) {
        byte ret = 0;
        ret = (byte)(val & 0xFF);
        return ret;
    }
    
    private char toLetter(byte val) {
        char ret = 'A';
        ret += val;
        return ret;
    }
    
    private char toDigit(byte val) {
        char ret = '0';
        ret += val;
        return ret;
    }
        
    @Override
    String rawToUser(int[] rawValue) {
        String ret = "?";
        // Null gives "?"; only element 0 is read.
        if (rawValue != null) {
            byte msb = extractMsb(rawValue[0]);
            byte lsb = extractLsb(rawValue[0]);
            // The high byte is an offset from 'A' and the low byte an offset from '0', so register
            // 0x0203 gives "C3".
            ret = "" + toLetter(msb) + toDigit(lsb);
        }
        return ret;
    }
    
}
