package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A data element: tag, value representation, value length and value, together with
 * reading it from and writing it to a stream.
 */
class DicomElement extends TagValue {

    // result codes returned by readElement
    final static int RESULT_CONTINUE = 1;
    final static int RESULT_SKIP = 2;
    final static int RESULT_STOP_AFTER = 3;
    final static int RESULT_STOP = 4;
    /**
     * -1 marks an undefined length in both reading and writing.
     */
    protected int valueLength = 0;
    /**
     * Bytes taken by tag, VR and length fields: 8 for the short form, 12 for the long form.
     * readItem adds this to the item length.
     */
    protected int headerLength = 0;
    protected int vrCode = 0;
    /**
     * When true, writeHeader writes length 0 and writeValue writes no value bytes.
     */
    protected boolean hasNoValue = false;
    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(DicomElement.class);

    /**
     * Empty element with an empty value list, to be filled by readElement.
     */
    protected DicomElement() {
        group = 0;
        element = 0;
        val = new Vector();
        vrCode = 0;
        valueLength = 0;
        headerLength = 0;
        hasNoValue = true;
    }

    protected DicomElement(int group, int element, int vrCode) {
        this.group = group;
        this.element = element;
        this.vrCode = vrCode;
        hasNoValue = true;
    }

    /**
     * valueLength is taken as given and not derived from the value; headerLength 8 matches the
     * short header form only.
     */
    protected DicomElement(int group, int element, int vrCode, Object value, int valueLength) {
        this.group = group;
        this.element = element;
        this.val = new Vector();
        this.vrCode = vrCode;
        val.addElement(value);
        this.valueLength = valueLength;
        hasNoValue = false;
        headerLength = 8;
    }

    /**
     * Search the internal Dicom dictionary.
     * 
     */
    protected int lookupDictEntry() {
        return DDict.lookupDDict(group, element);
    }

    /**
     * Writes a Data Element's header (group number, element number, Value Representation (VR) and
     * Value Length) to the OutputStream.
     * 
     * <p>Transfer syntaxes 8193 and 8227 get no VR and a 4 byte value length; all others get the two letter
     * VR followed by either a 2 byte value length or 2 reserved bytes and a 4 byte value length.</p>
     */
    protected void writeHeader(EndianOutputStream out) throws IOException, DicomException {
        logTag("VR.writeVRHeader", group, element);
        int transSyntax = out.getTransferSyntax();
        boolean explicitVR = out.getExplicitVR();
        int vlFlagCode = 0;
        byte[] zeros = { 0, 0 };

        out.writeShort(group);
        out.writeShort(element);

        // group 2 is always written with transfer syntax 8194
        if (group == 2) {
            // This keeps group 2 out of the no-VR branch, the same way readHeader reads group 2.
            transSyntax = 8194;
        }

        int longLength = valueLength;
        if (hasNoValue)
            longLength = 0;
        else {
            if ((vrCode == 10) && explicitVR) {
                // An explicit VR sequence gets an undefined length because writeSequence then ends
                // every item and the sequence with delimitation items.
                longLength = -1;
            }
        }

        // several fragments: written with undefined length
        if (((vrCode == 8) || (vrCode == 24) || (vrCode == 22)) && (val.size() > 1)) {
            // The vrCode field itself becomes 8 and keeps that value after the write; writeValue
            // then takes its fragment branch.
            vrCode = 8;
            longLength = -1;
        }

        // In this branch an undefined length goes out as the 4 bytes of -1.
        if ((transSyntax == 8193) || (transSyntax == 8227)) { // no VR in the header
            // we write out the int as it is
            out.writeInt(longLength);
        } else {
            // Explicit VR: first resolve the vr, if needed
            if (vrCode == 22) {
                // resolveVr returns 24 for every tag, and the field keeps the result.
                vrCode = resolveVr(group, element, transSyntax);
            }

            // write 2 ch vr code
            out.writeString((DDict.getTypeName(vrCode)).substring(0, 2));

            // use long length format or short
            vlFlagCode = longLength;
            // These codes take 2 zero bytes plus a 4 byte length, a 12 byte header; all others
            // take a 2 byte length, an 8 byte header.
            switch (vrCode) {
            case 0:
            case 8:
            case 10:
            case 22:
            case 24:
            case 27:
            case 29:
                out.write(zeros);
                out.writeInt(vlFlagCode);
                break;

            default:
                out.writeShort(vlFlagCode);
            }
        }
    }

