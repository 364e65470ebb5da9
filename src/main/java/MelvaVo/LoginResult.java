/*
 * A fixed set of login outcomes held as named constants, each of which prints its own constant
 * name.
 */
package MelvaVo;

public class LoginResult
{

    public static final LoginResult OK = new LoginResult("OK");
    public static final LoginResult INVALID_URL = new LoginResult("INVALID_URL");
    public static final LoginResult DATA_ERROR = new LoginResult("DATA_ERROR");
    public static final LoginResult MAC_AUTHENTICATION_ERROR = new LoginResult("MAC_AUTHENTICATION_ERROR");
    public static final LoginResult SID_AUTHENTICATION_ERROR = new LoginResult("SID_AUTHENTICATION_ERROR");
    public static final LoginResult PASSWORD_AUTHENTICATION_ERROR = new LoginResult("PASSWORD_AUTHENTICATION_ERROR");
    public static final LoginResult INVALID_USERNAME_PASSWORD = new LoginResult("INVALID_USERNAME_PASSWORD");
    public static final LoginResult ACCOUNT_EXPIRED = new LoginResult("ACCOUNT_EXPIRED");
    public static final LoginResult NEW_ACCOUNT = new LoginResult("NEW_ACCOUNT");
    public static final LoginResult MAX_FAILURES = new LoginResult("MAX_FAILURES");
    public static final LoginResult LOCKED_ACCOUNT = new LoginResult("LOCKED_ACCOUNT");
    public static final LoginResult PASSWORD_EXPIRED = new LoginResult("PASSWORD_EXPIRED");
    public static final LoginResult SERVER_ERROR = new LoginResult("SERVER_ERROR");
    public static final LoginResult UNKNOWN_ERROR = new LoginResult("UNKNOWN_ERROR");
    public static final LoginResult UNSUPPORTED = new LoginResult("UNSUPPORTED");
    private String message;

    /**
     * The constructor is private, so the constants above are the only instances and results can be
     * compared with ==.
     */
    private LoginResult(String message)

    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        // Returns the same text as the constant's field name, so LoginResult.MAX_FAILURES prints
        // MAX_FAILURES.
        return message;
    }

}
