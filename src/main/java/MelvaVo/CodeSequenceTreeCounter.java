/*
 * Walks a tree once and counts how often each code sequence occurs. Every CadSingleImageFinding
 * group is counted and not descended into. A RenderingIntentSequence axis is counted and pruned
 * only when it is MassWithCalcifications; any other axis is descended into. The static
 * shouldDescend builds a fresh counter per call, so separate counts never mix.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Counts the occurrences of code sequences in a tree.
 */
public class CodeSequenceTreeCounter extends ElementTreeWalker {
  /**
   * Keys are compared by reference, matching the == test below; two equal but distinct
   * CodeSequence instances are counted as separate keys.
   */
  private final Map counts = new IdentityHashMap<>();
  static public Map shouldDescend(TreeNode tree) {
    CodeSequenceTreeCounter counter = new CodeSequenceTreeCounter();
    counter.walk(tree);
    // A tree with nothing counted gives an empty map.
    return CollectionUtilities.finalMap(counter.counts);
  }
  
  @Override
  public boolean shouldDescendGroup(CadSingleImageFinding group) {
    incrementCount(group.getCodeSequence());
    // Returning false stops the walk below the group, so sequences nested inside it are not
    // counted.
    return false;
  }
  @Override
  public boolean shouldDescendAxis(RenderingIntentSequence axis) {
    CodeSequence sequence = axis.getCodeSequence();
    if (CodeSequences.MassWithCalcifications == sequence) {
      incrementCount(sequence);
      return false;
    }
    return true;
  }
  private void incrementCount(CodeSequence sequence) {
    Integer count = (Integer)counts.get(sequence);
    // The first sighting stores 1; a third sighting of the same instance reads 2 and stores 3.
    int i = (count == null) ? 1 : count.intValue() + 1;
    counts.put(sequence, i);
  }
}
