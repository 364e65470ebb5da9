package com.syrobex.core.dicom.lib;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;

/**
 * Interface to listen to various dcm4che dicom parser events. This is an effort to
 * analyze a dicom stream by applying operations via callbacks without copying the whole object
 * in memory.
 */
public interface DicomParserEvents {

    /**
     * Callback used to indicate the start of a sequence. More specifically, when the callback is
     * invoked, the dicom stream is pointing to the first item contained in the sequence. This callback
     * should be invoked only once per Dicom Sequence.
     * @param depth the current depth level of the sequence.
     * @param tag the tag of the attribute.
     * @param vr the VR of the attribute.
     * @param length the length of the sequence.
     * @throws IOException if there is any problem.
     */
    void startSequence(int depth, int tag, VR vr, long length) throws IOException;

    /**
     * Callback used to indicate the end of a sequence. More specifically, when the callback is invoked,
     * the dicom stream is pointing at past the last item in the sequence. This callback should be invoked
     * only once per Dicom Sequence.
     * @param depth the current depth level of the sequence.
     * @param seqTag the tag of the sequence
     * @param vr the VR of the sequence.
     * @param length the length of the sequence.
     * @param isPrivateSequence indicates if the sequence is a private one.
     * @throws IOException if there is any problem.
     */
    void endSequence(int depth, int seqTag, VR vr, long length, boolean isPrivateSequence) throws IOException;

    /**
     * Callback used to indicate the start of an item. This is invoked when the dicom stream is at the exact begin
     * of a tag that has the BEGIN_ITEM dicom tag.
     * @throws IOException if there is any problem.
     */
    void startItem() throws IOException;

    /**
     * Callback used to indicate the end of an item. More specifically, when the callback is invoked, the dicom
     * stream is at the exact end position of an item, which is right at the beginning of the tag that contains
     * END_ITEM or END_SEQUENCE. This callback is invoked in an asymmetrical way. It is only invoked once when there
     * is tag after the end of the item, since the item can be parsed while an end boundary is in sight.
     * @throws IOException if there is any problem.
     */
    void endItem() throws IOException;

    /**
     * Callback used to indicate that a simple DICOM attribute is parsed, with some help to convert the value
     * since most parsing operations are implemented to read the entire tag. This is used to alter the dicom stream
     * in a very specific way, where we can for exemple shift the content or override with another byte array.
     * @param in the input stream that contains an attribute.
     * @return the value of the attribute, if available.
     * @throws IOException if there is any problem.
     */
    byte[] readAttribute(DicomInputStream in) throws IOException;

    /**
     * Callback used to indicate that a pixel data fragment is parsed. Since the parser reads the data as whole, this
     * operation is used to change the dicom stream in a very specific way, were we can override the session with another
     * byte array.
     * @param in the input stream that contains a fragment.
     * @return the value of the fragment, if available.
     * @throws IOException if there is any problem.
     */
    byte[] readFragment(DicomInputStream in) throws IOException;

    /**
     * Callback used to indicate that the parsing is completed.
     * @param dicomObject the parsed dicom object.
     * @throws IOException if there is any problem.
     */
    void parsingCompleted(DicomObject dicomObject) throws IOException;

    /**
     * Callback used to indicate that the recipient can use the file meta information data set (fmi).
     * @param fmi the meta information data set.
     * @throws IOException if there is any problem.
     */
    void handleFileMetaInfo(DicomObject fmi) throws IOException;

    
}
