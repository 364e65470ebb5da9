/*
 * Handles the key image window's commands: clearing the key image model, passing the selected
 * image to it, and sending the key image series to PACS as DICOM objects or to RIS as exported
 * JPEG pages. The PACS path prepares the series description, builds DICOM objects from the
 * composer's film box, can add a structured report, and uploads them through a worker. The RIS
 * path checks the export folder and then starts a JPEG export worker. After a successful,
 * uncancelled run, either path clears the model silently and disposes the composer.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Worker.WorkerController;

import Viewer.Gui.ViewingArea.ImageView;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class KeyImageActions extends OsxAwareAction {

    private KeyImageComposer view;
    
    public KeyImageActions (KeyImageComposer view) {
        this.view = view;
    }

    @Override
    public void executeAction(ActionEvent e) {
        // Dispatches on the action command string; a command matching none of the four branches
        // does nothing.
        if (e.getActionCommand().equals("REMOVE-KEY-IMAGE")) {
            removeKeyImage();
        } else if (e.getActionCommand().equals("REMOVE-ALL-KEY-IMAGES")) {
            removeAllKeyImages();
        } else if (e.getActionCommand().equals("SEND-KEY-IMAGE-TO-PACS")) {
            sendKeyImages(view, false);
        } else if (e.getActionCommand().equals("SEND-KEY-IMAGE-TO-RIS")) {
            sendToRis(view);
        } 
    }
    
    public void disposeView() {
        view.dispose();
    }

    /**
     * Returns false when the selected view has no valid image; otherwise returns the key image
     * model's result for that view's primary image id with the KEY_IMAGE category.
     */
    private boolean removeKeyImage() {
        ImageViewport viewState = view.getSelectedImageView().getRenderContext();
        if (!viewState.hasValidImage()) {
            return false;
        }
        return view.getKeyImageModel().addKeyImage(viewState.getPrimaryImageId(), ImageCategory.KEY_IMAGE);
    }

    private void removeAllKeyImages() {
        view.getKeyImageModel().removeAllKeyImages();
    }

    private static void generateStructuredReport(List aImages, ProtocolRepository context, FilmBox view, KeyImageSeries keyImageDataset) {
        // Without the presentation state feature no report is built, and the upload carries only
        // the key images.
        if (!PresentationStateSaver.hasPresentationStateFeature(context)) {
            return;
        }
        Person contextObserver = DicomNetworkUtils.toDicomPerson(context.getUser());
        List viewStates = Arrays.asList(new ImageViewport[] {view.getView(0).getRenderContext()});
        // Parsed from the series number of image 0 in the key image series. This runs before the
        // try block, so a non-numeric value throws NumberFormatException out of this method and
        // out of sendKeyImages.
        int referencedSeriesNumber = Integer.parseInt(keyImageDataset.getImage(new ImageId(0)).getDataset().getSeriesHeader().getSeriesNumber());
        Map keyImageMap = buildKeyImageMap(getViewImages(view), aImages);
        MeasurementReportBuilder measurementBuilder = new MeasurementReportBuilder(keyImageDataset.getSeriesHeader().getStudyInstanceUid(), 
                keyImageDataset.getSeriesHeader().getSeriesInstanceUid(), keyImageDataset.getSeriesHeader(), viewStates, keyImageMap, referencedSeriesNumber);
        DicomObject targetObject;
        try {
            targetObject = measurementBuilder.getDicomObject();
            // A null report object is skipped. Any exception from building or converting is
            // logged, and the key image upload still goes ahead.
            if (targetObject != null) {
                SrXmlConverter.convertToXml(context, targetObject);
            }
        } catch (Exception e) {
            DebugManager.getDefault().printException(
                    "There was an exception while generating a Structured Report for the Key Image", e);
        }
    }

    /**
     * Pairs render states and key image objects by position and stops at the shorter list. With 3
     * views and 2 key images, views 0 and 1 map to images 0 and 1, and view 2 is left out. A state
     * whose series image id repeats an earlier one overwrites that entry.
     */
    private static Map buildKeyImageMap(List imageStates, List keyImages) {
        Map keyImageStateMap = new HashMap();
        int mapSize = Math.min(imageStates.size(), keyImages.size());
        for (int i = 0; i < mapSize; i++) {
            ImageViewport state = (ImageViewport) imageStates.get(i);
            keyImageStateMap.put(state.getImageModel().getSeriesImageId(), keyImages.get(i));
        }
        return keyImageStateMap;
    }

    private static List getViewImages(FilmBox aView) {
        List images = new LinkedList();
        ImageView[] imageViews = aView.getViews();
        for (ImageView imageView : imageViews) {
            images.add(imageView.getRenderContext());
        }
        return images;
    }
    
    /**
     * Must run on the event dispatch thread. When modal is true, the call blocks until the upload
     * worker finishes and then runs the completion callback itself; otherwise the worker gets the
     * callback. On success the model is cleared silently and the composer disposed; on failure the
     * composer is made visible again.
     */
    public static void sendKeyImages(final KeyImageComposer view, boolean modal) {
        EventQueueUtilities.ensureEventDispatcherThread();
        ProtocolRepository context = view.getContext();
        final KeyImageSeries keyImageDataset = view.getKeyImageModel().getKeyImages();
        // Prefix reserved series descriptions before they are used
        String value = prepareSeriesDescription(view);
        keyImageDataset.setPresentationDescription(value);

        try {
            // Create the dicom objects
            FilmBox viewContainer = view.getImageSelection();
            KeyImageUtil.refreshKeyImages(viewContainer);
            List aImages = KeyImageUtil.generateKeyImages(keyImageDataset, viewContainer);
            generateStructuredReport(aImages, context, viewContainer, keyImageDataset);

            final UploadTask upload = UploadTaskFactory.createNamedDicomUpload(context.getServerUrl(),
                    context.getUsername(), context.getSessionId(),
                    "key_image_series", (DicomObject[]) aImages.toArray(new DicomObject[aImages.size()]));
            CompletionCallback callBack = new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (upload.isSuccessful()) {
                        KeyImageController model = view.getKeyImageModel();
                        model.removeKeyImagesSilently();
                        view.dispose();
                    } else {
                        view.setVisible(true);
                    }
                }
            };
            // In modal mode no callback is handed to the worker, so the finally block below is the
            // only place it runs and it runs once.
            WorkerController controller = PacsSendWorker.startSend(view, upload, modal ? null : callBack);
            controller.start();
            if (modal) {
                try {
                    // Blocks until the worker completes. An exception here is only logged, because
                    // the finally block still decides the outcome from upload.isSuccessful().
                    controller.get();
                } catch (Exception e) {
                    Log.warning("KeyImageComposerHandler.sendToPacs: " + e.getMessage());
                } finally {
                    callBack.onComplete();
                }
            }
        } catch (DicomException de) {
            Log.exception("Error sending key images", de);
            MultiMonitorOptionDialog.showConfirmDialog(view, "Error uploading key images", "Send to PACS", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Returns the description unchanged unless its trimmed text equals "TeachingCase Images" or
     * the PR modality string, ignoring case. In that case it returns "(Key Image) " plus the
     * trimmed text and tells the user. For example, " teachingcase images " becomes "(Key Image)
     * teachingcase images".
     */
    private static String prepareSeriesDescription(KeyImageComposer view) {
        String value = view.getSeriesDescription();
        String trimmed = StringUtils.trimToEmpty(value);
        if ("TeachingCase Images".equalsIgnoreCase(trimmed)
                || StringUtils.equalsIgnoreCase(Modality.PR.getModalityString(), trimmed)) {
            value = "(Key Image) " + trimmed;
            MultiMonitorOptionDialog.showMessageDialog(view, "The Series Description has been changed to:\n'" + value
                    + "'", "Series Description modified", JOptionPane.INFORMATION_MESSAGE);
        }
        return value;
    }

    /**
     * The RIS send date is recorded before either configuration check, so it is stored even when a
     * check stops the export.
     */
    public static void sendToRis(final KeyImageComposer view) {
        KeyImageController controller = view.getKeyImageModel();
        JpegExportConfig folder = controller.getImageFolder();
        controller.recordRisSendDate();
        // A null folder means there is no export configuration. When hasImageFolder is false, a
        // folder is configured but unusable, and the message says whether its directory is missing
        // or exists but is not a valid directory.
        if (folder == null) {
            String errorTitle = "Invalid Configuration";
            String errorMessage = "Invalid RIS Export Configuration\nConsult your PACS administrator";
            MultiMonitorOptionDialog.showMessageDialog(view, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        } else if (!controller.hasImageFolder()) {
            String errorTitle = "Invalid Location";
            String errorReason = !folder.getDirectory().exists() ? "does not exist." : "is not a valid directory.";
            String errorMessage = "RIS Export path " + errorReason;
            MultiMonitorOptionDialog.showMessageDialog(view, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        PageImageExporter exporterTask = new PageImageExporter(view, folder);
        final JpegExportWorker exportWorker = new JpegExportWorker(view, exporterTask) {
            @Override
            public void finished() {
                super.finished();
                // Only a run that neither failed nor was cancelled clears the model and closes the
                // composer; otherwise the window stays open with its key images.
                if (!hasFailed() && !getExporter().isCancelled()) {
                    KeyImageController model = view.getKeyImageModel();
                    model.removeKeyImagesSilently();
                    view.dispose();
                }
            }
        };
        exportWorker.start();
    }
}
