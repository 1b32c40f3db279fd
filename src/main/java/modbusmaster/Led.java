/*
 * Panel showing a small led icon with a text label, in three states: undefined, on (alarm) and
 * off. Three hidden labels only hold the icons. iconRefresh copies the right icon onto lblText and
 * sets a matching tooltip, and the setters call it only when the state actually changes.
 */
package modbusmaster;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Graphic component that simulates a led with on, off and undefined icons.
 * 
 */
public class Led extends JPanel {

    /** Creates new form Led */
    public Led() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code
    // //GEN-BEGIN:initComponents
    private void initComponents() {

        lblLedOn = new JLabel();
        lblLedOff = new JLabel();
        lblLedUndef = new JLabel();
        lblText = new JLabel();

        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        lblLedOn.setHorizontalAlignment(SwingConstants.CENTER);
        lblLedOn.setIcon(new ImageIcon(getClass().getResource("/modbusmaster/resources/images/red-on-16.png"))); // NOI18N
        ResourceMap resourceMap = Application
                .getInstance(ModbusMasterApp.class).getContext().getResourceMap(Led.class);
        lblLedOn.setText(resourceMap.getString("lblLedOn.text")); // NOI18N
        lblLedOn.setName("lblLedOn"); // NOI18N
        // All four labels are added at BorderLayout.CENTER, where the layout places only the last
        // one, lblText. The other three stay unseen and serve as icon holders for iconRefresh.
        add(lblLedOn, BorderLayout.CENTER);

        lblLedOff.setHorizontalAlignment(SwingConstants.CENTER);
        lblLedOff.setIcon(new ImageIcon(getClass().getResource("/modbusmaster/resources/images/green-on-16.png"))); // NOI18N
        lblLedOff.setText(resourceMap.getString("lblLedOff.text")); // NOI18N
        lblLedOff.setHorizontalTextPosition(SwingConstants.LEADING);
        lblLedOff.setName("lblLedOff"); // NOI18N
        add(lblLedOff, BorderLayout.CENTER);

        lblLedUndef.setHorizontalAlignment(SwingConstants.CENTER);
        lblLedUndef.setIcon(new ImageIcon(getClass().getResource("/modbusmaster/resources/images/white-off-16.png"))); // NOI18N
        lblLedUndef.setHorizontalTextPosition(SwingConstants.LEADING);
        lblLedUndef.setName("lblLedUndef"); // NOI18N
        add(lblLedUndef, BorderLayout.CENTER);

        lblText.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts with the undefined icon to match undef being true, though no tooltip is set until
        // the first refresh.
        lblText.setIcon(new ImageIcon(getClass().getResource("/modbusmaster/resources/images/white-off-16.png"))); // NOI18N
        lblText.setText(resourceMap.getString("lblText.text")); // NOI18N
        lblText.setHorizontalTextPosition(SwingConstants.CENTER);
        lblText.setMinimumSize(new Dimension(16, 16));
        lblText.setName("lblText"); // NOI18N
        lblText.setOpaque(true);
        lblText.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(lblText, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    /**
     * These are public, so writing them directly skips iconRefresh and leaves the icon out of
     * step; the setters keep the two in sync.
     */
    public boolean onOff = false;
    public boolean undef = true;

    public boolean isUndef() {
        return undef;
    }

    public void setUndef(boolean undef) {
        // Refreshes only on a change; setting undef back to false shows the on or off icon for the
        // stored onOff.
        if (this.undef != undef) {
            this.undef = undef;
            iconRefresh();
        }
    }

    public String getText() {
        return lblText.getText();
    }

    public void setText(String txt) {
        lblText.setText(txt);
    }

    private void iconRefresh() {
        String toolTip = "";
        if (undef) {
            lblText.setIcon(lblLedUndef.getIcon());
            toolTip = StrDep.loc(StrDep.undefined);
        }
        else if (onOff) {
            lblText.setIcon(lblLedOn.getIcon());
            // The current label text is passed into the alarm pattern, so a later setText does not
            // update this tooltip until the next refresh.
            toolTip = String.format(StrDep.loc(StrDep.alarm), lblText.getText());
        }
        else {
            lblText.setIcon(lblLedOff.getIcon());
            toolTip = StrDep.loc(StrDep.ok);
        }
        lblText.setToolTipText(toolTip);
    }

    public void setOn(boolean onOff) {
        // Also refreshes while undefined even if onOff is unchanged, so the first setOn(false)
        // still leaves the undefined state; it always clears undef.
        if (this.onOff != onOff || undef) {
            this.onOff = onOff;
            this.undef = false;
            iconRefresh();
        }
    }

    public boolean getOn() {
        return this.onOff;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblLedOff;
    private JLabel lblLedOn;
    private JLabel lblLedUndef;
    private JLabel lblText;
    // End of variables declaration//GEN-END:variables
}
