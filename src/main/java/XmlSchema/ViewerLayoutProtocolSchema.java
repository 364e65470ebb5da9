/*
 * Makes field-by-field deep copies of the layout protocol bindings and reports the schema version
 * these bindings are written for. Every copy starts from a fresh object made by the one shared
 * ObjectFactory. Scalar values are then assigned, nested bindings are copied through the deepCopy
 * overloads, and match expressions are copied by MatchExpressionSchema. Optional fields guarded by
 * isSet are copied only when the source has them set, so an unset field stays unset in the copy. A
 * null nested binding handed to an overload that reads from it throws NullPointerException.
 */
package XmlSchema;

import BridaRo.XmlMatchType;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlLayoutProtocol;
import QuameNia.XmlLayoutProtocolType;
import QuameNia.XmlSeriesGridEntryType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelPresetType;
import QuameNia.XmlWindowLevelType;

import XmlSchema.generated.impl.runtime.ContentHandlerAdaptor;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor;

import java.util.List;

import javax.xml.bind.JAXBException;

public class ViewerLayoutProtocolSchema {

	public static final int SCHEMA_VERSION_MAJOR = 1;
	public static final int SCHEMA_VERSION_MINOR = 4;
	/**
	 * Shared by every copy method and created once in the static block, after the generated
	 * classes are referenced.
	 */
	private static final ObjectFactory mXmlObjectFactory;

	static {
		// Reference the generated classes so they are loaded along with this class.
		ObjectFactory.class.getName();
		DefaultJAXBContextImpl.class.getName();
		ContentHandlerAdaptor.class.getName();
		UnmarshallingEventHandlerAdaptor.class.getName();

		mXmlObjectFactory = new ObjectFactory();
	}

	/**
	 * Joins the two constants with a dot, giving "1.4" for major 1 and minor 4.
	 */
	public static String getSchemaVersion() {
		return Integer.toString(SCHEMA_VERSION_MAJOR) + "."  + Integer.toString(SCHEMA_VERSION_MINOR);
    }

	/**
	 * Stamps the version constants on the given layout, which must be non-null.
	 */
	public static void setSchemaVersionToCurrent(XmlLayoutProtocolType aLayout) {
		aLayout.setSchemaVersionMajor(ViewerLayoutProtocolSchema.SCHEMA_VERSION_MAJOR);
		aLayout.setSchemaVersionMinor(ViewerLayoutProtocolSchema.SCHEMA_VERSION_MINOR);

		// The overall schema version is set after the major and minor parts.
		aLayout.setSchemaVersion(SCHEMA_VERSION_MAJOR);
	}

	/**
	 * The result is a new object built from the factory; the source is only read.
	 */
	public static XmlLayoutProtocolType deepCopy(XmlLayoutProtocolType aSource) throws JAXBException {
		XmlLayoutProtocolType theTarget = mXmlObjectFactory.createXmlLayoutProtocolType();

		return deepCopyInternal(theTarget, aSource);
	}

	/**
	 * XmlLayoutProtocol is passed where XmlLayoutProtocolType is expected, so it is a subtype.
	 * deepCopyInternal fills and returns the same target object it was given, which is why the
	 * cast succeeds. Only the fields read in deepCopyInternal are carried over.
	 */
	public static XmlLayoutProtocol deepCopy(XmlLayoutProtocol aSource) throws JAXBException {
		XmlLayoutProtocol theTarget = mXmlObjectFactory.createXmlLayoutProtocol();

		return (XmlLayoutProtocol)deepCopyInternal(theTarget, aSource);
	}

	/**
	 * Fills aTarget from aSource and returns aTarget. The four lists are appended to the target's
	 * lists in source order, so entries already in the target would stay ahead of the copies; the
	 * public overloads always pass a fresh target. The source's lists are raw, hence the casts.
	 */
	private static XmlLayoutProtocolType deepCopyInternal(XmlLayoutProtocolType aTarget, XmlLayoutProtocolType aSource) throws JAXBException {

		aTarget.setSchemaVersion(aSource.getSchemaVersion());
		aTarget.setName(aSource.getName());

		aTarget.setStudyMatch(MatchExpressionSchema.deepCopy(aSource.getStudyMatch()));
		aTarget.setSeriesLayout(deepCopy(aSource.getSeriesLayout()));

		for (XmlSeriesGridEntryType theSource : (List<XmlSeriesGridEntryType>) aSource.getSeriesGridEntry()) {
			aTarget.getSeriesGridEntry().add(deepCopy(theSource));
		}

		for (XmlSeriesViewDescriptionType theSource : (List<XmlSeriesViewDescriptionType>) aSource.getSeriesViewDescription()) {
			aTarget.getSeriesViewDescription().add(deepCopy(theSource));
		}

		for (XmlMatchType theSource : (List<XmlMatchType>) aSource.getSeriesMatch()) {
			aTarget.getSeriesMatch().add(MatchExpressionSchema.deepCopy(theSource));
		}

		for (XmlWindowLevelPresetType theSource : (List<XmlWindowLevelPresetType>) aSource.getWindowLevelPreset()) {
			aTarget.getWindowLevelPreset().add(deepCopy(theSource));
		}

		aTarget.setShowReport(aSource.isShowReport());

		// The major and minor parts are optional, so the copy has each one only where the source
		// does.
		if (aSource.isSetSchemaVersionMajor()) {
			aTarget.setSchemaVersionMajor(aSource.getSchemaVersionMajor());
		}
		if (aSource.isSetSchemaVersionMinor()) {
			aTarget.setSchemaVersionMinor(aSource.getSchemaVersionMinor());
		}

		return aTarget;
	}

