package GuiUtilities.Util.RadialMenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Listens for mouse activity and shows submenus of a specified
 * parent pie menu.
 * 
 *
 */
public class PieMenuMouseListener implements MouseListener, MouseMotionListener {

	/**
	 * The pie menu.
	 */
	private final PieMenu mPieMenu;

	/**
	 * selects the items
	 */
	private final PieMenuSelection.PieMenuSelector mSelector;

	/**
	 * The current selection (can be a menu item or a sub slice of it if the
	 * submenu becomes visible).
	 */
	private PieMenuSelection mCurrentSelection = PieMenuSelection.CLOSE_SELECTED;

	/**
	 * If <code>true</code> we have just now got an invisible event from a
	 * previously shown submenu. In this case we want to ignore the mouse
	 * movement right after closing the submenu which went back to the parent
	 * menu item.
	 */
	private boolean mFlagJustClosedSubmenu;

	/**
	 * If no submenu is currently displayed, this timer controls the time to
	 * wait after mouse over before the submenu is being shown.
	 */
	private ShowSubmenuTimer mSubmenuTimer;

	/**
	 * The submenu that is shown or otherwise selected but not shown yet (due to
	 * the wait time of the submenu timer).
	 */
	private PieMenu mSelectedSubmenu;

	/**
	 * The submenu that was previously selected. Note that this value is only
	 * relevant if its parent item is selected and
	 * <code>mFlagJustClosedSubmenu</code> is still <code>true</code>). It is
	 * used to determine whether someone 'dragged' a previously closed submenu
	 * over its parent item and "wants to reopen it".
	 */
	public PieMenu mPreviousSubmenu;

	
	/**
	 * Creates a mouse listener for the given pie menu. Thsi listens to a mouse event and
	 * forwards them to the pie menu.
	 * 
	 * @param pieMenu
	 *            this pies
	 * @param selector
	 *            turns a point inside a component int a selected item from the
	 *            component
	 */
	public PieMenuMouseListener(PieMenu pieMenu, PieMenuSelection.PieMenuSelector selector) {
		mPieMenu = pieMenu;
		mSelector = selector;
	}

	
	@Override
	public final void mousePressed(MouseEvent event) {
		// Do nothing. This would interfere with 'drag-menu-activation'.
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		// Possibly change selection.
		changeSelection(mSelector.selectionAtPoint(event.getPoint()));
		
		//don't let this one pie menu leave the menu open and
		//don't want to fire off actions that would call the flag 
		if (mCurrentSelection == PieMenuSelection.CLOSE_SELECTED){
			//if this is the top of the pie close them all
			if (mPieMenu.isRootPieMenu() ){
				mPieMenu.hideAll();
				//make sure to clear the previous menu because we did a hideall
				mPreviousSubmenu = null;
			}
			else{
				mPieMenu.hide();
				//make sure to clear the previous menu because we did a hide
				mPreviousSubmenu = null;
			}
		}
		else if(mCurrentSelection.getSelectedItem() instanceof PieMenuItem){
			// A plain item fires its action; everything else falls through to opening a submenu at
			// once.
			executeMenuItemAction(mCurrentSelection.getSelectedItem());
			//make sure to clear the previous menu because we did an fire
			mPreviousSubmenu = null;
		}
		// Show submenu (if applicable).
		else{
			maybeShowPieSubmenu(event.getX(), event.getY(), true);
		}
	}
	
	

	
	/**
	 * Execute the action of the current selected <code>menuItem</code>.
	 */
	private void executeMenuItemAction(PieMenuElement selectedItem) {
		// Disabled items and submenus are ignored, so releasing on them leaves the menus open.
		if (selectedItem.isPieMenu() || !selectedItem.isEnabled()) {
			// Can't execute this element.
			return;
		}

		PieMenuItem menuItem = (PieMenuItem) selectedItem;

		// Hide all menus.
		mPieMenu.hideAll();

		// Use the root menu (or the parent menu of a submenu) as the source of the action.
		PieMenu actionSource = (mPieMenu.isRootPieMenu() ? mPieMenu : mPieMenu.getParentMenu());

		// Menus are hidden before the action runs, so the action sees the menu already closed.
		menuItem.fireActionPerformed(new ActionEvent(actionSource, ActionEvent.ACTION_PERFORMED, menuItem
				.getElementCommand()));
	}