    /**
     * Writes the elements of an item to the outputstream.
     * 
     * @param obj -
     *            an item.
     * @param tagInError -
     *            passed on to the enumeration of the item's elements and to their writing
     */
    private void writeItems(ValueWriter valueWriter, DicomObject obj, boolean tagInError) throws IOException, DicomException {
        Enumeration it;
        DicomElement el;
        int ts_enc = valueWriter.getTransferSyntax();
        boolean explVR = valueWriter.getExplicitVR();

        // Each element gets its header, then its value. The item header is written by the caller.
        it = obj.enumerateVRs(tagInError, ts_enc, explVR);
        while (it.hasMoreElements()) {
            el = (DicomElement) it.nextElement();
            el.writeHeader((EndianOutputStream) valueWriter);
            el.writeValue(valueWriter, tagInError);
        }
    }

    /**
     * Writes the value of a sequence to the outputstream. The sequence contains a number of DicomObjects
     * representing the items included in the sequence.
     * 
     * <pre>
     * Explicit VR: every item has undefined length and ends with an item delimitation item; the sequence ends
     * with a sequence delimitation item.
     * 
     * Otherwise: every item has its computed length and no delimiters are written.
     * </pre>
     */
    private void writeSequence(ValueWriter valueWriter, boolean tagInError) throws DicomException, IOException {
        if (valueWriter.getExplicitVR()) {
            for (int i = 0; i < val.size(); i++) { // Walk through items
                DicomObject an_item = (DicomObject) val.elementAt(i);
                valueWriter.writeShort(0xFFFE); // Item group nr, 2 bytes
                valueWriter.writeShort(0xE000); // Item element nr
                // The undefined item length is only valid because an item delimitation item
                // follows the item's elements.
                valueWriter.writeInt(-1); // length Undefined
                writeItems(valueWriter, an_item, tagInError);
                valueWriter.writeShort(0xFFFE); // ItemDelimitationItem group
                valueWriter.writeShort(0xE00D); // ItemDelimitationItem element
                valueWriter.writeInt(0);
            }
            valueWriter.writeShort(0xFFFE); // SequenceDelimitationItem group nr
            valueWriter.writeShort(0xE0DD); // SequenceDelimitationItem element nr
            valueWriter.writeInt(0);
        } else {
            for (int i = 0; i < val.size(); i++) {
                DicomObject an_item = (DicomObject) val.elementAt(i);
                valueWriter.writeShort(0xFFFE); // Item group nr, 2 bytes
                valueWriter.writeShort(0xE000); // Item element nr
                // we need to know the exact length of the object
                int l = ElementLengths.lengthOfObject(an_item, valueWriter.getTransferSyntax(), valueWriter.getExplicitVR(),
                        tagInError);
                // don't count itemtag len
                valueWriter.writeInt(l - 8);
                // This form has no item or sequence delimitation items; the sequence length is the
                // valueLength from writeHeader.
                writeItems(valueWriter, an_item, tagInError);
            }
        }
    }

    /**
     * Each fragment becomes an item with its exact length, and a sequence delimitation item of
     * length 0 always closes the list. Fragments of 10 and 0 bytes give 18 + 8 + 8 = 34 bytes.
     */
    private void writeFragments(ValueWriter valueWriter) throws IOException, DicomException {
        for (int i = 0; i < val.size(); i++) { // Walk through items
            byte[] fragment = (byte[]) val.elementAt(i);
            valueWriter.writeShort(0xFFFE); // Item group nr, 2 bytes
            valueWriter.writeShort(0xE000); // Item element nr
            valueWriter.writeInt(fragment.length); // length
            if (fragment.length != 0)
                valueWriter.write(fragment);
        }
        valueWriter.writeShort(0xFFFE);
        valueWriter.writeShort(0xE0DD);
        valueWriter.writeInt(0);
    }

