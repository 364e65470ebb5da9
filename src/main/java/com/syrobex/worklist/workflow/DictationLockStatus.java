package com.syrobex.worklist.workflow;

/**
 * This class is used to interact with the viewer saying whether or not it can have a dictation lock on the specified
 * order. This is immutable. To spare an API, the easiest way to construct the object is based on which message you are
 * passing along.
 * 
 * This class cannot hold any reference to any heavyweight UI components to prevent memory leaks in various processes.
 * 
 *
 */
public class DictationLockStatus {

    /**
     * SUCCESS grants the lock, FAILURE means someone else holds it, ERROR means the attempt itself
     * failed.
     */
    public enum StatusType {
        ERROR, SUCCESS, FAILURE
    }

    /**
     * Only the fields that match the status type are set; the others stay null.
     */
    private final String mLockOwner, mLockStatus, mOtherErrorMessage;
    private final StatusType mStatusType;

    /**
     * This simply grants a lock on the dictation even if something went wrong . Except for the current error, no further
     * check for error is done.
     */
    public DictationLockStatus() {
        // All detail fields are null, so callers must check the status type before reading them.
        this(StatusType.SUCCESS, null, null, null);
    }

    /**
     * Lock failed to acquire, the message will be passed along
     */
    public DictationLockStatus(String errorMessage) {
        // The error message is checked only after delegation, because this() has to come first; a
        // null still ends in an exception, so no instance escapes.
        this(StatusType.ERROR, null, null, errorMessage);
        if (errorMessage == null) {
            throw new NullPointerException("errorMessage cannot be null.");
        }
    }

    /**
     * Lock could not be acquired because someone owns it. We require a free text comment and lock status to pass along
     * to the user.
     */
    public DictationLockStatus(String lockOwner, String lockStatus) {
        // Both values are required, so a FAILURE status always carries an owner and a status to
        // show the user.
        this(StatusType.FAILURE, lockOwner, lockStatus, null);
        if (lockOwner == null) {
            throw new NullPointerException("lockOwner cannot be null.");
        }
        if (lockStatus == null) {
            throw new NullPointerException("lockStatus cannot be null.");
        }
    }

    /**
     * Private constructor helper so the class appears to have multiple constructors when really we can just user
     * varargs. This constructor should not do much error checking as it should only be accessible by constructors that
     * do the checking themselves.
     */
    private DictationLockStatus(StatusType statusType, String lockOwner, String lockStatus, String errorMessage) {

        // Takes the arguments as given; the public constructors enforce the non-null rules for
        // each status type.
        mOtherErrorMessage = errorMessage;
        mLockOwner = lockOwner;
        mLockStatus = lockStatus;
        mStatusType = statusType;
    }

    public String getLockOwner() {
        return mLockOwner;
    }

    public String getLockStatus() {
        return mLockStatus;
    }

    public String getOtherErrorMessage() {
        return mOtherErrorMessage;
    }

    public StatusType getStatusType() {
        return mStatusType;
    }

    /**
     * False for both ERROR and FAILURE.
     */
    public boolean isSuccess() {
        return mStatusType == StatusType.SUCCESS;
    }
}
