/*
 * Holds one series view description in public fields, each reached through get, set, isSet and
 * unset methods, and writes itself back out as XML in a fixed element order. Boolean and double
 * properties pair a value field with a has_ flag: the setter raises the flag and unset lowers it.
 * Object and string properties count as unset only when null. The unmarshaller built by
 * createUnmarshaller writes straight into these same fields while parsing. serializeElementBody
 * reads them back in the same order that unmarshaller's states expect.
 */
package QuameNia.impl;

import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

/**
 * How a series is shown: its image layout, overlays, window level, rotation, flips, pan, zoom and cursor.
 */
public class XmlSeriesViewDescriptionTypeImpl
    implements QuameNia.XmlSeriesViewDescriptionType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Object-valued properties have no separate flag. Null is their only unset marker, and
     * serialization leaves the element out entirely when it is null.
     */
    public XmlGridLayoutTypeImpl _ImageLayout;
    /**
     * A primitive cannot be null, so each boolean or double is stored as a value plus a has_ flag.
     * For example, false with has_ShowOverlay false means never set, while false with the flag
     * true means explicitly off.
     */
    public boolean _ShowOverlay;
    public boolean has_ShowOverlay;
    public boolean _ShowOrientation;
    public boolean has_ShowOrientation;
    public boolean _Show3DCursor;
    public boolean has_Show3DCursor;
    public boolean _ReferenceLinesEnabled;
    public boolean has_ReferenceLinesEnabled;
    public String _ReferenceLineMode;
    public String _ColourmapMode;
    public XmlWindowLevelTypeImpl _WindowLevel;
    public double _RotationAngle;
    public boolean has_RotationAngle;
    public boolean _FlipHorizontal;
    public boolean has_FlipHorizontal;
    public boolean _FlipVertical;
    public boolean has_FlipVertical;
    public double _PanX;
    public boolean has_PanX;
    public double _PanY;
    public boolean has_PanY;
    public double _RelativeZoomFactor;
    public boolean has_RelativeZoomFactor;
    public String _InitialCursorLocation;
    public String _DragInterpolation;
    public final static java.lang.Class version = (QuameNia.impl.JAXBVersion.class);

    public QuameNia.XmlGridLayoutType getImageLayout() {
        return _ImageLayout;
    }

    public void setImageLayout(QuameNia.XmlGridLayoutType value) {
        // The cast accepts only the XmlGridLayoutTypeImpl implementation; any other implementation
        // of the interface fails with ClassCastException. Null clears the property.
        _ImageLayout = ((XmlGridLayoutTypeImpl) value);
    }

    public boolean isSetImageLayout() {
        return (_ImageLayout!= null);
    }

    /**
     * Clearing the reference also drops ImageLayout from the next serialization.
     */
    public void unsetImageLayout() {
        _ImageLayout = null;
    }

    /**
     * Returns the stored value whether or not it was ever set. Check isSetShowOverlay to tell an
     * explicit false from the default.
     */
    public boolean isShowOverlay() {
        return _ShowOverlay;
    }

    public void setShowOverlay(boolean value) {
        // The presence flag is raised for any value, so setShowOverlay(false) still makes
        // isSetShowOverlay return true.
        _ShowOverlay = value;
        has_ShowOverlay = true;
    }

    public boolean isSetShowOverlay() {
        return has_ShowOverlay;
    }

    public void unsetShowOverlay() {
        // Only the flag is cleared. The old value stays in _ShowOverlay, isShowOverlay still
        // returns it, and serializeElementBody still writes it.
        has_ShowOverlay = false;
    }

    public boolean isShowOrientation() {
        return _ShowOrientation;
    }

    public void setShowOrientation(boolean value) {
        _ShowOrientation = value;
        has_ShowOrientation = true;
    }

    public boolean isSetShowOrientation() {
        return has_ShowOrientation;
    }

    public void unsetShowOrientation() {
        has_ShowOrientation = false;
    }

    public boolean isShow3DCursor() {
        return _Show3DCursor;
    }

    public void setShow3DCursor(boolean value) {
        _Show3DCursor = value;
        has_Show3DCursor = true;
    }

    public boolean isSetShow3DCursor() {
        return has_Show3DCursor;
    }

    public void unsetShow3DCursor() {
        has_Show3DCursor = false;
    }

    public boolean isReferenceLinesEnabled() {
        return _ReferenceLinesEnabled;
    }

    public void setReferenceLinesEnabled(boolean value) {
        _ReferenceLinesEnabled = value;
        has_ReferenceLinesEnabled = true;
    }

    public boolean isSetReferenceLinesEnabled() {
        return has_ReferenceLinesEnabled;
    }

    public void unsetReferenceLinesEnabled() {
        has_ReferenceLinesEnabled = false;
    }

    public String getReferenceLineMode() {
        return _ReferenceLineMode;
    }

    public void setReferenceLineMode(String value) {
        // Passing null has the same effect as unsetReferenceLineMode.
        _ReferenceLineMode = value;
    }

    public boolean isSetReferenceLineMode() {
        // A string property counts as set whenever it is non-null, so an empty string counts as
        // set.
        return (_ReferenceLineMode!= null);
    }

    public void unsetReferenceLineMode() {
        _ReferenceLineMode = null;
    }

    public String getColourmapMode() {
        return _ColourmapMode;
    }

    public void setColourmapMode(String value) {
        _ColourmapMode = value;
    }

    public boolean isSetColourmapMode() {
        return (_ColourmapMode!= null);
    }

    public void unsetColourmapMode() {
        _ColourmapMode = null;
    }

    public QuameNia.XmlWindowLevelType getWindowLevel() {
        return _WindowLevel;
    }

    public void setWindowLevel(QuameNia.XmlWindowLevelType value) {
        // As with setImageLayout, the argument must be an XmlWindowLevelTypeImpl or null.
        _WindowLevel = ((XmlWindowLevelTypeImpl) value);
    }

    public boolean isSetWindowLevel() {
        return (_WindowLevel!= null);
    }

    public void unsetWindowLevel() {
        _WindowLevel = null;
    }

    public double getRotationAngle() {
        return _RotationAngle;
    }

    public void setRotationAngle(double value) {
        _RotationAngle = value;
        has_RotationAngle = true;
    }

    public boolean isSetRotationAngle() {
        return has_RotationAngle;
    }

    public void unsetRotationAngle() {
        // After unset, getRotationAngle still returns the last value; for example, 90.0 stays
        // readable while isSetRotationAngle is false.
        has_RotationAngle = false;
    }

    public boolean isFlipHorizontal() {
        return _FlipHorizontal;
    }

    public void setFlipHorizontal(boolean value) {
        _FlipHorizontal = value;
        has_FlipHorizontal = true;
    }

    public boolean isSetFlipHorizontal() {
        return has_FlipHorizontal;
    }

    public void unsetFlipHorizontal() {
        has_FlipHorizontal = false;
    }

    public boolean isFlipVertical() {
        return _FlipVertical;
    }

    public void setFlipVertical(boolean value) {
        _FlipVertical = value;
        has_FlipVertical = true;
    }

    public boolean isSetFlipVertical() {
        return has_FlipVertical;
    }

    public void unsetFlipVertical() {
        has_FlipVertical = false;
    }

    public double getPanX() {
        return _PanX;
    }

    public void setPanX(double value) {
        _PanX = value;
        has_PanX = true;
    }

    public boolean isSetPanX() {
        return has_PanX;
    }

    public void unsetPanX() {
        has_PanX = false;
    }

    public double getPanY() {
        return _PanY;
    }

    public void setPanY(double value) {
        _PanY = value;
        has_PanY = true;
    }

    public boolean isSetPanY() {
        return has_PanY;
    }

    public void unsetPanY() {
        has_PanY = false;
    }

    public double getRelativeZoomFactor() {
        return _RelativeZoomFactor;
    }

    public void setRelativeZoomFactor(double value) {
        _RelativeZoomFactor = value;
        has_RelativeZoomFactor = true;
    }

    public boolean isSetRelativeZoomFactor() {
        return has_RelativeZoomFactor;
    }

    public void unsetRelativeZoomFactor() {
        has_RelativeZoomFactor = false;
    }

    public String getInitialCursorLocation() {
        return _InitialCursorLocation;
    }

    public void setInitialCursorLocation(String value) {
        _InitialCursorLocation = value;
    }

    public boolean isSetInitialCursorLocation() {
        return (_InitialCursorLocation!= null);
    }

    public void unsetInitialCursorLocation() {
        _InitialCursorLocation = null;
    }

    public String getDragInterpolation() {
        return _DragInterpolation;
    }

    public void setDragInterpolation(String value) {
        _DragInterpolation = value;
    }

    public boolean isSetDragInterpolation() {
        return (_DragInterpolation!= null);
    }

    public void unsetDragInterpolation() {
        _DragInterpolation = null;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call builds a fresh unmarshaller bound to this object. Parsed values therefore
        // overwrite this instance's own fields.
        return new XmlSeriesViewDescriptionTypeImplUnmarshaller(this, context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Elements are written with an empty namespace URI, in the order the unmarshaller's states
        // expect. Only ImageLayout and WindowLevel depend on being set. Every primitive is written
        // regardless of its has_ flag, and a null string becomes empty text.
        if (_ImageLayout!= null) {
            context.startElement("", "ImageLayout");
            // A child object passes through the serializer in phases: its namespace URIs, then its
            // attributes, then its body, each phase closed before the next begins.
            context.childAsURIs(_ImageLayout);
            context.endNamespaceDecls();
            context.childAsAttributes(_ImageLayout);
            context.endAttributes();
            context.childAsElementBody(_ImageLayout);
            context.endElement();
        }
        context.startElement("", "ShowOverlay");
        context.endNamespaceDecls();
        context.endAttributes();
        // A conversion failure goes to Util.handlePrintConversionException, and endElement still
        // runs afterwards, so the start and end tags stay paired.
        try {
            context.text(DatatypeConverter.printBoolean(_ShowOverlay));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "ShowOrientation");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_ShowOrientation));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Show3DCursor");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_Show3DCursor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "ReferenceLinesEnabled");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_ReferenceLinesEnabled));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "ReferenceLineMode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Null becomes an empty element rather than an omitted one, so ReferenceLineMode is
            // present in every output.
            context.text(_ReferenceLineMode == null ? "" : _ReferenceLineMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "ColourmapMode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ColourmapMode == null ? "" : _ColourmapMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // WindowLevel is written only when present, using the same phase sequence as ImageLayout.
        if (_WindowLevel!= null) {
            context.startElement("", "WindowLevel");
            context.childAsURIs(_WindowLevel);
            context.endNamespaceDecls();
            context.childAsAttributes(_WindowLevel);
            context.endAttributes();
            context.childAsElementBody(_WindowLevel);
            context.endElement();
        }
        context.startElement("", "RotationAngle");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Doubles are written as text through DatatypeConverter.printDouble, and any failure
            // is passed on just as for the booleans.
            context.text(DatatypeConverter.printDouble(_RotationAngle));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "FlipHorizontal");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_FlipHorizontal));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "FlipVertical");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_FlipVertical));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "PanX");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_PanX));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "PanY");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_PanY));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "RelativeZoomFactor");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDouble(_RelativeZoomFactor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "InitialCursorLocation");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_InitialCursorLocation == null ? "" : _InitialCursorLocation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "DragInterpolation");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_DragInterpolation == null ? "" : _DragInterpolation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * No attributes are written for this type.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // The attribute-body form emits the full element sequence by delegating to
        // serializeElementBody.
        serializeElementBody(context);
    }

    /**
     * No namespace URIs are declared here, since every element above is written with an empty
     * namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        // createRawValidator also uses this interface to name the type in its exception message.
        return (QuameNia.XmlSeriesViewDescriptionType.class);
    }

    /** No schema fragment is held for this type, so it cannot be validated on its own. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("No schema fragment for " + getPrimaryInterface().getName());
    }

}
