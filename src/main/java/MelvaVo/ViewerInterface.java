package MelvaVo;

/**
 * Marker interface for viewer frames.
 */
public
interface ViewerInterface
    extends ManagedWindow
{
}
