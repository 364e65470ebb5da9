/*
 * Adapts an XML user to the transcriptionist data service, supplying its username and its site
 * list as organizations.
 */
package MelvaVo;

import UserXml.XmlUser;

import com.syrobex.twl.integration.TranscriptionistDataServiceUser;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XmlUserTranscriptionistData implements TranscriptionistDataServiceUser
{   
    private final XmlUser xmlUser;
    
    public XmlUserTranscriptionistData(XmlUser xmlUser)
    {
        this.xmlUser = xmlUser;
    }

    @Override
    public Set<String> getOrganizations()
    {
        // The copy keeps the first-seen order and drops duplicates, so sites [A, B, A] give {A,
        // B}, and the returned set cannot be modified.
        return Collections.unmodifiableSet(new LinkedHashSet<String>(xmlUser.getSites().getSiteList()));
    }

    @Override
    public String getUsername()
    {
        return xmlUser.getUsername();
    }
}
