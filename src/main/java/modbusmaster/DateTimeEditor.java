/*
 * Panel that edits a date-time as a week-day combo plus a date spinner, converting to and from
 * DateTimeParts. setAll and getAll translate between the two-digit-year, one-based-month bytes of
 * DateTimeParts and Calendar fields. The week day travels separately through the combo and is
 * never derived from the date.
 */
package modbusmaster;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;

/**
 * Component that edits a PLC date-time together with its week day.
 * 
 */
public class DateTimeEditor extends JPanel {

    /** Creates new form DateTimeEditor */
    public DateTimeEditor() {
	initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

	cmbWeekDay = new javax.swing.JComboBox<>();
	spnDate = new javax.swing.JSpinner();
	jLabel1 = new javax.swing.JLabel();
	jTextField1 = new javax.swing.JTextField();

	org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
		.getInstance(modbusmaster.ModbusMasterApp.class).getContext()
		.getResourceMap(DateTimeEditor.class);
	setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap
		.getColor("Form.border.lineColor"))); // NOI18N
	setName("Form"); // NOI18N
	setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

	cmbWeekDay.setFont(resourceMap.getFont("cmbWeekDay.font")); // NOI18N
	// The index order matches DateTimeParts.setDate, where Sunday gives 0 and Saturday 6, so
	// setWeekDay and getWeekDay pass that index straight through.
	cmbWeekDay.setModel(new javax.swing.DefaultComboBoxModel<String>(
		new String[] { "Sun", "Mon", "Tue", "Wen", "Thu", "Fri",
			"Sat" }));
	cmbWeekDay.setName("cmbWeekDay"); // NOI18N
	add(cmbWeekDay);

	spnDate.setFont(resourceMap.getFont("spnDate.font")); // NOI18N
	spnDate.setModel(new javax.swing.SpinnerDateModel());
	spnDate.setEditor(new javax.swing.JSpinner.DateEditor(spnDate,
		"dd/MM/yy HH:mm:ss"));
	spnDate.setName("spnDate"); // NOI18N
	add(spnDate);

	jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
	jLabel1.setName("jLabel1"); // NOI18N
	add(jLabel1);

	jTextField1.setText(resourceMap.getString("jTextField1.text")); // NOI18N
	jTextField1.setName("jTextField1"); // NOI18N
	jTextField1.addMouseListener(new java.awt.event.MouseAdapter() {
	    @Override
	    public void mouseClicked(java.awt.event.MouseEvent evt) {
		jTextField1MouseClicked(evt);
	    }
	});
	add(jTextField1);
    }// </editor-fold>//GEN-END:initComponents

    private void jTextField1MouseClicked(java.awt.event.MouseEvent evt) {
    }

    public void setWeekDay(byte weekDay) {
	// Values outside 0 to 6 leave the current selection unchanged instead of throwing.
	if (weekDay >= 0 && weekDay < cmbWeekDay.getItemCount()) {
	    cmbWeekDay.setSelectedIndex(weekDay);
	}
    }

    public byte getWeekDay() {
	// This would give -1 with no selection, but the combo model selects its first item when
	// filled, so a fresh editor returns 0.
	byte ret = (byte) cmbWeekDay.getSelectedIndex();
	return ret;
    }

    public void setDateTime(Date date) {
	spnDate.setValue(date);
    }

    public Date getDateTime() {
	Date ret = (Date) spnDate.getValue();
	return ret;
    }

    public void setAll(DateTimeParts parts) {
	Date dt = new Date();
	Calendar cal = new GregorianCalendar();
	// Example: year 24 and month 3 become 2024 and Calendar month 2 (March), since Calendar months
	// start at zero. The calendar starts at the current time, so its milliseconds are kept, and
	// the lenient calendar rolls an out-of-range day such as 31 April into May.
	cal.set(parts.year + 2000, parts.month - 1, parts.day, parts.hour,
		parts.min, parts.sec);
	dt = cal.getTime();
	setDateTime(dt);
	setWeekDay(parts.weekDay);
    }

    public DateTimeParts getAll() {
	DateTimeParts ret = new DateTimeParts();
	Calendar cal = new GregorianCalendar();
	try {
	    // Commits any typed text first, so edits not yet confirmed with Enter are included; a
	    // parse failure falls back to the spinner's last valid value.
	    spnDate.commitEdit();
	} catch (ParseException ex) {
	}
	Date dt = (Date) spnDate.getValue();
	cal.setTime(dt);
	// Keeps only the last two digits, e.g. 2024 gives 24, matching the year + 2000 in setAll.
	ret.year = (byte) (cal.get(Calendar.YEAR) % 100);
	ret.month = (byte) (cal.get(Calendar.MONTH) + 1);
	ret.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
	ret.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
	ret.min = (byte) cal.get(Calendar.MINUTE);
	ret.sec = (byte) cal.get(Calendar.SECOND);
	ret.weekDay = getWeekDay();
	return ret;
    }

    @Override
    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	cmbWeekDay.setEnabled(enabled);
	spnDate.setEnabled(enabled);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JComboBox cmbWeekDay;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField jTextField1;
    public javax.swing.JSpinner spnDate;
    // End of variables declaration//GEN-END:variables
}
