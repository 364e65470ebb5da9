/*
 * Describes one queued transfer of a DICOM series to a remote destination, held as properties in a
 * map-backed model. A new instance starts PENDING, with empty strings, zero port and failure
 * count, empty SOP instance lists and the current time in its three date fields. List properties
 * are copied when set and wrapped read-only when read, so callers change them only through the
 * setters and sopInstancesSent. Destination fields combine into display strings and a server-info
 * object.
 */
package com.syrobex.viewer.dicomstorage.database;

import MelvaVo.DicomServerInfo;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OutgoingSeries extends MapDataModel {

    public enum StoreState {

        PENDING, SENDING, SENT, FAILED, CANCELED, IMPORTING;

        /**
         * Converts a stored name back to a state and returns null instead of throwing for an
         * unknown name. A null argument makes valueOf throw NullPointerException, which is not
         * caught here.
         */
        public static StoreState lookup(String value) {
            try {
                return StoreState.valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public static final StoreState PENDING = StoreState.PENDING;
    public static final StoreState SENDING = StoreState.SENDING;
    public static final StoreState SENT = StoreState.SENT;
    public static final StoreState FAILED = StoreState.FAILED;
    public static final StoreState CANCELED = StoreState.CANCELED;
    public static final StoreState IMPORTING = StoreState.IMPORTING;

    public static final ModelProperty OutgoingSeriesID = new ModelProperty(Integer.class, "OutgoingSeriesID",
            "Outgoing Series ID");
    public static final ModelProperty DestinationDescription = new ModelProperty(String.class,
            "DestinationDescription", "Destination Description");
    public static final ModelProperty DestinationAeTitle = new ModelProperty(String.class, "DestinationAeTitle",
            "Destination AE Title");
    public static final ModelProperty DestinationHost = new ModelProperty(String.class, "DestinationHost",
            "Destination Host");
    public static final ModelProperty DestinationPort = new ModelProperty(Integer.class, "DestinationPort",
            "Destination Port");
    public static final ModelProperty State = new ModelProperty(StoreState.class, "State", "State");
    public static final ModelProperty SendAfter = new ModelProperty(Date.class, "SendAfter", "Send After Date");
    public static final ModelProperty FailedAttempts = new ModelProperty(Integer.class, "FailedAttempts",
            "Failed Store Attempts");
    public static final ModelProperty LastUpdated = new ModelProperty(Date.class, "LastUpdated", "Last updated");
    public static final ModelProperty LastError = new ModelProperty(String.class, "LastError", "LastError");
    public static final ModelProperty SentSopInstances = new ModelProperty(List.class, "SentSopInstances",
            "Sent SOP instances");
    public static final ModelProperty UnsentSopInstances = new ModelProperty(List.class, "UnsentSopInstances",
            "Unsent SOP instances");
    public static final ModelProperty CreatedBy = new ModelProperty(String.class, "CreatedBy", "Created By");
    public static final ModelProperty CreatedOn = new ModelProperty(Date.class, "CreatedOn", "Created On");

    /**
     * The order of this list is also the line order of toString.
     */
    public static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { OutgoingSeriesID,
            DicomAttribute.SeriesInstanceUID, DestinationDescription, DestinationAeTitle, DestinationHost,
            DestinationPort, State, SendAfter, FailedAttempts, LastUpdated, LastError, SentSopInstances,
            UnsentSopInstances, CreatedBy, CreatedOn }));

    public OutgoingSeries() {
        // SendAfter, LastUpdated and CreatedOn are all set from this one Date, so they start
        // equal.
        Date now = new Date();
        setProperty(OutgoingSeriesID, null);
        setProperty(DicomAttribute.SeriesInstanceUID, "");
        setProperty(DestinationDescription, "");
        setProperty(DestinationAeTitle, "");
        setProperty(DestinationHost, "");
        setProperty(DestinationPort, new Integer(0));
        setProperty(State, PENDING);
        setProperty(SendAfter, now);
        setProperty(FailedAttempts, new Integer(0));
        setProperty(LastUpdated, now);
        setProperty(LastError, "");
        setProperty(SentSopInstances, Collections.EMPTY_LIST);
        setProperty(UnsentSopInstances, Collections.EMPTY_LIST);
        setProperty(CreatedBy, "");
        setProperty(CreatedOn, now);
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    /**
     * List properties come back wrapped read-only, so callers cannot change the stored list. A
     * null value and all other values pass through as stored.
     */
    public Object getProperty(ModelProperty property) throws IllegalArgumentException {
        final Object obj = super.getProperty(property);
        if (property.getValueClass() == List.class && obj != null) {
            return Collections.unmodifiableList((List) obj);
        }
        return obj;
    }

    /**
     * A list property is stored as a fresh ArrayList copy, or as the shared empty list when null,
     * so the model never holds a caller's list. After construction, reads of list properties
     * therefore return a list rather than null.
     */
    public void setProperty(ModelProperty property, Object value) {
        if (property.getValueClass() == List.class) {
            if (value == null)
                super.setProperty(property, Collections.EMPTY_LIST);
            else
                super.setProperty(property, new ArrayList((List) value));
        } else {
            super.setProperty(property, value);
        }
    }

    public Integer getId() {
        return (Integer) getProperty(OutgoingSeriesID);
    }

    public String getInstanceUid() {
        return (String) getProperty(DicomAttribute.SeriesInstanceUID);
    }

    public List getSentSopInstances() {
        return (List) getProperty(SentSopInstances);
    }

    public void setSentSopInstances(Collection sentSopInstances) {
        // Accepts any collection, and its iteration order becomes the stored order.
        setProperty(SentSopInstances, new ArrayList(sentSopInstances));
    }

    public List getUnsentSopInstances() {
        return (List) getProperty(UnsentSopInstances);
    }

    public void setUnsentSopInstances(Collection unsentSopInstances) {
        setProperty(UnsentSopInstances, new ArrayList(unsentSopInstances));
    }

    public StoreState getState() {
        return (StoreState) getProperty(State);
    }

    public void setState(StoreState state) {
        setProperty(State, state);
    }

    public String getDestinationDescription() {
        return (String) getProperty(OutgoingSeries.DestinationDescription);
    }

    public String getDestinationAeTitle() {
        return (String) getProperty(OutgoingSeries.DestinationAeTitle);
    }

    public String getDestinationHost() {
        return (String) getProperty(OutgoingSeries.DestinationHost);
    }

    public int getDestinationPort() {
        // Unboxes the stored Integer, so a port set to null throws NullPointerException here.
        return ((Integer) getProperty(OutgoingSeries.DestinationPort)).intValue();
    }

    public void setLastError(String errorMsg) {
        setProperty(OutgoingSeries.LastError, errorMsg);
    }

    public int getFailedAttempts() {
        return ((Integer) getProperty(FailedAttempts)).intValue();
    }

    public Date getLastUpdated() {
        return (Date) getProperty(OutgoingSeries.LastUpdated);
    }

    public void setLastUpdated(Date lastUpdated) {
        setProperty(OutgoingSeries.LastUpdated, lastUpdated);
    }

    public Date getCreatedOn() {
        return (Date) getProperty(OutgoingSeries.CreatedOn);
    }

    public void setSendAfter(Date sendAfter) {
        setProperty(OutgoingSeries.SendAfter, sendAfter);
    }

    /**
     * True when either list has at least one element.
     */
    public boolean hasSopInstances() {
        return !getUnsentSopInstances().isEmpty() || !getSentSopInstances().isEmpty();
    }

    /**
     * Appends the given instances to the sent list and removes every equal element from the unsent
     * list. For example, with sent [] and unsent [a, b, c], sending [a, c] leaves sent [a, c] and
     * unsent [b]. Duplicates are not filtered, so sending a twice lists it twice in sent.
     */
    public void sopInstancesSent(Collection sentInstances) {
        List newSentSopInstances = new ArrayList(getSentSopInstances());
        newSentSopInstances.addAll(sentInstances);
        setSentSopInstances(newSentSopInstances);

        List newUnsentSopInstances = new ArrayList(getUnsentSopInstances());
        newUnsentSopInstances.removeAll(sentInstances);
        setUnsentSopInstances(newUnsentSopInstances);
    }

    public void incFailedAttempts() {
        // Reads the current count and stores count plus one. A null count throws
        // NullPointerException.
        int failedAttempts = ((Integer) getProperty(FailedAttempts)).intValue();
        setProperty(FailedAttempts, new Integer(failedAttempts + 1));
    }

    /**
     * Formats the destination as AE@host:port; for example, AE title STORE, host pacs and port 104
     * give STORE@pacs:104.
     */
    public String getDestinationUiString() {
        return getDestinationAeTitle() + "@" + getDestinationHost() + ":" + getDestinationPort();
    }

    public String getSeriesUiString() {
        return getInstanceUid() + " to " + getDestinationUiString();
    }

    /**
     * Writes one name=value line per property, in PROPERTIES order, with list values shown through
     * their read-only wrappers.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator iter = PROPERTIES.iterator(); iter.hasNext();) {
            ModelProperty element = (ModelProperty) iter.next();
            sb.append(element.getName()).append("=").append(getProperty(element)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Each call builds a new object from the current destination fields.
     */
    public DicomServerInfo getAeInfo() {
        DicomServerInfo info = new DicomServerInfo(getDestinationAeTitle(), getDestinationHost(), getDestinationPort(),
                getDestinationDescription(), false);
        return info;
    }
}
