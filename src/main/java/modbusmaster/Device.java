package modbusmaster;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import solve.util.FileSystemDialogs;
import solve.util.PersistentProperties;

/**
 * Represents the collection of ProcVariable records belonging to this Device.
 * Each record of deriving ProcVariable class is constructed by loading records
 * from driver configuration file. Besides, there are methods to query driver
 * information (driver name, version, date, language, log file name, ...).
 * Driver information is gathered from associated properties.
 * 
 */
public class Device implements Observer {
    private PersistentProperties props = null; // Driver property container
    /**
     * Keyed by parameter name. A "Log" parameter is expanded into ten entries named name1 to
     * name10.
     */
    public HashMap<String, ProcVariable> params = new HashMap<String, ProcVariable>();
    private int commId = 1;

    /**
     * Only reads the driver file. params stays empty until load is called.
     */
    Device(String fileName) {
        props = new PersistentProperties();
        props.setFileComment("Device driver");
        props.setFile(fileName);
        props.load();
    }
    
    /**
     * Builds the log file name as the driver file name without extension,
     * appended with '-', commId and '.txt' extension.
     * 
     * @return File name.
     */

    public String getLogFileName() {
        String fn = props.getFile();
        fn = FileSystemDialogs.getFileNameWithoutExtension(fn);
        // For example, commId 2 appends "-2.txt" to the driver file name without its extension.
        fn = fn + "-" + Integer.toString(this.getCommId()) + ".txt";
        return fn;
    }

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }
    
    
    /**
     * Fills up ProcVariableXXX array as read from driver file.
     */

    public void load() {
        // Keys have the form "par.<name>.<field>". Each name is built once, however many fields it
        // has, and only when "par.<name>.parClass" is non-empty.
        Properties pr = props.getProperties();
        params.clear();
        Enumeration en = pr.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement().toString();
            if (key.startsWith("par.")) {
                StringTokenizer st = new StringTokenizer(key, ".");
                if (st.countTokens() >= 3) {
                    st.nextToken();
                    String parName = st.nextToken();
                    if (!params.containsKey(parName)) {
                        String parClassName = props.getProperty("par." + parName + ".parClass", "");
                        if (!parClassName.equals("")) {
                            // The class name is "modbusmaster.ProcVariable" followed by the
                            // parClass value, so the suffix must match an existing subclass.
                            parClassName = "modbusmaster.ProcVariable" + parClassName;
                            Class parClass = null;
                            Object obj = null;
                            try {
                                parClass = Class.forName(parClassName);
                            }
                            catch (Exception ex) {
                            }
                            // An unknown class name leaves parClass null, and the parameter is
                            // skipped.
                            if (parClass != null) {
                                Class[] classParm = null; // No parameter
                                Object[] objectParm = null;
                                Constructor co = null;
                                try {
                                    // Null arrays select the public no-argument constructor.
                                    co = parClass.getConstructor(classParm);
                                    obj = co.newInstance(objectParm);
                                }
                                catch (Exception ex) {
                                    continue; // the parameter is skipped, as for an unknown class
                                }
                                // The class must extend ProcVariable; otherwise the cast throws.
                                ProcVariable pv = (ProcVariable) obj;
                                pv.name = parName;
                                pv.driverProps = props;
                                // load reads the variable's own keys through name and driverProps,
                                // so both are set first.
                                pv.load();
                                if (!pv.parClass.equals("Log")) {
                                    pv.addObserver(this); // Acknowledge supervisor event
                                    pv.addObserver(ModbusMasterApp.mainView);
                                    params.put(parName, pv);
                                }
                                else { // Create one ProcVariableLog per each log entry
                                    // Each instance first loads the common keys under the bare
                                    // name. It then gets a unique name and index so that its
                                    // events can be told apart.
                                    ProcVariableLog pvl = null;
                                    int i;
                                    // Create 10 instances of ProcVariableLog
                                    for (i = 1; i <= 10; i++) {
                                        pvl = new ProcVariableLog();
                                        pvl.name = parName;
                                        pvl.driverProps = props;
                                        pvl.load(); // Load first common data
                                        // Then overwrite unique data so that events coming from them can be
                                        // identified uniquely
                                        pvl.name = parName + Integer.toString(i);
                                        pvl.setLogIndex(i);
                                        pvl.addObserver(this); // Acknowledge supervisor event
                                        params.put(pvl.name, pvl);
                                    }
                                    // All ten instances notify this Device, but only the last one
                                    // (index 10) notifies the main view.
                                    pvl.addObserver(ModbusMasterApp.mainView);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
    
    /**
     * Observer pattern implementer: invoked whenever a modification occurs on
     * Subject ProcVariable. On an exception notification it prints the
     * exception message.
     * 
     * @param o The Subject object.
     * @param arg The notify type.
     */

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a ProcVariable.NotifyType. Only EXCEPTION is acted on.
        ProcVariable pv = (ProcVariable) o;
        ProcVariable.NotifyType nt = (ProcVariable.NotifyType) arg;
        switch (nt) {
        case EXCEPTION: // value/state constructor raised an exception: print its message
            System.out.println(pv.lastException.getMessage());
            break;

        default:
            break;
        }
    }

    /**
     * Returns "" for a missing key or when no properties are loaded.
     */
    public String getDriverProperty(String key) {
        String ret = "";
        if (props != null) {
            ret = props.getProperty(key, "");
        }
        return ret;
    }

    public String getDriverName() {
        return getDriverProperty("driver.name");
    }

    public String getDriverVersion() {
        return getDriverProperty("driver.version");
    }

    public String getDriverDate() {
        return getDriverProperty("driver.date");
    }

    public String getDriverLanguage() {
        return getDriverProperty("driver.language");
    }

    /**
     * Returns the first variable flagged isIdCode, or null if none is flagged. HashMap order is
     * unspecified, so if several are flagged, which one is returned is not fixed.
     */
    public ProcVariable getVersionProcVar() {
        ProcVariable ret = null;
        // Identify the ProcVariable flagged as id code
        int i = 0;
        for (i = 0; i < params.size(); i++) {
            Iterator it = params.keySet().iterator();
            while (it.hasNext() && ret == null) {
                ProcVariable pv = params.get(it.next());
                if (pv.isIdCode) {
                    ret = pv;
                }
            }
        }
        return ret;
    }

    /**
     * Forces all ProcVariable value to this status.
     * 
     * @param status
     *            The new ValueState.
     */

    public void setAllParamsValueStatus(ProcVariable.ValueStatus status) {
        Iterator it = this.params.keySet().iterator();
        while (it.hasNext()) {
            ProcVariable pv = this.params.get(it.next());
            pv.setValueStatus(status);
        }
    }

    /**
     * Group names must match exactly, including case. Returns an empty vector when nothing
     * matches.
     */
    public Vector<ProcVariable> getGroup(String group) {
        Vector<ProcVariable> ret = new Vector<ProcVariable>();
        Iterator it = this.params.keySet().iterator();
        while (it.hasNext()) {
            ProcVariable pv = this.params.get(it.next());
            if (pv.group.equals(group)) {
                ret.add(pv);
            }
        }
        return ret;
    }
}