	@Override
	public final void mouseDragged(MouseEvent event) {
		// Possibly change selection.
		final boolean changedSelection = changeSelection(mSelector.selectionAtPoint(event.getPoint()));

		// Update location of the timer (if pending), so that when it is
		// finally fired, the submenu will be shown where it should.
		final Point location = mPieMenu.getLocation();
		// Timer wants screen-relative coordinates, so the menu location is added to the
		// component-relative mouse point.
		updateShowLocation(event.getX() + location.x, event.getY() + location.y);

		// Eventually show or hide submenu.
		if (changedSelection) {
			// Submenu scheduling only happens on a real selection change, so jitter inside one
			// slice does not restart the delay.
			maybeShowPieSubmenu(event.getX(), event.getY(), false);
		}
	}

	/**
	 * Update show showLocation for the submenu.
	 */
	public void updateShowLocation(int x, int y) {
		if (getSubmenuTimer() != null) {
			getSubmenuTimer().setShowLocation(x, y);
		}
	}

	private void abortSubmenu() {
		// Stop timer for submenu show delay.
		if (getSubmenuTimer() != null) {
			getSubmenuTimer().abort();
		}
		// Clearing the timer lets maybeShowPieSubmenu start a new one; it refuses while any timer
		// is set.
		setSubmenuTimer(null);

		// Set selected submenu to null.
		setSelectedSubmenu(null);
	}

	/**
	 * Changes selection.
	 * 
	 * @return Returns <code>true</code> if selection has been changed (and
	 *         not left intact).
	 */
	private boolean changeSelection(PieMenuSelection newSelection) {
		// Check the value of selection IS' that of previous submenu (mouse
		// drag to reopen a recently closed submenu)
		if (isFlagJustClosedSubmenu() && newSelection.getSelectedItem() == mPreviousSubmenu && newSelection.isOpenSubmenuSelected()) {
			// The mouse came back from the just closed submenu onto its
			// parent item. Do nothing.
			return false;
		}
		// The flag only suppresses the first move after a submenu closes; any other selection
		// clears it.
		setFlagJustClosedSubmenu(false);

		// Do not invalidate on the same selection.
		if (PieMenuSelection.sameSelection(newSelection, mCurrentSelection)) {
			return false;
		}

		// Don't pretend the previous mouse moved over a submenu. If we really
		// repeat selection and cross a submenu, we'll make the previous fellow
		// visible again.
		mPreviousSubmenu = null;

		/*
		 * Abort any pending time requests and currently selected submenu This
		 * needs to be taken care of FIRST because
		 * mPieMenu.changeSelection() may trigger some re-painting that would
		 * make the submenu selected again if we continue to poll mouse over
		 * events.
		 */
		abortSubmenu();

		// Assign and fire
		mCurrentSelection = newSelection;
		// The listener's copy and the menu's copy are kept in step; both must change together.
		mPieMenu.changeSelection(newSelection);
		return true;
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
		mouseDragged(event);
	}

	@Override
	public final void mouseExited(MouseEvent event) {
		// If we have any visible submenu, keep the current selection.
		if (mSelectedSubmenu != null && mSelectedSubmenu.isShowing()) {
			// Leaving the menu toward a visible submenu must not drop the selection that keeps it
			// open.
			return;
		}
		//kill the submenu timer if we left the containing area.
		if(mSelectedSubmenu != null && !mSelectedSubmenu.isShowing() ){
			abortSubmenu();
		}
		// Anything else resets to no selection, so a later re-entry starts fresh.
		mPreviousSubmenu = null;
		mCurrentSelection = PieMenuSelection.NO_SELECTION;
		mPieMenu.changeSelection(PieMenuSelection.NO_SELECTION);

	}

