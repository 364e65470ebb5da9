package com.syrobex.datamodels.user;

import StringUtilities.ToString;

import com.syrobex.tools.lib.RandomSource;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains information about the current login session of a user.
 */
public class Session {
    public static final String WEB_SESSION = "web";
    public static final String DESKTOP_SESSION = "desktop";
    public static final String EXTERNAL_SESSION = "external";

    /**
     * Allowed values for setSessionType; anything else is rejected.
     */
    private static final Set mSessionTypes = new HashSet();

    static {
        mSessionTypes.add(WEB_SESSION);
        mSessionTypes.add(DESKTOP_SESSION);
        mSessionTypes.add(EXTERNAL_SESSION);
    }

    private String mSessionId;
    private int mUserId;
    private String mUsername;
    private String mExternalUser;// external session username.
    private User mUser;                                 // associated user object (if authenticated)

    private String mDatabaseHost;                       // database host this session refers to

    private String mSessionType;
    private Date mCreateTime;
    private Date mAccessTime;
    /**
     * -1 means no timeout has been set: getExpireTime returns null and checkSave refuses to save.
     */
    private int mTimeout = -1;

    private String mClientName;




    private String mHostIpAddress;


    private String mHostMacAddress;

    private String mAeTitle;

    /**
     * SimpleDateFormat is not thread-safe, and this single static instance is shared by every call
     * to formatDate.
     */
    private static SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public Session() {

    }

    /**
     * Create a new, partially-filled Session object.
     */
    public Session(User user, String sessionId, String databaseHost) {
        // Copies the username and user ID from the user, so the two fields below may be set before
        // or after this without conflict.
        setUser(user);
        this.mSessionId = sessionId;
        this.mDatabaseHost  = databaseHost;
    }

    /**
     * Two sessions are equal if their sessionIds, usernames and user objects are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Session))
            return false;

        if (o == this)
            return true;

        Session s = (Session) o;
        // Throws NullPointerException if this session's sessionId, username or user is null.
        return (mSessionId.equals(s.mSessionId) && mUsername.equals(s.mUsername) && mUser.equals(s.mUser));
    }

    public int hashCode() {
        return (mSessionId.hashCode() ^ mUsername.hashCode() ^ mUser.hashCode());
    }

    /**
     * Returns a string describing this session by its sessionId.
     *
     * @return a string describing this session.
     */
    public String toString() {
        return ToString.object(this, true, mSessionId);
    }

    /**
     * Formats the session information as multi-line text.
     *
     * @param out the printwriter to print to.
     */
    public void dump(PrintWriter out) {
        out.println(toString());
        out.println("  username: "+mUsername+" (user: "+mUser+")");
        out.println("  session type: "+mSessionType);

        out.println("  create time: "+formatDate(mCreateTime));
        out.println("  access time: "+formatDate(mAccessTime));
        out.println("  timeout: "+mTimeout+" (expire time: "+formatDate(getExpireTime())+")");



        out.println("  host IP addr: "+mHostIpAddress);
        out.println("  host MAC addr: "+mHostMacAddress);
        out.println("  AE title: "+mAeTitle);

        out.println("  database host: "+mDatabaseHost);
    }

    /**
     * Copies every field from s except mUserId and mExternalUser, which keep their current values.
     */
    public void update(Session s)
    {
        this.mSessionId = s.mSessionId;
        this.mUsername = s.mUsername;
        this.mUser = s.mUser;
        this.mDatabaseHost = s.mDatabaseHost;
        this.mSessionType = s.mSessionType;
        this.mCreateTime = s.mCreateTime;
        this.mAccessTime = s.mAccessTime;
        this.mTimeout = s.mTimeout;
        this.mClientName = s.mClientName;
        this.mHostIpAddress = s.mHostIpAddress;
        this.mHostMacAddress = s.mHostMacAddress;
        this.mAeTitle = s.mAeTitle;
    }

