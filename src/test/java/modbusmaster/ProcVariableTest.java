/*
 * Checks how each ProcVariable subclass turns register words into display text and typed text back
 * into register words. Each test builds a variable by hand, feeds it through setRawValue or
 * setUserValue, then reads getUserValue, getRawValue, getInfoStatus and lastException. Refused
 * input keeps the last accepted value and records why in lastException. The log test also puts a
 * Device on the static ModbusMasterApp.engine, which other tests in the same JVM can then see.
 */
package modbusmaster;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The conversions between register values and the values a user reads and types.
 */
public class ProcVariableTest {

    /**
     * Sets '.' as the decimal separator for the whole JVM before any test, so the expected strings
     * such as "51.50" hold on any machine.
     */
    @BeforeClass
    public static void locale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * rangeMin and rangeMax are in raw register units, so with 2 decimals the range 100..5500
     * means 1.00..55.00.
     */
    static ProcVariableNumber number(String name, int decimals, int rangeMin, int rangeMax) {
        ProcVariableNumber pv = new ProcVariableNumber();
        pv.name = name;
        pv.decimals = decimals;
        pv.rangeMin = rangeMin;
        pv.rangeMax = rangeMax;
        return pv;
    }

    @Test
    public void numberScalesByDecimalsAndRefusesOutOfRangeOrText() {
        ProcVariableNumber pv = number("Fmax", 2, 100, 5500);
        pv.setRawValue(new int[]{5150});
        assertEquals("51.50", pv.getUserValue());
        pv.setUserValue("52.5");
        assertEquals(5250, pv.getRawValue()[0]);
        assertEquals(ProcVariable.InfoStatus.OK, pv.getInfoStatus());

        // 60 scales to 6000 raw, past 5500, so it is refused with the bound shown as 55.00, and
        // the user value stays at the last accepted "52.5".
        pv.setUserValue("60");
        assertEquals("'Fmax' must be equal or less than 55.00.", pv.lastException.getMessage());
        assertEquals(ProcVariable.InfoStatus.ERROR, pv.getInfoStatus());
        assertEquals("52.5", pv.getUserValue());
        pv.setUserValue("0.5");
        assertEquals("'Fmax' must be equal or greater than 1.00.", pv.lastException.getMessage());
        pv.setUserValue("abc");
        assertTrue(pv.lastException.getMessage().startsWith("Value is not formatted as expected"));
        assertEquals("52.5", pv.getUserValue());

        // a value read from the device out of range is refused, with a warning
        pv.setRawValue(new int[]{6000});
        // A raw 6000 from the device is dropped as well, but it gives WARNING rather than the
        // ERROR that typed input gives.
        assertEquals("52.5", pv.getUserValue());
        assertEquals(ProcVariable.InfoStatus.WARNING, pv.getInfoStatus());

        ProcVariableNumber whole = number("Delay", 0, 0, 10000);
        whole.setUserValue("12.5");
        assertNotNull(whole.lastException);
        whole.setUserValue("12");
        assertEquals(12, whole.getRawValue()[0]);
    }

    @Test
    public void listLooksUpTextAndRegisterValue() {
        // valuesList maps register value to text, and setUserValue searches it by text, so "Alarm
        // only" writes 1.
        ProcVariableList pv = new ProcVariableList();
        pv.valuesList.put(0, "Trip");
        pv.valuesList.put(1, "Alarm only");
        pv.setUserValue("Alarm only");
        assertEquals(1, pv.getRawValue()[0]);
        pv.setValueStatus(ProcVariable.ValueStatus.UPDATE);
        pv.setUserValue("Nope");
        assertEquals("Unrecognized value 'Nope'.", pv.lastException.getMessage());
        assertEquals("Alarm only", pv.getUserValue());
        // 7 has no entry, so the text becomes "?" and the status becomes only a WARNING.
        pv.setRawValue(new int[]{7});
        assertEquals("?", pv.getUserValue());
        assertEquals("Unrecognized modbus register value '7'.", pv.lastException.getMessage());
        assertEquals(ProcVariable.InfoStatus.WARNING, pv.getInfoStatus());
    }

    @Test
    public void flagsFirmwareAndDateTimeConvert() {
        ProcVariableFlags flags = new ProcVariableFlags();
        // Bits 15 and 0 are set and show as the X at each end; the 14 clear bits show as O.
        flags.setRawValue(new int[]{0x8001});
        assertEquals("XOOOOOOOOOOOOOOX", flags.getUserValue());

        ProcVariableFirmware fw = new ProcVariableFirmware();
        fw.setRawValue(new int[]{0x0203});
        assertEquals("C3", fw.getUserValue());

        ProcVariableDateTime dt = new ProcVariableDateTime();
        // read layout: month/day, weekday/year, minute/hour, second
        dt.setRawValue(new int[]{0x1217, 0x0426, 0x3009, 0x0015});
        assertEquals("17/12/26 09:30:15", dt.getUserValue());
        // write layout: minute/second, weekday/hour, month/day, year
        dt.setUserValue("05 03 26 04 14 07 09");
        assertArrayEquals(new int[]{0x0709, 0x0414, 0x0305, 0x0026}, dt.getRawValue());
        dt.setRawValue(new int[]{1, 2});
        assertEquals("?", dt.getUserValue());
        assertEquals("Driver error. 4 values expected, 2 found.", dt.lastException.getMessage());
    }

    @Test
    public void logEventsUseTheBorrowedVariableAndTheirSlot() {
        Device device = new Device("no-such-driver.drv");
        ProcVariableNumber volts = number("V_L1-L2", 1, 0, 65535);
        volts.um = "V";
        volts.setRawValue(new int[]{4005});
        device.params.put(volts.name, volts);
        // The log reaches V_L1-L2 only through the device on this static engine, so the device
        // must be set before the log is read.
        ModbusMasterApp.engine = new CommEngine();
        ModbusMasterApp.engine.setDevice(device);

        ProcVariableLog log = new ProcVariableLog();
        // The fourth word 4620 is shown with the voltage's 1 decimal and its unit as 462.0 [V].
        // The variable itself keeps 400.5 and mute stays false.
        log.setRawValue(new int[]{0x0512, 0x0025, 0x3010, 4620});
        assertEquals("12/05/25 10:30 - Overvoltage (462.0 [V])", log.getUserValue());
        assertEquals("400.5", volts.getUserValue());
        assertFalse(volts.mute);
        log.setRawValue(new int[]{0x0601, 0x0625, 0x0007, 0});
        assertEquals("01/06/25 07:00 - Power down ", log.getUserValue());
        log.setRawValue(new int[]{0xFFFF, 0, 0, 0});
        assertEquals("?", log.getUserValue());

        log.addr = 200;
        log.lenW = 4;
        log.parClass = "Log";
        // Slot 3 of a 4-word log at address 200 starts at 208, that is 200 + (3 − 1) × 4, with
        // lenW as the count.
        log.setLogIndex(3);
        CommRequest req = new CommRequest();
        req.setProcVarRef(log);
        assertEquals(208, req.startAddr);
        assertEquals(4, req.count);
    }
}
