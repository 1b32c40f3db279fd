/*
 * Edits a variable through one bold JTextField in the value panel, created on first use and filled
 * from getUserValue. Key and focus handlers drive the edit cycle: a key pressed in view mode on a
 * writable variable begins an edit, Enter or leaving the field commits through onEndEdit, and
 * Escape aborts. Each override sets editStatus around a call to the base editor, and an ERROR info
 * status paints the field orange.
 */
package modbusmaster;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

public class ProcVarEditorStandard extends ProcVarEditor {

    // Declare
    private javax.swing.JTextField txtVal = null;
    // End of variables declaration 

    // Public
    @Override
    public void refreshValue() {
        // Shows "?" unless the variable's value status is UPDATE or UPDATING, because that is what
        // getUserValue returns.
        sureTxtValExists();
        txtVal.setText(getProcVar().getUserValue());
    }

    // Accessor
    public javax.swing.JTextField getTxtVal() {
        return txtVal;
    }

    public void sureTxtValExists() {
        // The field is built and wired only once. Each method that touches txtVal calls this
        // first, because refreshValue, refreshAll or onInfoStatusChanged may be the first to run.
        if (txtVal == null) {
            // Make txtVal field
            txtVal = new javax.swing.JTextField();
            Font orgf = txtVal.getFont();
            // Keeps the default font's family and size and only makes it bold.
            Font fnt = new Font(orgf.getName(), Font.BOLD, orgf.getSize());
            txtVal.setFont(fnt);
            // txtVal Handlers
            txtVal.addKeyListener(new java.awt.event.KeyAdapter() {

                public void keyPressed(java.awt.event.KeyEvent evt) {
                    txtKeyPressed(evt);
                }
            });
            txtVal.addFocusListener(new java.awt.event.FocusAdapter() {

                public void focusGained(java.awt.event.FocusEvent evt) {
                    txtFocusGained(evt);
                }

                public void focusLost(java.awt.event.FocusEvent evt) {
                    txtFocusLost(evt);
                }
            });
            txtVal.addMouseListener(new java.awt.event.MouseAdapter() {

                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    txtMouseReleased(evt);
                }

                public void mouseClicked(java.awt.event.MouseEvent evt) {
                    txtMouseClicked(evt);
                }
            });
            //Add to pnlValue
            getPnlValue().add(txtVal);
        }
    }

    // Editor Handlers
    public void txtMouseReleased(java.awt.event.MouseEvent evt) {
    }

    public void txtMouseClicked(java.awt.event.MouseEvent evt) {
    }

    public void txtKeyPressed(java.awt.event.KeyEvent evt) {
        // An edit can start only in view mode and on a writable variable. Escape, Shift and the
        // arrow keys do not start one, so navigating the field leaves it in view mode.
        if (editStatus == EditStatus.view && getProcVar().writable) {
            if (evt.getKeyCode() != KeyEvent.VK_ESCAPE
                    && evt.getKeyCode() != KeyEvent.VK_SHIFT
                    && evt.getKeyCode() != KeyEvent.VK_UP
                    && evt.getKeyCode() != KeyEvent.VK_DOWN
                    && evt.getKeyCode() != KeyEvent.VK_LEFT
                    && evt.getKeyCode() != KeyEvent.VK_RIGHT) {
                onBeginEdit();
            }
        } else if (editStatus == EditStatus.edit) {
            // Enter commits the typed text; Escape discards it through onAbortEdit.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                onEndEdit();
            } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                onAbortEdit();
            }
        }
    }

    public void txtFocusGained(java.awt.event.FocusEvent evt) {
    }

    public void txtFocusLost(java.awt.event.FocusEvent evt) {
        // Leaving the field during an edit commits as Enter does; if the commit fails, editStatus
        // stays edit.
        if (editStatus == EditStatus.edit) {
            onEndEdit();
        }
    }

    @Override
    public void onAbortEdit() {
        setEditStatus(EditStatus.view);
        super.onAbortEdit();
    }

    @Override
    public void onBeginEdit() {
        // editStatus becomes edit before the base hook runs, so anything that hook triggers
        // already sees edit mode.
        setEditStatus(EditStatus.edit);
        super.onBeginEdit();
    }

    @Override
    public boolean onEndEdit() {
        // The text is converted first, so lastException and the info status match this text when
        // super.onEndEdit runs. Only a true result puts the editor back in view mode; otherwise it
        // stays in edit.
        sureTxtValExists();
        getProcVar().setUserValue(txtVal.getText());
        if (super.onEndEdit()) {
            setEditStatus(EditStatus.view);
            return true;
        } else {
            return false;
        }
    }

    public boolean onEndEditWithoutSetUserValue() {

        // Commits the user value procVar already holds, for callers that have set it themselves.
        if (super.onEndEdit()) {
            setEditStatus(EditStatus.view);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refreshAll() {
        super.refreshAll();
        sureTxtValExists(); // Ensure that txtVal is initialized
        String notes = getProcVar().notes;
        // The notes go on the value field as well as on the name label; empty notes remove the
        // tooltip.
        if (!notes.equals("")) {
            txtVal.setToolTipText(notes);
        } else {
            txtVal.setToolTipText(null);
        }
        if (txtVal != null) {
            // A read-only variable gets a non-editable field, and txtKeyPressed refuses to begin
            // an edit for it as well.
            txtVal.setEditable(getProcVar().writable);
        }
    }
    // Private
    private Color defaultColor = null;

    @Override
    public void onInfoStatusChanged() {
        super.onInfoStatusChanged();
        sureTxtValExists(); // Ensure that txtVal is initialized
        if (defaultColor == null) {
            defaultColor = txtVal.getBackground();
        }
        ProcVariable.InfoStatus is = getProcVar().getInfoStatus();
        // Only ERROR paints orange; OK, WARNING and EDITING all go back to the saved background.
        if (is == ProcVariable.InfoStatus.ERROR) {
            txtVal.setBackground(Color.ORANGE);
        } else {
            txtVal.setBackground(defaultColor);
        }
    }
}
