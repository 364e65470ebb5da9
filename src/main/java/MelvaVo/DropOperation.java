/*
 * Operations on selectable panels: check or perform a swap between two, or remove one.
 */
package MelvaVo;

public interface DropOperation {
	public String canSwap(SelectablePanel selectablePanel, SelectablePanel target2);

	public void swap(SelectablePanel selectablePanel, SelectablePanel target2);

	public void remove(SelectablePanel selectablePanel);
}
