/*
 * Describes a dictation's recording as a MapDataModel with two named properties, who recorded it
 * and when. getProperties gets this model's property list from NamedModelProperty by passing it
 * the nested property class.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * Describes the recorded audio of a dictation.
 */
public class TranscriptionistAudioInfo extends MapDataModel {

    /**
     * The properties of a TranscriptionistAudioInfo, registered by name.
     */
    public static class TranscriptionistAudioProperty extends NamedModelProperty {
        public TranscriptionistAudioProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    /**
     * RecordedBy takes String values and RecordingDate takes Date values; the class given first is
     * the value type the key is declared with.
     */
    public static final TranscriptionistAudioProperty RecordedBy = new TranscriptionistAudioProperty(String.class, "RecordedBy", "Recorded By");
    public static final TranscriptionistAudioProperty RecordingDate = new TranscriptionistAudioProperty(Date.class, "RecordingDate", "Recording Date");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistAudioProperty.class);
    }
}
