/*
 * Runs ModbusMasterApp in its own JVM after turning periodic reading on at 2 h 5 min in the copied
 * settings, picks Exit from the File menu with xdotool mouse clicks, then checks for exit status 0
 * and that the settings file kept the main frame bounds and the edited periodic values.
 */
package modbusmaster;

import static modbusmaster.Gui.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Exit ends the program, so this test runs as a program of its own, started as the README says.
 */
public class ExitTest {

    @Test
    public void exitStoresWindowBoundsAndPeriodicSettingsAndEnds() throws Exception {
        prepareWorkFolder();
        File props = new File("ModbusMaster.props");
        String settings = new String(Files.readAllBytes(props.toPath()));
        // Each replace changes something only if the shipped props hold that exact line.
        Files.write(props.toPath(), settings.replace("period.enabled=false", "period.enabled=true")
                .replace("period.hours=0", "period.hours=2").replace("period.minutes=15", "period.minutes=5").getBytes());
        Process app = new ProcessBuilder("java", "-cp", classPath(), "modbusmaster.ModbusMasterApp").inheritIO().start();
        try {
            final String[] id = new String[1];
            waitFor("main window", () -> {
                id[0] = xdotool("search", "--onlyvisible", "--name", "ModbusMaster 1.0").trim();
                return !id[0].isEmpty();
            }, 30000);
            Thread.sleep(2000);
            // File, then its second item, Exit
            String window = id[0].split("\\s+")[0];
            // Coordinates are relative to the first window id found, since search may list
            // several.
            xdotool("mousemove", "--window", window, "20", "10", "click", "1");
            Thread.sleep(700);
            xdotool("mousemove", "--window", window, "20", "50", "click", "1");
            assertTrue("program ended", app.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, app.exitValue());
        } finally {
            // destroy runs even after a failed assert, so no program is left running.
            app.destroy();
        }
        Properties p = new Properties();
        p.load(new FileInputStream(props));
        // Bounds are stored as x,y,width,height, with x and y allowed to be negative, e.g.
        // "-8,0,800,600".
        assertTrue(p.getProperty("pos.MainFrame").matches("-?\\d+,-?\\d+,\\d+,\\d+"));
        assertEquals("true", p.getProperty("period.enabled"));
        assertEquals("2", p.getProperty("period.hours"));
        assertEquals("5", p.getProperty("period.minutes"));
    }
}
