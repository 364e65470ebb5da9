/*
 * Narrows the series on offer to those named by the latest workflow item. A listener registered in
 * the constructor rebuilds a predicate from the series UIDs in each WorkflowItemEvent. A provider
 * registered with the same context hands that predicate out on request. The tool adds no menu or
 * toolbar items and ignores session changes.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.PredicateUtils;

import java.util.EventObject;
import java.util.List;

import javax.swing.JToolBar;

import org.apache.commons.collections.Predicate;

public class SeriesFilterTool
extends HelpView
{
  private final EventListener selectionListener = createSelectionListener();
  /**
   * Starts as accept-all, and goes back to accept-all whenever an event carries no UIDs.
   */
  private Predicate seriesFilter = PredicateUtils.TRUE;
  
  public SeriesFilterTool(HelpSource appContext)
  {
    super(appContext.getContext());
    appContext.addProvider(createFilterProvider());
    appContext.addEventListener(WorkflowItemEvent.class, this.selectionListener);
  }
  
  private EventListener createSelectionListener()
  {
    return new EventListener()
    {
      public void eventReceived(EventObject eventObject)
      {
        WorkflowItemEvent event = (WorkflowItemEvent)eventObject;
        SeriesFilterTool.this.updateFilter(event.getAction().getSeriesInstanceUids());
      }
    };
  }
  
  private PredicateSource createFilterProvider()
  {
    return new PredicateSource()
    {
      // Per-data-type filtering always accepts; only getPredicate reflects the current selection.
      public Predicate getPredicateFor(String dataType)
      {
        return PredicateUtils.TRUE;
      }
      
      public Predicate getPredicate()
      {
        return SeriesFilterTool.this.seriesFilter;
      }
    };
  }
  
  /**
   * A non-empty list yields a predicate that accepts a SeriesHeader only if its UID is in the
   * list; for example, UIDs [1.2] accept a header with UID 1.2 and reject one with 1.3. Objects
   * that are not SeriesHeader throw ClassCastException. The non-null check is enforced only when
   * assertions are enabled.
   */
  private void updateFilter(final List uids)
  {
    assert (uids != null);
    if (uids.isEmpty())
    {
      this.seriesFilter = PredicateUtils.TRUE;
      return;
    }
    this.seriesFilter = new Predicate()
    {
      public boolean evaluate(Object obj)
      {
        SeriesHeader header = (SeriesHeader)obj;
        String uid = header.getSeriesInstanceUid();
        return uids.contains(uid);
      }
    };
  }
  
  public boolean addMenuItems(MenuType category, MinimalMenuInterface menu)
  {
    return false;
  }
  
  public boolean addToolbarItems(ToolBarItem group, JToolBar toolbar)
  {
    return false;
  }
  
  public void onSessionChange(KeyBindingRegistry bindings) {}
}
