/*
 * Status event that carries free-text report fields plus a list of items. Every field is plain
 * get/set except the item list, which is copied on the way in and on the way out, so the stored
 * list is never handed to a caller.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

public class ReportMetadata
        extends StatusEvent {
    private String title;
    private String notes;
    private String author;
    private String category;
    private String description;
    private String source;
    private String reference;
    private List items;
    private String tag;

    /**
     * Without an explicit level, the event is built with level 40.
     */
    public ReportMetadata(String type, String message) {
        super(type, message, 40);
    }

    public ReportMetadata(String type, String message, int level) {
        super(type, message, level);
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Null stays null; otherwise a new ArrayList is returned, so changes to it leave this event's
     * items as they were.
     */
    public List getItems() {
        if (this.items == null) {
            return null;
        }
        return new ArrayList(this.items);
    }

    public void setItems(List items) {
        // Keeping a copy means later edits to the caller's list do not reach this event. Passing
        // null clears the items.
        if (items == null) {
            this.items = null;
        } else {
            this.items = new ArrayList(items);
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getReference() {
        return this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
