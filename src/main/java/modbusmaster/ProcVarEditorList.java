/*
 * Edits an enumerated variable through a combo box listing the values of valuesList. refreshValue
 * either offers a fixed dropdown, when the value is current and writable, or shows the user value
 * read-only in a disabled editable box. A user selection fires onEndEdit, which copies the chosen
 * text into the variable and queues the write; programmatic changes are fenced off by
 * nonUserComboChange.
 */
package modbusmaster;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class ProcVarEditorList extends ProcVarEditor {

    private JComboBox cmbVal = null;

    /**
     * Fills the combo in valuesList iteration order and selects the entry whose text equals
     * selectedItem; with no match the index is not set, and the combo keeps whatever selection
     * adding the items produced.
     */
    private void populateCombo(String selectedItem) {
        ProcVariable pv = getProcVar();
        cmbVal.removeAllItems();
        int i = 0;
        int s = -1;
        for (Object val : pv.valuesList.values()) {
            cmbVal.addItem(val);
            if (((String) val).equals(selectedItem)) {
                s = i;
            }
            i++;
        }
        if (s >= 0) {
            cmbVal.setSelectedIndex(s);
        }
    }

    @Override
    public void refreshValue() {
        // Setting the flag first keeps the selection changes below from firing onEndEdit and
        // queuing an unwanted write.
        nonUserComboChange = true;
        sureCmbValExists();
        String usrVal = getProcVar().getUserValue();
        // A current, writable value gets a fixed dropdown, repopulated only when the shown item
        // differs from the user value, e.g. after the list or value changed.
        if (getProcVar().getValueStatus() == ProcVariable.ValueStatus.UPDATE &&
                getProcVar().writable) {
            String selItem = (String) cmbVal.getSelectedItem();
            if (selItem == null) {
                selItem = "";
            }
            if (!selItem.equals(usrVal)) {
                populateCombo(usrVal);
            }
            cmbVal.setEditable(false);
            cmbVal.setEnabled(true);
        } else {
            // Otherwise the box is editable so setSelectedItem can show text that may not be in
            // the list, and disabled so the user cannot change it.
            cmbVal.setEditable(true);
            cmbVal.setSelectedItem(usrVal);
            cmbVal.setEnabled(false);
        }
        nonUserComboChange = false;
    }
    private boolean nonUserComboChange = false;

    /**
     * A text field serves as the combo editor so the shown value can be centered and bold like the
     * dropdown items.
     */
    private class AlignedComboBoxEditor extends JTextField
            implements ComboBoxEditor {

        public Component getEditorComponent() {
            return this;
        }

        public void setItem(Object anObject) {
            if (anObject != null) {
                setText(anObject.toString());
            } else {
                setText(null);
            }
        }

        public Object getItem() {
            return getText();
        }
    }

    private void sureCmbValExists() {
        if (cmbVal == null) {
            cmbVal = new JComboBox();
            cmbVal.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Only comboBoxChanged events count, and only when not caused by refreshValue.
                    if (e.getActionCommand().equals("comboBoxChanged") &&
                            !nonUserComboChange) {
                        onEndEdit();
                    }
                }
            });

            ListCellRenderer renderer = new DefaultListCellRenderer();
            ((JLabel) renderer).setHorizontalAlignment(JLabel.CENTER);
            cmbVal.setRenderer(renderer);

            AlignedComboBoxEditor editor = new AlignedComboBoxEditor();
            editor.setHorizontalAlignment(JTextField.CENTER);
            cmbVal.setEditor(editor);

            Font orgf = cmbVal.getFont();
            Font fnt = new Font(orgf.getName(), Font.BOLD, orgf.getSize());
            cmbVal.setFont(fnt);

            // Populating with "" selects no specific entry; refreshValue picks the real one later.
            populateCombo("");

            getPnlValue().add(cmbVal);
        }
    }

    @Override
    public boolean onEndEdit() {
        sureCmbValExists();
        // The selected item becomes the user value before the base class runs its lock and error
        // checks and queues the write.
        String selected = (String) cmbVal.getSelectedItem();
        getProcVar().setUserValue(selected);
        return super.onEndEdit();
    }

    @Override
    public void refreshAll() {
        super.refreshAll();
        sureCmbValExists();
        String notes = getProcVar().notes;
        if (!notes.equals("")) {
            cmbVal.setToolTipText(notes);
        } else {
            cmbVal.setToolTipText(null);
        }
        // Unwritable variables get a disabled combo; refreshValue may change this again on later
        // status changes.
        cmbVal.setEnabled(getProcVar().writable);
    }
}
