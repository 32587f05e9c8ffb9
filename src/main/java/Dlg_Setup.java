/*
 * Two-step setup dialog. The first step collects a server name and four ports, plus a manual-start
 * service option on Windows, validates them and stores them as installer variables. The second
 * step runs copyopenldapFiles on a worker thread and reports its result. m_Step is the shared
 * state: onNext advances it on each Next click, the worker's event-thread callback sets the end
 * state, and updateStepRadio redraws the step icons and the Next button from it. Messages go to a
 * styled status pane through DispStatus, or through addEvent from any thread, and ports are
 * checked by trying to bind them on the local addresses gathered by initIPs.
 */
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import jcc.ccinst.comService;

/**
 * Listens to its own Next and Cancel buttons and to the button embedded in the status pane's
 * "button" style; actionPerformed tells them apart.
 */
public class Dlg_Setup extends JBDialog implements ActionListener
{

    // String prompt ----------------------------------------------------------------

    // Button String
    protected final static String buttonString = "JButton";

    // IDS def
    static int IDS_CheckStep0 = 1;
    /**
     * The IDS chain starts at 1, so these constants index strPrompt from its second entry:
     * IDS_CheckStep0 picks "Configure the KVM Access server" and IDS_ServConfig, at 7, the last
     * entry. None of them selects entry 0.
     */
    static int IDS_CheckStep1 = IDS_CheckStep0 + 1;
    static int IDS_BUTTON_BROWSE = IDS_CheckStep1 + 1;
    static int IDS_STATUSLABEL = IDS_BUTTON_BROWSE + 1;
    static int IDS_BUTTON_Next = IDS_STATUSLABEL + 1;
    static int IDS_BUTTON_Stop = IDS_BUTTON_Next + 1;
    static int IDS_ServConfig = IDS_BUTTON_Stop + 1;

    // normal string prompt
    final String[] strPrompt =
    {
            "Install step",
            "Configure the KVM Access server    ",
            "Copy files",
            "Browse",
            "Status:",
            "Next",
            "Cancel",
            "KVM Access Server Configuration"
    };

    /**
     * Indices into MsgPrompt and MsgPromptStyle, counting from 0.
     */
    static int MSG_Step1 = 0;
    /**
     * Each MSG index is used with both MsgPrompt and MsgPromptStyle in the same DispStatus call,
     * so the two arrays must keep the same length and order.
     */
    static int MSG_ConfigOK = MSG_Step1 + 1;
    static int MSG_StartCopyFiles = MSG_ConfigOK + 1;
    static int MSG_Step2 = MSG_StartCopyFiles + 1;
    static int MSG_CopyJSR80_ri = MSG_Step2 + 1;
    static int MSG_CopyJSR80 = MSG_CopyJSR80_ri + 1;
    static int MSG_CopyJSR80_Linux = MSG_CopyJSR80 + 1;
    static int MSG_CopyLibJavaxUSB = MSG_CopyJSR80_Linux + 1;

    // Message prompt
    final String[] MsgPrompt =
    {
            "1: Configure the server.\n",
            "       ...Configure server OK.\n\n",
            "       Click Next to continue.\n\n",
            "2: Copying files, please wait....\n",
            "  Copying jsr80_ri-1.0.1.jar... ",
            "  Copying jsr80-1.0.1.jar... ",
            "  Copying jsr80_linux-1.0.1.jar... ",
            "  Copying libJavaxUsb.so... "
    };

    /**
     * Each entry must name a style created in addStylesToDocument.
     */
    final String[] MsgPromptStyle =
    {
            "bold",
            "regular",
            "bold",
            "bold",
            "regular",
            "regular",
            "regular",
            "regular"
    };

    // End string prompt ----------------------------------------------------------------


    //  -------------------------------------------------------------

    // Radiolabel and icon
    JLabel m_IconStep0;
    JLabel m_IconStep1;
    JLabel m_Step0;
    JLabel m_Step1;

    /**
     * These fields are prefilled from installer variables in the constructor, read and checked in
     * onNext's STEP_Start branch, then rewritten with the parsed numbers and made read-only.
     */
    JTextField m_ServName;
    JTextField m_devicePort;
    JTextField m_viewerPort;
    JTextField m_Httpport;
    JTextField m_HttpsPort;
    JTextField m_ManagePort;
    /**
     * Created in showForm only when m_ios is OS_Win, so it stays null elsewhere; every read of it
     * is guarded by the same OS check.
     */
    JCheckBox  m_serviceMode;

    /**
     * Its document is kept in m_Statusdoc, which createTextPane sets when the pane is built.
     */
    JTextPane   m_StatusPane;

    CBButton m_Butt_Next;
    CBButton m_Butt_Stop;

    /**
     * Upper-cased os.name, tested by copyopenldapFiles; m_ios is derived separately in the
     * constructor from the same property.
     */
    String m_OsName;

    // dlg value
    public boolean cancelled = false;
    /**
     * The steps run 0 to 3 in order: onNext moves from STEP_Start to STEP_ConfigOK to
     * STEP_StartCopyFiles, and the worker's callback sets STEP_Done on success.
     */
    public static final int STEP_Start = 0;
    public static final int STEP_ConfigOK = STEP_Start + 1;
    public static final int STEP_StartCopyFiles = STEP_ConfigOK + 1;
    public static final int STEP_Done = STEP_StartCopyFiles + 1;

