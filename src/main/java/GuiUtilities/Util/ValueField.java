package GuiUtilities.Util;

import javax.swing.JComponent;

//-----------------------------------------------------------------------------
/**
 * A field that displays and edits a text value.
 */
//-----------------------------------------------------------------------------
public interface ValueField
{
    // Returns display component.
    public JComponent getComponent();

    // Returns field text.
    public String getText();

    /**
     * Replaces the displayed text.
     */
    public void setText(String text);

    /**
     * Turns editing of the field on or off.
     */
    public void setEnabled(boolean state);
}
