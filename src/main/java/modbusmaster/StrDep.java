/*
 * Holds the English text of status-bar and error messages in public static fields, and each text
 * also serves as its lookup key in the Translate object. Callers either pass a field through loc
 * when they use it, or call translateAll once so every String field is replaced in place by its
 * translation. Callers then fill the %s and %d placeholders with String.format.
 */
package modbusmaster;

import java.lang.reflect.Field;

import solve.util.Translate;

/**
 * Strings localization dependent.
 * This class contains messages displayed in status bar and error messages.
 * Translated messages are retrieved by means of a call to <code>StrDep.translateAll</code>.
 */
public class StrDep {
    /**
     * These are filled with the display name and a limit formatted by the variable's own
     * rawToUser. A translation must keep the same placeholders in order, or String.format can
     * throw or misplace arguments.
     */
    public static String valueMustBeEqOrGreaterThan = "'%s' must be equal or greater than %s.";
    public static String valueMustBeEqOrLessThan = "'%s' must be equal or less than %s.";
    public static String loadDriverFile = "Load driver file";
    public static String fileNotFound = "File '%s' not found.";
    public static String error = "Error: '%s'.";
    public static String startup = "Startup.";
    public static String loadingDeviceDriver = "Loading device driver...";
    public static String dictionaryFileIs = "Dictionary file: '%s'.";
    public static String driverFileIs = "Driver file: '%s'.";
    public static String parametersFound = "%s parameters found.";
    public static String driverName = "Driver name: '%s'.";
    public static String driverVersion = "Driver version: '%s'.";
    public static String driverDate = "Driver build date: '%s'.";
    public static String driverLanguage = "Driver language: '%s'.";
    public static String readingActualValueFromDevice = "Reading actual value from device...";
    public static String writingNewValueToDevice = "Writing new value to device...";
    public static String editingNewValue = "A new value is editing by user...";
    public static String undefined = "Undefined.";
    public static String valueIsUpToDate = "Value is up-to-date.";
    public static String ok = "Ok.";
    public static String warning = "Warning!";
    public static String noErrors = "No errors.";
    public static String startCommEngine = "Start communication engine.";
    public static String commEngineError = "Communication engine error: '%s'";
    public static String unknown = "Unknown.";
    public static String onLine = "On line %s.";
    public static String offLine = "Off line. Check in [file][configuration] menu and/or your cable connection.";
    public static String unrecognizedDevice = "Unrecognized modbus device.";
    /**
     * ProcVariableList fills this with the user text it could not map; the register variant below
     * takes the register number as a string.
     */
    public static String unrecognizedValue = "Unrecognized value '%s'.";
    public static String unrecognizedRegisterValue = "Unrecognized modbus register value '%s'.";
    public static String driverError = "Driver error.";
    /**
     * Takes two integers, the expected count then the found count; ProcVariableDateTime passes 4
     * and the array length.
     */
    public static String valuesExpectedButFound = "%d values expected, %d found.";
    public static String alarm = "ALARM! %s";
    public static String deviceWriteError = "An error occured during a device write attempt.";
    /**
     * The %s receives the parser exception's message.
     */
    public static String formatError = "Value is not formatted as expected, error raised: '%s')";
    public static String loadConfFromFile = "Load configuration from file...";
    public static String saveConfToFile = "Save configuration to file...";
    public static String exportConfToXlsFile = "Export configuration to excel file...";
    public static String errorsInWriteFileAttempt = "Errors occured in file creation attempt.";
    public static String exportedConfiguration = "Exported configuration";
    public static String parameter = "Parameter";
    public static String value = "Value";
    public static String pleaseWait = "Work in progress, please wait...";
    public static String logTime = "Log time";
    public static String logEvent = "Log event";
    public static String exportedLogger = "Exported logger";
    public static String yes = "Yes";
    public static String no = "No";
    public static String abort = "Abort";
    public static String sureToEmptyLogger = "Are you sure to empty the logger? All data will be lost.";
    public static String sureToEmptySysLog = "Are you sure to empty the system log? All data will be lost.";
    public static String sureToLoseChanges = "Are you sure to lose unsaved changes?";
    public static String sure = "Sure?";
    public static String sureToChangeLanguage = "Are you sure to change languange to '%s'? Program must be resterted!";
    public static String newLanguageIsSelected = "New languange '%s' selected. Please, close and restart the program to see changes.";
    /**
     * These are the seven event names that ProcVariableLog.getErr selects by event codes 0 to 6,
     * in this order.
     */
    public static String overvoltage = "Overvoltage";
    public static String undervoltage = "Undervoltage";
    public static String overfrequency = "Overfrequency";
    public static String underfrequency = "Underfrequency";
    public static String highDerivativeFrequency = "High derivative frequency";
    public static String wrongPhaseSequence = "Wrong phase sequence";
    public static String powerDown = "Power down";
    public static String confirmByLockSwitching = "(!) Confirm changes by turning to LOCK position.";
    public static String turnIntoLockToChange = "turn into LOCK position to chage parameters.";
    
    /**
     * Captured once when StrDep is first initialized, so ModbusMasterApp.lang must already be set
     * by then and a later reassignment is not seen. Its type is not String, so translateAll skips
     * it.
     */
    private static Translate lang = ModbusMasterApp.lang; // use ModbusMasterApp translate object

    /**
     * Localize a string
     * @param s string to localize
     */
    public static String loc(String s) {
        // The text itself is the key passed to the Translate object.
        return lang.getString(s);
    }
    
    /**
     * Translate all strings in StrDep into selected language
     */
    public static void translateAll() {
        Class cl = StrDep.class;
        // getDeclaredFields returns every field whatever its access, including the private lang,
        // so the type check below keeps only String fields.
        Field[] flds = cl.getDeclaredFields(); 
        Class strClass = String.class;
        for (int i = 0; i < flds.length; i++) {
            Field fld = flds[i]; 
            if (fld.getGenericType().equals(strClass) ) {
                // Any failure on a field, in reflection or in the lookup, is swallowed and leaves
                // that field's text unchanged.
                try {
                    // Field.get ignores its object argument for a static field, so passing fld
                    // reads the class-wide value. set behaves the same way and succeeds because
                    // the fields are not final.
                    String s = (String) fld.get(fld);
                    s = lang.getString(s); // translate string
                    fld.set(fld, s); // update value
                } catch(Exception ex) {
                }
           }
       }        
    }  
    
}
