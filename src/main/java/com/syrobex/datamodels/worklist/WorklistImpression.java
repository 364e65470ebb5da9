/*
 * Models one impression as a property map keyed by the ImpressionProperty constants, read back
 * through casting getters. compareByDate builds a comparator on LastUpdated for sorting lists of
 * impressions. Hostname has no typed getter and is reached through getProperty.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

/**
 * An impression on a worklist order: its text, author and whether it is an alert.
 */
public class WorklistImpression extends MapDataModel {

    /**
     * The properties of a WorklistImpression, registered by name.
     */
    public static class ImpressionProperty extends NamedModelProperty {
        public ImpressionProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final ImpressionProperty ImpressionText = new ImpressionProperty(String.class, "ImpressionText", "Impression Text");
    public static final ImpressionProperty Author = new ImpressionProperty(WorklistUser.class, "Author", "Author");
    public static final ImpressionProperty LastUpdated = new ImpressionProperty(Date.class, "LastUpdated", "Last Updated");
    public static final ImpressionProperty Hostname = new ImpressionProperty(String.class, "Hostname", "Hostname");
    public static final ImpressionProperty Telephone1 = new ImpressionProperty(String.class, "Telephone1", "Telephone1");
    public static final ImpressionProperty Telephone2 = new ImpressionProperty(String.class, "Telephone2", "Telephone2");
    public static final ImpressionProperty IsAlert = new ImpressionProperty(Boolean.class, "IsAlert", "Is Alert");

    public Collection getProperties() {
        return NamedModelProperty.getAll(ImpressionProperty.class);
    }

    public String getImpressionText() {
        return (String) getProperty(ImpressionText);
    }

    public WorklistUser getAuthor() {
        return (WorklistUser) getProperty(Author);
    }

    public Date getLastUpdatedDate() {
        return (Date) getProperty(LastUpdated);
    }

    public String getTelephone1() {
        return (String) getProperty(Telephone1);
    }

    public String getTelephone2() {
        return (String) getProperty(Telephone2);
    }

    public boolean isAlert() {
        // Comparing with Boolean.TRUE maps both an unset (null) flag and a false flag to false,
        // and it never unboxes a null.
        return Boolean.TRUE.equals(getProperty(IsAlert));
    }

    /**
     * Orders impressions by their last update, oldest first when ascending, newest first otherwise.
     * Impressions with no date come first.
     */
    public static Comparator<WorklistImpression> compareByDate(final boolean ascending) {
        return new Comparator<WorklistImpression>() {
            public int compare(WorklistImpression first, WorklistImpression second) {
                Date firstDate = first.getLastUpdatedDate();
                Date secondDate = second.getLastUpdatedDate();
                int result;
                if (firstDate == null || secondDate == null) {
                    // When one or both dates are null, they are equal if both are null. Otherwise
                    // the undated side ranks lower (-1 or 1), which puts it first in ascending
                    // order.
                    result = firstDate == secondDate ? 0 : (firstDate == null ? -1 : 1);
                } else {
                    // Date.compareTo gives a negative value when the first date is earlier, so
                    // ascending order runs oldest first.
                    result = firstDate.compareTo(secondDate);
                }
                // Negating flips the whole order, nulls included, so with ascending false undated
                // impressions come last. Example: first dated March, second undated gives 1,
                // placing March after the undated one ascending; negated to -1, March comes before
                // it descending.
                return ascending ? result : -result;
            }
        };
    }
}
