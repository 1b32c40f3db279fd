/*
 * Edits a date-time variable through a dialog instead of typing: clicking the text opens a
 * DateTimeDialog prefilled from the variable's raw registers. If the user confirms, the new date
 * becomes the user value and is written through the base end-edit path, followed by an extra
 * single-register write; cancelling restores view mode.
 */
package modbusmaster;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

public class ProcVarEditorDateTime extends ProcVarEditorStandard {

    @Override
    public void txtMouseClicked(MouseEvent evt) {
        onBeginEdit();
    }

    @Override
    public void onBeginEdit() {
        DateTimeDialog dtDlg = new DateTimeDialog(null, true);
        ProcVariableDateTime pv = (ProcVariableDateTime) getProcVar();
        // Raw registers are decoded by DateTimeParts into a Date for the dialog, and the same
        // object later encodes the chosen date back to text.
        int[] rawValue = pv.getRawValue();
        DateTimeParts dtp = new DateTimeParts();
        dtp.setRawData(rawValue);
        dtDlg.setDateTime(dtp.toDate());
        // mute stays set while the dialog is open; only the cancel branch clears it here.
        this.getProcVar().mute = true;
        setEditStatus(EditStatus.edit);
        super.onBeginEdit();
        ModbusMasterApp.getApplication().show(dtDlg);
        // confirmed is read right after show, so this branch relies on the dialog having closed by
        // the time show returns.
        if (dtDlg.confirmed) {
            Date dt = dtDlg.getDateTime();
            dtp.setDate(dt);
            dtDlg.dispose();
            pv.setUserValue(dtp.toString());
            // The user value was already set above, so the variant that does not set it again is
            // used.
            boolean ret = onEndEditWithoutSetUserValue();
            if (ret) {
                setEditStatus(EditStatus.view);
                // send a write request for register 29295
                CommRequest req = new CommRequest();
                // Queued only after the variable's own write was accepted: one write of count 1 at
                // the fixed start address 29295.
                req.startAddr = 29295;
                req.startWriteAddr = req.startAddr;
                req.count = 1;
                req.write = true;
                ModbusMasterApp.engine.addRequest(req);
            }
        } else {
            pv.mute = false;
            setEditStatus(EditStatus.view);
        }
    }

    /**
     * Left empty so focus loss and key presses do not start or end an edit; only the click opens
     * the dialog.
     */
    @Override
    public void txtFocusLost(FocusEvent evt) {
    }

    @Override
    public void txtKeyPressed(KeyEvent evt) {
    }
}
