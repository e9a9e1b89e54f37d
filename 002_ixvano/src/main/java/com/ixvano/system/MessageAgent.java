package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Vector;

/**
 * Static access to the handset mail folders. allMails is indexed by type: 0 received, 1 sent, 2
 * draft. The three lists are a cache, filled from native storage whenever the native side reports
 * it is not initialized. A deleted entry is left as null in its list so the positions of the
 * others do not shift, which is why every loop skips nulls.
 */
public final class MessageAgent implements MailConstants{
	
    static Vector receivedMails = new Vector();
    static Vector sentMails = new Vector();
    static Vector unsentMails = new Vector();
    
    static Vector[] allMails = {receivedMails, sentMails, unsentMails};    private static final int ALREADY = 1;
    private static final int YET = 0;
    private static int sentMailNumMax = 0;
    private static boolean initFlag = false;
    
	// constructor cannot be called from outside this class.
	private MessageAgent(){
	}
	
	/**
	 * Obtain by type how many messages are stored.
	 * @param type Message type (Received 0 , Sent 1 , Draft 2 )
	 * @param unseen If type is RECEIVED and if set to true, get only the number of non-read mail. If false or if other than RECEIVED, get all mails of a specified type.
	 * @return the number of mails.
	 * @throws IllegalArgumentException the types of strings are invalid.
	 */
	public static int size(int type, boolean unseen) {
	    Vector vector = new Vector();
        
        // The permission check comes first, before the arguments are validated.
        checkPermission(MailCommon.getByteString("size"));
        
        if (!(type == RECEIVED || type == SENT
            || type == DRAFT )) {
            throw new IllegalArgumentException("Invalid type value");
        }

        // The cache is reloaded on the first call and again whenever native storage reports it is
        // not ready, so results reflect the current folders.
        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }

