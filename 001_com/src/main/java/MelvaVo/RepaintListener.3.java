package MelvaVo;

/**
 * Callback run when an observed value changes, so the owner can redraw.
 */
public interface RepaintListener
{
	public abstract void onChanged();
}
