/*
 * Mutable holder for the organization, modality and study description chosen in the match editor;
 * each field is null until set, and toString prints each value in brackets, showing null for unset
 * ones.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

public class MatchEditorResult {

    private Organization mOrganization;
    private Modality mModality;
    private String mStudyDescription;

    public MatchEditorResult() {
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public void setOrganization(Organization organization) {
        this.mOrganization = organization;
    }

    public Modality getModality() {
        return mModality;
    }

    public void setModality(Modality modality) {
        this.mModality = modality;
    }

    public String getStudyDescription() {
        return mStudyDescription;
    }

    public void setStudyDescription(String sd) {
        this.mStudyDescription = sd;
    }

    @Override
    public String toString() {
        return "Organization: [" + getOrganization() + "]" + " Modality: [" + getModality() + "]"
                + " Study Description: [" + getStudyDescription() + "]";
    }
}