        for (int i = 0; i < allMails[type].size(); i++) {  
            boolean isThere = false;                
            if (allMails[type].elementAt(i) == null) {
                continue;
            }
            if (type == RECEIVED) {
                // When counting unseen mail, entries with no path or already marked read are
                // skipped.
                if (unseen) {
                    String path = ((Message)allMails[type].elementAt(i)).getMailPath();
                    if (path == null) {
                        continue;  
                    }
                    if (getState(MailCommon.getByteString(path))) {
                        continue; 
                    }
                }
            }
            // Entries that share an id are counted once.
            for (int m = 0; m < vector.size(); m++) {
                if (((Message)allMails[type].elementAt(i)).getId() == ((Message)vector.elementAt(m)).getId()) {
                    isThere = true;    
                }
            }
            if (isThere == false) {
                vector.addElement(allMails[type].elementAt(i)); 
            }
        }
        return vector.size();
	}
	
	/**
	 * Obtain by type messages ID (a serial number in a message list in the moja mail tool, which appears in the application for only valid messages). Sort in order of get time is new.
	 * @param type Message type (Received 0 , Sent 1 , Draft 2 )
	 * @param unseen If type is RECEIVED and if set to true, get only the number of non-read mail. If false or if other than RECEIVED, get all mails of a specified type.
	 * @return store array of messages type.If the message of specified type does not exist, return array of length 0.
	 * @throws IllegalArgumentException Type is not RECEIVED , SENT ,DRAFT.
	 */
	public static int[] getIds(int type, boolean unseen) {
        int[] result = null;
        Vector vector = new Vector();
        Message[] mails = null;
        
        checkPermission(MailCommon.getByteString("getIds"));
        
        if (!(type == RECEIVED || type == SENT
                || type == DRAFT )) {
                throw new IllegalArgumentException("Invalid type value");
        }

        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
                
        for (int i = 0; i < allMails[type].size(); i++) {  
            boolean isThere = false;                
            if (allMails[type].elementAt(i) == null) {
                continue;
            }

            if (type == RECEIVED) {
                if (unseen) {
                	String path = ((Message)allMails[type].elementAt(i)).getMailPath(); 
                	if (path == null) {
                		continue;  
                	}
                	if (getState(MailCommon.getByteString(path))) {
                		continue;
                	}
                }
            }
            

            // Entries are deduplicated by id in the same way as in size, so the count and the id
            // list agree.
            for (int m = 0; m < vector.size(); m++) {
                if (((Message)allMails[type].elementAt(i)).getId() == ((Message)vector.elementAt(m)).getId()) {
                    isThere = true;    
                }
            }
            if (isThere == false) {
                vector.addElement(allMails[type].elementAt(i)); 
            }
        }                   
        
        
        if (vector.size() == 0) {
            result = new int[0];
            return result;    
        }
        
        mails = new Message[vector.size()];
        vector.copyInto(mails);
        //newer order.
        for (int i = 0; i < mails.length; i++) {
            for (int j = i+1; j < mails.length; j++) {
                if (mails[i].getCalendar().before(mails[j].getCalendar())) {
                    Message sw = mails[i];
                    mails[i] = mails[j];
                    mails[j] = sw;
                }
            }
        }
        result = new int[mails.length];
        for (int i = 0; i < mails.length; i++) {
            result[i] = mails[i].getId();
        }
        return result;
	}
	
	/**
	 * Obtain by the ID messages with type (a serial number in a message list in the moja mail tool, which appears in the application for only valid messages).
	 * @param type Message type (Received 0 , Sent 1 , Draft 2 )
	 * @param id message ID
	 * @return message type, the message of a specified ID. If the message of the specified ID does not exist, throw IllegalArgumentException.
	 * 
	 * @throws IllegalArgumentException types or IDs are invalid.
	 */
	public static Message getMessage(int type, int id) {
		checkPermission(MailCommon.getByteString("getMessage"));	
        Message returnMessage = null;        
        
        // Here the cache is loaded before the type is validated, the reverse of size and getIds.
        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }

        if (!(type == RECEIVED || type == SENT
                || type == DRAFT )) {
                throw new IllegalArgumentException("Invalid type value");
        }
        for (int i = 0; i < allMails[type].size() ; i++) {            
            if (allMails[type].elementAt(i) == null) {                
                continue;            
            }            
            // The first non-null match wins.
            if (((Message)allMails[type].elementAt(i)).getId() == id) {                
                returnMessage = (Message)allMails[type].elementAt(i);                
                break;            
            }        
        }
        if (returnMessage == null) {                
            throw new IllegalArgumentException("Invalid message id");
        }
        return returnMessage;            
	}
	
	
	/**
     * use the value of string that can be set to the MailDraft instance send the specified parameters through this method mail instead.
     * @param subject Subject header of the mail to be sent.
     * @param recipient Strings to set in the address header (also referred to as the "To header"), specifying where the mail is sent. 
     * @param body Mail body text.
     * @param mailData Data file to send with mail. 
	 * @return sent true if succeed.
	 * @throws MailException When cannot create a e-mail instance in the message of SMTP, the communicating agent.
	 * @throws InterruptedOperationException I was unable to send the e-mail interrupted.
	 * @throws StoreException The inbox or sent items folder has reached its capacity.
	 * @throws IllegalStateException called in the disabling status.
	 * @throws NullPointerException recipient or one of its addresses is null.
	 * @throws IllegalArgumentException The address header entry isn't specified. Arguments subject, address header (also referred to as the "To header") or body violate the i-mode mail spec.
	 */
	public static boolean send(String subject, String[] recipient, String body, byte[] mailData)
	  throws MailException,InterruptedOperationException,StoreException {
	    
	    String boundary = null;
	    TokenizedVector addresses = new TokenizedVector(50);
	    
	    checkPermission(MailCommon.getByteString("send"));
	    
	    if (MailCommon.isDeactivated()) {
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        }
	    
	    

	    if ( recipient == null) {
	    	throw new NullPointerException();
	    }
	    
	    if (!initFlag || isInitialized() == YET) {
	        initializeAllMails();
	        initFlag = true;
	    }
	    
	    // Addresses are checked for null and emptiness before the count, so a null inside an array
	    // of 60 still gives NullPointerException.
	    for (int i = 0; i < recipient.length; i++) {
	        if ( recipient[i] == null) {
		    	throw new NullPointerException();
		    }
	        if (recipient[i].length() == 0) {
	            throw new IllegalArgumentException("The args violate i-mode mail spec");
	        }
	    }
	    
	    if (recipient.length > 50) {
	        throw new IllegalArgumentException("Too many addresses");
	    }
	    
	    boundary = MailCommon.getBoundaryString(mailData);

	    // The size check covers the body together with the attachment boundary data, against 500.
	    if (!MailCommon.checkBodySize(body , boundary , 500)) {
		        throw new IllegalArgumentException("Message size overrun");
		    }
	    
	    // Throws IllegalArgumentException if any address breaks the per-address rules.
	    addresses.setArray(recipient , 5);
	    
	    if (!MailCommon.checkSize(subject , 30)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!MailCommon.checkCtlCharacters(subject , null)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }

	    if (!MailCommon.checkCtlCharacters(body , new char[] {'\n','\r'})) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    // Sent and draft folders share one capacity; the send is refused before anything reaches
	    // native code.
	    if (!checkAllMailSize()) {
	        throw new StoreException(StoreException.STORE_FULL, "File copy is unsaved due to folder full");        
	    }     
	    
	    // Id -1 means no draft is replaced; the last argument 0 marks String recipients.
	    return sendMail(addresses.toAddressString(0), subject, body, boundary, mailData, -1, 0);
	}

	
	/**
	 * by using the value string that obtained by getting CRLF of the MailDraft instance to ", " alternative use specified by the argument send on the mail, instead of using the method.
	 * @param subject Subject header of the mail to be sent.
	 * @param recipient The address header contents specifying the address to send the mail to. (XString instance must be filled with ASCII code character set from x0020 to x007e)
	 * @param body mail body.
	 * @param mailData Data file to send with mail.
	 * @return sent true if succeed.
	 * @throws MailException  When cannot create a e-mail instance in the message of SMTP, the communicating agent.
	 * @throws InterruptedOperationException I was unable to send the e-mail interrupted.
	 * @throws StoreException The inbox or sent items folder has reached its capacity.
	 * @throws IllegalStateException called in the disabling status.
	 * @throws NullPointerException recipient is null.
	 * @throws IllegalArgumentException The address header entry isn't specified. Arguments subject, address header (also referred to as the "To header") or body violate the i-mode mail spec.
	 */
	public static boolean send(String subject, XString recipient, String body, byte[] mailData)
		throws MailException,InterruptedOperationException,StoreException{
	    
	    String boundary = null;
	    String address = null;
	    
	    
	    checkPermission(MailCommon.getByteString("send"));

	    if (MailCommon.isDeactivated()) {
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        }
	    
	    if ( recipient == null ) {
	    	throw new NullPointerException();
	    }
	    
	    // The address is read from the XString before any checks on it run.
	    address = SystemPrivateXString.loadXStringValue(recipient);
	    
	    if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
	    
	    boundary = MailCommon.getBoundaryString(mailData);
	    
	    if (!MailCommon.checkBodySize(body , boundary , 500)) {
	        throw new IllegalArgumentException("Message size overrun");
	    }
	    
	    if (address.length() == 0) {
	        throw new IllegalArgumentException("No recipients are specified");
	    }
	    
	    if (!MailCommon.checkCtlCharacters(subject , null)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!MailCommon.checkCtlCharacters(body , new char[] {'\n','\r'})) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!MailCommon.checkASCIICharacters(address)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!MailCommon.checkSize(address , 50)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!MailCommon.checkSize(subject , 30)) {
	        throw new IllegalArgumentException("The args violate i-mode mail spec");
	    }
	    
	    if (!checkAllMailSize()) {
	        throw new StoreException(StoreException.STORE_FULL, "File copy is unsaved due to folder full");        
	    }            
	    
	    // A state of 1 marks an XString recipient.
	    return sendMail(address, subject, body, boundary, mailData, -1, 1);
	}
	
	
	/**
	 * Send the MessageDraft instance information with this method as mail.
	 * @param mail the MessageDraft instance that you want to send as mail.
	 * @return sent true if succeed.
	 * @throws MailException When cannot create a e-mail instance in the message of SMTP, the communicating agent.
	 * @throws InterruptedOperationException I was unable to send the e-mail interrupted.
	 * @throws StoreException The inbox or sent items folder has reached its capacity.
	 * @throws IllegalStateException called in the disabling status.
	 * @throws NullPointerException mail is null.
	 * @throws IllegalArgumentException The address header entry isn't specified, too many addresses, or the message size is overrun.
	 */
	public static boolean send(MessageDraft mail)
		throws MailException,InterruptedOperationException,StoreException{    
	    String boundary = null;    
	    Vector address = null;
	    int id = -1;


	    checkPermission(MailCommon.getByteString("send"));
	    
	    if (MailCommon.isDeactivated()) {
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        }
	    
	    
		if (mail == null) {
			throw new NullPointerException();
		}
		if (mail.getToHeader() == null) {
			throw new IllegalArgumentException("No recipients are specified");
		}
		if (mail.getToHeader().length() == 0) {
			throw new IllegalArgumentException("No recipients are specified");
		}
	    
	    address = mail.getAddressVector();
	    
	    // At most 5 addresses for a draft.
	    if (address.size() > 5) {
	        throw new IllegalArgumentException("Too many addresses");
	    }
	    
	    if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
	    
	    boundary = MailCommon.getBoundaryString(mail.getData());
	    
	    if (!MailCommon.checkBodySize(mail.getBody() , boundary , 500)) {
	        throw new IllegalArgumentException("Message size overrun");
	    }
	    
	    for (int i = 0; i < address.size(); i++) {
	        if (((String)address.elementAt(i)).length() == 0) {
	            throw new IllegalArgumentException("The args violate i-mode mail spec");
	        }
	    }
	    
	    // Only a stored draft, type 2, passes its id, so its stored file can be found and
	    // replaced.
	    if (mail.getType() == DRAFT) {
	        id = mail.getId();    
	    }
	    
	    if (!checkAllMailSize()) {
	        throw new StoreException(StoreException.STORE_FULL, "File copy is unsaved due to folder full");        
	    } 

	    return sendMail(mail.getToHeader(), mail.getSubject(), mail.getBody(), boundary, mail.getData(), id, mail.getRecipientState());
	}

	
	/**
	 * the MessageSent instance has mail inside information transmits mail using this method.
	 * @param sent the MessageSent object to send.
	 * @return sent true if succeed.
	 * @throws MailException When cannot create a e-mail instance in the message of SMTP, the communicating agent.
	 * @throws InterruptedOperationException I was unable to send the e-mail interrupted.
	 * @throws StoreException The inbox or sent items folder has reached its capacity.
	 * @throws IllegalStateException called in the disabling status.
	 * @throws NullPointerException sent is null.
	 */
	public static boolean send(MessageSent sent)
		throws MailException,InterruptedOperationException,StoreException{    
	    
		String boundary = null;
	    int id = -1;

	    checkPermission(MailCommon.getByteString("send"));

	    if (MailCommon.isDeactivated()) {
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        }
	    
		if (sent == null)
			throw new NullPointerException();
		
		if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
		
		boundary = MailCommon.getBoundaryString(sent.getData());
		
		// A sent mail resent from the draft folder carries its id; any other type sends as new
		// mail.
		if (sent.getType() == DRAFT) {
	        id = sent.getId();    
	    }
		
		if (!checkAllMailSize()) {
            throw new StoreException(StoreException.STORE_FULL, "File copy is unsaved due to folder full");
        }      
	    
		return sendMail(sent.getToHeader(), sent.getSubject(), sent.getBody(), boundary, sent.getData(), id, sent.getRecipientState());
	}

	
	/**
	 * delete mail using this method.
	 * @param type Message type (Received 0 , Sent 1 , Draft 2 )
	 * @param id message ID that you want to delete
	 * @throws IllegalArgumentException type is invalid. Delete message does not exist.
	 */
	public static void delete(int type, int id) {
		String path = null;      
        boolean succ = false;
        
        checkPermission(MailCommon.getByteString("delete"));
        
        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
        
        if (!(type == RECEIVED || type == SENT
                || type == DRAFT )) {
                throw new IllegalArgumentException("Invalid type value");
        }
        
        for (int i = 0; i < allMails[type].size(); i++) {
            if (allMails[type].elementAt(i) == null) { continue; }
            if (((Message)allMails[type].elementAt(i)).getId() == id) {
                // A matching entry with no stored file is treated as an unknown id.
                path = ((Message)allMails[type].elementAt(i)).getMailPath();   
                if (path == null) {
                    throw new IllegalArgumentException("Invalid message id");           
                }
                deleteMail(MailCommon.getByteString(path));
                // The slot is set to null rather than removed, so the indexes of later entries
                // stay the same.
                allMails[type].setElementAt(null , i);
                succ = true;
            }
        }
        if (succ == false) {
            throw new IllegalArgumentException("Invalid message id");    
        }
	}
	
	
	/**
	 * Marks a received mail as read.
	 * @param id ID of message you want to set
	 * @param read true if it has been read, otherwise false.
	 * @throws IllegalArgumentException Specified ID was not found.
	 */
	public static void setSeen(int id, boolean read) {
	    String path = null;
        boolean succ = false;
        int type = RECEIVED;
        
        checkPermission(MailCommon.getByteString("setSeen"));        
        
        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
        
        for (int i = 0; i < allMails[type].size(); i++) {
            if (allMails[type].elementAt(i) == null) { continue; }
            if (((Message)allMails[type].elementAt(i)).getId() == id) {
                // Only marking as read reaches native storage; passing false changes nothing yet
                // still succeeds when the id exists.
                if (read == true) {
                    path = ((Message)allMails[type].elementAt(i)).getMailPath();
                    if (path == null) {
                        throw new IllegalArgumentException("Invalid message id");    
                    }
                    setSeen0(MailCommon.getByteString(path) , 1);                
                } 
                succ = true;
            }
        }
        if (succ == false) {
            throw new IllegalArgumentException("Invalid message id");    
        }
	}
	
	/**
	 * determine to see each time of the Received mail. Stick to this method to check to see whether the received mail is read mail.
	 * @param id message ID
	 * @return have you seen true returned has been read otherwise false.
	 * @throws IllegalArgumentException Received messages that are specified by ID is not stored.
	 */
	public static boolean isSeen(int id) {
	    int type = RECEIVED;
        String path = null;
        
        checkPermission(MailCommon.getByteString("isSeen"));

        if (!initFlag || isInitialized() == YET) {
            initializeAllMails();
            initFlag = true;
        }
        
        // If several entries share the id, the last match decides the answer.
        for (int i = 0; i < allMails[type].size(); i++) {
            if (allMails[type].elementAt(i) == null) { continue; }
            if (((Message)allMails[type].elementAt(i)).getId() == id) {
                path = ((Message)allMails[type].elementAt(i)).getMailPath();                
            }  
        }
        if (path == null) {
            throw new IllegalArgumentException("Invalid message id");        
        }
        
        return (getState(MailCommon.getByteString(path)));
	}
	

    //checks whether the sent and draft folders still have room.
    private static boolean checkAllMailSize() {            
        // Returns false once sent plus drafts reaches the native maximum. Each size call also
        // passes its permission check and may reload the cache.
        if ( size(SENT , false) + size(DRAFT , false) >= sentMailNumMax) {
            return false;
        }
        return true;    
    }
    
    //hands the mail over to the native mailer.
    private static boolean sendMail(String recipient, String subject,
            String body, String boundary, byte[] mailData, int id, int state)
            throws MailException,InterruptedOperationException {
        String dateString  = MailCommon.getNowDateString();
        String path = null;
        // A missing attachment is sent as zero bytes.
        if (mailData == null) {
            mailData = new byte[0];    
        }
        if (id != -1) {
            // If the draft cannot be found, the mail is still sent, with a null path.
            try {
                path = getMessage(DRAFT , id).getMailPath();
            } catch ( Exception e) {
                path = null;
            }
        }
        return sendMail0(MailCommon.getByteString(recipient), MailCommon.getByteString(subject), 
                MailCommon.getByteString(body), MailCommon.getByteString(boundary), 
                MailCommon.getByteString(dateString), MailCommon.getByteString(path) ,state);
    }
    
    private static void initializeAllMails() {  
    	
        // The lists are cleared before reloading so nothing is listed twice.
        receivedMails.removeAllElements();
        sentMails.removeAllElements();
        unsentMails.removeAllElements();
        initializeMails();
    	
        for (int i = 0; i < getMailNum(0); i++) {
        	String fromAddress = MailCommon.byteToString(getFrom(0 , i));
        	String path = MailCommon.byteToString(getMailData(0 , i));
        	String num = null;
            int[][] phoneBookIds = null;
            
            if (fromAddress != null) {
            	// A sender of "iMS" with no data, and a subject ending in the marker text, is a
            	// short-message mail; the text before the marker is taken as the phone number and
            	// looked up in the phone book by number instead of by address.
            	if (fromAddress.trim().equals("iMS") && path == null) {
            		String sub = MailCommon.byteToString(getSubject(0 , i));
            		if (sub != null && sub.endsWith("(ｼｮｰﾄﾒｰﾙ)")) {
            			num = sub.substring(0,sub.indexOf("(ｼｮｰﾄﾒｰﾙ)"));
            		}
            	}
            	if (num != null) {
            		phoneBookIds= PhoneBook.getIdFromNumber(num.trim());       		
            	}
            	else {
            		phoneBookIds= PhoneBook.getIdFromAddress(fromAddress.trim());    
            	}
            }

            MessageReceived mail = new  MessageReceived(
                    fromAddress
                    , MailCommon.byteToString(getTo(0 , i))
                    , phoneBookIds
                    , MailCommon.byteToString(getSubject(0 , i))
                    , MailCommon.byteToString(getBody(0 , i))
                    , MailCommon.boundaryToData(getMailData(0 , i)) 
                    , MailCommon.byteToString(getDate(0 , i))
                    , getMailId(0 , i)
                    , MailCommon.byteToString(getPath(0 , i)));
            receivedMails.addElement(mail);
        }
        
        for (int i = 0; i < getMailNum(1); i++) {
        	MessageSent mail = new  MessageSent
            (
            	MailCommon.byteToString(getTo(1 , i))
            	, MailCommon.byteToStringAllowEmpty(getSubject(1 , i))
                , MailCommon.byteToString(getBody(1 , i))
                , MailCommon.boundaryToData(getMailData(1 , i))
                , MailCommon.byteToString(getDate(1 , i))
                , getMailId(1 , i)
                , MailCommon.byteToString(getPath(1 , i))
                , getRecipientState(1 , i)
                , SENT);
            sentMails.addElement(mail);
        }        

        for (int i = 0; i < getMailNum(2); i++) {        
            MessageSent mail = new  MessageSent
            (
            	MailCommon.byteToString(getTo(2 , i))
                , MailCommon.byteToStringAllowEmpty(getSubject(2 , i))
                , MailCommon.byteToString(getBody(2 , i))
                , MailCommon.boundaryToData(getMailData(2 , i))
                , MailCommon.byteToString(getDate(2 , i))
                , getMailId(2 , i)
                , MailCommon.byteToString(getPath(2 , i))
                , getRecipientState(2 , i)
                , DRAFT);
            unsentMails.addElement(mail);
        }
        
        // The folder capacity is read only on reload. Before the first load it is 0, which makes
        // checkAllMailSize fail; every send loads the cache before it checks.
        sentMailNumMax = getMaxSentMailNum();
        // Closes the native session opened by initializeMails; every getter call must come before
        // this.
        finalizeMails();
    }


    
    //get i-mode.
    private native static void initializeMails();

    private native static int isInitialized();
    //type : RECEIVED , SENT , DRAFT 
    //id : 0 0 index vector to get
    private native static byte[] getPath(int type, int id);
    private native static int getMailId(int type, int id);
    private native static int getMailNum(int type);
    private native static void setSeen0(byte[] path, int id);
    private native static void deleteMail(byte[] path);
    private native static boolean sendMail0(byte[] recipient, byte[] subject, 
            byte[] body, byte[] boundary, byte[] date, byte[] path, int state); 
    private native static byte[] getDate(int type, int id);
    private native static byte[] getFrom(int type, int id);
    private native static byte[] getTo(int type, int id);
    private native static byte[] getSubject(int type, int id);
    private native static byte[] getBody(int type, int id);
    private native static boolean getState(byte[] path);
    private native static void checkPermission(byte[] methodName);

    private native static int getBox(byte[] path);
    
    private native static byte[] getMailData(int index, int num);
    private native static void finalizeMails();
    private native static int getMaxSentMailNum();
    private native static int getRecipientState(int index , int num);
}
