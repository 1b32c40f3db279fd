package modbusmaster;

/**
 * Maps a register value to and from a fixed set of user texts held in valuesList.
 */
public class ProcVariableList extends ProcVariable {

    @Override
    int[] userToRaw(String usrValue) {
        int[] ret = getRawValue();
        Object obj = valuesList.getFirstKey(usrValue);
        String addrStr = "";
        if (obj != null) addrStr = valuesList.getFirstKey(usrValue).toString();
        // A null or empty key sets abortUpdate and lastException and returns the current raw value
        // unchanged.
        if (!addrStr.isEmpty()) {
            try {
                // Integer.decode accepts decimal, hex with 0x or #, or octal with a leading 0, so
                // a key "0x10" writes 16.
                ret[0] = Integer.decode(addrStr);
            } catch (Exception ex) {
                abortUpdate = true;
                lastException = new Exception("Driver error, parameter '" + name + "': '" +
                        addrStr + "' is not a valid register value for user value '" +
                        usrValue + "'");
            }
        } else {
            abortUpdate = true;
            String message = String.format(StrDep.loc(StrDep.unrecognizedValue), usrValue);
            lastException = new Exception(message); 
        }
        return ret;
    }

    @Override
    String rawToUser(int[] rawValue) {
        String s = "";
        try {
            // The lookup key is the Integer of the first word; any exception, such as a cast or
            // index failure, yields an empty string and sets no error.
            s = (String) valuesList.get(new Integer(rawValue[0])); 
        } catch (Exception ex) {
            s = "";
        }
        // Only a missing mapping gives "?" and records lastException.
        if (s == null) {
            s = "?";
            String des = String.format(StrDep.unrecognizedRegisterValue,Integer.toString(rawValue[0]));
            Exception ex = new Exception(des);
            lastException = ex;
        }
        return s;
    }
    
}
