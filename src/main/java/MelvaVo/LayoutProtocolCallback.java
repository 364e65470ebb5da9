/*
 * Callback that receives a layout protocol; saveDefaultLayoutProtocol calls it after writing its
 * values.
 */
package MelvaVo;

public interface LayoutProtocolCallback
{
    void handle(final LayoutProtocol layoutProtocol);
}
