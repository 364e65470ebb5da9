package UserXml;

/**
 * Java content interface for a user's session id, its timeout and whether sessions are managed together.
 */
public interface XmlSessionId {

    String getValue();

    void setValue(String value);

    /**
     * This is a primitive int with no has-method, so an unset timeout cannot be told apart from
     * zero here.
     */
    int getTimeout();

    void setTimeout(int value);

    boolean isUnifiedSessionManagement();

    void setUnifiedSessionManagement(boolean value);

}