    /**
     * Writes a Data Element's value field to the OutputStream.
     */
    protected void writeValue(ValueWriter valueWriter, boolean tagInError) throws IOException, DicomException {
        // This must agree with writeHeader: no value or length 0 there means no value bytes here.
        // Sequences and fragment lists still need a nonzero valueLength to get past this test.
        if (valueLength != 0 && (!hasNoValue)) { // Length is not zero and the element has a value
            // Sequence of Items
            if (vrCode == 10) {
                logTag("VR.writeVRData <sequence>", group, element);
                this.writeSequence(valueWriter, tagInError);
            }

            // several fragments: written as a fragment list
            else if (((vrCode == 8) || (vrCode == 24) || (vrCode == 22)) && val.size() > 1) {
                logTag("VR.writeVRData <undefined length>", group, element);
                writeFragments(valueWriter);
            } else {
                logTag("VR.writeVRData <normal>", group, element);
                int transferSyntax = valueWriter.getTransferSyntax();
                // GE private syntax: pixel data is written as OW with transfer syntax 8195
                if (group == 0x7FE0 && element == 0x0010 && transferSyntax == 8227) {
                    logTag("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to read big endian OW pixel data",
                            group, element);
                    vrCode = 24;
                    valueWriter.setTransferSyntax(8195);
                }
                
                valueWriter.writeValue(val, vrCode);

                // The test uses the syntax saved before the switch, so the restore still runs
                // after the writer was set to 8195.
                if (group == 0x7FE0 && element == 0x0010 && transferSyntax == 8227) {
                    logTag("switching back to GEPrivate", group, element);
                    valueWriter.setTransferSyntax(8227);
                }
            }
        } else {
            logTag("VR.writeVRData <empty>", group, element);
        }
    }

    /**
     * Read a Dicom Element from the InputStream.
     * 
     * @return flag indicating whether or not to continue reading. values range from RESULT_CONTINUE to RESULT_STOP.
     */
    protected int readElement(DicomObject parent, DicomReader reader, DicomValueReader in, boolean itemData) throws IOException, DicomException {
        // Read & validate the data element header, bail out properly if necessary.
        if (!readHeader(in)) { // consume the value and try the next element
            // The header's length does not fit the VR's fixed size, so the value is skipped by its
            // declared length.
            in.skipBytes(valueLength);
            return RESULT_SKIP;
        }
        // Outside an item the pixel data value is never loaded. An undefined length is walked as a
        // fragment list only to find its end.
        if (!itemData && group == 0x7fe0 && element == 0x0010) { // pixel data outside an item: skip its value
            if (valueLength >= 0) {
                in.skipBytes(valueLength);
            } else {
                readFragmentList(in);
            }
            return RESULT_SKIP;
        }
        // item delimitation item
        if ((group == 0xfffe && element == 0xe00d)) {
            // The item delimitation item has no value. readItem recognises it by its tag after
            // this returns.
            return RESULT_SKIP;
        }

        // Let event handler determine what should be done.
        TagReadEvent event = reader.fireAfterReadHeader(parent, group, element, vrCode, valueLength, in);

        // A status other than 0 means the value is not loaded here. A null event or status 0 goes
        // on to readValue.
        if ((event != null) && (event.getDataReadStatus() != 0)) {
            // status 1: skip the value and keep the element without a value
            if (event.getDataReadStatus() == 1) {
                if (valueLength == -1) {
                    readUndefinedLength(parent, reader, in);
                } else {
                    in.skipBytes(valueLength);
                }
                // The length is reset so that readItem does not count the skipped bytes in the
                // item length.
                hasNoValue = true;
                valueLength = 0;
                // Group length elements (element 0) are dropped here as well.
                if (element != 0) {
                    return (event.isStopReading()) ? RESULT_STOP_AFTER : RESULT_CONTINUE;
                } else {
                    return (event.isStopReading()) ? RESULT_STOP : RESULT_SKIP;
                }
            }
            // status 2: skip the value and drop the element
            if (event.getDataReadStatus() == 2) {
                if (valueLength == -1) {
                    readUndefinedLength(parent, reader, in);
                } else {
                    in.skipBytes(valueLength);
                }
                // The dropped element keeps its valueLength, which readItem still adds to the item
                // length.
                return event.isStopReading() ? RESULT_STOP : RESULT_SKIP;
            }
            // any other status: the value is not read here and the element is dropped
            return event.isStopReading() ? RESULT_STOP : RESULT_SKIP;
        }

        // load the element
        ReadState state = new ReadState();
        readValue(parent, reader, in, state);
        // a value that could not be read leaves val null: the element is excluded
        if (val == null) {
            return ((event != null) && event.isStopReading()) ? RESULT_STOP : RESULT_SKIP;
        }
        // A stop inside a nested sequence keeps this element, with the items read so far, and ends
        // reading.
        if (state.isStopped()) {
            return RESULT_STOP_AFTER;
        }

        // group length elements (element 0) are not kept
        if (element != 0x0000) {
            return ((event != null) && event.isStopReading()) ? RESULT_STOP_AFTER : RESULT_CONTINUE;
        } else {
            return ((event != null) && event.isStopReading()) ? RESULT_STOP : RESULT_SKIP;
        }
    }

