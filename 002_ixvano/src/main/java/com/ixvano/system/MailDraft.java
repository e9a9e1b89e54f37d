package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Calendar;

/**
 * A mail being composed on the handset. The To header is held either as a list of String addresses
 * or as one XString address, never both; isXString records which form is current.
 */
public final class MailDraft implements MailConstants {

    private String dateString = null;
	private Calendar calendar = Calendar.getInstance();
	private String subjectHeader = null;
	private TokenizedVector toHeaders= new TokenizedVector(50);
	private String fromHeader = null;
	private String mailBody = null;
	private boolean isXString = false;
	
	
	/**
	 * constructor. Creates a draft with no subject, recipients or body.
	 */
	public MailDraft() {
	    // The casts pick the String[] constructor; a bare null would be ambiguous with the XString
	    // overload.
	    this ((String)null, (String[])null, (String)null);
	}
	
	/**
	 * constructor. Creates a draft with the given subject, recipients and body.
	 * @param subject Subject header of the mail to be sent.
	 * @param recipient Strings to set in the address header (also referred to as the "To header"), specifying where the mail is sent. 
	 * @param body Mail body text.
	 * @throws IllegalArgumentException subject or recipient or body length exceeded i-mode mail specification.
	 */
	public MailDraft(String subject, String[] recipient, String body){
	    // Setters run in order subject, recipients, body, so a bad subject is reported before the
	    // recipients are looked at.
	    try{
		    setSubject(subject);
		    setRecipients(recipient);
		    setBody(body);
		    
	    }catch (IllegalArgumentException e){
	        // A null message or "Too many addresses" passes through unchanged so callers can tell
	        // an address-count overflow from any other violation; every other failure is reported
	        // as one generic spec violation.
	        if (e.getMessage() == null) {throw e;} 
	        if (e.getMessage().equals("Too many addresses")) {throw e;}
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	}
	
	/**
	 * Creates an instance of MailDraft. check arguments to violate i-mode mail spec to throw IllegalArgumentException.
	 * @param subject Subject header of the mail to be sent.
	 * @param recipient The address header contents specifying the address to send the mail to.
	 * @param body mail body.
	 * @throws IllegalArgumentException length of subject,recipient or body violate i-mode mail spec.
	 */
	public MailDraft(String subject, XString recipient, String body){
		// Unlike the String[] constructor, every failure here is rewritten to the generic message,
		// including one with a null message.
		try{
		    setSubject(subject);
		    setRecipient(recipient);
		    setBody(body);
		    
	    }catch (IllegalArgumentException e){
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	}
	
	/**
	 * Obtains the subject header.
	 * @return Subject header. If it was not set, return null.
	 */
	public String getSubject() {		return subjectHeader;
	}

	/**
	 * set the subject header.
	 * @param subject Subject header.
	 * @throws IllegalArgumentException subject exceeded the i-mode mail spec.
	 */
	public void setSubject(String subject) {

	    // Null clears the subject rather than failing.
	    if (subject == null) {
			subjectHeader = null;
			return ;
		}
		
		//Specification of the i-mode mail check.
		if ( subject.getBytes().length > 30) {
		    throw new IllegalArgumentException("Subject violates i-mode mail spec");
		}
		
		// No control characters are allowed in the subject; the null array means no exceptions to
		// that rule.
		if ( !MailCommon.checkCtlCharacters(subject , (char[])null) ) { 
            throw new IllegalArgumentException("Subject violates i-mode mail spec");
        }
		subjectHeader = subject;
	}
	
	
	/**
	 *  Obtains the To header.
	 * @return recipient To header entered as a String. If To header was set using XString, or if To header was not set, return null.
	 */
	public String[] getRecipients(){                
	    String[] recipients = null;
	    // When the address was set as an XString its text stays hidden here; use getXRecipient
	    // instead.
	    if (isXString) { return null; }
	    int size = toHeaders.size();
	    if (size == 0){ return null; }
	    recipients = new String[size];
	    // Returns a fresh array, so changing it does not change the draft.
	    toHeaders.copyInto(recipients);
	    return recipients;
	}
	
	/**
	 * set To header. Replaces a To header set using XString.
	 * @param recipients make a To header for an array of String containing the  recipients' addresses.
	 * @throws IllegalArgumentException number of array exceed max, or some address length exceed max.
	 */
	public void setRecipients(String[] recipients){
		// Null and an empty array both clear the To header without error.
		if (recipients == null) {
            toHeaders.removeAllElements();
            isXString = false;
			return;
		}
        if (recipients.length == 0) {
            toHeaders.removeAllElements();
            isXString = false;
		    return;
		}
		// Switching from the XString form drops the single XString address before the String
		// addresses are stored.
		if (isXString) {
			toHeaders.removeAllElements();
			isXString = false;
		}
			try{
				// Each address is checked against a limit of 5 within a vector made with capacity
				// 50; "Too many addresses" is passed on unchanged, as in the constructor.
				toHeaders.setArray(recipients , 5);
			}catch ( IllegalArgumentException  e) {
			    if (e.getMessage() == null) { throw e; }
			    if (e.getMessage().equals("Too many addresses")) { throw e; }
			    throw new IllegalArgumentException("Recipients' addresses violate i-mode mail spec");
			}
		isXString = false;
	}
	
    /**
     * add one mail address to To header.
     * @param recipient address to add to To header.
     * @throws IllegalArgumentException recipient addresses length exceed max number.
     */
    public void addRecipient(String recipient){
        // A null address fails with NullPointerException, not IllegalArgumentException.
        if (recipient == null) {
                throw new NullPointerException();
        }
        // Both forms cannot be mixed: once an XString is the recipient, String addresses cannot be
        // appended.
        if (isXString) {
                throw new com.ixvano.lang.IllegalStateException("XString is already contained as recipient");
        }
        try {
                toHeaders.addStringElement(recipient , 5);
        } catch( IllegalArgumentException e) {
                if (e.getMessage() == null) {
                        throw e;
                } 
                // Only the generic spec message is reworded to name the address; any other
                // message, such as a count overflow, is passed on as it is.
                if (e.getMessage().equals("The args violate i-mode mail spec")) {
                        throw new IllegalArgumentException("Address violates i-mode mail spec");
                }
                throw e;
        }    
        
    }
	
	/**
	 * Get the To header data set using XString.
	 * @return recipient set To header instance of XString,null if you did not set.
	 */
	public XString getXRecipient(){
        XString xstring = null;
        if (!isXString) { return null; }
        
        if (toHeaders.size() == 0) { return null; }
        // A new XString wraps the stored text each time, so callers never get the internal value.
        xstring = SystemPrivateXString.createXString();
        SystemPrivateXString.saveXStringValue(xstring , toHeaders.toAddressString(0));                   
        
        return xstring;
	}
	
	/**
	 * set To header using XString instance.
	 * @param recipient To header instance. if you set null, clear To header.
	 * @throws IllegalArgumentException the length of To header address exceed max.
	 */
	public void setRecipient(XString recipient){
		String address = null;
        // Null clears the header and falls back to the String form.
        if (recipient == null) {
                toHeaders.removeAllElements();
                isXString = false;
                return;
        }
        address = SystemPrivateXString.loadXStringValue(recipient);
        // The address must be at most 50 long, ASCII only and not empty.
        if (!MailCommon.checkSize(address , 50)) { throw new IllegalArgumentException("Address violates i-mode mail spec"); }
		if (!MailCommon.checkASCIICharacters(address) ) { throw new IllegalArgumentException("Address violates i-mode mail spec"); }
		if (address != null && address.length() == 0)  { throw new IllegalArgumentException("Address violates i-mode mail spec");}
        if (!isXString) {
            toHeaders.removeAllElements();
            isXString = false;
        }
		
		// An XString recipient always replaces the whole header, leaving exactly one entry.
		toHeaders.removeAllElements();
		toHeaders.addElement(address);
		isXString = true;
	}
	
	/**
	 * Get mail body.
	 * @return mail body string.If not set, return null.
	 */
	public String getBody(){           
            return mailBody;
	}
	
	/**
	 * put the body of the mail to be sent.
	 * @param body mail body.
	 * @throws IllegalArgumentException sequence that could not be entered in the body.
	 */
	public void setBody(String body) {

		// Null clears the body.
		if (body == null){
                mailBody = null;
                return;
        }
		
        // The limit is 500 bytes in the default encoding. Line breaks are the only control
        // characters allowed in the body.
        if (body.getBytes().length > 500 ) { throw new IllegalArgumentException("Body violates i-mode mail spec"); }
		if (!MailCommon.checkCtlCharacters(body , new char[] {'\n','\r'}) ) {
            throw new IllegalArgumentException("Body violates i-mode mail spec");
        }
		mailBody = body;
	}
	
	
	
	
    /**
     * Package-private: the To header joined into one address string, used when the draft is sent.
     */
    String getToHeader(){
        return toHeaders.toAddressString(0);
    }

    
}
