/*
 * Reads and writes the roaming preference that controls whether the document viewer window is
 * shown; an unset preference reads as true.
 */
package com.syrobex.rwl.documentviewer;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class DocumentViewerPreferenceUtils {
    private static final String SHOW_DOCUMENT_VIEWER_WINDOW_KEY = "Show Document Viewer Window";

    public static boolean shouldShowDocumentViewerWindow(PreferenceNodeInterface roamingPrefs) {
        return roamingPrefs.getBoolean(SHOW_DOCUMENT_VIEWER_WINDOW_KEY, true);
    }
    
    public static void setShowDocumentViewerWindow(PreferenceNodeInterface roamingPrefs, boolean value) {
        // The value stored before this write is read first and passed as the third argument.
        roamingPrefs.putBoolean(SHOW_DOCUMENT_VIEWER_WINDOW_KEY, value, shouldShowDocumentViewerWindow(roamingPrefs));
    }
}
