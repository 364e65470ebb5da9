/*
 * Contract for an identified collection exposing its keys and size.
 */
package MelvaVo;

import java.util.Set;

public interface KeyedSet extends Identified {
  int getCount();

  Set getKeys();

  boolean isEmpty();

  @Override
  int hashCode();

  @Override
  boolean equals(Object obj);
}
