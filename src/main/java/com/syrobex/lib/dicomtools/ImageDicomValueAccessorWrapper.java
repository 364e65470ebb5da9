/*
 * Wraps a plain value accessor with a fixed frame number. Element reads go straight to the wrapped
 * accessor, while sequence reads wrap each returned item again with the same frame number, so a
 * nested lookup keeps the frame it started from. Instances come only from the static of factories,
 * which return null for a null accessor instead of a wrapper.
 */
package com.syrobex.lib.dicomtools;

import java.util.ArrayList;
import java.util.List;

public class ImageDicomValueAccessorWrapper implements ImageDicomValueAccessor
{
    private final DicomValueAccessor mValueAccessor;
    private final int mFrameNumber;

    public static ImageDicomValueAccessor of(DicomValueAccessor mValueAccessor, int frameNumber) {
        if ( mValueAccessor == null) {
            return null;
        }
        return new ImageDicomValueAccessorWrapper(mValueAccessor, frameNumber);
    }

    /**
     * The array form keeps length and order; a null array gives null, and a null entry stays null
     * because the single-item of maps null to null.
     */
    public static ImageDicomValueAccessor[] of(DicomValueAccessor[] mValueAccessor, int frameNumber) {
        if ( mValueAccessor == null) {
            return null;
        }
        List<ImageDicomValueAccessor> result = new ArrayList<>(mValueAccessor.length);
        for (DicomValueAccessor dicomValueAccessor : mValueAccessor)
        {
            result.add(of(dicomValueAccessor, frameNumber));
        }
        return result.toArray(new ImageDicomValueAccessor[result.size()]);
    }

    private ImageDicomValueAccessorWrapper(DicomValueAccessor dicomValueAccessor, int frameNumber) {
        mValueAccessor = dicomValueAccessor;
        mFrameNumber = frameNumber;
    }

    @Override
    public boolean hasElement(int tag)
    {
        return mValueAccessor.hasElement(tag);
    }

    @Override
    public Object getElementValue(int tag)
    {
        return mValueAccessor.getElementValue(tag);
    }

    @Override
    public Object getElementValue(int tag, Object defaultValue)
    {
        return mValueAccessor.getElementValue(tag, defaultValue);
    }

    @Override
    public int getElementValueInt(int tag, int defaultValue)
    {
        return mValueAccessor.getElementValueInt(tag, defaultValue);
    }

    @Override
    public double getElementValueDouble(int tag, double defaultValue)
    {
        return mValueAccessor.getElementValueDouble(tag, defaultValue);
    }

    @Override
    public String getElementValueString(int tag, String defaultValue)
    {
        return mValueAccessor.getElementValueString(tag, defaultValue);
    }

    @Override
    public ImageDicomValueAccessor[] getSequence(int tag)
    {
        // The items take this wrapper's frame number, not one of their own.
        return of(mValueAccessor.getSequence(tag), getFrameNumber());
    }

    @Override
    public ImageDicomValueAccessor getSequenceItem(int tag, int itemIndex)
    {
        // A null item from the wrapped accessor comes back as null.
        return of(mValueAccessor.getSequenceItem(tag, itemIndex), getFrameNumber());
    }

    @Override
    public int[] getTags()
    {
        return mValueAccessor.getTags();
    }

    @Override
    public int getFrameNumber()
    {
        return mFrameNumber;
    }

}
