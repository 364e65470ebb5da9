/*
 * Exposes a DicomObject as an observable data model whose properties are DicomAttribute keys
 * addressed by group and element. Writes go through setProperty, which picks single-value,
 * multivalue or sequence storage and converts Java dates and name strings into the library's
 * DDate, DDateRange and Person types; reads go the other way through getProperty. Sequence items
 * are stored as DicomObjects and handed back wrapped in new DicomDataModels. Conversion problems
 * on read come back as IllegalStateException objects instead of being thrown, and unparseable
 * dates come back as null.
 */
package com.syrobex.datamodels.dicom;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDateRange;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.TagValue;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.ObservableDataModel;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper for a JDT dicom object.
 * 
 */
public class DicomDataModel extends ObservableDataModel {
	/**
	 * Every read and write goes straight to this object, so changes made through the object
	 * returned by getDicomObject show up in this model.
	 */
	private final DicomObject mDicomObject;

	/** Creates a new DicomDataModel from the given JDT dicom object. */
	public DicomDataModel(DicomObject dicomObject) {
		if (dicomObject == null) {
			throw new NullPointerException("dicomObject cannot be null.");
		}
		mDicomObject = dicomObject;
	}

	/** Creates an empty DicomDataModel. Attributes may be added to the empty model. */
	public DicomDataModel() {
		mDicomObject = new DicomObject();
	}

	public void setProperty(ModelProperty property, Object value)
			throws IllegalArgumentException {
		// Any other ModelProperty kind fails with ClassCastException before any conversion is
		// tried.
		if (!(property instanceof DicomAttribute)) {
			throw new ClassCastException("Argument must be a DicomAttribute");
		}
		DicomAttribute attr = (DicomAttribute) property;

		// A List given to an SQ attribute becomes sequence items, which must be DicomDataModels; a
		// List given to any other attribute becomes one value per index; anything else is stored
		// as a single value.
		if (attr.getVR().equals("SQ") && value instanceof List) {
			setSequence(mDicomObject, attr, (List) value);
		}
		else if (value instanceof List) {
			setValues(mDicomObject, attr, (List) value);
		}
		else {
			setValue(mDicomObject, attr, value);
		}
	}

	public Object getProperty(ModelProperty property)
			throws IllegalArgumentException {
		if (!(property instanceof DicomAttribute)) {
			throw new ClassCastException("Argument must be a DicomAttribute");
		}
		DicomAttribute attr = (DicomAttribute) property;

		// SQ is checked first so sequences come back as lists of DicomDataModel, not as raw
		// DicomObjects.
		if (attr.getVR().equals("SQ")) {
			return getSequence(attr);
		}
		if (isMultivalue(attr)) {
			return getMultiValue(attr);
		}

		Object attribute = convertFromJdtObject(mDicomObject, attr, mDicomObject.get_ge(attr.getGroup(), attr.getElement()));

		// Conversion errors are returned rather than thrown, so after logging, the caller receives
		// the IllegalStateException itself as the property value.
		if (attribute instanceof IllegalStateException) {
			DebugManager.getDefault().printTrace(
					"Error reading DICOM property: "
							+ ((IllegalStateException) attribute).getMessage());
		}

		return attribute;
	}

	private boolean isMultivalue(DicomAttribute attr) {

		return attr.getValueClass().equals(List.class)
				&& !"SQ".equals(attr.getVR());
	}

	public Collection getProperties() {
		Enumeration enumVrs = mDicomObject.enumerateVRs(false);

		List properties = new ArrayList();

		List allAttributes = DicomAttribute.getAllAttributes();
		// Sorted by group, then element, so findGroupElement can stop as soon as it passes the
		// wanted tag.
		Collections.sort(allAttributes, DICOM_OBJECT_COMPARATOR);

		// The search resumes at the last match and never moves back, so a tag is found only if it
		// does not sort before the previous match; tags with no known DicomAttribute are skipped.
		// Example: with sorted attributes (0008,0020), (0008,0050), (0010,0010), a match of
		// (0008,0050) at index 1 makes the next search start at index 1.
		int startFrom = 0;
		while (enumVrs.hasMoreElements()) {
			TagValue vr = (TagValue) enumVrs.nextElement();
			int index = findGroupElement(allAttributes, startFrom, vr.getGroup(), vr.getElement());

			if (index == -1) {
				continue;
			}

			startFrom = index;
			properties.add(allAttributes.get(index));
		}

		return properties;
	}

