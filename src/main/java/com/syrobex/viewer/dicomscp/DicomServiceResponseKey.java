/*
 * Keys for DICOM service responses, each returned by getKey and toString. The key strings do not
 * share one case style (compare "SeriesInstanceUid" with "studyInstanceUid"), so a key's text
 * cannot be derived from the constant name.
 */
package com.syrobex.viewer.dicomscp;

public enum DicomServiceResponseKey {
    STARTUP_TIME("startupTime"),
    CURRENT_TIME("currentTime"),
    DATABASE_REBUILD_STATUS("databaseRebuildStatus"),
    CODE_KEY("code"),
    COUNT_KEY("count"),
    PACS_KEY("pacsKey"),
    SERIES_INSTANCE_UID_KEY("SeriesInstanceUid"),
    STUDY_INSTANCE_UID_KEY("studyInstanceUid"),
    FILENAME_KEY("Filename"),
    DICOM_SCP_SERVER_STATUS("DicomScpServerStatus");

    private final String key;

    private DicomServiceResponseKey(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
