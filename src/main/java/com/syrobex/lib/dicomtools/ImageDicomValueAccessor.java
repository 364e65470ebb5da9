/*
 * Adds a frame number to a value accessor and returns sequence items as the same frame-aware type.
 */
package com.syrobex.lib.dicomtools;

public interface ImageDicomValueAccessor extends DicomValueAccessor
{
    public int getFrameNumber();
    
    ImageDicomValueAccessor[] getSequence(int tag);

    public ImageDicomValueAccessor getSequenceItem(int tag, int itemIndex);
}
