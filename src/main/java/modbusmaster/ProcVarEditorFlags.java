/*
 * Shows a flag register as a row of LEDs, one per flag description, each lit from the matching bit
 * of the variable's first raw register. The LEDs are built lazily and rebuilt on refreshAll so
 * their number and labels follow the current descriptions.
 */
package modbusmaster;

import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * a custom editor which shows the flags of the flag register as set of LEDs.
 */
public class ProcVarEditorFlags extends ProcVarEditor {

    private Vector<Led> leds = null;

    private void sureLedsExists() {
        // Builds the LEDs only once; validate makes the panel lay out the newly added components.
        if (leds == null) {
            getPnlValue().removeAll();
            getPnlValue().setBorder(BorderFactory.createLineBorder(
                    Color.LIGHT_GRAY));
            leds = new Vector<Led>();
            ProcVariable procVar = getProcVar();
            for (int i = 0; i < procVar.flagDescriptions.size(); i++) {
                Led led = new Led();
                led.setText(procVar.flagDescriptions.get(i));
                getPnlValue().add(led);
                leds.add(led);
            }
            validate();
        }
    }

    public void refreshValue() {
        ProcVariable procVar = getProcVar();
        sureLedsExists();
        // Any status other than UPDATE marks every LED undefined instead of showing a possibly
        // stale bit.
        if (getProcVar().getValueStatus() != ProcVariable.ValueStatus.UPDATE) {
            for (int i = 0; i < procVar.flagDescriptions.size(); i++) {
                Led led = leds.get(i);
                led.setUndef(true);
            }
        } else {
            // Bit i drives LED i, e.g. raw value 5 (binary 101) with three flags turns LEDs 0 and
            // 2 on and LED 1 off; bits beyond the flag count are ignored.
            int mask = 1;
            int val = procVar.getRawValue()[0];
            for (int i = 0; i < procVar.flagDescriptions.size(); i++) {
                Led led = leds.get(i);
                led.setOn((val & mask) != 0);
                mask <<= 1;
            }
        }
    }

    public void refreshAll() {
        super.refreshAll();
        // Dropping the list forces a fresh set of LEDs after the base class cleared the value
        // panel.
        leds = null;
        sureLedsExists();
    }
}
