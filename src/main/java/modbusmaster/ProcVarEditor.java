/*
 * Shows one process variable as a row: a clickable name label, a value panel that subclasses fill,
 * and two status labels whose icons and tooltips follow the variable's info and value status. The
 * editor registers itself as an Observer of its ProcVariable in setProcVar, and update dispatches
 * each notification to one of the on...Changed handlers, which re-read the variable and repaint
 * the labels. Editing runs onBeginEdit, which marks the variable EDITING and remembers the focused
 * control, then either onEndEdit, which checks the trimmer lock and queues a write with the
 * engine, or onAbortEdit, which discards the edit and re-requests the value.
 */
package modbusmaster;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ProcVarEditor extends JPanel implements Observer {

    /**
     * These maps are static, so every editor shares them; each constructor refills them per enum
     * key, so the icons and descriptions loaded by the most recent constructor serve all
     * instances.
     */
    private static HashMap valueIcons = new HashMap();
    private static HashMap infoIcons = new HashMap();
    private static HashMap valueDescriptions = new HashMap();
    private static HashMap infoDescriptions = new HashMap();
    private Timer busyIconTimer = null;
    private Icon idleIcon = null;
    /**
     * Frame count of the busy animation; the array length also sets where the timer index wraps
     * back to zero.
     */
    private Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;

    /**
     * onValueChanged refreshes the display only in view, so device values arriving during edit or
     * sending do not overwrite what the user is entering.
     */
    public enum EditStatus {
        view, // nicht im Editiermodus
        edit, // im Editiermodus
        sending // im Editiermodus, Benutzeraktion abgeschlossen
    }

    public EditStatus editStatus = EditStatus.view;

    public void setEditStatus(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    public EditStatus getEditStatus() {
        return editStatus;
    }

    public ProcVarEditor() {
        initComponents();
        lblValueStatus.setText("");
        lblInfoStatus.setText("");
        valueIcons.clear();
        ImageIcon icon = null;
        // Each ValueStatus gets a resource name and a localized tooltip; UNDEF gets no
        // description, so its tooltip is cleared to null.
        for (ProcVariable.ValueStatus vs : ProcVariable.ValueStatus.values()) {
            String res = null;
            String des = null;
            switch (vs) {
                case REFRESHING:
                    res = "refreshing.png";
                    des = StrDep.loc(StrDep.readingActualValueFromDevice);
                    break;
                case UNDEF:
                    res = "idle-icon.png";
                    break;
                case UPDATING:
                    res = "updating.png";
                    des = StrDep.loc(StrDep.writingNewValueToDevice);
                    break;
                case UPDATE:
                    res = "";
                    des = StrDep.loc(StrDep.valueIsUpToDate);
                    break;
            }
            // A failed icon load is ignored so construction continues and the map still gets an
            // entry for the status.
            if (res != null) {
                try {
                    icon = new ImageIcon(getClass()
                            .getResource("/modbusmaster/resources/editoricons/" + res));
                } catch (Exception e) {
                }
            }
            valueIcons.put(vs, icon);
            valueDescriptions.put(vs, des);
        }

        // infoStatus icons
        icon = null;
        for (ProcVariable.InfoStatus is : ProcVariable.InfoStatus.values()) {
            String res = null;
            String des = null;
            switch (is) {
                case ERROR:
                    res = "error.png";
                    des = StrDep.loc(StrDep.error);
                    break;
                case WARNING:
                    res = "warning.png";
                    des = StrDep.loc(StrDep.warning);
                    break;
                case EDITING:
                    res = "editing.png";
                    des = StrDep.loc(StrDep.editingNewValue);
                    break;
            }
            if (res != null) {
                try {
                    icon = new ImageIcon(getClass()
                            .getResource("/modbusmaster/resources/editoricons/" + res));
                } catch (Exception e) {
                }
            }
            infoIcons.put(is, icon);
            infoDescriptions.put(is, des);
        }

        // load busy icons
        for (int i = 0; i < busyIcons.length; i++) {
            String res = "busy-icon" + i + ".png";
            busyIcons[i] = new ImageIcon(getClass()
                    .getResource("/modbusmaster/resources/busyicons/" + res));
        }

        // initiate icon timer
        busyIconTimer = new Timer(30, new ActionListener() {
            // Every 30 ms tick advances the frame modulo the array length, e.g. index 14 becomes
            // (14+1)%15 = 0, and shows that frame on the value status label.
            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                lblValueStatus.setIcon(busyIcons[busyIconIndex]);
            }
        });

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        pnlName = new JPanel();
        lblName = new JLabel();
        pnlValue = new JPanel();
        pnlOther = new JPanel();
        lblInfoStatus = new JLabel();
        lblValueStatus = new JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setRequestFocusEnabled(false);

        pnlName.setName("pnlName"); // NOI18N
        pnlName.setOpaque(false);
        pnlName.setPreferredSize(new Dimension(150, 14));
        pnlName.setLayout(new BorderLayout());

        lblName.setHorizontalAlignment(SwingConstants.TRAILING);
        // The application framework's resource map supplies the initial label texts and info icon;
        // the constructor then blanks both status texts so only icons show.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().getResourceMap(ProcVarEditor.class);
        lblName.setText(resourceMap.getString("lblName.text")); // NOI18N
        lblName.setName("lblName"); // NOI18N
        lblName.setPreferredSize(null);
        lblName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblNameMouseClicked(evt);
            }
        });
        pnlName.add(lblName, BorderLayout.CENTER);

        pnlValue.setName("pnlValue"); // NOI18N
        // One row with any number of columns, so whatever a subclass adds (LEDs, a combo box) is
        // laid out side by side at equal width.
        pnlValue.setLayout(new GridLayout(1, 0, 0, 3));

        pnlOther.setName("pnlOther"); // NOI18N
        pnlOther.setOpaque(false);
        pnlOther.setPreferredSize(new Dimension(80, 14));
        pnlOther.setLayout(new GridLayout(1, 0));

        lblInfoStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfoStatus.setIcon(resourceMap.getIcon("lblInfoStatus.icon")); // NOI18N
        lblInfoStatus.setText(resourceMap.getString("lblInfoStatus.text")); // NOI18N
        lblInfoStatus.setName("lblInfoStatus"); // NOI18N
        pnlOther.add(lblInfoStatus);

        lblValueStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblValueStatus.setText(resourceMap.getString("lblValueStatus.text")); // NOI18N
        lblValueStatus.setName("lblValueStatus"); // NOI18N
        pnlOther.add(lblValueStatus);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The name panel is fixed at 165 px and the status panel at 31 px; only the value panel
        // stretches with the row width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(pnlName, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlValue, GroupLayout.DEFAULT_SIZE, 11, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlOther, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlName, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .add(pnlOther, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .add(pnlValue, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE));
    }

    private void lblNameMouseClicked(MouseEvent evt) {
        // Clicking the name queues a request for this variable with the engine, the non-write
        // counterpart of the call onEndEdit makes.
        ModbusMasterApp.engine.addProcVarReq(procVar);
    }
    private JLabel lblInfoStatus;
    private JLabel lblName;
    private JLabel lblValueStatus;
    private JPanel pnlName;
    private JPanel pnlOther;
    private JPanel pnlValue;
    // End of variables declaration
    // declaration of class variables
    private ProcVariable procVar;

    // getter and setter for properties
    public ProcVariable getProcVar() {
        return procVar;
    }

    public void refreshValue() {
    }

    /**
     * Clears the value panel so subclasses can rebuild it, then builds the caption from display
     * name and unit, e.g. "Speed" with um "rpm" gives "Speed [rpm]"; an empty unit adds no
     * brackets.
     */
    public void refreshAll() {
        pnlValue.removeAll();
        String s = procVar.getDisplayName();
        if (!procVar.um.isEmpty()) {
            s += " [" + procVar.um + "]";
        }
        lblName.setText(s);
        refreshValue();
        String notes = procVar.notes;
        // notes must not be null because equals is called on it; an empty string sets the tooltip
        // to null, which removes it.
        if (!notes.equals("")) {
            lblName.setToolTipText(notes);
        } else {
            lblName.setToolTipText(null);
        }
        // Both status handlers run so the icons match the new variable even when it sends no
        // notification.
        onInfoStatusChanged();
        onValueStatusChanged();

    }

    /**
     * Detaching from the old variable first stops it from driving this editor; passing null leaves
     * the editor observing nothing and skips the refresh.
     */
    public void setProcVar(ProcVariable procVar) {
        if (this.procVar != null) {
            this.procVar.deleteObserver(this);
        }
        this.procVar = procVar;
        if (procVar != null) {
            procVar.addObserver(this);
            refreshAll();
        }
    }

    /**
     * A function which handles notifications from ProcVariable object.
     * This class must be registered as an observer of the ProcVariable
     * to receive update messages.
     */
    public void update(Observable o, Object arg) {
        // Both casts assume the observable is a ProcVariable and the argument a NotifyType; a null
        // argument would throw when the switch reads it.
        ProcVariable pv = (ProcVariable) o;
        ProcVariable.NotifyType nt = (ProcVariable.NotifyType) arg;
        switch (nt) {
            case EXCEPTION:
                onException();
                break;
            case VALUE_CHANGED:
                onValueChanged();
                break;
            case INFO_STATUS_CHANGED:
                onInfoStatusChanged();
                break;
            case VALUE_STATUS_CHANGED:
                onValueStatusChanged();
                break;
        }

    }

    public void onInfoStatusChanged() {
        // Picks the icon for the current info status; for ERROR the stored description serves as a
        // format template that receives the last exception's message.
        ProcVariable.InfoStatus is = procVar.getInfoStatus();
        Icon icon = (Icon) infoIcons.get(is);
        lblInfoStatus.setIcon(icon);
        if (is == ProcVariable.InfoStatus.ERROR) {
            if (procVar.lastException != null) {
                String s = String.format((String) infoDescriptions.get(is), procVar.lastException.getMessage());
                lblInfoStatus.setToolTipText(s);
            } else {
                // ERROR without a stored exception shows the noErrors text as it stands, without
                // passing it through StrDep.loc.
                lblInfoStatus.setToolTipText(StrDep.noErrors);
            }
        } else {
            lblInfoStatus.setToolTipText((String) infoDescriptions.get(is));
        }

    }

    /**
     * Triggered when valueStatus is changed.
     */
    public void onValueStatusChanged() {
        // set icon
        ProcVariable.ValueStatus vs = procVar.getValueStatus();
        // Statuses with no description, such as UNDEF, leave the tooltip null.
        Icon icon = (Icon) valueIcons.get(vs);
        lblValueStatus.setIcon(icon);
        lblValueStatus.setToolTipText((String) valueDescriptions.get(vs));
        refreshValue();
    }

    /**
     * Triggered when value has been changed.
     */
    public void onValueChanged() {
        // In edit or sending the user's input stays untouched; the newer value appears on a later
        // refresh.
        if (editStatus == EditStatus.view) {
            refreshValue();
        }
    }

    public void onException() {
        // Replaces the info tooltip with the raw exception message, bypassing the formatted ERROR
        // description, or clears it when no exception is stored.
        if (procVar.lastException != null) {
            lblInfoStatus.setToolTipText(
                    procVar.lastException.getMessage());
        } else {
            lblInfoStatus.setToolTipText(null);
        }
    }

    /**
     * remembers the control, which need to be activated for correcting fault
	 */
	private Component focusedComponent = null;

    public void onBeginEdit() {
        // Keyboard focus owner is captured here, at the start of the edit, so onEndEdit can return
        // the user to the exact control they typed in.
        procVar.setInfoStatus(ProcVariable.InfoStatus.EDITING);
        // the error handler in onEndEdit needs this (most recently focused
        // control) for activating it when an error occurs in the input value
        // for prevent confusing, we need the real focused control (not only
        // this ProcVarEditor)
        focusedComponent = KeyboardFocusManager.
                getCurrentKeyboardFocusManager().
                getFocusOwner();
    }

    /**
     * Returns true only when a write was queued, and false when a stored exception blocks it, in
     * which case focus returns to the edited control and the engine receives the message prefixed
     * with the display name.
     */
    public boolean onEndEdit() {
        boolean ret = false;
        // Outside legacy write mode, a Trimmer_pos user value of "LOCK" plants an exception on the
        // variable, which the check below then treats as a refusal; the Trimmer_pos parameter must
        // exist or get returns null.
        if (!ModbusMasterApp.device.getDriverProperty("option.legacyWriteMode").equals("1")) {
            // refuse writing while Trimmer_pos is in LOCK position
            String trimmerPos = ModbusMasterApp.device.params.get("Trimmer_pos").getUserValue();
            if (trimmerPos.equals("LOCK")) {
                procVar.lastException = new Exception(StrDep.loc(StrDep.turnIntoLockToChange));
            }
        }
        // Any stored exception blocks the write, whether set by the lock check or left on the
        // variable earlier.
        if (procVar.lastException == null) {
            // if there are no error, then go to write
            ModbusMasterApp.engine.addProcVarReqToWrite(procVar);
            // A successful queue clears the engine's last exception so an earlier error message no
            // longer shows.
            ModbusMasterApp.engine.setLastException(null);
            ret = true;
        } else {
            if (focusedComponent != null) {
                focusedComponent.requestFocus();
            }
            Exception ex = new Exception(procVar.getDisplayName() +
                    ": " + procVar.lastException.getMessage());
            ModbusMasterApp.engine.setLastException(ex);
        }
        // Only a successful write outside legacy mode marks the configuration as modified.
        if (!ModbusMasterApp.device.getDriverProperty("option.legacyWriteMode").
                equals("1") && ret) {
            ModbusMasterApp.mainView.confModified = true;
        }
        return ret;
    }

    public void onAbortEdit() {
        // Setting UNDEF drops the edited value, and the new request fetches the device value again
        // to redisplay it.
        procVar.setValueStatus(ProcVariable.ValueStatus.UNDEF);
        ModbusMasterApp.engine.addProcVarReq(procVar);
    }

    public JPanel getPnlValue() {
        return pnlValue;
    }
}
