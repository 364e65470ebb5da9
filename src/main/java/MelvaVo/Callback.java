/*
 * Single-method callback that hands a ConnectionInfo to its implementer.
 */
package MelvaVo;

public interface Callback{
    void handle(ConnectionInfo connectionInfo);
}
