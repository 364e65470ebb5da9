package GuiUtilities.Util.RadialMenu;

import java.awt.Point;

/**
 * The selection of a Pie menu element.
 * 
 *
 */
public class PieMenuSelection {

	/**
	 * No selection
	 */
	public static final PieMenuSelection NO_SELECTION = new PieMenuSelection(null);

	/**
	 * Selection that closes the menu.
	 */
	public static final PieMenuSelection CLOSE_SELECTED = new PieMenuSelection(null);

	/**
	 * The selected item or <code>null</code>.
	 */
	private final PieMenuElement mSelectedElement;

	/**
	 * Creates a new pie menu element. <code>null</code> for the parameter
	 * means no element is selected.
	 * 
	 * @param selectedElement
	 */
	public PieMenuSelection(PieMenuElement selectedElement) {
		// A null element means nothing is selected; the two constants are told apart only by
		// identity.
		mSelectedElement = selectedElement;
	}
	
	/**
	 * get the item that is selected in the pie menu
	 * 
	 * @return the selected item
	 */
	public PieMenuElement getSelectedItem() {
		return mSelectedElement;
	}

	/**
	 * See if the current element if a pie menu in the that will open into a pie submenu
	 * 
	 * @return true if the selected element is a pie menu
	 */
	public boolean isOpenSubmenuSelected() {
		// Only submenus count; a plain item never opens one.
		return getSelectedItem() != null && getSelectedItem().isPieMenu();
	}

	/**
	 * render the string properly
	 */
	@Override
	public String toString() {
		// Identity checks come first because both constants hold null and would otherwise fail
		// below.
		if (this == NO_SELECTION) {
			return "NO_SELECTION";
		}
		if (this == CLOSE_SELECTED) {
			return "CLOSE_SELECTED";
		}
		// Throws for any other selection built with a null element.
		return getSelectedItem().toString();
	}

	/**
	 * See if to items are the same
	 * 
	 * @param first
	 * @param second
	 * @return true if both selections select the same element
	 */
	public static boolean sameSelection(PieMenuSelection first, PieMenuSelection second) {
		if (first == null) {
			return second == null;
		}
		// The constants match only themselves, never each other or another null selection.
		if (first == NO_SELECTION) {
			return second == NO_SELECTION;
		}
		if (first == CLOSE_SELECTED) {
			return second == CLOSE_SELECTED;
		}
		// Two distinct null selections match each other; a null second argument never matches.
		if (second == null) {
			return false;
		}
		if (first.getSelectedItem() == null) {
			return second.getSelectedItem() == null;
		}
		// Relies on element equals, so two items with the same text and command count as the same
		// selection.
		return first.getSelectedItem().equals(second.getSelectedItem());
	}

	/**
	 * Selects menu item for a component. {@link PieMenuSelection}.
	 * 
	 *
	 */
	public interface PieMenuSelector {
		/**
		 * Get the item at the <code>point</code>.
		 * 
		 * @param point Point, in component coordinates, of the selection.
		 * @return a selection of the pie menu.
		 */
		public PieMenuSelection selectionAtPoint(final Point point);
	}
}
