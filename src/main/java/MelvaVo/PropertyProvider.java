/*
 * Supplies two property lists, one immutable and one mutable, by name.
 */
package MelvaVo;

import java.util.List;

public interface PropertyProvider {
   List getImmutableProperties();

   List getMutableProperties();
}
