/*
 * A callback that receives a ValueLookup through its single handle method.
 */
package MelvaVo;

public interface ValueHandler
{
    void handle(ValueLookup i);
}
