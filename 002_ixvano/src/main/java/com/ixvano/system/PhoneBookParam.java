package com.ixvano.system;

/**
 * The class of i-appli that represents the data of the PhoneBook. The following is the rule about
 * the data that plural phone number can be entered and plural E-mail addresses can be entered. The
 * possible number of the phone number that can be entered is up to three numbers. The supported
 * bytes are 11 bytes for each data. Data that exceed the supported bytes is counted as an
 * exception. The possible number of the Email address that can be entered is up to three numbers.
 * The supported bytes are 50 bytes for each data. Data that exceed the supported bytes is counted
 * as an exception.
 */
public final class PhoneBookParam implements PhoneBookConstants {

    /**
     * At most three phone number slots; the slot arrays are always allocated at this size.
     */
    private static final int MAX_PHONE_NUMBERS = 3;

    private static final int MAX_MAIL_ADDRESSES = 3;

    /**
     * Checked against String.length(), so it limits characters, not encoded bytes.
     */
    private static final int PHONE_NUMBER_SUPPORTED_BYTE = 11;

    /**
     * Checked against String.length() here too; the separate ASCII check makes characters and
     * bytes equal.
     */
    private static final int MAIL_ADDRESS_SUPPORTED_BYTE = 50;

    private int phoneBookId;

    private byte[] name = null;

    private byte[] familyName = null;

    private byte[] givenName = null;

    private byte[] kana = null;

    private byte[] familyKana = null;

    private byte[] givenKana = null;

    private byte[][] phoneNumbers = null;

    private byte[][] mailAddresses = null;

    private int groupId;

    private byte[] groupName = null;

    /**
     * Group id meaning that no group id is in use; a group name and a group id never hold
     * together.
     */
    private final static int NO_ENTRY = -1;

    /**
     * Creates this object. supported groups are not found yet. All the parameters do not exist.
     */
    public PhoneBookParam() {
        // Goes through setGroupId so the group name also starts cleared, and phoneBookId stays at
        // its default of 0 here.
        setGroupId(NO_ENTRY);
    }

    /**
     * Creates this object with a group name. The group id is reset to -1.
     * 
     * @param name
     *            A full name
     * @param kana
     *            A yomi
     * @param phoneNumbers
     *            A Phone number field.
     * @param mailAddresses
     *            E-mail address field
     * @param groupName
     *            A group name.
     * @throws NullPointerException
     *             If an element of <code>phoneNumbers</code> or <code>mailAddresses</code> is
     *             null.
     * @throws IllegalArgumentException
     *             If <code>phoneNumbers</code> does not observe the rule of the phone number, or
     *             <code>mailAddresses</code> does not observe the rule of the E-mail address.
     * @see com.ixvano.system.PhoneBookConstants
     */
    public PhoneBookParam(String name, String kana, String[] phoneNumbers, String[] mailAddresses,
            String groupName) {
        // The setters below each clear their counterpart fields, so calling them in order leaves
        // the split name and split Yomi null.
        phoneBookId = -1;
        setName(name);
        setKana(kana);
        setPhoneNumbers(phoneNumbers);
        setMailAddresses(mailAddresses);
        // Called last because it resets the group id to -1; the group name is the one that holds.
        setGroupName(groupName);
    }

    /**
     * Creates this object with a group id. The group name is cleared.
     * 
     * @param name
     *            A full name
     * @param kana
     *            A Yomi
     * @param phoneNumbers
     *            A Phone number field.
     * @param mailAddresses
     *            A Email address field.
     * @param groupId
     *            A group id. If -1 is specified,the group is not supported.
     * @throws NullPointerException
     *             If an element of <code>phoneNumbers</code> or <code>mailAddresses</code> is
     *             null.
     * @throws IllegalArgumentException
     *             If <code>phoneNumbers</code> does not observe the rule of the phone number, or
     *             <code>mailAddresses</code> does not observe the rule of the E-mail address.
     * @see com.ixvano.system.PhoneBookConstants
     */
    public PhoneBookParam(String name, String kana, String[] phoneNumbers, String[] mailAddresses,
            int groupId) {
        phoneBookId = -1;
        setName(name);
        setKana(kana);
        setPhoneNumbers(phoneNumbers);
        setMailAddresses(mailAddresses);
        // Called last because it clears the group name; the group id is the one that holds.
        setGroupId(groupId);
    }