    /**
     * Written by onNext and by the worker's invokeLater callback, both on the event thread, so
     * updateStepRadio always reads it from that thread.
     */
    int m_Step = STEP_Start;

    /**
     * DispStatus and clearStatus write here. It is null until showForm runs createTextPane, so no
     * status may be written before showForm.
     */
    StyledDocument m_Statusdoc;

    /**
     * When null, the constructor leaves the fields empty, onNext stores nothing, and
     * copyopenldapFiles returns 0 at once.
     */
    InstallerProxy m_ip = null;
    Process    m_OpenldapSrv = null;

    Frame m_parent;
    // for debug
    boolean m_Debug = false;

    // image res
    ImageIcon UnFinishIcon;

    ImageIcon CurrIcon;
    ImageIcon FinishIcon;

    //----------------------------------------------
    boolean m_CCASInstalledBefore = false;

    /**
     * The default is replaced in the constructor before showForm, whose layout reads it.
     */
    int m_ios = comService.OS_Win;

    /**
     * The order matters. initIPs fills the address arrays used by the port checks. m_ios must be
     * set before showForm lays out the service-mode row. The icons must exist before showForm
     * builds the step labels. The status pane must exist before the first DispStatus.
     */
    public Dlg_Setup(Frame f, InstallerProxy ip)
    {
        super(f);
        initIPs();
        // Any os.name containing WINDOWS counts as Windows; every other system takes the OS_Lnx
        // layout and logic.
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0)
            m_ios = comService.OS_Win;
        else
            m_ios = comService.OS_Lnx;
        setTitle("Config & Setup KVM Access");

        m_parent = f;
        m_ip = ip;

        //Set up GUI
        m_OsName = System.getProperty("os.name");
        m_OsName = m_OsName.toUpperCase();

        // Load icon image
        UnFinishIcon = createImageIcon("upcomingLabeIcon.png", "");
        CurrIcon = createImageIcon("activeLabelIcon.png", "");
        FinishIcon = createImageIcon("completedLabelIcon.png", "");

        showForm();

        setResizable(false);

        // Both step labels start disabled with white text; updateStepRadio at the end re-enables
        // step 0 for STEP_Start.
        m_Step0.setEnabled(false);
        m_Step0.setForeground(new Color(0xff, 0xff, 0xff));
        m_Step1.setEnabled(false);
        m_Step1.setForeground(new Color(0xff, 0xff, 0xff));

        m_Butt_Next.addActionListener(this);
        m_Butt_Stop.addActionListener(this);

