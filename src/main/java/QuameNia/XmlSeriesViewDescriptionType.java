/*
 * Display settings for one series view: image grid layout, window level, flips, rotation, zoom,
 * pan, overlay, orientation and 3D cursor toggles, reference-line settings, drag interpolation,
 * initial cursor location and colourmap mode. Every property follows the get, set, isSet and unset
 * pattern.
 */
package QuameNia;

public interface XmlSeriesViewDescriptionType {


    /**
     * Reuses the grid type that the protocol uses for its series layout, here to arrange images
     * within the view.
     */
    XmlGridLayoutType getImageLayout();
    void setImageLayout(XmlGridLayoutType value);
    boolean isSetImageLayout();
    void unsetImageLayout();

    boolean isReferenceLinesEnabled();
    void setReferenceLinesEnabled(boolean value);
    boolean isSetReferenceLinesEnabled();
    void unsetReferenceLinesEnabled();

    XmlWindowLevelType getWindowLevel();
    void setWindowLevel(XmlWindowLevelType value);
    boolean isSetWindowLevel();
    void unsetWindowLevel();

    boolean isFlipHorizontal();
    void setFlipHorizontal(boolean value);
    boolean isSetFlipHorizontal();
    void unsetFlipHorizontal();

    /**
     * This mode, the initial cursor location, the colourmap mode and the reference-line mode are
     * plain strings, so this type enforces no set of allowed values.
     */
    String getDragInterpolation();
    void setDragInterpolation(String value);
    boolean isSetDragInterpolation();
    void unsetDragInterpolation();

    String getInitialCursorLocation();
    void setInitialCursorLocation(String value);
    boolean isSetInitialCursorLocation();
    void unsetInitialCursorLocation();

    boolean isShowOverlay();
    void setShowOverlay(boolean value);
    boolean isSetShowOverlay();
    void unsetShowOverlay();

    String getColourmapMode();
    void setColourmapMode(String value);
    boolean isSetColourmapMode();
    void unsetColourmapMode();

    boolean isShowOrientation();
    void setShowOrientation(boolean value);
    boolean isSetShowOrientation();
    void unsetShowOrientation();

    boolean isShow3DCursor();
    void setShow3DCursor(boolean value);
    boolean isSetShow3DCursor();
    void unsetShow3DCursor();

    String getReferenceLineMode();
    void setReferenceLineMode(String value);
    boolean isSetReferenceLineMode();
    void unsetReferenceLineMode();

    /**
     * Rotation, zoom and pan are doubles, and the interface fixes neither their units nor their
     * ranges.
     */
    double getRotationAngle();
    void setRotationAngle(double value);
    boolean isSetRotationAngle();
    void unsetRotationAngle();

    boolean isFlipVertical();
    void setFlipVertical(boolean value);
    boolean isSetFlipVertical();
    void unsetFlipVertical();

    double getRelativeZoomFactor();
    void setRelativeZoomFactor(double value);
    boolean isSetRelativeZoomFactor();
    void unsetRelativeZoomFactor();

    double getPanY();
    void setPanY(double value);
    boolean isSetPanY();
    void unsetPanY();

    double getPanX();
    void setPanX(double value);
    boolean isSetPanX();
    void unsetPanX();

}
