/*
 * Holds the state and actions behind a DICOM print composer frame, where key images are laid out
 * on film pages and sent to a networked printer. The constructor registers the window, prepares
 * the key-image settings, restores the last printer and protocol from preferences, and then
 * attaches listeners to the PrintComposerModel and its working protocol. Those listeners keep the
 * film grid, the page tabs, true-size scaling and the saved preferences in step with protocol and
 * printer changes. Page navigation always goes through setCurrentPage, which takes an image index
 * and turns it into a tab. Printing builds a DicomPrintProvider from the selected film, wraps it
 * in a PrintJob and runs it as a cancellable background task.
 */
package Viewer.DicomPrint.Composer;

import MelvaVo.SeriesViewDescription;
import MelvaVo.AbstractViewerSession;
import MelvaVo.ImageViewport;
import MelvaVo.ToolContext;
import MelvaVo.ImageSeries;
import DataStructures.Size;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Worker.WorkerControllerUtilities;

import ZentaLia.Print.DicomPrintJobController;

import MelvaVo.DisplayFormatDialog;
import MelvaVo.ClientIdentity;
import MelvaVo.PrinterRegistry;
import MelvaVo.ImageViewPointEvent;
import MelvaVo.ImageCategory;
import MelvaVo.FilmPanelFactory;
import MelvaVo.ImageSettings;
import MelvaVo.ImageEntryFactory;
import MelvaVo.RenderContext;
import MelvaVo.KeyImageUtil;
import MelvaVo.PrintTask;
import MelvaVo.ImageLocation;
import MelvaVo.IconLoader;
import MelvaVo.PrinterProperties;
import MelvaVo.KeyboardShortcutHandler;
import MelvaVo.FilmBox;
import MelvaVo.LayoutUtils;
import MelvaVo.DicomPrintProvider;
import MelvaVo.Log;
import MelvaVo.ViewportEvent;
import MelvaVo.ViewUpdates;
import MelvaVo.SeriesEvent;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Session state for one print composer window; every method reaches the window through the
 * inherited topic, cast to PrintComposerFrame where frame-specific calls are needed.
 */
public class PrintComposerFrameState extends AbstractViewerSession {

   /**
    * Owns the current printer, the working protocol and the protocol selections; the listeners
    * added in addModelListeners and the static accessors below read it.
    */
   private final PrintComposerModel model = new PrintComposerModel();
   private final JPopupMenu printerPopupMenu = new JPopupMenu() {
      @Override
      public void show(Component invoker, int x, int y) {
         // Refreshing the component tree before each show makes the menu pick up the current Swing
         // look and feel, even though the menu lives across many shows.
         SwingUtilities.updateComponentTreeUI(this);
         super.show(invoker, x, y);
      }
   };
   private final JPopupMenu protocolPopupMenu = new JPopupMenu() {
      @Override
      public void show(Component invoker, int x, int y) {
         // Same look-and-feel refresh as the printer menu, for the protocol popup.
         SwingUtilities.updateComponentTreeUI(this);
         super.show(invoker, x, y);
      }
   };
   /**
    * Created once in the constructor against the working protocol; its format list is refreshed
    * from the current printer configuration each time it is shown.
    */
   private DisplayFormatDialog displayFormatDialog;
   private final ImageSettings imageSettings;
   /**
    * Kept in fields so the same listener instances stay registered on topic for the life of the
    * session.
    */
   private EventListener imageViewListener;
   private EventListener trueSizeListener;

   /**
    * The order matters: the image settings exist before anything else uses them, and saved
    * selections are restored before the listeners are attached, so restoring the printer does not
    * fire the listener that writes the printer name back to preferences.
    */
   public PrintComposerFrameState(ToolContext frame) {
      super(frame);
      topic.getContext().getWindowManager().addWindow(topic);
      this.imageSettings = ImageSettings.create(topic.initCloseWindowAction());
      this.imageSettings.getDisplayOptions().setScale(1.0D);
      // The key-image series settings get a fixed scale of 1.0, this maximum size and a
      // description.
      this.imageSettings.setMaxSize(7704);
      this.imageSettings.setDescription("DICOM Print key image series");
      restoreSavedSelections();
      addModelListeners();
      displayFormatDialog = new DisplayFormatDialog(topic, this.getWorkingProtocol());
   }

