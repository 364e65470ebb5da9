package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * StudyLoader ignores both calls after dispose. onSeriesChanged must arrive on the event thread.
 */
public abstract interface ResultListener
{
  public abstract void onSeriesChanged(ImmutableList paramImmutableList);
  
  public abstract void onSettingsChanged(ImmutableSet setdata, LoadStatus loadstatus);
}
