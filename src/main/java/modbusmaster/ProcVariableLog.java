/*
 * Decodes one four-register entry of the device event log into a dated line with an event
 * description. rawToUser splits the registers into BCD date and time fields, an event code and a
 * measured value. getErr turns the code into localized text and, for codes tied to a device
 * parameter, formats the value by briefly loading it into that parameter. getLogAddrOffset derives
 * the entry's register offset from its 1-based logIndex.
 */
package modbusmaster;

/**
 * A single procVariable in log array
 */
public class ProcVariableLog extends ProcVariable {

    private int logIndex = 1; // each procVariable knows his position in array
    
    public int getLogIndex() {
        return logIndex;
    }

    public void setLogIndex(int logIndex) {
        this.logIndex = logIndex;
    }

    /**
     * @return offset of this variable in logger area
     */
    int getLogAddrOffset() {
        // Each entry spans four registers, so logIndex 1 starts at offset 0 and logIndex 3 at
        // offset 8; a logIndex of 0 would give -4.
        return (logIndex -1) * 4;
    }    

    @Override
    int[] userToRaw(String usrValue) {
        // Any input gives four zero words.
        int[] ret = {0,0,0,0};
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
    
    private byte byteToBcd(byte val) {
        int ret = val % 10;
        ret = (byte) (ret + ( (val / 10) << 4));
        return (byte) ret;
    }
    
    private byte BcdToByte(byte val) {
        int ret = 0;
        ret = (val & 0xF0) >> 4;
        ret *= 10;
        ret += val & 0xF;
        return (byte) ret;
    }
    
    /**
     * Decodes like BcdToByte but returns an int, which is what the format arguments below take.
     */
    private int BcdToInt(byte val) {
        int ret = 0;
        ret = (val & 0xF0) >> 4;
        ret *= 10;
        ret += val & 0xF;
        return ret;
    }     
    
    private String getErr(int flags, int value) {
        String ret = "";
        String parName = "";
        // Codes 0 to 6 each pick one event text. Any other code leaves both strings empty, so the
        // line ends with an empty description. Code 6 names no parameter, so no value is appended.
        if (flags == 0) { ret += StrDep.loc(StrDep.overvoltage) + " "; parName = "V_L1-L2"; }
        if (flags == 1) { ret += StrDep.loc(StrDep.undervoltage) + " "; parName = "V_L1-L2"; }
        if (flags == 2) { ret += StrDep.loc(StrDep.overfrequency) + " "; parName = "Hz"; }
        if (flags == 3) { ret += StrDep.loc(StrDep.underfrequency) + " "; parName = "Hz"; }
        if (flags == 4) { ret += StrDep.loc(StrDep.highDerivativeFrequency) + " "; parName = "D_Hz"; }
        if (flags == 5) { ret += StrDep.loc(StrDep.wrongPhaseSequence) + " "; parName = "Phase_sequence"; }
        if (flags == 6) { ret += StrDep.loc(StrDep.powerDown) + " "; parName = ""; }
        if (!parName.isEmpty()) {
            // look up parName among device parameters
            ProcVariable pv = ModbusMasterApp.engine.getDevice().params.get(parName);
            if (pv != null) {
                pv.mute = true; // mute pv while it is borrowed to format the logged value
                // temporarily change pv value to measured value
                int[] originalRawValue = new int[1];
                // Only the first word is saved and restored, and the logged value is applied as a
                // one-word array, so the number shows with that parameter's own scaling and unit.
                originalRawValue[0] = pv.getRawValue()[0];
                int[] newValue = new int[1];
                newValue[0] = value;
                pv.setRawValue(newValue);  // this changes pv userValue
                ret += "(" + pv.getUserValue();
                if (!pv.um.isEmpty()) ret += " ["+pv.um+"]";
                ret += ")";
                // restore original value
                pv.setRawValue(originalRawValue); 
                pv.mute = false;
                pv = null;
            }
        }
        return ret;
    }
    
    @Override
    String rawToUser(int[] rawValue) {
        String ret = "?";
        if (rawValue != null) {
            // A first word of 0xFFFF marks an empty entry and shows "?", as a null array does.
            if (rawValue[0] != 0xFFFF) {
                // Word 0 holds the month in its high byte and the day in its low byte, so 0x1231
                // gives month 12 and day 31; word 2 holds minutes high and hour low.
                int month = BcdToInt(extractMsb(rawValue[0]));
                int day   = BcdToInt(extractLsb(rawValue[0]));
                // The event code is a plain signed byte, not BCD, so high bytes 0x80 and above
                // turn negative and match no code.
                int flags = extractMsb(rawValue[1]);
                int year  = BcdToInt(extractLsb(rawValue[1]));
                int hour  = BcdToInt(extractLsb(rawValue[2]));
                int min   = BcdToInt(extractMsb(rawValue[2]));
                // The whole fourth word is the measured value and goes to getErr as is.
                int value = rawValue[3];
                String err = getErr(flags, value);
                // No seconds field is decoded, so the time shows hours and minutes only.
                ret = String.format("%02d/%02d/%02d %02d:%02d - %s",day,month,year,
                        hour,min,err);
            }
        }
        return ret;
    } 
    
}
