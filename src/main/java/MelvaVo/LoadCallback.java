/*
 * Called with the loaded series and incomplete viewers, or with the load errors.
 */
package MelvaVo;

import java.util.List;

public abstract interface LoadCallback
{
  public abstract void onLoaded(List loadedSeries, List incompleteViewers);
  
  public abstract void onFailed(List errors);
}
