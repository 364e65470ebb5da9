/*
 * Preference store identified by a RoamingTemplateIdentifier; it adds to AbstractProfileModel only
 * a typed accessor for that identifier and a toString showing revision and key count.
 */
package com.syrobex.datamodels.userprofile;

import java.util.Map;

public class RoamingTemplate extends AbstractProfileModel {
    public RoamingTemplate(RoamingTemplateIdentifier templateIdentifier) {
        this(templateIdentifier, null);
    }

    public RoamingTemplate(RoamingTemplateIdentifier templateIdentifier,
            Map preferenceMap) {
        this(templateIdentifier, preferenceMap, 0);
    }

    public RoamingTemplate(RoamingTemplateIdentifier templateIdentifier,
            Map preferenceMap, long profileRevisionId) {
        super(templateIdentifier, preferenceMap, profileRevisionId);
    }

    public RoamingTemplate(RoamingTemplate roamingTemplate) {
        super(roamingTemplate);
    }

    /**
     * The cast holds because each constructor here receives a RoamingTemplateIdentifier or copies
     * another RoamingTemplate.
     */
    public RoamingTemplateIdentifier getRoamingTemplateIdentifier() {
        return (RoamingTemplateIdentifier) mGenericIdentifier;
    }

    public String toString() {
        return "RoamingTemplate [" + getRoamingTemplateIdentifier()
                + "], revision: " + getProfileRevisionId() + " contains "
                + this.size() + " keys.";
    }

}
