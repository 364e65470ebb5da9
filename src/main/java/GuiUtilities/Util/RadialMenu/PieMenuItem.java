package GuiUtilities.Util.RadialMenu;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * this class represents a an item in a radial menu and
 * calls an action when selected
 * 
 *
 */
public class PieMenuItem implements PieMenuElement {


	private final ImageIcon mIcon;
	private final ImageIcon mDisableIcon;
	private final Action mAction;
	private boolean mIsPrimary = false;
	private PieMenu mParent;

	/**
	 * the key for the disable version of the image
	 */
	public static final String DISABLE_ICON = "disable icon";
	
	/**
	 * create an item with the icon being the small icon
	 * @param action this is the action that will be executed
	 */
	public PieMenuItem(Action action){
		// The icon is read once here, so a SMALL_ICON put on the action later is not picked up;
		// the cast fails if the value is not an ImageIcon.
		if (action.getValue(Action.SMALL_ICON)!=null){
			mIcon = (ImageIcon)action.getValue(Action.SMALL_ICON);
		}
		else{
			mIcon = null;
		}
		// With no DISABLE_ICON value, a disabled item renders with a null icon.
		if (action.getValue(DISABLE_ICON)!=null){
			mDisableIcon = (ImageIcon)action.getValue(DISABLE_ICON);
		}
		else{
			mDisableIcon = null;
		}
		
		mAction = action;
	}
	
	/**
	 * just like <link>javax.swing.AbstractButton#fireActionPerformed(ActionEvent)</link>
	 * @param actionEvent
	 */
	public void fireActionPerformed(ActionEvent actionEvent) {
	      // Toggle actions carry a Boolean under SELECTED_KEY; flipping it before actionPerformed
	      // lets the action read its new state. Actions without that key are fired unchanged.
	      Object cmd = mAction.getValue(Action.SELECTED_KEY);
	        if (cmd != null) {
	        	mAction.putValue(Action.SELECTED_KEY,!((Boolean)cmd));
	        }
	        mAction.actionPerformed(actionEvent);
	}
	
	public String getElementCommand() {
		return (String)mAction.getValue(Action.ACTION_COMMAND_KEY);
	}

	@Override
	public boolean isEnabled() {
		return mAction.isEnabled();
	}

	@Override
	public ImageIcon getElementIcon() {
		// Enabled state is read on each call, so the icon follows the action live rather than the
		// state at construction.
		if (mAction.isEnabled()){
			return mIcon;
		}
		else{
			return mDisableIcon;
		}
	}

	@Override
	public String getElementText() {
		return (String)mAction.getValue(Action.NAME);
	}
	
	/**
	 * get the tooltip text for the menu item
	 */
	@Override
	public String getElementTooltipText(){
		return (String)mAction.getValue(Action.SHORT_DESCRIPTION);
	}

	@Override
	public boolean isPieMenu() {
		return false;
	}

	@Override
	public boolean isPrimary() {
		return mIsPrimary;
	}

	/**
	 * change if this is a primary pie element
	 * @param mIsPrimary true for yes, false for no
	 */
	public void setPrimary(boolean mIsPrimary) {
		this.mIsPrimary = mIsPrimary;
	}

	@Override
	public int getSubSliceCount() {
		// A plain item always occupies exactly one slice.
		return 1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List getPrimaryItems() {
		// An item is its own only primary item, so callers can treat items and menus alike.
		return Collections.singletonList(this);
	}

	@Override
	public PieMenu getParentMenu() {
		return mParent;
	}

	@Override
	public void setParentMenu(PieMenu parent) {
		mParent = parent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash uses the same two fields as equals (name and action command), so two items with
		// equal text and command collide and compare equal even with different actions.
		result = prime * result + ((getElementText() == null) ? 0 : getElementText().hashCode());
		result = prime * result + ((getElementCommand() == null) ? 0 : getElementCommand().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PieMenuItem))
			return false;
		final PieMenuItem other = (PieMenuItem) obj;
		if (getElementText() == null) {
			if (other.getElementText() != null)
				return false;
		} else if (!getElementText().equals(other.getElementText()))
			return false;
		if (getElementCommand() == null) {
			if (other.getElementCommand() != null)
				return false;
		} else if (!getElementCommand().equals(other.getElementCommand()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// May return null when the action has no NAME.
		return getElementText();
	}
	
}
