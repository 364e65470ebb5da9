/*
 * Holds one dictation as a MapDataModel keyed by the static item properties, at the top of a tree:
 * OrderMetadataList holds orders, each order holds procedures, and each procedure holds steps.
 * setProperty at each level points the children of a stored list back at their parent. From a
 * step, step.getProcedure().getOrderMetadata().getItem() therefore reaches the dictation. A typed
 * getProperty overload returns values without casts, and getUiString joins the orders' accession
 * numbers for display.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A dictation on the transcriptionist's worklist: its state, author and owner, and the orders it
 * covers, kept as properties.
 */
public class TranscriptionistWorklistItem extends MapDataModel {

    /**
     * The properties of a TranscriptionistWorklistItem, registered by name.
     */
    public static class TranscriptionistWorklistItemProperty<T> extends NamedModelProperty {
        public TranscriptionistWorklistItemProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    /**
     * The fields TranscriptionState and DictationType share the names of their enum types. Inside
     * this class a bare name in an expression means the field, and the enum type is meant only
     * where a type is required, as in the type argument and the class literal.
     */
    public static final TranscriptionistWorklistItemProperty<TranscriptionState> TranscriptionState = new TranscriptionistWorklistItemProperty<TranscriptionState>(TranscriptionState.class, "TranscriptionState", "Transcription State");
    public static final TranscriptionistWorklistItemProperty<String> TranscriptionOwnerUserName = new TranscriptionistWorklistItemProperty<String>(String.class, "TranscriptionOwnerUserName", "Transcription Owner User Name");
    public static final TranscriptionistWorklistItemProperty<WorklistPersonName> TranscriptionOwnerPersonName = new TranscriptionistWorklistItemProperty<WorklistPersonName>(WorklistPersonName.class, "TranscriptionOwnerPersonName", "Transcription Owner Person Name");
    public static final TranscriptionistWorklistItemProperty<String> DictationAuthorUserName = new TranscriptionistWorklistItemProperty<String>(String.class, "DictationAuthorUserName", "Dictation Author User Name");
    public static final TranscriptionistWorklistItemProperty<WorklistPersonName> DictationAuthorPersonName = new TranscriptionistWorklistItemProperty<WorklistPersonName>(WorklistPersonName.class, "DictationAuthorPersonName", "Dictation Author Person Name");
    public static final TranscriptionistWorklistItemProperty<Date> DictationDate = new TranscriptionistWorklistItemProperty<Date>(Date.class, "DictationDate", "Dictation Date");
    public static final TranscriptionistWorklistItemProperty<TranscriptionistItemId> TranscriptionItemId = new TranscriptionistWorklistItemProperty<TranscriptionistItemId>(TranscriptionistItemId.class, "TranscriptionItemId", "Transcription Item Id");
    public static final TranscriptionistWorklistItemProperty<DictationType> DictationType = new TranscriptionistWorklistItemProperty<DictationType>(DictationType.class, "DictationType", "Dictation Type");
    public static final TranscriptionistWorklistItemProperty<Long> AudioLength = new TranscriptionistWorklistItemProperty<Long>(Long.class, "AudioLength", "Audio Length");
    public static final TranscriptionistWorklistItemProperty<Boolean> IsAddendum = new TranscriptionistWorklistItemProperty<Boolean>(Boolean.class, "IsAddendum", "Is Addendum");
    /**
     * Its raw List type argument makes getOrderMetadatas an unchecked conversion to a list of
     * TranscriptionistOrderMetadata; setProperty casts each element to that type.
     */
    public static final TranscriptionistWorklistItemProperty<List> OrderMetadataList = new TranscriptionistWorklistItemProperty<List>(List.class, "OrderMetadataList", "Order Metadata List");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistWorklistItemProperty.class);
    }

    /**
     * The value of a property, typed by the property.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TranscriptionistWorklistItemProperty<T> property) {
        // The cast is unchecked, so a value of another type stored under the property fails only
        // where the caller uses it as T.
        return (T) super.getProperty(property);
    }

    public TranscriptionistItemId getDictationId() {
        // Resolves to the typed overload because TranscriptionItemId is a
        // TranscriptionistWorklistItemProperty, so no cast is needed.
        return getProperty(TranscriptionItemId);
    }

    public List<TranscriptionistOrderMetadata> getOrderMetadatas() {
        return getProperty(OrderMetadataList);
    }

    public boolean isAddendum() {
        // Compares against Boolean.TRUE, so a null value gives false instead of a
        // NullPointerException from unboxing.
        return Boolean.TRUE.equals(getProperty(IsAddendum));
    }

    /**
     * The accession numbers of the dictation's orders, for messages to the user.
     */
    public String getUiString() {
        StringBuilder result = new StringBuilder();
        List<TranscriptionistOrderMetadata> orders = getOrderMetadatas();
        // A null order list gives an empty string, and so does an empty one.
        if (orders != null) {
            for (TranscriptionistOrderMetadata order : orders) {
                // Puts the separator before every number except the first, so numbers A1 and B2
                // give "A1, B2".
                if (result.length() > 0) {
                    result.append(", ");
                }
                // A null accession number is appended as the text null, which is how StringBuilder
                // appends a null String.
                result.append(order.getAccessionNumber());
            }
        }
        return result.toString();
    }

    /**
     * Also makes this dictation the one of the orders of a new order list, so that a match on a step
     * finds the dictation's attributes (WorklistOperandLookup).
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) {
        // Stores the list before linking, so it is kept even if an element that is not a
        // TranscriptionistOrderMetadata throws ClassCastException partway through.
        super.setProperty(property, newValue);
        // A null list is stored but links nothing. Orders of a replaced list still point at this
        // item, and an order placed in the lists of two items points at the one set last.
        if (property == OrderMetadataList && newValue != null) {
            for (Object child : (List) newValue) {
                ((TranscriptionistOrderMetadata) child).mItem = this;
            }
        }
    }
}
