/*
 * Checks that Translate looks up texts in a key=value dictionary file and can prefix a marker to
 * texts it has no entry for. It also checks that translateComponent rewrites every text found in a
 * Swing component tree. setFileName alone is enough to make the lookups use the given file.
 */
package solve.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class TranslateTest {

    static Translate italian() throws Exception {
        File dic = File.createTempFile("test", ".dic");
        dic.deleteOnExit();
        // The '#' line is not taken as an entry, as the later lookup of "# comment" shows.
        Files.write(dic.toPath(), "# comment=no\nStartup.=Avvio.\nMonitor=Monitoraggio\n".getBytes("UTF-8"));
        Translate t = new Translate();
        t.setFileName(dic.getPath());
        return t;
    }

    @Test
    public void looksUpTheDictionaryAndMarksWhatItLacks() throws Exception {
        Translate t = italian();
        assertEquals("Avvio.", t.getString("Startup."));
        assertEquals("Other", t.getString("Other"));
        assertEquals("# comment", t.getString("# comment"));
        // With a marker set, a text with no entry gets it as a prefix. A text that already carries
        // the marker is not marked twice, and a text equal to a translation passes unmarked.
        t.setNotFoundMarker("#");
        assertEquals("#Other", t.getString("Other"));
        assertEquals("#Other", t.getString("#Other"));
        assertEquals("Avvio.", t.getString("Avvio."));

        // A dictionary file that doesn't exist leaves no entries, so every text is marked. A null
        // marker stops the marking.
        t.setFileName("no-such.dic");
        assertEquals("#Startup.", t.getString("Startup."));
        t.setNotFoundMarker(null);
        assertEquals("Startup.", t.getString("Startup."));
    }

    @Test
    public void translatesEveryTextInsideAComponent() throws Exception {
        JPanel panel = new JPanel();
        JLabel label = new JLabel("Startup.");
        JButton button = new JButton("Startup.");
        button.setToolTipText("Monitor");
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Monitor", new JPanel());
        JMenu menu = new JMenu("Monitor");
        JMenuItem item = new JMenuItem("Startup.");
        menu.add(item);
        JPanel inner = new JPanel();
        inner.add(label);
        panel.add(inner);
        panel.add(button);
        panel.add(tabs);
        panel.add(menu);
        // The walk reaches the label in the nested panel, tooltips, tab titles and the item held
        // in the menu's popup, not only direct children.
        italian().translateComponent(panel);
        assertEquals("Avvio.", label.getText());
        assertEquals("Avvio.", button.getText());
        assertEquals("Monitoraggio", button.getToolTipText());
        assertEquals("Monitoraggio", tabs.getTitleAt(0));
        assertEquals("Monitoraggio", menu.getText());
        assertEquals("Avvio.", item.getText());
    }
}
