/*
 * Models one dictation as a property map whose keys are the four static AudioInfoProperty
 * constants. getProperties lists the properties registered under that class, and the typed getters
 * cast what getProperty returns.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * Describes a recorded dictation of a requested procedure.
 */
public class WorklistAudioInfo extends MapDataModel {

    /**
     * The properties of a WorklistAudioInfo, registered by name.
     */
    public static class AudioInfoProperty extends NamedModelProperty {
        public AudioInfoProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final AudioInfoProperty AudioId = new AudioInfoProperty(WorklistAudioId.class, "AudioId", "Audio Id");
    public static final AudioInfoProperty RecordedBy = new AudioInfoProperty(WorklistUser.class, "RecordedBy", "Recorded By");
    public static final AudioInfoProperty RecordingDate = new AudioInfoProperty(Date.class, "RecordingDate", "Recording Date");
    /**
     * IsAddendum holds a Boolean and has no typed getter here, so it is read through getProperty.
     */
    public static final AudioInfoProperty IsAddendum = new AudioInfoProperty(Boolean.class, "IsAddendum", "Is Addendum");

    public Collection getProperties() {
        return NamedModelProperty.getAll(AudioInfoProperty.class);
    }

    public WorklistAudioId getAudioId() {
        // If a value of another type was stored under AudioId, this cast throws
        // ClassCastException.
        return (WorklistAudioId) getProperty(AudioId);
    }

    public Date getRecordingDate() {
        return (Date) getProperty(RecordingDate);
    }
}
