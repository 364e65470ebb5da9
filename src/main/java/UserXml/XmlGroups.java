package UserXml;

import java.util.List;

/**
 * Java content interface for the groups of a user.
 */
public interface XmlGroups {

    /**
     * There is no setter. Entries are changed through the returned list.
     */
    List getGroupList();

}
