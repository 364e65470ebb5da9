/*
 * Passed by VoxarProxy.connect to native VoxarAdvise. Its three lookups return image bytes with or
 * without pixel data, or a file name, for a string id, and onWarning gets one of the codes 2 to 7
 * below plus a format string and returns a boolean.
 */
package com.syrobex.integration.voxar;

public interface VoxarImporter {
    int LOAD_WARNING_MULTIPLE_SCANS                            = 2;
    int LOAD_WARNING_OVERLAPPING_SCANS                         = 3;
    int LOAD_WARNING_FIVE_MM_GAP_BETWEEN_SCANS                 = 4;
    int LOAD_WARNING_IMAGES_HAVE_BEEN_CHANGED                  = 5;
    int LOAD_WARNING_COMPARE_MODE_AND_DIFFERENT_PATIENT        = 6;
    int LOAD_WARNING_HEURISTIC_USED_TO_SEPERATE_COPLANAR_IMAGES = 7;

    byte[] getImageWithPixelData(String someId) throws Exception;

    byte[] getImageWithoutPixelData(String someId) throws Exception;

    String getImageFileName(String someId) throws Exception;

    boolean onWarning(long loadWarning, String formatString);
}
