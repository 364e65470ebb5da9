/*
 * Holds the state behind a status bar as typed properties on a MapDataModel: progress state and
 * text, an error state, a pixel value readout, a status message and one icon per mouse button. The
 * constructor sets a starting value for every property. getProperties returns the same fixed list
 * of descriptors each time.
 */
package Viewer.Gui.Statusbar;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;

import javax.swing.Icon;

public class MainFrameStatusModel extends MapDataModel
{
    /**
     * Each descriptor pairs a value type with a name, and all ten pass null as the third argument.
     */
    public static final ModelProperty IndeterminateProgress = new ModelProperty(Boolean.class, "IndeterminateProgress", null);
    public static final ModelProperty ProgressValue = new ModelProperty(Integer.class, "ProgressValue", null);
    public static final ModelProperty ProgressText = new ModelProperty(String.class, "ProgressText", null);
    public static final ModelProperty ProgressToolTipText = new ModelProperty(String.class, "ProgressToolTipText", null);
    public static final ModelProperty Error = new ModelProperty(ErrorType.class, "Error", null);
    public static final ModelProperty PixelValue = new ModelProperty(String.class, "PixelValue", null);
    public static final ModelProperty StatusMessage = new ModelProperty(String.class, "StatusMessage", null);
    public static final ModelProperty LeftMouseIcon = new ModelProperty(Icon.class, "LeftMouseIcon", null);
    public static final ModelProperty MiddleMouseIcon = new ModelProperty(Icon.class, "MiddleMouseIcon", null);
    public static final ModelProperty RightMouseIcon = new ModelProperty(Icon.class, "RightMouseIcon", null);
    
    /**
     * Lists all ten descriptors; one declared above but left out here would not be returned by
     * getProperties.
     */
    private static final ImmutableList PROPERTIES = ImmutableList.of(IndeterminateProgress, ProgressValue,
            ProgressText, ProgressToolTipText, Error, PixelValue, StatusMessage, LeftMouseIcon, MiddleMouseIcon,
            RightMouseIcon);

    /**
     * Starts with no progress, zero value, empty strings, NO_ERRORS and null icons.
     */
    public MainFrameStatusModel() {
        setProperty(IndeterminateProgress, false);
        setProperty(ProgressValue, 0);
        setProperty(ProgressText, "");
        setProperty(ProgressToolTipText, "");
        setProperty(Error, ErrorType.NO_ERRORS);
        setProperty(PixelValue, "");
        setProperty(StatusMessage, "");
        setProperty(LeftMouseIcon, null);
        setProperty(MiddleMouseIcon, null);
        setProperty(RightMouseIcon, null);
    }
    
    @Override
    public Collection getProperties() {
        return PROPERTIES;
    }

    /**
     * The four states the Error property can hold.
     */
    public enum ErrorType
    {
      NO_ERRORS, CLEARED_ERRORS, UNREAD_ERRORS, READ_ERRORS
    }
}
