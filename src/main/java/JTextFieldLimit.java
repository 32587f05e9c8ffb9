import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that limits length and reports each accepted change to an event sink.
 */
public class JTextFieldLimit extends PlainDocument {
	private int limit;
	EventSink eventsink;
	int eventid;
  // Flag to indicate if this JTextField should be automatically uppercased
	private boolean toUppercase = false;
	
	public JTextFieldLimit(int _limit, EventSink _eventSink,int _eventId) {
		super();
		limit = _limit;
		eventsink = _eventSink;
		eventid = _eventId;
		// The event-sink fields are the serial-number groups, whose letters go in upper-cased.
		toUppercase = true;
	}

	JTextFieldLimit(int _limit, boolean upper)
	{
	  super();
	  limit = _limit;
	  toUppercase=upper;
	}
	
	@Override public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException {
		
		if (str == null) return;
    	 // Inserted text is upper-cased here, before the length check, when the flag is set.
    	 String upperString=toUppercase ? str.toUpperCase() : str;

  		// An insert that would exceed the limit is rejected whole, not truncated. Example: limit
  		// 8, length 6, paste of 3 gives 9, so it beeps.
  		if ((getLength() + upperString.length()) <= limit) {
  			super.insertString(offset, upperString, attr);
  			if (eventsink != null)
  				eventsink.callBackOnEvent(eventid);
  		}else
  		{
  			Toolkit.getDefaultToolkit().beep();
  		}
	}
	
	public void remove(int offs, int len) throws BadLocationException {
		 // A zero-length remove is skipped, so no event fires.
		 if (len == 0) return;
		   super.remove(offs, len);
		   if (eventsink != null)
			   eventsink.callBackOnEvent(eventid);
		}


}
