package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Map;

/**
 * Initial version of RoamingTemplateTransferObject.
 *
 */
public class RoamingTemplateTransferObject1 {

    /**
     * Stored as the identifier object itself, so it is serialized along with this object.
     */
    private RoamingTemplateIdentifier mRoamingTemplateId;
    private Map mPreferenceMap;
    private long mProfileRevisionId;

    /**
     * Creates a <code>RoamingTemplateTransferObject1</code> object.
     */
    public RoamingTemplateTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>RoamingTemplateTransferObject1</code> object.
     *
     * @param roamingTemplate The <code>RoamingTemplate</code> to encapsulate.
     */
    public RoamingTemplateTransferObject1(RoamingTemplate roamingTemplate) {
        mRoamingTemplateId = roamingTemplate.getRoamingTemplateIdentifier();
        // The preference map is kept by reference, so changes to it through the template are seen
        // here too.
        mPreferenceMap = roamingTemplate.getPreferenceMap();
        mProfileRevisionId = roamingTemplate.getProfileRevisionId();
    }

    /**
     * Returns the reconstructed <code>RoamingTemplate</code> object.
     *
     * @return the reconstructed <code>RoamingTemplate</code> object.
     */
    public RoamingTemplate readResolve() {
        // Passes the same map reference on, so the rebuilt template shares it with this object.
        return new RoamingTemplate(mRoamingTemplateId, mPreferenceMap, mProfileRevisionId);
    }
}
