package com.syrobex.lib.desktoputilities.audio;

/**
 * An undo infrastructure.
 * There is always one element available which is considered the top of the stack.
 *
 * It may be more natural to implement the standard redo infrastructure whereby there
 * is always a 'next' element which can be the 'redo' option.
 */
public interface Undoable {
	/**
	 * Push the new element onto the top of the undo stack.
	 * @param element the element to push onto the stack.
	 */
	public void push(Object element);

	/**
	 * Undo the last item.
	 * @return the last pushed element or null if there are no more elements.
	 */
	public Object pop();

	/**
	 * Return the number of elements that can be popped.
	 * @return the number of elements that can be popped.
	 */
	public int getUndoCount();

	/**
	 * Remove all items from the undo stack.
	 * Makes sure that all potentially unused resources are freed etc,
	 */
	public void clearUndo();

}
