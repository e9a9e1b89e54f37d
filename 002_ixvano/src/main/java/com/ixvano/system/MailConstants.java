package com.ixvano.system;

/**
 * Constants of the mail classes: the message folders and the parts of a mail address.
 */
public interface MailConstants {
    /** Folder of received messages. */
    int RECEIVED = 0;
    /** Folder of sent messages. */
    int SENT = 1;
    /** Folder of draft (unsent) messages. */
    int DRAFT = 2;

    /** The whole mail address. */
    int ADDRESS_FULL = 0;
    /** The part of a mail address before the '@'. */
    int ADDRESS_USER = 1;
    /** The part of a mail address after the '@'. */
    int ADDRESS_DOMAIN = 2;
}
