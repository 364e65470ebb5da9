package UserXml;

import java.util.List;

/**
 * Java content interface for the sites a user may see.
 */
public interface XmlAccessibleSites {

    boolean isAllAccessibleSites();

    void setAllAccessibleSites(boolean value);

    /**
     * There is no setter. Entries are changed through the returned list.
     */
    List getSiteList();

}
