/*
 * Swing dialog that lets the user pick a date and time with a spinner, then confirm or abort. The
 * constructor builds the widgets, translates the label and both buttons through lang, and restores
 * the last window bounds from cfg. Both buttons go through exit, which stores the bounds back and
 * hides the dialog. A caller can set the starting value with setDateTime, show the dialog, and
 * read confirmed and getDateTime once it is hidden.
 */
package modbusmaster;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JDialog;

import org.jdesktop.application.Action;

import solve.util.PersistentProperties;
import solve.util.Translate;

/**
 * Dialog used to pick a new PLC date and time.
 * 
 */
public class DateTimeDialog extends JDialog {
    private static Translate lang = ModbusMasterApp.lang;
    private PersistentProperties cfg = ModbusMasterApp.props;
    /**
     * Only the confirm button sets this true; abort and the constructor set it false. Closing
     * through the window frame bypasses exit, so in that case it keeps its last value.
     */
    public boolean confirmed = false;

    /** Creates new form DateTimeDialog */
    public DateTimeDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // This runs after initComponents, which calls setIconImage(null); in the reverse order the
        // dialog would be left without this icon.
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image icon = kit.getImage("lib/application_icon.png");
        this.setIconImage(icon);

        lang.translateComponent(lblSetNewDateTime);
        lang.translateComponent(btnConfirm);
        lang.translateComponent(btnAbort);
        // The size packed by initComponents is the default, so the first showing uses the natural
        // layout and later ones reuse the bounds that exit saved under the same key.
        Rectangle bounds = cfg.getProperty("DateTimeDialog", this.getBounds());
        this.setBounds(bounds);
        confirmed = false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        btnAbort = new javax.swing.JButton();
        btnConfirm = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        lblSetNewDateTime = new javax.swing.JLabel();
        spnDate = new javax.swing.JSpinner();

        // Closing from the window frame disposes the dialog without calling exit, so the bounds
        // are not saved that way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setIconImage(null);
        setName("Form"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        org.jdesktop.application.ResourceMap resourceMap = 
            org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().
            getResourceMap(DateTimeDialog.class);
        btnAbort.setIcon(resourceMap.getIcon("btnAbort.icon")); // NOI18N
        btnAbort.setText(resourceMap.getString("btnAbort.text")); // NOI18N
        btnAbort.setToolTipText(resourceMap.getString("btnAbort.toolTipText")); // NOI18N
        btnAbort.setName("btnAbort"); // NOI18N
        btnAbort.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAbortActionPerformed(evt);
            }
        });
        jPanel1.add(btnAbort);

        btnConfirm.setIcon(resourceMap.getIcon("btnConfirm.icon")); // NOI18N
        btnConfirm.setText(resourceMap.getString("btnConfirm.text")); // NOI18N
        btnConfirm.setName("btnConfirm"); // NOI18N
        btnConfirm.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmActionPerformed(evt);
            }
        });
        jPanel1.add(btnConfirm);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.GridBagLayout());

        lblSetNewDateTime.setText(resourceMap.getString("lblSetNewDateTime.text")); // NOI18N
        lblSetNewDateTime.setName("lblSetNewDateTime"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jPanel2.add(lblSetNewDateTime, gridBagConstraints);

        spnDate.setFont(resourceMap.getFont("spnDate.font")); // NOI18N
        spnDate.setModel(new javax.swing.SpinnerDateModel());
        // The pattern uses two-digit years, e.g. 05/03/24 14:07:09; SpinnerDateModel holds Date
        // values, which the cast in getDateTime relies on.
        spnDate.setEditor(new javax.swing.JSpinner.DateEditor(spnDate, "dd/MM/yy HH:mm:ss"));
        spnDate.setName("spnDate"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jPanel2.add(spnDate, gridBagConstraints);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
    }

    private void btnConfirmActionPerformed(java.awt.event.ActionEvent evt) {
        confirmed = true;
        exit();
    }

    private void btnAbortActionPerformed(java.awt.event.ActionEvent evt) {
        confirmed = false;
        exit();
    }

    @Action
    public void populateForm() {
    }

    @Action
    public void abort() {
    }

    @Action
    public void exit() {
        // Saving before hiding keeps the size and position for the next dialog built with the same
        // key. setVisible(false) hides without disposing, so the spinner can still be read
        // afterwards, and a modal dialog's blocking setVisible(true) call returns here.
        cfg.setProperty("DateTimeDialog", this.getBounds());
        this.setVisible(false);
    }

    public void setDateTime(Date date) {
        spnDate.setValue(date);
    }

    public Date getDateTime() {
        try {
            // Pushes any text still being typed into the model; if it does not parse, the
            // exception is dropped and the last valid value is returned instead.
            spnDate.commitEdit();
        }
        catch (ParseException ex) {
        }
        Date ret = (Date) spnDate.getValue();
        return ret;
    }
    // Variables declaration - do not modify
    private javax.swing.JButton btnAbort;
    private javax.swing.JButton btnConfirm;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel lblSetNewDateTime;
    public javax.swing.JSpinner spnDate;
    // End of variables declaration
}
