package MelvaVo;

/**
 * Exposes a primary protocol source and a secondary view event listener.
 */
public interface ViewerServices
{
	public ProtocolSource getPrimary();

	public ViewEventListener getSecondary();
}
