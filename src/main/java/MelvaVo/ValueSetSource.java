/*
 * A contract for any object that supplies a raw Set of values.
 */
package MelvaVo;

import java.util.Set;

public interface ValueSetSource {

    public abstract Set getValues();

}
