package com.syrobex.lib.j2cprotocol;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * This message object implements the image info message in the J2C protocol. It provides get/set methods for the
 * various parameters in the message object.
 */
public class ImageInfoMessage extends GenericImageMessage {
    private static final int SEPARATOR = '='; // between property key and value

    private static final String IMAGE_FORMAT_KEY = "ImageFormat";
    private static final String IMAGE_COMPRESSED_SIZE_KEY = "J2cFileSize";
    private static final String EXACT_IMAGE_COMPRESSED_SIZE_KEY = "ExactImageCompressedSize";

    private static final String DEFAULT_IMAGE_FORMAT_NAME = ImageFormat.KAKADU.name();
    private static final boolean DEFAULT_EXACT_IMAGE_COMPRESSED_SIZE = false;

    /**
     * Map image property keys to image property values.
     */
    private final Map mImageProperties = Maps.newHashMap();

    /**
     * Retain the ordering of the image property keys
     */
    private final List mImagePropertyKeys = Lists.newArrayList();

    public ImageInfoMessage() {
    }

    public ImageInfoMessage(int imageIndex) {
        setImageIndex(imageIndex);
    }

    /**
     * Adds an image property to this image information message. If there is already an image property with the same key
     * then it will not be overwritten.
     *
     * @param key The image property key, cannot be null
     * @param value The image property value, may be null
     */
    public void addImageProperty(String key, String value) {
        // The first value for a key wins; later setters such as setImageFormat have no effect once
        // the key is present.
        if (mImageProperties.containsKey(key)) {
            return;
        }

        mImageProperties.put(key, value);
        // Keys are appended only on first insertion, so the list and the map always hold the same
        // keys and getString(i) follows insertion order.
        mImagePropertyKeys.add(key);
    }

    /**
     * @return Map from image property keys to image property values.
     */
    public ImmutableMap getImageProperties() {
        return ImmutableMap.copyOf(mImageProperties);
    }

    @Override
    public final void addString(String str) {
        int separatorIndex = str.indexOf(SEPARATOR);
        if (separatorIndex < 0) {
            throw new IllegalArgumentException("Illegally formatted string - expected '=' (" + str + ")");
        }

        // A string starting with '=' yields an empty key, and one ending with '=' yields an empty
        // value; only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
        String key = separatorIndex > 0 ? str.substring(0, separatorIndex) : "";
        String value = separatorIndex < str.length() - 1 ? str.substring(separatorIndex + 1) : "";

        addImageProperty(key, value);
    }

    @Override
    public final String getString(int i) {
        String key = (String) mImagePropertyKeys.get(i);
        String value = (String) mImageProperties.get(key);

        // A null value set through addImageProperty comes out as the text "null" here.
        return key + (char) SEPARATOR + value;
    }

    @Override
    public final int getNumberOfStrings() {
        return mImagePropertyKeys.size();
    }

    ///////////////////////////////////////////// Helper methods /////////////////////////////////////////////////////

    @Override
    public int getCode() {
        return MessageFactory.IMAGE_INFO_MESSAGE_CODE;
    }

    /**
     * Sets the image format.
     *
     * @param imageFormat The image format.
     */
    public void setImageFormat(ImageFormat imageFormat) {
        addImageProperty(IMAGE_FORMAT_KEY, imageFormat.name());
    }

    /**
     * @return The image format.
     *
     * @throws J2cProtocolException If the image format name does not match one of the formats supported by the
     *             transport protocol.
     */
    public ImageFormat getImageFormat() throws J2cProtocolException {
        try {
            // With no format property present, the default KAKADU name is used, so a missing
            // property never throws here.
            return ImageFormat.valueOf(getImageFormatName());
        }
        catch (IllegalArgumentException ex) {
            throw new J2cProtocolException(ex);
        }
    }

    private String getImageFormatName() {
        String imageFormatName = (String) mImageProperties.get(IMAGE_FORMAT_KEY);
        return (imageFormatName != null) ? imageFormatName : DEFAULT_IMAGE_FORMAT_NAME;
    }

    /**
     * Sets the compressed image size.
     *
     * @param size The size of the compressed image in bytes.
     * @see #isExactImageCompressedSize()
     */
    public void setImageCompressedSize(long size) {
        addImageProperty(IMAGE_COMPRESSED_SIZE_KEY, Long.toString(size));
    }

    /**
     * Gets the compressed image size. If the compressedSize has not been set, then -1 will be returned. If peer sent a
     * value that is not parsable as a long, then a J2cProtocolException is thrown.
     *
     * @return The size of the compressed image in bytes.
     * @throws J2cProtocolException - Peer sent an invalid compressedSize value
     * @see #isExactImageCompressedSize()
     */
    public long getImageCompressedSize()
        throws
            J2cProtocolException {

        // -1 marks an absent size, distinct from a sent value of 0.
        if (!mImageProperties.containsKey(IMAGE_COMPRESSED_SIZE_KEY)) {
            return -1;
        }

        try {
            return Long.parseLong((String) mImageProperties.get(IMAGE_COMPRESSED_SIZE_KEY));
        }
        catch (NumberFormatException e) {
            throw new J2cProtocolException(e.toString());
        }
    }

    /**
     * Specifies whether the value returned by getImageCompressedSize is the exact size of the compressed image, or just
     * an estimate.
     *
     * @param isExactImageCompressedSize true if the compressed size is exact
     */
    public void setIsExactImageCompressedSize(boolean isExactImageCompressedSize) {
        addImageProperty(EXACT_IMAGE_COMPRESSED_SIZE_KEY, String.valueOf(isExactImageCompressedSize));
    }

    /**
     * Specifies whether the value returned by getImageCompressedSize is the exact size of the compressed image, or just
     * an estimate.
     *
     * @return isExactImageCompressedSize
     */
    public boolean isExactImageCompressedSize() {
        String isExactImageCompressedSizeVal = (String) mImageProperties.get(EXACT_IMAGE_COMPRESSED_SIZE_KEY);
        // Any text other than "true" (ignoring case) reads as false; only a missing property falls
        // back to the default.
        return isExactImageCompressedSizeVal != null ? Boolean.valueOf(isExactImageCompressedSizeVal).booleanValue()
                : DEFAULT_EXACT_IMAGE_COMPRESSED_SIZE;
    }

    ///////////////////////////////////////////  End helper methods ///////////////////////////////////////////////////
}