    public void generateSessionId() {
        // Draws 16 random bytes and stores them in encoded form as the ID.
        mSessionId = RandomSource.getInstance().encodeBytes(16);
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public void setExternalUser(String username) {
        // The session type must be set first, or this throws NullPointerException; only external
        // sessions may take a non-null external user, and null is always accepted.
        if(!mSessionType.equals(EXTERNAL_SESSION) && username != null)
            throw new IllegalStateException(this + ": not an external session -- cannot set external user to '" + username + "'");

        this.mExternalUser = username;
    }

    public boolean isSemiAnonymous() {
        return mSessionType.equals(EXTERNAL_SESSION) && mExternalUser != null;
    }

    public void setUser(User user) {
        this.mUser = user;
        // A null user clears mUser but leaves the previous username and ID in place.
        if (user != null) {
            this.mUsername = user.getUsername();
            this.mUserId = user.getUserId();
        }
    }

    public void setSessionType(String type) {
        if (!mSessionTypes.contains(type))
            throw new IllegalArgumentException("invalid session type: "+type);

        this.mSessionType = type;
    }

    public void setCreateTime(Date d) {
        this.mCreateTime = d;
    }

    public void setAccessTime(Date d) {
        this.mAccessTime = d;
    }

    public void updateAccessTime() {
        mAccessTime = new Date();
    }

    public void setTimeout(int seconds) {
        this.mTimeout = seconds;
    }

    public void setClientName(String name) {
        this.mClientName = name;
    }

    public void setHostIpAddress(String addr) {
        this.mHostIpAddress = addr;
    }

    public void setHostMacAddress(String addr) {
        this.mHostMacAddress = addr;
    }

    public void setAeTitle(String title) {
        this.mAeTitle = title;
    }

    /**
     * Returns true iff the specified username matches the session username.
     *
     * @param username the username to compare with the session username.
     * @return true iff the specified username matches the session username.
     */
    public boolean matchesUsername(String username) {
        return (username != null && mUsername != null && mUsername.equals(username));
    }

    public String getSessionId() {
        return mSessionId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getExternalUser() {
        return mExternalUser;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isAuthenticated() {
        return (mUser != null);
    }

    public String getSessionType() {
        return mSessionType;
    }

    public boolean isWebSession() {
        // Like the other type checks, throws if no type has been set.
        return mSessionType.equals(WEB_SESSION);
    }

    public boolean isDesktopSession() {
        return mSessionType.equals(DESKTOP_SESSION);
    }

    public boolean isExternalSession() {
        return mSessionType.equals(EXTERNAL_SESSION);
    }

    public Date getCreateTime() {
        return mCreateTime;
    }

    public String formatCreateTime() {
        return formatDate(mCreateTime);
    }

    public Date getAccessTime() {
        return mAccessTime;
    }

    public String formatAccessTime() {
        return formatDate(mAccessTime);
    }

    /**
     * Returns the number of seconds from the access time (see getAccessTime) before the session
     * should be assumed to have timed out.
     *
     * @return the number of seconds from the access time before the session is considered to have expired.
     */
    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Returns the time this session will expire.  This is the time of last activity (per
     * getAccessTime) plus the timeout interval (per getTimeout).
     *
     * @return the session expire time, or null if we can't calculate it.
     */
    public Date getExpireTime() {
        if (mAccessTime == null || mTimeout == -1)
            return null;
        // Seconds are converted to milliseconds as a long so large timeouts do not overflow; e.g.
        // timeout 1800 with access at t gives t + 1,800,000 ms.
        return new Date(mAccessTime.getTime() + (mTimeout * 1000L));
    }

    /**
     * Returns true iff the session's expire time is before the current time.
     *
     * @return true if the session's expire time is before the current time.
     */
    public boolean isExpired() {
        Date expireTime = getExpireTime();
        // With no access time or no timeout, the session never counts as expired.
        if (expireTime == null)
            return false;
        return (new Date().after(expireTime));
    }

    public String getClientName() {
        return mClientName;
    }

    public String getHostIpAddress() {
        return this.mHostIpAddress;
    }

    public String getHostMacAddress() {
        return this.mHostMacAddress;
    }

    public String getAeTitle() {
        return this.mAeTitle;
    }

    public String getDatabaseHost() {
        return mDatabaseHost;
    }

    public void setDatabaseHost(String host) {
        this.mDatabaseHost = host;
    }

    /**
     * A session is valid if its username matches the target username, it has an associated
     * User object, the session hasn't expired, and the User object is still valid.
     *
     * @param username the username a request is trying to authenticate with
     * @return true iff the session is valid
     */
    public boolean isValid(String username) {
        // Username match is exact and case-sensitive, and a null username never matches.
        return (matchesUsername(username) && mUser != null && !isExpired() && mUser.isValid());
    }

    /**
     * Returns true iff the session's user object currently has the specified privilege.
     *
     * @param priv the privilege we're testing the session's user for.
     * @return true iff the session's user object currently has the specified privilege.
     */
    public boolean userHasPrivilege(Privilege priv) {
        return (mUser != null && mUser.hasPrivilege(priv));
    }

    /**
     * Checks that this session has all the fields needed to persist it: a user, a username,
     * a sessionId, a session type and a timeout.
     */
    public void checkSave() {
        if (mUser == null)
            throw new IllegalStateException("cannot save session: mUser == null");
        if (mUsername == null)
            throw new IllegalStateException("cannot save session: mUsername == null");
        if (mSessionId == null)
            throw new IllegalStateException("cannot save session: mSessionId == null");
        if (mSessionType == null)
            throw new IllegalStateException("cannot save session: mSessionType == null");
        // The other fields are checked for null, but the timeout is checked against the -1 "not
        // set" value.
        if (mTimeout == -1)
            throw new IllegalStateException("cannot save session: mTimeout == -1");
    }

    public String getAuthenticationQuery() {
        // Values are concatenated without URL encoding; a null field appears as the text "null".
        return "?UserName=" + getUsername() + "&SID=" + getSessionId() + "&SessionHost=" + getDatabaseHost();
    }

    /**
     * Formats the date as "yyyy-MM-dd HH:mm:ss.SSS".
     *
     * @param date the date to format.
     * @return the formatted date, or null if the date is null.
     */
    public static String formatDate(Date date) {
        if (date == null)
            return null;

        return mDateFormatter.format(date);
    }

    /**
     * Returns the sessionId of a Session object (used to centralize null pointer checks)
     *
     * @param session the Session object to get the sessionId of.
     */
    public static String getSessionId(Session session) {
        return (session == null ? null : session.getSessionId());
    }

    /**
     * Creates a new session object and sets its sessionId.
     *
     * @param user the user this session is associated with.
     * @param sessionId the sessionId to use, or null to generate one.
     */
    public static Session createSession(User user, String sessionId) {
        // The database host starts out null, and the caller sets it later if it is needed.
        Session session = new Session(user, sessionId, null);
        if (sessionId == null)
            session.generateSessionId();
        // Using one Date for both fields gives a new session identical creation and access times.
        Date now = new Date();
        session.setCreateTime(now);
        session.setAccessTime(now);
        return session;
    }

}
