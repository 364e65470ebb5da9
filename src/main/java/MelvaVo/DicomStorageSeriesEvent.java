/*
 * An event with a String source that holds four free-form text fields: value, label, key and text.
 * Each field stays null until its setter is called, and nothing in the class ties the fields
 * together.
 */
package MelvaVo;

import java.util.EventObject;

public class DicomStorageSeriesEvent extends EventObject {
    private String value;
    private String label;
    private String key;
    private String text;

    /**
     * EventObject rejects a null source, so this String must be non-null.
     */
    public DicomStorageSeriesEvent(String source) {
        super(source);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
