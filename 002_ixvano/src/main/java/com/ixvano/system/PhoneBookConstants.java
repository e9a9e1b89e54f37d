package com.ixvano.system;

/**
 * Constants of the phone book classes: the parts of a name and the ranges of group IDs.
 * Group ID -1 means that no group is set and 0 that the entry belongs to no group.
 */
public interface PhoneBookConstants {
    /** The family name part. */
    int PART_FAMILY = 0;
    /** The given name part. */
    int PART_GIVEN = 1;

    /** First ID of the groups of the handset's phone book. */
    int PHONEBOOK_GROUP_ID_START = 1;
    /** Last ID of the groups of the handset's phone book. */
    int PHONEBOOK_GROUP_ID_END = 99;
    /** First ID of the groups stored on the UIM card. */
    int UIM_GROUP_ID_START = 100;
    /** Last ID of the groups stored on the UIM card. */
    int UIM_GROUP_ID_END = 199;
}
