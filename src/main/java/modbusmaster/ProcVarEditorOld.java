/*
 * Shows one ProcVariable as a row: a name label on the left, a value panel in the centre for
 * subclasses to fill, and unit, info-status and value-status labels on the right. setProcVar
 * registers the editor as an Observer of its variable, and update routes each NotifyType to a
 * handler that redraws icons, tooltips or the value. The constructor fills static maps of status
 * icons and tooltip texts, which every instance shares. An edit runs onBeginEdit and then
 * onEndEdit or onAbortEdit. onEndEdit either queues a write with ModbusMasterApp.engine or reports
 * the conversion error to the engine and gives focus back.
 */
package modbusmaster;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ProcVarEditorOld extends javax.swing.JPanel implements Observer {

    /**
     * Static, so all editors share these maps, and each new editor clears and refills them. Keys
     * are ProcVariable.ValueStatus or InfoStatus values, and the values are the Icon shown on the
     * matching status label.
     */
    private static java.util.HashMap valueIcons = new java.util.HashMap();
    private static java.util.HashMap infoIcons = new java.util.HashMap();
    /**
     * Tooltip texts keyed like the icon maps; an entry may be null (UNDEF value status, OK info
     * status), and a null tooltip switches the tooltip off.
     */
    private static java.util.HashMap valueDescriptions = new java.util.HashMap();
    private static java.util.HashMap infoDescriptions = new java.util.HashMap();
    private Timer busyIconTimer = null;
    private Icon idleIcon = null;
    /**
     * The array length sets the frame count: busy-icon0.png to busy-icon14.png are loaded by the
     * constructor.
     */
    private Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;

    public enum EditStatus {

        view, edit, sending
    }
    /**
     * view while the shown value follows the device, edit while the user types; onValueChanged
     * refreshes the value only in view. It is public, so subclasses also read and set it directly.
     */
    public EditStatus editStatus = EditStatus.view;

    public void setEditStatus(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    public EditStatus getEditStatus() {
        return editStatus;
    }

    public ProcVarEditorOld() {
        initComponents();

        // The texts that initComponents loaded from the resource map are blanked, so nothing shows
        // until a variable is attached.
        lblValueStatus.setText("");
        lblInfoStatus.setText("");
        lblMu.setText("");

        valueIcons.clear();
        ImageIcon icon = null;
        String res;
        String des;
        // Each ValueStatus gets one entry in both maps. REFRESHING and UPDATING get an icon file
        // and a localized description, UNDEF gets idle-icon.png and no description, and UPDATE
        // gets a description.
        for (ProcVariable.ValueStatus vs : ProcVariable.ValueStatus.values()) {
            res = null;
            des = null;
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
            if (res != null) {
                try {
                    icon = new ImageIcon(getClass().getResource("/modbusmaster/resources/editoricons/" + res));
                } catch (java.lang.Exception ex) {
                }
            }
            valueIcons.put(vs, icon);
            valueDescriptions.put(vs, des);
        }

        // Reset before the info loop, so InfoStatus.OK, which comes first and has no case, is
        // stored with a null icon and a null description and so clears lblInfoStatus.
        icon = null;
        for (ProcVariable.InfoStatus is : ProcVariable.InfoStatus.values()) {
            res = null;
            des = null;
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
                    icon = new ImageIcon(getClass().getResource("/modbusmaster/resources/editoricons/" + res));
                } catch (java.lang.Exception ex) {
                }
            }
            infoIcons.put(is, icon);
            infoDescriptions.put(is, des);
        }

        for (int i = 0; i < busyIcons.length; i++) {
            res = "busy-icon" + i + ".png";
            busyIcons[i] = new ImageIcon(getClass().getResource("/modbusmaster/resources/busyicons/" + res));
        }
        // Each 30 ms tick advances busyIconIndex modulo the frame count (14 wraps to 0) and shows
        // that frame on lblValueStatus.
        busyIconTimer = new Timer(30, new java.awt.event.ActionListener() {

            public void actionPerformed(final java.awt.event.ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                lblValueStatus.setIcon(busyIcons[busyIconIndex]);
            }
        });

    }

    /**
     * Builds the row in a BorderLayout: pnlName (150 px) WEST, pnlValue CENTER and pnlOther (80
     * px) EAST. pnlValue is a one-row GridLayout, so each component a subclass adds gets an equal
     * share. pnlOther holds the unit, info and value-status labels in equal cells.
     */
    private void initComponents() {

        pnlValue = new javax.swing.JPanel();
        pnlName = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        pnlOther = new javax.swing.JPanel();
        lblMu = new javax.swing.JLabel();
        lblInfoStatus = new javax.swing.JLabel();
        lblValueStatus = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.BorderLayout(3, 0));

        pnlValue.setName("pnlValue"); // NOI18N
        pnlValue.setLayout(new java.awt.GridLayout(1, 0, 0, 3));
        add(pnlValue, java.awt.BorderLayout.CENTER);

        pnlName.setName("pnlName"); // NOI18N
        pnlName.setOpaque(false);
        pnlName.setPreferredSize(new java.awt.Dimension(150, 14));
        pnlName.setLayout(new java.awt.BorderLayout());

        lblName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Initial texts and the info icon come from the application resource map for this class;
        // the constructor then blanks the texts.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ModbusMasterApp.class).getContext().getResourceMap(ProcVarEditorOld.class);
        lblName.setText(resourceMap.getString("lblName.text", new Object[0])); // NOI18N
        lblName.setName("lblName"); // NOI18N
        lblName.setPreferredSize(null);
        lblName.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblNameMouseClicked(evt);
            }

        });
        pnlName.add(lblName, java.awt.BorderLayout.CENTER);

        add(pnlName, java.awt.BorderLayout.WEST);

        pnlOther.setName("pnlOther"); // NOI18N
        pnlOther.setOpaque(false);
        pnlOther.setPreferredSize(new java.awt.Dimension(80, 14));
        pnlOther.setLayout(new java.awt.GridLayout(1, 0));

        lblMu.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMu.setText(resourceMap.getString("lblMu.text", new Object[0])); // NOI18N
        lblMu.setName("lblMu"); // NOI18N
        pnlOther.add(lblMu);

        lblInfoStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblInfoStatus.setIcon(resourceMap.getIcon("lblInfoStatus.icon")); // NOI18N
        lblInfoStatus.setText(resourceMap.getString("lblInfoStatus.text", new Object[0])); // NOI18N
        lblInfoStatus.setName("lblInfoStatus"); // NOI18N
        pnlOther.add(lblInfoStatus);

        lblValueStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblValueStatus.setText(resourceMap.getString("lblValueStatus.text", new Object[0])); // NOI18N
        lblValueStatus.setName("lblValueStatus"); // NOI18N
        pnlOther.add(lblValueStatus);

        add(pnlOther, java.awt.BorderLayout.EAST);

    }

    /**
     * A click on the name queues the variable with the engine through addProcVarReq, the same call
     * onAbortEdit makes.
     */
    private void lblNameMouseClicked(java.awt.event.MouseEvent evt) {
        ModbusMasterApp.engine.addProcVarReq(procVar);
    }
    // Declare
    private javax.swing.JLabel lblInfoStatus;
    private javax.swing.JLabel lblMu;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblValueStatus;
    private javax.swing.JPanel pnlName;
    private javax.swing.JPanel pnlOther;
    private javax.swing.JPanel pnlValue;
    // End of variables declaration 
    
    // Private
    private ProcVariable procVar;

    public ProcVariable getProcVar() {
        return procVar;
    }

    /**
     * Empty here. refreshAll, onValueStatusChanged and onValueChanged all call it, so a subclass
     * that overrides it receives every value redraw.
     */
    public void refreshValue() {
    }

    /**
     * Rebuilds the whole row from procVar after a new variable is attached. The name comes from
     * getDisplayName, so an empty displayName shows name.
     */
    public void refreshAll() {
        pnlValue.removeAll();
        lblName.setText(procVar.getDisplayName());
        // An empty unit blanks lblMu, so an earlier unit does not stay.
        if (!procVar.um.isEmpty()) {
            lblMu.setText(procVar.um);
        } else {
            lblMu.setText("");
        }
        refreshValue();

        // Notes become the name tooltip; empty notes pass null, which removes the tooltip rather
        // than showing an empty one.
        String notes = procVar.notes;
        if (!notes.equals("")) {
            lblName.setToolTipText(notes);
        } else {
            lblName.setToolTipText(null);
        }
        // Status icons are redrawn last, and onValueStatusChanged calls refreshValue a second
        // time.
        onInfoStatusChanged();
        onValueStatusChanged();
    }

    /**
     * The editor detaches from the previous variable before attaching, so it never observes two
     * variables. Passing null only detaches and leaves the labels as they were.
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
     * arg is the NotifyType that ProcVariable passes to notifyObservers. UPDATED, which
     * setValueStatus sends on every call, matches no case and is ignored.
     */
    public void update(Observable o, Object arg) {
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

    /**
     * For ERROR, the localized ERROR description is used as a String.format pattern with the last
     * exception's message as its argument. With no exception, the tooltip is StrDep.noErrors.
     * Other statuses use their plain description, which for OK is null.
     */
    public void onInfoStatusChanged() {
        ProcVariable.InfoStatus is = procVar.getInfoStatus();
        Icon icon = (Icon) infoIcons.get(is);
        lblInfoStatus.setIcon(icon);
        String s;
        if (is == ProcVariable.InfoStatus.ERROR) {
            if (procVar.lastException != null) {
                s = String.format((String) infoDescriptions.get(is), procVar.lastException.getMessage());
                lblInfoStatus.setToolTipText(s);
            } else {
                lblInfoStatus.setToolTipText(StrDep.noErrors);
            }
        } else {
            lblInfoStatus.setToolTipText((String) infoDescriptions.get(is));
        }
    }

    /**
     * The value is redrawn too, because getUserValue answers "?" unless the status is UPDATE or
     * UPDATING.
     */
    public void onValueStatusChanged() {
        ProcVariable.ValueStatus vs = procVar.getValueStatus();
        Icon icon = (Icon) valueIcons.get(vs);
        lblValueStatus.setIcon(icon);
        lblValueStatus.setToolTipText((String) valueDescriptions.get(vs));
        refreshValue();
    }

    /**
     * Skipped outside view mode, so a value arriving from the device does not overwrite text the
     * user is typing.
     */
    public void onValueChanged() {
        // Update editor value
        if (editStatus == EditStatus.view) {
            refreshValue();
        }
    }

    /**
     * In setUserValue the ERROR info status is announced before EXCEPTION, so the plain message
     * set here replaces the formatted tooltip from onInfoStatusChanged.
     */
    public void onException() {
        // Update info tooltip
        if (procVar.lastException != null) {
            lblInfoStatus.setToolTipText(procVar.lastException.getMessage());
        } else {
            lblInfoStatus.setToolTipText(null);
        }
    }
    /**
     * Focus owner captured when an edit begins; onEndEdit gives focus back to it when the new
     * value fails to convert.
     */
    private Component focusedComponent = null;

    public void onBeginEdit() {
        // Setting EDITING notifies observers, so this editor's own info icon switches to the
        // editing icon through update.
        procVar.setInfoStatus(ProcVariable.InfoStatus.EDITING);
        focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    /**
     * Returns true only when the last conversion left no exception; the write is then queued and
     * the engine's error is cleared. Otherwise focus goes back and the engine gets a message
     * prefixed with the display name, so a variable shown as "Speed" yields "Speed: " followed by
     * the conversion message.
     */
    public boolean onEndEdit() {
        boolean ret = false;
        if (procVar.lastException == null) {
            ModbusMasterApp.engine.addProcVarReqToWrite(procVar);
            ModbusMasterApp.engine.setLastException(null);
            ret = true;
        } else {
            if (focusedComponent != null) {
                focusedComponent.requestFocus();
            }
            Exception ex = new Exception(procVar.getDisplayName() + ": " + procVar.lastException.getMessage());
            ModbusMasterApp.engine.setLastException(ex);
        }
        return ret;
    }

    public void onAbortEdit() {
        // Moving to UNDEF makes getUserValue answer "?". If the status really changes, it also
        // resets the info status to OK, which clears EDITING. The variable is then queued with
        // addProcVarReq.
        procVar.setValueStatus(ProcVariable.ValueStatus.UNDEF);
        ModbusMasterApp.engine.addProcVarReq(procVar);
    }
    // Accessor

    public JPanel getPnlValue() {
        // Exposes the centre panel so subclasses can add their value component to it.
        return pnlValue;
    }
}
