/*
 * Exactly two instances exist, NORMAL and PROTECTED, because the constructor is private. This
 * means instances can be compared with ==.
 */
package Notification;

// Type safe enumeration of the transfer modes for notifications
public class TransferMode {

    public static final TransferMode NORMAL = new TransferMode("NORMAL");
    public static final TransferMode PROTECTED = new TransferMode("PROTECTED");
    private final String mModeName;

    private TransferMode(String name) {
        mModeName = name;
    }

    public String toString() {
        return mModeName;
    }

    public String getName() {
        return mModeName;
    }

}