    /**
     * Gets a full name. This value observes i-mode Gaiji specifications.
     * 
     * @return A returns full name. When null is defined,null is returned.
     * @see #setName(String)
     */
    public String getName() {
        if (name == null) {
            return null;
        }
        // Decodes with the platform default charset, the same one that getBytes used when storing.
        return new String(name);
    }

    /**
     * Sets a full name. This value observes i-mode Gaiji specifications. If <code>name</code> is
     * null,a full name is not defined. The family and given names are cleared.
     * 
     * @param name
     *            A new full name.
     * @see #getName()
     */
    public void setName(String name) {
        if (name == null) {
            this.name = null;
        }
        else {
            this.name = name.getBytes();
        }
        // Full name and split names are exclusive: setting one clears the other.
        familyName = null;
        givenName = null;
    }

    /**
     * Gets a family name or given name. This value observes i-mode Gaiji specification.
     * 
     * @param part
     *            <code>PART_FAMILY</code> or <code>PART_GIVEN</code>.
     * @throws IllegalArgumentException
     *             If part is not one of <code>PART_FAMILY</code> or <code>PART_GIVEN</code>.
     * @see #setName(int,String)
     * @return Family name or given name. If it is not defined, null is returned.
     */
    public String getName(int part) {
        // 0 and 1 are compared literally here; they stand for PART_FAMILY and PART_GIVEN.
        if (part == 0) { // family
            if (familyName != null) {
                return new String(familyName);
            }
            return null;
        }
        else if (part == 1) { // given
            if (givenName != null) {
                return new String(givenName);
            }
            return null;
        }

        throw new IllegalArgumentException("Invalid the specified part");
    }

