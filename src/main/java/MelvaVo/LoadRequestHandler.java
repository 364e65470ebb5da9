package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.List;

/**
 * Routes both load and compare requests to PresentationStateSeriesLoader. They differ only in the flag: false for
 * load, true for compare.
 */
public class LoadRequestHandler   implements ViewerLoader
{
  private final PresentationStateManager source;
  
  public LoadRequestHandler(PresentationStateManager source)
  {
    this.source = source;
  }
  
  @Override
  public Cancellable load(Viewer context, LoadRequestType type, List identifiers, List viewMatchList)
  {
    return loadSeries(identifiers, false);
  }
  
  @Override
  public Cancellable load(Viewer context, List identifiers, List viewMatchList)
  {
    return loadSeries(identifiers, true);
  }
  
  private Cancellable loadSeries(List identifiers, boolean compareActiveOrLoadNewMode)
  {
    return  PresentationStateSeriesLoader.startLoading(source, identifiers, compareActiveOrLoadNewMode);
  }
}
