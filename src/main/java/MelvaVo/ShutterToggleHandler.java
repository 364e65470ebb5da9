/*
 * Drives a toggle action that shows or hides the display shutter on the selected series view. It
 * listens for image-changed events from the tool context and image-loaded callbacks from the
 * viewer service. On each one it works out whether the action is enabled, which needs handling to
 * be on and some image to have shutter data. Unless the series has been overridden, it also turns
 * the shutter on to match overlay visibility. A toggle by the user marks the series overridden, so
 * later automatic updates leave its state alone. close unregisters both listeners.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class ShutterToggleHandler extends OsxAwareAction implements EventListener, StatusListener {

    private ToolContext context;

    private Action shutterAction;
    /**
     * A local copy of the action's SELECTED_KEY; setShutterOn updates it, the action and the view
     * together.
     */
    private boolean shutterOn = false;

    public ShutterToggleHandler(ToolContext context) {
        this.context = context;
        this.context.addEventListener(ImageViewImageChangedEvent.class, this);
        
        this.context.getContext().getViewerService().addListener(this);

        this.shutterAction = createShutterAction();
    }

    @Override
    public void close() {
        this.context.removeEventListener(ImageViewImageChangedEvent.class, this);
        
        this.context.getContext().getViewerService().removeListener(this);
    }

    private AdvancedLayoutMenuItem createMenuItem() {
        return new AdvancedLayoutMenuItem(shutterAction);
    }

    private Action createShutterAction() {
        final ImageIcon skullIcon = IconLoader.getIcon("shutter.png");
        return ActionBuilder.createToggleAction("SHUTTER",
                                           Messages.localize("DisplayShutterHandler.DisplayShutter.MenuItem.Label"),
                                           skullIcon, Boolean.FALSE, this);
    }

    public AdvancedLayoutMenuItem getMenuItem() {
        // The menu item and the toolbar button both wrap the one shutterAction, so they share its
        // enabled and selected state.
        return createMenuItem();
    }

    public AdvancedLayoutMenuItem getToolbarButton() {
        return createMenuItem();
    }

    @Override
    public void executeAction(ActionEvent event) {
        if (event.getActionCommand().equals("SHUTTER")) {
            toggleShutter();
        }
    }

    public void toggleShutter() {
        // Ignored while the action is disabled, for example when no image in the series has
        // shutter data.
        if (!isShutterEnabled()) {
            return;
        }
        // Marked before the flip, so that updateState stops resetting the user's choice for this
        // series.
        context.getImageLayout().getSelectedSeriesView().getSeries().setShutterOverridden(true);
        setShutterOn(!isShutterOn());
    }
    
    private boolean isShutterOn() {
        return shutterOn;
    }
    
    private boolean isShutterEnabled() {
        return shutterAction.isEnabled();
    }

    private void setShutterOn(boolean on) {
        shutterOn = on;
        
        shutterAction.putValue(Action.SELECTED_KEY, on);

        context.getImageLayout()
               .getSelectedSeriesView()
               .setShutterVisible(shutterOn);
    }

    private void setShutterEnabled(boolean flag) {
        shutterAction.setEnabled(flag);
    }
    
    private FilmBox findViewForEvent(ImageViewImageChangedEvent event) {
        ViewingArea area = context.getImageLayout();
        if (area == null) {
            return null;
        }
        
        FilmBox view = event.getImageView().getDataSource();
        // Events from views in another viewing area are ignored.
        if (view.getViewingArea() != area) {
            return null;
        }
        return view;
    }
    
    private FilmBox findViewForSeries(SessionSeries series) {
        ViewingArea area = context.getImageLayout();
        if (area == null) {
            return null;
        }

        FilmBox view = area.getSelectedSeriesView();
        if (view == null) {
            return null;
        }
        // Reacts only when the loaded series is the one shown in the selected view.
        if (view.getSeries().getDataset() != series) {
            return null;
        }
        
        return view;
    }
    
    @Override
    public void eventReceived(EventObject event) {
        // Events other than image changes leave view null, and updateState returns at once for
        // null.
        FilmBox view = null;
        if (event instanceof ImageViewImageChangedEvent) {
            view = findViewForEvent((ImageViewImageChangedEvent)event);
        }
        updateState(view);
    }
    
    private void updateState(FilmBox view) {
        if (view == null) {
            return;
        }
        
        boolean hasShutterData = hasShutterData(view);
        setShutterEnabled(context.getModel().isHandlingEnabled() && hasShutterData);
        
        // Automatic state: the shutter is on only when shutter data exists and overlays are
        // visible.
        if (!view.getSeries().isShutterOverridden()) {
            boolean overlaysOn = context.getModel().isOverlayVisible();
            setShutterOn(hasShutterData && overlaysOn);
        }
    }

    @Override
    public void onImageLoaded(SessionSeries series) {
        // The view is looked up on the calling thread, and the update that changes Swing state is
        // deferred to the event dispatch thread.
        final FilmBox view = findViewForSeries(series);
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run()
            {
                updateState(view);
            }
        });
    }
    
    @Override
    public void onError(LocalizedMessage message, SeriesLocation location) {}

    @Override
    public void onImageError(LocalizedMessage message, SessionSeries series) {}

    private boolean hasShutterData(FilmBox view) {
        ImageSeries imageContext = view.getSeries();
        SeriesHeader seriesHeader = imageContext.getSeriesHeader();
        // Returns at the first image with a display shutter; a series with no images gives false.
        for (Iterator i = imageContext.getImageIds().iterator(); i.hasNext();){
            if (seriesHeader.getImageDisplayShutter((ImageId)i.next()) != null) {
                return true;
            }
        }
        return false;
    }
}
