package com.syrobex.lib.j2cprotocol;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.DefaultDicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reply message containing the result of a DICOM request.
 */
public class DicomReplyMessage extends Message
{
	/**
	 * Holds DicomObjectSupplier elements; copied on set so later changes to the caller's list are
	 * not seen here.
	 */
	private List mDicomObjectList; // of DicomObjectSupplier
	private final DataSupplierListProducer mDataSupplierListProducer;

	/**
	 * Constructs a new DicomReplyMessage, each DICOM object of which will go into its own DataSupplier using the
	 * dataSupplierListProducer.
	 * 
	 * @param dataSupplierListProducer data supplier list producer to convert DICOM objects into data suppliers.
	 */
	public DicomReplyMessage(DataSupplierListProducer dataSupplierListProducer)
	{
		mDataSupplierListProducer = dataSupplierListProducer;
	}

	/**
	 * Constructs a new DicomReplyMessage containing the given list of DicomObjects. Warning, this will force the loading
	 * in memory of all of the given DicomObjects. If it is a large number of objects, consider using
	 * {@link #DicomReplyMessage(DataSupplierListProducer)} instead.
	 * 
	 * @param dicomObjectList the list of DicomObjects.
	 */
	public DicomReplyMessage(List dicomObjectList)
	{
		this.mDataSupplierListProducer = null;

		setDicomObjectList(DefaultDicomObjectSupplier.transform(dicomObjectList));
	}

	/**
	 * Sets the list of DICOM object suppliers to reply to the different sub images.
	 * 
	 * @param dicomObjectList the List of DicomObjectSuppliers
	 */
	@SuppressWarnings("unchecked")
	public void setDicomObjectList(List dicomObjectList)
	{
		mDicomObjectList = Lists.newArrayList(dicomObjectList);
	}

	public List getDicomObjectList()
	{
		return mDicomObjectList;
	}

	@Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		// The message body is delimited by variable-size blocks rather than a length prefix.
		setDicomObjectList(readZippedDicom(
				mDataSupplierListProducer, new VariableBlockInputStream(inputStream)));
	}

	@Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
		writeZippedDicom(new VariableBlockOutputStream(outputStream), mDicomObjectList);
    }

	private static String getSopInstanceUid(DicomObject dcmObj) throws DicomException
	{
		// Tag constant of the DICOM library used to fetch the SOP instance UID for the zip entry
		// name.
		return dcmObj.getS(63);
	}

    /**
     * Zero because the block stream marks the end of the body itself.
     */
    @Override
    public int getLength()
    {
    	// this message manages the length of the stream through chunks, and thus does not need to write out its length.
    	return 0;
    }

    @Override
    public int getCode()
    {
    	return 17;
    }

    @Override
    public void validateMessage(State currentState) throws J2cProtocolException
    {
    	validateMessage(currentState, State.ESTABLISHING_REQUEST);
    }

    /**
     * Imports the list of DICOM objects from an input stream as a sequence of streams (entries) of a zip file.
     * 
     * @param dataSupplierListProducer producer that converts the read data into data suppliers.
     * @param inputStream the stream where we read from
     * @return a List of DicomObjectSuppliers
     * @throws IOException In case of IO error, including when a zip file is not found or cannot be read
     * @throws J2cProtocolException In case of protocol error
     */
    public static List readZippedDicom(DataSupplierListProducer dataSupplierListProducer, InputStream inputStream)
    	throws IOException, J2cProtocolException
    {
        // -1L is passed as the size; the producer reads until the zip stream ends.
        return dataSupplierListProducer.listFromInputStream(inputStream, -1L);
    }

    /**
	 * Exports a list of DICOM objects as a sequence of streams (entries) of an output stream (typically a zip file).
	 * 
	 * @param outputStream the stream where we write to
	 * @param dicomObjectSupplierList is a List of DicomObjectSupplier to be saved as a zip file
	 * @throws IOException In case of IO error, including when a zip file is not found or cannot be read
	 * @throws J2cProtocolException In case of protocol error
	 * @precondition dicomObjectSupplierList is not null
	 */
	public static void writeZippedDicom(OutputStream outputStream, List dicomObjectSupplierList)
		throws IOException, J2cProtocolException
	{
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		try
		{
			for (Iterator iter = dicomObjectSupplierList.iterator(); iter.hasNext();)
			{
				DicomObjectSupplier dcmObjSupplier = (DicomObjectSupplier) iter.next();
				DicomObject dcmObj = (DicomObject)dcmObjSupplier.get();
				// We always use SOP instance Uid as entry name
				ZipEntry entry = new ZipEntry(getSopInstanceUid(dcmObj) + ".dcm");
				zipOutputStream.putNextEntry(entry);
				dcmObj.write(zipOutputStream, true);
				zipOutputStream.closeEntry();
			}
        }
        catch (DicomException ex)
        {
        	// DICOM library errors are wrapped so callers only see protocol and IO exceptions.
        	throw new J2cProtocolException(ex);
        }
		finally
		{
			// Closing the zip stream also closes the wrapped stream and writes the zip trailer,
			// even after an error.
			zipOutputStream.close(); // make sure we close no matter what
		}
	}

	/**
	 * Command line round trip: reads a zip of DICOM objects, dumps each one, then writes them to a
	 * new zip.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.out.println("Usage: DicomReplyMessage in.zip out.zip");
			System.exit(-1);
		}
		String zipFileName = args[0];
		System.out.println("Reading from zip file " + zipFileName);
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFileName));
		List dicomObjectSupplierList = readZippedDicom(
				DicomObjectSupplierListProducerFactory.create(), bis);
		// Dump the DicomObjects
		for (Iterator iter = dicomObjectSupplierList.iterator(); iter.hasNext();)
		{
			DicomObjectSupplier dcmObjSupplier = (DicomObjectSupplier) iter.next();
			DicomObject dcmObj = (DicomObject) dcmObjSupplier.get();
			System.out.println("\nDumping DicomObject:\n");
			dcmObj.dumpVRs(System.out);
		}
		System.out.println("Writing to zip file");
		writeZippedDicom(new FileOutputStream(args[1]), dicomObjectSupplierList);
	}
}
