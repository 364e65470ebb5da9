package MelvaVo;

/**
 * A listener for the sort order of a nested view's inner tables (NestedInnerTableView hands each
 * one to every inner table). No caller asks it anything yet.
 */
public interface SortCriteria
{
}
