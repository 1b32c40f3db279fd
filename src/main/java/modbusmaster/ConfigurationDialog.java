/*
 * Edits the serial link settings, Modbus device id, driver file and language kept in the
 * application's PersistentProperties. The constructor builds the form, fills the port list from
 * javax.comm and the language list from the .dic files in the lang folder, then shows the stored
 * values. Confirm writes every field back in one batch with automatic storing switched off, so the
 * file is written once, and asks before changing the language. Abort and closing the window only
 * dispose the dialog, without writing anything.
 */
package modbusmaster;

import java.io.File;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.JDialog;

import solve.util.FileSystemDialogs;
import solve.util.PersistentProperties;
import solve.util.Translate;

/**
 * Dialog that edits the serial port, the device id, the driver file and the language. Confirm
 * stores the settings; abort leaves them as they were.
 */
public class ConfigurationDialog extends JDialog {
    /**
     * Shared with the application; it translates the built form at the end of the constructor,
     * once initComponents has set the resource texts.
     */
    private static Translate lang = ModbusMasterApp.lang;
    /**
     * A reference to the object ModbusMasterApp holds, not a copy, so confirmed values land in the
     * application's own settings.
     */
    private PersistentProperties cfg = ModbusMasterApp.props;

    /** Creates new form ConfigurationDialog */
    public ConfigurationDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The port list offers the ports the system has; the field stays editable for others.
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            cmbPort.addItem(((CommPortIdentifier) ports.nextElement()).getName());
        }
        File[] dics = new File("lang").listFiles((dir, name) -> name.endsWith(".dic"));
        for (int i = 0; dics != null && i < dics.length; i++) {
            cmbLanguage.addItem(FileSystemDialogs.getFileNameWithoutExtension(dics[i].getName()));
        }
        // The port combo is editable, so a stored name that is not among the detected ports still
        // shows. The other combos are not editable, so a stored value outside their list leaves
        // their first entry selected.
        cmbPort.setSelectedItem(cfg.getProperty("com.comPort", "COM1"));
        // Numbers are stored as ints and turned to text to match the combo entries, e.g. a stored
        // 19200 selects "19200".
        cmbBaudRate.setSelectedItem(Integer.toString(cfg.getProperty("com.baudRate", 9600)));
        cmbDataBits.setSelectedItem(Integer.toString(cfg.getProperty("com.dataBits", 8)));
        cmbParity.setSelectedItem(cfg.getProperty("com.parity", "None"));
        cmbStopBits.setSelectedItem(Integer.toString(cfg.getProperty("com.stopBits", 1)));
        // The spinner's model limits later editing to 1..247.
        spnDeviceId.setValue(cfg.getProperty("device.idDevice", 1));
        txtDriver.setText(cfg.getProperty("device.driverFileName", ""));
        // The stored name, e.g. english, is selected only if it matches a .dic file name without
        // its extension.
        cmbLanguage.setSelectedItem(cfg.getProperty("language.FileName", "english"));
        // Runs after the fields are filled, so the title, labels and buttons already hold their
        // resource texts.
        lang.translateComponent(this);
        // pack comes before setLocationRelativeTo, so the dialog is centred on parent at its final
        // size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        pnlFields = new javax.swing.JPanel();
        lblPort = new javax.swing.JLabel();
        cmbPort = new javax.swing.JComboBox();
        lblBaudRate = new javax.swing.JLabel();
        cmbBaudRate = new javax.swing.JComboBox();
        lblDataBits = new javax.swing.JLabel();
        cmbDataBits = new javax.swing.JComboBox();
        lblParity = new javax.swing.JLabel();
        cmbParity = new javax.swing.JComboBox();
        lblStopBits = new javax.swing.JLabel();
        cmbStopBits = new javax.swing.JComboBox();
        lblDeviceId = new javax.swing.JLabel();
        spnDeviceId = new javax.swing.JSpinner();
        lblDriver = new javax.swing.JLabel();
        txtDriver = new javax.swing.JTextField();
        btnDriver = new javax.swing.JButton();
        lblLanguage = new javax.swing.JLabel();
        cmbLanguage = new javax.swing.JComboBox();
        pnlButtons = new javax.swing.JPanel();
        btnAbort = new javax.swing.JButton();
        btnConfirm = new javax.swing.JButton();

        // Closing the window disposes it without storing, the same as abort.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("configurationDialog"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap =
            org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().
            getResourceMap(ConfigurationDialog.class);
        setTitle(resourceMap.getString("configurationDialog.title")); // NOI18N

        pnlFields.setName("pnlFields"); // NOI18N
        pnlFields.setLayout(new java.awt.GridBagLayout());

        lblPort.setText(resourceMap.getString("lblPort.text")); // NOI18N
        lblPort.setName("lblPort"); // NOI18N
        // Editable so that a port javax.comm does not list can be typed in.
        cmbPort.setEditable(true);
        cmbPort.setName("cmbPort"); // NOI18N

        lblBaudRate.setText(resourceMap.getString("lblBaudRate.text")); // NOI18N
        lblBaudRate.setName("lblBaudRate"); // NOI18N
        // As these combos are not editable, their fixed entries are the only texts Confirm parses,
        // so parseInt always gets digits.
        cmbBaudRate.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
        cmbBaudRate.setName("cmbBaudRate"); // NOI18N

        lblDataBits.setText(resourceMap.getString("lblDataBits.text")); // NOI18N
        lblDataBits.setName("lblDataBits"); // NOI18N
        cmbDataBits.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "7", "8" }));
        cmbDataBits.setName("cmbDataBits"); // NOI18N

        lblParity.setText(resourceMap.getString("lblParity.text")); // NOI18N
        lblParity.setName("lblParity"); // NOI18N
        // Parity is kept as this word, not as a number.
        cmbParity.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "None", "Odd", "Even" }));
        cmbParity.setName("cmbParity"); // NOI18N

        lblStopBits.setText(resourceMap.getString("lblStopBits.text")); // NOI18N
        lblStopBits.setName("lblStopBits"); // NOI18N
        cmbStopBits.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1", "2" }));
        cmbStopBits.setName("cmbStopBits"); // NOI18N

        lblDeviceId.setText(resourceMap.getString("lblDeviceId.text")); // NOI18N
        lblDeviceId.setName("lblDeviceId"); // NOI18N
        // Initial value 1, minimum 1, maximum 247, step 1: the range of Modbus slave addresses.
        spnDeviceId.setModel(new javax.swing.SpinnerNumberModel(1, 1, 247, 1));
        spnDeviceId.setName("spnDeviceId"); // NOI18N

        lblDriver.setText(resourceMap.getString("lblDriver.text")); // NOI18N
        lblDriver.setName("lblDriver"); // NOI18N
        txtDriver.setColumns(20);
        txtDriver.setName("txtDriver"); // NOI18N
        btnDriver.setText(resourceMap.getString("btnDriver.text")); // NOI18N
        btnDriver.setName("btnDriver"); // NOI18N
        btnDriver.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDriverActionPerformed(evt);
            }
        });

        lblLanguage.setText(resourceMap.getString("lblLanguage.text")); // NOI18N
        lblLanguage.setName("lblLanguage"); // NOI18N
        cmbLanguage.setName("cmbLanguage"); // NOI18N

        // Each inner array is one grid row: its index becomes gridy and each component's index
        // becomes gridx, so the driver row puts the browse button in a third column.
        javax.swing.JComponent[][] rows = {
            { lblPort, cmbPort }, { lblBaudRate, cmbBaudRate }, { lblDataBits, cmbDataBits },
            { lblParity, cmbParity }, { lblStopBits, cmbStopBits }, { lblDeviceId, spnDeviceId },
            { lblDriver, txtDriver, btnDriver }, { lblLanguage, cmbLanguage } };
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = x;
                gridBagConstraints.gridy = y;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                // 3 pixels above and below and 5 at the sides around every cell.
                gridBagConstraints.insets = new java.awt.Insets(3, 5, 3, 5);
                pnlFields.add(rows[y][x], gridBagConstraints);
            }
        }

        getContentPane().add(pnlFields, java.awt.BorderLayout.CENTER);

        pnlButtons.setName("pnlButtons"); // NOI18N
        pnlButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnAbort.setText(resourceMap.getString("btnAbort.text")); // NOI18N
        btnAbort.setName("btnAbort"); // NOI18N
        btnAbort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAbortActionPerformed(evt);
            }
        });
        pnlButtons.add(btnAbort);

        btnConfirm.setText(resourceMap.getString("btnConfirm.text")); // NOI18N
        btnConfirm.setName("btnConfirm"); // NOI18N
        btnConfirm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmActionPerformed(evt);
            }
        });
        pnlButtons.add(btnConfirm);

        getContentPane().add(pnlButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>

    private void btnDriverActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens in the drivers folder with *.drv as the pattern. The result is the directory plus
        // the file name, so a cancelled dialog gives text ending in null; the check below then
        // keeps the field's old text.
        String fn = FileSystemDialogs.loadFile(this, StrDep.loc(StrDep.loadDriverFile), "drivers", "*.drv");
        if (!fn.endsWith("null")) {
            txtDriver.setText(fn);
        }
    }

    /**
     * Stores the settings together. The language is read only at start, so a new one is
     * confirmed first and takes effect at the next start.
     */
    private void btnConfirmActionPerformed(java.awt.event.ActionEvent evt) {
        // Turns off per-call storing so the settings below are written together by the single
        // store() call; otherwise each setProperty would rewrite the whole file.
        cfg.setAutoStore(false);
        cfg.setProperty("com.comPort", cmbPort.getSelectedItem().toString());
        cfg.setProperty("com.baudRate", Integer.parseInt(cmbBaudRate.getSelectedItem().toString()));
        cfg.setProperty("com.dataBits", Integer.parseInt(cmbDataBits.getSelectedItem().toString()));
        cfg.setProperty("com.parity", cmbParity.getSelectedItem().toString());
        cfg.setProperty("com.stopBits", Integer.parseInt(cmbStopBits.getSelectedItem().toString()));
        // The spinner's model holds Integers, so the cast lets the value unbox to the int
        // overload.
        cfg.setProperty("device.idDevice", (Integer) spnDeviceId.getValue());
        cfg.setProperty("device.driverFileName", txtDriver.getText());
        Object language = cmbLanguage.getSelectedItem();
        // The language changes only when there is a choice, it differs from the stored one and the
        // user answers yes; because && short-circuits, the question is asked only when the first
        // two conditions hold.
        if (language != null && !language.equals(cfg.getProperty("language.FileName", "english"))
                && ModbusMasterView.yesNoDialog(String.format(StrDep.loc(StrDep.sureToChangeLanguage), language),
                StrDep.loc(StrDep.sure))) {
            cfg.setProperty("language.FileName", language.toString());
            ModbusMasterApp.mainView.log(StrDep.loc(StrDep.newLanguageIsSelected), language);
        }
        // One write for all the settings, then automatic storing is restored for later setProperty
        // calls.
        cfg.store();
        cfg.setAutoStore(true);
        dispose();
    }

    private void btnAbortActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnAbort;
    private javax.swing.JButton btnConfirm;
    private javax.swing.JButton btnDriver;
    private javax.swing.JComboBox cmbBaudRate;
    private javax.swing.JComboBox cmbDataBits;
    private javax.swing.JComboBox cmbLanguage;
    private javax.swing.JComboBox cmbParity;
    private javax.swing.JComboBox cmbPort;
    private javax.swing.JComboBox cmbStopBits;
    private javax.swing.JLabel lblBaudRate;
    private javax.swing.JLabel lblDataBits;
    private javax.swing.JLabel lblDeviceId;
    private javax.swing.JLabel lblDriver;
    private javax.swing.JLabel lblLanguage;
    private javax.swing.JLabel lblParity;
    private javax.swing.JLabel lblPort;
    private javax.swing.JLabel lblStopBits;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlFields;
    private javax.swing.JSpinner spnDeviceId;
    private javax.swing.JTextField txtDriver;
    // End of variables declaration
}
