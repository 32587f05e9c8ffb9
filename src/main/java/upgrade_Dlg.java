/*
 * Builds the upgrade prompt on JBDialog's client panel: a step label with its icon, a white
 * bevelled group that shows the installed version, and Next and Cancel buttons below it, all
 * placed by hand. Next only disposes the dialog, so cancelled stays false. Cancel and the window's
 * close box both go through onCancel, which asks for confirmation and sets cancelled before
 * disposing only when the user answers Yes.
 */
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Says which version is installed and that Next upgrades it. cancelled becomes true only when the
 * user confirms the abort prompt.
 */
public class upgrade_Dlg extends JBDialog implements ActionListener
{
    /**
     * The IDS_ constants index this array, and the step label's text also serves as the window
     * title.
     */
    final String[] strPrompt =
    {
        "Upgrade", "Next", "Cancel"
    };
    static int IDS_Step0 = 0;
    static int IDS_BUTTON_Next = 1;
    static int IDS_BUTTON_Stop = 2;

    JLabel m_IconStep0;
    JLabel m_Step0;
    CBButton m_Butt_Next;
    CBButton m_Butt_Stop;

    InstallerProxy m_ip = null;
    public boolean cancelled = false;

    public upgrade_Dlg(Frame parent, InstallerProxy ip, String installedVersion)
    {
        super(parent);
        setTitle(strPrompt[IDS_Step0]);
        m_ip = ip;

        // showForm creates m_Step0 and both buttons, so it must run before the lines below touch
        // them; otherwise they would still be null.
        showForm(installedVersion);
        setResizable(false);
        m_Step0.setForeground(new Color(255,255,255));

        // The close box asks the same question as Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Because of DO_NOTHING_ON_CLOSE, the window stays open unless onCancel disposes it, so
        // answering No to the prompt leaves it showing.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });

        m_Butt_Next.addActionListener(this);
        m_Butt_Stop.addActionListener(this);
        SetDefaultButt(m_Butt_Next);
        // With Next as the root pane's default button, Enter presses Next.
        getRootPane().setDefaultButton(m_Butt_Next);
    }

    void showForm(String installedVersion)
    {
        int nLeftDistance = 10;
        int nTopDistance = 10;
        int nStep = 9;
        int nNearDistance = 8;
        int height0 = 20;

        CBButton butt = new CBButton("");
        // Both buttons share this width: at least 80 px, or more when the empty button's minimum
        // width plus CBMsg.Width for the Cancel text is larger.
        int ButtonWidth = Math.max(80, butt.getMinimumSize().width + CBMsg.Width(butt, strPrompt[IDS_BUTTON_Stop]));
        int ButtonHeight = 27;

        // Step label at the left, the message group beside it, the buttons below: as Dlg_InputSN.
        Rectangle step = new Rectangle(nLeftDistance + 22, nTopDistance + nNearDistance, 181, height0);
        // With the numbers above, the step label sits at x 32, y 18 and is 181 wide, so the group
        // starts at 32 + 181 + 9 = 222 and reaches 598, and buttonY is 10 + 200 + 8 = 218.
        Rectangle group = new Rectangle(step.x + step.width + nStep, nTopDistance, 376, 200);
        int buttonY = group.y + group.height + nNearDistance;

        m_myPanel.add(m_IconStep0 = new JLabel(new ImageIcon(getClass().getResource("activeLabelIcon.png"))));
        // The icon sits at the left margin, level with the label; the label's extra 22 px leaves
        // room for the 18 px icon.
        m_IconStep0.setBounds(nLeftDistance, step.y, 18, 18);
        m_myPanel.add(m_Step0 = new JLabel(strPrompt[IDS_Step0]));
        m_Step0.setBounds(step);

        JPanel ContainerPanel = new JPanel();
        ContainerPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        ContainerPanel.setLayout(null);
        ContainerPanel.setBackground(new Color(255,255,255));
        m_myPanel.add(ContainerPanel);
        ContainerPanel.setBounds(group);

        JLabel m_message = new JLabel("<html>Installed version: " + installedVersion
                + "<br><br>Click Next to upgrade it.</html>");
        ContainerPanel.add(m_message);
        // The message is inset inside the group: 336 px wide (376 - 40) and 80 px high, enough for
        // its three HTML lines.
        m_message.setBounds(nStep + 10, 20, group.width - 40, 4 * height0);

        m_myPanel.add(m_Butt_Next = new CBButton(strPrompt[IDS_BUTTON_Next]));
        // Next lines up with the group's right edge, and Cancel sits at the left margin.
        m_Butt_Next.setBounds(group.x + group.width - ButtonWidth, buttonY, ButtonWidth, ButtonHeight);
        m_myPanel.add(m_Butt_Stop = new CBButton(strPrompt[IDS_BUTTON_Stop]));
        m_Butt_Stop.setBounds(nLeftDistance, buttonY, ButtonWidth, ButtonHeight);

        // Worked: the width is 598 + 10 + 8 = 616 and the height is 218 + 27 + 8 + 5 = 258. With a
        // null layout the panel has no size of its own, so both size and preferred size are set.
        Dimension fs = new Dimension(group.x + group.width + nLeftDistance + nNearDistance,
                buttonY + ButtonHeight + nNearDistance + 5);
        m_myPanel.setSize(fs);
        m_myPanel.setPreferredSize(fs);
        SetDlgSize();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Next leaves cancelled false, which tells it apart from a confirmed cancel.
        if (e.getSource() == m_Butt_Next)
            dispose();
        else if (e.getSource() == m_Butt_Stop)
            onCancel();
    }

    /**
     * Only an explicit Yes sets cancelled and closes the dialog.
     */
    private void onCancel()
    {
        Toolkit.getDefaultToolkit().beep();
        int result = JOptionPane.showConfirmDialog(this, "This will abort the upgrade. \nDo you want to continue?",
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // No, and closing the confirm box (CLOSED_OPTION), both return here and keep the upgrade
        // dialog open.
        if (result != JOptionPane.YES_OPTION)
            return;
        cancelled = true;
        dispose();
    }
}
