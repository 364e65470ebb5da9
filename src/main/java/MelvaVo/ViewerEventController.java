/*
 * Wires one viewer's events to a CAD result loader and to a shared index of registered results
 * that two tool providers read. Grid dataset changes and selection changes in the model request
 * loads by study UID. A successful load registers the result in the index and repaints the layout,
 * and a failed one reports the product name through the error logger. Leaving interactive mode
 * clears the loader and the index and switches the toggle action off. setSelected, findTool and
 * reset each call ensureEventDispatcherThread before doing anything else.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import java.util.EventObject;
import java.util.List;

import javax.swing.Action;

/**
 * Connects CAD loading to a viewer. It loads results for studies as they appear and clears them
 * when the source changes.
 */
public class ViewerEventController
{
   /**
    * Both priorities are 100. They are used only in the constructor, when the primary and
    * secondary items are added to the viewer state.
    */
   private static final int VIEWER_PRIORITY = 100;
   private static final int SELECTION_PRIORITY = 100;

   private final Viewer viewer;

   private final MammographyCadLoader selectionManager;

   /**
    * The load callback fills this index, both tool providers are built on it, and reset empties
    * it.
    */
   private final ReferencedImageIndex selectionState = new ReferencedImageIndex();

   private final ItemListProvider primaryTool;

   private final ItemLookup secondaryTool;

   private final Action toggleAction;

   private final EventListener seriesEventListener;

   private final EventListener layoutEventListener;

   private final EventListener resetEventListener;

   public ViewerEventController( Viewer viewer, Action toggleAction )
   {
      this.viewer = viewer;
      this.toggleAction = toggleAction;

      this.selectionManager = new MammographyCadLoader( this.viewer, createSelectionCallback() );
      // Both providers receive this controller, the same index and the same toggle action, so they
      // share the state that the load callback and reset change.
      this.primaryTool = new InstanceActionProvider( this, selectionState, toggleAction );
      this.secondaryTool = new CadOverlayProvider( this, selectionState, toggleAction );
      this.seriesEventListener = createSeriesEventListener();
      this.layoutEventListener = createLayoutEventListener();
      this.resetEventListener = createResetEventListener();

      // Listeners are registered only after every field is set, because they use selectionManager
      // and selectionState.
      this.viewer.addEventListener( GridDatasetEvent.class, seriesEventListener );
      this.viewer.addEventListener( ModelChangeEvent.class, layoutEventListener );
      this.viewer.addEventListener( InteractiveModeExitEvent.class, resetEventListener );

      // The load handler wraps the same loader that the event listeners send load requests to.
      this.viewer.addLoadHandler( new KeyImageLoadHandler( selectionManager ) );

      // Each provider is added through a small adapter whose getter returns it unchanged.
      this.viewer.getViewerState().addPrimaryItem( wrapPrimaryTool( primaryTool ), VIEWER_PRIORITY );
      this.viewer.getViewerState().addSecondaryItem( wrapSecondaryTool( secondaryTool ), SELECTION_PRIORITY );
   }

   /**
    * Runs on the event dispatch thread. Clears loaded and registered results, then disables and
    * unchecks the toggle.
    */
   private void reset()
   {
      EventQueueUtilities.ensureEventDispatcherThread();
      selectionManager.clear();
      selectionState.clear();

      toggleAction.setEnabled( false );
      toggleAction.putValue( Action.SELECTED_KEY, Boolean.FALSE );
   }

   /**
    * SELECTED_KEY must already hold a Boolean, because a null value fails unboxing. If the state
    * is unchanged, the method returns without repainting.
    */
   public void setSelected( boolean selected )
   {
      EventQueueUtilities.ensureEventDispatcherThread();

      // The stored Boolean is unboxed for the comparison. For example, if TRUE is stored and
      // selected is true, the method returns here.
      if( selected == (Boolean) toggleAction.getValue( Action.SELECTED_KEY ) )
      {
         return;
      }
      toggleAction.putValue( Action.SELECTED_KEY, selected );
      refresh();
   }

   public CadStatus findTool( String productName )
   {
      EventQueueUtilities.ensureEventDispatcherThread();

      // The status comes straight from the loader, keyed by the product name.
      return selectionManager.getStatus( productName );
   }

   public void refresh()
   {
      viewer.getImageLayout().repaintArea();
   }

   private CadLoadListener createSelectionCallback()
   {
      return new CadLoadListener()
      {

         // The result is registered before the repaint so that the repaint draws it.
         @Override
         public void onSuccess( CadResult result, String productName )
         {
            selectionState.register( result, productName );
            refresh();
         }

         @Override
         public void onFailure( String productName )
         {
            ErrorLogger.getInstance().reportMessage( viewer.getContext(), productName );
         }
      };
   }

   private EventListener createSeriesEventListener()
   {
      return new EventListener()
      {

         @Override
         public void eventReceived( EventObject obj )
         {
            GridDatasetEvent event = (GridDatasetEvent) obj;

            // Only modified grid elements trigger a load.
            if( !event.isModified() )
            {
               return;
            }
            final String uid = studyUidAt( event.getGridIndex() );
            if( uid == null )
            {
               return;
            }
            // The study UID of the changed element is the key passed to the loader.
            selectionManager.requestLoad( uid );
         }

         // Returns null for an empty series key or an element with no series view, and then
         // nothing is requested.
         private String studyUidAt( int index )
         {
            GridElement element = viewer.getImageLayout().getGridElement( index );
            if( element.getDatasetKey().equals( DatasetKey.empty ) )
            {
               return null;
            }

            FilmBox seriesView = element.getSeriesView();
            if( seriesView == null )
            {
               return null;
            }
            return seriesView.getSeriesDataset().getStudy().getStudyUid();
         }
      };
   }

   private EventListener createLayoutEventListener()
   {
      return new EventListener()
      {

         @Override
         public void eventReceived( EventObject obj )
         {
            ModelChangeEvent event = (ModelChangeEvent) obj;
            // Every study in the event's selection is requested, with no check for earlier loads,
            // and an empty selection requests nothing.
            List<SessionStudy> studies = event.getSelection().getStudies();
            for( SessionStudy study : studies )
            {
               selectionManager.requestLoad( study.getStudyUid() );
            }
         }
      };
   }

   private EventListener createResetEventListener()
   {
      return new EventListener()
      {

         @Override
         public void eventReceived( EventObject obj )
         {
            // The event itself is not inspected. Any InteractiveModeExitEvent causes a full reset.
            reset();
         }
      };
   }

   /**
    * Static, so the adapter holds only the provider and no reference to the controller.
    */
   private static ViewerStateProvider wrapPrimaryTool( final ItemListProvider provider )
   {
      return new ViewerStateProvider()
      {

         @Override
         public ItemListProvider getViewerState()
         {
            return provider;
         }
      };
   }

   private static ModelSupplier wrapSecondaryTool( final ItemLookup lookup )
   {
      return new ModelSupplier()
      {

         @Override
         public ItemLookup getModel()
         {
            return lookup;
         }
      };
   }
}