    /**
     * Consumes an undefined length value, chosen by VR code, and discards what is read. Any other
     * VR code throws.
     */
    private void readUndefinedLength(DicomObject parent, DicomReader event, DicomValueReader in) throws DicomException, IOException {
        switch (vrCode) {
        case 0:
            readUndefinedSequence(parent, event, in);
            break;
        case 8:
        case 22:
        case 24:
            readFragmentList(in);
            break;
        case 10:
            // explicit vr undefined length
            ReadState state = new ReadState();
            readSequence(parent, event, in, state);
            break;
        default:
            throw new DicomException("encountered illegal undefined length for VR: " + DDict.getTypeCodeName(vrCode));
        }
    }

    /**
     * Reads a Data Element's header (appears before its value) and sets the appropriate Value Representation (VR) and Value Length
     * fields.
     * 
     * <p>Transfer syntaxes 8193 and 8227 have no VR in the header and a 4 byte value length; all others have the two letter VR
     * followed by either a 2 byte value length or 2 reserved bytes and a 4 byte value length.</p>
     * 
     * @return false if the value length does not fit the VR's fixed size
     */
    private boolean readHeader(ByteOrderInputStream la) throws IOException, DicomException {
        int enc = la.getByteOrder(); // retrieve encoding syntax
        group = la.readUnsignedShort();
        element = la.readUnsignedShort();

        try {
            // An unknown transfer syntax only drops this log line.
            logTag("VR.readVRHeader (ts: " + UID.getUIDEntry(la.getByteOrder()).toString() + ")", group, element);
        } catch (IllegalValueException e) {
            // unknown transfer syntax uid: nothing is logged
        }

        // the file meta information group is always read with transfer syntax 8194
        if (this.group == 0x0002) {
            // Group 2 therefore always takes the explicit VR branch.
            enc = 8194;
        }

        // In explicit VR the two VR letters still replace this code, except for an item
        // delimitation item.
        if (this.element == 0) { // group length
            vrCode = 1;
        } else {
            vrCode = DDict.getTypeCode(this.group, this.element);
        }

        if ((enc == 8193) || (enc == 8227)) { // no VR in the header
            int vl = la.readUnsignedInt();
            this.valueLength = vl;
            headerLength = 8;
        } else { // explicit VR
            String rep = la.readString(2);
            boolean readAsImplicit = false;

            // an item delimitation item keeps the VR from the dictionary
            if ((this.group != 0xFFFE) || (this.element != 0xE00D)) {
                try {
                    vrCode = DDict.getTypeCode(rep);
                } catch (DicomException e) {
                    // file meta information without VR: reread the bytes as a 4 byte value length
                    if ((group == 0x0002) && Jdt.isReadFileMetaImplicit()) {
                        // The 2 bytes already taken as VR are pushed back so they become the first
                        // half of the 4 byte length.
                        la.unread(rep.getBytes());
                        int vl = la.readUnsignedInt();
                        this.valueLength = vl;
                        headerLength = 8;
                        readAsImplicit = true;
                    } else {
                        // if that does not succeed, rethrow original
                        throw e;
                    }
                }
            }

            // The implicit fallback has already read the length.
            if (!readAsImplicit) {
                switch (vrCode) {
                case 0:
                case 8:
                case 10:
                case 24:
                case 27:
                case 29:
                    // The header is 4 tag + 2 VR + 2 reserved + 4 length bytes, which is 12.
                    la.skipBytes(2);
                    this.valueLength = la.readUnsignedInt();
                    headerLength = 12;
                    break;
                default:
                    this.valueLength = la.readUnsignedShort();
                    headerLength = 8;
                }

                // optionally replace VR code 0 by the dictionary's VR
                if (Jdt.isLookupDDict() && vrCode == 0)
                    vrCode = DDict.getTypeCode(this.group, this.element);
            }
        }

        // check values for fixed value length fields.
        int divisor = DDict.getTypeFixed(vrCode);

        // check number of elements for fixed-size elements that have arrays.
        if ((divisor != 0) && (valueLength != -1) && ((valueLength % divisor) != 0)) {
            // With divisor 4 and length 6, 6 % 4 is 2, so the element is rejected and readElement
            // skips its 6 bytes. An undefined length is not checked here and is read by readValue.
            System.err.println("Data element: (" + this.group + "," + this.element + "): " + DDict.getDescription(DDict.lookupDDict(group, element))
                    + " has an invalid length (" + valueLength + ")\n" + "    Skipping...");

            return false;
        }

        // ok
        return true;
    }

