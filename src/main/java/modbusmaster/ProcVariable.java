/*
 * Holds one process variable of a device. Its settings (addresses, register count, format, range,
 * flags, value list) are read from driver properties by load, and its current value is kept both
 * as user text and as raw register words. Concrete subclasses supply userToRaw and rawToUser.
 * setUserValue and setRawValue run the conversion, restore the previous pair when the subclass
 * sets abortUpdate, and otherwise notify observers. Each notification passes a NotifyType, and
 * value-status and info-status changes are broadcast the same way; observers such as editors use
 * these notifications to refresh.
 */
package modbusmaster;

import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import solve.util.HashMapExt;
import solve.util.PersistentProperties;

public abstract class ProcVariable extends Observable implements Comparable {

    public enum DataFormat {

        CHAR, INT16, UINT16, BCD
    }

    public enum NotifyType {
        VALUE_CHANGED, EXCEPTION, VALUE_STATUS_CHANGED, INFO_STATUS_CHANGED, UPDATED
    }

    public enum ValueStatus {
        UNDEF, REFRESHING, UPDATING, UPDATE
    }

    public enum InfoStatus {
        OK, WARNING, ERROR, EDITING
    }
    // List fields
    private ValueStatus _valueStatus = ValueStatus.UNDEF;
    private InfoStatus _infoStatus = InfoStatus.OK;
    /**
     * High default, so variables without a configured order sort after those given smaller values.
     */
    public int displayOrder = 10000;
    public String parClass = "Number";
    public String group = "--";
    public int addr = 0;
    /**
     * Used only after setAddrWrite has run; until then getAddrWrite answers addr.
     */
    private int addrWrite = 0;
    private boolean addrWriteUndefined = true;
    /**
     * Number of registers. When load finds it above 1, it reallocates both raw arrays to this
     * length.
     */
    public int lenW = 1;
    public String name = "--";
    private String displayName = "";
    public String um = "";
    public DataFormat dataFormat = DataFormat.INT16;
    public int rangeMin = 0;
    public int rangeMax = 65535;
    public boolean readable = true;
    public boolean writable = true;
    public boolean isIdCode = false;
    public boolean isInstantaneous = false;
    public boolean isFwVersion = false;
    public int decimals = 0;
    public String notes = "";
    public Vector<String> flagDescriptions = new Vector<String>(); // Vector of descriptions
    public HashMapExt valuesList = new HashMapExt();
    // Temp fields
    public boolean abortUpdate = false;
    public Exception lastException = null;
    /**
     * Both start as one zero word; the old* fields hold the last committed pair, which is restored
     * when a conversion aborts.
     */
    private int[] rawValue = {0};
    private int[] oldRawValue = {0};
    private String usrValue = "?";
    private String oldUsrValue = "?";
    // Technical Fields
    public PersistentProperties driverProps = null;
    public String propsProlog = "";
    public int commEngineOffset;
    public boolean mute = false;

    // Public
    public int compareTo(Object o) {
        // Lower displayOrder sorts first: 10 against 20 gives -10.
        ProcVariable pv = (ProcVariable) o;
        return this.displayOrder - pv.displayOrder;
    }

    public int getAddrWrite() {
        // With addr 100 and no setAddrWrite call, this returns 100; after setAddrWrite(200), it
        // returns 200.
        if (addrWriteUndefined) {
            return addr;
        } else {
            return addrWrite;
        }
    }

    public void setAddrWrite(int addrWrite) {
        this.addrWrite = addrWrite;
        addrWriteUndefined = false;
    }

