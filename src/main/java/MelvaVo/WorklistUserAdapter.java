/*
 * Presents an XmlUser, together with a password supplied separately, as a WorklistDataServiceUser
 * by forwarding each profile getter to the wrapped user at call time.
 */
package MelvaVo;

import UserXml.XmlUser;

import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adapts XML users to Worklist service users.
 */
public class WorklistUserAdapter implements WorklistDataServiceUser {
    private final XmlUser user;

    /**
     * The password comes from the constructor rather than from the user, and getPassword returns
     * it exactly as given.
     */
    private final String password;

    public WorklistUserAdapter(final XmlUser user, final String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFirstName() {
        return user.getFirstName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLastName() {
        return user.getLastName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTelephone1() {
        return user.getTelephone1();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTelephone2() {
        return user.getTelephone2();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUsername() {
        return user.getUsername();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRisId() {
        // The worklist's RIS id is taken from the user's radiologist id.
        return user.getRadiologistId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set getOrganizations() {
        // Copying into a LinkedHashSet keeps the site list's order and drops duplicates; the set
        // is rebuilt on each call and cannot be modified by callers.
        return Collections.unmodifiableSet(new LinkedHashSet(user.getSites().getSiteList()));
    }
}
