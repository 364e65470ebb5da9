package com.syrobex.datamodels.user;

/**
 * Represents exceptions related to sessions and authentication.  Each SessionException
 * has a failure type that indicates the cause of the exception.  The failure type can be
 * accessed via the getFailureType() method.
 */
public class SessionException
        extends Exception {
    /**
     * Aliases of the FailureType values, so callers can refer to them through SessionException.
     */
    public static final FailureType BAD_SESSION_ID = FailureType.BAD_SESSION_ID;
    public static final FailureType BAD_USERNAME = FailureType.BAD_USERNAME;
    public static final FailureType BAD_PASSWORD = FailureType.BAD_PASSWORD;
    public static final FailureType LDAP_CREDENTIALS = FailureType.LDAP_CREDENTIALS;
    public static final FailureType LDAP_ERROR = FailureType.LDAP_ERROR;
    public static final FailureType ACCOUNT_DELETED = FailureType.ACCOUNT_DELETED;
    public static final FailureType ACCOUNT_EXPIRED = FailureType.ACCOUNT_EXPIRED;
    public static final FailureType SESSION_EXPIRED = FailureType.SESSION_EXPIRED;
    public static final FailureType USER_MISMATCH = FailureType.USER_MISMATCH;
    public static final FailureType NEW_USER = FailureType.NEW_USER;
    public static final FailureType MAX_FAILURES = FailureType.MAX_FAILURES;
    public static final FailureType LOCKED_USER = FailureType.LOCKED_USER;
    public static final FailureType PASSWORD_EXPIRED = FailureType.PASSWORD_EXPIRED;
    public static final FailureType BAD_HOST = FailureType.BAD_HOST;
    public static final FailureType OTHER = FailureType.OTHER;

    public static FailureType getFailureType(String str) {
        return FailureType.getFailureType(str);
    }

    private FailureType mFailureType;
    private Session mSession;
    private String mSessionId;

    public SessionException(FailureType type, Session session, String sessionId, String message) {
        super(message);

        // When a session is given, its ID must equal sessionId; this is checked only when
        // assertions are enabled, and a session with a null ID throws.
        assert session == null || session.getSessionId().equals(sessionId) : "Invalid usage of SessionException session.getSessionId() and sessionId don't match";

        this.mFailureType = type;
        this.mSession = session;
        this.mSessionId = sessionId;
    }

    public SessionException(FailureType type, Session session, String sessionId) {
        this(type, session, sessionId, null);
    }

    public SessionException(FailureType type, String sessionId) {
        this(type, null, sessionId, null);
    }

    public SessionException(FailureType type) {
        this(type, null, null, null);
    }

    public String getMessage() {
        String s = super.getMessage();
        // With no message, only the failure type's description is returned; with a message, the
        // type is put in front of it.
        if (s == null)
            return mFailureType.getDescription();
        return mFailureType + ": " + s;
    }

    /**
     * Returns true iff this SessionException is a login-related exception (authentication
     * problem), as opposed to a mid-session failure (access denied within a login session).
     *
     * @return true iff this SessionException is a login-related exception.
     */
    public boolean isLoginFailure() {
        // Separates failures at login from failures inside a session that is already open.
        return FailureType.isLoginFailure(mFailureType);
    }

    public FailureType getFailureType() {
        return mFailureType;
    }

    public Session getSession() {
        return mSession;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
