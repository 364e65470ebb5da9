/*
 * Renders a worklist-order-state cell as a centred icon with the state's description as tooltip. A
 * predicate chosen at construction decides, state by state, whether the icon is drawn. The
 * no-argument constructor draws the icon for every state, and noRenderOrderStatePredicate builds a
 * predicate that hides the icon for one chosen state.
 */
package com.syrobex.rwl.todo.table.renderers;

import com.google.common.base.Predicate;
import com.syrobex.rwl.util.WorklistOrderState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class StateCellRenderer extends DefaultTableCellRenderer {
	private static final Predicate<WorklistOrderState> ALWAYS_RENDER_ICON = new Predicate<WorklistOrderState>() {
		public boolean apply(WorklistOrderState worklistOrderState) {
			return true;
		}
	};

	/**
	 * This predicate is consulted for each rendered cell; a false result leaves the cell with its
	 * tooltip but no icon.
	 */
	private final Predicate<WorklistOrderState> mRenderOrderStateIconPredicate;

	public StateCellRenderer() {
		this(ALWAYS_RENDER_ICON);
	}

	public StateCellRenderer(Predicate<WorklistOrderState> renderOrderStateIconPredicate) {
		mRenderOrderStateIconPredicate = renderOrderStateIconPredicate;
	}

    public Component getTableCellRendererComponent(JTable table, Object value, 
    			boolean isSelected, boolean hasFocus, int row, int column) {

    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	
    	setText(""); //$NON-NLS-1$
    	setHorizontalAlignment(SwingConstants.CENTER);

    	WorklistOrderState state = (WorklistOrderState)value;
		setToolTipText(state.getDescription());
    	// The icon is set to null explicitly when the predicate rejects the state, because the
    	// reused renderer would otherwise keep the previous cell's icon.
    	setIcon(mRenderOrderStateIconPredicate.apply(state) ? state.getIcon() : null);
		return this;
    }

	/**
	 * The predicate compares states by identity (!=), not equals. For example, with
	 * noRenderOrderStatePredicate(s), cells holding that exact instance s show only the tooltip,
	 * while every other state shows its icon.
	 */
	public static Predicate<WorklistOrderState> noRenderOrderStatePredicate(final WorklistOrderState noRenderOrderState) {
	    return new Predicate<WorklistOrderState>() {
			public boolean apply(WorklistOrderState worklistOrderState) {
				return worklistOrderState != noRenderOrderState;
			}
		};
	}
}
