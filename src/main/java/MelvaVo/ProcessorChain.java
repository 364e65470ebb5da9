/*
 * Routes image-opening requests through a stack of ImageOpener handlers and falls back to a
 * default handler built from the viewer. Handlers added later are asked first. Each dispatch
 * method walks a snapshot of the list and stops at the first handler whose result counts as
 * handled. A result can also remove the handler that returned it, so the chain's membership
 * changes as requests are processed. reset empties the chain and resets the default handler, which
 * is never removed.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.series.PersistentImageId;

import java.util.LinkedList;

/**
 * Maintains a chain of handlers that image actions should be sent to. Each
 * handler is responsible for running the code to do the open.
 */
public class ProcessorChain
{
   private final ImageOpener defaultHandler;
   /**
    * Ordered newest first, because addHandler inserts at the front.
    */
   private final LinkedList<ImageOpener> handlers = new LinkedList<ImageOpener>();

   public ProcessorChain(final Viewer context)
   {
      Preconditions.checkNotNull(context);
      this.defaultHandler = new DefaultStrategy(context);
   }

   public void addHandler(final ImageOpener handler)
   {
      handlers.addFirst(handler);
   }

   public void removeHandler(final ImageOpener handler)
   {
      // Only a handler that was in the chain is released. Removing an unknown or already removed
      // handler does nothing.
      final boolean removed = handlers.remove(handler);
      if (removed)
      {
         handler.release();
      }
   }

   public void dispatchWithListener(final FilmBox container, final NavigationKey navigationKey)
   {
      dispatchTo(new HandlerDispatch()
      {
         public InputResult dispatch(final ImageOpener handler, final FilmBox target)
         {
            return handler.openWithOptions(target, navigationKey);
         }
      }, container);
   }

   public void dispatchWithGrid(final FilmBox container, final Grid grid, final boolean keepGrid)
   {
      dispatchTo(new HandlerDispatch()
      {
         public InputResult dispatch(final ImageOpener handler, final FilmBox target)
         {
            return handler.openWithGridFlag(target, grid, keepGrid);
         }
      }, container);
   }

   public void dispatchGrid(final FilmBox container, final Grid grid)
   {
      dispatchTo(new HandlerDispatch()
      {
         public InputResult dispatch(final ImageOpener handler, final FilmBox target)
         {
            return handler.openWithGrid(target, grid);
         }
      }, container);
   }

   public void dispatch(final FilmBox container)
   {
      dispatchTo(new HandlerDispatch()
      {
         public InputResult dispatch(final ImageOpener handler, final FilmBox target)
         {
            return handler.open(target);
         }
      }, container);
   }

   public void dispatchPair(final FilmBox container, final FilmBox target)
   {
      // Iterates over a copy because handleResult may remove the current handler from the live
      // list, which would break an iterator over that list.
      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         final InputResult result = handler.openPair(container, target);
         if (handleResult(handler, result))
         {
            return;
         }
      }

      // Reached only when no handler returned HANDLED or HANDLED_AND_REMOVE. The default handler's
      // own result is not inspected.
      defaultHandler.openPair(container, target);
   }

   public void dispatchImage(
      final int item,
      final SessionSeries series,
      final int frame,
      final PersistentImageId imageId,
      final SeriesViewDescription description,
      final boolean synced)
   {
      // The id arguments are checked before any handler, including the default, sees the request.
      PersistentImageIds.checkImageIdArguments(series.getSeriesUid(), frame, imageId);

      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         final InputResult result = handler.openImage(series, frame, imageId, item, description, synced);
         if (handleResult(handler, result))
         {
            return;
         }
      }

      defaultHandler.openImage(series, frame, imageId, item, description, synced);
   }

   public void dispatchWindowLevel(final GridElementLayout source, final boolean synced)
   {
      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         final InputResult result = handler.openSource(source, synced);
         if (handleResult(handler, result))
         {
            return;
         }
      }

      defaultHandler.openSource(source, synced);
   }

   public void dispatchLayout(final Grid grid)
   {
      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         final InputResult result = handler.openGrid(grid);
         if (handleResult(handler, result))
         {
            return;
         }
      }

      defaultHandler.openGrid(grid);
   }

   public void reset()
   {
      // Each handler is reset and then released through removeHandler, so every handler in the
      // chain gets both calls before the list is cleared.
      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         handler.reset();
         removeHandler(handler);
      }
      handlers.clear();
      defaultHandler.reset();
   }

   /**
    * Turns a handler's result into stop or continue. Example with handlers B then A: B returns
    * UNHANDLED_AND_REMOVE, so B leaves the chain and A is asked; A returns HANDLED, so dispatch
    * stops and the default is not called. Removal here does not call release, unlike
    * removeHandler.
    */
   private boolean handleResult(final ImageOpener handler, final InputResult result)
   {
      switch (result)
      {
      case HANDLED:
         return true;
      case HANDLED_AND_REMOVE:
         handlers.remove(handler);
         return true;
      case UNHANDLED_AND_REMOVE:
         handlers.remove(handler);
         return false;
      default:
         return false;
      }
   }

   /**
    * Shared loop for the four single-container dispatch methods, which differ only in the open
    * call wrapped in the HandlerDispatch.
    */
   private void dispatchTo(final HandlerDispatch call, final FilmBox container)
   {
      for (ImageOpener handler : Lists.newLinkedList(handlers))
      {
         final InputResult result = call.dispatch(handler, container);
         if (handleResult(handler, result))
         {
            return;
         }
      }
      call.dispatch(defaultHandler, container);
   }
}