    /**
     * @param parentObj -
     *            the container that owns the item to be read
     * @param event -
     *            reader whose event handlers are called while reading
     * @param in -
     *            inputstream from which to read the item
     * @param state -
     *            set to stopped when reading of the dataset has to stop
     * @return an item read, as a dicomobject
     */
    private DicomObject readItem(DicomObject parentObj, DicomReader event, DicomValueReader in, ReadState state) throws IOException, DicomException {
        DicomObject item = new DicomObject(parentObj);

        // offset of the item tag (FFFE,E000) that was just read
        item.offset = in.getOffset() - 4;

        // -1 is an undefined length that ends with an item delimitation item; any other value is
        // the exact byte count after this field.
        long itemLength = in.readUnsignedInt();

        // read until end delimeter item
        if (itemLength == -1) {
            boolean done = false;

            item.length = 0;
            while (!done) {
                DicomElement el = new DicomElement();
                int rc;

                rc = el.readElement(item, event, in, true);
                // The delimitation item is neither counted in the length nor pushed.
                if ((el.group == 0xFFFE) && (el.element == 0xE00D)) {
                    break; /* the end tag has been encountered, return */
                }
                // Skipped elements are counted too; an element skipped with status 1 adds only its
                // header.
                item.length += el.headerLength;
                item.length += el.valueLength;
                // CONTINUE keeps the element and reads on; SKIP drops it and reads on; STOP_AFTER
                // keeps it and stops; STOP drops it and stops. readSequence and the caller of
                // readElement rely on the same meanings.
                if (rc == RESULT_CONTINUE) {
                    item.push(el);
                } else if (rc == RESULT_STOP_AFTER) {
                    item.push(el);
                    state.setStopped(true);
                    return item;
                } else if (rc == RESULT_SKIP) {
                    continue;
                } else if (rc == RESULT_STOP) {
                    state.setStopped(true);
                    return item;
                }
            }
        } else { // explicit length: read until the end offset
            long endOffset;

            item.length = 0;
            endOffset = in.getOffset() + itemLength;
            // The loop ends only when the offset equals endOffset exactly.
            while (in.getOffset() != endOffset) {
                DicomElement el = new DicomElement();
                int rc;

                rc = el.readElement(item, event, in, true);
                item.length += el.headerLength;
                item.length += el.valueLength;
                if (rc == RESULT_CONTINUE) {
                    item.push(el);
                } else if (rc == RESULT_STOP_AFTER) {
                    item.push(el);
                    state.setStopped(true);
                    return item;
                } else if (rc == RESULT_SKIP) {
                    continue;
                } else if (rc == RESULT_STOP) {
                    state.setStopped(true);
                    return item;
                }
            }
        }

        // add the item tag and the item delimitation item
        item.length += 16;
        // Both length forms get 16 here: 8 for the item tag and length, and 8 for a delimitation
        // item. One element with an 8 byte header and 10 value bytes gives 34.
        return item;
    }