	public DicomObject getDicomObject() {
		return mDicomObject;
	}

	/**
	 * Returns null for a null value and for an unparseable date, and returns an
	 * IllegalStateException object when the stored type does not fit the attribute's value class.
	 */
	private static Object convertFromJdtObject(DicomObject object, DicomAttribute attr, Object value) {
		if (value == null) {
			return null;
		}

		try {
			if (value instanceof DDate) {
				if (attr.getValueClass().equals(Date.class)) {
					return getDate((DDate) value);
				}
				else {
					return new IllegalStateException(
							"Don't know how to convert between DDate and "
									+ attr.getValueClass());
				}
			}
			else if (value instanceof DDateRange) {
				if (attr.getValueClass().equals(Date.class)) {
					// A date range becomes a two-element array, with the start first and the end
					// second.
					return new Date[] {
							getDate(((DDateRange) value).getDate1()),
							getDate(((DDateRange) value).getDate2()) };
				}
				else {
					return new IllegalStateException(
							"Don't know how to convert between DDateRange and "
									+ attr.getValueClass());
				}
			}
			else if (value instanceof Person) {
				if (attr.getValueClass().equals(String.class)) {
					return ((Person) value).toDICOMString();
				}
				else {
					return new IllegalStateException(
							"Don't know how to convert between Person and "
									+ attr.getValueClass());
				}
			}
			else if (value instanceof DicomObject
					&& attr.getValueClass().equals(List.class)) {
				return value; // Required for reading sequences.
			}

			// just some verification
			if (!value.getClass().equals(attr.getValueClass())
					&& !attr.getValueClass().equals(List.class)) { /* not a multivalue */
				return new IllegalStateException("Object from DICOM is "
						+ value.getClass() + " and we were expecting "
						+ attr.getValueClass());
			}
		}
		catch (ParseException e) {
			// The identifier string shows which object held the bad date; the value is then
			// treated as absent.
			DebugManager.getDefault().printTrace(
					"Error parsing a date \"" + value + "\" for attribute "
							+ attr + ". Will return null for the value. "
							+ getIdentifierString(object));
			return null;
		}

		return value;
	}

	/**
	 * Makes a string up of the attribute's study uid, series uid and instance uid if they have them,
	 * accession number and Patient's name, for error tracing.
	 * @param object a DICOM object
	 * @return a string to be used in an exception to better identify an object
	 */
	private static String getIdentifierString(DicomObject object)
	{
		try
		{
			String seriesId = object.getS(426);
			String studyId = object.getS(425);
			String imageId = object.getS(63);
			String accessionNumber = object.getS(77);
			Person patient = (Person) object.get(147);
			String identifier = "";

			if (imageId != null)
			{
				identifier += " Instance: " + imageId;
			}

			// Series is preferred over study, so the study ID appears only when there is no series
			// ID. Example: instance "1.2", no series, study "3.4" gives "Instance: 1.2 Study: 3.4"
			// once the leading space is trimmed.
			if (seriesId != null)
			{
				identifier += " Series: " + seriesId;
			}
			else if (studyId != null)
			{
				identifier += " Study: " + studyId;
			}

			if (accessionNumber != null)
			{
				identifier += " Accession Number: " + accessionNumber;
			}


			if (patient != null)
			{
				identifier += " Patient: " + patient.toDICOMString();
			}

			identifier = identifier.trim();

			return identifier;
		}
		catch (DicomException ex)
		{
			// Ok, any DicomExceptions generated while getting the identifier strings are not that important.  But, let's report them.
			DebugManager.getDefault().printException("Could not get IdentifierString(). This is not a fatal error. Continuing...", ex);
			// Since this whole method wasn't meant to be the important one, at least give back something safe.
			return "";
		}
	}

