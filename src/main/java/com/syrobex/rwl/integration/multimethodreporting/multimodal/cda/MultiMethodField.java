package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;

/** Representing a multimodal document field: either extension or preset (AKA myFields/mmr fields).
 */
public class MultiMethodField {
    /**
     * A preset field has title and cue both set to the preset display name; an extension field
     * takes them from the caller.
     */
    private final String mCue;
    private final String mTitle;
    private final String mContent;
    private final AttributeProvider.Attribute mPreset;

    /**
     *  Create an extension (AKA myField) field.
     * @param title the title of the field, as it would appear in the editor on top the field's content text body
     * @param cue the cue assigned to that field
     * @param content the content (text body).
     */
    public MultiMethodField(String title, String cue, String content) {
        this(title, cue, content, null);
    }

    /**
     * Constructor for a preset field, rendered with its display name as content.
     * @param preset
     */
    public MultiMethodField(AttributeProvider.Attribute preset) {
        // Content defaults to the display name, so a preset built this way reads title, cue and
        // content all the same.
        this(preset, preset.getDisplayName());
    }

    /**
     * Constructor for a preset field rendered with a predefined content.
     * @param preset
     */
    public MultiMethodField(AttributeProvider.Attribute preset, String content) {
        this(preset.getDisplayName(), preset.getDisplayName(), content, preset);
    }

    /**
     * Single place that assigns fields; mPreset being null is what marks an extension field.
     */
    private MultiMethodField(String title, String cue, String content, AttributeProvider.Attribute preset) {
        mTitle = title;
        mCue = cue;
        mPreset = preset;
        mContent = content;
    }

    public String getCue() {
        return mCue;
    }

    public String getTitle() {
        return mTitle;
    }

    public AttributeProvider.Attribute getPreset() {
        return mPreset;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * The only test for preset versus extension; updateContent and updateAttributes branch on it.
     */
    public boolean isPresetField() {
        return getPreset() != null;
    }

    /** Returns a new MultiMethodField where the content has changed.
     * @param newContent
     * @return
     */
    public MultiMethodField updateContent(String newContent) {
        // Rebuilds through the preset constructor so title and cue are taken again from the preset
        // display name.
        if (isPresetField()) {
            return new  MultiMethodField(getPreset(), newContent);
        } else {
            return new MultiMethodField(getTitle(), getCue(), newContent);
        }
    }

    /** Update title and cue keeping the same content.
     *
     * @param title
     * @param cue
     * @return
     * @throws IllegalArgumentException if called on a preset field.
     */
    public MultiMethodField updateAttributes(String title, String cue) throws IllegalArgumentException {
        // Preset title and cue derive from the preset, so changing them is refused.
        if (isPresetField()) {
            throw new IllegalArgumentException("Cannot update attributes for preset fields");
        }
        return new MultiMethodField(title, cue, getContent());
    }
}
