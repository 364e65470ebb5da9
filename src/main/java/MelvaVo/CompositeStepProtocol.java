/*
 * Holds a non-empty ordered list of steps and, as an IntPoint, spans its first step's start and
 * end. Equality and hashing depend only on the step list.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.List;

public class CompositeStepProtocol implements IntPoint {

  private final List steps;

  public CompositeStepProtocol(List steps) {
    // Rejecting an empty list here is what keeps steps.get(0) in the accessors below from failing.
    if (steps.isEmpty()) {
      throw new IllegalArgumentException("Cannot create a CompositeStepProtocol with an empty list");
    }
    this.steps = CollectionUtilities.finalList(steps);
  }

  public List getSteps() {
    return steps;
  }

  public int getFirstStepStart() {
    // The first step must itself be an IntPoint; any other element type throws ClassCastException.
    return ((IntPoint)steps.get(0)).getX();
  }

  public int getFirstStepEnd() {
    return ((IntPoint)steps.get(0)).getY();
  }

  /**
   * As an IntPoint, the composite spans its first step.
   */
  @Override
  public int getX() {
    return getFirstStepStart();
  }

  @Override
  public int getY() {
    return getFirstStepEnd();
  }

  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash is derived only from the step list, matching equals, so equal composites hash
    // alike.
    result = prime * result + ((steps == null) ? 0 : steps.hashCode());
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    CompositeStepProtocol other = (CompositeStepProtocol)obj;
    if (steps == null) {
      if (other.steps != null) {
        return false;
      }
    } else if (!steps.equals(other.steps)) {
      return false;
    }
    return true;
  }
}
