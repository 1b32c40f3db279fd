/*
 * Builds and runs the main window of a Modbus master: a four-tab Swing form (monitor,
 * configuration, device logger, system log), a header whose button strip changes with the selected
 * tab, and a status bar. Selecting a tab queues read requests for the matching parameter group on
 * the shared CommEngine. The view also observes the engine and the process variables through
 * update(), so it can react to link changes, finished log reads and trimmer locking. A
 * low-priority IdleProcess thread loops all the time: it mirrors engine errors and link status,
 * switches wait mode on or off from the pending request queues, and starts periodic log reads from
 * lastRead and the spinner period. Period settings, last read time and frame placement are kept in
 * the persistent properties and written back by quit(). Configurations are loaded from and saved
 * to .cfg property files, and configuration and log data are exported to .xls through jxl.
 */
package modbusmaster;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.io.ModbusSerialTransaction;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.SerialConnection;
import net.wimpi.modbus.util.SerialParameters;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import solve.util.Classes;
import solve.util.FileSystemDialogs;
import solve.util.PersistentProperties;
import solve.util.SerialPort;
import solve.util.Translate;

/**
 * The application's main frame.
 */
public class ModbusMasterView extends FrameView implements Observer {

    /**
     * The same properties, translator and communication engine objects held by ModbusMasterApp, so
     * settings and requests made here are seen by the rest of the program.
     */
    private PersistentProperties props = ModbusMasterApp.props;
    private Translate lang = ModbusMasterApp.lang;
    private CommEngine engine = ModbusMasterApp.engine;
    /**
     * Stays false while initComponents adds the tabs. The first addTab selects a tab and fires
     * tabMainStateChanged, which must return early before it switches menu cards or queues
     * requests.
     */
    private boolean compInitialized = false;
    /**
     * Defaults used when the properties lack the "period.*" keys: periodic reading off, with a
     * period of 0 hours 15 minutes.
     */
    private boolean periodEnabled = false;
    private int periodHours = 0;
    private int periodMinutes = 15;
    /**
     * Time of the last log read, in epoch milliseconds. IdleProcess compares it with the period,
     * and update() moves it forward.
     */
    private long lastRead = 0;

    
    /**
     * Read by tabMainStateChanged to ask before leaving the configuration tab, and by IdleProcess
     * to show the lock hint on the logo label. requestCurrentPage resets it.
     */
    public boolean confModified = false; // true when there are unpublished modification onf configuration

    /**
     * The steps run in a fixed order. The components are created and translated first, then the
     * properties fill the period controls, then the window and status bar listeners are attached,
     * and the idle thread starts last because its loop uses the timers, icons and labels set up
     * before it.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModbusMasterView(SingleFrameApplication app) {
        super(app);
        Toolkit kit = Toolkit.getDefaultToolkit();
        // The path is relative, so it is resolved against the working directory of the process,
        // not the classpath.
        Image icon = kit.getImage("lib/application_icon.png");
        getFrame().setIconImage(icon);
        initComponents();
        // From here on, tab change events run the full tabMainStateChanged logic.
        compInitialized = true;
        lang.translateComponent(getFrame());

        periodEnabled = props.getProperty("period.enabled", periodEnabled);
        periodHours = props.getProperty("period.hours", periodHours);
        periodMinutes = props.getProperty("period.minutes", periodMinutes);
        Date now = new Date();
        // If no read was ever stored, lastRead defaults to now. The first periodic read then waits
        // a full period instead of firing as soon as the link comes up.
        lastRead = props.getProperty("period.lastRead", now.getTime());

        chkPeriodic.setSelected(periodEnabled);
        // The spinner models limit hours to 0..24 and minutes to 0..59. These calls replace the
        // initial 0 values set in initComponents.
        spnHours.setValue(new Integer(periodHours));
        spnMins.setValue(new Integer(periodMinutes));

        // read application name from resources:
        ApplicationContext context = Application.getInstance().getContext();
        ResourceMap res = context.getResourceMap(ModbusMasterApp.class);
        // The title joins two resource strings with a space, for example "Title" and "1.0" give
        // "Title 1.0".
        String appName = res.getString("Application.title") + " " + res.getString("Application.version");
        getFrame().setTitle(appName);

        // get last position and size from properties:
        getFrame().addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // A fixed default size of 890x620 is applied first. Then the placement stored
                // under "pos.MainFrame", which quit() writes, is restored over it.
                Dimension dim = new Dimension(890, 620);
                getFrame().setSize(dim);
                props.restoreFramePos("pos.MainFrame", getFrame());

            }
        });

        // back system close button:
        getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Because the default close operation does nothing, the system close button goes through
        // quit(), which saves the window and period settings before the application exits.
        getFrame().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });



        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // One-shot timer that blanks the status message after the resource-defined timeout.
        // restart() on each new message pushes the blanking back.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);

        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Each of the 15 slots is loaded from a key "StatusBar.busyIcons[i]", so the resources
        // must define indices 0 to 14.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }

        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cycles through the animation frames and wraps around, for example index 14
                // becomes (14+1)%15 = 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps the application framework's task events onto the status bar. "started" starts the
        // animation and an indeterminate bar, "done" restores the idle icon and hides the bar,
        // "message" shows text that the message timer later clears, and "progress" switches the
        // bar to a determinate value.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // Only starts the animation if it is not already running, so overlapping tasks
                    // do not reset the frame index.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The new value is unboxed from Integer, so a non-Integer progress value would
                    // fail the cast.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // The thread is started last and at minimum priority. It polls the engine every few tens
        // of milliseconds for the lifetime of the view.
        IdleProcess idleProc = new IdleProcess(); // do the maintenance of commengine and other idle actions ...
        idleProc.setName("IdleProcess");
        idleProc.setPriority(Thread.MIN_PRIORITY);
        idleProc.start();
    }

    /**
     * Shows a modal option dialog and returns the index of the chosen option, or -1 when the
     * dialog is closed without a choice. A throwaway frame serves as owner, and both are disposed
     * once setVisible returns, since the modal dialog blocks until it is closed. The loop does not
     * break, so with duplicate options the last matching index wins.
     */
    public static int optionDialog(String prompt, String title, Object options[]) {
        JOptionPane pane = new JOptionPane(prompt);
        pane.setOptions(options);
        JFrame owner = new JFrame();
        JDialog dialog = pane.createDialog(owner, title);
        dialog.setVisible(true);
        dialog.dispose();
        owner.dispose();

        Object obj = pane.getValue();
        int result = -1;

        for (int k = 0; k < options.length; k++) {
            if (options[k].equals(obj)) {
                result = k;
            }
        }
        return result;
    }

    public static boolean yesNoDialog(String prompt, String title) {
        // The yes option is placed first, so index 0 means yes. Closing the dialog returns -1,
        // which yesNoDialog reports as false.
        Object[] options = new String[]{StrDep.loc(StrDep.yes), StrDep.loc(StrDep.no)};
        return (optionDialog(prompt, title, options) == 0);
    }