   /**
    * Does nothing when true size is off; otherwise the film box is validated first and each of its
    * views is scaled to the printed cell width.
    */
   public void applyTrueSizeToSeries(FilmBox seriesView) {
      if (isTrueSize()) {
         seriesView.validate();
         ImageView[] views = seriesView.getViews();
         for (int i = 0; i < views.length; i++) {
            applyTrueSizeToView(views[i]);
         }
      }
   }

   /**
    * Scales one view so its image matches the width of a printed cell, computed by
    * computeFilmImageSize for the view's film box; views without a valid image are skipped.
    */
   public void applyTrueSizeToView(ImageView view) {

      final ImageViewport viewState = view.getRenderContext();

      if (isTrueSize() && viewState.hasValidImage()) {
         DicomPrintProvider.applyFitScale(viewState, computeFilmImageSize(view.getDataSource()).getWidth());
         view.repaint();
      }
   }

   private void addModelListeners() {
      // A new printer configuration calls toggleTopPanel(false) on the composer frame.
      model.addPropertyChangeListener(PrintComposerModel.CurrentPrinterConfiguration, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            composerFrameOf(PrintComposerFrameState.this).toggleTopPanel(false);
         }
      });
      // Update image when changing display format
      model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.ImageDisplayFormat, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // A changed display format changes rows and columns, so the current page is recomputed
            // and the grid rebuilt.
            refreshCurrentView();
         }
      });
      // Update image in case the film orientation changes
      model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.FilmOrientation, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Orientation and film size change the film's aspect ratio, so the layout panel is
            // revalidated so that computeLayoutBounds runs again, and the parent is repainted.
            frameOf(PrintComposerFrameState.this).getImageLayout().getPanel().revalidate();
            parentOf(PrintComposerFrameState.this).repaint();
         }
      });
      // Update image in case the film size changes
      model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.FilmSizeID, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            frameOf(PrintComposerFrameState.this).getImageLayout().getPanel().revalidate();
            parentOf(PrintComposerFrameState.this).repaint();
         }
      });
      model.addPropertyChangeListener(PrintComposerModel.CurrentPrinter, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Each printer change is written to preferences as LastPrinterName, which
            // restoreSavedSelections reads on the next start.
            setPrinterName(PrintComposerFrameState.this, modelOf(PrintComposerFrameState.this).getCurrentPrinter().getName());
         }
      });
      model.addPropertyChangeListener(PrintComposerModel.LastNonCustomProtocol, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Protocols without a name are not saved as the last protocol.
            if (modelOf(PrintComposerFrameState.this).getLastNonCustomProtocol().getName() != null) {
               setProtocolName(PrintComposerFrameState.this, modelOf(PrintComposerFrameState.this).getLastNonCustomProtocol().getName());
            }
         }
      });
      model.getWorkingProtocol().addPropertyChangeListener(PrintProtocol.TrueSize, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Turning true size on or off reapplies the cell scaling to every view of the
            // key-image film.
            applyTrueSizeToSeries(seriesViewOf(PrintComposerFrameState.this));
         }
      });

      imageViewListener = new EventListener() {
         @Override
         public void eventReceived(EventObject evt) {
            // The event source is cast to FilmBox, so SeriesEvent sources must be film boxes.
            applyTrueSizeToSeries((FilmBox) evt.getSource());
         }
      };
      topic.addEventListener(SeriesEvent.class, imageViewListener);

      trueSizeListener = new EventListener() {
         @Override
         public void eventReceived(EventObject evt) {
            // Any manual viewport or view-point change turns true size off on the working
            // protocol; that change in turn fires the TrueSize listener above.
            modelOf(PrintComposerFrameState.this).getWorkingProtocol().setTrueSize(false);
         }
      };

      topic.addEventListener(ViewportEvent.class, trueSizeListener);
      topic.addEventListener(ImageViewPointEvent.class, trueSizeListener);
   }

   /**
    * The protocol is only restored when the saved printer was found, and only among the protocols
    * of that printer's configuration; the first name match wins, and an unknown name leaves the
    * model unchanged.
    */
   private void restoreSavedSelections() {
      // Restore current printer
      String printerName = getPrintPreferences().get("LastPrinterName", null);
      Printer printer = null;
      if (printerName != null) {
         for (Printer p : PrinterRegistry.getInstance().getPrinters()) {
            if (p.getName().equals(printerName)) {
               printer = p;
               model.setProperty(PrintComposerModel.CurrentPrinter, p);
               break;
            }
         }
      }
      // Restore current protocol
      String protocolName = getPrintPreferences().get("LastProtocolName", null);
      if (protocolName != null && printer != null) {
         PrinterConfiguration printerConfiguration = printer.getConfiguration();
         List<PrintProtocol> protocols = PrinterRegistry.getInstance().getProtocols(printerConfiguration);
         for (PrintProtocol p : protocols) {
            if (p.getName().equals(protocolName)) {
               model.setProperty(PrintComposerModel.CurrentProtocol, p);
               break;
            }
         }
      }
   }

   public ToolContext getFrame() {
      return topic;
   }

   @Override
   public void initHandlers() {
      // Keyboard shortcuts are bound to the composer window.
      keyBindingRegistry = new KeyboardShortcutHandler(topic);
   }

   public PrintComposerModel getModel() {
      return model;
   }

   public PrinterConfiguration getPrinterConfiguration() {
      // Reads the current printer from the model, so it needs a printer to be selected.
      return model.getCurrentPrinter().getConfiguration();
   }

   public PrintProtocol getWorkingProtocol() {
      return model.getWorkingProtocol();
   }

   public ImageSettings getImageSettings() {
      return imageSettings;
   }

   /**
    * A fresh builder per call, so menus always reflect the current printer configuration and
    * model.
    */
   public FilmPanelFactory createMenuBuilder() {
      return new FilmPanelFactory(getPrinterConfiguration(), getModel());
   }

   public JPopupMenu getPrinterMenu() {
      // The same popup instance is repopulated on each request before it is returned.
      createMenuBuilder().populatePrinterMenu(printerPopupMenu, model);
      return printerPopupMenu;
   }

   public JPopupMenu getProtocolMenu() {
      createMenuBuilder().populateProtocolMenu(protocolPopupMenu, model.getWorkingProtocol());
      return protocolPopupMenu;
   }

   public int getPageCount() {
      // Images divided by images per page, rounded up: 13 images on a 2 by 3 format give ceil(13 /
      // 6) = 3 pages, while an empty series gives 0, which the next line clamps to 1.
      int pageCount = (int) Math.ceil((double) getSeriesView().getSeries().getImageCount() / ((double) getImageDisplayRows() * (double) getImageDisplayColumns()));
      return (pageCount < 1) ? 1 : pageCount;
   }

   
   public void onViewUpdated(ImageView view) {
      // Each of these three handlers returns early when KeyImageUtil reports that nothing was
      // added to the key-image series; otherwise it shows the last page, where the new images
      // land.
      if (!KeyImageUtil.printView(getSeriesView(), view, ImageCategory.PRINT_COMPOSER)) {
         return;
      }
      goToLastPage();
   }

   /**
    * With 3 pages of 6 images this passes image index 12, which setCurrentPage maps back to page
    * 2.
    */
   private void goToLastPage() {
      // setCurrentPage takes an image index, so the first image of the last page is passed.
      setCurrentPage((getPageCount() - 1) * getImageDisplayCount());
   }

   public synchronized void onSeriesUpdated(FilmBox filmBox) {
      if (!KeyImageUtil.printFrame(getSeriesView(), filmBox, ImageCategory.PRINT_COMPOSER)) {
         return;
      }
      goToLastPage();
   }

   public synchronized void onImageChanged(ImageSeries image, Dimension previousSize, RenderContext previousRenderContext, SeriesViewDescription previousZoom, ImageEntryFactory previousPan) {
      if (!KeyImageUtil.printImages(getSeriesView(), image, previousRenderContext, previousZoom, previousPan, ImageCategory.PRINT_COMPOSER)) {
         return;
      }
      goToLastPage();
   }

   public void resetLayout() {
      KeyImageUtil.applyTransform(topic.getViewerState(), getSeriesView(), ImageCategory.PRINT_COMPOSER);
      refreshCurrentView();
      getComposerFrame().updateTabs();
      topic.getImageLayout().refreshSeriesViews();
   }

   public void onImageSelected() {
      // The selected index and the first view's location are read before stepImages runs; the page
      // is then set from that location's frame index.
      int index = getSeriesView().getSelectedIndex();
      ImageViewport viewState = getSeriesView().getView(0).getRenderContext();
      ImageLocation location = viewState.getLocation();
      KeyImageUtil.stepImages(getSeriesView(), viewState, index, ImageCategory.PRINT_COMPOSER);
      setCurrentPage(location.getFrameIndex());
      if (imageSettings.isKeyImageOnly()) {
         getComposerFrame().updateTabs();
      }
   }

   public void onImageDropped() {
      // Does nothing when the current view has no image.
      ImageViewport viewState = getSeriesView().getCurrentView().getRenderContext();
      if (!viewState.hasValidImage()) {
         return;
      }
      // Id and location are taken before removeImage so they describe the image being removed.
      ImageId imageId = viewState.getPrimaryImageId();
      ImageLocation location = viewState.getLocation();
      KeyImageUtil.removeImage(getSeriesView(), imageId, ImageCategory.PRINT_COMPOSER);
      setCurrentPage(location.getFrameIndex());
      // If the id is gone from the series model, every view of the film is refreshed, not just the
      // current page.
      if (!viewState.getSeriesModel().getImageIds().contains(imageId)) {
         getSeriesView().refreshAll();
      }
      if (imageSettings.isKeyImageOnly()) {
         getComposerFrame().updateTabs();
      }
   }

   /** Empties the composer's key-image series. */
   public void removeAllKeyImages() {
      // Runs the same transform as resetLayout, then jumps back to the first page.
      KeyImageUtil.applyTransform(topic.getViewerState(), getSeriesView(), ImageCategory.PRINT_COMPOSER);
      setCurrentPage(0);
   }

   /** Removes the image of the selected view. */
   public void removeKeyImage() {
      ImageViewport viewState = getSeriesView().getCurrentView().getRenderContext();
      if (viewState.hasValidImage()) {
         // Only a view with a valid image has an id to remove; afterwards the page is recomputed
         // from the current view.
         KeyImageUtil.removeImage(getSeriesView(), viewState.getPrimaryImageId(), ImageCategory.PRINT_COMPOSER);
         refreshCurrentView();
      }
   }

   /** Removes the images of the page (tab) shown. */
   public void removeSelectedTab() {
      ImageView[] views = getSeriesView().getViews();
      for (int i = 0; i < views.length; i++) {
         // Empty cells on the page are skipped.
         if (views[i].getRenderContext().hasValidImage()) {
            KeyImageUtil.removeImage(getSeriesView(), views[i].getRenderContext().getPrimaryImageId(), ImageCategory.PRINT_COMPOSER);
         }
      }
      refreshCurrentView();
   }

   /** Shows the dialog of the printer's image display formats. */
   public void showImageLayout() {
      // The format list is reloaded first, so a printer change since the last opening is
      // reflected.
      refreshDisplayFormats();
      displayFormatDialog.setVisible(true);
   }

   public void refreshDisplayFormats() {
      List displayFormats = getPrinterConfiguration().getImageDisplayFormats();
      displayFormatDialog.setDisplayFormats(displayFormats);
   }

   public void sendToPrinter() {
      DicomPrintProvider imageProvider = buildImageProvider();
      // The controller gets the job and the DIMSE warning codes; the work runs as a PrintTask in a
      // cancellable progress controller parented to the composer frame, labelled with the printer
      // name.
      DicomPrintJobController printController = new DicomPrintJobController(createPrintJob(imageProvider), DimseStatusRepository.getWarningCodes());
      WorkerControllerUtilities.createCancellableProgressController(
            new PrintTask(PrintComposerFrameState.this, printController, imageProvider), 
            getComposerFrame(),
            IconLoader.getIcon("send-to-networked-printer.png"),
            "Sending images to " + getCurrentPrinter().getName()
      ).start();
   }

   public void saveAndClose() {
      // Closes the session, resets the key-image layout, then disposes the window, in that order.
      close();
      resetLayout();
      ((PrintComposerFrame) getFrame()).dispose();
   }

   /**
    * The aspect ratio comes from the first view of the current film, whose view state holds the
    * film's images in display order; they print uninverted with their annotations. The cell width
    * is passed so that true size can be applied when printing.
    */
   private DicomPrintProvider buildImageProvider() {
      // Uses the selected film's first view; its width over height is the aspect ratio handed to
      // the provider.
      FilmBox filmBox = topic.getImageLayout().getSelectedSeriesView();
      ImageView view = filmBox.getView(0);
      double aspectRatio = (double) view.getWidth() / (double) view.getHeight();
      return new DicomPrintProvider(
            view.getRenderContext(), 
            aspectRatio, 
            false, 
            true, 
            computeFilmImageSize(filmBox).getWidth(), 
            isTrueSize()
      );
   }

   public Size computeFilmImageSize(FilmBox filmBox) {
      // The film size comes from the protocol's FilmSizeID; the margin is subtracted twice from
      // each side, once per edge.
      Size filmSize = DicomPrintConstants.getFilmSize((String) model.getWorkingProtocol().getProperty(DicomAttribute.FilmSizeID));
      double margin = ((Integer) model.getWorkingProtocol().getProperty(PrintProtocol.Margin)).intValue() * 2;
      filmSize = Size.inMM(filmSize.getWidth() - margin, filmSize.getHeight() - margin);
      Grid grid = LayoutUtils.getViewGrid(filmBox);
      boolean isPortrait = model.getWorkingProtocol().isPortraitFilmOrientation();
      // In landscape the film's width and height are swapped, and the space is divided by the
      // grid: a 200 by 300 portrait film with margin 10 on a 2 by 2 grid gives cells of 90 by 140.
      double width = isPortrait ? filmSize.getWidth() : filmSize.getHeight();
      double height = isPortrait ? filmSize.getHeight() : filmSize.getWidth();
      return Size.inMM(width / grid.getColumnCount(), height / grid.getRowCount());
   }

   private boolean isTrueSize() {
      return model.getWorkingProtocol().isTrueSize();
   }

   private PrintJob createPrintJob(DicomPrintProvider imageProvider) {
      // The job carries the current printer, the working protocol, the image provider and the
      // client name as calling AE title.
      PrintJob printJob = new PrintJob();
      printJob.setPrinter(model.getCurrentPrinter());
      printJob.setProtocol(model.getWorkingProtocol());
      printJob.setProperty(PrintJob.ImageProvider, imageProvider);
      printJob.setCallingAeTitle(ClientIdentity.getClientName());
      return printJob;
   }

   public void showPrinterProperties() {
      PrinterProperties.show(getComposerFrame(), model.getCurrentPrinter());
   }

   public void showPrinterEditor() {
      showPrinterProperties();
   }

   public void printImages() {
      sendToPrinter();
   }

   /**
    * An empty composer (no image yet, so no location) shows its first page.
    */
   public void refreshCurrentView() {
      // An empty composer falls back to index 0.
      ImageViewport viewState = getSeriesView().getCurrentView().getRenderContext();
      setCurrentPage(viewState.hasValidImage() ? viewState.getLocation().getFrameIndex() : 0);
   }

   public void setCurrentPage(int pageIndex) {
      // Rows and columns come from the working protocol's display format, so a format change
      // alters the pages.
      int rows = getImageDisplayRows();
      int cols = getImageDisplayColumns();
      FilmBox filmBox = getComposerFrame().getImageLayout().getSelectedSeriesView();
      // Update the grid
      Grid grid = new Grid(rows, cols);
      filmBox.setGrid(grid);
      // Update the page where the current image is
      int index = Math.min(pageIndex, getSeriesView().getSeries().getImageCount());
      int pageSize = rows * cols;
      int page = Math.max(index / pageSize, 0);
      // Update layout
      filmBox.setGrid(grid, true);
      // Tabs are rebuilt before one is selected, so the tab for the page exists; true-size
      // availability is re-evaluated last for the new grid.
      getComposerFrame().updateTabs();
      // Update selection
      getComposerFrame().selectTab(page);
      ((PrintComposerFrame) topic).updateTrueSizeAllowed();
   }

   public void setZoomLevel(int zoom) {
      FilmBox seriesView = getComposerFrame().getImageLayout().getSelectedSeriesView();
      // Controllers are off while the zoom is applied, then turned back on.
      seriesView.setControllersActive(false);
      // The zoom is multiplied by images per page and applied to the first view only: zoom 2 on a
      // 2 by 2 format becomes 8.
      int zoomLevel = zoom * getImageDisplayCount();
      seriesView.getView(0).zoom(zoomLevel);
      seriesView.setControllersActive(true);
   }

   public void saveAsNewProtocol() {
      String protocolName = JOptionPane.showInputDialog(getComposerFrame(), "Enter name for the new Print Protocol", "Save As New Protocol", JOptionPane.QUESTION_MESSAGE);
      // A cancelled dialog returns null and saves nothing.
      if (protocolName != null) {
         model.saveCustomProtocol(protocolName);
         refreshAfterProtocolSave();
      }
   }

   public void overwriteProtocol() {
      model.overwriteCustomizedProtocol();
   }

   public void removeProtocol() {
      // A custom protocol is removed at once; any other protocol needs a Yes in the confirmation
      // dialog.
      if (model.isCustomProtocolSelected()) {
         model.removeSelectedProtocol();
      } else {
         final String message = "Are you sure you want to remove protocol \"" + model.getWorkingProtocol().getName() + "\" ?";
         if (MultiMonitorOptionDialog.showConfirmDialog(getComposerFrame(), message, "Remove Protocol", JOptionPane.YES_NO_OPTION)
               == JOptionPane.YES_OPTION) {
            model.removeSelectedProtocol();
         }
      }
   }

   /**
    * width / height
    */
   public double getFilmAspectRatio() {
      Object filmSizeId = getWorkingProtocol().getProperty(DicomAttribute.FilmSizeID);
      Object filmOrientation = getWorkingProtocol().getProperty(DicomAttribute.FilmOrientation);
      Size filmSize = DicomPrintConstants.getFilmSize(filmSizeId);
      // Only the exact value "PORTRAIT" counts as portrait; any other orientation, including none,
      // swaps width and height.
      boolean portrait = "PORTRAIT".equals(filmOrientation);
      double width = portrait ? filmSize.getWidth() : filmSize.getHeight();
      double height = portrait ? filmSize.getHeight() : filmSize.getWidth();
      return width / height;
   }

   public Rectangle computeLayoutBounds(Container viewport) {
      double ar = getFilmAspectRatio();
      int width;
      int height;
      // When the film is narrower than the viewport, the height fills the viewport less 20 pixels;
      // otherwise the width does. A 1000 by 800 viewport with ratio 0.5 gives 390 by 780 at x 305,
      // y 10.
      if (ar <= (double) viewport.getWidth() / (double) viewport.getHeight()) {
         height = viewport.getHeight() - 20;
         width = (int) (height * ar);
      } else {
         width = viewport.getWidth() - 20;
         height = (int) (width / ar);
      }
      // Any leftover space is split evenly, so the film is centred.
      int x = (viewport.getWidth() - width) / 2;
      int y = (viewport.getHeight() - height) / 2;
      return new Rectangle(x, y, width, height);
   }

   public boolean acceptDrop(ImageView targetView, PrintComposerFrame.PrintComposerDragAndDropData dropData) {
      FilmBox sourceView = dropData.getFilmBox();
      ImageLocation sourceLocation = dropData.getLocation();
      // Drops are accepted only inside the film box they came from.
      if (targetView.getDataSource() != sourceView) {
         Log.debug("Rejecting drop because source and target SeriesView are different");
         return false;
      }
      // Do nothing if the target is not loaded or the image was dropped on its own location
      if (!targetView.getRenderContext().hasValidImage() || targetView.getRenderContext().getLocation().equals(sourceLocation)) {
         return false;
      }
      // Move the image from its source location, if any
      if (sourceLocation != null) {
         // With no source location nothing is moved, yet the target is still selected and the drop
         // is reported as accepted.
         ViewUpdates.notifyMoved(sourceView, sourceLocation, targetView.getRenderContext().getLocation());
      }
      // Select the target view
      targetView.getDataSource().selectImage(true, targetView.getIndex());
      return true;
   }

   private Printer getCurrentPrinter() {
      return model.getCurrentPrinter();
   }

   private FilmBox getSeriesView() {
      // The key-image film is always the first series view of the layout.
      return topic.getImageLayout().getSeriesView(0);
   }

   private PrintComposerFrame getComposerFrame() {
      return (PrintComposerFrame) topic;
   }

   private int getImageDisplayRows() {
      return getWorkingProtocol().getImageDisplayFormatRows();
   }

   private int getImageDisplayColumns() {
      return getWorkingProtocol().getImageDisplayFormatColumns();
   }

   int getImageDisplayCount() {
      return getImageDisplayRows() * getImageDisplayColumns();
   }

   private void refreshAfterProtocolSave() {
      // After a save the top panel is toggled off, the page is recomputed, and the dialog's format
      // list is refreshed only if the dialog is open.
      getComposerFrame().toggleTopPanel(false);
      refreshCurrentView();
      // Update display formats if dialog is visible
      if (displayFormatDialog.isVisible()) {
         refreshDisplayFormats();
      }
   }

   private void persistPrinterName(String printerName) {
      // Stored under the same keys that restoreSavedSelections reads back.
      getPrintPreferences().put("LastPrinterName", printerName, null);
   }

   private void persistProtocolName(String protocolName) {
      getPrintPreferences().put("LastProtocolName", protocolName, null);
   }

   /** The user's print settings: the printer and protocol chosen last. */
   private PreferenceNodeManager getPrintPreferences() {
      return topic.getContext().getPreferenceNodeManager("/DicomPrint");
   }

   /**
    * These static accessors let the anonymous listeners reach private state; frameOf and parentOf
    * both return topic.
    */
   public static PrintComposerModel modelOf(PrintComposerFrameState printComposerFrameState) {
      return printComposerFrameState.model;
   }

   public static FilmBox seriesViewOf(PrintComposerFrameState printComposerFrameState) {
      return printComposerFrameState.getSeriesView();
   }

   public static PrintComposerFrame composerFrameOf(PrintComposerFrameState printComposerFrameState) {
      return printComposerFrameState.getComposerFrame();
   }

   public static ToolContext frameOf(PrintComposerFrameState printComposerFrameState) {
      return printComposerFrameState.topic;
   }

   public static ToolContext parentOf(PrintComposerFrameState printComposerFrameState) {
      return printComposerFrameState.topic;
   }

   /**
    * Both setters only persist the name to preferences; they do not change the model.
    */
   public static void setPrinterName(PrintComposerFrameState printComposerFrameState, String printerName) {
      printComposerFrameState.persistPrinterName(printerName);
   }

   public static void setProtocolName(PrintComposerFrameState printComposerFrameState, String protocolName) {
      printComposerFrameState.persistProtocolName(protocolName);
   }
}
