/*
 * Toolbar categories passed to views when they add toolbar items.
 */
package MelvaVo;

public enum ToolBarItem
{
	MOUSE_MODE,
	MOUSE_MODE_STACKING_WL,
	EDITORS,
	MARKUP,
	CROSS_REFERENCE,
	STACKING,
	VIEW3D,
	LAYOUT,
	OVERLAY,
	MANIPULATION,
	PACS,
	RIS,
	PACS_SEARCH,
	INVERT_BUTTON
}
