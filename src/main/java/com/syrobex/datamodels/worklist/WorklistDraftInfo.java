/*
 * Models one saved draft as a property map whose keys are the four static DraftInfoProperty
 * constants. getProperties lists the properties registered under that class, and getDraftId casts
 * the stored id.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * Describes a saved report draft.
 */
public class WorklistDraftInfo extends MapDataModel {

    /**
     * The properties of a WorklistDraftInfo, registered by name.
     */
    public static class DraftInfoProperty extends NamedModelProperty {
        public DraftInfoProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final DraftInfoProperty DraftId = new DraftInfoProperty(WorklistDraftId.class, "DraftId", "Draft Id");
    public static final DraftInfoProperty Owner = new DraftInfoProperty(WorklistUser.class, "Owner", "Owner");
    public static final DraftInfoProperty CreationDate = new DraftInfoProperty(Date.class, "CreationDate", "Creation Date");
    /**
     * IsAddendum has no typed getter here and is read through getProperty.
     */
    public static final DraftInfoProperty IsAddendum = new DraftInfoProperty(Boolean.class, "IsAddendum", "Is Addendum");

    public Collection getProperties() {
        return NamedModelProperty.getAll(DraftInfoProperty.class);
    }

    public WorklistDraftId getDraftId() {
        // If a value other than a WorklistDraftId was stored under DraftId, this cast throws
        // ClassCastException.
        return (WorklistDraftId) getProperty(DraftId);
    }
}
