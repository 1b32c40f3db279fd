/*
 * Checks that PersistentProperties parses typed values from a key=value file and falls back to the
 * given default when a key is missing or its text doesn't parse. It also checks when setProperty
 * reaches the file, and what load does when there is no file.
 */
package solve.util;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PersistentPropertiesTest {

    /**
     * Writes the text with the platform's default charset into a temp file that is removed when
     * the JVM exits.
     */
    static File file(String text) throws Exception {
        File f = File.createTempFile("props", ".props");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void typedReadsDecodeValuesAndFallBackToDefaults() throws Exception {
        PersistentProperties p = new PersistentProperties(
                file("hex=0x1F\nbad=oops\nflag=true\nrect=1,2,3,4\nbadRect=1,2\nlong=123456789012\n").getPath());
        p.load();
        // "0x1F" decodes as hex to 31. "oops" and the two-part "1,2" rectangle give back the
        // default, and Integer.valueOf picks the Integer overload.
        assertEquals(31, p.getProperty("hex", 0));
        assertEquals(7, p.getProperty("bad", 7));
        assertEquals(9, p.getProperty("missing", Integer.valueOf(9)));
        assertTrue(p.getProperty("flag", false));
        assertTrue(p.getProperty("missing", true));
        assertEquals(new Rectangle(1, 2, 3, 4), p.getProperty("rect", new Rectangle()));
        assertEquals(new Rectangle(5, 5, 5, 5), p.getProperty("badRect", new Rectangle(5, 5, 5, 5)));
        // 123456789012 is beyond int range, so it checks the long overload.
        assertEquals(123456789012L, p.getProperty("long", 0L));
        assertEquals("x", p.getProperty("missing", "x"));
        assertNull(p.getProperty("missing"));
    }

    @Test
    public void autoStoreWritesEachSettingAtOnceUntilTurnedOff() throws Exception {
        File f = file("");
        PersistentProperties p = new PersistentProperties(f.getPath());
        // Auto-store is on at first, so this write reaches the file with no store call. other is a
        // second instance reading the same file.
        p.setProperty("k", 5);
        PersistentProperties other = new PersistentProperties(f.getPath());
        other.load();
        assertEquals(5, other.getProperty("k", 0));
        p.setAutoStore(false);
        p.setProperty("k", 6);
        other.load();
        assertEquals(5, other.getProperty("k", 0));
        p.store();
        other.load();
        assertEquals(6, other.getProperty("k", 0));
    }

    @Test
    public void aMissingFileGivesEmptyProperties() {
        // load of a missing file throws nothing and leaves the set empty.
        PersistentProperties p = new PersistentProperties("no-such-file.props");
        p.load();
        assertTrue(p.getProperties().isEmpty());
    }
}
