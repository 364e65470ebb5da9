/*
 * Event carrying a ProgressState from a ToolContext; isDone is true only for DONE.
 */
package MelvaVo;

import java.util.EventObject;

public class SeriesStateEvent extends EventObject
{
  private final ProgressState state;

  public SeriesStateEvent(ToolContext source, ProgressState state)
  {
    super(source);
    this.state = state;
  }

  public boolean isDone()
  {
    return state == ProgressState.DONE;
  }
}