        // Closing the window is routed through onCancel, so the user must confirm and cancelled is
        // set, as with the Cancel button.
        setDefaultCloseOperation(JBDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });

        if (m_ip != null)
        {
            // The substituted values are shown as they are; nothing checks them until the user
            // clicks Next.
            String str = m_ip.substitute("$CC2KServName$");
            m_ServName.setText(str);

            str = m_ip.substitute("$CC2KManagePort$");

            str = m_ip.substitute("$CC2KDevicePort$");
            m_devicePort.setText(str);

            str = m_ip.substitute("$CC2KViewerPort$");
            m_viewerPort.setText(str);

            str = m_ip.substitute("$CC2KHttpPort$");
            m_Httpport.setText(str);

            str = m_ip.substitute("$CC2KHttpsPort$");
            m_HttpsPort.setText(str);

            if (m_ios == comService.OS_Win)
            {

                // getint turns an empty or non-numeric value into 0. Any value other than
                // WinSrv_Mode_Auto ticks "Start service manually", the inverse of the mapping
                // onNext writes back.
                int iSrvMode = getint(m_ip.substitute("$CC2KSrvMode$"));
                if (iSrvMode == comService.WinSrv_Mode_Auto)
                    m_serviceMode.setSelected(false);
                else
                    m_serviceMode.setSelected(true);
            }
        }

        // The same first line is written again by onNext after it clears the pane on each attempt.
        DispStatus(MsgPrompt[MSG_Step1], MsgPromptStyle[MSG_Step1]);

        updateStepRadio();
        SetDefaultButt(m_Butt_Next);
    }

    /**
     * Computes absolute bounds into a Rectangle array indexed by the rs_ constants, then creates
     * each component and places it with setBounds. The panel size is derived from the last
     * rectangles. Layout depends on m_ios, because only Windows has the service-mode row.
     */
    void showForm()
    {
        // Location and size of GUI
        int curPos = 10, left = curPos, top = curPos;
        int sepGap = 9, lineGap = 8, smallGap = 4;
        int lineH = 20;           // edit box height

        // Total width ---------------------------------------------------------
        CBButton sb = new CBButton("");
        Dimension bs = sb.getMinimumSize();
        // The button width is at least 80 and wide enough for both "Cancel" and "Continue",
        // because the Next button is relabelled "Continue" after a successful copy. For example, a
        // minimum width of 20 and a text width of 45 gives 65, which is raised to 80.
        int but_width = Math.max(80, bs.width + CBMsg.Width(sb, strPrompt[IDS_BUTTON_Stop]));
        but_width = Math.max(but_width, bs.width + CBMsg.Width(sb, "Continue"));
        int but_height = 27;

        JLabel jSize = new JLabel();
        if (lineH < 20)
            lineH = 20;
        // radio width
        int radio_width = Math.max(CBMsg.Width(jSize, strPrompt[IDS_CheckStep0]), CBMsg.Width(jSize, strPrompt[IDS_CheckStep1]));
        radio_width += 5;
        // Label width
        int label_width = Math.max(CBMsg.Width(jSize, "Server name"), CBMsg.Width(jSize, "Viewer port"));
        label_width = Math.max(label_width, CBMsg.Width(jSize, "Device port"));
        label_width = Math.max(label_width, CBMsg.Width(jSize, "HTTP port"));
        label_width = Math.max(label_width, CBMsg.Width(jSize, "HTTPS port"));

        label_width += 5;

        int def_width = 350;

        // log height
        int log_height = 182;

        //-------------------------------------------
        // Location ---------------------------------------------------------
        Rectangle r[] = new Rectangle[24];
        for (int i = 0; i < 24; i++)
            r[i] = new Rectangle();

        int rs_DlgBkgd = 0;
        int rs_Step0 = 1;
        int rs_Step1 = 2;
        int rs_MainPanel = 5;
        int rs_ServerCfg = 6;
        int rs_text1 = 7;
        int rs_ServName = 8;
        int rs_text2 = 9;
        int rs_ViewerPort = 10;
        int rs_text3 = 11;
        int rs_DevicePort = 12;
        int rs_text4 = 13;
        int rs_HttpPort = 14;
        int rs_text5 = 15;
        int rs_HttpsPort = 16;

        int rs_SrvMode = 17;
        int rs_SrvModeField = 18;
        int rs_logtxt = 20;
        int rs_log = 21;

        int rs_NextButt = 22;
        int rs_CancelButt = 23;

        // A zero-size anchor at (10, 10); the step rows are measured down from its bottom edge.
        r[rs_DlgBkgd].x = left;
        r[rs_DlgBkgd].y = top;
        r[rs_DlgBkgd].width = 0;
        r[rs_DlgBkgd].height = 0;

        // The 22-pixel indent leaves room for the 18-pixel step icon, which sits at the anchor's
        // x.
        r[rs_Step0].x = r[rs_DlgBkgd].x + 22;
        r[rs_Step0].y = r[rs_DlgBkgd].y + r[rs_DlgBkgd].height + lineGap;
        r[rs_Step0].width = radio_width;
        r[rs_Step0].height = lineH;

        r[rs_Step1].x = r[rs_DlgBkgd].x + 22;
        r[rs_Step1].y = r[rs_Step0].y + r[rs_Step0].height + lineGap;
        r[rs_Step1].width = radio_width;
        r[rs_Step1].height = lineH;

        // main panel
        r[rs_MainPanel].x = r[rs_Step1].x + r[rs_Step1].width + sepGap;
        r[rs_MainPanel].y = r[rs_DlgBkgd].y;
        r[rs_MainPanel].width = sepGap + def_width + sepGap;
        // The height is a 5-pixel margin, six 20-pixel rows, two lineGaps, three smallGaps, the
        // log area, one lineGap and another 5. Traced: 5 + 120 + 16 + 12 + 182 + 8 + 5 = 348.
        r[rs_MainPanel].height = 5 + 6 * lineH + 2 * lineGap + 3 * smallGap + log_height + lineGap + 5;

        // From here the rectangles are placed inside the main panel jp, so x starts at sepGap
        // rather than at the panel's own x.
        r[rs_ServerCfg].x = sepGap;
        r[rs_ServerCfg].y = r[rs_MainPanel].y + 5;
        r[rs_ServerCfg].width = def_width;
        r[rs_ServerCfg].height = lineH;

        r[rs_text1].x = r[rs_ServerCfg].x;
        r[rs_text1].y = r[rs_ServerCfg].y + r[rs_ServerCfg].height + smallGap;
        r[rs_text1].width = label_width;
        r[rs_text1].height = lineH;

        r[rs_ServName].x = r[rs_text1].x + r[rs_text1].width + sepGap;
        r[rs_ServName].y = r[rs_text1].y;
        r[rs_ServName].width = def_width - label_width - sepGap;
        r[rs_ServName].height = lineH;

        r[rs_text2].x = r[rs_ServerCfg].x;
        r[rs_text2].y = r[rs_text1].y + r[rs_text1].height + smallGap;
        r[rs_text2].width = label_width;
        r[rs_text2].height = lineH;

        r[rs_ViewerPort].x = r[rs_text2].x + r[rs_text2].width + sepGap;
        r[rs_ViewerPort].y = r[rs_text2].y;
        // Two label-and-field pairs share each row. With label_width 80: (350 - 160 - 27) / 2 = 81
        // pixels per field, after integer division.
        r[rs_ViewerPort].width = (def_width - 2 * label_width - 3 * sepGap) / 2;
        r[rs_ViewerPort].height = lineH;

        r[rs_text3].x = r[rs_ViewerPort].x + r[rs_ViewerPort].width + sepGap;
        r[rs_text3].y = r[rs_text2].y;
        r[rs_text3].width = label_width;
        r[rs_text3].height = lineH;

        r[rs_DevicePort].x = r[rs_text3].x + r[rs_text3].width + sepGap;
        r[rs_DevicePort].y = r[rs_text3].y;
        r[rs_DevicePort].width = (def_width - 2 * label_width - 3 * sepGap) / 2;
        r[rs_DevicePort].height = lineH;

        // HTTP / HTTPS ports
        r[rs_text4].x = r[rs_ServerCfg].x;
        r[rs_text4].y = r[rs_text3].y + r[rs_text3].height + smallGap;
        r[rs_text4].width = label_width;
        r[rs_text4].height = lineH;

        r[rs_HttpPort].x = r[rs_text4].x + r[rs_text4].width + sepGap;
        r[rs_HttpPort].y = r[rs_text4].y;
        r[rs_HttpPort].width = (def_width - 2 * label_width - 3 * sepGap) / 2;
        r[rs_HttpPort].height = lineH;

        r[rs_text5].x = r[rs_HttpPort].x + r[rs_HttpPort].width + sepGap;
        r[rs_text5].y = r[rs_HttpPort].y;
        r[rs_text5].width = label_width;
        r[rs_text5].height = lineH;

        r[rs_HttpsPort].x = r[rs_text5].x + r[rs_text5].width + sepGap;
        r[rs_HttpsPort].y = r[rs_text5].y;
        r[rs_HttpsPort].width = (def_width - 2 * label_width - 3 * sepGap) / 2;
        r[rs_HttpsPort].height = lineH;

        // service mode row
        r[rs_SrvMode].x = r[rs_ServerCfg].x;
        r[rs_SrvMode].y = r[rs_text5].y + r[rs_text5].height + smallGap;
        r[rs_SrvMode].width = label_width;
        r[rs_SrvMode].height = lineH;

        r[rs_SrvModeField].x = r[rs_SrvMode].x + r[rs_SrvMode].width + sepGap;
        r[rs_SrvModeField].y = r[rs_SrvMode].y;
        r[rs_SrvModeField].width = (def_width - 2 * label_width - 3 * sepGap) / 2;
        r[rs_SrvModeField].height = lineH;

        // the service mode row exists only on Windows
        int lastRow = rs_SrvModeField;
        if (m_ios == comService.OS_Lnx)
        {
            lastRow = rs_HttpsPort;
        }
        r[rs_logtxt].x = sepGap;
        r[rs_logtxt].y = r[lastRow].y + r[lastRow].height + lineGap;
        // On Windows the log loses one row, lineH + smallGap = 24, so 182 becomes 158. This
        // offsets the extra service row and keeps the log inside the fixed panel height.
        if (m_ios == comService.OS_Win)
            r[rs_log].height = log_height - (lineH + smallGap);
        if (m_ios == comService.OS_Lnx)
            r[rs_log].height = log_height;
        r[rs_logtxt].width = r[rs_MainPanel].width - 2 * sepGap;
        r[rs_logtxt].height = lineH;

        r[rs_log].x = r[rs_logtxt].x;
        r[rs_log].y = r[rs_logtxt].y + r[rs_logtxt].height + smallGap;
        r[rs_log].width = r[rs_MainPanel].width - 2 * sepGap;

        int icon_wh = 18;           // icon w = h

        // next && cancel button
        r[rs_CancelButt].x = curPos;
        r[rs_CancelButt].y = r[rs_MainPanel].y + r[rs_MainPanel].height + lineGap;
        r[rs_CancelButt].width = but_width;
        r[rs_CancelButt].height = but_height;

        r[rs_NextButt].x = r[rs_MainPanel].x + r[rs_MainPanel].width - but_width;
        r[rs_NextButt].y = r[rs_CancelButt].y;
        r[rs_NextButt].width = but_width;
        r[rs_NextButt].height = but_height;

        //=================
        // Creat Top
        // Step Radios
        m_myPanel.add(m_IconStep0 = new JLabel(UnFinishIcon));
        m_IconStep0.setBounds(r[rs_DlgBkgd].x, r[rs_Step0].y, icon_wh, icon_wh);

        m_myPanel.add(m_IconStep1 = new JLabel(UnFinishIcon));
        m_IconStep1.setBounds(r[rs_DlgBkgd].x, r[rs_Step1].y, icon_wh, icon_wh);

        m_myPanel.add(m_Step0 = new JLabel(strPrompt[IDS_CheckStep0]));
        m_Step0.setBounds(r[rs_Step0]);

        m_myPanel.add(m_Step1 = new JLabel(strPrompt[IDS_CheckStep1]));
        m_Step1.setBounds(r[rs_Step1]);

        m_Step0.setOpaque(false);
        m_IconStep0.setOpaque(false);
        m_Step1.setOpaque(false);
        m_IconStep1.setOpaque(false);

        // Creat main form

        //----------------------------
        JPanel jp = new JPanel();
        jp.setBorder(new BevelBorder(BevelBorder.LOWERED));
        m_myPanel.add(jp);
        jp.setBounds(r[rs_MainPanel]);
        // jp uses a null layout, so the setBounds calls alone fix each child's position and size.
        jp.setLayout(null);
        jp.setBackground(new Color(0xff, 0xff, 0xff));

        //----------------------------

        JLabel jl;
        jp.add(jl = new JLabel(strPrompt[IDS_ServConfig], SwingConstants.LEFT));
        jl.setBounds(r[rs_ServerCfg]);

        jp.add(jl = new JLabel("Server name:", SwingConstants.LEFT));
        jl.setBounds(r[rs_text1]);

        jp.add(m_ServName = new JTextField());
        m_ServName.setBounds(r[rs_ServName]);

        jp.add(jl = new JLabel("Device port:", SwingConstants.LEFT));
        // The device port goes in the right half of the second row (rs_text3), and the viewer
        // port, added next, goes in the left half (rs_text2).
        jl.setBounds(r[rs_text3]);

        jp.add(m_devicePort = new JTextField());
        m_devicePort.setBounds(r[rs_DevicePort]);

        jp.add(jl = new JLabel("Viewer port:", SwingConstants.LEFT));
        jl.setBounds(r[rs_text2]);

        jp.add(m_viewerPort = new JTextField());
        m_viewerPort.setBounds(r[rs_ViewerPort]);

        jp.add(jl = new JLabel("HTTP port:", SwingConstants.LEFT));
        jl.setBounds(r[rs_text4]);

        jp.add(m_Httpport = new JTextField());
        m_Httpport.setBounds(r[rs_HttpPort]);

        jp.add(jl = new JLabel("HTTPS port:", SwingConstants.LEFT));
        jl.setBounds(r[rs_text5]);

        jp.add(m_HttpsPort = new JTextField());
        m_HttpsPort.setBounds(r[rs_HttpsPort]);

        if (m_ios == comService.OS_Win)
        {
            // The checkbox is widened across the label column, the gap and the server-name field
            // width, so its text spans the full row.
            r[rs_SrvMode].width = r[rs_SrvMode].width + sepGap + r[rs_ServName].width;
            jp.add(m_serviceMode = new JCheckBox("Start service manually"));
            m_serviceMode.setBounds(r[rs_SrvMode]);
            m_serviceMode.setBackground(new Color(0xff, 0xff, 0xff));
        }

        jp.add(jl = new JLabel(strPrompt[IDS_STATUSLABEL], SwingConstants.LEFT));
        jl.setBounds(r[rs_logtxt]);

        // createTextPane also sets m_Statusdoc and installs the named styles DispStatus relies on.
        m_StatusPane = createTextPane();
        JScrollPane areaScrollPane = new JScrollPane(m_StatusPane);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        areaScrollPane.setPreferredSize(new Dimension(r[rs_log].width, r[rs_log].height));
        areaScrollPane.setMinimumSize(new Dimension(10, 10));

        jp.add(areaScrollPane);
        areaScrollPane.setBounds(r[rs_log]);

        // ---------------------------------
        // Misc Butts
        m_myPanel.add(m_Butt_Next = new CBButton(strPrompt[IDS_BUTTON_Next]));
        m_Butt_Next.setBounds(r[rs_NextButt]);
        m_myPanel.add(m_Butt_Stop = new CBButton(strPrompt[IDS_BUTTON_Stop]));
        m_Butt_Stop.setBounds(r[rs_CancelButt]);

        // ---------------------------------
        // Panel size
        Dimension d = new Dimension(r[rs_MainPanel].x + r[rs_MainPanel].width + curPos + 8, r[rs_MainPanel].y + r[rs_MainPanel].height + 2 * lineGap + but_height + 5);

        m_myPanel.setSize(d);
        m_myPanel.setPreferredSize(d);

        SetDlgSize();
    }

    /**
     * Must run before any DispStatus or clearStatus call, since it is what sets m_Statusdoc.
     */
    private JTextPane createTextPane()
    {
        JTextPane textPane = new JTextPane();

        m_Statusdoc = textPane.getStyledDocument();
        addStylesToDocument(m_Statusdoc);

        return textPane;
    }

    /**
     * DispStatus looks up the style names added here. Every entry in MsgPromptStyle and every
     * literal style passed to DispStatus or addEvent must be one of them. "italic", "bold",
     * "small" and "large" inherit from "regular" and change one attribute each.
     */
    protected void addStylesToDocument(StyledDocument doc)
    {
        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE);

        // regular takes its font family through its parent def, the default style context's shared
        // default style; regular itself sets only the 14-point size.
        Style regular = doc.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");
        StyleConstants.setFontSize(regular, 14);

        Style s = doc.addStyle("italic", regular);
        StyleConstants.setItalic(s, true);

        s = doc.addStyle("bold", regular);
        StyleConstants.setBold(s, true);

        s = doc.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);

        s = doc.addStyle("large", regular);
        StyleConstants.setFontSize(s, 16);

        // If the image can't be loaded, the "icon" style keeps only its centre alignment.
        s = doc.addStyle("icon", regular);
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        ImageIcon pigIcon = createImageIcon("Pig.gif",
                "a cute pig");

        if (pigIcon != null)
        {
            StyleConstants.setIcon(s, pigIcon);
        }

        s = doc.addStyle("button", regular);
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        ImageIcon soundIcon = createImageIcon("sound.gif",
                "sound icon");

        // The "button" style embeds this JButton. Its action command is buttonString, which makes
        // actionPerformed beep, and it shows "BEEP" when the sound image can't be loaded.
        JButton button = new JButton();
        if (soundIcon != null)
        {
            button.setIcon(soundIcon);
        } else
        {
            button.setText("BEEP");
        }

        button.setCursor(Cursor.getDefaultCursor());
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setActionCommand(buttonString);
        button.addActionListener(this);

        StyleConstants.setComponent(s, button);
    }


    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected ImageIcon createImageIcon(String path,
                                        String description)
    {
        try
        {
            // getResource returns null for a missing file, and a URL built from a null context and
            // a bare relative name throws MalformedURLException, so a missing image ends in the
            // catch and returns null.
            URL file = new URL(getClass().getResource(path), path);
            if (file != null)
            {
                return new ImageIcon(file, description);
            } else
            {
                System.err.println("Couldn't find file: " + path);
                return null;
            }
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The action command is tested first because the embedded status-pane button is not one of the
     * fields compared below.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (buttonString.equals(e.getActionCommand()))
        {
            Toolkit.getDefaultToolkit().beep();
        } else if (src == m_Butt_Next)
        {
            onNext();
        } else if (src == m_Butt_Stop)
        {
            onCancel();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    private void onOK()
    {
        dispose();
    }

    ////////////////////////////////////////////////////////////////////////////////
    private void onCancel()
    {
        // Any answer other than No, or closing the prompt, counts as Yes. It sets cancelled, which
        // stays readable on the dialog after dispose; No or closing returns and leaves the dialog
        // open.
        Toolkit.getDefaultToolkit().beep();
        int ret = JOptionPane.showConfirmDialog(
                this,
                "This will abort the KVM Access installation. \nDo you want to continue?",
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (ret != JOptionPane.NO_OPTION && ret != JOptionPane.CLOSED_OPTION)
            cancelled = true;
        else
            return;                // Continue...

        dispose();
    }

    ////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////
    void onNext()
    {
        // A step machine driven by Next. STEP_Start validates and stores the settings,
        // STEP_ConfigOK starts the copy, and STEP_Done closes the dialog through onOK with
        // cancelled still false.
        boolean paramErr;
        switch (m_Step)
        {
            // Server configuration
            case STEP_Start:
            {
                // The pane is cleared so that each attempt shows only its own messages.
                clearStatus();
                DispStatus(MsgPrompt[MSG_Step1], MsgPromptStyle[MSG_Step1]);
                // paramErr accumulates, so every invalid field is reported in one pass rather than
                // only the first.
                paramErr = false;

                // Check serv name
                String str = m_ServName.getText();
                if (str.length() == 0)
                {
                    DispStatus("  Server name can not empty.\n", "regular");
                    paramErr = true;
                }
                if (str.indexOf("'") >= 0 || str.indexOf("\"") >= 0 ||  str.indexOf("\\") >= 0)
                {
                    DispStatus("  Server name can not include ' \" \\ \n", "regular");
                    paramErr = true;
                }

                String servName = str;

                // Check serv port
                int viewerPort, managePort, devicePort, httpPort, httpsPort;
                // getint maps empty, non-numeric or whitespace-padded text to 0, which fails the
                // range test. For example, "80a" becomes 0 and gets the "should between 1-65535"
                // message.
                viewerPort = getint(m_viewerPort.getText());

                if (viewerPort < 1 || viewerPort > 65535)
                {
                    DispStatus("  Viewer port should between 1-65535.\n", "regular");
                    paramErr = true;
                } else
                {
                    // The bind test runs only after the range check, because
                    // listenPortConflictCheck catches only IOException, and ServerSocket rejects a
                    // port above 65535 with IllegalArgumentException.
                    if (listenPortConflictCheck(viewerPort))
                    {
                        DispStatus("  Viewer port conflict.\n", "regular");
                        paramErr = true;
                    }
                }

                // Manage port is fixed and not validated
                managePort = getint(CheckInstall.defpt_manager);

                devicePort = getint(m_devicePort.getText());
                if (devicePort < 1 || devicePort > 65535)
                {
                    DispStatus("  Device port should between 1-65535.\n", "regular");
                    paramErr = true;
                } else
                {
                    if (listenPortConflictCheck(devicePort))
                    {
                        DispStatus("  Device port conflict.\n", "regular");
                        paramErr = true;
                    }
                }

                httpPort = getint(m_Httpport.getText());
                if (httpPort < 1 || httpPort > 65535)
                {
                    DispStatus("  HTTP port should between 1-65535.\n", "regular");
                    paramErr = true;
                } else
                {
                    if (listenPortConflictCheck(httpPort))
                    {
                        DispStatus("  HTTP port conflict.\n", "regular");
                        paramErr = true;
                    }
                }

                httpsPort = getint(m_HttpsPort.getText());
                if (httpsPort < 1 || httpsPort > 65535)
                {
                    DispStatus("  HTTPS port should between 1-65535.\n", "regular");
                    paramErr = true;
                } else
                {
                    if (listenPortConflictCheck(httpsPort))
                    {
                        DispStatus("  HTTPS port conflict.\n", "regular");
                        paramErr = true;
                    }
                }

                // On any error m_Step stays STEP_Start, so the fields stay editable and the next
                // click validates again.
                if (paramErr)
                {
                    break;
                }

                // The six pairs of the four ports are compared only after each port passes on its
                // own. Each bind test closes its socket at once, so HTTP 8080 and viewer 8080 both
                // pass singly and are caught here.
                if (httpPort == httpsPort || httpPort == devicePort || httpPort == viewerPort || httpsPort == devicePort || httpsPort == viewerPort || devicePort == viewerPort)
                {
                    DispStatus("  Same port setting.\n", "regular");
                    break;
                }

                // The parsed numbers are written back, so "08080" is shown, and stored below, as
                // "8080".
                m_devicePort.setText(Integer.toString(devicePort));
                m_viewerPort.setText(Integer.toString(viewerPort));
                m_Httpport.setText(Integer.toString(httpPort));
                m_HttpsPort.setText(Integer.toString(httpsPort));

                if (m_ip != null)
                {
                    // These are the same variable names the constructor reads with substitute.
                    m_ip.setVariable("CC2KServName", servName);

                    m_ip.setVariable("CC2KDevicePort", Integer.toString(devicePort));
                    m_ip.setVariable("CC2KViewerPort", Integer.toString(viewerPort));

                    m_ip.setVariable("CC2KHttpPort", Integer.toString(httpPort));
                    m_ip.setVariable("CC2KHttpsPort", Integer.toString(httpsPort));

                    if (m_ios == comService.OS_Win)
                    {
                        // Ticked means manual start, stored as WinSrv_Mode_Manual; unticked stores
                        // WinSrv_Mode_Auto.
                        int iSrvMode = m_serviceMode.isSelected() ? comService.WinSrv_Mode_Manual : comService.WinSrv_Mode_Auto;
                        m_ip.setVariable("CC2KSrvMode", Integer.toString(iSrvMode));
                    }
                }

                //---------------------------------
                // New Step
                m_Step = STEP_ConfigOK;

                DispStatus(MsgPrompt[MSG_ConfigOK], MsgPromptStyle[MSG_ConfigOK]); // Config OK

                DispStatus(MsgPrompt[MSG_StartCopyFiles], MsgPromptStyle[MSG_StartCopyFiles]);
                updateStepRadio();

                m_ServName.setEditable(false);
                m_devicePort.setEditable(false);
                m_viewerPort.setEditable(false);
                m_Httpport.setEditable(false);
                m_HttpsPort.setEditable(false);

                m_Butt_Next.requestFocusInWindow();
            }
            break;

            case STEP_ConfigOK:
            {
                // Cancel is disabled while the worker runs. The worker's callback re-enables it
                // only on failure.
                m_Step = STEP_StartCopyFiles;
                updateStepRadio();
                DispStatus(MsgPrompt[MSG_Step2], MsgPromptStyle[MSG_Step2]);

                //for lock, disable here
                m_Butt_Stop.setEnabled(false);
                this.repaint();
                // Returns at once; the copy's outcome arrives later through invokeLater, which
                // sets m_Step again.
                copyopenldapFilesInThread();

            }

            break;

            case STEP_Done:
            {
                onOK();
            }
            break;

            // STEP_StartCopyFiles and the failure value 20 do nothing here; in both, Next is
            // disabled and cannot be clicked anyway.
            default:
                break;
        }

        // Runs after every branch, including a failed validation, so the indicators always match
        // m_Step.
        updateStepRadio();
    }

    /**
     * Maps m_Step to the two step indicators and to whether Next is enabled. CurrIcon marks the
     * active step, FinishIcon a done step and UnFinishIcon one not yet reached. Values that match
     * no case leave everything as it was.
     */
    void updateStepRadio()
    {      // update show message

        switch (m_Step)
        {
            case STEP_Start:
            {
                m_Step0.setEnabled(true);
                m_IconStep0.setIcon(CurrIcon);
                m_Step1.setEnabled(false);
                m_IconStep1.setIcon(UnFinishIcon);
                m_Butt_Next.setEnabled(true);
            }
            break;

            case STEP_ConfigOK:
            {
                m_Step0.setEnabled(true);
                m_IconStep0.setIcon(FinishIcon);
                m_Step1.setEnabled(true);
                m_IconStep1.setIcon(CurrIcon);
                m_Butt_Next.setEnabled(true);
            }
            break;

            // copying files
            case STEP_StartCopyFiles:
            {
                m_Step0.setEnabled(true);
                m_IconStep0.setIcon(FinishIcon);
                m_Step1.setEnabled(true);
                m_IconStep1.setIcon(CurrIcon);
                m_Butt_Next.setEnabled(false);
            }
            break;

            case STEP_Done:
            {
                m_Step0.setEnabled(true);
                m_IconStep0.setIcon(FinishIcon);
                m_Step1.setEnabled(true);
                m_IconStep1.setIcon(FinishIcon);
                m_Butt_Next.setEnabled(true);
            }

            default:
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    void DispStatus(String InfoEvent, String InfoStyle)
    {
        try
        {
            // Text is appended at the end with the named style. The caret is then moved to the new
            // end, the old length plus the text length, so the scroll pane follows the latest
            // line. It must run on the event thread.
            int nLen1 = m_Statusdoc.getLength();
            m_Statusdoc.insertString(m_Statusdoc.getLength(), InfoEvent, m_Statusdoc.getStyle(InfoStyle));
            nLen1 += InfoEvent.length();

            m_StatusPane.setCaretPosition(nLen1);
        } catch (BadLocationException blex)
        {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void addEvent(String eventText, String eventStyle)
    {
        // invokeAndWait throws an Error when called from the event thread itself, so that case
        // calls DispStatus directly. A worker thread blocks until the text is shown.
        if (SwingUtilities.isEventDispatchThread())
        {
            DispStatus(eventText, eventStyle);
        } else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {

                    public void run()
                    {
                        DispStatus(eventText, eventStyle);

                    }

                });
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    // Runs the file copy in a background thread
    int copyopenldapFilesInThread()
    {
        // Returns 0 as soon as the thread starts, not when copying ends; the real result is
        // handled in the callback below.
        Thread d = new Thread(new Runnable()
        {

            public void run()
            {
                // Declared final so the inner Runnable can capture it.
                final int ret = copyopenldapFiles();
                // The outcome is shown on the event thread, the one that reads the step and
                // handles the buttons.
                SwingUtilities.invokeLater(new Runnable()
                {

                    public void run()
                    {
                        if (ret == 0)
                        {
                            // On success Cancel stays disabled and Next reads "Continue".
                            // STEP_Done re-enables Next, and the following click reaches onOK.
                            addEvent("  Copy files completed successfully. \n\n", "regular");
                            m_Butt_Stop.setEnabled(false);

                            m_Butt_Next.setText("Continue");
                            m_Step = STEP_Done;
                            updateStepRadio();
                        } else
                        {
                            addEvent("  Copy files failed. Click Cancel to exit.\n\n", "regular");
                            // 20 matches no STEP_ constant, so updateStepRadio leaves the
                            // STEP_StartCopyFiles indicators with Next disabled. That leaves
                            // Cancel, re-enabled next, as the only way out.
                            m_Step = 20;
                            updateStepRadio();
                            m_Butt_Stop.setEnabled(true);
                        }
                    }

                });
            }

        });
        d.start();

        return 0;
    }

    /**
     * The worker treats 0 as success and any other value as failure.
     */
    int copyopenldapFiles()
    {
        if (m_ip == null)
            return 0;

        if (m_OsName.indexOf("WINDOWS") >= 0)
        {
        }

        return 0;
    }

    /**
     * Copies in 1 KB chunks and overwrites an existing target. It returns 0 on success and -1 on
     * any IOException, such as a missing source or an unwritable target. Both streams are closed
     * by try-with-resources whether or not the copy fails.
     */
    int copyfile(String srFile, String dtFile)
    {
        try
        {
            try (InputStream in = new FileInputStream(srFile);
                 OutputStream out = new FileOutputStream(dtFile))
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

            return 0;
        } catch (IOException e)
        {
            return -1;
        }
    }

    /**
     * Reads strKey from the system-root preferences node under the given subpath, syncing first so
     * values written by other processes are seen. A failed sync is printed and the read goes
     * ahead; a missing key gives "".
     */
    String getRegist(String strDir, String strKey)
    {

        Preferences pref = Preferences.systemRoot().node("/apc/kvmaccess/" + strDir);
        try
        {
            pref.sync();
        } catch (BackingStoreException ex)
        {
            ex.printStackTrace();
        }
        String str = pref.get(strKey, null);
        if (str != null)
            str = pref.get(strKey, "");
        else
            str = "";

        return str;
    }

    void clearStatus()
    {
        try
        {
            // Removes the whole document, from 0 to its current length.
            m_Statusdoc.remove(0, m_Statusdoc.getLength());
        } catch (BadLocationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for empty text, non-numeric text or a number outside the int range, so 0 also
     * means "invalid"; the port checks reject it by their 1-65535 range. src must not be null.
     */
    int getint(String src)
    {
        int ret = 0;
        if (src.length() == 0)
            return 0;

        try
        {
            ret = Integer.parseInt(src);
        } catch (NumberFormatException ex)
        {
            ret = 0;
        }
        return ret;
    }

    /**
     * Static and shared by all instances. They start empty and are replaced only when initIPs
     * finishes listing the interfaces.
     */
    public static String m_LocalIPs_V4[] = new String[0];
    public static String m_LocalIPs_V6[] = new String[0];

    /**
     * Collects every non-loopback address of every interface as text. Addresses of 4 bytes go to
     * m_LocalIPs_V4, all others to m_LocalIPs_V6. Any exception is printed, and the arrays keep
     * their previous contents.
     */
    void initIPs()
    {
        Vector<InetAddress> v61 = new Vector<InetAddress>();
        Vector<InetAddress> v41 = new Vector<InetAddress>();

        try
        {
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces(); networkInterfaces
                    .hasMoreElements();)
            {
                NetworkInterface nwInterface = networkInterfaces
                        .nextElement();
                for (Enumeration<InetAddress> inetAddresses = nwInterface.getInetAddresses(); inetAddresses
                        .hasMoreElements();)
                {
                    InetAddress ipAddress = inetAddresses
                            .nextElement();
                    if (ipAddress.isLoopbackAddress())
                        continue;
                    if (ipAddress.getAddress().length != 4)
                        v61.add(ipAddress);
                    else
                        v41.add(ipAddress);
                }
            }

            // The arrays are assigned only after both loops finish, so a failure part-way through
            // never leaves them half filled.
            m_LocalIPs_V4 = new String[v41.size()];
            for (int i = 0; i < v41.size(); i++)
            {
                InetAddress ia = v41.get(i);
                m_LocalIPs_V4[i] = ia.getHostAddress();
            }

            m_LocalIPs_V6 = new String[v61.size()];
            for (int i = 0; i < v61.size(); i++)
            {
                InetAddress ia = v61.get(i);
                m_LocalIPs_V6[i] = ia.getHostAddress();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the port cannot be bound. It binds the wildcard address first, then each
     * non-loopback local address that initIPs found, and closes each socket at once. Any
     * IOException counts as a conflict, whether the port is in use or the bind is refused for lack
     * of permission. initIPs runs at the top of the constructor, so both address arrays are filled
     * before the first check; when the interfaces can't be listed they keep what they held, at
     * first nothing.
     */
    boolean listenPortConflictCheck(int port)
    {
        try
        {
            // If the wildcard bind fails, no per-address bind is tried. Each socket is closed at
            // once, so the result holds only at the moment of the check.
            new ServerSocket(port).close();
            for (int i4 = 0; i4 < m_LocalIPs_V4.length; i4++)
            {
                // Each entry is a numeric address literal, which getByName parses without a name
                // lookup.
                new ServerSocket(port, 0, InetAddress.getByName(m_LocalIPs_V4[i4])).close();
            }
            for (int i6 = 0; i6 < m_LocalIPs_V6.length; i6++)
            {
                new ServerSocket(port, 0, InetAddress.getByName(m_LocalIPs_V6[i6])).close();
            }
        } catch (IOException ex)
        {
            return true;
        }
        return false;
    }
}
