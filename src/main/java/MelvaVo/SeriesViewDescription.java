/*
 * Wraps a JAXB series view description and exposes its display settings as typed values. Enum-like
 * settings are stored in the XML as names and turned back into objects through getInstance on each
 * read. The window level field holds either a WindowLevelSetting name or a preset label, and
 * presets come from a shared accessor that may also receive new ones; with no accessor the setting
 * reads as DICOM. Anchor point and dirty flag live only in this object, and toDisplayParameters
 * combines both kinds of state for rendering.
 */
package MelvaVo;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelType;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;
import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;
import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;
import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.google.common.collect.Lists;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;

import java.util.List;

import javax.xml.bind.JAXBException;

public class SeriesViewDescription {
    private XmlSeriesViewDescriptionType description;
    private WindowLevelPresetAccessor windowLevelPresets;

    /**
     * Kept outside the XML description, so it is not copied by the copy constructors; every new
     * object starts at Center.
     */
    private AnchorPoint anchorPoint = AnchorPoint.Center;
    /**
     * No setter here changes it; only setDirty does, and the copy constructor carries it over
     * last.
     */
    private boolean dirty = false;

    /**
     * Wraps the given XML object itself, so reads and writes go straight to it and show up for any
     * other holder of that object.
     */
    public SeriesViewDescription(XmlSeriesViewDescriptionType description, WindowLevelPresetAccessor windowLevelPresets) {
        this.description = description;
        this.windowLevelPresets = windowLevelPresets;
    }

    public SeriesViewDescription(WindowLevelPresetAccessor windowLevelPresets) {
        this.windowLevelPresets = windowLevelPresets;
        // The grid layout and window level children must exist before the setters below run, since
        // those setters write into them.
        ObjectFactory factory = new ObjectFactory();
        try {
            description = factory.createXmlSeriesViewDescriptionType();
            XmlGridLayoutType imageLayout = factory.createXmlGridLayoutType();
            description.setImageLayout(imageLayout);
            XmlWindowLevelType windowLevel = factory.createXmlWindowLevelType();
            description.setWindowLevel(windowLevel);

            // Defaults are a 1 by 1 grid, overlay, orientation and 3D cursor off, no rotation,
            // flip or pan, zoom factor 1.0, and DICOM colour map and window level.
            setGridDimensions(1, 1);
            setCompactLayout(false);
            setShowOverlay(false);
            setShowOrientation(false);
            setShow3DCursor(false);
            setReferenceLineMode(ReferenceLineMode.CURRENT);
            setColourMapMode(ColourMapMode.DICOM);
            setWindowLevelSetting(WindowLevelSetting.DICOM);
            setRotationAngle(0);
            setFlipHorizontal(false);
            setFlipVertical(false);
            setPanX(0.0D);
            setPanY(0.0D);
            setRelativeZoomFactor(1.0D);
            setInitialCursorLocation(InitialCursorLocation.BEGINNING);
            setDragInterpolation(DragInterpolation.FAST);
        } catch (JAXBException e) {
            // The checked JAXB exception is rethrown unchecked, so callers need no throws clause.
            throw new TaskRuntimeException(e);
        }
    }

    public SeriesViewDescription() {
        // Without an accessor, getWindowLevelSetting always reads DICOM and applyWindowLevelPreset
        // returns false.
        this((WindowLevelPresetAccessor) null);
    }

    public SeriesViewDescription(SeriesViewDescription that) {
        // The copy shares the source's accessor, so presets registered through either object are
        // seen by both.
        this(that.windowLevelPresets, that);
    }

    public SeriesViewDescription(WindowLevelPresetAccessor windowLevelPresets, SeriesViewDescription that) {
        // Starts from the defaults and then overwrites every XML-backed setting from the source,
        // so the copy gets its own XML tree instead of sharing the source's.
        this(windowLevelPresets);
        setGridSize(that.getGridSize());
        setCompactLayout(that.isCompactLayout());
        setShowOverlay(that.isShowOverlay());
        setShowOrientation(that.isShowOrientation());
        setShow3DCursor(that.isShow3DCursor());
        setReferenceLinesEnabled(that.isReferenceLinesEnabled());
        setReferenceLineMode(that.getReferenceLineMode());
        setColourMapMode(that.getColourMapMode());
        copyWindowLevel(that);
        setRotationAngle(that.getRotationAngle());
        setFlipHorizontal(that.isFlipHorizontal());
        setFlipVertical(that.isFlipVertical());
        setPanX(that.getPanX());
        setPanY(that.getPanY());
        setRelativeZoomFactor(that.getRelativeZoomFactor());
        setInitialCursorLocation(that.getInitialCursorLocation());
        setDragInterpolation(that.getDragInterpolation());
        setDirty(that.isDirty());
    }

