package com.garberex.dicom;

import java.io.InputStream;
import java.util.EventObject;

/**
 * An event that signals that a tag is read from an input stream.
 */
public class TagReadEvent extends EventObject {

	/**
	 * Package-private, so only this package creates events. The stream is passed through for
	 * getInputStream.
	 */
	TagReadEvent(Object src, int group, int elem, int vrt, int len,
			InputStream stream) {
		super(src);
		in = stream;
		this.group = group;
		element = elem;
		type = vrt;
		datalen = len;
	}

    /**
     * Returns the <code>DicomObject</code> that generated this event.
     * @return the <code>DicomObject</code> that genarated this event.
     */
	public DicomObject getDicomObject() {
		// Throws ClassCastException if the source is not a DicomObject.
		return (DicomObject) getSource();
	}

    /**
     * Returns the group number of the tag that generated this event.
     * @return the group number of the tag that generated this event.
     */
	public int getGroup() {
		return group;
	}

    /**
     * Returns the element number of the tag that generated this event.
     * @return the element number of the tag that generated this event.
     */
	public int getElement() {
		return element;
	}

    /**
     * Returns the VR for the tag that generated this event.
     * @return the VR for the tag that generated this event.
     */
	public int getVRType() {
		return type;
	}

    /**
     * Returns the length of the tag in the DICOM input stream.
     * @return the length of the tag in the DICOM input stream.
     */
	public int getLength() {
		return datalen;
	}

    /**
     * Returns the DICOM input stream.
     * @return the DICOM input stream.
     */
	public InputStream getInputStream() {
		return in;
	}

    /**
     * Returns the dataReadStatus for this {@code TagReadEvent}.
     * See {@link #setDataReadStatus(int)}.
     *
     * @return the dataReadStatus for this {@code TagReadEvent}, either
     * {@link TagReadEvent#READ_TAG_DATA}, {@link TagReadEvent#SKIP_TAG_DATA}, {@link TagReadEvent#SKIP_TAG} or {@link TagReadEvent#NEXT_TAG}.
     */
    public int getDataReadStatus() {
        return dataReadStatus;
    }
	/**
     * Sets the action to be taken for parsing data from the tag that generated this event.
     * This can be one of:
     * <ul>
     * <li>TagReadEvent.READ_TAG_DATA:  {@link #getLength()} bytes will be read from the
     * current position in the InputStream.
     * <li>TagReadEvent.SKIP_TAG:  The tag will be skipped
     * <li>TagReadEvent.SKIP_TAG_DATA:  {@link #getLength()} bytes are skipped from the
     * current position in the InputStream.
     * <li>TagReadEvent.NEXT_TAG:  Skip all remaining tags.
     * </ul>
     *
     * @param  c  the action to be taken to parsing data from the tag that generated this event,
     *                  either {@code READ_TAG_DATA}, {@code SKIP_TAG_DATA}, {@code SKIP_TAG} or {@code NEXT_TAG}. Defaults to {@code READ_TAG_DATA}.
     * @exception  IllegalArgumentException  if the supplied dataReadStatus is not one of
     *             these values.
     */
	public void setDataReadStatus(int c) {
		// Accepts exactly 0 to 3, the values READ_TAG_DATA through NEXT_TAG. Any other value
		// throws and leaves the current status unchanged.
		if ((c<0) || (c>3)) {
			throw new IllegalArgumentException("unknown dataReadStatus: " + c);
		}
		dataReadStatus = c;
	}

	/**
     * Returns a boolean indicating that {@link #setStopReading(boolean)} is called with
     * <code>c</code> = {@code true}.
     *
     * @return  {@code true} if {@link #setStopReading(boolean)} is called with {@code true}, {@code false} in all other cases.
     */
	public boolean isStopReading() {
		return stopReading;
	}
	/**
     * Sets a flag that cancels reading of the entire DICOM input stream.
     * This method can be invoked if there's no further interest in reading
     * the DICOM object.
     * 
     * @param c  {@code true} if reading of the entire DICOM input stream can be canceled,
     * {@code false} to proceed regularly. Defaults to {@code false}.
     */
	public void setStopReading(boolean c) {
		// Only stores the flag; nothing in this class stops reading.
		stopReading = c;
	}

	/**
	 * Read the data for this tag.
	 * This is the default value.
     *
	 */
	public static final int READ_TAG_DATA = 0;

	/**
	 * Skip the data for this tag.
	 */
	public static final int SKIP_TAG_DATA = 1;

	/**
	 * Skip this tag.
	 */
	public static final int SKIP_TAG = 2;

	/**
	 * Skip all remaining tags.
	 */
	public static final int NEXT_TAG = 3;

	

	/**
	 * The VR code as passed in; it is not validated here.
	 */
	private int type;

	private int group;
	private int element;
	/**
	 * The byte count used by READ_TAG_DATA and SKIP_TAG_DATA.
	 */
	private int datalen;
	// action to be taken after this TagReadEvent is handled.
	private int dataReadStatus = READ_TAG_DATA;
	// controls reading further Tags
	private boolean stopReading = false;

	private InputStream in;
}
