package solve.util;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File dialogs and plain text file helpers.
 */
public class FileSystemDialogs {

    /**
     * Shows a FileDialog starting in dir, with filter (such as "*.cfg") as its file pattern.
     * Returns getDirectory() + getFile(), so a cancelled dialog gives a name ending in "null".
     */
    private static String showDialog(Window parent, String title, String dir, String filter, int mode) {
        FileDialog fd = (parent instanceof Dialog) ? new FileDialog((Dialog) parent, title, mode)
                : new FileDialog((Frame) parent, title, mode);
        fd.setDirectory(dir);
        fd.setFile(filter);
        String pattern = filter.replace(".", "\\.").replace("*", ".*");
        fd.setFilenameFilter((d, name) -> name.matches(pattern));
        fd.setVisible(true);
        return fd.getDirectory() + fd.getFile();
    }

    public static String loadFile(Window parent, String title, String dir, String filter) {
        return showDialog(parent, title, dir, filter, FileDialog.LOAD);
    }

    public static String saveFile(Window parent, String title, String dir, String filter) {
        return showDialog(parent, title, dir, filter, FileDialog.SAVE);
    }

    public static String textFileToString(String fileName) throws Exception {
        return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
    }

    public static void stringToTextFile(String fileName, String text) throws Exception {
        Files.write(Paths.get(fileName), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "drivers/sample.drv" gives "drivers/sample"; a name without extension is returned as it is.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return (dot > sep) ? fileName.substring(0, dot) : fileName;
    }
}
