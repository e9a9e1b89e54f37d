package com.ixvano.system;

import java.util.Calendar;

/**
 * Base for stored mails. Type and id stay -1 until set inside the package; the subject starts as
 * an empty string, not null.
 */
public abstract class Message implements MailConstants {

    int type = -1;    int id = -1;    
    
    String subjectHeader = new String();
    Calendar calendar = Calendar.getInstance();
    String body = null;
    byte data[] = new byte[0];
    
    String filePath = null;
    
    Message(){
    }
    
	/**
	 * get the message type
	 * @return type of the message
	 */
	public int getType(){            return type;    	
	}

	/**
	 * get ordinal number that is used to identify messages in each type of {@link MessageAgent#getIds(int, boolean)}
	 * @return message ID
	 */
	public int getId(){
            return id;
	}
	
	/**
	 * obtain the date and time of messages in string form.
	 * @param pattern format
	 * @return date and time string set in pattern .
	 * @throws NullPointerException pattern is null
	 * @throws IllegalArgumentException Illegal pattern format.
	 */
	public String getDateString(String pattern){            String result = null;
            if (pattern == null) {
                    throw new NullPointerException();
            }
            // Null from the formatter means the pattern could not be used.
            result = DateStringGenerator.getDateString(calendar , pattern);
            if (result == null) {
                    throw new IllegalArgumentException("Invalid pattern format");
            }
            return result;	
	}

	/**
	 * subject header for getting message
	 * @return subject header string.
	 */
	public String getSubject(){            return subjectHeader;
	}

	/**
	 * obtain the mail body.
	 * @return the body text. If the body text is not set, return an empty string.
	 */
	public String getBody() {
            // The body getter never returns null; an unset body reads as an empty string.
            if (body == null) {
                    return new String();
            }        
            return body;
	}

	/**
	 * Obtain Mail Data Files.
	 * @return data If mail does not have data, return null. If does not include mail data, return 0 of byte array with length.
	 */
	public byte[] getData(){            byte[] result = null;
            int i = 0;
            if (data == null){                    return null;
            }
            if (data.length == 0){
                    return new byte[0];
            }
            // Returns a copy, so callers cannot change the stored attachment bytes.
            result = new byte[data.length];
            for (i = 0; i < data.length ; i++){
                    result[i] = data[i];
            }        
            return result;
	}
	
	String getMailPath(){                return filePath;
    }
    
    Calendar getCalendar(){	        return calendar;
	}
    
    
	
	
	
	
	
}