    @Action
    public void showAboutBox() {
        // The about box is created once on first use, centred on the main frame, and then reused.
        if (aboutBox == null) {
            JFrame mainFrame = ModbusMasterApp.getApplication().getMainFrame();
            aboutBox = new ModbusMasterAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        ModbusMasterApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        tabMain = new javax.swing.JTabbedPane();
        sclMonitor = new javax.swing.JScrollPane();
        pnlCenterer = new javax.swing.JPanel();
        pnlMonitorFlow = new javax.swing.JPanel();
        pnlMonitor = new javax.swing.JPanel();
        sclConfiguration = new javax.swing.JScrollPane();
        pnlConfigurationFlow = new javax.swing.JPanel();
        pnlConfigurazione = new javax.swing.JPanel();
        pnlLogger = new javax.swing.JPanel();
        sclLogger = new javax.swing.JScrollPane();
        txtLogger = new javax.swing.JTextArea();
        spnLog = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        pnlTitle = new javax.swing.JPanel();
        pnlHdrLeft = new javax.swing.JPanel();
        lblTitle = new javax.swing.JLabel();
        pnlHdrRight = new javax.swing.JPanel();
        lblLogo = new javax.swing.JLabel();
        pnlMenu = new javax.swing.JPanel();
        pnlConfMenu = new javax.swing.JPanel();
        btnLoadConf = new javax.swing.JButton();
        btnSaveConf = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        pnlLoggerMenu = new javax.swing.JPanel();
        btnRead = new javax.swing.JButton();
        chkPeriodic = new javax.swing.JCheckBox();
        spnHours = new javax.swing.JSpinner();
        lblHh = new javax.swing.JLabel();
        spnMins = new javax.swing.JSpinner();
        lblm = new javax.swing.JLabel();
        btnExportLog = new javax.swing.JButton();
        btnEmpty = new javax.swing.JButton();
        pnlBlank = new javax.swing.JPanel();
        pnlSystemLog = new javax.swing.JPanel();
        btnSaveToSysEvents = new javax.swing.JButton();
        btnSysEventsClear = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        pnlLinkStatus = new javax.swing.JPanel();
        lblLinkStatusIcon = new javax.swing.JLabel();
        lblLinkStatus = new javax.swing.JLabel();
        pnlProgress = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        statusAnimationLabel = new javax.swing.JLabel();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        // Tabs sit at the bottom. Each tab's title and icon come from the resource map, keyed by
        // the tab component's name.
        tabMain.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);
        tabMain.setMinimumSize(new java.awt.Dimension(0, 0));
        tabMain.setName("tabMain"); // NOI18N
        tabMain.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabMainStateChanged(evt);
            }
        });

        sclMonitor.setName("sclMonitor"); // NOI18N
        sclMonitor.setOpaque(false);

        pnlCenterer.setName("pnlCenterer"); // NOI18N

        pnlMonitorFlow.setName("pnlMonitorFlow"); // NOI18N

        pnlMonitor.setName("pnlMonitor"); // NOI18N
        pnlMonitor.setOpaque(false);
        // Monitor editors added by populateContainer are stacked vertically in this panel.
        pnlMonitor.setLayout(new javax.swing.BoxLayout(pnlMonitor, javax.swing.BoxLayout.Y_AXIS));

        org.jdesktop.layout.GroupLayout pnlMonitorFlowLayout = new org.jdesktop.layout.GroupLayout(pnlMonitorFlow);
        pnlMonitorFlow.setLayout(pnlMonitorFlowLayout);
        pnlMonitorFlowLayout.setHorizontalGroup(
            pnlMonitorFlowLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMonitorFlowLayout.createSequentialGroup()
                .add(pnlMonitor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 661, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );
        pnlMonitorFlowLayout.setVerticalGroup(
            pnlMonitorFlowLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMonitor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
        );

        pnlCenterer.add(pnlMonitorFlow);

        sclMonitor.setViewportView(pnlCenterer);

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().getResourceMap(ModbusMasterView.class);
        // The resource map is built for ModbusMasterView.class, so tab titles and icons are looked
        // up in this view's resource bundle.
        tabMain.addTab(resourceMap.getString("sclMonitor.TabConstraints.tabTitle"), resourceMap.getIcon("sclMonitor.TabConstraints.tabIcon"), sclMonitor); // NOI18N

        sclConfiguration.setName("sclConfiguration"); // NOI18N
        sclConfiguration.setOpaque(false);

        pnlConfigurationFlow.setName("pnlConfigurationFlow"); // NOI18N

        pnlConfigurazione.setName("pnlConfigurazione"); // NOI18N
        pnlConfigurazione.setOpaque(false);
        // Two columns and as many rows as needed, so configuration editors fill left to right and
        // then wrap to a new row.
        pnlConfigurazione.setLayout(new java.awt.GridLayout(0, 2));
        pnlConfigurationFlow.add(pnlConfigurazione);

        sclConfiguration.setViewportView(pnlConfigurationFlow);

        tabMain.addTab(resourceMap.getString("sclConfiguration.TabConstraints.tabTitle"), resourceMap.getIcon("sclConfiguration.TabConstraints.tabIcon"), sclConfiguration); // NOI18N

        pnlLogger.setName("pnlLogger"); // NOI18N
        pnlLogger.setOpaque(false);
        pnlLogger.setLayout(new java.awt.BorderLayout());

        sclLogger.setName("sclLogger"); // NOI18N

        txtLogger.setColumns(20);
        // The device logger text is read-only. It is filled only by update() and cleared by
        // btnEmptyActionPerformed.
        txtLogger.setEditable(false);
        txtLogger.setRows(5);
        txtLogger.setName("txtLogger"); // NOI18N
        sclLogger.setViewportView(txtLogger);

        pnlLogger.add(sclLogger, java.awt.BorderLayout.CENTER);

        tabMain.addTab(resourceMap.getString("pnlLogger.TabConstraints.tabTitle"), resourceMap.getIcon("pnlLogger.TabConstraints.tabIcon"), pnlLogger); // NOI18N

        spnLog.setName("spnLog"); // NOI18N
        spnLog.setOpaque(false);

        txtLog.setColumns(20);
        // The system log wraps lines and, unlike the logger area, stays editable.
        txtLog.setLineWrap(true);
        txtLog.setRows(5);
        txtLog.setBorder(null);
        txtLog.setName("txtLog"); // NOI18N
        spnLog.setViewportView(txtLog);

        tabMain.addTab(resourceMap.getString("spnLog.TabConstraints.tabTitle"), resourceMap.getIcon("spnLog.TabConstraints.tabIcon"), spnLog); // NOI18N

        mainPanel.add(tabMain, java.awt.BorderLayout.CENTER);

        pnlTitle.setBackground(new java.awt.Color(255, 255, 255));
        pnlTitle.setMinimumSize(new java.awt.Dimension(0, 0));
        pnlTitle.setName("pnlTitle"); // NOI18N
        pnlTitle.setLayout(new java.awt.BorderLayout());

        pnlHdrLeft.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        pnlHdrLeft.setName("pnlHdrLeft"); // NOI18N
        pnlHdrLeft.setOpaque(false);
        // The title label sits in a card layout with a single card, so it fills the left header
        // area.
        pnlHdrLeft.setLayout(new java.awt.CardLayout());

        lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getStyle() | java.awt.Font.BOLD, lblTitle.getFont().getSize()+9));
        lblTitle.setName("lblTitle"); // NOI18N
        lblTitle.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblTitleMouseClicked(evt);
            }
        });
        pnlHdrLeft.add(lblTitle, "card2");

        pnlTitle.add(pnlHdrLeft, java.awt.BorderLayout.WEST);

        pnlHdrRight.setName("pnlHdrRight"); // NOI18N
        pnlHdrRight.setOpaque(false);
        pnlHdrRight.setLayout(new java.awt.CardLayout());

        lblLogo.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblLogo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        lblLogo.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        lblLogo.setName("lblLogo"); // NOI18N
        lblLogo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblLogo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblLogoMouseClicked(evt);
            }
        });
        pnlHdrRight.add(lblLogo, "card2");

        pnlTitle.add(pnlHdrRight, java.awt.BorderLayout.EAST);

        pnlMenu.setName("pnlMenu"); // NOI18N
        pnlMenu.setOpaque(false);
        // The header button strip is a card layout. tabMainStateChanged picks card2 (configuration
        // buttons), card3 (logger buttons), card4 (blank) or card5 (system log buttons).
        pnlMenu.setLayout(new java.awt.CardLayout());

        pnlConfMenu.setName("pnlConfMenu"); // NOI18N
        pnlConfMenu.setOpaque(false);
        pnlConfMenu.setLayout(new java.awt.GridBagLayout());

        btnLoadConf.setName("btnLoadConf"); // NOI18N
        btnLoadConf.setOpaque(false);
        btnLoadConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadConfActionPerformed(evt);
            }
        });
        pnlConfMenu.add(btnLoadConf, new java.awt.GridBagConstraints());

        btnSaveConf.setName("btnSaveConf"); // NOI18N
        btnSaveConf.setOpaque(false);
        btnSaveConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveConfActionPerformed(evt);
            }
        });
        pnlConfMenu.add(btnSaveConf, new java.awt.GridBagConstraints());

        btnExport.setName("btnExport"); // NOI18N
        btnExport.setOpaque(false);
        btnExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });
        pnlConfMenu.add(btnExport, new java.awt.GridBagConstraints());

        pnlMenu.add(pnlConfMenu, "card2");

        pnlLoggerMenu.setName("pnlLoggerMenu"); // NOI18N
        pnlLoggerMenu.setOpaque(false);
        pnlLoggerMenu.setLayout(new java.awt.GridBagLayout());

        btnRead.setName("btnRead"); // NOI18N
        btnRead.setOpaque(false);
        btnRead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReadActionPerformed(evt);
            }
        });
        pnlLoggerMenu.add(btnRead, new java.awt.GridBagConstraints());

        chkPeriodic.setName("chkPeriodic"); // NOI18N
        chkPeriodic.setOpaque(false);
        chkPeriodic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPeriodicActionPerformed(evt);
            }
        });
        pnlLoggerMenu.add(chkPeriodic, new java.awt.GridBagConstraints());

        // Hours may range from 0 to 24 and minutes (below) from 0 to 59. IdleProcess turns the two
        // values into the read period.
        spnHours.setModel(new javax.swing.SpinnerNumberModel(0, 0, 24, 1));
        spnHours.setFocusable(false);
        spnHours.setName("spnHours"); // NOI18N
        pnlLoggerMenu.add(spnHours, new java.awt.GridBagConstraints());

        lblHh.setName("lblHh"); // NOI18N
        pnlLoggerMenu.add(lblHh, new java.awt.GridBagConstraints());

        spnMins.setModel(new javax.swing.SpinnerNumberModel(0, 0, 59, 1));
        spnMins.setFocusable(false);
        spnMins.setName("spnMins"); // NOI18N
        pnlLoggerMenu.add(spnMins, new java.awt.GridBagConstraints());

        lblm.setName("lblm"); // NOI18N
        pnlLoggerMenu.add(lblm, new java.awt.GridBagConstraints());

        btnExportLog.setName("btnExportLog"); // NOI18N
        btnExportLog.setOpaque(false);
        btnExportLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportLogActionPerformed(evt);
            }
        });
        pnlLoggerMenu.add(btnExportLog, new java.awt.GridBagConstraints());

        btnEmpty.setName("btnEmpty"); // NOI18N
        btnEmpty.setOpaque(false);
        btnEmpty.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEmptyActionPerformed(evt);
            }
        });
        pnlLoggerMenu.add(btnEmpty, new java.awt.GridBagConstraints());

        pnlMenu.add(pnlLoggerMenu, "card3");

        pnlBlank.setName("pnlBlank"); // NOI18N
        pnlBlank.setOpaque(false);
        pnlMenu.add(pnlBlank, "card4");

        pnlSystemLog.setName("pnlSystemLog"); // NOI18N
        pnlSystemLog.setOpaque(false);
        pnlSystemLog.setLayout(new java.awt.GridBagLayout());

        btnSaveToSysEvents.setName("btnSaveToSysEvents"); // NOI18N
        btnSaveToSysEvents.setOpaque(false);
        btnSaveToSysEvents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveToSysEventsActionPerformed(evt);
            }
        });
        pnlSystemLog.add(btnSaveToSysEvents, new java.awt.GridBagConstraints());

        btnSysEventsClear.setName("btnSysEventsClear"); // NOI18N
        btnSysEventsClear.setOpaque(false);
        btnSysEventsClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSysEventsClearActionPerformed(evt);
            }
        });
        pnlSystemLog.add(btnSysEventsClear, new java.awt.GridBagConstraints());

        pnlMenu.add(pnlSystemLog, "card5");

        pnlTitle.add(pnlMenu, java.awt.BorderLayout.CENTER);

        mainPanel.add(pnlTitle, java.awt.BorderLayout.NORTH);

        // Injects the resource values (texts, icons, tooltips) into the components of the main
        // panel, matched by the component names set above.
        resourceMap.injectComponents(mainPanel);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setName("fileMenu"); // NOI18N

        // Menu items are bound to this view's @Action methods by name, so renaming
        // showConfigurationDialog, quit or showAboutBox breaks these lookups.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().getActionMap(ModbusMasterView.class, this);
        jMenuItem1.setAction(actionMap.get("showConfigurationDialog")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        fileMenu.add(jMenuItem1);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        resourceMap.injectComponents(menuBar);

        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setLayout(new java.awt.BorderLayout(3, 3));

        statusPanelSeparator.setMaximumSize(null);
        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N
        statusPanel.add(statusPanelSeparator, java.awt.BorderLayout.NORTH);

        statusMessageLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        statusPanel.add(statusMessageLabel, java.awt.BorderLayout.CENTER);

        pnlLinkStatus.setName("pnlLinkStatus"); // NOI18N
        pnlLinkStatus.setLayout(new java.awt.BorderLayout(3, 0));

        lblLinkStatusIcon.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        lblLinkStatusIcon.setName("lblLinkStatusIcon"); // NOI18N
        pnlLinkStatus.add(lblLinkStatusIcon, java.awt.BorderLayout.WEST);

        lblLinkStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        lblLinkStatus.setName("lblLinkStatus"); // NOI18N
        pnlLinkStatus.add(lblLinkStatus, java.awt.BorderLayout.CENTER);

        statusPanel.add(pnlLinkStatus, java.awt.BorderLayout.WEST);

        pnlProgress.setName("pnlProgress"); // NOI18N
        pnlProgress.setLayout(new java.awt.BorderLayout(3, 0));

        progressBar.setMaximumSize(null);
        progressBar.setMinimumSize(null);
        progressBar.setName("progressBar"); // NOI18N
        pnlProgress.add(progressBar, java.awt.BorderLayout.WEST);

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N
        pnlProgress.add(statusAnimationLabel, java.awt.BorderLayout.EAST);

        statusPanel.add(pnlProgress, java.awt.BorderLayout.EAST);

        resourceMap.injectComponents(statusPanel);

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on every tab change and, with a null event, from requestCurrentPage. With unconfirmed
     * configuration changes it asks before leaving. If the user declines, it reselects the
     * configuration tab; that call re-enters this method, finds the configuration tab selected and
     * passes the check, so there is no loop. If the user accepts, the changes are dropped. It then
     * updates the header title, clears any polling request, chooses the header card and queues
     * reads of the selected group.
     */
    private void tabMainStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabMainStateChanged
        if (confModified && !tabMain.getSelectedComponent().equals(sclConfiguration)) {
            if (!yesNoDialog(StrDep.loc(StrDep.sureToLoseChanges), StrDep.loc(StrDep.sure))) {
                tabMain.setSelectedComponent(sclConfiguration);
                return;
            }
            confModified = false;
        }

        int i = tabMain.getSelectedIndex();
        String title = tabMain.getTitleAt(i);
        lblTitle.setText(title);

        // clear a request in progress for a possible sequential page selection
        engine.resetPollingRequest();

        // CardLayout.show sets visibility on its cards, so hiding the configuration buttons here
        // is undone only when card2 is shown below.
        pnlConfMenu.setVisible(false);

        // check if the system is ready for manage tab selection:
        if (!compInitialized) {
            // During construction the method stops here, after the title and polling reset, so no
            // card is switched and no request is queued.
            return;
        }
        CardLayout cl = (CardLayout) pnlMenu.getLayout();
        // The blank card is the default. It stays up for every tab when no device is known yet.
        cl.show(pnlMenu, "card4");

        Vector<ProcVariable> procVars = null;
        if (engine.getDevice() != null) {
            if (tabMain.getSelectedComponent().equals(sclMonitor)) {
                // The group names "Monitor" and "Configuration" must match the groups that
                // populateContainer uses to build the editors.
                engine.addProcVarReq(engine.getDevice().getGroup("Monitor"));
                // Wait mode hides the button strip until IdleProcess sees both request queues
                // empty and ends wait mode.
                setStatusBarWaitMode(true);
            } else if (tabMain.getSelectedComponent().equals(sclConfiguration)) {
                engine.addProcVarReq(engine.getDevice().getGroup("Configuration"));
                setStatusBarWaitMode(true);
                cl.show(pnlMenu, "card2");
            } else if (tabMain.getSelectedComponent().equals(pnlLogger)) {
                cl.show(pnlMenu, "card3");
            } else if (tabMain.getSelectedComponent().equals(spnLog)) {
                cl.show(pnlMenu, "card5");
            }
        }

    }//GEN-LAST:event_tabMainStateChanged

    /**
     * Opens a fixed web address in the default browser. Any failure, such as missing desktop
     * support, is ignored and nothing is shown.
     */
    private void lblLogoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblLogoMouseClicked
        try {
            URI uri = new URI("http://www.vendor.example/");
            java.awt.Desktop.getDesktop().browse(uri);
        } catch (Exception ex) {
        }
    }//GEN-LAST:event_lblLogoMouseClicked
    SerialPort sp = null;
    int t = 0;
    javax.swing.JButton btnEmpty;
    javax.swing.JButton btnExport;
    javax.swing.JButton btnExportLog;
    javax.swing.JButton btnLoadConf;
    javax.swing.JButton btnRead;
    javax.swing.JButton btnSaveConf;
    javax.swing.JButton btnSaveToSysEvents;
    javax.swing.JButton btnSysEventsClear;
    javax.swing.JCheckBox chkPeriodic;
    javax.swing.JMenuItem jMenuItem1;
    javax.swing.JLabel lblHh;
    javax.swing.JLabel lblLinkStatus;
    javax.swing.JLabel lblLinkStatusIcon;
    javax.swing.JLabel lblLogo;
    javax.swing.JLabel lblTitle;
    javax.swing.JLabel lblm;
    javax.swing.JPanel mainPanel;
    javax.swing.JMenuBar menuBar;
    javax.swing.JPanel pnlBlank;
    javax.swing.JPanel pnlCenterer;
    javax.swing.JPanel pnlConfMenu;
    javax.swing.JPanel pnlConfigurationFlow;
    javax.swing.JPanel pnlConfigurazione;
    javax.swing.JPanel pnlHdrLeft;
    javax.swing.JPanel pnlHdrRight;
    javax.swing.JPanel pnlLinkStatus;
    javax.swing.JPanel pnlLogger;
    javax.swing.JPanel pnlLoggerMenu;
    javax.swing.JPanel pnlMenu;
    javax.swing.JPanel pnlMonitor;
    javax.swing.JPanel pnlMonitorFlow;
    javax.swing.JPanel pnlProgress;
    javax.swing.JPanel pnlSystemLog;
    javax.swing.JPanel pnlTitle;
    javax.swing.JProgressBar progressBar;
    javax.swing.JScrollPane sclConfiguration;
    javax.swing.JScrollPane sclLogger;
    javax.swing.JScrollPane sclMonitor;
    javax.swing.JSpinner spnHours;
    javax.swing.JScrollPane spnLog;
    javax.swing.JSpinner spnMins;
    javax.swing.JLabel statusAnimationLabel;
    javax.swing.JLabel statusMessageLabel;
    javax.swing.JPanel statusPanel;
    javax.swing.JTabbedPane tabMain;
    javax.swing.JTextArea txtLog;
    javax.swing.JTextArea txtLogger;
    // End of variables declaration//GEN-END:variables
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;

    private void lblTitleMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblTitleMouseClicked
    }//GEN-LAST:event_lblTitleMouseClicked

    /**
     * Loads a .cfg property file and queues a write for every entry whose key matches a device
     * parameter name; other keys are ignored. A returned name ending in "null" is treated as a
     * cancelled dialog and nothing happens.
     */
    private void btnLoadConfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLoadConfActionPerformed
        String loadFn = FileSystemDialogs.loadFile(getFrame(), StrDep.loc(StrDep.loadConfFromFile), ".", "*.cfg");
        if (loadFn.endsWith("null")) {
            return;
        }
        PersistentProperties pp = new PersistentProperties(loadFn);
        if (pp != null) {
            pp.load();
            Device device = engine.getDevice();
            // manage a request for every loaded parameter:
            Enumeration en = pp.getProperties().keys();
            while (en.hasMoreElements()) {
                String parName = en.nextElement().toString();
                if (device.params.containsKey(parName)) {
                    ProcVariable pv = device.params.get(parName);
                    String value = pp.getProperty(parName);
                    // setUserValue records a conversion problem in lastException instead of
                    // throwing. Only values accepted this way are queued for writing.
                    pv.setUserValue(value);
                    if (pv.lastException == null) {
                        engine.addProcVarReqToWrite(pv);
                        // A valid entry clears the engine's last exception, and an invalid one
                        // sets a message that joins the parameter's display name with the error.
                        // IdleProcess shows that message in the status bar.
                        engine.setLastException(null);
                    } else {
                        Exception ex = new Exception(pv.getDisplayName() + ": " + pv.lastException.getMessage());
                        engine.setLastException(ex);
                    }
                }
            }
        }
    }//GEN-LAST:event_btnLoadConfActionPerformed

    /**
     * Decides which parameters go into saved and exported configurations: they must be non-null,
     * both readable and writable, hold a value whose status is UPDATE, and not be instantaneous.
     * Saving and exporting both use this check, so both list the same set.
     */
    private boolean enableToSave(ProcVariable pv) {
        boolean ret = pv != null;
        if (ret) {
            ret = pv.writable && pv.readable;
        }
        if (ret) {
            ret = pv.getValueStatus() == ProcVariable.ValueStatus.UPDATE;
        }
        if (ret) {
            ret = !pv.isInstantaneous;
        }
        return ret;
    }

    /**
     * Writes every parameter that passes enableToSave as name=user value into the chosen .cfg
     * file, in the iteration order of the device's parameter map.
     */
    private void btnSaveConfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveConfActionPerformed
        String saveFn = FileSystemDialogs.saveFile(getFrame(), StrDep.loc(StrDep.saveConfToFile), ".", "*.cfg");
        if (saveFn.endsWith("null")) {
            return;
        }
        PersistentProperties pp = new PersistentProperties(saveFn);
        // Auto-store is turned off so the file is written once by store() after all properties are
        // set, not after each one.
        pp.setAutoStore(false); // do not store until requested
        if (pp != null) {
            Device device = engine.getDevice();
            Iterator it = device.params.keySet().iterator();
            while (it.hasNext()) {
                ProcVariable pv = device.params.get(it.next());
                if (enableToSave(pv)) {
                    pp.setProperty(pv.name, pv.getUserValue());
                }

            }
            // store() reports failure by returning false, which shows the localised write error.
            if (!pp.store()) { // store configuration file
                JOptionPane.showMessageDialog(pnlConfMenu, StrDep.loc(StrDep.errorsInWriteFileAttempt));
            }
        }
    }//GEN-LAST:event_btnSaveConfActionPerformed

    /**
     * Exports the same parameter set as the .cfg save to an .xls sheet. Column 0 stays empty, and
     * columns 1 and 2 are 50 characters wide. The row index y starts at 2 for a fixed header line,
     * 3 for the window title, 4 for the current tab title, then y+=3 gives 7 for the column
     * headings and y+=2 gives 9 for the first parameter row.
     */
    private void btnExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportActionPerformed
        String saveFn = FileSystemDialogs.saveFile(getFrame(), StrDep.loc(StrDep.exportConfToXlsFile), ".", "*.xls");
        if (saveFn.endsWith("null")) {
            return;
        }
        // create xls file
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook;
        try {
            // If the workbook cannot be created, the error dialog is shown and nothing is written.
            workbook = Workbook.createWorkbook(new File(saveFn), ws);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pnlConfMenu, StrDep.loc(StrDep.errorsInWriteFileAttempt));
            return;
        }
        WritableSheet sheet = workbook.createSheet(StrDep.loc(StrDep.exportedConfiguration), 0);
        // set column widths:
        sheet.setColumnView(1, 50);
        sheet.setColumnView(2, 50);

        try {
            int y = 2;
            Label lbl = new Label(1, y, "Acme Instruments Inc.");
            sheet.addCell(lbl);
            y++;
            lbl = new Label(1, y, getFrame().getTitle());
            sheet.addCell(lbl);
            y++;
            int i = tabMain.getSelectedIndex();
            String title = tabMain.getTitleAt(i);
            lbl = new Label(1, y, title);
            sheet.addCell(lbl);
            y += 3;
            lbl = new Label(1, y, StrDep.loc(StrDep.parameter));
            sheet.addCell(lbl);
            lbl = new Label(2, y, StrDep.loc(StrDep.value));
            sheet.addCell(lbl);

            Device device = engine.getDevice();
            Iterator it = device.params.keySet().iterator();
            y += 2;
            while (it.hasNext()) {
                ProcVariable pv = device.params.get(it.next());
                if (enableToSave(pv)) {
                    lbl = new Label(1, y, pv.name);
                    sheet.addCell(lbl);
                    lbl = new Label(2, y, pv.getUserValue());
                    sheet.addCell(lbl);
                    // y only advances for parameters that are written, so the data rows are
                    // contiguous from row 9 on.
                    y++;
                }

            }
            workbook.write();
            workbook.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(pnlConfMenu, StrDep.loc(StrDep.errorsInWriteFileAttempt));
        }

    }//GEN-LAST:event_btnExportActionPerformed

    /**
     * Queues reads of the ten parameters Log1..Log10. When the log values change, the results come
     * back through update(), which merges them into the logger and sends the reset command.
     */
    private void btnReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnReadActionPerformed
        Device dev = engine.getDevice();
        // plans reading of log parameters:
        for (int i = 1; i <= 10; i++) {
            String pname = "Log" + Integer.toString(i);
            ProcVariable pv = dev.params.get(pname);
            engine.addProcVarReq(pv);
        }
    }//GEN-LAST:event_btnReadActionPerformed

    private void chkPeriodicActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkPeriodicActionPerformed
        // Only the flag changes here. IdleProcess reads it on each cycle to decide whether to
        // schedule reads.
        periodEnabled = chkPeriodic.isSelected();
    }//GEN-LAST:event_chkPeriodicActionPerformed

    /**
     * Exports the device log file to an .xls sheet with the same header layout as the
     * configuration export: headings on row 7 and log lines from row 9.
     */
    private void btnExportLogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportLogActionPerformed
        // store the .xls file
        String saveFn = FileSystemDialogs.saveFile(getFrame(), StrDep.loc(StrDep.exportConfToXlsFile), ".", "*.xls");
        if (saveFn.endsWith("null")) {
            return;
        }
        // create xls file
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook;
        try {
            workbook = Workbook.createWorkbook(new File(saveFn), ws);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pnlConfMenu, StrDep.loc(StrDep.errorsInWriteFileAttempt));
            return;
        }
        WritableSheet sheet = workbook.createSheet(StrDep.loc(StrDep.exportedLogger), 0);
        // set column widths:
        sheet.setColumnView(1, 50);
        sheet.setColumnView(2, 50);

        try {
            int y = 2;
            Label lbl = new Label(1, y, "Acme Instruments Inc.");
            sheet.addCell(lbl);
            y++;
            lbl = new Label(1, y, getFrame().getTitle());
            sheet.addCell(lbl);
            y++;
            int i = tabMain.getSelectedIndex();
            String title = tabMain.getTitleAt(i);
            lbl = new Label(1, y, title);
            sheet.addCell(lbl);
            y += 3;
            lbl = new Label(1, y, StrDep.loc(StrDep.logTime));
            sheet.addCell(lbl);
            lbl = new Label(2, y, StrDep.loc(StrDep.logEvent));
            sheet.addCell(lbl);

            // write from log file
            try {
                File file = new File(engine.getDevice().getLogFileName());
                BufferedReader input = new BufferedReader(new FileReader(file));
                try {
                    String line = null;
                    y += 2;
                    while ((line = input.readLine()) != null) {
                        // Lines of 16 characters or fewer are skipped. Longer lines are split into
                        // characters 0..13 as the time and characters from index 17 on as the
                        // event. For a 20-character line, characters 14-16 are dropped and the
                        // event column gets characters 17-19.
                        if (line.length() > 16) {
                            lbl = new Label(1, y, line.substring(0, 14));
                            sheet.addCell(lbl);
                            lbl = new Label(2, y, line.substring(17, line.length()));
                            sheet.addCell(lbl);
                            y++;
                        }
                    }
                } finally {
                    input.close();
                }
            } catch (IOException ex) {
                // A failure to read the log file is only printed to standard error. The workbook
                // is still written, with headers and no log rows.
                ex.printStackTrace();
            }
            workbook.write();
            workbook.close();

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(pnlLoggerMenu, StrDep.loc(StrDep.errorsInWriteFileAttempt));
        }
    }//GEN-LAST:event_btnExportLogActionPerformed

    /**
     * After confirmation, clears the logger text area and overwrites the device log file with an
     * empty string. Each step is recorded in the system log.
     */
    private void btnEmptyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEmptyActionPerformed
        if (yesNoDialog(StrDep.loc(StrDep.sureToEmptyLogger), StrDep.loc(StrDep.sure))) {
            log("Clean-up logger archive");
            txtLogger.setText("");
            try {
                FileSystemDialogs.stringToTextFile(engine.getDevice().getLogFileName(), "");
                log("Log file saved");
            } catch (Exception e) {
                log("Error on attempt to save log file '" + engine.getDevice().getLogFileName() + "' - " + e.getMessage());
            }
        }
    }//GEN-LAST:event_btnEmptyActionPerformed

    private void btnSaveToSysEventsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveToSysEventsActionPerformed
        // Saves the full system log text to a file. The chooser suggests "debug.dbg", and a name
        // ending in "null" means no file is written.
        String saveFn = FileSystemDialogs.saveFile(getFrame(), StrDep.loc(StrDep.saveConfToFile), ".", "debug.dbg");
        if (!saveFn.endsWith("null")) {
            try {
                FileSystemDialogs.stringToTextFile(saveFn, txtLog.getText());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(pnlSystemLog, StrDep.loc(StrDep.errorsInWriteFileAttempt));
            }
        }
    }//GEN-LAST:event_btnSaveToSysEventsActionPerformed

    private void btnSysEventsClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSysEventsClearActionPerformed
        // The clearing is logged again after the text area is emptied, so the system log never
        // starts out blank after a reset.
        if (yesNoDialog(StrDep.loc(StrDep.sureToEmptySysLog), StrDep.loc(StrDep.sure))) {
            log("Clean-up system log");
            txtLog.setText("");
            log("System log cleared by user.");
        }
    }//GEN-LAST:event_btnSysEventsClearActionPerformed

    /**
     * Called to request fresh data for the current page
     */
    public void requestCurrentPage() {
        // Resetting the flag first skips the "lose changes" prompt. The tab handler then re-queues
        // reads for the page in view; it never uses its event argument, so null is fine.
        confModified = false;
        tabMainStateChanged(null);
    }

    /**
     * Log text in the system logger window.
     *
     * @param text : string to append at the log.
     */
    public void log(String text) {
        // Each entry is the current date and time in the default locale's format, then ": ", the
        // text and the platform line separator.
        Date now = new Date();
        DateFormat df = DateFormat.getDateTimeInstance();
        txtLog.append(df.format(now) + ": ");
        txtLog.append(text);
        txtLog.append(System.getProperty("line.separator"));
    }

    /**
     * Formatting overload: for example log("%d words", 3) appends "3 words".
     */
    public void log(String strFormat, Object... args) {
        log(String.format(strFormat, args));
    }

    /**
     * Standalone serial test, separate from CommEngine. It opens its own RTU connection on the
     * configured port (default COM1) at 9600 baud, 8 data bits, no parity, 1 stop bit, reads 3
     * input registers from reference 400 of unit 1 and logs each word. It also sets the global
     * ModbusCoupler unit ID to 1.
     */
    @Action
    public void doTest() {
        SerialConnection con = null;
        ModbusSerialTransaction trans = null;
        ReadInputRegistersRequest req = null;
        ReadInputRegistersResponse res = null;
        int unitid = 1;
        int ref = 400;
        int count = 3;
        int repeat = 1;

        String portname = props.getProperty("com.comPort", "COM1");
        ModbusCoupler.getReference().setUnitID(1);

        SerialParameters params = new SerialParameters();
        params.setPortName(portname);
        params.setBaudRate(9600);
        params.setDatabits(8);
        params.setParity("None");
        params.setStopbits(1);
        params.setEncoding("rtu");
        params.setEcho(false);

        con = new SerialConnection(params);
        try {
            // An open failure is only logged. The transaction still runs, so its errors and a
            // missing response also end up in the system log.
            con.open();
        } catch (Exception ex) {
            log(ex.getMessage());
        }

        req = new ReadInputRegistersRequest(ref, count);
        req.setUnitID(unitid);
        req.setHeadless();
        trans = new ModbusSerialTransaction(con);
        trans.setRequest(req);
        int k = 0;
        do {
            try {
                trans.execute();
            } catch (ModbusIOException ex) {
                log(ex.getMessage());
            } catch (ModbusSlaveException ex) {
                log(ex.getMessage());
            } catch (ModbusException ex) {
                log(ex.getMessage());
            }
            // After a failed execute the response may be null, which takes the branch that logs a
            // fixed text.
            res = (ReadInputRegistersResponse) trans.getResponse();

            if (res != null) {
                for (int n = 0; n < res.getWordCount(); n++) {
                    log("Word " + n + "=" + res.getRegisterValue(n));
                }
            } else {
                log("Nessuna risposta.");
            }
        } while (++k < repeat);
        con.close();
    }

    @Action
    public void testEnumSerialPorts() {
        // Logs every port known to the javax.comm driver, with its name and a readable port type.
        log("Enumera_porte:");
        Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
        while (portEnum.hasMoreElements()) {
            CommPortIdentifier portIdentifier = (CommPortIdentifier) portEnum.nextElement();
            log(portIdentifier.getName() + " - " + CommPortUtils.getPortTypeName(portIdentifier.getPortType()));
        }
        log("Finita enumerazione.");
    }
    /**
     * Frames of the busy animation, filled from the resources in the constructor. Both the task
     * monitor listener and setStatusBarWaitMode step through them.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    private JDialog aboutBox;

    /**
     * Drains all pending engine requests, stops the engine, shows the modal configuration dialog,
     * and after it closes reconfigures the application and restarts the engine.
     */
    @Action
    public void showConfigurationDialog() {
        // clear all pending request to modbus:
        while (!engine.getRequestsQueue().isEmpty() || !engine.getRequestsToWriteQueue().isEmpty()) {
            try {
                engine.setAbortRequested(true);
                engine.getRequestsQueue().clear();
                engine.getRequestsToWriteQueue().clear();
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
        // stop current communication:
        if (engine != null) {
            engine.stopEngine();
        }
        // declare and show the configuration dialog:
        ConfigurationDialog cfgDlg = new ConfigurationDialog(null, true);
        // The dialog is modal (second argument true), so the reconfigure step below runs only
        // after the user closes it.
        ModbusMasterApp.getApplication().show(cfgDlg);
        // align parameters to runtime status for .props and com engine:
        if (engine != null) {
            ModbusMasterApp app = ModbusMasterApp.getApplication();
            app.configure();
            // The abort flag must be cleared before restarting, or the engine would go on seeing
            // the abort request from the draining loop.
            engine.setAbortRequested(false);
            engine.startEngine();
        }

    }

    /**
     * Opens a file chooser with a FindAccessory attached and logs the absolute path of the file
     * the user approves.
     */
    @Action
    public void testParametro() {
        JFileChooser fc = new JFileChooser();
        FindAccessory fa = new FindAccessory(fc);
        fa.register(fc);
        int r = fc.showOpenDialog(getFrame());
        if (r == JFileChooser.APPROVE_OPTION) {
            String name = fc.getSelectedFile().getAbsolutePath();
            log(name);
        }
    }

    @Action
    public void debug() {
    }

    @Action
    public void testEngine() {
        // Starts the engine only when it is not already in the RUN state.
        if (engine.getEngineStatus() != CommEngine.EngineStatus.RUN) {
            engine.startEngine();
        }
    }

    /**
     * Handles notifications from three kinds of source. The engine reports link changes, the log
     * variable reports new log data, and any other ProcVariable is checked for trimmer locking.
     * The exact class test for ProcVariableLog comes before the ancestry test, so log variables
     * are handled by the second branch.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o.equals(engine)) {

            CommEvent ev = (CommEvent) arg;
            if (ev.tag.equals("setLinkStatus")) {
                // if becoming active after an unrecognized connection, go to self requesting page
                CommEngine.LinkStatus status = (CommEngine.LinkStatus) ev.arg;
                // Whenever the link comes back ON_LINE, the current page is requested again, so
                // its editors are refreshed from the device.
                if (status.equals(CommEngine.LinkStatus.ON_LINE)) {
                    requestCurrentPage();
                }
            }

        } else if (o.getClass().equals(ProcVariableLog.class)) {

            ProcVariable.NotifyType nt = (ProcVariable.NotifyType) arg;
            // New log arrived, store at a text edit and in a text file to gather to previous info
            if (nt == ProcVariable.NotifyType.VALUE_CHANGED) {
                log("Device logger read.");
                String text = txtLogger.getText();
                for (int i = 1; i <= 10; i++) {
                    String pname = "Log" + Integer.toString(i);
                    ProcVariable pv = engine.getDevice().params.get(pname);
                    String log = pv.getUserValue();
                    // Values of length 0 or 1 are skipped, and so is any record already found
                    // anywhere in the logger text. Reading the same Log entries twice therefore
                    // adds nothing the second time.
                    if (log.length() > 1 && !text.contains(log)) {
                        text += log;
                        text += System.getProperty("line.separator"); // new line
                        txtLogger.setText(text); // update control
                        log("New log record queued: " + log);
                    }
                }
                // save file:
                try {
                    // The whole merged text, old records included, replaces the log file content,
                    // so the file always matches the logger text area.
                    FileSystemDialogs.stringToTextFile(engine.getDevice().getLogFileName(), text);
                    log("Log file saved");
                } catch (Exception e) {
                    log("Error on attempt to save log file '" + engine.getDevice().getLogFileName() + "' - " + e.getMessage());
                }

                // store the last read date:
                Date now = new Date();
                lastRead = now.getTime();
                // The read time is persisted at once, so the constructor restores it after a
                // restart and the period keeps counting from this read.
                props.setProperty("period.lastRead", lastRead);

                // send the clearing command:
                ProcVariable pv = engine.getDevice().params.get("Reset");
                int[] resetVal = {3};
                // A fixed raw value is written to the "Reset" parameter and queued as a write
                // after each merged log read.
                pv.setRawValue(resetVal);
                log("Send logger reset command (5245h <- 0x0003).");
                engine.addProcVarReqToWrite(pv);
            }

        } else if (Classes.IsAnchestorOf("ProcVariable", o.getClass())) {

            ProcVariable pv = (ProcVariable) o;
            // check changing trimmers position to post a self request if device is compatible:
            if (pv.name.equalsIgnoreCase("Trimmer_pos")) {
                // Acts only on an actual change of the trimmer value to LOCK, and only when the
                // device driver does not declare option.legacyWriteMode as "1". The page is then
                // re-requested only if the configuration tab is shown with unconfirmed changes,
                // which also clears confModified through requestCurrentPage.
                if (!pv.getOldUserValue().equals(pv.getUserValue())) {
                    if (pv.getUserValue().equalsIgnoreCase("LOCK")) 
                        if (!engine.getDevice().getDriverProperty("option.legacyWriteMode").equals("1")) {
                            if (tabMain.getSelectedComponent().equals(sclConfiguration) && confModified) {
                                requestCurrentPage();
                            }
                        }
                }
            }
        }
    }

    // RefreshLinkStatus : GUI update routine for link status
    private void refreshLinkStatus() {
        String res = null;
        String des = null;
        switch (engine.getLinkStatus()) {
            case UNDEF:
                res = "bubble_16.png";
                des = StrDep.loc(StrDep.undefined);
                break;
            case OFF_LINE:
                res = "delete_16.png";
                des = StrDep.loc(StrDep.offLine);
                break;
            case UNRECOGNIZED:
                res = "question 16.png";
                des = StrDep.loc(StrDep.unrecognizedDevice);
                break;
            case ON_LINE:
                res = "connect.png";
                // The localised on-line text takes the device name as its format argument, wrapped
                // as " [name]".
                des = String.format(StrDep.loc(StrDep.onLine), " [" + engine.getDeviceName() + "]");
                break;
        }
        ImageIcon icon = null;
        if (res != null) {
            try {
                // A missing image resource makes the ImageIcon construction fail. The exception is
                // ignored and the label is left without an icon.
                icon = new ImageIcon(getClass().getResource("/modbusmaster/resources/images/" + res));
            } catch (java.lang.Exception e) {
            }
        }
        synchronized (lblLinkStatusIcon) {
            lblLinkStatusIcon.setIcon(icon);
        }
        synchronized (lblLinkStatus) {
            if (des != null) {
                lblLinkStatus.setText(des);
            } else {
                lblLinkStatus.setText("...");
            }
        }
    }
    // End of refreshLinkStatus

    public void setStatusBarWaitMode(boolean waiting) {
        if (waiting) {
            if (pnlMenu.isVisible()) {
                if (!busyIconTimer.isRunning()) {
                    statusAnimationLabel.setIcon(busyIcons[0]);
                    busyIconIndex = 0;
                    busyIconTimer.start();
                }
                progressBar.setVisible(true);
                progressBar.setIndeterminate(true);
                statusMessageLabel.setText(StrDep.loc(StrDep.pleaseWait));
                pnlMenu.setVisible(false);
            }
        } else {
            if (!pnlMenu.isVisible()) {
                busyIconTimer.stop();
                statusAnimationLabel.setIcon(idleIcon);
                progressBar.setVisible(false);
                progressBar.setValue(0);
                statusMessageLabel.setText("");
                pnlMenu.setVisible(true);
            }
        }
    }

    /**
     * Background loop that mirrors engine state onto the window. Each cycle shows the engine's
     * last exception, refreshes the link status, sets wait mode from the two request queues, may
     * start a scheduled log read, and updates the lock hint. Four unconditional 10 ms pauses make
     * each cycle last at least about 40 ms.
     */
    class IdleProcess extends Thread {

        private boolean running = true;

        private void pause() {
            try {
                sleep(10);
            } catch (InterruptedException ex) {
                // An interrupt during a pause ends the loop at the next check of running.
                running = false;
            }
        }

        @Override
        public void run() {
            while (running && engine != null) {
                Exception ex = engine.getLastException();
                if (ex != null) {
                    // The exception is not cleared here, so the same message is shown again on
                    // every cycle until the engine's last exception changes.
                    statusMessageLabel.setText(ex.getMessage());
                }
                pause();
                refreshLinkStatus();
                pause();
                if (engine.getRequestsQueue().isEmpty() && engine.getRequestsToWriteQueue().isEmpty()) {
                    // end wait mode:
                    setStatusBarWaitMode(false);
                } else {
                    // start wait mode:
                    setStatusBarWaitMode(true);
                }
                pause();

                // start a reading session for the loggers if the last read
                // is older than the configured period (hours and minutes)
                if (engine.getLinkStatus().equals(CommEngine.LinkStatus.ON_LINE)) {
                    // Scheduled reads happen only while the link is on line and the button strip
                    // is visible. Wait mode hides the strip, so no new read is queued while
                    // requests are still pending.
                    if (periodEnabled && pnlMenu.isVisible()) {
                        // synchro data from UI
                        periodHours = (Integer) spnHours.getValue();
                        periodMinutes = (Integer) spnMins.getValue();
                        // For example, 1 hour and 15 minutes gives 15*60,000 = 900,000 plus
                        // 3,600,000 = 4,500,000 ms. With both spinners at 0 the period is 0, and
                        // any elapsed time since lastRead starts a read.
                        long fullPeriod = periodMinutes * 60L * 1000L;
                        fullPeriod += periodHours * 60L * 60L * 1000L;
                        Date now = new Date();
                        // lastRead only moves forward in update() after a log value change. Until
                        // that happens, each cycle that passes the checks above can queue another
                        // read.
                        if (now.getTime() - lastRead > fullPeriod) {
                            log("Start scheduled log read...");
                            btnReadActionPerformed(null);
                            pause();
                        }

                    }
                }

                pause();

                // switching messages about lock:
                if (confModified) {
                    // While configuration changes are unconfirmed, the logo label shows the hint
                    // to confirm with the lock switch. The text is removed once the flag is
                    // cleared.
                    lblLogo.setText(StrDep.loc(StrDep.confirmByLockSwitching));
                } else {
                    lblLogo.setText(null);
                }
            }
        }
    }

    /**
     * Removes every editor from a panel, so repopulating does not append duplicates.
     */
    private void cleanUpContainer(Container container) {
        container.removeAll();
    }

    /**
     * Rebuilds one panel from the parameters of a single group. The parameters are collected,
     * sorted by ProcVariable's natural order, and each gets an editor chosen by its parClass.
     * Read-only "List" parameters get the standard editor instead of the list editor, and unknown
     * classes get the base ProcVarEditor.
     */
    private void populateContainer(Device device, Container cont, String section) {
        cleanUpContainer(cont);
        Iterator it = device.params.keySet().iterator();
        Vector<ProcVariable> procVars = new Vector();
        while (it.hasNext()) {
            ProcVariable pv = device.params.get(it.next());
            if (pv.group.equals(section)) {
                procVars.add(pv);
            }
        }
        // now sort the procVars as for alpha-arithmetic order:
        Collections.sort(procVars);
        // populate the container:
        for (int i = 0; i < procVars.size(); i++) {
            ProcVariable pv = procVars.get(i);
            ProcVarEditor edtr = null;
            if (pv.parClass.equals("Number")) {
                edtr = new ProcVarEditorNumber();
            } else if (pv.parClass.equals("List")) {
                if (pv.writable) {
                    edtr = new ProcVarEditorList();
                } else {
                    edtr = new ProcVarEditorStandard();
                }
            } else if (pv.parClass.equals("DateTime")) {
                edtr = new ProcVarEditorDateTime();
            } else if (pv.parClass.equals("Flags")) {
                edtr = new ProcVarEditorFlags();
            } else if (pv.parClass.equals("Firmware")) {
                edtr = new ProcVarEditorFirmware();
            } else {
                edtr = new ProcVarEditor();
            }
            cont.add(edtr);
            // The editor is added to the container first and only then bound to its variable.
            edtr.setProcVar(pv);
        }
    }

    /**
     * Does nothing for a null device. Otherwise it fills the monitor and configuration panels from
     * the groups that tabMainStateChanged later requests from the engine.
     */
    public void populateProcVars(Device device) {
        if (device == null) {
            return;
        }
        populateContainer(device, pnlMonitor, "Monitor");
        populateContainer(device, pnlConfigurazione, "Configuration");
    }

    /**
     * Saves frame placement and the period settings, then exits. Auto-store is turned off so the
     * three period properties are written by a single store() call. lastRead is not saved here;
     * update() persists it when a log read completes.
     */
    @Action
    public void quit() {
        props.storeFramePos("pos.MainFrame", getFrame());
        props.setAutoStore(false);
        props.setProperty("period.enabled", chkPeriodic.isSelected());
        props.setProperty("period.hours", (Integer) spnHours.getValue());
        props.setProperty("period.minutes", (Integer) spnMins.getValue());
        props.store();
        Application.getInstance().exit();
    }
}
