/*
 * Builds the modal about dialog and fixes its size. initComponents nests panels whose texts,
 * content types, icons and title come from this class's resource map; the version label instead
 * reads the application's resource bundle. The constructor then replaces the packed size with a
 * fixed 458 by 396, stops resizing, runs the shared Translate over the finished dialog and makes
 * the close button the default button. The close button gets its behaviour by binding to the
 * closeAboutBox action by name, and that action and the window's close control both dispose the
 * dialog.
 */
package modbusmaster;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.jdesktop.application.Action;

import solve.util.Translate;

@SuppressWarnings("serial")
public class ModbusMasterAboutBox extends JDialog 
{
	/**
	 * Reading ModbusMasterApp.lang initializes that class first if needed, so this field receives
	 * the same Translate instance the application created.
	 */
	private static Translate lang = ModbusMasterApp.lang;

    /**
     * The order of the constructor matters: closeButton and every text exist only after
     * initComponents, so the sizing, translation and default-button steps must come after it.
     */
    public ModbusMasterAboutBox(java.awt.Frame parent) 
    {
        super(parent);

        initComponents();
        // initComponents ends with pack(), so setting the size here replaces the packed size;
        // moving these lines above initComponents would let pack() override them.
        Dimension dim=new Dimension(458, 396);
        setSize(dim);
        // With the minimum size equal to the size and resizing off, the dialog stays at 458 by
        // 396.
        setMinimumSize(dim);
        setResizable(false);
        // Translation runs only after initComponents has set every resource text, so nothing it
        // changes is overwritten by those setters.
        lang.translateComponent(this);

        // Pressing Enter anywhere in the dialog now triggers the close button.
        getRootPane().setDefaultButton(closeButton);
    }
    

    @Action
    public void closeAboutBox() {
        // A modal dialog shown with setVisible(true) blocks its caller until it is hidden or
        // disposed, so this returns control to the code that opened the about box.
        dispose();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured, so the later add calls can nest
        // them in any order.
        pnlMain = new JPanel();
        pnlBottom = new JPanel();
        pnlAttention = new JPanel();
        pnlAttentionLeft = new JPanel();
        pnlAttentionRight = new JPanel();
        pnlAttentionMain = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();
        sclHrTop = new JScrollPane();
        jTextPane5 = new JTextPane();
        sclHrBottom = new JScrollPane();
        jTextPane6 = new JTextPane();
        pnlOK = new JPanel();
        closeButton = new JButton();
        pnlLeft = new JPanel();
        lblDpc72Logo = new JLabel();
        lblGavazziLogo = new JLabel();
        pnlCenter = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTextPane2 = new JTextPane();
        jLabel1 = new JLabel();
        lblVersion = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextPane3 = new JTextPane();
        jScrollPane4 = new JScrollPane();
        jTextPane4 = new JTextPane();

        // Closing from the window frame disposes the dialog, just as closeAboutBox does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The map is bound to this class within the ModbusMasterApp context, so keys such as title
        // and jTextPane1.text resolve against this dialog's resources.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().getResourceMap(ModbusMasterAboutBox.class);
        setTitle(resourceMap.getString("title", new Object[0])); // NOI18N
        // While shown, the dialog blocks input to the other windows of the application.
        setModal(true);
        setName("aboutBox"); // NOI18N

        // pnlMain uses a BorderLayout: the notice and button block go south, the logos west and
        // the main texts center.
        pnlMain.setMaximumSize(new java.awt.Dimension(450, Integer.MAX_VALUE));
        pnlMain.setName("pnlMain"); // NOI18N
        pnlMain.setLayout(new java.awt.BorderLayout());

        pnlBottom.setName("pnlBottom"); // NOI18N
        pnlBottom.setLayout(new java.awt.BorderLayout());

        pnlAttention.setName("pnlAttention"); // NOI18N
        pnlAttention.setLayout(new java.awt.BorderLayout());

        pnlAttentionLeft.setName("pnlAttentionLeft"); // NOI18N
        // The left and right attention panels hold no components. BorderLayout gives each the
        // preferred width of 50 set here, so they act as spacers that inset the notice text on
        // both sides.
        pnlAttentionLeft.setPreferredSize(new java.awt.Dimension(50, 60));

        org.jdesktop.layout.GroupLayout pnlAttentionLeftLayout = new org.jdesktop.layout.GroupLayout(pnlAttentionLeft);
        pnlAttentionLeft.setLayout(pnlAttentionLeftLayout);
        pnlAttentionLeftLayout.setHorizontalGroup(
            pnlAttentionLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );
        pnlAttentionLeftLayout.setVerticalGroup(
            pnlAttentionLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 88, Short.MAX_VALUE)
        );