    public void setValueStatus(ValueStatus status) {
        // Observable delivers only after setChanged, so each notify is preceded by one. UPDATED is
        // sent on every call, even when the status does not change.
        setChanged();
        notifyObservers(NotifyType.UPDATED); // aggiorna variabile

        if (_valueStatus != status) {
            _valueStatus = status;
            // Any status other than UPDATE resets the info status to OK, and that is announced
            // before VALUE_STATUS_CHANGED. UPDATE leaves a WARNING or ERROR in place.
            if (status != ValueStatus.UPDATE) {
                setInfoStatus(InfoStatus.OK);
            }
            setChanged();
            notifyObservers(NotifyType.VALUE_STATUS_CHANGED);
        }
    }

    public ValueStatus getValueStatus() {
        return _valueStatus;
    }

    public void setInfoStatus(InfoStatus status) {

        // Notifies only on a real change, so setting the same status again sends nothing.
        if (_infoStatus != status) {
            _infoStatus = status;
            setChanged();
            notifyObservers(NotifyType.INFO_STATUS_CHANGED);
        }
    }

    public InfoStatus getInfoStatus() {
        return _infoStatus;
    }

    public String getDisplayName() {
        // An empty displayName falls back to name.
        if (displayName.equals("")) {
            return name;
        } else {
            return displayName;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void load() {
        String s, k;
        if (driverProps != null) {
            // Keys are "par.<propsProlog>.<field>", with propsProlog defaulting to name: a
            // variable named speed reads par.speed.addr. Each field's current value is the
            // default, so absent keys leave it unchanged.
            if (propsProlog.equals("")) {
                propsProlog = name;
            }
            k = "par." + propsProlog + ".";
            parClass = driverProps.getProperty(k + "parClass", parClass);
            displayOrder = driverProps.getProperty(k + "displayOrder", Integer.valueOf(displayOrder));
            displayName = driverProps.getProperty(k + "displayName", displayName);
            group = driverProps.getProperty(k + "group", group);
            addr = driverProps.getProperty(k + "addr", Integer.valueOf(addr));
            // 65535 marks "no addrWrite key", so the write address keeps falling back to addr; a
            // stored 65535 is treated as absent too.
            int addrwr = driverProps.getProperty(k + "addrWrite", Integer.valueOf(65535));
            if (addrwr != 65535) {
                setAddrWrite(addrwr);
            }
            lenW = driverProps.getProperty(k + "lenW", Integer.valueOf(lenW));
            // With lenW of 1 or less, the existing one-word arrays are kept.
            if (lenW > 1) { // Se lunghezza > 1, alloca l'array raw
                rawValue = new int[lenW];
                oldRawValue = new int[lenW];
            }
            um = driverProps.getProperty(k + "um", um);
            s = driverProps.getProperty(k + "dataFormat", dataFormat.toString());
            // Enum.valueOf throws IllegalArgumentException for a name that is not a DataFormat
            // constant.
            dataFormat = DataFormat.valueOf(s);
            rangeMin = driverProps.getProperty(k + "rangeMin", Integer.valueOf(rangeMin));
            rangeMax = driverProps.getProperty(k + "rangeMax", Integer.valueOf(rangeMax));
            readable = driverProps.getProperty(k + "readable", Boolean.valueOf(readable));
            writable = driverProps.getProperty(k + "writable", Boolean.valueOf(writable));
            isIdCode = driverProps.getProperty(k + "isIdCode", Boolean.valueOf(isIdCode));
            isInstantaneous = driverProps.getProperty(k + "isInstantaneous", Boolean.valueOf(isInstantaneous));
            isFwVersion = driverProps.getProperty(k + "isFwVersion", Boolean.valueOf(isFwVersion));
            decimals = driverProps.getProperty(k + "decimals", Integer.valueOf(decimals));
            notes = driverProps.getProperty(k + "notes", notes);
            // flagDescriptions
            s = driverProps.getProperty(k + "flagDescriptions", "");
            // An empty property keeps the current descriptions; otherwise each token from
            // driverProps' delimiter becomes one entry, in order.
            if (!s.equals("")) {
                flagDescriptions.clear();
                StringTokenizer st = new StringTokenizer(s, driverProps.getDelimiter());
                while (st.hasMoreTokens()) {
                    flagDescriptions.add(st.nextToken());
                }
            }
            // valuesList
            s = driverProps.getProperty(k + "valuesList", "");
            // Tokens come in value/text pairs. With ';' as the delimiter, "0;Off;0x10;On" maps 0
            // to Off and 16 to On, since Integer.decode also reads hex and octal. An odd token
            // count makes nextToken throw NoSuchElementException.
            if (!s.equals("")) {
                valuesList.clear();
                StringTokenizer st = new StringTokenizer(s, driverProps.getDelimiter());
                while (st.hasMoreTokens()) {
                    Integer regVal = Integer.decode(st.nextToken());
                    String usrVal = st.nextToken();
                    valuesList.put(regVal, usrVal);
                }
            }
        }
    }

    /**
     * The conversions report failure by setting lastException and/or abortUpdate, which the
     * setters read right after the call.
     */
    abstract int[] userToRaw(String usrVal);

    abstract String rawToUser(int[] rawVal);

    /**
     * Use this to set usrValue and convert to rawValue
     *
     * @param usrVal
     */
    public void setUserValue(String usrVal) {
        // usrValue and rawValue are assigned before the outcome is known; the abort branch below
        // rolls them back.
        usrValue = usrVal;
        abortUpdate = false;
        lastException = null;

        rawValue = userToRaw(usrValue);

        // A failed conversion of user input marks the variable ERROR and then sends EXCEPTION, in
        // that order.
        if (lastException != null) {    // Convert exceptions
            setInfoStatus(InfoStatus.ERROR);
            setChanged();
            notifyObservers(NotifyType.EXCEPTION);
        } else {
            setInfoStatus(InfoStatus.OK);
        }

        // Without abortUpdate the new pair is committed even when lastException was set, and
        // observers get VALUE_CHANGED.
        if (abortUpdate) {
            usrValue = oldUsrValue;
            rawValue = oldRawValue;
        } else {
            setChanged();
            notifyObservers(NotifyType.VALUE_CHANGED);
            oldUsrValue = usrValue;
            oldRawValue = rawValue;
        }
    }

    /**
     * Use this to set rawValue and convert to usrValue
     *
     * @param rawVal
     */
    public void setRawValue(int[] rawVal) {
        rawValue = rawVal;
        abortUpdate = false;
        lastException = null;

        // Same flow as setUserValue, but for data coming from the device, and a conversion failure
        // here counts only as a WARNING.
        usrValue = rawToUser(rawValue);

        if (lastException != null) {    // Convert exceptions
            setInfoStatus(InfoStatus.WARNING);
            setChanged();
            notifyObservers(NotifyType.EXCEPTION);
        } else {
            setInfoStatus(InfoStatus.OK);
        }

        if (abortUpdate) {
            usrValue = oldUsrValue;
            rawValue = oldRawValue;
        } else {
            // Moving to UPDATE keeps the info status, so a WARNING set just above survives;
            // observers then get UPDATED, possibly VALUE_STATUS_CHANGED, then VALUE_CHANGED.
            setValueStatus(ValueStatus.UPDATE); // Autoposta valore aggiornato
            setChanged();
            notifyObservers(NotifyType.VALUE_CHANGED);
            oldUsrValue = usrValue;
            oldRawValue = rawValue;
        }
    }

    public String getUserValue() {
        String ret = "";
        // Only UPDATE and UPDATING expose the stored text; UNDEF and REFRESHING answer "?".
        switch (getValueStatus()) {
            case UPDATE:
            case UPDATING:
                ret = usrValue;
                break;
            default:
                ret = "?";
                break;
        }
        return ret;
    }

    public String getOldUserValue() {
        return oldUsrValue;
    }

    public int[] getRawValue() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // variable's value.
        return rawValue;
    }

    public int[] getOldRawValue() {
        return oldRawValue;
    }
}
