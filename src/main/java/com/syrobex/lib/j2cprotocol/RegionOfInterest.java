package com.syrobex.lib.j2cprotocol;

import kdu_jni.Kds_client_roi;
import kdu_jni.KduException;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_dims;

/**
 * Holds a requested image region: components, discarded resolution levels, a rectangle in
 * full-resolution coordinates and a compression fraction. All of these except the fraction are
 * mirrored in a cached Kds_client_roi. The fraction is kept only here and is appended separately
 * when serialized.
 */
public class RegionOfInterest {
    /**
     * Null means the cache must be rebuilt from the fields. Every setter except
     * setCompressionFraction clears it before changing its field.
     */
    private Kds_client_roi mKdsClientRoi = null;

    private int mFirstImageComponent = 0;
    private int mNumberOfImageComponents = 1;
    private int mDiscardedResolutionLevels = 0;
    private int mLeftCoordinate = 0;
    private int mUpperCoordinate = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private double mCompressionFraction = 0.0;

    /**
     * Create a region of interest. The region is defined by the rectangle mLeftCoordinate :mUpperCoordinate to
     * mLeftCoordinate + mWidth:mUpperCoordinate + mHeight; the actual number of pixels contained within the region will
     * be dependent upon the value of mDiscardedResolutionLevels, which must be >= 0. A mDiscardedResolutionLevels of 0
     * would indicate that the full resolution image is desired.
     *
     * @param firstImageComponent       First image component. For client communication with a server supporting the
     *                                  J2C specification, should be zero.
     * @param numberOfImageComponents   The number of image components. For client communication with a server
     *                                  supporting the J2C specification, should be `one`.
     * @param discardedResolutionLevels The image is available at dimensions reduced in 2 to the power of
     *                                  <code>mDiscardedResolutionLevels</code>. This value must be >= 0.
     * @param leftCoordinate            The left coordinate of the rectangle.
     * @param upperCoordinate           The upper coordinate of the rectangle.
     * @param width                     The width of the rectangle.
     * @param height                    The height of the rectangle.
     * @param compressionFraction       A value between 0 and 1. One (1) will disable compression. Zero (0) will server
     *                                  the image with maximum compression.
     */
    public RegionOfInterest(final int firstImageComponent, final int numberOfImageComponents, final int discardedResolutionLevels,
            final int leftCoordinate, final int upperCoordinate, final int width, final int height, final double compressionFraction) {
        mFirstImageComponent = firstImageComponent;
        mNumberOfImageComponents = numberOfImageComponents;
        mDiscardedResolutionLevels = discardedResolutionLevels;
        mLeftCoordinate = leftCoordinate;
        mUpperCoordinate = upperCoordinate;
        mWidth = width;
        mHeight = height;
        mCompressionFraction = compressionFraction;
    }

    /**
     * Create a region of interest, cloning an existing region of interest.
     *
     * @param roi The region of interest to clone.
     */
    public RegionOfInterest(final RegionOfInterest roi) {
        // Copies field values only. The new object builds its own KDS region on first use.
        this(roi.getFirstImageComponent(), roi.getNumberOfImageComponents(), roi.getDiscardedResolutionLevels(), roi
                .getLeftCoordinate(), roi.getUpperCoordinate(), roi.getWidth(), roi.getHeight(), roi.getCompressionFraction());
    }

    /**
     * Create a region of interest. The region is defined by the rectangle mLeftCoordinate :mUpperCoordinate to
     * mLeftCoordinate + mWidth:mUpperCoordinate + mHeight; the actual number of pixels contained within the region will
     * be dependent upon the value of mDiscardedResolutionLevels, which must be >= 0. A mDiscardedResolutionLevels of 0
     * would indicate that the full resolution image is desired. The compression strength will default to one (maximum
     * quality).
     *
     * @param roi The KDS region of interest for the requested image.
     * @throws J2cProtocolException
     */
    public RegionOfInterest(final Kds_client_roi roi) throws J2cProtocolException {
        // Defaults the fraction to 1.0, the full-quality end of the range.
        this(roi, 1.0);
    }

