package MelvaVo;

import java.util.List;
import java.util.Set;

/**
 * An interface used to query a source of contact list information.
 */
public interface ContactListSource {
    /**
     *
     * @return the list of contacts
     */
    public List getContacts();

    /**
     *
     * @return the list of groups
     */
    public List getGroups();

    /**
     *
     * @return the list of pending subscriptions
     */
    public List getPending();

    /**
     *
     * @return a set of online ids
     */
    public Set getOnlineIds();

    /**
     *
     * @return <code>true</code> if this user's account is online,
     * <code>false</code> otherwise.
     */
    public boolean isOnline();

    /**
     *
     * @return the account status text.
     */
    public String getStatusText();
}
