/*
 * Host stand-in (stubs/): the phone's browser bookmarks. Not part of the program.
 */
package host.system;

/**
 * A bookmark the user confirms is appended to bookmarks.txt in the data folder as
 * "title TAB url"; the result is 0.
 */
public class Bookmark {

    static int addEntry0(byte[] title, byte[] url) throws Exception {
        PhoneBook.confirm();
        PhoneBook.append("bookmarks.txt", PhoneBook.text(title) + "\t" + PhoneBook.text(url));
        return 0;
    }
}
