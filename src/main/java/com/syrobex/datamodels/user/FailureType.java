package com.syrobex.datamodels.user;

/**
 * The cause of a SessionException. Login failures happen when a user signs in; the others happen
 * within an open session.
 */
public enum FailureType {

    /**
     * The second argument is the login-failure flag that isLoginFailure reads. Only
     * BAD_SESSION_ID, SESSION_EXPIRED, USER_MISMATCH and OTHER have it false.
     */
    BAD_SESSION_ID("Invalid session", false),
    BAD_USERNAME("Unknown user name", true),
    BAD_PASSWORD("Wrong password", true),
    LDAP_CREDENTIALS("The directory server refused the credentials", true),
    LDAP_ERROR("The directory server could not be reached", true),
    ACCOUNT_DELETED("The account was deleted", true),
    ACCOUNT_EXPIRED("The account has expired", true),
    SESSION_EXPIRED("The session has expired", false),
    USER_MISMATCH("The session belongs to another user", false),
    NEW_USER("The new user must set a password", true),
    MAX_FAILURES("Too many failed logins", true),
    LOCKED_USER("The account is locked", true),
    PASSWORD_EXPIRED("The password has expired", true),
    BAD_HOST("Login is not allowed from this host", true),
    OTHER("Session failure", false);

    private final String mDescription;
    private final boolean mLoginFailure;

    private FailureType(String description, boolean loginFailure) {
        mDescription = description;
        mLoginFailure = loginFailure;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The failure type of the given name, as the server sends it; OTHER for an unknown or missing
     * name.
     */
    public static FailureType getFailureType(String name) {
        // Names match the constant names ignoring case, so "bad_password" gives BAD_PASSWORD and
        // renaming a constant changes what the server's names map to. A null name matches nothing
        // and falls through to OTHER.
        for (FailureType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return OTHER;
    }

    /**
     * A null type throws NullPointerException.
     */
    public static boolean isLoginFailure(FailureType type) {
        return type.mLoginFailure;
    }
}
