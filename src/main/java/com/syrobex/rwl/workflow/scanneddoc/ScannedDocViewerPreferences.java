/*
 * Reads and writes the scanned document viewer's zoom mode and invert setting in a child node
 * under the given preference node. Zoom is stored as the mode's preference string and mapped back
 * by lookup, and a missing or unknown string gives FIT_TO_PAGE. Invert defaults to false.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class ScannedDocViewerPreferences {

   private static final String SCANNED_DOCUMENT_VIEWER_NODE_NAME = "Scanned Document Viewer";
   private static final String SCANNED_DOCUMENT_VIEWER_ZOOM_KEY = "Scanned Document Viewer Zoom";
   private static final String SCANNED_DOCUMENT_VIEWER_INVERT_KEY = "Scanned Document Viewer Invert";

   public static final String FIT_TO_PAGE_ZOOM_VALUE = "Fit Page";
   public static final String FIT_TO_WIDTH_ZOOM_VALUE = "Fit Width";
   public static final String FIT_TO_HEIGHT_ZOOM_VALUE = "Fit Height";
   public static final String ACTUAL_SIZE_ZOOM_VALUE = "Actual Size";
   public static final String FIFTY_PER_CENT_ZOOM_VALUE = "Fifty Per Cent";
   public static final String ONE_HUNDRED_FIFTY_PER_CENT_ZOOM_VALUE = "One Hundred Fifty Per Cent";
   public static final String TWO_HUNDRED_PER_CENT_ZOOM_VALUE = "Two Hundred Per Cent";
   
   private static final ZoomMode DEFAULT_ZOOM = ZoomMode.FIT_TO_PAGE;

   private final PreferenceNodeInterface mScannedDocPreferences;

   public ScannedDocViewerPreferences(PreferenceNodeInterface parentPreferenceNode) {
      mScannedDocPreferences = parentPreferenceNode.preferenceNodeInterface(SCANNED_DOCUMENT_VIEWER_NODE_NAME);
   }

   public ZoomMode getScannedDocViewerZoomMode() {
      return lookup(getZoomValue());
   }
   
   public boolean isScannedDocViewerInverted() {
      return mScannedDocPreferences.getBoolean(SCANNED_DOCUMENT_VIEWER_INVERT_KEY, false);
   }

   public void setScannedDocViewerZoomMode(ZoomMode zoomMode) {
      // The zoom value stored just before the write is passed as the last argument, alongside the
      // new value.
      mScannedDocPreferences.put(SCANNED_DOCUMENT_VIEWER_ZOOM_KEY, zoomMode.getPrefValue(), getZoomValue());
   }
   
   public void setScannedDocViewerInvert(boolean inverted) {
      mScannedDocPreferences.putBoolean(SCANNED_DOCUMENT_VIEWER_INVERT_KEY, inverted, isScannedDocViewerInverted());
   }

   private String getZoomValue() {
      return mScannedDocPreferences.get(SCANNED_DOCUMENT_VIEWER_ZOOM_KEY, DEFAULT_ZOOM.getPrefValue());
   }

   /**
    * Scans all modes in order; if none has an equal preference string, such as a misspelled stored
    * entry, the default is returned rather than failing.
    */
   private static ZoomMode lookup(String zoomPreferenceValue) {
      ZoomMode[] zoomModes = ZoomMode.values();
      for (ZoomMode mode : zoomModes) {
         if (mode.getPrefValue().equals(zoomPreferenceValue)) {
            return mode;
         }
      }
      return DEFAULT_ZOOM;
   }
}
