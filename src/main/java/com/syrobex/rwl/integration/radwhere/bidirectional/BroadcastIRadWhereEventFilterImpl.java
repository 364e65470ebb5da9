/*
 * Suppresses the echo of the integration's own report actions. Each successful openReport or
 * closeReport call is recorded as an event. The next matching reportOpened or reportClosed
 * callback finds and removes that record, which tells the caller to ignore it. Events are value
 * objects compared by type and dictation and kept in a hash set, so one matching callback consumes
 * a record and duplicates collapse into one entry.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictationImpl;

import java.util.Set;

public class BroadcastIRadWhereEventFilterImpl implements RadWhereEventFilter {

    public enum RadWhereEventType {
        OPEN_REPORT,
        CLOSE_REPORT;
    }

    /**
     * An open event carries the dictation being opened. A close event always carries
     * NULL_DICTATION, so every close event equals every other one.
     */
    public static class RadWhereEvent {

        private final RadWhereDictation mRadWhereDictation;
        private final RadWhereEventType mType;

        static public RadWhereEvent buildCloseReportEvent() {
            return new RadWhereEvent(RadWhereDictation.NULL_DICTATION, RadWhereEventType.CLOSE_REPORT);
        }

        static public RadWhereEvent buildOpenReportEvent(RadWhereDictation radWhereDictation) {
            return new RadWhereEvent(radWhereDictation, RadWhereEventType.OPEN_REPORT);
        }

        static public RadWhereEvent buildOpenReportEvent(UniversalWorkflowItemId id) {
            // Turns the workflow item id into a dictation so it can later be compared with the
            // dictation delivered by the reportOpened callback. Whether they match depends on
            // RadWhereDictation's equals.
            return new RadWhereEvent(RadWhereDictationImpl.createRadWhereDictation(id), RadWhereEventType.OPEN_REPORT);
        }

        private RadWhereEvent(RadWhereDictation radWhereDictation, RadWhereEventType type) {
            this.mRadWhereDictation = radWhereDictation;
            this.mType = type;
        }

        @Override
        public String toString() {
            return "RadWhereEvent:" + this.mType + ", " + this.mRadWhereDictation;
        }


        /**
         * Must agree with equals so events work as hash-set keys; a null type or dictation
         * contributes 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mType == null) ? 0 : this.mType.hashCode());
            result = prime * result + ((mRadWhereDictation == null) ? 0 : this.mRadWhereDictation.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            RadWhereEvent other = (RadWhereEvent) obj;
            if (this.mType != other.mType) {
                return false;
            }
            if (this.mRadWhereDictation == null) {
                if (other.mRadWhereDictation != null) {
                    return false;
                }
            } else if (!this.mRadWhereDictation.equals(other.mRadWhereDictation)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Holds the registered events; removing one tells whether it was registered.
     */
    private interface RadWhereEventCache {

        boolean remove(RadWhereEvent radWhereEvent);

        void add(RadWhereEvent radWhereEvent);
    }

    // Open/close events caused by our own openReport/closeReport calls are registered here,
    // so the matching callback can be recognized and ignored once.
    private RadWhereEventCache mEventsToIgnore = new RadWhereEventCache() {

        // Registering the same event twice keeps one entry. For example, two closeReport calls
        // before any callback leave only the first reportClosed ignored.
        private Set mEventsToIgnore = Sets.newHashSet();

        @Override
        public boolean remove(RadWhereEvent radWhereEvent) {
            return mEventsToIgnore.remove(radWhereEvent);
        }

        @Override
        public void add(RadWhereEvent radWhereEvent) {
            mEventsToIgnore.add(radWhereEvent);
        }
    };

    @Override
    public boolean shouldIgnoreOpenEvent(RadWhereDictation dictation) {
        // Removal both tests and consumes the record, so a second identical callback is passed on.
        return mEventsToIgnore.remove(RadWhereEvent.buildOpenReportEvent(dictation));
    }

    @Override
    public boolean shouldIgnoreCloseEvent() {
        return mEventsToIgnore.remove(RadWhereEvent.buildCloseReportEvent());
    }

    @Override
    public void registerOpenReportCall(UniversalWorkflowItemId id) {
        RadWhereEvent event = RadWhereEvent.buildOpenReportEvent(id);
        mEventsToIgnore.add(event);
    }

    @Override
    public void registerCloseReportCall() {
        RadWhereEvent event = RadWhereEvent.buildCloseReportEvent();
        mEventsToIgnore.add(event);
    }

}