	private static Object convertToJdtObject(DicomAttribute julesAccessor, Object value) {
		String vr = julesAccessor.getVR();
		// Only DA and PN values are converted; values for every other VR are stored as given.
		if (vr.equals("DA")) {
			if (value instanceof Date) {
				return new DDate(DateUtilities.getDicomDateString((Date) value));
			}
			else if (value instanceof Date[]) {
				// Only the first two array elements are used, as the start and end of the range.
				return new DDateRange(new DDate(DateUtilities.getDicomDateString(((Date[]) value)[0])),
						new DDate(DateUtilities.getDicomDateString(((Date[]) value)[1]))
						);
			}
			// Unsupported types come back as an IllegalStateException object rather than a thrown
			// exception.
			return new IllegalStateException("Don't know how to convert "
					+ julesAccessor.getValueClass() + " to DDate.");
		}
		else if (vr.equals("PN")) {
			if (value instanceof String) {
				return new Person((String) value);
			}
			return new IllegalStateException("Don't know how to convert "
					+ julesAccessor.getValueClass() + " to Person.");
		}

		return value;
	}

	private static void setValues(DicomObject object, DicomAttribute attr, List multiValue) {
		// Existing items are cleared first so that a shorter new list leaves no old items at
		// higher indexes; an empty list just removes them all.
		deleteMultiValue(object, attr);
		for (int i = 0; i < multiValue.size(); i++) {
			try {
				object.set_ge(attr.getGroup(), attr.getElement(),
						convertToJdtObject(attr, multiValue.get(i)), i);
			}
			catch (DicomException e) {
				// DicomException is checked, so it is wrapped in an unchecked
				// IllegalArgumentException that keeps it as the cause.
				IllegalArgumentException iae = new IllegalArgumentException(
				"Unexpected exception");
				iae.initCause(e);
				throw iae;
			}
		}
	}

	private static void setSequence(DicomObject object, DicomAttribute attr, List sequencePropertyList) {
		List sequence = new ArrayList(sequencePropertyList.size());
		for (int i = 0; i < sequencePropertyList.size(); ++i) {
			// Each element must be a DicomDataModel, and its underlying DicomObject becomes the
			// sequence item.
			sequence.add(((DicomDataModel) sequencePropertyList.get(i))
					.getDicomObject());
		}
		setValues(object, attr, sequence);
	}

	private static void deleteMultiValue(DicomObject object, DicomAttribute attr) {
		int size = getMultivalueSize(object, attr);
		// A size of -1 means the attribute is absent, so nothing is deleted.
		size = (size == -1) ? 0 : size;

		for (int i = size - 1; i >= 0; --i) {
			object.deleteItem_ge(attr.getGroup(), attr.getElement(), i);
		}
	}

	private static int getMultivalueSize(DicomObject object, DicomAttribute julesAccessor) {
		return object.getSize_ge(julesAccessor.getGroup(), julesAccessor.getElement());
	}

	private static void setValue(DicomObject object, DicomAttribute attr, Object value) {
		try {
			object.set_ge(attr.getGroup(), attr.getElement(), convertToJdtObject(attr, value));
		}
		catch (DicomException e) {
			IllegalArgumentException iae = new IllegalArgumentException(
			"Unexpected dicom exception.");
			iae.initCause(e);
			throw iae;
		}
	}

	private List getMultiValue(DicomAttribute attr) {
		// A size of -1 means the attribute is absent, and that is reported as null rather than an
		// empty list.
		int size = getMultivalueSize(mDicomObject, attr);

		if (size == -1) {
			return null;
		}

		List multiValue = new ArrayList(size);

		for (int i = 0; i < size; ++i) {
			Object value = convertFromJdtObject(mDicomObject, attr, mDicomObject.get_ge(attr.getGroup(), attr.getElement(), i));

			// One unreadable item, such as an unparseable date, makes the whole result null.
			if (value == null) {
				return null;
			}

			multiValue.add(value);
		}

		return multiValue;
	}

	private Object getSequence(DicomAttribute attr) // Object is of List
	{
		// Items come back unchanged from convertFromJdtObject only when the attribute's value
		// class is List.
		List sequenceAsDicomObjects = getMultiValue(attr);

		if (sequenceAsDicomObjects == null) {
			return null;
		}

		List sequenceByDataModels = new ArrayList(sequenceAsDicomObjects.size());
		for (Iterator i = sequenceAsDicomObjects.iterator(); i.hasNext();) {
			// Each item gets a new wrapper on every call.
			sequenceByDataModels.add(new DicomDataModel((DicomObject) i.next()));
		}

		return sequenceByDataModels;
	}

