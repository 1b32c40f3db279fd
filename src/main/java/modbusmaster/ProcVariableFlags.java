/*
 * Shows the first register's 16 bits as text, highest bit first, with 'X' for set and 'O' for
 * clear; userToRaw returns null.
 */
package modbusmaster;

public class ProcVariableFlags extends ProcVariable {

    @Override
    int[] userToRaw(String usrValue) {
        return null;
    }

    @Override
    String rawToUser(int[] rawValue) {
        String ret = "?";
        if (rawValue.length > 0) {
            char[] buf = new char[16];
            int val = rawValue[0];
            // 0x8001 gives XOOOOOOOOOOOOOOX.
            int mask = 0x8000;
            for (int i = 0; i < 16; i++) {
                if ((val & mask) != 0) buf[i] = 'X';
                else buf[i] = 'O';
                mask >>= 1;
            }
            ret = new String(buf);
        }
        return ret;
    }
    
}
