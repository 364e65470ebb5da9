/*
 * Writes element values from a series header into a DICOM object, one tag at a time, for the image
 * chosen with setImageId. update walks the configured tags and skips negative ones. Tag 1900 from
 * an XmlSeriesHeader takes a per-frame path that rebuilds one item per frame; every other tag goes
 * through copyElement. copyElement deletes, replaces or fills the element depending on the value
 * read, and nested accessor arrays become sequence items built recursively through appendItems.
 * Very long arrays under tag 509 inside items are packed into little-endian 16-bit pixel data
 * instead.
 */
package MelvaVo;

import DataTransformation.Transform;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectUpdater;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class DicomTagUpdater implements DicomObjectUpdater {
    
    private final SeriesHeader header;
    private final int[] tags;
    /**
     * Null until setImageId is called; update reads through whatever id is set at that moment.
     */
    private ImageId imageId = null;

    public DicomTagUpdater( SeriesHeader header, int[] tags ) {
        this.header = header;
        this.tags = tags;
    }

    public DicomTagUpdater( SeriesHeader header, Collection tags ) {
        this(header, Transform.getArrayFromIntegerCollection(tags));
    }
    
    public void setImageId(ImageId imageId) {
        this.imageId = imageId;
    }
    
    public void update(DicomObject object) throws DicomException {
        for (int i=0; i<tags.length; i++) {
            int tag = tags[i];
            if(tag < 0) {
                continue;
            }
            // Tag 1900 is special only for an XmlSeriesHeader, and only when that header has a
            // value for the current image; otherwise the element is left untouched. Other headers
            // take the generic path, which deletes the element on a null value.
            if(tag == 1900 &&
                    header instanceof XmlSeriesHeader) {
                if(header.getElementValue(imageId, tag) != null) {
                    updateFromXmlHeader(object,
                                        (XmlSeriesHeader)header,
                                        imageId);
                }
            } else {
                copyElement(object, header.getValueAccessor(imageId), tag);
            }
        }
    }

    private static void updateFromXmlHeader(DicomObject object,
                                            XmlSeriesHeader sh,
                                            ImageId imageId)
            throws DicomException {
        int tag = 1900;
        // The element is removed before anything is rebuilt, so if a frame lacks a value below,
        // the object ends up without this element at all.
        object.deleteItem(tag);
        // All image ids sharing this image's SOP instance UID are its frames; exactly one means a
        // single-frame image.
        Set ids = sh.findImageIds(sh.getImageSopInstanceUid(imageId));
        if(ids.size() == 1) {
            // singleframe image
            copyElement(object, sh.getValueAccessor(imageId), tag);
        } else {
            // collect one item per frame, indexed by frame number
            DicomValueAccessor[] values = new DicomValueAccessor[ids.size()];
            boolean fullSet = true;
            for (Iterator i = ids.iterator(); i.hasNext();) {
                ImageId localId = (ImageId)i.next();
                try {
                    // Each frame's entry is taken at its frame number from the array the header
                    // returns for that frame, and stored at the same index.
                    int frameNumber = sh.getImageFrameNumber(localId);
                    values[frameNumber] =
                        ((DicomValueAccessor[])
                         sh.getElementValue(localId, tag))[frameNumber];
                } catch(SeriesHeaderMissingValueException e) {
                    fullSet = false;
                    break;
                }
            }
            // Items are written only when every frame supplied its value.
            if(fullSet) {
                appendItems(object, tag, values);
            }
        }
    }

    private static void appendItems(DicomObject object,
                                    int tag,
                                    DicomValueAccessor[] values)
            throws DicomException {
        // Existing items for the tag are cleared, so the call replaces the sequence rather than
        // extending it.
        object.deleteItem(tag);
        for (int i = 0; i < values.length; i++) {
            DicomObject dcm = new DicomObject();
            DicomValueAccessor dva = values[i];
            // A null entry produces no item, so later items move up one position.
            if(dva == null)
                continue;
            
            int[] tags = dva.getTags();
            for (int j = 0; j < tags.length; j++) {
                int ttag = tags[j];
                // Tag 509 inside an item may be rewritten as pixel data, which can return a
                // different object, so the result is assigned back to dcm.
                if(ttag==509)
                    dcm = setValueOrPixels(dcm, ttag, dva.getElementValue(ttag));
                else
                    copyElement(dcm, dva, ttag);
            }
            object.append(tag, dcm);
        }
    }

    private static void copyElement(DicomObject object,
                                    DicomValueAccessor dva,
                                    int tag)
            throws DicomException {
        Object value = dva.getElementValue(tag);
        // A null value removes the element, an array of accessors becomes a sequence, and anything
        // else is set directly.
        if(value == null)
            deleteTag(object, tag);
        else if(value instanceof DicomValueAccessor[])
            appendItems(object, tag, (DicomValueAccessor[])value);
        else
            setValue(object, tag, value);
    }

    private static DicomObject setValueOrPixels(DicomObject object,
                                    int tag,
                                    Object value)
            throws DicomException {
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            // Above Short.MAX_VALUE elements, for example 40000 integers, each value is narrowed
            // to 16 bits and packed into an 80000-byte little-endian buffer handed to
            // PixelDataUtil.
            if(values.length>Short.MAX_VALUE){
                // too many values for an element: write them as little-endian pixel data
                byte[] buf = new byte[2*values.length];
                ShortBuffer pixels =
                        ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).
                        asShortBuffer();
                pixels.rewind();
                for (int i = 0; i < values.length; i++) {
                    // Elements must be Integer; shortValue keeps only the low 16 bits, so 70000
                    // becomes 4464.
                    pixels.put(((Integer)values[i]).shortValue());
                }
                try {
                    return PixelDataUtil.writePixelData(object, buf);
                } catch (IOException e) {
                    // I/O failures are rethrown as DicomException with the same message, so
                    // callers handle one exception type.
                    throw new DicomException(e.getMessage());
                }
            }else
                setValue(object,tag,value);
        } else if (value != null) {
            // A null value writes nothing, and the object is returned unchanged.
            setValue(object, tag, value);
        }
        return object;
    }

    private static void deleteTag(DicomObject object, int tag)
        throws DicomException {
        object.deleteItem(tag);
    }

    private static void setValue(DicomObject object, int tag, Object value)
            throws DicomException {
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            // The first element is set without an index and the rest at indices 1 to n-1, so the
            // array needs at least one element.
            object.set(tag, values[0]);
            for (int i = 1; i < values.length; i++) {
                object.set(tag, values[i], i);
            }
        }
        else {
            object.set(tag, value);
        }
    }

}
