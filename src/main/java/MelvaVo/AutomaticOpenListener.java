/*
 * Callback through which CernerVdiIntegration.setAutomaticOpenValue hands a new automatic-open
 * flag to one registered receiver.
 */
package MelvaVo;

public interface AutomaticOpenListener {
    void onAutomaticOpenChanged(boolean value);
}