    private Vector readSequence(DicomObject parentObj, DicomReader event, DicomValueReader in, ReadState state) throws DicomException,
            IOException {
        Vector items = new Vector();
        DicomObject item;

        if (valueLength != -1) {
            long endpos;

            endpos = in.getOffset() + valueLength;

            // valueLength is recomputed from the items read
            valueLength = 0;
            // Inside a defined length sequence, tags other than the item tag are consumed and
            // ignored. The loop ends only at endpos exactly.
            while ((in.getOffset()) != endpos) {
                int grouptag = in.readUnsignedShort();
                int elementtag = in.readUnsignedShort();
                if ((grouptag == 0xfffe) && (elementtag == 0xe000)) { // item tag
                    item = readItem(parentObj, event, in, state);
                    if (item != null) {
                        valueLength += item.length;
                        items.addElement(item);
                        if (state.isStopped()) {
                            // A stop inside an item ends the sequence early; the items read so far
                            // are returned.
                            break;
                        }
                    }
                }
            }
        } else {
            boolean done = false;

            valueLength = 0;
            while (!done) {
                int grouptag = in.readUnsignedShort();
                int elementtag = in.readUnsignedShort();
                if ((grouptag == 0xfffe) && (elementtag == 0xe000)) { // item tag
                    item = readItem(parentObj, event, in, state);
                    if (item != null) {
                        valueLength += item.length;
                        items.addElement(item);
                        if (state.isStopped()) {
                            break;
                        }
                    }
                } else if ((grouptag == 0xfffe) && (elementtag == 0xe0dd)) { // sequence delimitation item
                    // Skips the 4 byte length of the sequence delimitation item.
                    in.skipBytes(4);
                    done = true;
                } else if (Jdt.isNoSeqDelim()) {
                    // sequence without delimitation item: push the tag back onto the stream
                    in.writeShort(elementtag);
                    in.writeShort(grouptag);
                    done = true;
                } else {
                    throw new DicomException("Unexpected tag read: (" + grouptag + "," + elementtag + ") at offset " + in.getOffset());
                }
            }
        }

        // valueLength ends as the sum of the item lengths plus 8. Items of 34 and 50 bytes give
        // 92.
        valueLength += 8;

        return items;
    }

    private Vector readUndefinedSequence(DicomObject parentObj, DicomReader event, DicomValueReader in) throws DicomException, IOException {
        Vector items = new Vector();
        DicomObject item;
        boolean done = false;
        boolean firstEl = true;

        int enc_orig = in.getByteOrder();
        // Reads with byte order 8193 whatever the stream used. Both normal returns restore the
        // saved order.
        in.setByteOrder(8193);
        valueLength = 0;
        while (!done) {
            int grouptag = in.readUnsignedShort();
            int elementtag = in.readUnsignedShort();
            if ((grouptag == 0xfffe) && (elementtag == 0xe000)) { // item tag
                if (firstEl) {
                    // by having read the item tag we are certain now that this is a sequence
                    vrCode = 10;
                    firstEl = false;
                }
                // Each item gets a fresh ReadState, so a stop inside an item does not end this
                // sequence.
                ReadState state = new ReadState();
                item = readItem(parentObj, event, in, state);
                if (item != null) {
                    valueLength += item.length;
                    items.addElement(item);
                }
            } else if ((grouptag == 0xfffe) && (elementtag == 0xe0dd)) { // sequence delimitation item
                in.skipBytes(4);
                done = true;
            } else if (firstEl) {
                // not a sequence of items: push the tag back and read the value as one fragment
                in.writeShort(elementtag);
                in.writeShort(grouptag);
                // Only the first tag can lead here; after an item, any other tag throws.
                Vector uVector = readConcatenatedFragment(in);
                in.setByteOrder(enc_orig);
                return uVector;
            } else {
                throw new DicomException("Unexpected tag read: (" + grouptag + "," + elementtag + ") at offset " + in.getOffset());
            }
        }

        valueLength += 8;
        in.setByteOrder(enc_orig);

        return items;
    }

