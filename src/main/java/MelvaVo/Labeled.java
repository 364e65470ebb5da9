/*
 * Declares one method, getLabel, for objects that supply a text label.
 */
package MelvaVo;

public interface Labeled {
    String getLabel();
}
