/*
 * Adds a frame number fixed at construction to the accessor. Sequence results are passed through
 * ImageDicomValueAccessorWrapper.of together with that frame number, so callers get image
 * accessors back.
 */
package com.syrobex.lib.dicomtools;

public abstract class AbstractImageDicomValueAccessor extends AbstractDicomValueAccessor implements
        ImageDicomValueAccessor {

    private final int mFrameNumber;

    public AbstractImageDicomValueAccessor(int frameNumber) {
        super();
        mFrameNumber = frameNumber;
    }

    @Override
    public int getFrameNumber() {
        return mFrameNumber;
    }

    @Override
    public ImageDicomValueAccessor[] getSequence(int tag) {
        // The superclass still performs the sequence-tag check and the lookup before wrapping.
        return ImageDicomValueAccessorWrapper.of(super.getSequence(tag), getFrameNumber());
    }

    @Override
    public ImageDicomValueAccessor getSequenceItem(int tag, int itemNumber) {
        return ImageDicomValueAccessorWrapper.of(super.getSequenceItem(tag, itemNumber), getFrameNumber());
    }

}
