/*
 * Shows an installer dialog that collects a serial number in four five-character groups, checks it
 * locally, and on success stores it in the installer's SerialNumber variable. The constructor
 * builds an absolutely positioned form through showForm, prefills the groups from any existing
 * $SerialNumber$ value, and then wires the listeners and the focus order. Each text field gets a
 * JTextFieldLimit document that is given this dialog and a field code, and callBackOnEvent reacts
 * to those codes by advancing focus and enabling Next. Next runs onNext, which decodes the fourth
 * group through a 32-character table and checks several 5-bit sums and two key tables before
 * saving and disposing. Cancel asks for confirmation before setting cancelled.
 */
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class Dlg_InputSN extends JBDialog implements ActionListener, EventSink
{

    /**
     * Dialog strings, read by the IDS_ indices below rather than by literal positions.
     */
    final String[] strPrompt =
    {
        "Enter Serial Number", "Serial Number:", "Next", "Cancel"
    };
    static int IDS_Check1 = 0;

    static int IDS_SERIAL = 1;
    static int IDS_BUTTON_Next = 2;
    static int IDS_BUTTON_Stop = 3;
    
    
    /**
     * Codes handed to each field's document and switched on in callBackOnEvent to tell the four
     * groups apart.
     */
    static final int SN1_CHANGE = 1;
    static final int SN2_CHANGE = 2;
    static final int SN3_CHANGE = 3;
    static final int SN4_CHANGE = 4;

    JLabel	m_IconStep0;
    JLabel	m_Step0;
    JTextField m_SN1;
    JTextField m_SN2;
    JTextField m_SN3;
    JTextField m_SN4;

    
    CBButton m_Butt_Next;
    CBButton m_Butt_Stop;

    Frame m_parent;
    InstallerProxy m_ip = null;
    String m_OsName;
    /**
     * Set to true only after the user confirms the abort in onCancel, so it can be read once the
     * dialog has closed.
     */
    public boolean cancelled = false;
    ImageIcon UnFinishIcon;
    ImageIcon CurrIcon;
    ImageIcon FinishIcon;


    public Dlg_InputSN(Frame parent, InstallerProxy ip)
    {
        super(parent);
        setTitle(strPrompt[IDS_Check1]);		
        m_parent = parent;
        m_ip = ip;
        
		m_OsName = System.getProperty("os.name");
		m_OsName = m_OsName.toUpperCase();
		
		// createImageIcon yields null on any failure, and a JLabel built from a null icon simply
		// shows no image.
		UnFinishIcon = createImageIcon("upcomingLabeIcon.png","");
		CurrIcon = createImageIcon("activeLabelIcon.png","");
		FinishIcon = createImageIcon("completedLabelIcon.png","");
		
        showForm();

        getSize();
        setResizable(false);
        m_Step0.setForeground(new Color(255,255,255));
        
        // Closing the window is routed through onCancel so that the abort confirmation always runs
        // instead of the dialog vanishing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });

       
        // Next starts disabled and is turned on only by a full-length prefill below or by
        // callBackOnEvent once all four groups hold five characters.
        m_Butt_Next.setEnabled(false); 
        
        
        String SN_Old = "";
				
		// With no installer proxy, SN_Old stays empty and the prefill block is skipped.
		if(ip != null)
			SN_Old = ip.substitute("$SerialNumber$");
		
			// The split expects three '-' separators, which is the form SN_SetRegist writes; the
			// text after the third dash goes to the fourth group.
			if(SN_Old.length() > 0)	
			{
				int nIndex0 = SN_Old.indexOf('-');
				String temp = SN_Old.substring(0,nIndex0);
				m_SN1.setText(temp);
				
				int nIndex1 = SN_Old.indexOf('-',nIndex0 + 1);
				temp = SN_Old.substring(nIndex0 + 1,nIndex1);
				m_SN2.setText(temp);
				
				
				int nIndex2 = SN_Old.indexOf('-',nIndex1 + 1);
				temp = SN_Old.substring(nIndex1 + 1,nIndex2);
				m_SN3.setText(temp);

				nIndex2++;
				temp = SN_Old.substring(nIndex2);
				m_SN4.setText(temp);
				
				
				// 23 is four five-character groups plus three dashes, so only a complete stored
				// value enables Next at once.
				if(SN_Old.length()  == 23)			
					m_Butt_Next.setEnabled(true);
				
			}
				
        
        
        // Listeners are attached after the prefill, so filling the fields never fires a button
        // action.
        m_Butt_Next.addActionListener(this);
        m_Butt_Stop.addActionListener(this);
        
        setupFocusProcess();

    }




    /**
     * Computes every component rectangle in the crt array, indexed by the slot constants below,
     * and then places the components with absolute bounds.
     */
    void showForm()
    {
        int nLeftDistance = 10;
        int nTopDistance = 10;
        int nStep = 9;
        int nNearDistance = 8;
        int nUnit = 4;
        int height0 = 20;

        
    	CBButton butt = new CBButton("");
    	Dimension ButtonSize = butt.getMinimumSize();    	
    	// The button width is the largest of 80, the Cancel caption width and the "Continue"
    	// caption width, each caption plus the minimum width of an empty button.
    	int ButtonWidth = Math.max(Math.max(80, ButtonSize.width+CBMsg.Width(butt, strPrompt[IDS_BUTTON_Stop])),ButtonSize.width+CBMsg.Width(butt, "Continue"));
    	int ButtonHeight = 27;
        int nMessageGroupWidth = 376;
        
        JLabel sizeLabel = new JLabel();
        int nLabelWidth_Step0 = 181;
        int nEditWidth = CBMsg.Width(sizeLabel,"WWWWWW") + 3;
        
        // Caps each field width so five widths plus six gaps fit the group: (376 - 6*9) / 5 = 64
        // pixels at most.
        if (nEditWidth > (nMessageGroupWidth - 6 * nStep)/5)
            nEditWidth = (nMessageGroupWidth - 6 * nStep)/5;
       
        
        

        final int Step0_Title = 0;
        final int Step0_Prompt = 1;
        final int SerialGroup = 5;
        final int label_SN1 = 6;
        final int edit_SN1 = 7;
        final int edit_SN2 = 8;
        final int edit_SN3 = 9;
        final int edit_SN4 = 10;
        final int DescribeGroup = 12;
        final int ButtNext = 18;
        final int ButtStop = 19;
       

        
        // Twenty slots let the highest slot index, 19, fit; slots without a constant stay empty
        // rectangles.
        Rectangle []crt = new Rectangle[20];
        for(int i=0; i<crt.length; i++)
        {
            crt[i] = new Rectangle();
        }
        
        
        crt[Step0_Title].x = nLeftDistance;
        crt[Step0_Title].y = nTopDistance;
        crt[Step0_Title].width = 0;
        crt[Step0_Title].height = 0;
        
        
        // The prompt sits 22 pixels right of the 18-pixel step icon, which shares its row.
        crt[Step0_Prompt].x = crt[Step0_Title].x + 22;
        crt[Step0_Prompt].y = crt[Step0_Title].y + crt[Step0_Title].height + nNearDistance;
        crt[Step0_Prompt].width = nLabelWidth_Step0;
        crt[Step0_Prompt].height = height0;

        int nTopPadding = 5;
               
        
        // With the fixed widths this gives x = 32 + 181 + 9 = 222, to the right of the prompt.
        crt[SerialGroup].x = crt[Step0_Prompt].x + crt[Step0_Prompt].width + nStep;
        crt[SerialGroup].y = crt[Step0_Title].y;
        crt[SerialGroup].width = nMessageGroupWidth;
        // Evaluates to 5 + 120 + 16 + 12 + 182 + 8 + 5 = 348 pixels.
        crt[SerialGroup].height = nTopPadding + 6*height0 + 2 * nNearDistance + 3*nUnit + 182 + nNearDistance + 5;
                
        // The label, field and description rectangles are relative to ContainerPanel, since those
        // components are added to it rather than to m_myPanel.
        crt[label_SN1].x = nStep + 10;
        crt[label_SN1].y = crt[SerialGroup].y + 100; 
        crt[label_SN1].width = 200;
        crt[label_SN1].height = height0;
        
        crt[edit_SN1].x = nStep + 20;
        crt[edit_SN1].y = crt[label_SN1].y + crt[label_SN1].height + nNearDistance;
        crt[edit_SN1].width = nEditWidth;
        crt[edit_SN1].height = height0;
        
        
        crt[edit_SN2].x = crt[edit_SN1].x + crt[edit_SN1].width + nStep;
        crt[edit_SN2].y = crt[edit_SN1].y;
        crt[edit_SN2].width = nEditWidth;
        crt[edit_SN2].height = height0;
        
        
        crt[edit_SN3].x = crt[edit_SN2].x + crt[edit_SN2].width + nStep;
        crt[edit_SN3].y = crt[edit_SN1].y;
        crt[edit_SN3].width = nEditWidth;
        crt[edit_SN3].height = height0;
        
        
        
        crt[edit_SN4].x = crt[edit_SN3].x + crt[edit_SN3].width + nStep;
        crt[edit_SN4].y = crt[edit_SN1].y;
        crt[edit_SN4].width = nEditWidth;
        crt[edit_SN4].height = height0;
        
        crt[DescribeGroup].x = crt[label_SN1].x;
        crt[DescribeGroup].y = crt[SerialGroup].y + 20;
        crt[DescribeGroup].width = crt[SerialGroup].width - 40; 
        crt[DescribeGroup].height = 4*height0;
        
        
        
        // Right-aligns Next with the right edge of the group and places it just below the group.
        crt[ButtNext].x = crt[SerialGroup].x + crt[SerialGroup].width - ButtonWidth;
        crt[ButtNext].y = crt[SerialGroup].y + crt[SerialGroup].height + nNearDistance;
        crt[ButtNext].width = ButtonWidth;
        crt[ButtNext].height = ButtonHeight;

        // Cancel goes at the left margin on the same row as Next.
        crt[ButtStop].x = crt[Step0_Title].x;
        crt[ButtStop].y = crt[ButtNext].y;
        crt[ButtStop].width = ButtonWidth;
        crt[ButtStop].height = ButtonHeight;

        // icons..
        m_myPanel.add(m_IconStep0 = new JLabel(CurrIcon));
        m_IconStep0.setBounds(crt[Step0_Title].x, crt[Step0_Prompt].y, 18, 18);

        
        // labels
        m_myPanel.add(m_Step0 = new JLabel(strPrompt[IDS_Check1]));
        m_Step0.setBounds(crt[Step0_Prompt]);
        
       
        
        m_Step0.setOpaque(false);
        m_IconStep0.setOpaque(false);

        
        JPanel ContainerPanel = new JPanel();
        ContainerPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        m_myPanel.add(ContainerPanel);
        ContainerPanel.setBounds(crt[SerialGroup]);
        // A null layout is needed so that the setBounds calls stay in effect.
        ContainerPanel.setLayout(null);
        ContainerPanel.setBackground(new Color(255,255,255));
        
        // Message info
        JLabel describeLabel = new JLabel(); 
        ContainerPanel.add(describeLabel);
        describeLabel.setBounds(crt[DescribeGroup]);
        describeLabel.setText("Please enter your product serial number.");
      
        JLabel tempLabel;
        ContainerPanel.add(tempLabel = new JLabel(strPrompt[IDS_SERIAL],
                SwingConstants.LEFT));
        tempLabel.setBounds(crt[label_SN1]);

               
        // edits
        ContainerPanel.add(m_SN1 = new JTextField());
        m_SN1.setBounds(crt[edit_SN1]);
        // Each field's document gets a limit of 5 and this dialog as its EventSink, with its own
        // change code.
        m_SN1.setDocument(new JTextFieldLimit(5, this, SN1_CHANGE));
        
        
        ContainerPanel.add(m_SN2 = new JTextField());
        m_SN2.setBounds(crt[edit_SN2]);
        m_SN2.setDocument(new JTextFieldLimit(5, this, SN2_CHANGE));
        
        
        ContainerPanel.add(m_SN3 = new JTextField());
        m_SN3.setBounds(crt[edit_SN3]);
        m_SN3.setDocument(new JTextFieldLimit(5, this, SN3_CHANGE));
        
        
        ContainerPanel.add(m_SN4 = new JTextField());
        m_SN4.setBounds(crt[edit_SN4]);
        m_SN4.setDocument(new JTextFieldLimit(5, this, SN4_CHANGE));
        
        
        
        
        // button
        m_myPanel.add(m_Butt_Next = new CBButton(strPrompt[IDS_BUTTON_Next]));
        m_Butt_Next.setBounds(crt[ButtNext]);
        
        
        m_myPanel.add(m_Butt_Stop = new CBButton(strPrompt[IDS_BUTTON_Stop]));
        m_Butt_Stop.setBounds(crt[ButtStop]);
        
       
        
        
 

        // With the values above, the panel is 222 + 376 + 10 + 8 = 616 wide and 10 + 348 + 16 + 27
        // + 5 = 406 high.
        Dimension fs = new Dimension((crt[SerialGroup].x + crt[SerialGroup].width + nLeftDistance + nNearDistance),
                (crt[SerialGroup].y + crt[SerialGroup].height + 2 * nNearDistance + ButtonHeight + 5));
        
        
       
        
        m_myPanel.setSize(fs);
        m_myPanel.setPreferredSize(fs);

        // Runs after m_myPanel has been given its size, so it sees the final dimensions.
        SetDlgSize();
    }

    

	/**
	 * Resolves the image relative to this class's resource location and returns null if any
	 * exception is raised while building the URL or icon.
	 */
	protected ImageIcon createImageIcon(String path,String err_info) {
		try {
			URL imgURL = new URL(getClass().getResource(path), path);
			if (imgURL != null) {
				return new ImageIcon(imgURL, err_info);
			} else {
				System.err.println("Couldn't find file: " + path);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	

    /**
     * Only the two buttons are registered, so any other source is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {		
        Object o = e.getSource();
        if (o == m_Butt_Next)
        {
        	// On success onNext has already stored the value and disposed the dialog; -1 leaves
        	// the dialog open after a beep and an error box.
        	if(onNext() == -1)
        	{
        		Toolkit.getDefaultToolkit().beep();
        		JOptionPane.showMessageDialog(this, "Invalid Serial Number.", "Error", JOptionPane.ERROR_MESSAGE);
            	return ;
        	}
        }
        else if (o == m_Butt_Stop)
        {
        	onCancel();
        }
    }

    private void onOK()
    {
        dispose();
    }

    /**
     * Beeps and asks for confirmation; only a Yes answer sets cancelled and closes the dialog.
     */
    private void onCancel()
    {
    	Toolkit.getDefaultToolkit().beep();
		int result = JOptionPane.showConfirmDialog(this, "This will abort the KVM Access installation. \nDo you want to continue?",
                "Warning", 
                 JOptionPane.YES_NO_OPTION, 
                 JOptionPane.QUESTION_MESSAGE);

		 // Answering No or dismissing the confirmation keeps the serial dialog open.
		 if(result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION) {
			 return;
		 }
        cancelled = true;
        dispose();
    }
    
    /**
     * Called by a field's document with that field's change code; a field reaching five characters
     * passes focus to the next group, or to Next after the fourth.
     */
    public void callBackOnEvent(int nwhere) 
    {
        switch(nwhere)
        {

        	case SN1_CHANGE:
        			if(m_SN1.getText().length() == 5)
        				m_SN2.requestFocusInWindow();
        			break;
        	case SN2_CHANGE:
    				if(m_SN2.getText().length() == 5)
    					m_SN3.requestFocusInWindow();
				break;
        	case SN3_CHANGE:
				if(m_SN3.getText().length() == 5)
					m_SN4.requestFocusInWindow();
				break;
			
        	case SN4_CHANGE:
				if(m_SN4.getText().length() == 5)
					m_Butt_Next.requestFocusInWindow();
				break;

            default:
                break;
        }               
        
        
        // Next enablement is recomputed from all four lengths on every callback, so shortening any
        // group disables it again.
        if(m_SN1.getText().length() == 5 &&
        	m_SN2.getText().length() == 5 &&
        	m_SN3.getText().length() == 5 &&
        	m_SN4.getText().length() == 5)
        	m_Butt_Next.setEnabled(true);
        else
        	m_Butt_Next.setEnabled(false);
    }

    /**
     * Sets keyboard order SN1, SN2, SN3, SN4, Cancel, Next, registers the dialog as a focus
     * listener on each of them, and makes Next the default button.
     */
    private void setupFocusProcess()
    {
        int i = 0;
        Component[] seq = new Component[6];
        seq[i++] = m_SN1;
        seq[i++] = m_SN2;
        seq[i++] = m_SN3;
        seq[i++] = m_SN4;
        seq[i++] = m_Butt_Stop;
        seq[i++] = m_Butt_Next;
        
        CBFocusTraversalPolicy myPolicy = new CBFocusTraversalPolicy(seq.length);
        for (i = 0; i < seq.length; i++)
        {
            myPolicy.Set(i, seq[i]);
            seq[i].addFocusListener(this);
        }

        this.setFocusTraversalPolicy(myPolicy);

        SetDefaultButt(m_Butt_Next);
    }
    
    
    
    /**
     * Thirty-two distinct characters; FindFromTable turns a character into its position, giving a
     * 5-bit value from 0 to 31.
     */
    byte[]  m_transTable =
	{
		'4','B','N','P',
		'G','8','J','K',
		'5','A','H','6',
		'M','V','W','U',
		
		'L','F','C','X',
		'7','9','E','D',
		'0','1','3','Q',
		'2','R','T','Y'
	};
    
    
    
    
    
   
    
    /**
     * Thirty-two rows of five characters; onNext matches the first five selected serial characters
     * against the first row whose leading character agrees.
     */
    byte Keytable_1[][] = 
	{
		{'K','A','E','9','N'},
		{'9','1','T','K','4'},
		{'C','F','3','G','U'},
		{'G','8','5','C','J'},
		
		{'X','T','1','W','R'},
		{'W','E','A','X','6'},
		{'H','5','8','2','B'},
		{'2','3','F','H','0'},
		
		{'A','K','W','1','M'},
		{'1','9','X','A','D'},
		{'F','C','2','8','V'},
		{'8','G','H','F','7'},
		
		{'T','X','9','E','L'},
		{'E','W','K','T','P'},
		{'5','H','G','3','Q'},
		{'3','2','C','5','Y'},
		
		{'R','L','D','6','X'},
		{'6','P','M','R','W'},
		{'B','Q','7','0','H'},
		{'0','Y','V','B','2'},
		
		{'N','M','P','4','K'},
		{'4','D','L','N','9'},
		{'U','V','Y','J','C'},
		{'J','7','Q','U','G'},
		
		{'L','R','4','P','T'},
		{'P','6','N','L','E'},
		{'Q','B','J','Y','5'},
		{'Y','0','U','Q','3'},
		
		{'M','N','6','D','A'},
		{'D','4','R','M','1'},
		{'V','U','0','7','F'},
		{'7','J','B','V','8'}
	};
	
	
	
    /**
     * Same shape as Keytable_1, used for the next five selected characters.
     */
    byte Keytable_2[][] =
	{
		{'K','U','P','8','P'},
		{'9','J','L','F','L'},
		{'C','N','Y','1','Y'},
		{'G','4','Q','A','Q'},
		
		{'X','B','D','3','D'},
		{'W','0','M','5','M'},
		{'H','R','7','E','7'},
		{'2','6','V','T','V'},
		
		{'A','V','6','G','6'},
		{'1','7','R','C','R'},
		{'F','M','0','9','0'},
		{'8','D','B','K','B'},
		
		{'T','Q','4','2','4'},
		{'E','Y','N','H','N'},
		{'5','L','J','W','J'},
		{'3','P','U','X','U'},
		
		{'R','H','1','Y','1'},
		{'6','2','A','Q','A'},
		{'B','X','8','P','8'},
		{'0','W','F','L','F'},
		
		{'N','C','E','7','E'},
		{'4','G','T','V','T'},
		{'U','K','3','D','3'},
		{'J','9','5','M','5'},
		
		{'L','5','9','0','9'},
		{'P','3','K','B','K'},
		{'Q','T','G','6','G'},
		{'Y','E','C','R','C'},
		
		{'M','F','W','J','W'},
		{'D','8','X','U','X'},
		{'V','A','2','4','2'},
		{'7','1','H','N','H'}
	};

	
	
	
	
	
    
    /**
     * Linear scan that returns the first matching index, or -1 for a character outside the table,
     * which makes onNext fail.
     */
    private int FindFromTable(byte nCh)
    {
    	int i;
    	for(i = 0; i < 32; i++)
    	{
    		if(m_transTable[i] == nCh)
    			return i;
    	}
    	
    	return -1;
    }
    
    /**
     * Copies the low byte of each character; tempStr must hold at least nLen characters, which
     * Next's enablement rule ensures for the four groups.
     */
    public static void StringToBytes(String tempStr, byte srcBuf[], int nOffset,int nLen )
	{
		int i;
		
		for(i = 0; i < nLen; i++)
			srcBuf[nOffset + i] = (byte)tempStr.charAt(i);
			
	}
    
    
    /**
     * Thin wrapper over Long.parseLong, so a non-numeric string raises NumberFormatException to
     * the caller.
     */
    public static long StrtoLong(String str)
    {
    	long ret = 0;
    	ret = Long.parseLong(str);
    	return ret;
    	
    }
   
    
    // Validates the entered serial number; on success stores it and closes the dialog (0), otherwise returns -1.
    private int onNext()
    {
    	int i;
    	// temp holds the 20 serial characters, with the groups at offsets 0, 5, 10 and 15; bNum
    	// collects the characters picked out of the first 15.
    	byte temp[] = new byte[25];
    	byte bNum[] = new byte[10];
    	int tt; 
    	
    	
    	
    	StringToBytes(m_SN1.getText(),temp,0,5);
    	StringToBytes(m_SN2.getText(),temp,5,5);
    	StringToBytes(m_SN3.getText(),temp,10,5);
    	
    	String SN4 = m_SN4.getText();
    	
    	StringToBytes(SN4,temp,15,5);
    	
    	String EncodeString = SN4.substring(0,4);
    	
    	
    	// The first four characters of group four are decoded: temp32Key packs them at 8-bit
    	// steps, while val_1 packs them at 5-bit steps into a mask. For example, decoded values 3,
    	// 0, 0, 0 give val_1 = 3, which selects positions 0 and 1.
    	tt = FindFromTable(temp[15]);
    	if(tt < 0)
    		return -1;
    	
    	long temp32Key = tt;
    	long val_1 = tt;
	
    	
    	tt = FindFromTable(temp[16]);
    	if(tt < 0)
    		return -1;
    	
    	temp32Key |= tt << 8;
    	val_1 |= tt << 5;
	
    	
    	tt= FindFromTable(temp[17]);
    	if(tt < 0)
    		return -1;
    	
    	temp32Key |= tt << 16;
    	val_1 |= tt << 10;
	
    	
    	tt= FindFromTable(temp[18]);
    	if(tt < 0)
    		return -1;
    	
    	temp32Key |= tt << 24;
    	val_1 |= tt << 15;
	
    	
    	// The last character of the fourth group is a check value for the first three groups.
    	tt = FindFromTable(temp[19]);
    	if(tt < 0)
    		return -1;

    	
    	int val2 = 0;
    	int val2Key = tt;
    	
    	// XORs each of the first 15 bytes with its position plus 20 and keeps the low 5 bits,
    	// which must equal that check value.
    	for(i = 0; i < 15; i++)
    		val2 ^= temp[i] ^ (i + 20);
    	
    	val2 = val2 & 0x1f;
    	
    	if(val2Key != val2)
    		return -1;
    	
    	
    	int val3 = 0, ii = 0, val1 = 0, nFound = 0, val2Keya = 0, val3Key = 0;
    	int Pos_4 = 0;
    	
    	// Only mask bits 0 to 14 are consulted: set positions go into bNum and the running sum
    	// val3, while the first three clear positions are decoded as val1, val2Keya and val3Key,
    	// the third also setting Pos_4. bNum has ten slots, so at most ten positions can be
    	// selected.
    	for(i = 0; i < 15; i++)
    	{
    		if((val_1 & (1 << i)) != 0x0)
    		{
    			bNum[ii++] = temp[i];
    			val3 += temp[i];
    		}
    		else
    		{
    			if(nFound == 0)
    			{
    				val1 = FindFromTable(temp[i]);
    	    		if(val1 < 0)
    	    			return -1;
    	    		nFound++;
    			}
    			else if(nFound == 1)
    			{
    				val2Keya = FindFromTable(temp[i]);
    	    		if(val2Keya < 0)
    	    			return -1;
    	    		
    	    		
    	    		nFound++;
    			}
    			else if(nFound == 2)
    			{
    				val3Key = FindFromTable(temp[i]);
    	    		if(val3Key < 0)
    	    			return -1;
    	    		
    	    		Pos_4 = i;
    	    		
    	    		
    	    		nFound++;
    			}
    			
    		}
    		
    	}


    	
    	
    	
    	// The sum of the selected characters, reduced to 5 bits, must equal the second decoded
    	// clear position.
    	val3 = val3 & 0x1f;
    	if(val3 != val2Keya)
    		return -1;
    	
    	// XOR of the four decoded values from group four, which must equal the first decoded clear
    	// position.
    	int val4 = 0;
    	tt = FindFromTable(temp[15]);
    	if(tt < 0)
    		return -1;
    	
    	val4 ^= tt;
    	
    	tt = FindFromTable(temp[16]);
    	if(tt < 0)
    		return -1;
    	
    	val4 ^= tt;
    	
    	tt = FindFromTable(temp[17]);
    	if(tt < 0)
    		return -1;
    	
    	val4 ^= tt;
    	
    	tt = FindFromTable(temp[18]);
    	if(tt < 0)
    		return -1;
    	
    	val4 ^= tt;
    	
    	val4 &= 0x1f;  
    	
    	if(val1 != val4)
    		return -1;
    	
    	
    	
    	
    	// XORs positions 0 to 18 with their position plus 66, skipping the third clear position,
    	// which holds this check, and the final check character at 19.
    	int val5 = 0; 
    	for(i = 0; i < 19; i++)
    	{
    		if(i == Pos_4)
    			continue;
    		val5 ^= temp[i] ^ (i + 66);		
    	}
    	
    	val5 &= 0x1f;
    	
    	if(val5 != val3Key)
    		return -1;
    	
    	
    
    	
    	// Only the first row whose leading character matches is compared; a mismatch in its other
    	// four returns -1 without trying later rows.
    	for(i = 0; i < 32; i++)
    	{
    		if(bNum[0] == Keytable_1[i][0])
    		{
    			if(bNum[1] == Keytable_1[i][1]
    			      &&bNum[2] == Keytable_1[i][2]
    			      &&bNum[3] == Keytable_1[i][3]
    			      &&bNum[4] == Keytable_1[i][4]
    			      )
    				;
    			else	
    			{
    				return -1;
    			}
    			
    			
    			
    			
    			break;
    		}
    	}
    	// i below 32 means a row matched; running past all rows rejects the serial.
    	if(i < 32)
    	{
    		
    		
    	
    	}
    	else
    		return -1;
    	
    	// The second five selected characters are checked against Keytable_2 in the same way; if
    	// fewer than ten were selected, the unused slots remain zero.
    	for(i = 0; i < 32; i++)
    	{
    		if(bNum[5] == Keytable_2[i][0])
    		{
    			if(bNum[6] == Keytable_2[i][1]
    			      &&bNum[7] == Keytable_2[i][2]
    			      &&bNum[8] == Keytable_2[i][3]
    			      &&bNum[9] == Keytable_2[i][4]
    			      )
    				;
    			else
    				return -1;
    			
    			
    			
    			break;
    		}
    	}
    	if(i < 32)
    	{
    		
    		
    	
    	}
    	else
    		return -1;
    	
    	 
    	
    	// Reached only when every check passes, so the value is stored before the dialog is
    	// disposed.
    	SN_SetRegist();
    	onOK();
    	
    	
    	return 0;
    	
    }
    
    
    
    
    
    /**
     * Joins the groups with '-' into the 23-character form that the constructor parses back from
     * $SerialNumber$.
     */
    void SN_SetRegist()
    {
        String strSN = m_SN1.getText() + "-" +
        					m_SN2.getText() + "-" +
        					m_SN3.getText() + "-" +
        					m_SN4.getText();
         m_ip.setVariable("SerialNumber", strSN);
    }
    
    
}
