/*
 * Two progress states; SeriesStateEvent.isDone tests for DONE.
 */
package MelvaVo;

public enum ProgressState
{
  STARTED, DONE
}