    /**
     * Create a region of interest. The region is defined by the rectangle mLeftCoordinate :mUpperCoordinate to
     * mLeftCoordinate + mWidth:mUpperCoordinate + mHeight; the actual number of pixels contained within the region will
     * be dependent upon the value of mDiscardedResolutionLevels, which must be >= 0. A mDiscardedResolutionLevels of 0
     * would indicate that the full resolution image is desired.
     *
     * @param roi                 The KDS region of interest.
     * @param compressionFraction A value between 0 and 1. One (1) will disable compression. Zero (0) will serve the
     *                            image with maximum compression.
     * @throws J2cProtocolException
     */
    public RegionOfInterest(final Kds_client_roi roi, final double compressionFraction) throws J2cProtocolException {
        // The passed object becomes the cache itself. getKdsClientRoi returns this same instance
        // until a setter clears it.
        mKdsClientRoi = roi;

        initialize(roi, compressionFraction);
    }

    /**
     * Reads the layout written by serialize: the KDS region bytes followed by a 4-byte big-endian
     * fraction. If fewer than four bytes follow the region, the array access throws
     * ArrayIndexOutOfBoundsException rather than J2cProtocolException.
     */
    public RegionOfInterest(final byte[] roiData) throws J2cProtocolException {
        mKdsClientRoi = new Kds_client_roi();

        try {
            int pos = mKdsClientRoi.Deserialize(roiData, roiData.length);
            // This is the inverse of the scaling in serialize. Integer.MAX_VALUE gives 1.0, 0
            // gives 0.0, and 1073741824 gives about 0.5000000002.
            double compressionFraction = deserializeInt(roiData, pos) / (double) Integer.MAX_VALUE;
            initialize(mKdsClientRoi, compressionFraction);
        } catch (KduException e) {
            throw new J2cProtocolException(e.toString());
        }
    }

    /**
     * Initialize this object from a KDS region of interest. The region is defined by the rectangle mLeftCoordinate
     * :mUpperCoordinate to mLeftCoordinate + mWidth:mUpperCoordinate + mHeight; the actual number of pixels contained
     * within the region will be dependent upon the value of mDiscardedResolutionLevels, which must be >= 0. A
     * mDiscardedResolutionLevels of 0 would indicate that the full resolution image is desired.
     *
     * @param roi The KDS region of interest.
     * @throws J2cProtocolException
     */
    private void initialize(final Kds_client_roi roi, final double compressionFraction) throws J2cProtocolException {
        // Any KduException from the KDS accessors is rethrown as J2cProtocolException, so callers
        // see one exception type.
        try {
            mFirstImageComponent = roi.Get_min_component();
            mNumberOfImageComponents = roi.Get_num_components();
            mDiscardedResolutionLevels = roi.Get_discard_levels();

            Kdu_dims dims = new Kdu_dims();
            roi.Get_region(dims);
            mLeftCoordinate = dims.Access_pos().Get_x();
            mUpperCoordinate = dims.Access_pos().Get_y();
            mWidth = dims.Access_size().Get_x();
            mHeight = dims.Access_size().Get_y();

            mCompressionFraction = compressionFraction;
        } catch (KduException e) {
            throw new J2cProtocolException(e.toString());
        }
    }

    /**
     * Determine if another region of interest falls within this one.
     *
     * @param roi The specified region of interest.
     * @return True if the specified region of interest is contained within this one.
     */
    public boolean contains(final RegionOfInterest roi) throws J2cProtocolException {
        try {
            // Spatial, component and resolution containment is decided by the KDS region. The
            // fraction is checked only after that passes.
            if (!getKdsClientRoi().Contains(roi.getKdsClientRoi())) {
                return false;
            }

            // A region covers another only at equal or higher quality. For example, a fraction of
            // 0.8 contains 0.5 but not 1.0.
            return mCompressionFraction >= roi.mCompressionFraction;
        } catch (KduException e) {
            throw new J2cProtocolException(e.toString());
        }
    }

    /**
     * Retrieve the KDS region of interest for this object.
     *
     * @return The KDS region of interest.
     * @throws KduException
     */
    public Kds_client_roi getKdsClientRoi() throws KduException {
        // Built lazily from the fields, so setters only need to drop the cache. The fraction is
        // not part of the KDS region.
        if (mKdsClientRoi == null) {
            Kdu_dims roiDims = new Kdu_dims();
            Kdu_coords roiDimsPos = roiDims.Access_pos();
            roiDimsPos.Set_x(getLeftCoordinate());
            roiDimsPos.Set_y(getUpperCoordinate());
            Kdu_coords roiDimsSize = roiDims.Access_size();
            roiDimsSize.Set_x(getWidth());
            roiDimsSize.Set_y(getHeight());

            mKdsClientRoi = new Kds_client_roi(getFirstImageComponent(), getNumberOfImageComponents(),
                    getDiscardedResolutionLevels(), roiDims);
        }

        return mKdsClientRoi;
    }

