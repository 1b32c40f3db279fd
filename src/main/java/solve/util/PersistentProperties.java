/*
 * Holds a java.util.Properties table tied to a file name, with typed getters that parse the stored
 * text and typed setters that format values as text. Every setter ends in setProperty(String,
 * String), which rewrites the whole file through store() while autoStore is on. Callers that set
 * several keys turn autoStore off, set the keys, call store() and turn it back on. The
 * constructors only remember the file name, so load() must be called before stored values can be
 * read.
 */
package solve.util;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A java.util.Properties kept in a file. With autoStore on (the default) every setProperty
 * stores the file at once.
 */
public class PersistentProperties {
    /**
     * Created on first use by getInstance, which is synchronized so that concurrent callers get
     * the same object.
     */
    private static PersistentProperties instance = null;
    private Properties properties = new Properties();
    private String fileName = "";
    private String fileComment = "";
    /**
     * On by default, so a single setProperty is written to the file straight away.
     */
    private boolean autoStore = true;

    public PersistentProperties() {
    }

    public PersistentProperties(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The program's settings, kept in ModbusMaster.props in the working folder.
     */
    public static synchronized PersistentProperties getInstance() {
        if (instance == null) {
            instance = new PersistentProperties("ModbusMaster.props");
            instance.setFileComment("ModbusMaster settings");
        }
        return instance;
    }

    public void setFile(String fileName) {
        this.fileName = fileName;
    }

    public String getFile() {
        return fileName;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public void setAutoStore(boolean autoStore) {
        this.autoStore = autoStore;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Separator of list values such as flagDescriptions and valuesList.
     */
    public String getDelimiter() {
        return ";";
    }

    /**
     * A missing or unreadable file leaves the properties empty.
     */
    public void load() {
        // Cleared first, so keys removed from the file do not linger after a reload.
        properties.clear();
        try (InputStream in = new FileInputStream(fileName)) {
            properties.load(in);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false when the file cannot be written.
     */
    public boolean store() {
        // The whole table is rewritten each time, with fileComment as its header comment.
        try (OutputStream out = new FileOutputStream(fileName)) {
            properties.store(out, fileComment);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Numbers are read with Integer.decode, so "0x1F" is accepted as well as "31".
     */
    public int getProperty(String key, int defaultValue) {
        try {
            // A missing key gives null, whose trim throws, so the default is returned. A leading 0
            // means octal, so "010" reads as 8.
            return Integer.decode(properties.getProperty(key).trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public long getProperty(String key, long defaultValue) {
        try {
            return Long.decode(properties.getProperty(key).trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public boolean getProperty(String key, boolean defaultValue) {
        String s = properties.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        // Only "true", in any letter case, gives true; any other text that is present gives false,
        // not the default.
        return Boolean.parseBoolean(s.trim());
    }

    /**
     * A rectangle is kept as "x,y,width,height".
     */
    public Rectangle getProperty(String key, Rectangle defaultValue) {
        try {
            // Fewer than four parts or a non-number throws and yields the default, and parts after
            // the fourth are ignored; e.g. "10, 20, 300, 200" gives x 10, y 20, width 300, height
            // 200.
            String[] v = properties.getProperty(key).split(",");
            return new Rectangle(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                    Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
        // Every typed setter ends here, so autoStore governs all of them.
        if (autoStore) {
            store();
        }
    }

    public void setProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    public void setProperty(String key, Rectangle value) {
        setProperty(key, value.x + "," + value.y + "," + value.width + "," + value.height);
    }

    public void storeFramePos(String key, Window frame) {
        // Goes through the Rectangle setter, so the bounds are written at once while autoStore is
        // on.
        setProperty(key, frame.getBounds());
    }

    public void restoreFramePos(String key, Window frame) {
        // The window's current bounds are the default, so a missing or malformed entry leaves the
        // window where it is.
        frame.setBounds(getProperty(key, frame.getBounds()));
    }
}