    /**
     * Copies the value one short behind the read, so the pair FFFE,E0DD ends it and is not copied.
     * valueLength is 2 for the first short, plus 2 per short copied, minus 2 at the end. Three
     * data shorts give 2 + 6 - 2 = 6. The value must have an even byte count, and a FFFE,E0DD pair
     * inside the data ends it early.
     */
    private Vector readConcatenatedFragment(DicomValueReader in) throws DicomException, IOException {
        Vector fragList = new Vector();
        ByteArrayOutputStream baos;
        EndianOutputStream eos;
        int gr;
        int el;

        valueLength = 0;
        baos = new ByteArrayOutputStream();
        eos = new EndianOutputStream(baos);
        // The same byte order as the input, so each short goes back the way it was read.
        eos.setTransferSyntax(in.getByteOrder());

        gr = in.readUnsignedShort();
        valueLength += 2;

        // copy shorts until the sequence delimitation item is found
        while (true) {
            el = in.readUnsignedShort();
            if ((gr == 0xfffe) && (el == 0xe0dd)) {
                /* read length field */
                in.skipBytes(4);

                /* we got our fragment! */
                valueLength -= 2;
                fragList.addElement(baos.toByteArray());
                return fragList;
            } else {
                eos.writeShort(gr);
                valueLength += 2;
            }

            gr = el;
        }
    }

    /**
     * The local val shadows the field; callers decide whether to keep the list. valueLength is
     * added to, not reset: 8 plus the data for each fragment, and 8 for the delimiter. One 100
     * byte fragment adds 116.
     */
    private Vector readFragmentList(DicomValueReader in) throws DicomException, IOException {
        Vector val = new Vector();

        boolean done = false;

        // search for fragmentlist
        while (!done) {
            int grouptag = in.readUnsignedShort();
            int elementtag = in.readUnsignedShort();
            this.valueLength += 4;

            if ((grouptag == 0xfffe) && (elementtag == 0xe0dd)) { // sequence delimitation item
                in.skipBytes(4);
                this.valueLength += 4;
                done = true;
            } else if ((grouptag == 0xfffe) && (elementtag == 0xe000)) { // item tag
                int llen = in.readUnsignedInt();
                this.valueLength += 4;
                byte[] dta = readFragment(in, llen);

                this.valueLength += llen;
                val.addElement(dta);
            } else {
                throw new DicomException("Unexpected tag encountered: (" + grouptag + "," + elementtag + ").");
            }
        }

        // we done
        return val;
    }

