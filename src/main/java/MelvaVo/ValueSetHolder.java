/*
 * Implements ValueSetSource by returning the same Set instance it was constructed with, without
 * copying it.
 */
package MelvaVo;

import java.util.Set;

public final class ValueSetHolder implements ValueSetSource {

    private final Set values;
    
    public ValueSetHolder(Set values) {
        super();
        this.values = values;
    }

    @Override
    public final Set getValues() {
        return (values);
    }
}
