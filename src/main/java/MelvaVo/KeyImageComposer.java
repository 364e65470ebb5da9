/*
 * A viewer frame for composing key images, with the image layout shown under a KeyImageSeriesPanel
 * and a KeyImageController as its model; the panel follows the frame's interactive state. When a
 * workflow item is closing, getOpenItemsFor reports unsaved key images as closing metadata. It
 * blocks the close when the key images belong to another patient, and otherwise offers to discard
 * them or send them again.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ReadyToCloseCommand;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

public class KeyImageComposer extends ViewerFrame {

	private JPanel panel;
	private KeyImageSeriesPanel seriesInfoPanel;

	public KeyImageComposer(KeyImageFolder keyImages) {
		super(FrameType.KEY_IMAGE_COMPOSER, keyImages);
		initMenuManager();
		initializeFrame();
		pack();
		restoreBounds();
	}

	@Override
	public ViewingAreaDelegate createViewerState() {
		return new KeyImageModule(this);
	}

	@Override
	public String getWindowName() {
		return "Key Image Composer";
	}

	/**
	 * Also creates seriesInfoPanel. getSeriesDescription and setInteractive dereference that
	 * field, so they depend on this method having run.
	 */
	@Override
	public Component createPredicateSupplier() {
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		seriesInfoPanel = new KeyImageSeriesPanel(this);
		panel.add(BorderLayout.NORTH, seriesInfoPanel);
		panel.add(BorderLayout.CENTER, getImageLayout().getPanel());
		return panel;
	}

	@Override
	public String getIconResourcePath() {
		return "/Viewer/Gui/Icons/key-image-frame-icon.png";
	}

	@Override
	public ToolbarPanel removeToolbar() {
		return new ImageEditorPopupMenu(this, "Key Image Tools");
	}

	@Override
	public AbstractViewerSession createModel() {
		return new KeyImageController(this);
	}

	/**
	 * The cast holds because createModel returns a KeyImageController.
	 */
	public KeyImageController getKeyImageModel() {
		return (KeyImageController) getModel();
	}

	public String getSeriesDescription() {
		return seriesInfoPanel.getSeriesDescription();
	}

	public FilmBox getImageSelection() {
		return getSelectedFilmBox();
	}

	@Override
	public void setInteractive(boolean interactive) {
		super.setInteractive(interactive);
		seriesInfoPanel.setActive(interactive);
	}

	/**
	 * Returns no metadata when the key image series is empty or the item fails
	 * IdValidator.hasRelevantOrder. Patient IDs are compared ignoring case, so "ab1" and "AB1"
	 * count as the same patient.
	 */
	@Override
	public List getOpenItemsFor(UniversalWorkflowItemId item, List images) {
		KeyImageSeries nf = getKeyImageModel().getKeyImages();
		if (nf.isEmpty() || !IdValidator.hasRelevantOrder(item)) {
			return Collections.EMPTY_LIST;
		} else {

			if (!item.getPatientId().equalsIgnoreCase(nf.getPatientId())) {
				String toolTip = "There are some key images in the Key Image Composer having the patient ID: "
						+ nf.getPatientId()
						+ "\n"
						+ "which is different from the current patient ID: "
						+ item.getPatientId()
						+ "\n\n"
						+ "Click Discard & Continue to delete these key images and continue closing this study.\n"
						+ "Click View Key Images to open the Key Image Composer in order to send or remove these key images manually.";

				// close removes the key images, cancelWithAction shows this frame, and cancel does
				// nothing; the three labels name those choices for the dialog.
				ReadyToCloseCommand nonReady = new ReadyToCloseCommand() {

					@Override
					public void close() {
						getKeyImageModel().removeKeyImages(false);
					}

					@Override
					public void cancelWithAction() {
						setVisible(true);
					}

					@Override
					public void cancel() {
					}

					@Override
					public String[] getDialogOptionLabels() {
						return new String[] { "Discard & Continue", "View Key Images", "Cancel Closing" };
					}
				};

				List metadata = new ArrayList();
				metadata.add(ClosingMetadata.createNonReadyToCloseMedatadata(
						ClosingMetadata.ClosingContext.KEY_IMAGE, toolTip, nonReady));
				return metadata;
			}

			CloseCommand onWarning = new CloseCommand() {

				@Override
				public void discard() {
					getKeyImageModel().removeKeyImages(false);
				}

				// Repeats the last send location: "Send To PACS" sends to PACS, "Send To RIS"
				// sends to RIS, and any other value is only logged.
				@Override
				public void save() {

					String lastSendLocation = getKeyImageModel().getLastSendLocation();
					if (lastSendLocation.equals("Send To PACS")) {
						KeyImageActions.sendKeyImages(KeyImageComposer.this, true);
					} else if (lastSendLocation.equals("Send To RIS")) {
						KeyImageActions.sendToRis(KeyImageComposer.this);
					} else {
						Log.error("Unknown key image save location: " + lastSendLocation);
					}
				}

				@Override
				public void cancel() {

				}
			};

			List metadata = new ArrayList();
			// A count of 1 gives "There is 1 unsaved key image." and a count of 3 gives "There are
			// 3 unsaved key images."
			String toolTipDescription = "There " + (nf.getImageCount() > 1 ? "are " : "is ") + nf.getImageCount()
					+ " unsaved key image" + (nf.getImageCount() > 1 ? "s." : ".");
			metadata.add(new ClosingMetadata(ClosingMetadata.ClosingContext.KEY_IMAGE, toolTipDescription, onWarning));
			return metadata;
		}
	}

}
