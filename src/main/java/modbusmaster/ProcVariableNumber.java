package modbusmaster;

import java.text.DecimalFormatSymbols;

public class ProcVariableNumber extends ProcVariable {
    
    /**
     * Always returns true and reports violations only through abortUpdate and lastException.
     * rangeMin must not exceed rangeMax, since each message formats the limit with rawToUser,
     * which checks that limit again.
     */
    private boolean checkRange(int val) {
        boolean ret = true;
        if (val < rangeMin) {
            abortUpdate = true;
            String s = String.format(StrDep.loc(StrDep.valueMustBeEqOrGreaterThan ),
                    getDisplayName(), 
                    this.rawToUser(new int[] {rangeMin})
            );
            Exception ex = new Exception(s);
            lastException = ex;
        }
        if (val > rangeMax) {
            abortUpdate = true;
            String s = String.format(StrDep.loc(StrDep.valueMustBeEqOrLessThan ),
                    getDisplayName(), 
                    this.rawToUser(new int[] {rangeMax})
            );
            Exception ex = new Exception(s);
            lastException = ex;
        }
        return ret;
    }

    /**
     * Convert number from user input back to modbus raw.
     */
    @Override
    int[] userToRaw(String usrValue) {
        int[] ret = getRawValue();
        try {
            if (decimals > 0) {
                // Double.parseDouble accepts only '.', so the locale separator is swapped first:
                // with 2 decimals, "12,34" becomes 1234.
                char decSep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                usrValue = usrValue.replace(decSep, '.');
                double val = Double.parseDouble(usrValue);
                val *= Math.pow(10., decimals);
                // Rounding keeps a product like 1233.9999 from truncating to 1233; a value past the
                // int range throws, as Integer.parseInt does below.
                ret[0] = Math.toIntExact(Math.round(val));
            } else {
                ret[0] = Integer.parseInt(usrValue);
            }
        } catch (Exception ex) {
 
            abortUpdate = true;
            String s = String.format(StrDep.loc(StrDep.formatError),
                    ex.getMessage());
            lastException = new Exception(s);
            // A parse error returns before the range check.
            return ret;
        } 
        checkRange(ret[0]);
        return ret;
    }
    
    /**
     * Convert a modbus raw value into a formatted number.
     * Formatted string contains a decimal separator and the number of decimals
     * given by the <decimals> field.
     */
    @Override
    String rawToUser(int[] rawValue) {
        // Out-of-range values are still formatted but flag an error. String.format uses the
        // default locale, so raw 1234 with 2 decimals shows as "12,34" or "12.34".
        checkRange(rawValue[0]);
        String s;
        if (decimals > 0) {
            Double val = new Double(rawValue[0]);
            val = val / Math.pow(10., decimals);
            String fmt = "%." + Integer.toString(decimals) + "f";
            s = String.format(fmt, val);
        } else {
            s = Integer.toString(rawValue[0]);
        }
        return s;
    }
    
}