	/**
	 * Copies the row and column counts as they are. The compact layout flag is copied only when
	 * set, so a source without it gives a copy without it.
	 */
	public static XmlGridLayoutType deepCopy(XmlGridLayoutType aSource) throws JAXBException {
		XmlGridLayoutType theTarget = mXmlObjectFactory.createXmlGridLayoutType();

		theTarget.setNumberOfRows(aSource.getNumberOfRows());
		theTarget.setNumberOfColumns(aSource.getNumberOfColumns());

		if (aSource.isSetCompactLayout()) {
			theTarget.setCompactLayout(aSource.isCompactLayout());
		}

		return theTarget;
	}

	/**
	 * Only plain values are copied here, so no further overload is called.
	 */
	public static XmlSeriesGridEntryType deepCopy(XmlSeriesGridEntryType aSource) throws JAXBException {
		XmlSeriesGridEntryType theTarget = mXmlObjectFactory.createXmlSeriesGridEntryType();

		theTarget.setSeriesMatchName(aSource.getSeriesMatchName());
		theTarget.setSeriesViewDescriptionIndex(aSource.getSeriesViewDescriptionIndex());
		theTarget.setStudyIndex(aSource.getStudyIndex());
		theTarget.setOptional(aSource.isOptional());

		return theTarget;
	}

	/**
	 * Image layout and window level are copied through their own overloads, so the copy shares no
	 * nested binding with the source; both must be non-null in the source. Every other property is
	 * assigned as read.
	 */
	public static XmlSeriesViewDescriptionType deepCopy(XmlSeriesViewDescriptionType aSource) throws JAXBException {
		XmlSeriesViewDescriptionType theTarget = mXmlObjectFactory.createXmlSeriesViewDescriptionType();

		theTarget.setImageLayout(deepCopy(aSource.getImageLayout()));
		theTarget.setShowOverlay(aSource.isShowOverlay());
		theTarget.setShowOrientation(aSource.isShowOrientation());
		theTarget.setShow3DCursor(aSource.isShow3DCursor());
		theTarget.setReferenceLinesEnabled(aSource.isReferenceLinesEnabled());
		theTarget.setReferenceLineMode(aSource.getReferenceLineMode());
		theTarget.setColourmapMode(aSource.getColourmapMode());
		theTarget.setWindowLevel(deepCopy(aSource.getWindowLevel()));
		theTarget.setRotationAngle(aSource.getRotationAngle());
		theTarget.setFlipHorizontal(aSource.isFlipHorizontal());
		theTarget.setFlipVertical(aSource.isFlipVertical());
		theTarget.setPanX(aSource.getPanX());
		theTarget.setPanY(aSource.getPanY());
		theTarget.setRelativeZoomFactor(aSource.getRelativeZoomFactor());
		theTarget.setInitialCursorLocation(aSource.getInitialCursorLocation());
		theTarget.setDragInterpolation(aSource.getDragInterpolation());

		return theTarget;
	}


	/**
	 * The fallback window level is copied only when the source has it set.
	 */
	public static XmlWindowLevelType deepCopy(XmlWindowLevelType aSource) throws JAXBException {
		XmlWindowLevelType theTarget = mXmlObjectFactory.createXmlWindowLevelType();

		theTarget.setValue(aSource.getValue());

		if (aSource.isSetFallbackWindowLevel()) {
			theTarget.setFallbackWindowLevel(aSource.getFallbackWindowLevel());
		}

		return theTarget;
	}

	public static XmlWindowLevelPresetType deepCopy(XmlWindowLevelPresetType aSource) throws JAXBException {
		XmlWindowLevelPresetType theTarget = mXmlObjectFactory.createXmlWindowLevelPresetType();

		theTarget.setName(aSource.getName());
		theTarget.setKeycode(aSource.getKeycode());
		theTarget.setWidth(aSource.getWidth());
		theTarget.setCentre(aSource.getCentre());

		return theTarget;
	}

}