	/**
	 * Scans the sorted list from startFrom and returns -1 as soon as an attribute sorts after the
	 * wanted group and element, since no later entry can match.
	 */
	private static int findGroupElement(List items, int startFrom, int group, int element) {
		for (int i = startFrom; i < items.size(); ++i) {
			DicomAttribute attr = (DicomAttribute) items.get(i);

			if (attr.getGroup() == group && attr.getElement() == element) {
				return i;
			}

			if (attr.getGroup() > group) {
				return -1;
			}

			if (attr.getGroup() == group && attr.getElement() > element) {
				return -1;
			}
		}

		return -1;
	}

	private static Date getDate(DDate date) throws ParseException {
		// DateUtilities signals a failed parse with null, which becomes a ParseException that
		// convertFromJdtObject catches.
		Date ret = DateUtilities.getDate(date.toDICOMString());

		if (ret == null) {
			throw new ParseException("Cannot parse " + date
					+ " into a java date.", 0);
		}

		return ret;
	}

	/**
	 * Orders attributes by group, then by element, both ascending: (0008,0050) comes before
	 * (0010,0010), which comes before (0010,0020).
	 */
	private static final Comparator DICOM_OBJECT_COMPARATOR = new Comparator() {
		public int compare(Object a, Object b) {
			DicomAttribute attrA = (DicomAttribute) a;
			DicomAttribute attrB = (DicomAttribute) b;

			if (attrA.getGroup() < attrB.getGroup()) {
				return -1;
			}
			if (attrA.getGroup() > attrB.getGroup()) {
				return 1;
			}

			if (attrA.getElement() < attrB.getElement()) {
				return -1;
			}
			if (attrA.getElement() > attrB.getElement()) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Reads a DICOM file and exercises a sequence read, a date read, a multivalue write and
	 * read-back, and sequence rewrites, dumping the object to standard output.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException, DicomException
	{
		File aFile = new File("/home/user/Desktop/sample/DICOM/PA000001/ST000001/SE000001/IM000002");

		DicomObject object = new DicomObject();
		object.read(new FileInputStream(aFile));
		object.dumpVRs(System.out);

		DicomDataModel model = new DicomDataModel(object);

		List sequence = (List)model.getProperty(DicomAttribute.RequestAttributesSequence);

		for (Iterator iter = sequence.iterator(); iter.hasNext();)
		{
			DicomDataModel seq = (DicomDataModel) iter.next();
			DicomObject o = seq.getDicomObject();
			o.dumpVRs(System.out);
		}

		object.dumpVRs(System.out);

		System.out.println("grr : " + model.getProperty(DicomAttribute.StudyDate).getClass());

		Collection props = model.getProperties();

		List multiValue = new ArrayList();
		multiValue.add("Item1");
		multiValue.add("Item2");
		multiValue.add("item3");
		model.setProperty(DicomAttribute.AccessionNumber, multiValue);

		multiValue = (List) model.getProperty(DicomAttribute.AccessionNumber);

		System.out.println("" + multiValue);


		List sequence2 = new ArrayList();
		for(int i = 0; i < 5; ++i)
		{
			sequence2.add(sequence.get(0));
		}

		// The empty list clears the sequence before five references to the same first item are
		// written.
		model.setProperty(DicomAttribute.RequestAttributesSequence, new ArrayList());
		model.setProperty(DicomAttribute.RequestAttributesSequence, sequence2);

		((DicomDataModel) sequence.get(0)).setProperty(DicomAttribute.RequestedProcedureID, "sdf");

		sequence = (List)model.getProperty(DicomAttribute.RequestAttributesSequence);


		System.out.println();
		System.out.println();
		System.out.println();


		for (Iterator iter = sequence.iterator(); iter.hasNext();)
		{
			DicomDataModel seq = (DicomDataModel) iter.next();
			DicomObject o = seq.getDicomObject();
			o.dumpVRs(System.out);
		}
	}
}
