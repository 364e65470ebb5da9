/*
 * Gives prior items by kind as immutable lists, with one list holding all of them.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public interface PriorItemSource {
  ImmutableList getOrderItems();
  ImmutableList getReportItems();
  ImmutableList getImageItems();
  ImmutableList getSeriesItems();
  ImmutableList getAllItems();
}