    private void copyWindowLevel(SeriesViewDescription that) {
        WindowLevelSetting windowLevelSetting = that.getWindowLevelSetting();
        // A null setting means the source holds a preset label, so the preset itself is copied,
        // which also registers it with this object's accessor if it is missing there.
        if (windowLevelSetting == null) {
            setWindowLevel(that.getWindowLevel());
        } else {
            setWindowLevelSetting(windowLevelSetting);
        }
        setFallbackWindowLevelSetting(that.getFallbackWindowLevelSetting());
    }

    public XmlSeriesViewDescriptionType getDescription() {
        return description;
    }
    
    public DragInterpolation getDragInterpolation() {
        // The name is converted back on each read, so the XML stays the only place the value is
        // kept.
        return DragInterpolation.getInstance(description.getDragInterpolation());
    }

    public void setDragInterpolation(DragInterpolation dragInterpolation) {
        description.setDragInterpolation(dragInterpolation.getName());
    }
    
    public boolean isFastDrag() {
        // True only when the instance returned by getInstance is FAST itself.
        return getDragInterpolation() == DragInterpolation.FAST;
    }

    public double getPanX() {
        return description.getPanX();
    }

    public void setPanX(double panX) {
        description.setPanX(panX);
    }

    public double getPanY() {
        return description.getPanY();
    }

    public void setPanY(double panY) {
        description.setPanY(panY);
    }

    public boolean isFlipVertical() {
        return description.isFlipVertical();
    }

    public void setFlipVertical(boolean flipVertical) {
        description.setFlipVertical(flipVertical);
    }

    public ColourMapMode getColourMapMode() {
        return ColourMapMode.getInstance(description.getColourmapMode());
    }

    public void setColourMapMode(ColourMapMode colourMapMode) {
        description.setColourmapMode(colourMapMode.getName());
    }

    public int getRows() {
        return description.getImageLayout().getNumberOfRows();
    }

    public int getColumns() {
        return description.getImageLayout().getNumberOfColumns();
    }

    public boolean isCompactLayout() {
        return description.getImageLayout().isCompactLayout();
    }

    public GridSize getGridSize() {
        // A new GridSize is built on each call; pass it to setGridSize to store a change.
        return new GridSize(getRows(), getColumns());
    }

    public void setGridDimensions(int rows, int columns) {
        XmlGridLayoutType imageLayout = description.getImageLayout();
        imageLayout.setNumberOfRows(rows);
        imageLayout.setNumberOfColumns(columns);
    }

    public void setGridSize(final GridSize gridSize) {
        setGridDimensions(gridSize.getRows(), gridSize.getColumns());
    }

    public void setCompactLayout(boolean compactLayout) {
        description.getImageLayout().setCompactLayout(compactLayout);
    }

    public double getRotationAngle() {
        return description.getRotationAngle();
    }

    public void setRotationAngle(double rotationAngle) {
        description.setRotationAngle(rotationAngle);
    }

    public InitialCursorLocation getInitialCursorLocation() {
        return InitialCursorLocation.getInstance(description.getInitialCursorLocation());
    }

    public void setInitialCursorLocation(InitialCursorLocation initialCursorLocation) {
        description.setInitialCursorLocation(initialCursorLocation.getName());
    }

    public WindowLevelSetting getWindowLevelSetting() {
        // Without an accessor the stored value is not read at all.
        if (windowLevelPresets == null) {
            return WindowLevelSetting.DICOM;
        }
        String windowLevelType = description.getWindowLevel().getValue();
        WindowLevelSetting result = WindowLevelSetting.getInstance(windowLevelType);
        // The value is tried as a setting name first. A known setting is returned; a preset label
        // that is no setting yields null, which copyWindowLevel reads as a preset in use; a value
        // matching neither is logged and read as DICOM.
        if (result == null && findWindowLevelPreset(windowLevelPresets.getWindowLevelPresets(), windowLevelType) == null) {
            // Neither a known setting nor a known preset: fall back to the default setting.
            Log.error("got invalid window level setting: " + windowLevelType);
            return WindowLevelSetting.DICOM;
        }
        return result;
    }

    public WindowLevelSetting getFallbackWindowLevelSetting() {
        // Without an accessor there is no fallback; setFallbackWindowLevelSetting can also store
        // null to clear it.
        if (windowLevelPresets == null) {
            return null;
        }
        String windowLevelType = description.getWindowLevel().getFallbackWindowLevel();
        return WindowLevelSetting.getInstance(windowLevelType);
    }

    public WindowLevelPreset getWindowLevel() {
        // Meant for the case where getWindowLevelSetting returned null; a missing accessor and an
        // unknown label both throw IllegalStateException.
        if (windowLevelPresets == null) {
            throw new IllegalStateException(
                    "SeriesViewDescription.getWindowLevel() called, but null WindowLevelPresetAccessor");
        }
        String preset = description.getWindowLevel().getValue();
        // Labels match case-insensitively, so a stored value in any case finds its preset.
        WindowLevelPreset result = findWindowLevelPreset(windowLevelPresets.getWindowLevelPresets(), preset);
        if (result == null) {
            throw new IllegalStateException(
                    "SeriesViewDescription.getWindowLevel() called for unknown window level preset " + preset);
        }
        return result;
    }

