/*
 * A ViewerFailure subtype that only passes its message to the superclass.
 */
package MelvaVo;

public class NamedEntity extends ViewerFailure {
    public NamedEntity(String message) {
        super(message);
    }
}
