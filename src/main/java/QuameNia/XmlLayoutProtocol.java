/*
 * Root-element form of XmlLayoutProtocolType, tagged with the JAXB Element marker.
 */
package QuameNia;

import javax.xml.bind.Element;

public interface XmlLayoutProtocol extends Element , XmlLayoutProtocolType {


}
