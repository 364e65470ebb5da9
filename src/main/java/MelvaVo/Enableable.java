/*
 * One query: whether the implementing object is currently enabled.
 */
package MelvaVo;

public interface Enableable {

    boolean isEnabled();
}
