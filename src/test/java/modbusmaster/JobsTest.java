/*
 * Drives one running ModbusMasterApp, started once in start() after the work folder, socat and the
 * device process are ready, through its jobs. JUnit runs the tests in name order, a_ first and j18
 * last, and most rely on what earlier ones left: Vmax is 450.0 after j04a, 445.0 after j04f and
 * 420.0 after j06, the logger holds records from j08 until j11 empties it, and the trimmer must be
 * back at SET after j04e. Actions go through the view's fields on the event thread; results are
 * checked in the view or in the lines the device process prints.
 */
package modbusmaster;

import static modbusmaster.Gui.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of ModbusMaster, in the order a technician would do them, on the program started
 * as its main() starts it, with the device stand-in on the other end of the pty pair.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * The program's main view, taken from ModbusMasterApp once main has built it.
     */
    static ModbusMasterView view;

    @BeforeClass
    public static void start() throws Exception {
        // The US locale gives number texts with a dot, such as "450.0", which the asserts compare
        // against.
        Locale.setDefault(Locale.US);
        prepareWorkFolder();
        startSocat();
        startDevice();
        ModbusMasterApp.main(new String[0]);
        // mainView may still be null when main returns, so it is polled.
        waitFor("main view", () -> ModbusMasterApp.mainView != null, 20000);
        view = ModbusMasterApp.mainView;
        // Every test starts from a program already talking to the device.
        waitOnLine();
    }

    @AfterClass
    public static void stop() {
        stopAll();
    }

    static void waitOnLine() throws Exception {
        waitFor("On line", () -> view.lblLinkStatus.getText().startsWith("On line"), 30000);
    }

    static ProcVarEditor editor(String name) {
        // Looks in the Monitor panel, then the Configuration panel; every child of both must be a
        // ProcVarEditor or the cast throws, and null means no variable has that name.
        for (Component[] cs : new Component[][]{view.pnlMonitor.getComponents(), view.pnlConfigurazione.getComponents()}) {
            for (Component c : cs) {
                if (((ProcVarEditor) c).getProcVar().name.equals(name)) {
                    return (ProcVarEditor) c;
                }
            }
        }
        return null;
    }

    static JTextField field(String name) {
        // Only for variables shown by ProcVarEditorStandard; another editor class makes the cast
        // throw.
        return ((ProcVarEditorStandard) editor(name)).getTxtVal();
    }

    static void waitText(String name, String text) throws Exception {
        waitFor(name + " = " + text, () -> text.equals(field(name).getText()), 15000);
    }

    static void key(Component c, int code) {
        // A KEY_PRESSED event with no character, dispatched straight to the component so its key
        // listeners react as to a real press.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Types text into a variable's field and ends with Enter or Escape. */
    static void edit(String name, String text, int endKey) throws Exception {
        JTextField f = field(name);
        // Backspace, new text and end key run in one event-thread task, so no other event can
        // change the text between them.
        onEdt(() -> {
            key(f, KeyEvent.VK_BACK_SPACE);
            f.setText(text);
            key(f, endKey);
        });
    }

    static void selectTab(int index) throws Exception {
        onEdt(() -> view.tabMain.setSelectedIndex(index));
    }

    /** Waits until the page is read: the wait mode ends when the engine's queues are empty. */
    static void waitPageRead() throws Exception {
        // A visible pnlMenu together with an empty request queue marks the end of the wait mode.
        waitFor("page read", () -> view.pnlMenu.isVisible() && ModbusMasterApp.engine.getRequestsQueue().isEmpty(), 15000);
    }

    static void waitStatus(String part) throws Exception {
        waitFor("status bar: " + part, () -> view.statusMessageLabel.getText().contains(part), 10000);
    }

    static void waitDevice(String line) throws Exception {
        try {
            waitFor("stand-in: " + line, () -> deviceSaw(line), 15000);
        } catch (AssertionError e) {
            // On timeout the error is rethrown with the last eight device lines, the status bar
            // and the link text, to show what the device got instead.
            synchronized (deviceOut) {
                throw new AssertionError(e.getMessage() + "; it saw last " + deviceOut.subList(
                        Math.max(0, deviceOut.size() - 8), deviceOut.size()) + "; status bar: "
                        + view.statusMessageLabel.getText() + "; link: " + view.lblLinkStatus.getText());
            }
        }
    }

    static boolean deviceWroteAt(int addr) {
        synchronized (deviceOut) {
            // The leading space anchors the address: for 100, "write 5 at 1100" does not match,
            // since " at 100" is not its suffix.
            return deviceOut.stream().anyMatch(l -> l.startsWith("write ") && l.endsWith(" at " + addr));
        }
    }

    /** The second column of the exported row whose first column is key, or null. */
    static String exported(File xls, String key) {
        // Reads column index 2 of the row where findCell locates key; a missing or half-written
        // file or an absent key throws and gives null, so a waitFor on it simply polls again.
        try {
            Sheet s = Workbook.getWorkbook(xls).getSheet(0);
            return s.getCell(2, s.findCell(key).getRow()).getContents();
        } catch (Exception ex) {
            return null;
        }
    }

    /** Opens File > Configuration..., lets edit change the dialog, then confirms it. */
    static void configure(java.util.function.Consumer<ConfigurationDialog> edit) throws Exception {
        // later, because the dialog is modal and would block invokeAndWait; the dialog is then
        // found by type alone.
        later(() -> view.jMenuItem1.doClick());
        ConfigurationDialog dlg = window(ConfigurationDialog.class, null);
        onEdt(() -> edit.accept(dlg));
        onEdt(() -> find(dlg, JButton.class, "btnConfirm").doClick());
    }

    @Test
    public void a_deviceLoadExpandsTheLoggerSkipsUnknownClassesAndFindsTheIdCode() throws Exception {
        // A Number at 0x10 marked as id code, a parameter of unknown class, and a Log block of 4
        // words.
        Files.write(new File("drivers/rules.drv").toPath(), ("par.A.parClass=Number\npar.A.addr=0x10\npar.A.isIdCode=true\n"
                + "par.B.parClass=Bogus\npar.B.addr=3\npar.L.parClass=Log\npar.L.addr=0x100\npar.L.lenW=4\n").getBytes());
        Device d = new Device("drivers/rules.drv");
        d.load();
        // 11 parameters: A plus L1 to L10, since L expands into ten entries and B is dropped.
        assertEquals(11, d.params.size());
        assertFalse(d.params.containsKey("B") || d.params.containsKey("L"));
        assertEquals(16, d.params.get("A").addr);
        assertSame(d.params.get("A"), d.getVersionProcVar());
        for (int i = 1; i <= 10; i++) {
            ProcVariableLog log = (ProcVariableLog) d.params.get("L" + i);
            assertEquals(i, log.getLogIndex());
            assertEquals(4, log.lenW);
        }
        // Traced: drivers/rules.drv gives drivers/rules-1.txt.
        assertEquals("drivers/rules-1.txt", d.getLogFileName());
    }

    @Test
    public void j01_startShowsTitleTabsAndStartupLog() throws Exception {
        assertEquals("ModbusMaster 1.0", view.getFrame().getTitle());
        String[] tabs = {"Monitor", "Configuration", "Logger", "System log"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], view.tabMain.getTitleAt(i));
        }
        String log = view.txtLog.getText();
        for (String s : new String[]{"Startup.", "Dictionary file: 'lang/english.dic'.", "Loading device driver...",
            "Driver file: 'drivers/sample.drv'.", "Driver name: 'Sample protection relay'.", "Driver version: '1.0'.",
            "Driver build date: '2026-12-01'.", "Driver language: 'English'.", "26 parameters found.", "->Vmax",
            "->Log10", "Start communication engine."}) {
            // Each line is only looked for, not its order.
            assertTrue(s, log.contains(s));
        }
    }

    @Test
    public void j02_linkGoesOffLineAndBackWithTheDevice() throws Exception {
        assertEquals("On line  [Acme PR-1 relay].", view.lblLinkStatus.getText());
        // SIGSTOP freezes the device so requests go unanswered until SIGCONT; clearing deviceOut
        // first makes the read seen afterwards a new one.
        signalDevice("STOP");
        waitFor("Off line", () -> view.lblLinkStatus.getText().startsWith("Off line"), 30000);
        clearDeviceOut();
        signalDevice("CONT");
        waitOnLine();
        // the current page is read again
        waitDevice("read 2 registers at 0");
    }

    @Test
    public void j03_monitorShowsAndPollsTheGroup() throws Exception {
        // The monitor group in panel order, with the editor class each must use.
        String[] names = {"Model", "Firmware", "V_L1-L2", "Hz", "D_Hz", "Phase_sequence", "Alarms"};
        Class[] editors = {ProcVarEditorStandard.class, ProcVarEditorFirmware.class, ProcVarEditorNumber.class,
            ProcVarEditorNumber.class, ProcVarEditorNumber.class, ProcVarEditorStandard.class, ProcVarEditorFlags.class};
        assertEquals(names.length, view.pnlMonitor.getComponentCount());
        for (int i = 0; i < names.length; i++) {
            ProcVarEditor e = (ProcVarEditor) view.pnlMonitor.getComponent(i);
            assertEquals(names[i], e.getProcVar().name);
            assertEquals(editors[i], e.getClass());
        }
        waitText("Model", "Acme PR-1 relay");
        waitText("Firmware", "C3");
        waitText("Hz", "50.00");
        // Register 10 at 4100 shows as 410.0, one decimal place.
        setRegister(10, 4100);
        waitText("V_L1-L2", "410.0");
        ProcVarEditor flags = editor("Alarms");
        waitFor("LEDs", () -> {
            // Expected states of the six flag LEDs; an LED still undefined fails the check.
            boolean[] on = {true, false, true, false, false, false};
            for (int i = 0; i < on.length; i++) {
                Led led = (Led) flags.getPnlValue().getComponent(i);
                if (led.isUndef() || led.getOn() != on[i]) {
                    return false;
                }
            }
            return flags.getPnlValue().getComponentCount() == 6;
        }, 10000);
    }

    @Test
    public void j04a_configurationIsReadOnEntryAndANumberIsWritten() throws Exception {
        clearDeviceOut();
        // Entering Configuration starts the page read.
        selectTab(1);
        waitText("Vmax", "440.0");
        // adjacent variables are read together; a gap splits the reads
        waitDevice("read 6 registers at 100");
        waitDevice("read 1 registers at 15");
        waitDevice("read 4 registers at 20");
        waitPageRead();
        // 450.0 goes out as 4500, the same one-decimal scaling.
        edit("Vmax", "450.0", KeyEvent.VK_ENTER);
        waitDevice("write 4500 at 100");
        waitFor("confirm prompt", () -> StrDep.confirmByLockSwitching.equals(view.lblLogo.getText()), 5000);
    }

    @Test
    public void j04b_badNumbersAreRefusedAndEscapeReadsAgain() throws Exception {
        clearDeviceOut();
        // 600.0 is over the 500.0 maximum, so it is refused and the field turns orange.
        edit("Vmax", "600.0", KeyEvent.VK_ENTER);
        waitStatus("'Overvoltage threshold' must be equal or less than 500.0.");
        assertEquals(Color.ORANGE, field("Vmax").getBackground());
        edit("Vmax", "abc", KeyEvent.VK_ENTER);
        waitStatus("not formatted");
        // Escape drops the typed 470.0 and the field is read again; deviceWroteAt shows none of
        // the three edits reached register 100.
        edit("Vmax", "470.0", KeyEvent.VK_ESCAPE);
        waitText("Vmax", "450.0");
        assertFalse(deviceWroteAt(100));
    }

    @Test
    public void j04c_aListChoiceIsWritten() throws Exception {
        JComboBox combo = find(editor("Trip_mode"), JComboBox.class, null);
        waitFor("combo enabled", () -> combo.isEnabled() && "Trip".equals(combo.getSelectedItem()), 10000);
        onEdt(() -> combo.setSelectedItem("Alarm only"));
        waitDevice("write 1 at 104");
    }

    @Test
    public void j04d_theDateDialogWritesTheClock() throws Exception {
        JTextField clock = field("Clock");
        // later, since the click opens the modal date dialog.
        later(() -> clock.dispatchEvent(new MouseEvent(clock, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        DateTimeDialog dlg = window(DateTimeDialog.class, null);
        onEdt(() -> {
            // Two digits per byte: minute 07 and second 09 give 0x0709, and hour 14 appears as
            // 0x14 in the next word.
            dlg.spnDate.setValue(new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7, 9).getTime());
            find(dlg, JButton.class, "btnConfirm").doClick();
        });
        // write layout: minute/second, weekday/hour, month/day, year
        waitDevice("write " + 0x0709 + " at 24");
        waitDevice("write " + 0x0414 + " at 25");
        waitDevice("write " + 0x0305 + " at 26");
        waitDevice("write " + 0x0026 + " at 27");
        waitDevice("write 1 at 29295");
    }

    @Test
    public void j04e_turningToLockConfirmsAndLocks() throws Exception {
        clearDeviceOut();
        // Register 15 at 0 shows as LOCK, at 1 as SET.
        setRegister(15, 0);
        waitText("Trimmer_pos", "LOCK");
        // Turning to LOCK clears the confirm prompt and the page is read again from 100.
        waitFor("page read again", () -> view.lblLogo.getText() == null, 10000);
        waitDevice("read 6 registers at 100");
        edit("Vmax", "430.0", KeyEvent.VK_ENTER);
        // In LOCK an edit is refused with a status message; after Escape and a second's wait
        // nothing has been written at 100.
        waitStatus("turn into LOCK position");
        edit("Vmax", "430.0", KeyEvent.VK_ESCAPE);
        Thread.sleep(1000);
        assertFalse(deviceWroteAt(100));
        // Back to SET so later tests can write.
        setRegister(15, 1);
        waitText("Trimmer_pos", "SET");
    }

    @Test
    public void j04f_leavingWithUnconfirmedChangesAsks() throws Exception {
        edit("Vmax", "445.0", KeyEvent.VK_ENTER);
        waitDevice("write 4450 at 100");
        // later, because the tab change asks with a modal "Sure?"; No keeps tab 1, Yes moves to
        // tab 0.
        later(() -> view.tabMain.setSelectedIndex(0));
        answer("Sure?", "No");
        waitFor("still on Configuration", () -> view.tabMain.getSelectedIndex() == 1, 5000);
        later(() -> view.tabMain.setSelectedIndex(0));
        answer("Sure?", "Yes");
        waitFor("on Monitor", () -> view.tabMain.getSelectedIndex() == 0, 5000);
    }

    @Test
    public void j05_saveConfiguration() throws Exception {
        // Entering the tab reads the page, so the saved values are the device's.
        selectTab(1);
        waitPageRead();
        File cfg = new File("saved.cfg").getAbsoluteFile();
        later(() -> view.btnSaveConf.doClick());
        fileDialog("Save configuration to file...", cfg.getPath(), true);
        waitFor("saved file", cfg::exists, 10000);
        Properties p = new Properties();
        p.load(new FileInputStream(cfg));
        // 445.0 from j04f and Alarm only from j04c; Serial_number and Trimmer_pos are not saved.
        assertEquals("445.0", p.getProperty("Vmax"));
        assertEquals("Alarm only", p.getProperty("Trip_mode"));
        assertNull(p.getProperty("Serial_number"));
        assertNull(p.getProperty("Trimmer_pos"));
    }

    @Test
    public void j06_loadConfigurationWritesGoodValuesOnly() throws Exception {
        File cfg = new File("load.cfg").getAbsoluteFile();
        // Vmax=420.0 is in range and written as 4200; Fmax=99 is refused, marked ERROR and never
        // written at 102.
        Files.write(cfg.toPath(), "Vmax=420.0\nFmax=99\n".getBytes());
        clearDeviceOut();
        later(() -> view.btnLoadConf.doClick());
        fileDialog("Load configuration from file...", cfg.getPath(), false);
        waitDevice("write 4200 at 100");
        assertEquals(ProcVariable.InfoStatus.ERROR, editor("Fmax").getProcVar().getInfoStatus());
        assertFalse(deviceWroteAt(102));
    }

    @Test
    public void j07_exportConfiguration() throws Exception {
        // only values read back from the device are exported
        selectTab(0);
        // Leaving and entering Configuration again reads back the 420.0 loaded in j06.
        selectTab(1);
        waitPageRead();
        File xls = new File("conf.xls").getAbsoluteFile();
        later(() -> view.btnExport.doClick());
        fileDialog("Export configuration to excel file...", xls.getPath(), true);
        waitFor("exported Vmax", () -> "420.0".equals(exported(xls, "Vmax")), 10000);
    }

    @Test
    public void j08_loggerReadAppendsNewRecordsAndResets() throws Exception {
        selectTab(2);
        clearDeviceOut();
        // The three event records must each appear in the logger text.
        onEdt(() -> view.btnRead.doClick());
        String[] events = {"12/05/25 10:30 - Overvoltage (462.0 [V])", "13/05/25 08:15 - Underfrequency (47.50 [Hz])",
            "01/06/25 07:00 - Power down"};
        for (String e : events) {
            waitFor(e, () -> view.txtLogger.getText().contains(e), 15000);
        }
        waitDevice("write 3 at 300");
        String file = new String(Files.readAllBytes(new File("drivers/sample-1.txt").toPath()));
        // The view text and drivers/sample-1.txt must match exactly.
        assertEquals(view.txtLogger.getText(), file);
        // a reload of the driver, as at the next start, shows the logger file again
        onEdt(() -> view.txtLogger.setText(""));
        // Confirming the configuration dialog unchanged reloads the driver, which fills the logger
        // from its file again.
        configure(dlg -> { });
        waitFor("logger shown again", () -> view.txtLogger.getText().equals(file), 10000);
        waitOnLine();
    }

    @Test
    public void j09_periodicReadStartsByItself() throws Exception {
        onEdt(() -> {
            // A period of 0 h 0 min makes the scheduled read due at once; the second doClick turns
            // periodic reading off for later tests.
            view.spnHours.setValue(0);
            view.spnMins.setValue(0);
            view.chkPeriodic.doClick();
        });
        waitFor("scheduled read", () -> view.txtLog.getText().contains("Start scheduled log read..."), 15000);
        onEdt(() -> view.chkPeriodic.doClick());
    }

    @Test
    public void j10_exportLogger() throws Exception {
        selectTab(2);
        File xls = new File("logger.xls").getAbsoluteFile();
        later(() -> view.btnExportLog.doClick());
        // The logger export uses the same dialog title as the configuration export.
        fileDialog("Export configuration to excel file...", xls.getPath(), true);
        // The row is found by the first event's timestamp.
        waitFor("exported event", () -> "Overvoltage (462.0 [V])".equals(exported(xls, "12/05/25 10:30")), 10000);
    }

    @Test
    public void j11_emptyLogger() throws Exception {
        later(() -> view.btnEmpty.doClick());
        // Yes empties both the logger text and drivers/sample-1.txt.
        answer("Sure?", "Yes");
        waitFor("logger and its file emptied", () -> view.txtLogger.getText().isEmpty()
                && new File("drivers/sample-1.txt").length() == 0, 5000);
    }

    @Test
    public void j12_systemLogIsSavedAndCleared() throws Exception {
        selectTab(3);
        File dbg = new File("syslog.dbg").getAbsoluteFile();
        String before = view.txtLog.getText();
        later(() -> view.btnSaveToSysEvents.doClick());
        fileDialog("Save configuration to file...", dbg.getPath(), true);
        waitFor("saved log", () -> dbg.length() > 0, 10000);
        // The saved file must start with the log as it was before saving.
        assertTrue(new String(Files.readAllBytes(dbg.toPath())).startsWith(before));
        later(() -> view.btnSysEventsClear.doClick());
        answer("Sure?", "Yes");
        // Only the clear message is left: the trimmed text ends with it and the area has two
        // lines.
        waitFor("log cleared", () -> view.txtLog.getText().trim().endsWith("System log cleared by user.")
                && view.txtLog.getLineCount() == 2, 5000);
    }

    @Test
    public void j13a_configurationDialogChangesThePort() throws Exception {
        // An unknown port drops the link and names the port in the status bar; selecting PORT
        // again restores it.
        configure(dlg -> find(dlg, JComboBox.class, "cmbPort").setSelectedItem("/tmp/modbusmaster-no-such-port"));
        waitFor("Off line", () -> view.lblLinkStatus.getText().startsWith("Off line"), 15000);
        waitStatus("/tmp/modbusmaster-no-such-port");
        configure(dlg -> find(dlg, JComboBox.class, "cmbPort").setSelectedItem(PORT));
        waitOnLine();
        // Unit 2 is not the device's unit 1, so after 4 s the link must still not be On line.
        configure(dlg -> find(dlg, JSpinner.class, "spnDeviceId").setValue(2));
        Thread.sleep(4000);
        assertFalse(view.lblLinkStatus.getText().startsWith("On line"));
        configure(dlg -> find(dlg, JSpinner.class, "spnDeviceId").setValue(1));
        waitOnLine();
    }

    @Test
    public void j13b_configurationDialogLoadsADriver() throws Exception {
        // A copy of the sample driver with legacyWriteMode switched to 1.
        String legacy = new String(Files.readAllBytes(new File("drivers/sample.drv").toPath()))
                .replace("option.legacyWriteMode=0", "option.legacyWriteMode=1");
        File drv = new File("drivers/legacy.drv").getAbsoluteFile();
        Files.write(drv.toPath(), legacy.getBytes());
        later(() -> view.jMenuItem1.doClick());
        ConfigurationDialog dlg = window(ConfigurationDialog.class, null);
        later(() -> find(dlg, JButton.class, "btnDriver").doClick());
        fileDialog("Load driver file", drv.getPath(), false);
        // The chosen file's full path ends up in txtDriver.
        waitFor("driver chosen", () -> drv.getPath().equals(find(dlg, JTextField.class, "txtDriver").getText()), 10000);
        onEdt(() -> find(dlg, JButton.class, "btnConfirm").doClick());
        waitFor("driver loaded", () -> view.txtLog.getText().contains("Driver file: '" + drv.getPath() + "'."), 10000);
        waitOnLine();
        // legacy write mode: the write is wrapped in suspend and resume writes, then read again
        selectTab(1);
        waitPageRead();
        clearDeviceOut();
        edit("Vmax", "410.0", KeyEvent.VK_ENTER);
        waitDevice("write 4100 at 100");
        waitDevice("write 1 at 21330");
        waitFor("suspend and resume", () -> deviceCount("write 1 at 21330") == 2, 10000);
        // After the value the write at 100 is read back, and no confirm prompt remains.
        waitDevice("read 1 registers at 100");
        assertNull(view.lblLogo.getText());

        // A missing driver file is logged; the sample driver is then restored for later tests.
        configure(d -> find(d, JTextField.class, "txtDriver").setText("drivers/missing.drv"));
        waitFor("missing driver logged", () -> view.txtLog.getText().contains("File 'drivers/missing.drv' not found."), 10000);
        waitOnLine();
        configure(d -> find(d, JTextField.class, "txtDriver").setText("drivers/sample.drv"));
        waitOnLine();
    }

    @Test
    public void j14_aboutBoxShowsTheVersion() throws Exception {
        later(() -> view.showAboutBox());
        ModbusMasterAboutBox about = window(ModbusMasterAboutBox.class, null);
        // The about box's version label must match the frame title's version.
        assertEquals("1.0", find(about, JLabel.class, "lblVersion").getText());
        onEdt(() -> about.dispose());
    }

    @Test
    public void j17_viewActionsWithoutAMenu() throws Exception {
        // the engine is stopped while it reads the logger
        selectTab(2);
        clearDeviceOut();
        onEdt(() -> view.btnRead.doClick());
        // The read of 8 registers at 200 shows the logger read is under way when stopEngine runs
        // on another thread, which must end within 10 s.
        waitDevice("read 8 registers at 200");
        Thread stop = new Thread(() -> ModbusMasterApp.engine.stopEngine());
        stop.start();
        stop.join(10000);
        assertFalse("stopEngine hangs", stop.isAlive());
        // doTest logs three words read from the device; testEngine then starts the engine again.
        onEdt(() -> view.doTest());
        String log = view.txtLog.getText();
        assertTrue(log, log.contains("Word 0=11") && log.contains("Word 1=22") && log.contains("Word 2=33"));
        onEdt(() -> view.testEngine());
        waitOnLine();

        onEdt(() -> view.testEnumSerialPorts());
        assertTrue(view.txtLog.getText().contains("Finita enumerazione."));

        // One file whose name holds "needle" and one that does not, so the search must find
        // exactly one.
        File dir = new File("findme/sub").getAbsoluteFile();
        dir.mkdirs();
        File needle = new File(dir, "a-needle-file.txt");
        needle.createNewFile();
        new File(dir, "other.txt").createNewFile();
        // testParametro opens a dialog titled Open with a file chooser and a name search.
        later(() -> view.testParametro());
        JDialog dlg = window(JDialog.class, "Open");
        JFileChooser chooser = find(dlg, JFileChooser.class, null);
        JList found = find(dlg, JList.class, "lstFound");
        onEdt(() -> {
            chooser.setCurrentDirectory(dir.getParentFile());
            find(dlg, JTextField.class, "txtName").setText("needle");
            find(dlg, JButton.class, "btnFind").doClick();
        });
        waitFor("found file", () -> found.getModel().getSize() == 1, 10000);
        onEdt(() -> {
            found.setSelectedIndex(0);
            chooser.approveSelection();
        });
        // Approving the found file logs its full path.
        waitFor("chosen path logged", () -> view.txtLog.getText().contains(needle.getPath()), 5000);
    }

    /** Runs last, since it changes the program's messages for good. */
    @Test
    public void j18_translationOfMessagesAndWindows() throws Exception {
        // Three translations only; with the marker "#", every message the dictionary lacks gets it
        // in front, e.g. "Ok." becomes "#Ok.".
        Files.write(new File("lang/test.dic").toPath(),
                "# test\nStartup.=Avvio.\nSerial port:=Porta seriale:\nConfiguration=Configurazione\n".getBytes("UTF-8"));
        onEdt(() -> {
            ModbusMasterApp.lang.setFileName("lang/test.dic");
            ModbusMasterApp.lang.setNotFoundMarker("#");
            StrDep.translateAll();
        });
        assertEquals("Avvio.", StrDep.startup);
        assertEquals("#Ok.", StrDep.ok);
        later(() -> view.jMenuItem1.doClick());
        ConfigurationDialog dlg = window(ConfigurationDialog.class, "Configurazione");
        // The dialog's first label is translated, the Abort button only marked.
        assertEquals("Porta seriale:", find(dlg, JLabel.class, null).getText());
        assertEquals("#Abort", find(dlg, JButton.class, "btnAbort").getText());
        // a new language is asked for, logged and kept for the next start
        onEdt(() -> find(dlg, JComboBox.class, "cmbLanguage").setSelectedItem("test"));
        // later, since confirming asks with a modal dialog, itself in the new language: "#Sure?"
        // with "#Yes".
        later(() -> find(dlg, JButton.class, "btnConfirm").doClick());
        answer("#Sure?", "#Yes");
        waitFor("new language logged", () -> view.txtLog.getText().contains("#New languange 'test' selected."), 5000);
        // The choice must reach ModbusMaster.props as language.FileName=test; a read error counts
        // as not stored yet.
        waitFor("new language stored", () -> {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream("ModbusMaster.props")) {
                p.load(in);
            } catch (Exception ex) {
                return false;
            }
            return "test".equals(p.getProperty("language.FileName"));
        }, 5000);
    }
}
