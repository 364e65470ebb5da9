/*
 * Holds a set of DicomTagFilter objects and passes a list through each of them, feeding one
 * filter's output to the next.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;

/**
 * Applies a set of DicomTagFilter instances in turn, each one filtering the output of the previous
 * one.
 */
public class DicomFilterChain
{
  /**
   * This is a HashSet, so filters run in no defined order and an equal filter added twice is kept
   * once.
   */
  private final Set filters;
  
  public DicomFilterChain()
  {
    filters = new HashSet();
  }
  
  public void addFilter(DicomTagFilter dicomFilter)
  {
    filters.add(dicomFilter);
  }
  
  public void removeFilter(DicomTagFilter dicomFilter)
  {
    filters.remove(dicomFilter);
  }
  
  /**
   * With no filters the given list is returned as is. This overload calls filterByTag, and the one
   * below calls filter.
   */
  public ImmutableList filter(String tag, ImmutableList list)
    throws DicomException
  {
    ImmutableList returnValue = list;
    for (Object o : filters) {
      DicomTagFilter dicomFilter = (DicomTagFilter)o;
      returnValue = dicomFilter.filterByTag(tag, returnValue);
    }
    return returnValue;
  }
  
  public ImmutableList filter(ImmutableList list)
    throws DicomException
  {
    ImmutableList returnValue = list;
    for (Object o : filters) {
      DicomTagFilter dicomFilter = (DicomTagFilter)o;
      returnValue = dicomFilter.filter(returnValue);
    }
    return returnValue;
  }
}