    public List getWindowLevelPresets() {
        if (windowLevelPresets == null) {
            // A new empty list instead of null, so callers can iterate without a check.
            return Lists.newArrayList();
        }
        return windowLevelPresets.getWindowLevelPresets();
    }

    public void setWindowLevelSetting(WindowLevelSetting windowLevel) {
        // Overwrites the shared value field, replacing any preset label stored there.
        description.getWindowLevel().setValue(windowLevel.getName());
    }

    public void setFallbackWindowLevelSetting(WindowLevelSetting windowLevel) {
        // Unlike the other enum setters, null is accepted here and clears the fallback.
        if (windowLevel == null) {
            description.getWindowLevel().setFallbackWindowLevel(null);
        } else {
            description.getWindowLevel().setFallbackWindowLevel(windowLevel.getName());
        }
    }

    public void setWindowLevel(WindowLevelPreset windowLevel) {
        // Needs a non-null accessor. Labels compare case-insensitively: a preset with an unseen
        // label is added to the accessor, an equal one is reused, and a different preset under the
        // same label, such as Lung against lung, is rejected.
        WindowLevelPreset existingWindowLevel =
                findWindowLevelPreset(windowLevelPresets.getWindowLevelPresets(), windowLevel.getLabel());

        if (existingWindowLevel == null) {
            windowLevelPresets.addWindowLevelPreset(windowLevel);
        } else if (!existingWindowLevel.equals(windowLevel)) {
            throw new IllegalArgumentException("Cannot set window level to " + windowLevel
                    + ", different window level with same name exists in layout protocol");
        }
        // The argument's label, not the existing preset's, is stored, so the caller's spelling is
        // kept.
        description.getWindowLevel().setValue(windowLevel.getLabel());
    }


    public boolean applyWindowLevelPreset(String label) {
        if (windowLevelPresets == null) {
            return false;
        }
        // The preset comes from the accessor's own list, so setWindowLevel finds this same object
        // and neither adds it nor throws.
        WindowLevelPreset preset = findWindowLevelPreset(windowLevelPresets.getWindowLevelPresets(), label);
        if (preset == null) {
            return false;
        }
        setWindowLevel(preset);
        return true;
    }

    public boolean isReferenceLinesEnabled() {
        return description.isReferenceLinesEnabled();
    }

    public void setReferenceLinesEnabled(boolean referenceLinesEnabled) {
        description.setReferenceLinesEnabled(referenceLinesEnabled);
    }

    public ReferenceLineMode getReferenceLineMode() {
        return ReferenceLineMode.getInstance(description.getReferenceLineMode());
    }

    public void setReferenceLineMode(ReferenceLineMode referenceLineMode) {
        description.setReferenceLineMode(referenceLineMode.getName());
    }

    public boolean isShow3DCursor() {
        return description.isShow3DCursor();
    }

    public void setShow3DCursor(boolean show3DCursor) {
        description.setShow3DCursor(show3DCursor);
    }

    public boolean isFlipHorizontal() {
        return description.isFlipHorizontal();
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        description.setFlipHorizontal(flipHorizontal);
    }

    public double getRelativeZoomFactor() {
        return description.getRelativeZoomFactor();
    }

    public void setRelativeZoomFactor(double zoomFactor) {
        description.setRelativeZoomFactor(zoomFactor);
    }

    public boolean isShowOrientation() {
        return description.isShowOrientation();
    }

    public void setShowOrientation(boolean showOrientation) {
        description.setShowOrientation(showOrientation);
    }

    public boolean isShowOverlay() {
        return description.isShowOverlay();
    }

    public void setShowOverlay(boolean showOverlay) {
        description.setShowOverlay(showOverlay);
    }

    public void setAnchorPoint(AnchorPoint anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public AnchorPoint getAnchorPoint() {
        return anchorPoint;
    }

    public DisplayParameters toDisplayParameters(ColourmapParameters cmp) {
        // Carries the XML-backed geometry plus the anchor point into the parameters, then lets
        // ColourMapApplier adjust them for the colour map mode; its return value, not necessarily
        // result, is what callers get.
        DisplayParameters result = new DisplayParameters(cmp);
        result.setFlipX(isFlipHorizontal());
        result.setFlipY(isFlipVertical());
        result.setRotationAngle(getRotationAngle());
        result.setRelativeZoomFactor(getRelativeZoomFactor());
        result.setPan(getPanX(), getPanY());
        result.setAnchorPoint(getAnchorPoint());
        return ColourMapApplier.applyColourMapMode(result, getColourMapMode());
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public static WindowLevelPreset findWindowLevelPreset(List presets, String name) {
        // A linear search returning the first case-insensitive label match, or null for an empty
        // list or a null name; every element must be a WindowLevelPreset, or the cast fails.
        for (WindowLevelPreset preset : (List<WindowLevelPreset>) presets) {
            if (preset.getLabel().equalsIgnoreCase(name)) {
                return preset;
            }
        }
        return null;
    }
}
