/*
 * Builds a thumbnail card for one model: the drawn miniature in the centre with the model's name
 * below it, and a four-pixel border that is black normally and orange when selected. A mouse
 * listener selects the model on a press and finishes the selection on a double click.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.desktoputilities.layout.ProportionalThumbnailLayout.ProportionalComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DocumentModelThumbnailPanel {
	/**
	 * Reports a fixed 170 by 220 aspect ratio, about 0.77, and zero padding to the proportional
	 * thumbnail layout through its ProportionalComponent methods.
	 */
	private static class _DocumentModelThumbnailPanelPanel extends JPanel implements ProportionalComponent{
		private static final int DEFAULT_THUMBNAIL_HEIGHT = 220;
		private static final int DEFAULT_THUMBNAIL_WIDTH = 170;
		public _DocumentModelThumbnailPanelPanel(final LayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public double getAspectRatio() {
			return DEFAULT_THUMBNAIL_WIDTH * 1.0 / DEFAULT_THUMBNAIL_HEIGHT;
		}

		@Override
		public int getPaddingAlongTheYAxis() {
			return 0;
		}

		@Override
		public int getPaddingAlongTheXAxis() {
			return 0;
		}
	}
	
	private static final int BORDER_WIDTH = 4;
	private static final Border SELECTED_BORDER = BorderFactory.createLineBorder(new Color(255, 200, 0), BORDER_WIDTH); // Orange
	private static final Border NOT_SELECTED_BORDER = BorderFactory.createLineBorder(Color.BLACK, BORDER_WIDTH);
	private final TemplateDocumentModel mDocumentModel;
	private final DocumentModelSelectorController mController;
	private final _DocumentModelThumbnailPanelPanel mMainPanel;
	private final JComponent mThumbmailComponent;

	public DocumentModelThumbnailPanel(final DocumentModelSelectorController controller, final TemplateDocumentModel documentModel) {
		mController = controller;
		mDocumentModel = documentModel;
		final String name = mDocumentModel.getName();
		mMainPanel = new _DocumentModelThumbnailPanelPanel(new BorderLayout(0, 3));
		mMainPanel.setToolTipText(documentModel.getName());
		
		mThumbmailComponent = createThumbnail();
		mThumbmailComponent.setToolTipText(name);
		final JLabel subtitle = new JLabel(name, SwingConstants.CENTER);
		subtitle.setToolTipText(name);
		
		mMainPanel.add(mThumbmailComponent, BorderLayout.CENTER);
		mMainPanel.add(subtitle, BorderLayout.SOUTH);
		
		// Cards start unselected; the container switches borders as the selection changes.
		setNotSelectedBorder();
	}
	
	public JComponent getComponent() {
		return mMainPanel;
	}
	
	public void setSelectedBorder() {
		// Only the miniature gets the border, which leaves the name label unframed.
		mThumbmailComponent.setBorder(SELECTED_BORDER);
	}
	
	public void setNotSelectedBorder() {
		mThumbmailComponent.setBorder(NOT_SELECTED_BORDER);
	}
	
	private MouseListener createMouseListener() {
		return new MouseAdapter() {
			public void mousePressed(final MouseEvent mouseEvent) {
				// Selecting first ensures the finish step sees this card's model as the selection.
				// Each press of a double click selects the card, and only the second press, with a
				// click count of 2, also finishes.
				mController.changeSelectedModel(mDocumentModel);
				if (mouseEvent.getClickCount() == 2) {
					mController.finishSelection();
				}
			}
		};
	}
	
    private JComponent createThumbnail() {
	    final JComponent thumbmail = new DocumentModelThumbnailComponent(mDocumentModel);
	    // The listener sits on the miniature only, so presses on the name label select nothing.
	    thumbmail.addMouseListener(createMouseListener());
        return thumbmail;
	}
}