    /**
     * Creates the value into internal variables for family or given name. This value observes i-mode
     * Gaiji specification. The full name is cleared.
     * 
     * @param part
     *            <code>PART_FAMILY</code> or <code>PART_GIVEN</code>.
     * @param value
     *            Name
     * @throws IllegalArgumentException
     *             If it is not <code>PART_FAMILY</code> and <code>PART_GIVEN</code>
     * @see #getName(int)
     * @see com.ixvano.system.PhoneBookConstants#PART_FAMILY
     * @see com.ixvano.system.PhoneBookConstants#PART_GIVEN
     */
    public void setName(int part, String value) {
        if (part == 0) { // family
            if (value == null) {
                familyName = null;
            }
            else {
                familyName = value.getBytes();
            }
        }
        else if (part == 1) { // given
            if (value == null) {
                givenName = null;
            }
            else {
                givenName = value.getBytes();
            }
        }
        else {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        // Cleared only after a valid part, so an invalid part leaves the full name untouched.
        name = null;
    }

    /**
     * Gets a Yomi. This value observes i-mode Gaiji specification.
     * 
     * @return A full Kana name. When it is not defined,null is returned.
     * @see #setKana(String)
     */
    public String getKana() {

        if (kana == null) {
            return null;
        }
        return new String(kana);
    }

    /**
     * Sets a Yomi. This value observes i-mode has Gaiji specifications. If <code>kana</code> is
     * null, Yomi is not defined. The family and given Yomi are cleared.
     * 
     * @param kana
     *            A new Yomi.
     * @see #getKana()
     * @see #setKana(int,String)
     */
    public void setKana(String kana) {
        if (kana == null) {
            this.kana = null;
        }
        else {
            this.kana = kana.getBytes();
        }
        // Full Yomi and split Yomi are exclusive, in the same way as the name fields.
        familyKana = null;
        givenKana = null;
    }

    /**
     * Gets a family Yomi or given Yomi. This value observes i-mode Gaiji specification.
     * 
     * @param part
     *            <code>PART_FAMILY</code> or <code>PART_GIVEN</code>.
     * @return A family Yomi or given Yomi.When it is not defined,null is returned.
     * @throws IllegalArgumentException
     *             If part is neither <code>PART_FAMILY</code> nor <code>PART_GIVEN</code>
     * @see #setKana(int,String)
     * @see PART_FAMILY
     * @see PART_GIVEN
     */
    public String getKana(int part) {
        if (part == 0) { // family
            if (familyKana != null) {
                return new String(familyKana);
            }
            return null;
        }
        else if (part == 1) { // given
            if (givenKana != null) {
                return new String(givenKana);
            }
            return null;
        }
        throw new IllegalArgumentException("Invalid the specified part");
    }

    /**
     * Sets a family Yomi or given Yomi. This value observes i-mode Gaiji specification. The full
     * Yomi is cleared.
     * 
     * @param part
     *            <code>PART_FAMILY</code> or <code>PART_GIVEN</code>.
     * @param value
     *            A Yomi.
     * @throws IllegalArgumentException
     *             If it is not <code>PART_FAMILY</code> nor <code>PART_GIVEN</code>
     * @see #getKana(int)
     * @see PART_FAMILY
     * @see PART_GIVEN
     */
    public void setKana(int part, String value) {
        if (part == 0) { // family
            if (value == null) {
                familyKana = null;
            }
            else {
                familyKana = value.getBytes();
            }
        }
        else if (part == 1) { // given
            if (value == null) {
                givenKana = null;
            }
            else {
                givenKana = value.getBytes();
            }
        }
        else {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        // Cleared only after a valid part, so an invalid part leaves the full Yomi untouched.
        kana = null;
    }

    /**
     * Gets Phone number field. The phone number field observes i-mode Gaiji specifications.
     * 
     * @return A Phone number field. When it is not defined,null is returned. Slots of the array
     *         without a phone number are left null.
     * @see #setPhoneNumbers(String[])
     */
    public String[] getPhoneNumbers() {

        if (phoneNumbers == null) {
            return null;
        }
        // Counts non-null slots, but empty slots are skipped when copying, so trailing entries can
        // stay null; for example {"123", "", ""} gives an array of length 3 holding "123", null,
        // null.
        int count = 0;

        for (int i = 0; i < phoneNumbers.length; i++) {
            if (phoneNumbers[i] != null) {
                count++;
            }
        }
        String[] phone = new String[count];
        int index = 0;
        for (int i = 0; i < phoneNumbers.length; i++) {
            if (phoneNumbers[i] == null) {
                continue;
            }
            else if (phoneNumbers[i].length > 0) {
                phone[index] = new String(phoneNumbers[i]);
                index++;
            }
        }
        return phone;

    }

    /**
     * Gets the phone number corresponding to one telephone number. This value observes i-mode Gaiji
     * specification.
     * 
     * @param index
     *            Index of telephone number to get.
     * @throws ArrayIndexOutOfBoundsException
     *             If no phone number exists at <code>index</code>.
     * @return Telephone number of <code>index</code>
     * @see #getPhoneNumbers()
     * @see #setPhoneNumbers(String[])
     */

    public String getPhoneNumber(int index) {

        // A negative index, or an index equal to the length, gets past this check; the array
        // access below then throws the same exception type.
        if (phoneNumbers == null || phoneNumbers.length < index) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (phoneNumbers[index] == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        else if (phoneNumbers[index].length == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new String(phoneNumbers[index]);
    }

    /**
     * Set telephone number field. This value observes i-mode Gaiji specification. If
     * <code>phoneNumbers</code> is null or zero-length array,the telephone number field is not
     * defined.
     * 
     * @param phoneNumbers
     *            A telephone number field.
     * @throws NullPointerException
     *             If an element of <code>phoneNumbers</code> is null.
     * @throws IllegalArgumentException
     *             If more than three numbers are given, or a number is longer than 11 characters
     *             or contains a non-digit character.
     * @see #getPhoneNumbers()
     */
    public void setPhoneNumbers(String[] phoneNumbers) {

        // Null or empty input clears the whole field rather than leaving old values in place.
        if (phoneNumbers == null || phoneNumbers.length <= 0) {
            this.phoneNumbers = null;
        }
        else {
            if (phoneNumbers.length > MAX_PHONE_NUMBERS) {
                throw new IllegalArgumentException("Too many phone numbers");
            }

            // The existing slot array is reused, so earlier slots are overwritten or set to empty
            // and never carry over; a new one is kept only once every number has passed.
            byte[][] slots = this.phoneNumbers;
            if (slots == null) {
                slots = new byte[MAX_PHONE_NUMBERS][];
            }
            for (int i = 0; i < phoneNumbers.length; i++) {
                if (phoneNumbers[i] == null) {
                    throw new NullPointerException();
                }
                else {
                    // Checked before trimming, so surrounding spaces count toward the 11 and a
                    // space also fails the digit test.
                    if (phoneNumbers[i].length() > PHONE_NUMBER_SUPPORTED_BYTE) {
                        throw new IllegalArgumentException("Phone number is too long");
                    }

                    for (int j = 0; j < phoneNumbers[i].length(); j++) {
                        try {
                            // Each character must parse on its own as an integer; a single "-" or
                            // "+" does not parse and is rejected.
                            Integer.parseInt(phoneNumbers[i].substring(j, j + 1));
                        }
                        catch (NumberFormatException e) {
                            throw new IllegalArgumentException("Invalid phone number");
                        }
                    }
                }
                // Slots before a failing element are already overwritten when the exception is
                // thrown, so a rejected array can leave a partial update.
                slots[i] = phoneNumbers[i].trim().getBytes();
            }
            this.phoneNumbers = slots;
            // Unused slots get empty arrays rather than null, which marks them free for
            // addPhoneNumber.
            String emptyString = "";
            for (int i = phoneNumbers.length; i < MAX_PHONE_NUMBERS; i++) {
                this.phoneNumbers[i] = emptyString.getBytes();
            }
        }
    }

    /**
     * Registers a new phone number in the phone number field.The phone number is registered in the
     * empty field from the beginning.
     * 
     * @param phoneNumber
     *            A telephone number.
     * @throws IllegalStateException
     *             If no slot of the phone number field is empty.
     * @throws NullPointerException
     *             If <code>phoneNumber</code> is null.
     * @throws IllegalArgumentException
     *             If <code>phoneNumber</code> is longer than 11 characters or contains a
     *             non-digit character. The number is then not added.
     * @see #getPhoneNumbers()
     * @see #setPhoneNumbers(String[])
     */
    public void addPhoneNumber(String phoneNumber) {
        int index = 0;

        // With no field yet, all three slots are created empty and the number goes into slot 0.
        if (phoneNumbers == null) {
            String emptyString = "";
            phoneNumbers = new byte[MAX_PHONE_NUMBERS][];
            for (int i = 0; i < MAX_PHONE_NUMBERS; i++) {
                phoneNumbers[i] = emptyString.getBytes();
            }
        }
        else {
            try {
                // Finds the first empty slot; running off the end means all three are taken.
                while (phoneNumbers[index].length > 0) {
                    index++;
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                throw new com.ixvano.lang.IllegalStateException("Unable to add any more phone numbers");
            }
        }

        // The null and format checks come after the slot search, so a full field reports
        // IllegalStateException before a bad argument does.
        if (phoneNumber == null) {
            throw new NullPointerException();
        }
        else {
            if (phoneNumber.length() > PHONE_NUMBER_SUPPORTED_BYTE) {
                throw new IllegalArgumentException("Phone number is too long");
            }

            for (int i = 0; i < phoneNumber.length(); i++) {
                try {
                    Integer.parseInt(phoneNumber.substring(i, i + 1));
                }
                catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid phone number");
                }
            }
        }
        // Stored untrimmed, unlike setPhoneNumbers.
        phoneNumbers[index] = phoneNumber.getBytes();
    }

    /**
     * Gets a E-mail address field. The E-mail address field observes the i-mode rule.
     * 
     * @return E-mail address field If it is not defined,null is returned. Slots of the array
     *         without an address are left null.
     * @see #setMailAddresses(String[])
     */

    public String[] getMailAddresses() {
        if (mailAddresses == null) {
            return null;
        }

        // Same counting as getPhoneNumbers: empty slots are not copied, so trailing entries can
        // remain null.
        int count = 0;
        for (int i = 0; i < mailAddresses.length; i++) {
            if (mailAddresses[i] != null) {
                count++;
            }
        }
        String[] mail = new String[count];
        int index = 0;

        for (int i = 0; i < mailAddresses.length; i++) {
            if (mailAddresses[i] == null) {
                continue;
            }
            else if (mailAddresses[i].length > 0) {
                mail[index] = new String(mailAddresses[i]);
                index++;
            }
        }
        return mail;
    }

    /**
     * Gets one E-mail address. The E-mail address field observes the i-mode rule.
     * 
     * @param index
     *            Index of the E-mail address to get.
     * @return E-mail address of <code>index</code>
     * @throws ArrayIndexOutOfBoundsException
     *             If no E-mail address exists at <code>index</code>.
     * @see #getMailAddresses()
     * @see #setMailAddresses(String[])
     */

    public String getMailAddress(int index) {
        // Same bounds behavior as getPhoneNumber: indexes at or past the end, and negative ones,
        // fail at the array access.
        if (mailAddresses == null || mailAddresses.length < index) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (mailAddresses[index] == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        else if (mailAddresses[index].length == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new String(mailAddresses[index]);
    }

    /**
     * Sets a E-mail address field. The E-mail address field observes i-mode rule. If
     * <code>mailAddresses</code> is null or zero-length array, a mail address field is not
     * defined.
     * 
     * @see #getMailAddresses()
     * @see #addMailAddress(String)
     * @throws NullPointerException
     *             If an element of <code>mailAddresses</code> is null.
     * @throws IllegalArgumentException
     *             If more than three addresses are given, or an address is longer than 50
     *             characters or contains non-ASCII characters.
     */

    public void setMailAddresses(String[] mailAddresses) {
        if (mailAddresses == null || mailAddresses.length <= 0) {
            this.mailAddresses = null;
        }
        else {
            if (mailAddresses.length > MAX_MAIL_ADDRESSES) {
                throw new IllegalArgumentException("Too many mail addresses");
            }

            // Everything is validated before any slot is written, so a rejected array leaves the
            // old addresses in place.
            for (int i = 0; i < mailAddresses.length; i++) {
                if (mailAddresses[i] == null) {
                    throw new NullPointerException();
                }
                else {
                    if (mailAddresses[i].length() > MAIL_ADDRESS_SUPPORTED_BYTE) {
                        throw new IllegalArgumentException("Mail address is too long");
                    }
                    // ASCII check
                    if (mailAddresses[i].length() != mailAddresses[i].getBytes().length) {
                        throw new IllegalArgumentException("Invalid mail address");
                    }

                }
            }
            // The slot array is reused; every slot is rewritten below.
            if (this.mailAddresses == null) {
                this.mailAddresses = new byte[MAX_MAIL_ADDRESSES][];
            }
            for (int i = 0; i < mailAddresses.length; i++) {
                // Trimmed only after validation, so surrounding spaces count toward the 50.
                this.mailAddresses[i] = mailAddresses[i].trim().getBytes();
            }
            String emptyString = "";
            for (int i = mailAddresses.length; i < MAX_MAIL_ADDRESSES; i++) {
                this.mailAddresses[i] = emptyString.getBytes();
            }

        }
    }

    /**
     * Enroll E-mail address field. Enroll E-mail address field empty field from the beginning.
     * 
     * @param mailAddress
     *            A E-mail address.
     * @see #setMailAddresses(String[])
     * @throws IllegalStateException
     *             If no slot of the E-mail address field is empty.
     * @throws NullPointerException
     *             If <code>mailAddress</code> is null.
     * @throws IllegalArgumentException
     *             If <code>mailAddress</code> is longer than 50 characters or contains non-ASCII
     *             characters. The address is then not added.
     */

    public void addMailAddress(String mailAddress) {
        int index = 0;
        // With no field yet, all three slots are created empty and the address goes into slot 0.
        if (mailAddresses == null) {
            String emptyString = "";
            mailAddresses = new byte[MAX_MAIL_ADDRESSES][];
            for (int i = 0; i < MAX_MAIL_ADDRESSES; i++) {
                mailAddresses[i] = emptyString.getBytes();
            }
        }
        else {
            try {
                // Finds the first empty slot; an out-of-range index means the field is full.
                while (mailAddresses[index].length > 0) {
                    index++;
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                throw new com.ixvano.lang.IllegalStateException("Unable to add any more mail addresses");
            }
        }
        if (mailAddress == null) {
            throw new NullPointerException();
        }
        else {
            if (mailAddress.length() > MAIL_ADDRESS_SUPPORTED_BYTE) {
                throw new IllegalArgumentException("Mail address is too long");
            }
            // ASCII check
            if (mailAddress.length() != mailAddress.getBytes().length) {
                throw new IllegalArgumentException("Invalid mail address");
            }
        }
        // Stored untrimmed, unlike setMailAddresses.
        mailAddresses[index] = mailAddress.getBytes();
    }

    /**
     * Gets the ID of the group to which the entry belongs.
     * 
     * @return The group id, or -1 if a group name is set instead.
     * @see #setGroupId(int)
     */
    public int getGroupId() {
        // A set group name hides the stored id and makes this return -1.
        if (groupName == null) {
            return groupId;
        }
        return NO_ENTRY;
    }

    /**
     * Sets the ID of the group to which the entry belongs. The group name is cleared.
     * 
     * @param groupId
     *            A group id. -1 means no group.
     * @see #getGroupId()
     * @see com.ixvano.system.PhoneBookConstants#PHONEBOOK_GROUP_ID_START
     * @see com.ixvano.system.PhoneBookConstants#PHONEBOOK_GROUP_ID_END
     * @see com.ixvano.system.PhoneBookConstants#UIM_GROUP_ID_START
     * @see com.ixvano.system.PhoneBookConstants#UIM_GROUP_ID_END
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
        groupName = null;
    }

    /**
     * Gets the name of the group with which the this entry is registered.
     * 
     * @return The group name, or null if no group name is set.
     * @see #setGroupName(String)
     */
    public String getGroupName() {
        // A name counts only while the id is -1; setGroupName always makes that so.
        if (groupName != null && groupId == NO_ENTRY) {
            return new String(groupName);
        }
        return null;
    }

    /**
     * Enroll the name of the group in the entry. The name is trimmed and the group id is reset to
     * -1.
     * 
     * @param groupName
     *            A group name, or null to clear it.
     * @see #setGroupId(int)
     * @see #getGroupName()
     */
    public void setGroupName(String groupName) {
        if (groupName == null) {
            this.groupName = null;
        }
        else {
            // Trimmed before it is stored, so leading and trailing spaces are dropped.
            this.groupName = groupName.trim().getBytes();
        }
        groupId = NO_ENTRY;
    }
}
