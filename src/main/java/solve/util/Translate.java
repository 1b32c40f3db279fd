package solve.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

/**
 * Translates strings through a dictionary: a UTF-8 text file with one "original=translation" a
 * line, where lines starting with '#' are comments.
 */
public class Translate {
    private String fileName = "";
    private String notFoundMarker = null;
    private HashMap<String, String> dictionary = new HashMap<String, String>();

    /**
     * Reads the dictionary; a missing file leaves it empty, so nothing is translated.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        dictionary.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    dictionary.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (Exception ex) {
        }
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Marks the strings that the dictionary has no entry for; null marks none.
     */
    public void setNotFoundMarker(String notFoundMarker) {
        this.notFoundMarker = notFoundMarker;
    }

    /**
     * A string that is already a translation, or already marked, is returned as it is.
     */
    public String getString(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        String t = dictionary.get(s);
        if (t != null) {
            return t;
        }
        if (notFoundMarker == null || s.startsWith(notFoundMarker) || dictionary.containsValue(s)) {
            return s;
        }
        return notFoundMarker + s;
    }

    /**
     * Translates the texts, tooltips, tab titles, menu texts and window titles of c and of
     * everything inside it.
     */
    public void translateComponent(Component c) {
        if (c instanceof Frame) {
            ((Frame) c).setTitle(getString(((Frame) c).getTitle()));
        } else if (c instanceof Dialog) {
            ((Dialog) c).setTitle(getString(((Dialog) c).getTitle()));
        }
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            jc.setToolTipText(getString(jc.getToolTipText()));
        }
        if (c instanceof JLabel) {
            ((JLabel) c).setText(getString(((JLabel) c).getText()));
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setText(getString(((AbstractButton) c).getText()));
        }
        if (c instanceof JTabbedPane) {
            JTabbedPane tp = (JTabbedPane) c;
            for (int i = 0; i < tp.getTabCount(); i++) {
                tp.setTitleAt(i, getString(tp.getTitleAt(i)));
            }
        }
        if (c instanceof JMenu) {
            for (Component mc : ((JMenu) c).getMenuComponents()) {
                translateComponent(mc);
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                translateComponent(child);
            }
        }
    }
}
