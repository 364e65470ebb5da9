/*
 * Callback told which modality was chosen; BodyPartDetailFilter uses it to rebuild its match
 * lists.
 */
package MelvaVo;

public abstract interface SelectionCallback
{
	public abstract void onSelect(NameFormatter modality);
}
