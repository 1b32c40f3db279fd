/*
 * Builds a working copy of the program's files in the current folder, links two pseudo-terminals
 * with socat, runs DeviceStandIn on the far end and collects its output lines in deviceOut, and
 * drives Swing and native windows by polling. startSocat must run before startDevice, whose
 * process opens DEVICE_PORT. Both start methods fill static fields that signalDevice, setRegister
 * and stopAll then use. Every wait goes through waitFor, which fails the calling test on timeout.
 */
package modbusmaster;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a working folder with the shipped settings, dictionary and driver, the socat pty
 * pair with the device stand-in on its far end, and ways to drive the windows as a user would.
 */
public class Gui {
    /**
     * The basedir system property, when set, names the project root; otherwise the root is two
     * folders up.
     */
    public static final File ROOT = new File(System.getProperty("basedir", "../.."));
    public static final String PORT = "/tmp/modbusmaster-test-tty0";
    public static final String DEVICE_PORT = "/tmp/modbusmaster-test-tty1";
    /**
     * Every output line of the device process, appended by a reader thread; all access
     * synchronizes on the list itself.
     */
    public static final List<String> deviceOut = new ArrayList<String>();
    private static Process socat;
    private static Process device;
    private static Writer deviceIn;

    /**
     * Copies ModbusMaster.props (pointed at the test port), lang/ and drivers/ into the working
     * folder.
     */
    public static void prepareWorkFolder() throws Exception {
        // Files whose names end in a dash, digits and .txt, such as sample-1.txt, are not copied,
        // so no logger file comes along.
        for (String dir : new String[]{"lang", "drivers"}) {
            new File(dir).mkdirs();
            for (File f : new File(ROOT, dir).listFiles()) {
                if (!f.getName().matches(".*-\\d+\\.txt")) {
                    Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The settings are copied with the port path swapped for PORT, so the program opens the
        // test pty.
        String props = new String(Files.readAllBytes(new File(ROOT, "ModbusMaster.props").toPath()));
        Files.write(new File("ModbusMaster.props").toPath(),
                props.replace("/tmp/modbusmaster-tty0", PORT).getBytes());
        // Removing a left-over logger file of the sample driver makes the program start with an
        // empty logger.
        new File("drivers/sample-1.txt").delete();
    }

    /**
     * Compiled classes first, then the dependency path from target/classpath.txt, trimmed of its
     * trailing newline.
     */
    public static String classPath() throws Exception {
        return new File(ROOT, "target/classes") + File.pathSeparator
                + new String(Files.readAllBytes(new File(ROOT, "target/classpath.txt").toPath())).trim();
    }

    /**
     * socat makes two raw pseudo-terminals without echo, linked at PORT and DEVICE_PORT, and
     * passes bytes written on one to the other.
     */
    public static void startSocat() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + DEVICE_PORT)
                .inheritIO().start();
        // The links exist only once socat has set up both ends, so their presence is the ready
        // signal.
        waitFor("pty pair", () -> new File(DEVICE_PORT).exists() && new File(PORT).exists(), 5000);
    }

    public static void startDevice() throws Exception {
        // stderr is merged into stdout so error lines also land in deviceOut.
        device = new ProcessBuilder("java", "-cp", classPath(), "devicestandin.DeviceStandIn", DEVICE_PORT,
                new File(ROOT, "stubs/device-registers.txt").getPath()).redirectErrorStream(true).start();
        deviceIn = new java.io.OutputStreamWriter(device.getOutputStream());
        // Copies output until end of stream; an exception, such as the stream closing when the
        // process is destroyed, just ends the thread.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (deviceOut) {
                        deviceOut.add(line);
                    }
                }
            } catch (Exception ex) {
            }
        });
        // As a daemon thread it does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Waits for the device's startup line so no test talks to the pty before the device
        // listens.
        waitFor("device stand-in", () -> deviceSaw("Device stand-in on " + DEVICE_PORT + ", unit 1"), 10000);
    }

    /**
     * Either process is null if its start method never ran; destroy asks the process to end
     * without waiting for it.
     */
    public static void stopAll() {
        if (device != null) {
            device.destroy();
        }
        if (socat != null) {
            socat.destroy();
        }
    }

    /** Sends SIGSTOP or SIGCONT to the stand-in: a device that stops answering, then answers again. */
    public static void signalDevice(String signal) throws Exception {
        // Uses the system kill command on the process id; waitFor makes the signal land before
        // this returns.
        new ProcessBuilder("kill", "-" + signal, Long.toString(device.pid())).start().waitFor();
    }

    /** Sets a register of the stand-in, as turning the trimmer or an event on the relay would. */
    public static void setRegister(int addr, int value) throws Exception {
        // Sends one line such as "10=4100"; flush pushes it out at once instead of leaving it in
        // the writer's buffer.
        deviceIn.write(addr + "=" + value + "\n");
        deviceIn.flush();
    }

    public static boolean deviceSaw(String line) {
        synchronized (deviceOut) {
            return deviceOut.contains(line);
        }
    }

    public static long deviceCount(String line) {
        synchronized (deviceOut) {
            return deviceOut.stream().filter(line::equals).count();
        }
    }

    public static void clearDeviceOut() {
        synchronized (deviceOut) {
            deviceOut.clear();
        }
    }

    /**
     * Polls every 50 ms; the condition is checked before the deadline, so one already true returns
     * at once, and a timeout fails with an AssertionError naming what.
     */
    public static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * invokeAndWait blocks until r has run on the event thread; it must not be called from that
     * thread, and an action opening a modal dialog would block it until the dialog closes.
     */
    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** For actions that open a modal window. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Depth-first in component order; a component is checked before its children, so a matching
     * container wins over matches inside it; null name matches any, and null comes back when
     * nothing matches.
     */
    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, name);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first showing window of type; title is compared only with Dialog titles, so a
     * non-dialog is found only with a null title; fails after 15 s.
     */
    public static <T extends Window> T window(Class<T> type, String title) throws Exception {
        final Object[] found = new Object[1];
        waitFor("window " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()
                        && (title == null || (w instanceof Dialog && title.equals(((Dialog) w).getTitle())))) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }, 15000);
        return type.cast(found[0]);
    }

    /** Clicks the button with this text in the dialog titled title (a JOptionPane's answer). */
    public static void answer(String title, String buttonText) throws Exception {
        Dialog d = window(Dialog.class, title);
        onEdt(() -> {
            // Every button whose text equals buttonText is clicked, on the event thread.
            for (AbstractButton b : buttons(d, new ArrayList<AbstractButton>())) {
                if (buttonText.equals(b.getText())) {
                    b.doClick();
                }
            }
        });
    }

    /**
     * Collects buttons depth first; it does not look inside a button for more buttons.
     */
    private static List<AbstractButton> buttons(Container c, List<AbstractButton> list) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) {
                list.add((AbstractButton) child);
            } else if (child instanceof Container) {
                buttons((Container) child, list);
            }
        }
        return list;
    }

    /** Types a full path into the file dialog titled title and presses Return, as a user would. */
    public static void fileDialog(String title, String path, boolean save) throws Exception {
        // File dialogs here are native windows, so they are found by title through xdotool rather
        // than AWT.
        waitFor("file dialog " + title, () -> !visible(title).isEmpty(), 15000);
        // At most three tries, each only while a window with the title is still visible, so a try
        // whose keys did not close the dialog is repeated.
        for (int attempt = 0; attempt < 3 && !visible(title).isEmpty(); attempt++) {
            Thread.sleep(700);
            for (String id : visible(title).split("\\s+")) {
                xdotool("windowfocus", id);
            }
            Thread.sleep(300);
            // the name field of a save dialog, the location field of an open dialog
            xdotool("key", save ? "ctrl+a" : "ctrl+l");
            xdotool("type", "--delay", "20", path);
            Thread.sleep(300);
            xdotool("key", "Return");
            // Waits up to 3 s (30 × 100 ms) for the dialog to close before another try.
            for (int i = 0; i < 30 && !visible(title).isEmpty(); i++) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Whitespace-separated ids of visible windows whose name matches title; empty when there are
     * none or xdotool fails.
     */
    private static String visible(String title) {
        return xdotool("search", "--onlyvisible", "--name", title).trim();
    }

    /**
     * Returns xdotool's standard output with stderr discarded; any failure, such as xdotool being
     * absent, returns "", which callers read as no window.
     */
    public static String xdotool(String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("xdotool");
        for (String a : args) {
            cmd.add(a);
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Output is read fully before waitFor so a full pipe cannot stall the process.
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            return out;
        } catch (Exception ex) {
            return "";
        }
    }
}
