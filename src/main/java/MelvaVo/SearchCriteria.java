/*
 * Contract for a named search exposing its items and clause, refreshable on demand.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;

import java.util.List;

public interface SearchCriteria {
  public List getItems();

  public Clause getClause();

  public String getName();

  public void refresh();
}