    private void resetKdsClientRoi() {
        mKdsClientRoi = null;
    }

    /**
     * Serialize this object to a memory buffer.
     *
     * @param buffer The pointer to the buffer to serialize this object into
     * @param available The number of bytes available
     * @return Number of bytes written
     * @throws J2cProtocolException
     */
    public int serialize(final byte[] buffer, final int available) throws J2cProtocolException {
        int pos = 0;
        try {
            pos = getKdsClientRoi().Serialize(buffer, available);
        } catch (KduException e) {
            throw new J2cProtocolException(e.toString());
        }

        /* Serialize extra RegionOfInterest attributes */
        if (pos == 0) {
            // A zero byte count from Serialize is treated as failure, before the fraction is
            // appended.
            throw new ArrayIndexOutOfBoundsException("Error serializing region of interest");
        }
        // Maps 0..1 onto 0..Integer.MAX_VALUE. For example, 0.5 becomes 1073741824 after rounding,
        // and 1.0 becomes 2147483647.
        int compressionFractionInt = (int) Math.round(mCompressionFraction * Integer.MAX_VALUE);
        serializeInt(buffer, available, pos, compressionFractionInt);
        // The returned total is the KDS byte count plus the four fraction bytes.
        pos += 4;
        return pos;
    }

    /**
     * Serialize int into byte buffer.
     *
     * @param buffer   The pointer to the buffer to serialize this object into
     * @param max      Maximum number of bytes allowed.
     * @param pos      The number of bytes written
     * @param intValue The int value
     */
    private void serializeInt(final byte[] buffer, final int max, final int pos, final int intValue) {
        // Requires pos + 4 to be strictly below max. For example, with pos 20 the check passes
        // only if max is at least 25.
        if (pos + 4 >= max) {
            throw new ArrayIndexOutOfBoundsException("Error serializing region of interest");
        }

        // Stored big-endian, most significant byte first, so 0x01020304 becomes 01 02 03 04.
        // deserializeInt reads the same order.
        buffer[pos + 0] = (byte) (0xff & (intValue >> 24));
        buffer[pos + 1] = (byte) (0xff & (intValue >> 16));
        buffer[pos + 2] = (byte) (0xff & (intValue >> 8));
        buffer[pos + 3] = (byte) (0xff & intValue);
    }

    /**
     * Deserialize int from byte buffer.
     *
     * @param serialized   The buffer holding the serialized int
     * @param pos      The starting position of the serialized int.
     */
    private int deserializeInt(final byte[] serialized, final int pos) {
        // Each byte is masked with 0xff before shifting, so sign extension of negative bytes
        // cannot set the higher bits.
        int intVal = (((serialized[pos + 0] & 0xff) << 24) |
                ((serialized[pos + 1] & 0xff) << 16) |
                ((serialized[pos + 2] & 0xff) << 8) |
                ((serialized[pos + 3] & 0xff)));
        return intVal;
    }


    /**
     * Retrieve the image component index of the first component to be decompressed. For client communication with a
     * server supporting the J2C specification, should be zero.
     *
     * @return The First image component.
     */
    public int getFirstImageComponent() {
        return mFirstImageComponent;
    }

    /**
     * Set the image component index of the first component to be decompressed. For client communication with a server
     * supporting the J2C specification, should be zero.
     *
     * @param firstImageComponent The first image component.
     */
    public void setFirstImageComponent(final int firstImageComponent) {
        resetKdsClientRoi();
        mFirstImageComponent = firstImageComponent;
    }

    /**
     * Retrieve the The number of image components that are to be decompressed. For client communication with a server
     * supporting the J2C specification, should always be `one`.
     *
     * @return The number of image components.
     */
    public int getNumberOfImageComponents() {
        return mNumberOfImageComponents;
    }

    /**
     * Set the number of image components that are to be decompressed. For client communication with a server supporting
     * the J2C specification, should always be `one`.
     *
     * @param numberOfImageComponents The number of image components.
     */
    public void setNumberOfImageComponents(final int numberOfImageComponents) {
        resetKdsClientRoi();
        mNumberOfImageComponents = numberOfImageComponents;
    }

    /**
     * Retrieve the number of discarded resolution levels. This value determines the dimensions of the image provided by
     * the server as the full resolution dimensions reduced by a factor of two to the power of the number of discarded
     * resolution levels.
     *
     * @return The number of discarded resolution levels.
     */
    public int getDiscardedResolutionLevels() {
        return mDiscardedResolutionLevels;
    }

