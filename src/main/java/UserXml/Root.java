package UserXml;

import javax.xml.bind.Element;

/**
 * Java content interface for element Root: the status of a user request and the user.
 */
public interface Root extends Element {

    /**
     * This may be null. RootImpl leaves it unset when no status element is read.
     */
    Status getStatus();

    void setStatus(Status value);

    XmlUser getUser();

    void setUser(XmlUser value);

}
