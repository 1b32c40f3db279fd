/*
 * Adds a name search panel to a JFileChooser. Pressing the button walks the chooser's current
 * folder and its subfolders on a background thread, listing each file and folder whose name
 * contains the typed text as it is found. The volatile running flag is shared by the button, the
 * search thread and the filter, so pressing the button again stops the walk. Found entries are
 * added to the list model on the Swing event thread, and selecting one moves the chooser to its
 * folder and selects it.
 */
package modbusmaster;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * File chooser accessory that finds the files under the chooser's current folder whose names
 * contain the typed text. Choosing a found file selects it in the chooser.
 */
public class FindAccessory extends JPanel implements FindProgressCallback, FindFilterFactory {
    private final JFileChooser chooser;
    private final JTextField txtName = new JTextField(10);
    private final JButton btnFind = new JButton("Find");
    private final DefaultListModel<File> found = new DefaultListModel<File>();
    private final JList<File> lstFound = new JList<File>(found);
    /**
     * True while a search runs; it is cleared by the button to stop the search, or by the search
     * thread when it ends.
     */
    private volatile boolean running = false;

    public FindAccessory(JFileChooser chooser) {
        this.chooser = chooser;
        setLayout(new BorderLayout());
        txtName.setName("txtName"); // NOI18N
        btnFind.setName("btnFind"); // NOI18N
        lstFound.setName("lstFound"); // NOI18N
        JPanel pnlSearch = new JPanel(new BorderLayout());
        pnlSearch.add(txtName, BorderLayout.CENTER);
        pnlSearch.add(btnFind, BorderLayout.EAST);
        add(pnlSearch, BorderLayout.NORTH);
        JScrollPane sclFound = new JScrollPane(lstFound);
        sclFound.setPreferredSize(new Dimension(200, 150));
        add(sclFound, BorderLayout.CENTER);
        // The button starts a search, or stops the one running.
        btnFind.addActionListener(evt -> {
            if (running) {
                running = false;
            } else {
                find();
            }
        });
        lstFound.addListSelectionListener(evt -> {
            File f = lstFound.getSelectedValue();
            if (f != null) {
                this.chooser.setCurrentDirectory(f.getParentFile());
                this.chooser.setSelectedFile(f);
            }
        });
    }

    public void register(JFileChooser chooser) {
        chooser.setAccessory(this);
    }

    /**
     * A filter that accepts files whose names contain the text typed when it was made.
     */
    public FindFilter createFindFilter() {
        // The text is captured once, so editing the field during a search changes nothing; empty
        // text matches every name.
        final String text = txtName.getText();
        return new FindFilter() {
            public boolean accept(File f, FindProgressCallback progress) {
                // reportProgress goes first, so once the search is stopped every file is rejected.
                return progress.reportProgress(this, f, 0, 1) && f.getName().contains(text);
            }
        };
    }

    /**
     * Answers false once the search is stopped.
     */
    public boolean reportProgress(FindFilter f, File file, long part, long count) {
        return running;
    }

    private void find() {
        found.clear();
        running = true;
        final FindFilter filter = createFindFilter();
        // Read on the event thread before the worker starts, so the worker itself never queries
        // the chooser.
        final File dir = chooser.getCurrentDirectory();
        new Thread(() -> {
            search(dir, filter);
            running = false;
        }, "find").start();
    }

    private void search(File dir, FindFilter filter) {
        File[] files = dir.listFiles();
        // Checking running here ends the loop, including in nested calls, soon after the button
        // clears the flag.
        for (int i = 0; files != null && i < files.length && running; i++) {
            final File f = files[i];
            if (filter.accept(f, this)) {
                // The model backs the JList, so each addition is posted to the event thread.
                SwingUtilities.invokeLater(() -> found.addElement(f));
            }
            // Folders are searched whether or not their own name matched.
            if (f.isDirectory()) {
                search(f, filter);
            }
        }
    }
}