    /**
     * Reads a fragment of the given length in chunks, so memory grows only with the bytes actually present.
     */
    private static byte[] readFragment(DicomValueReader in, int length) throws IOException, DicomException {
        // The length arrives as an int, so declared lengths of 2^31 and above are negative and
        // rejected. The mask prints them unsigned.
        if (length < 0) {
            throw new DicomException("Illegal fragment length: " + (length & 0xFFFFFFFFL));
        }
        // 150000 bytes are read as 65536, 65536 and 18928. Memory is allocated per chunk rather
        // than from the declared length up front.
        final int chunkSize = 65536;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, chunkSize));
        int remaining = length;
        while (remaining > 0) {
            byte[] chunk = new byte[Math.min(remaining, chunkSize)];
            in.readFully(chunk);
            baos.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return baos.toByteArray();
    }

    /**
     * Handles a possibly corrupted DA element of length 8: when the next 4 bytes read as a known tag and the next 8 bytes
     * are not all digits, the length is set to 0 so the bytes are read as the next element.
     */
    private void fixDaCorruption(DicomValueReader in) throws IOException {
        // Only care in case of:
        // - a DA element
        // - length field equals 8
        if ((vrCode != 11) || (valueLength != 8)) {
            // Only vrCode 11 with length 8 is examined.
            return;
        }

        logTag("Checking DA corruption for:", this.getGroup(), this.getElement());

        // With nothing left to read, the length becomes 0.
        if (in.available() == 0) {
            logger.debug("0 bytes available in stream: -> resetting tag length to 0");
            valueLength = 0;
            return;
        }

        byte[] sc = new byte[8]; // the 8 value bytes
        int gr;
        int elt;
        boolean knownTag = false;

        // mark(8) covers the 8 bytes read before each reset. Both resets return to the start of
        // the value, so the position is unchanged on return.
        in.mark(8);
        gr = in.readUnsignedShort();
        elt = in.readUnsignedShort();
        // Any lookup result other than 1189 counts as a known tag.
        if (DDict.lookupDDict(gr, elt) != 1189) {
            logTag("\t8 next bytes can be interpreted as a known tag", gr, elt);
            knownTag = true;
        } else {
            logTag("\t8 next bytes can NOT be interpreted as a known tag", gr, elt);
        }
        in.reset();

        boolean allDigits = true;
        in.read(sc);
        for (int i = 0; i < sc.length; i++) {
            if ((sc[i] < '0') || (sc[i] > '9')) {
                logTag("\tfound non-numerical char for", this.getGroup(), this.getElement());
                allDigits = false;
                break;
            }
        }
        if (allDigits) {
            logTag("\tall chars numerical for", this.getGroup(), this.getElement());
        }

        in.reset();
        // The length is reset only for a known tag followed by non-digit bytes. Those 8 bytes are
        // then read as the next element.
        if (!knownTag || allDigits) {
            logger.debug("\t-> keeping tag as is");
            return;
        }

        // modify length field
        logger.debug("\t-> RESETTING length to 0");
        valueLength = 0;
    }

    private void readValue(DicomObject parent, DicomReader event, DicomValueReader in, ReadState state) throws IOException, DicomException {
        if (Jdt.isFixDA()) {
            // This runs before the zero length test, so a reset length takes the empty path.
            fixDaCorruption(in);
        }

        // Length is zero: the element has no value
        if (this.valueLength == 0L) {
            logTag("VR.readVRData <empty>", this.group, this.element);
            hasNoValue = true;
            this.val = new Vector();
        } else {
            hasNoValue = false;

            // Sequence of Items
            if (this.vrCode == 10) {
                logTag("VR.readVRData <sequence>", this.group, this.element);
                // Sequences are read here whether their length is defined or undefined.
                this.val = readSequence(parent, event, in, state);
            }

            // Numeric or text fields
            else if (this.valueLength == -1) {
                if (this.vrCode == 0) {
                    logTag("VR.readVRData <type unknown and undefined length>", this.group, this.element);
                    this.val = readUndefinedSequence(parent, event, in);
                } else if ((this.vrCode == 8) || (this.vrCode == 24)) {
                    logTag("VR.readVRData <type OB or OW and undefined length>", this.group, this.element);
                    this.val = readFragmentList(in);
                } else {
                    // Any other VR with an undefined length throws.
                    throw new DicomException("illegal type with undefined length: " + DDict.getTypeCode(vrCode));
                }
            } else {
                int currentByteOrder = in.getByteOrder();
                try {
                    logTag("VR.readVRData <normal>", group, element);
                    // GE private syntax: pixel data is read as OW with byte order 8195
                    if (group == 0x7FE0 && element == 0x0010 && currentByteOrder == 8227) {
                        logTag("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to read big endian OW pixel data", group, element);
                        vrCode = 24;
                        in.setByteOrder(8195);
                    }
                    
                    val = in.readValue(vrCode, this.valueLength);
                    
                    if (group == 0x7FE0 && element == 0x0010 && currentByteOrder == 8227) {
                        logTag("switching back to GEPrivate", group, element);
                        in.setByteOrder(8227);
                    }
                } catch (Exception e) {
                    // The exception is logged, the byte order restored, and the element is
                    // excluded; reading goes on with the next element.
                    logger.warn("Encoding error in data of (" + DumpUtils.toHexString(group, 4) + "," + DumpUtils.toHexString(element, 4) + "), "
                            + "tag excluded from dataset");
                    e.printStackTrace();
                    in.setByteOrder(currentByteOrder);
                    val = null;
                }
            }
        }
    }

    /**
     * Resolves the VR code to write for an element with VR code 22.
     */
    private int resolveVr(int grp, int elm, int enc) {
        // Every dictionary result maps to 24.
        switch (DDict.lookupDDict(grp, elm)) {
        case 1184:
            return 24;
        case 1189:
            return 24;
        default:
            return 24;
        }
    }

    /**
     * One flag is shared down through nested sequence and item reads. It is set when
     * RESULT_STOP_AFTER or RESULT_STOP comes back.
     */
    class ReadState {
        boolean stopped = false;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public boolean isStopped() {
            return stopped;
        }
    }

    /**
     * Logs a message with the tag's description at debug level.
     */
    private void logTag(String lvl, int tagGr, int tagEl) {
        logger.debug(lvl + " " + DumpUtils.tagDescriptionString(tagGr, tagEl));
    }

}
