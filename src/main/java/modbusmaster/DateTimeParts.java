/*
 * Holds a PLC date-time as seven byte fields and converts them between packed BCD Modbus
 * registers, java.util.Date and a seven-number text form. Years are stored as two digits with a
 * 2000 offset, and months are one-based. weekDay counts from 0 for Sunday when it is set from a
 * Date.
 */
package modbusmaster;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Represents a simple date time record useful to split BCD coded Modbus
 * registers into byte components.
 * 
 */
public class DateTimeParts {
    public byte day;
    public byte month;
    public byte year;
    public byte hour;
    public byte min;
    public byte sec;
    public byte weekDay;

    /**
     * Flattens record to a space separated byte list.
     * 
     * @return Space separated decimal byte description (d m y w H M S).
     */
    @Override
    public String toString() {
        String ret = String.format("%02d %02d %02d %02d %02d %02d %02d", day, month, year, weekDay, hour, min, sec);
        return ret;
    }

    public void parse(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        // Any token count other than seven leaves every field unchanged. A non-numeric token, or
        // one above 127, makes Byte.parseByte throw, and earlier fields may already be assigned by
        // then.
        if (st.countTokens() == 7) {
            String sv = st.nextToken();
            day = Byte.parseByte(sv);
            sv = st.nextToken();
            month = Byte.parseByte(sv);
            sv = st.nextToken();
            year = Byte.parseByte(sv);
            sv = st.nextToken();
            weekDay = Byte.parseByte(sv);
            sv = st.nextToken();
            hour = Byte.parseByte(sv);
            sv = st.nextToken();
            min = Byte.parseByte(sv);
            sv = st.nextToken();
            sec = Byte.parseByte(sv);
        }
    }

    private byte byteToBcd(byte value) {
        // Valid for 0 to 99: 45 becomes (4 << 4) + 5 = 0x45.
        int ret = value % 10;
        ret = ((value / 10) << 4) + ret;
        return (byte) ret;
    }

    private int bytesToBcdInt(byte msb, byte lsb) {
        int ret = byteToBcd(msb) << 8;
        ret |= byteToBcd(lsb);
        return ret;
    }

    private byte extractMsb(int val) {
        byte ret = 0;
        val = val & 0xff00;
        ret = (byte) (val >> 8);
        return ret;
    }

    private byte extractLsb(int val) {
        byte ret = 0;
        ret = (byte) (val & 0xff);
        return ret;
    }

    private byte BcdToByte(byte b) {
        int ret = 0;
        // The high nibble is tens and the low nibble units, e.g. 0x24 gives 2 * 10 + 4 = 24;
        // nibbles above 9 are not checked.
        ret = (b & 0xf0) >> 4;
        ret = ret * 10;
        ret = ret + (b & 0xf);
        return (byte) ret;
    }

    public void setRawData(int[] rawvalue) {
        // Register layout, low byte then high byte: day and month, year and week day, hour and
        // minute, then second, ignoring the fourth register's high byte. Example: 0x0305, 0x0224,
        // 0x0714, 0x0009 give day 5, month 3, year 24, weekDay 2, 14:07:09. A null array or one
        // not exactly four long leaves the fields unchanged.
        if (rawvalue != null && rawvalue.length == 4) {
            day = BcdToByte(extractLsb(rawvalue[0])); // day
            month = BcdToByte(extractMsb(rawvalue[0])); // month
            year = BcdToByte(extractLsb(rawvalue[1])); // year

            weekDay = BcdToByte(extractMsb(rawvalue[1])); // week day

            hour = BcdToByte(extractLsb(rawvalue[2])); // hour
            min = BcdToByte(extractMsb(rawvalue[2])); // min
            sec = BcdToByte(extractLsb(rawvalue[3])); // sec
        }
    }

    public Date toDate() {

        Date dt = new Date();
        Calendar cal = new GregorianCalendar();
        // weekDay is not used here; the milliseconds come from the current time, and out-of-range
        // values roll over leniently.
        cal.set(year + 2000, month - 1, day, hour, min, sec);
        dt = cal.getTime();
        return dt;
    }

    public void setDate(Date dt) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(dt);
        year = (byte) (cal.get(Calendar.YEAR) % 100);
        month = (byte) (cal.get(Calendar.MONTH) + 1);
        day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        min = (byte) cal.get(Calendar.MINUTE);
        sec = (byte) cal.get(Calendar.SECOND);
        weekDay = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
    }
}