        pnlAttention.add(pnlAttentionLeft, java.awt.BorderLayout.WEST);

        pnlAttentionRight.setName("pnlAttentionRight"); // NOI18N
        // Mirrors the left spacer on the east side.
        pnlAttentionRight.setPreferredSize(new java.awt.Dimension(50, 60));

        org.jdesktop.layout.GroupLayout pnlAttentionRightLayout = new org.jdesktop.layout.GroupLayout(pnlAttentionRight);
        pnlAttentionRight.setLayout(pnlAttentionRightLayout);
        pnlAttentionRightLayout.setHorizontalGroup(
            pnlAttentionRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );
        pnlAttentionRightLayout.setVerticalGroup(
            pnlAttentionRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 88, Short.MAX_VALUE)
        );

        pnlAttention.add(pnlAttentionRight, java.awt.BorderLayout.EAST);

        pnlAttentionMain.setName("pnlAttentionMain"); // NOI18N
        pnlAttentionMain.setLayout(new java.awt.BorderLayout());

        // A one-pixel empty border replaces the scroll pane's default border, so the notice does
        // not appear framed.
        jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The content type is set before the text because JTextPane parses setText with its
        // current content type. setContentType installs a new document, so setting the type after
        // the text would clear the text.
        jTextPane1.setContentType(resourceMap.getString("jTextPane1.contentType", new Object[0])); // NOI18N
        // The pane is read-only and transparent, so it shows the dialog's background and behaves
        // like a multi-line label.
        jTextPane1.setEditable(false);
        jTextPane1.setFont(jTextPane1.getFont());
        jTextPane1.setText(resourceMap.getString("jTextPane1.text", new Object[0])); // NOI18N
        jTextPane1.setName("jTextPane1"); // NOI18N
        jTextPane1.setOpaque(false);
        jScrollPane1.setViewportView(jTextPane1);

        pnlAttentionMain.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // The panes placed north and south of the notice follow the same pattern: an empty border,
        // a transparent pane and read-only resource text whose content type is set first.
        sclHrTop.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sclHrTop.setName("sclHrTop"); // NOI18N
        sclHrTop.setOpaque(false);

        jTextPane5.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextPane5.setContentType(resourceMap.getString("jTextPane5.contentType", new Object[0])); // NOI18N
        jTextPane5.setEditable(false);
        jTextPane5.setText(resourceMap.getString("jTextPane5.text", new Object[0])); // NOI18N
        jTextPane5.setName("jTextPane5"); // NOI18N
        jTextPane5.setOpaque(false);
        sclHrTop.setViewportView(jTextPane5);

        pnlAttentionMain.add(sclHrTop, java.awt.BorderLayout.NORTH);

        sclHrBottom.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sclHrBottom.setName("sclHrBottom"); // NOI18N
        sclHrBottom.setOpaque(false);

        jTextPane6.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextPane6.setContentType(resourceMap.getString("jTextPane6.contentType", new Object[0])); // NOI18N
        jTextPane6.setEditable(false);
        jTextPane6.setText(resourceMap.getString("jTextPane6.text", new Object[0])); // NOI18N
        jTextPane6.setName("jTextPane6"); // NOI18N
        jTextPane6.setOpaque(false);
        sclHrBottom.setViewportView(jTextPane6);

        pnlAttentionMain.add(sclHrBottom, java.awt.BorderLayout.SOUTH);

        pnlAttention.add(pnlAttentionMain, java.awt.BorderLayout.CENTER);

        // Inside pnlBottom, the attention block sits at PAGE_START and the button row at PAGE_END.
        pnlBottom.add(pnlAttention, java.awt.BorderLayout.PAGE_START);

        pnlOK.setName("pnlOK"); // NOI18N

        // setAction first copies the action's properties, including its text, onto the button. The
        // setText that follows then replaces that text with the resource text, so swapping the two
        // lines would change the label.
        closeButton.setAction(org.jdesktop.application.Application.getInstance(modbusmaster.ModbusMasterApp.class).getContext().getActionMap(ModbusMasterAboutBox.class, this).get("closeAboutBox"));
        closeButton.setText(resourceMap.getString("closeButton.text", new Object[0])); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        // pnlOK keeps the default FlowLayout of JPanel, so the 100 by 23 button is centered in its
        // row.
        closeButton.setPreferredSize(new java.awt.Dimension(100, 23));
        pnlOK.add(closeButton);

        pnlBottom.add(pnlOK, java.awt.BorderLayout.PAGE_END);

        pnlMain.add(pnlBottom, java.awt.BorderLayout.SOUTH);

        pnlLeft.setName("pnlLeft"); // NOI18N
        // The preferred width of 120 is the width BorderLayout gives the west logo column.
        pnlLeft.setPreferredSize(new java.awt.Dimension(120, 200));

        lblDpc72Logo.setIcon(resourceMap.getIcon("lblDpc72Logo.icon")); // NOI18N
        lblDpc72Logo.setText(resourceMap.getString("lblDpc72Logo.text", new Object[0])); // NOI18N
        lblDpc72Logo.setName("lblDpc72Logo"); // NOI18N

        lblGavazziLogo.setIcon(resourceMap.getIcon("lblGavazziLogo.icon")); // NOI18N
        lblGavazziLogo.setText(resourceMap.getString("lblGavazziLogo.text", new Object[0])); // NOI18N
        lblGavazziLogo.setName("lblGavazziLogo"); // NOI18N

        org.jdesktop.layout.GroupLayout pnlLeftLayout = new org.jdesktop.layout.GroupLayout(pnlLeft);
        pnlLeft.setLayout(pnlLeftLayout);
        // Horizontally, the first logo starts after a container gap and may stretch. The second
        // logo is indented by a fixed 20 pixels, and any spare width goes to the trailing gap.
        pnlLeftLayout.setHorizontalGroup(
            pnlLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlLeftLayout.createSequentialGroup()
                .add(pnlLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, pnlLeftLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(lblDpc72Logo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, pnlLeftLayout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(lblGavazziLogo)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the two logos are stacked with a related gap between them, and all extra
        // height goes below them.
        pnlLeftLayout.setVerticalGroup(
            pnlLeftLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlLeftLayout.createSequentialGroup()
                .addContainerGap()
                .add(lblDpc72Logo)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblGavazziLogo)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlMain.add(pnlLeft, java.awt.BorderLayout.WEST);

        pnlCenter.setName("pnlCenter"); // NOI18N
        // pnlCenter's preferred 318 by 230 sets the width that the center texts wrap to.
        pnlCenter.setPreferredSize(new java.awt.Dimension(318, 230));

        // Removing the borders here and on the pane below makes the description text blend into
        // the panel.
        jScrollPane2.setBorder(null);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        jTextPane2.setBorder(null);
        jTextPane2.setContentType(resourceMap.getString("jTextPane2.contentType", new Object[0])); // NOI18N
        jTextPane2.setEditable(false);
        jTextPane2.setFont(jTextPane2.getFont());
        jTextPane2.setText(resourceMap.getString("jTextPane2.text", new Object[0])); // NOI18N
        jTextPane2.setName("jTextPane2"); // NOI18N
        jTextPane2.setOpaque(false);
        jScrollPane2.setViewportView(jTextPane2);

        // OR-ing BOLD into the existing style keeps any other style bit. For example, an italic
        // font (2) becomes 2 | 1 = 3, which is bold italic.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText(resourceMap.getString("jLabel1.text", new Object[0])); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        lblVersion.setFont(lblVersion.getFont().deriveFont(lblVersion.getFont().getStyle() | java.awt.Font.BOLD));
        // The version label is read from the modbusmaster/resources/ModbusMasterApp bundle rather
        // than from this dialog's resource map. A missing Application.version key makes getString
        // throw MissingResourceException, and the dialog is then not built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("modbusmaster/resources/ModbusMasterApp"); // NOI18N
        lblVersion.setText(bundle.getString("Application.version")); // NOI18N
        lblVersion.setName("lblVersion"); // NOI18N

        jScrollPane3.setBorder(null);
        jScrollPane3.setName("jScrollPane3"); // NOI18N

        jTextPane3.setBorder(null);
        jTextPane3.setContentType(resourceMap.getString("jTextPane3.contentType", new Object[0])); // NOI18N
        jTextPane3.setEditable(false);
        // The bold font is set on the pane itself, so how it appears depends on the content type
        // loaded from resources.
        jTextPane3.setFont(jTextPane3.getFont().deriveFont(jTextPane3.getFont().getStyle() | java.awt.Font.BOLD));
        jTextPane3.setText(resourceMap.getString("jTextPane3.text", new Object[0])); // NOI18N
        jTextPane3.setName("jTextPane3"); // NOI18N
        jTextPane3.setOpaque(false);
        jScrollPane3.setViewportView(jTextPane3);

        jScrollPane4.setBorder(null);
        jScrollPane4.setName("jScrollPane4"); // NOI18N

        jTextPane4.setBorder(null);
        // jTextPane4 gets no content type, so JTextPane's default of text/plain applies and its
        // resource text is shown literally.
        jTextPane4.setEditable(false);
        jTextPane4.setFont(jTextPane4.getFont());
        jTextPane4.setText(resourceMap.getString("jTextPane4.text", new Object[0])); // NOI18N
        jTextPane4.setName("jTextPane4"); // NOI18N
        jTextPane4.setOpaque(false);
        jScrollPane4.setViewportView(jTextPane4);

        org.jdesktop.layout.GroupLayout pnlCenterLayout = new org.jdesktop.layout.GroupLayout(pnlCenter);
        pnlCenter.setLayout(pnlCenterLayout);
        // Horizontally, the three text panes share one column that prefers a width of 318 and can
        // grow without limit. The title label and version label sit side by side in that column.
        pnlCenterLayout.setHorizontalGroup(
            pnlCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCenterLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                    .add(pnlCenterLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblVersion))
                    .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                    .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, jScrollPane2 is fixed at 48 pixels and jScrollPane3 at its own preferred
        // height. The gap above jScrollPane4 prefers 33 but can grow without limit, so extra
        // height pushes the fixed 73-pixel jScrollPane4 to the bottom.
        pnlCenterLayout.setVerticalGroup(
            pnlCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCenterLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 48, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(lblVersion))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 33, Short.MAX_VALUE)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlMain.add(pnlCenter, java.awt.BorderLayout.CENTER);

        // The content pane pins pnlMain to its preferred size in both directions. Below it is a
        // trailing gap that prefers 21 pixels and takes any extra height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMain, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(pnlMain, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(21, Short.MAX_VALUE))
        );

        // pack() sizes the dialog from these preferred sizes, and the constructor then replaces
        // that size with its fixed size.
        pack();
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton closeButton;
    /**
     * All of these fields are assigned only in initComponents, so each is null until the
     * constructor has called it.
     */
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JTextPane jTextPane1;
    private JTextPane jTextPane2;
    private JTextPane jTextPane3;
    private JTextPane jTextPane4;
    private JTextPane jTextPane5;
    private JTextPane jTextPane6;
    private JLabel lblDpc72Logo;
    private JLabel lblGavazziLogo;
    private JLabel lblVersion;
    private JPanel pnlAttention;
    private JPanel pnlAttentionLeft;
    private JPanel pnlAttentionMain;
    private JPanel pnlAttentionRight;
    private JPanel pnlBottom;
    private JPanel pnlCenter;
    private JPanel pnlLeft;
    private JPanel pnlMain;
    private JPanel pnlOK;
    private JScrollPane sclHrBottom;
    private JScrollPane sclHrTop;
    // End of variables declaration//GEN-END:variables

}
