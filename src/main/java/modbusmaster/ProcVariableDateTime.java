/*
 * Converts a device date-time held in four 16-bit registers, two BCD bytes per register, to and
 * from a display string. userToRaw parses the text through DateTimeParts and packs field pairs
 * with bytesToBcdInt. rawToUser splits each register with extractMsb and extractLsb and decodes
 * each byte with BcdToByte.
 */
package modbusmaster;

public class ProcVariableDateTime extends ProcVariable {
    
    private byte byteToBcd(byte val) {
        // Tens go to the high nibble and units to the low one, so 45 gives 5 + (4 << 4) = 0x45.
        int ret = val % 10;
        ret = (byte) (ret + ( (val / 10) << 4));
        return (byte) ret;
    }
        
    private int bytesToBcdInt(byte msb, byte lsb) {
        int ret = 0;
        ret = byteToBcd(msb);
        // The shift moves msb's BCD byte into bits 8-15 before lsb fills bits 0-7, so 12 and 34
        // give 0x1234.
        ret <<= 8;
        ret |= byteToBcd(lsb);
        return ret;
    }    

    @Override
    int[] userToRaw(String usrValue) {
        int[] ret = {0,0,0,0};
        DateTimeParts dt = new DateTimeParts();
        dt.parse(usrValue);
        ret[0] = bytesToBcdInt(dt.min, dt.sec);
        ret[1] = bytesToBcdInt(dt.weekDay, dt.hour);
        ret[2] = bytesToBcdInt(dt.month, dt.day);
        // Year has no partner field, so its high byte is 0.
        ret[3] = bytesToBcdInt((byte)0,dt.year);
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
    
    private byte BcdToByte(byte val) {
        int ret = 0;
        // High nibble times ten plus low nibble, so 0x59 gives 5*10 + 9 = 59.
        ret = (val & 0xF0) >> 4;
        ret *= 10;
        ret += val & 0xF;
        return (byte) ret;
    }
        
    @Override
    String rawToUser(int[] rawValue) {
        String ret = "?";
        DateTimeParts dt = new DateTimeParts();
        // Null returns "?" without an error, while a wrong length returns "?" and records
        // lastException.
        if (rawValue == null) return ret;
        if (rawValue.length != 4) {
            String s = StrDep.loc(StrDep.driverError) + " ";
            s = s + String.format(StrDep.loc(StrDep.valuesExpectedButFound), 4, rawValue.length);
            lastException = new Exception(s);            
        } else {
            dt.day = BcdToByte(extractLsb(rawValue[0]));
            dt.month = BcdToByte(extractMsb(rawValue[0]));
            dt.year = BcdToByte(extractLsb(rawValue[1]));
            dt.weekDay = BcdToByte(extractMsb(rawValue[1]));
            dt.hour = BcdToByte(extractLsb(rawValue[2]));
            dt.min  = BcdToByte(extractMsb(rawValue[2]));
            dt.sec  = BcdToByte(extractLsb(rawValue[3]));   
            // Every field is zero-padded to two digits, giving a 17-character dd/mm/yy hh:mm:ss
            // string.
            ret = String.format("%02d/%02d/%02d %02d:%02d:%02d",dt.day,dt.month,dt.year,
                    dt.hour,dt.min,dt.sec);
        }
        return ret;
    } 
    
}
