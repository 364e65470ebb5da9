/*
 * Adds "Delete cached series" and "Delete cached studies" items to search-result popup menus, and
 * deletes selected series from the local cache. Each item gets a popup listener that re-reads the
 * current selection from the search pane every time the menu opens. The item is enabled only when
 * the repository is writable and at least one selected group has a local copy. The series item
 * goes through deleteSeries to confirmAndDelete, which warns before removing series held only
 * locally and then walks the groups inside a Callable passed to CallableUtilities.execute. The
 * studies item hands off to CacheDeleteStudiesListener. A selection is a list of groups, and each
 * group is a list of DataModel objects.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Transformer;

public class CacheDeleteMenus
{
   /**
    * Shared, stateless transformer that maps a DataModel to its SeriesInstanceUID property; any
    * other object type causes a ClassCastException.
    */
   private static Transformer seriesUidTransformer =
      new Transformer()
      {
         @Override
         public Object transform(
            final Object object)
         {
            return ((DataModel)object).getProperty(DicomAttribute.SeriesInstanceUID);
         }
      };

   /**
    * Appends a separator and the series delete item to the menu. The enable listener is attached
    * to the item's parent popup, so it must be registered after popupMenu.add, which makes
    * popupMenu that parent. The item starts enabled and is only adjusted when the popup is shown.
    */
   public static void addDeleteSeriesItem(final JPopupMenu popupMenu,
                                          final ProtocolRepository repository)
   {
      final ActionListener l =
         new ActionListener()
         {
            @Override
            public void actionPerformed(
               final ActionEvent e)
            {
               // An event that does not come from a search pane does nothing.
               final DetailPanelData pane = SearchUtilities.findSearchPane(e);
               if ( pane == null )
               {
                  return;
               }
               deleteSeries(pane, getSeriesSelection(e).getGroups(), repository);
            }
         };
      popupMenu.addSeparator();
      final JMenuItem item = new JMenuItem("Delete cached series", IconLoader.getIcon("local_delete.png"));
      item.addActionListener(l);
      popupMenu.add(item);
      getParentPopupMenu(item).addPopupMenuListener(createEnableListener(item, false, repository));
   }

   private static void confirmAndDelete(final DetailPanelData pane, final List seriesList, final ProtocolRepository repository)
   {
      // A read-only session deletes nothing, not even the confirmation dialog.
      if ( repository.isReadOnly() )
      {
         return;
      }
      // Only groups whose local status is LOCAL are counted; groups with status BOTH still exist
      // remotely, so they need no warning.
      final int remoteCount = countUnavailable(seriesList, repository);
      if ( remoteCount != 0 )
      {
         // Example: with 3 selected groups of which 1 is local-only, the text starts "One or more
         // of the"; with 3 of 3 it starts "The".
         final String plural = (remoteCount != seriesList.size()) ? "One or more of the" : "The";
         final int userPrompt = MultiMonitorOptionDialog.showConfirmDialog(pane,
               plural + " selected series are not available on any of "
               + "the searched \nremote data sources, so you may not be able to view it again."
               + "\n\nAre you sure you want to delete them from your local cache?",
               "Deletion Confirmation", JOptionPane.YES_NO_OPTION);
         // 0 is treated as Yes (JOptionPane.YES_OPTION); any other result returns and leaves the
         // cache untouched.
         if ( userPrompt != 0 )
         {
            return;
         }
      }
      CallableUtilities.execute(
            new Callable()
            {
               @Override
               public Object call() throws Exception
               {
                  for ( Iterator seriesIter = seriesList.iterator(); seriesIter.hasNext();)
                  {
                     final List series = (List)seriesIter.next();
                     // An empty group has no model to read UIDs from, and a group without a local
                     // copy has nothing to delete, so both are skipped.
                     if ( series.isEmpty() || !CacheDeleteMenus.isDeletable(series) )
                     {
                        continue;
                     }
                     // The first model stands for the whole group, and its series and study UIDs
                     // identify what is checked.
                     final DataModel firstSeries = (DataModel)series.get(0);
                     final String seriesUid = (String)firstSeries.getProperty(DicomAttribute.SeriesInstanceUID);
                     final String studyUid = (String)firstSeries.getProperty(DicomAttribute.StudyInstanceUID);
                     try
                     {
                        if ( !AppPaths.isLocked(studyUid, seriesUid) )
                        {
                           Log.warning("Could not delete series because someone has a lock on it: " + seriesUid);
                           continue;
                        }
                        pane.repaint();
                     }
                     catch ( final IOException ioe )
                     {
                        // An IOException on one series is logged, and the loop goes on with the
                        // remaining groups.
                        Log.exception("Could not delete series because of an IOException: " + seriesUid, ioe);
                     }
                  }
                  return null;
               }
            }, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
   }

   public static boolean canDeleteSeries(final List seriesSet, final ProtocolRepository repository)
   {
      return hasDeletableSeries(seriesSet, repository);
   }

   /**
    * Takes a single group and, unlike canDeleteSeries, ignores the repository's read-only flag.
    */
   public static boolean isDeletable(final List seriesSet)
   {
      return isDeletableSeries(seriesSet);
   }

   public static void deleteSeries(final DetailPanelData pane, final List seriesList, final ProtocolRepository repository)
   {
      confirmAndDelete(pane, seriesList, repository);
   }

   public static void addDeleteStudiesItem(final JPopupMenu popupMenu, final ProtocolRepository repository)
   {
      final CacheDeleteStudiesListener deleteStudiesListener =
         new CacheDeleteStudiesListener(repository);
      popupMenu.addSeparator();
      final JMenuItem item = new JMenuItem("Delete cached studies", IconLoader.getIcon("local_delete.png"));
      item.addActionListener(deleteStudiesListener);
      popupMenu.add(item);
      getParentPopupMenu(item).addPopupMenuListener(createEnableListener(item, true, repository));
   }

   /**
    * A group counts as deletable when its status against the local database item is LOCAL or BOTH,
    * that is, whenever a local copy exists.
    */
   private static boolean isDeletableSeries(final List seriesSet)
   {
      final SeriesLocator dataSet = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
      final TransferStatus transferStatus = SearchUtilities.computeStatusForKey(dataSet, seriesSet, true);
      return (transferStatus == TransferStatus.LOCAL) || (transferStatus == TransferStatus.BOTH);
   }

   /**
    * Returns false for a read-only repository or an empty list. Otherwise it returns true as soon
    * as one group has a local copy, without checking the rest.
    */
   private static boolean hasDeletableSeries(final List seriesList, final ProtocolRepository repository)
   {
      if ( repository.isReadOnly() )
      {
         return false;
      }
      for ( Iterator seriesIter = seriesList.iterator(); seriesIter.hasNext();)
      {
         final List series = (List)seriesIter.next();
         if ( isDeletableSeries(series) )
         {
            return true;
         }
      }
      return false;
   }

   // Counts the series that are only present in the local cache.
   private static int countUnavailable(final List seriesList, final ProtocolRepository repository)
   {
      int seriesCount = 0;
      final SeriesLocator dataSet = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
      for ( Iterator seriesIter = seriesList.iterator(); seriesIter.hasNext();)
      {
         final List series = (List)seriesIter.next();
         final TransferStatus transferStatus = SearchUtilities.computeStatusForKey(dataSet, series, true);
         if ( TransferStatus.LOCAL == transferStatus )
         {
            seriesCount++;
         }
      }
      return seriesCount;
   }

   /**
    * Only the will-become-visible callback does work, so the check runs once per opening. isStudy
    * picks the study selection instead of the series selection, and both kinds are judged by
    * canDeleteSeries.
    */
   private static PopupMenuListener createEnableListener(
         final JMenuItem menuItem, final boolean isStudy, final ProtocolRepository repository)
   {
      return new PopupMenuListener()
      {
         @Override
         public void popupMenuCanceled(final PopupMenuEvent e)
         {
         }

         @Override
         public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
         {
         }

         @Override
         public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
         {
            final SearchResultGroups selection =
                  isStudy ? CacheDeleteMenus.getStudySelection(e) : CacheDeleteMenus.getSeriesSelection(e);
            menuItem.setEnabled(CacheDeleteMenus.canDeleteSeries(selection.getGroups(), repository));
         }
      };
   }

   /**
    * Falls back to an empty SearchResultGroups when the event has no search pane, so callers can
    * call getGroups without a null check; the empty list then disables the item.
    */
   private static SearchResultGroups findSeriesSelection(final EventObject event)
   {
      final DetailPanelData pane = SearchUtilities.findSearchPane(event);
      if ( pane == null )
      {
         return new SearchResultGroups(Collections.EMPTY_LIST);
      }
      return pane.getSeriesResults();
   }

   private static SearchResultGroups findStudySelection(final EventObject e)
   {
      final DetailPanelData pane = SearchUtilities.findSearchPane(e);
      if ( pane == null )
      {
         return new SearchResultGroups(Collections.EMPTY_LIST);
      }
      return pane.getStudyResults();
   }

   /**
    * Returns null when the item has not yet been added to a popup.
    */
   private static JPopupMenu getParentPopupMenu(final JMenuItem item)
   {
      final Container parent = item.getParent();
      return (parent instanceof JPopupMenu) ? (JPopupMenu)parent : null;
   }

   public static SearchResultGroups getSeriesSelection(final EventObject e)
   {
      return findSeriesSelection(e);
   }

   public static Transformer getSeriesUidTransformer()
   {
      return seriesUidTransformer;
   }

   public static SearchResultGroups getStudySelection(final EventObject e)
   {
      return findStudySelection(e);
   }
}
