package UserXml;

import java.util.List;

/**
 * Java content interface for the privileges of a user.
 */
public interface XmlPrivileges {

    /**
     * There is no setter. Entries are changed through the returned list.
     */
    List getPrivilegeList();

}
