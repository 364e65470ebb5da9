/*
 * Base class for viewer tools, built around a name, a cursor, an icon, a description and a
 * resolver. createHandler wraps the tool in a ToolCursorAdapter.
 */
package MelvaVo;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public abstract class ViewerTool
{

    public ViewerTool(String name)
    {
        this.name = name;
    }

    public abstract VersionResolver getResolver();

    public ViewerMouseTool createHandler()
    {
        return new ToolCursorAdapter(this);
    }

    public abstract Cursor getCursor();

    public String getName()
    {
        return name;
    }

    public abstract ImageIcon getIcon();

    public abstract String getDescription();

    @Override
    public String toString()
    {
        // Shows the name followed by the description in parentheses, for example "Zoom (Enlarge
        // image)".
        return (new StringBuilder()).append(name).append(" (").append(getDescription()).append(")").toString();
    }

    public String name;
}
