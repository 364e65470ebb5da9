package com.garberex.dicom;

import java.util.EventListener;

/**
 * Notified by a {@link DicomReader} when the header of a registered tag has been read, before its
 * value is; the listener decides through the event whether the value is read, skipped or reading
 * stops.
 */
public interface TagReadListener extends EventListener {

   /**
    * The choice set on the event applies to the value following this header.
    */
   void afterHeader(TagReadEvent event);
}
