/*
 * Contract for loading an XmlUser from server connection settings; failures surface as
 * ImageLoadException.
 */
package MelvaVo;

import UserXml.XmlUser;

public interface XmlUserLoader
{

    public XmlUser loadUser( ServerConnectionSettings serverConnection ) throws ImageLoadException;
    
}
