/*
 * Holds a changeable name and icon together with the PopupTable they belong to; only owner is
 * fixed after construction.
 */
package MelvaVo;

import javax.swing.Icon;

public class NamedIcon
{
    public String name;
    public Icon icon;
    public final PopupTable owner;

    public NamedIcon(final PopupTable table, final String s, final Icon i)
    {
        owner = table;
        name = s;
        icon = i;
    }
}