    /**
     * Set the number of discarded resolution levels. This value determines the dimensions of the image provided by the
     * server as the full resolution dimensions reduced by a factor of two to the power of the number of discarded
     * resolution levels.
     *
     * @param discardedResolutionLevels The number of discarded resolution levels.
     */
    public void setDiscardedResolutionLevels(final int discardedResolutionLevels) {
        resetKdsClientRoi();
        mDiscardedResolutionLevels = discardedResolutionLevels;
    }

    /**
     * Retrieve the upper coordinate of this rectangular region of interest, where the full resolution dimensions of the
     * image are used as the coordinates.
     *
     * @return The upper coordinate.
     */
    public int getUpperCoordinate() {
        return mUpperCoordinate;
    }

    /**
     * Set the upper coordinate of this rectangular region of interest, where the full resolution dimensions of the
     * image are used as the coordinates.
     *
     * @param upperCoordinate The upper coordinate.
     */
    public void setUpperCoordinate(final int upperCoordinate) {
        resetKdsClientRoi();
        mUpperCoordinate = upperCoordinate;
    }

    /**
     * Retrieve the left coordinate of this rectangular region of interest, where the full resolution dimensions of the
     * image are used as the coordinates.
     *
     * @return The left coordinate.
     */
    public int getLeftCoordinate() {
        return mLeftCoordinate;
    }

    /**
     * Set the left coordinate of this rectangular region of interest, where the full resolution dimensions of the image
     * are used as the coordinates.
     *
     * @param leftCoordinate The left coordinate.
     */
    public void setLeftCoordinate(final int leftCoordinate) {
        resetKdsClientRoi();
        mLeftCoordinate = leftCoordinate;
    }

    /**
     * Retrieve the height of this rectangular region of interest, where the full resolution dimensions of the image are
     * used as the coordinate.
     *
     * @return The height.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Set the height of this rectangular region of interest, where the full resolution dimensions of the image are used
     * as the coordinate.
     *
     * @param height The height.
     */
    public void setHeight(final int height) {
        resetKdsClientRoi();
        mHeight = height;
    }

    /**
     * Retrieve the width of this rectangular region of interest, where the full resolution dimensions of the image are
     * used as the coordinate.
     *
     * @return The width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Set the widthof this rectangular region of interest, where the full resolution dimensions of the image are used as
     * the coordinate.
     *
     * @param width The width.
     */
    public void setWidth(final int width) {
        resetKdsClientRoi();
        mWidth = width;
    }

    /**
     * Retrieve the compression fraction (ranged between 0 and 1). This value determines the strength of compression
     * used when decoding the image. A MaximumCompressionLevel (0.0) will force the image to be decompressed using the
     * smallest amount of possible data. A compression fraction of 1.0 forces the image to be decompressed using all the
     * information in the compressed image.
     *
     * @return The compression fraction.
     */
    public double getCompressionFraction() {
        return mCompressionFraction;
    }

    /**
     * Set the compression fraction. This value determines the strength of compression used when decoding the image. A
     * MaximumCompressionLevel (0.0) will force the image to be decompressed using the smallest amount of possible data.
     * A compression fraction of 1.0 forces the image to be decompressed using all the information in the compressed
     * image.
     *
     * @param compressionFraction The compression fraction. Should be ranged between 0 and 1.
     */
    public void setCompressionFraction(final double compressionFraction) {
        // The cache is not cleared here because the fraction is not part of the KDS region.
        // contains and serialize read the field directly.
        mCompressionFraction = compressionFraction;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("Region of Interest:");
        result.append("\n  mFirstImageComponent       = ");
        result.append(mFirstImageComponent);
        result.append("\n  mNumberOfImageComponents   = ");
        result.append(mNumberOfImageComponents);
        result.append("\n  mDiscardedResolutionLevels = ");
        result.append(mDiscardedResolutionLevels);
        result.append("\n  mLeftCoordinate            = ");
        result.append(mLeftCoordinate);
        result.append("\n  mUpperCoordinate           = ");
        result.append(mUpperCoordinate);
        result.append("\n  mWidth                     = ");
        result.append(mWidth);
        result.append("\n  mHeight                    = ");
        result.append(mHeight);
        result.append("\n  mCompressionFraction       = ");
        result.append(mCompressionFraction);

        return result.toString();
    }
}