	/**
	 * Show submenu on 'submenu' item.
	 * 
	 * @param newX x of the mouse relative to the pie menu
	 * @param newY y of the mouse relative to the pie menu
	 * @param force true to show the submenu without delay
	 */
	private boolean maybeShowPieSubmenu(final int newX, final int newY, boolean force) {
		// Do not interface with currently not visible selection.
		if (!mCurrentSelection.isOpenSubmenuSelected()) {
			return false;
		}

		// Do not interface with an active timer.
		if (getSubmenuTimer() != null) {
			return false;
		}

		// Is this valid?
		PieMenuElement selectedItem = mCurrentSelection.getSelectedItem();
		if (selectedItem == null || !selectedItem.isPieMenu()) {
			return false;
		}

		// Is it visible?
		PieMenu submenu = (PieMenu) selectedItem;
		if (submenu.isShowing()) {
			return false;
		}

		// Assign selected submenu in order to selection a potential mouse
		// release event.
		setSelectedSubmenu(submenu);

		// Set the timer task.
		int x = newX + mPieMenu.getLocation().x;
		int y = newY + mPieMenu.getLocation().y;
		final ShowSubmenuTimer timer;
		if (force) {
			// Force gives a zero delay so a release opens the submenu immediately; drags use the
			// timer's default delay.
			timer = new ShowSubmenuTimer(submenu, x, y, 0L, createSubPieMenuListener());
		} else {
			timer = new ShowSubmenuTimer(submenu, x, y, createSubPieMenuListener());
		}
		setSubmenuTimer(timer);
		getSubmenuTimer().start();
		return true;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// Ignore enter for now.
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// Ignore click.
	}

	private PieMenuPopupListener createSubPieMenuListener() {
		return new PieMenuPopupListener() {

			@Override
			public void pieMenuBecomesVisible(PieMenu source) {
				// pieMenu is now visible.
			}

			@Override
			public void pieMenuBecomesInvisible(PieMenu source) {

				// Notify the selection has changed now.
				setFlagJustClosedSubmenu(true);
				// Remembering the closed submenu lets changeSelection ignore the mouse returning
				// onto its parent slice.
				mPreviousSubmenu = getSelectedSubmenu();
				setSelectedSubmenu(null);
				setSubmenuTimer(null);
				// Selection is cleared so the parent item does not stay highlighted after its
				// submenu closes.
				mCurrentSelection = PieMenuSelection.NO_SELECTION;
				mPieMenu.changeSelection(PieMenuSelection.NO_SELECTION);
			}
		};
	}

	/**
	 * Once a selected submenu had been closed, this flag will set to
	 * <code>true</code>. This enables us to detect if a user wants to force
	 * open a parent submenu.
	 */
	private boolean isFlagJustClosedSubmenu() {
		return mFlagJustClosedSubmenu;
	}

	/**
	 * Once a selected submenu had been closed, this flag will set to
	 * <code>true</code>. This enables us to detect if a user wants to force
	 * open a parent submenu.
	 */
	private void setFlagJustClosedSubmenu(boolean flagReselected) {
		mFlagJustClosedSubmenu = flagReselected;
	}

	private ShowSubmenuTimer getSubmenuTimer() {
		return mSubmenuTimer;
	}

	private void setSubmenuTimer(ShowSubmenuTimer submenuTimer) {
		mSubmenuTimer = submenuTimer;
	}

	private PieMenu getSelectedSubmenu() {
		return mSelectedSubmenu;
	}

	private void setSelectedSubmenu(PieMenu selectedSubmenu) {
		mSelectedSubmenu = selectedSubmenu;
	}
}
