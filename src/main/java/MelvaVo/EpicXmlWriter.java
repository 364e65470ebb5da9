/*
 * Builds a small XML event document and writes it to a file. generateXml validates the accession
 * number, assembles the root element with its children, and serializes it. writeToFile first
 * removes stale event files from the target's directory and then overwrites the target with that
 * text. Failures while building or writing are rethrown wrapped in EpicXmlException, while a
 * failure to close the file is only logged.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;

import XmlUtilities.XmlUtilities;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EpicXmlWriter
{
	/**
	 * Element names of the generated document; the root holds the other four as children, in the
	 * order Event, AccessionNumber, PatientID and TimeGenerated.
	 */
	public static final String ROOT_ELEMENT_NAME = "EpicStudyData";
	public static final String EVENT_ELEMENT_NAME = "Event";
	public static final String ACCESSION_ELEMENT_NAME = "AccessionNumber";
	public static final String PATIENT_ID_ELEMENT_NAME = "PatientID";
	public static final String TIME_GENERATED_ELEMENT_NAME = "TimeGenerated";
	
	public static void writeXmlFile(final File file, final String accessionNumber, final String patientId, final String event)
			throws EpicXmlException
	{
		writeToFile(file, generateXml(accessionNumber, patientId, event));
	}
	
	public static void writeXmlFileForced(final File file, final String accessionNumber, final String patientId, final String event)
			throws EpicXmlException
	{
		// Takes the same generation and write path as writeXmlFile.
		writeToFile(file, generateXml(accessionNumber, patientId, event));
	}
	
	private static void writeToFile(final File file, final String xmlString)
			throws EpicXmlException
	{
		Log.trace("Writing [" + file + "] for ExampleSiteEpic.");
		// Cleanup runs before the write, so stale files are removed even if the write then fails.
		// A file with no parent directory gives a null name here, which deleteObsoleteFiles
		// rejects.
		deleteObsoleteFiles(file.getParent());
		
		Writer writer = null;
		
		try
		{
			// true to append, false to overwrite.
			writer = new FileWriter(file, false);
			writer.write(xmlString);
		}
		catch (final IOException ioe)
		{
			throw new EpicXmlException(ioe);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					// A close failure is logged rather than thrown, so it never replaces the
					// outcome of the write.
					writer.close();
				}
				catch (final IOException e)
				{
					Log.warning("Failed to close writer for: " + file);
				}
			}
		}
	}
	
	private static void deleteObsoleteFiles(final String directoryName)
	{
		Preconditions.checkNotNull(directoryName);
		final String[] matchFilenames = new File(directoryName).list(obsoleteFileFilter());
		
		// A file is deleted only when its last modification is strictly older than five minutes
		// (300000 ms): one modified six minutes ago (360000 ms) is deleted, and one exactly five
		// minutes old stays.
		final long fiveMinutes = 5 * 60 * 1000L;
		
		for (final String filename : matchFilenames)
		{
			final File matchFile = new File(directoryName, filename);
			if (System.currentTimeMillis() - matchFile.lastModified() > fiveMinutes)
			{
				deleteObsoleteFile(matchFile);
			}
		}
	}
	
	private static FilenameFilter obsoleteFileFilter()
	{
		return new FilenameFilter()
		{
			@Override
			public boolean accept(final File dir, final String filename)
			{
				if (filename == null)
				{
					return false;
				}
				
				// The match is case-sensitive: epic1.xml matches, but Epic1.xml and epic1.XML do
				// not.
				return filename.startsWith("epic") && filename.endsWith(".xml");
			}
		};
	}
	
	private static void deleteObsoleteFile(final File obsoleteFile)
	{
		Log.trace("Found obsolete Example Site Epic event file, deleting: " + obsoleteFile.getName());
		obsoleteFile.delete();
	}
	
	public static String generateXml(final String accessionNumber, final String patientId, final String event)
			throws EpicXmlException
	{
		// Validation runs before any XML work, so a blank accession number fails without building
		// a document.
		if (StringCheck.isStringBlank(accessionNumber))
		{
			throw new EpicXmlException("Accession Number is required for ExampleSiteEpic XML files");
		}
		
		Log.trace("Generating ExampleSiteEpic XML for accession [" + accessionNumber + "] and patient [" + patientId + "]");
		
		try
		{
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			
			// root element
			final Document doc = docBuilder.newDocument();
			final Element rootElement = doc.createElement(ROOT_ELEMENT_NAME);
			doc.appendChild(rootElement);
			
			XmlUtilities.appendChildElement(doc, rootElement, event, EVENT_ELEMENT_NAME);
			XmlUtilities.appendChildElement(doc, rootElement, stripMthSuffix(accessionNumber), ACCESSION_ELEMENT_NAME);
			// The patient ID element is written only for a non-blank ID, while the event value is
			// appended without a check.
			if (!StringCheck.isStringBlank(patientId))
			{
				XmlUtilities.appendChildElement(doc, rootElement, stripMthSuffix(patientId), PATIENT_ID_ELEMENT_NAME);
			}
			// The generation time is the clock reading at the moment of this call.
			XmlUtilities.appendChildElement(doc, rootElement, DateUtilities.getHl7DateTime(new Date(System.currentTimeMillis())), TIME_GENERATED_ELEMENT_NAME);
			
			return XmlUtilities.emitXml(doc);
		}
		catch (final ParserConfigurationException e)
		{
			throw new EpicXmlException(e);
		}
		catch (final TransformerConfigurationException e)
		{
			throw new EpicXmlException(e);
		}
		catch (final TransformerException e)
		{
			throw new EpicXmlException(e);
		}
	}
	
	public static String stripMthSuffix(final String originalID)
	{
		// Removes one trailing mth in any letter case: A123MTH becomes A123, while MTH123 and
		// A123MTHS stay unchanged. A null ID throws NullPointerException.
		return originalID.replaceAll("(?i)mth$", "");
	}
}
//EpicXmlWriter.java
