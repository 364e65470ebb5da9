/*
 * Empty abstract base type; it declares no members or behaviour.
 */
package GuiUtilities.Util;

public abstract class MenuType {
}
