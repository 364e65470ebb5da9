/*
 * Supplies the item to paint for a given slider value index.
 */
package MelvaVo;

public interface SliderItemSource {
   SliderItem getItem(int index);
}
