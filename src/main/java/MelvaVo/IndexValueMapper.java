/*
 * Converts in both directions between integer indices and double values.
 */
package MelvaVo;

public interface IndexValueMapper {
   double indexToValue(int index);

   int valueToIndex(double value);
}
