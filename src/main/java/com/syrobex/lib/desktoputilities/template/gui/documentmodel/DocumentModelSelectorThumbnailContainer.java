/*
 * Builds one thumbnail panel per available model, in the model's sorted order, and lays them out
 * in a scrollable grid. It keeps a map from each model to its panel so that a later selection can
 * be shown by re-bordering every panel.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import GuiUtilities.Panel.ScrollablePanel;

import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.desktoputilities.layout.ProportionalThumbnailLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Create a sub panel that contains the thumbnails of each of the possible document models. **/
public class DocumentModelSelectorThumbnailContainer {

    /**
     * Keyed by model, so lookups rely on the models' equals and hashCode. When two models are
     * equal, the later panel replaces the earlier one in the map, though both stay on screen.
     */
    private final HashMap mModelsAndThumbnails = Maps.newHashMap();
    private final JComponent mScrollable;
    private final JPanel mPanel;

    @SuppressWarnings("unchecked")
	public DocumentModelSelectorThumbnailContainer(final DocumentModelSelectorController controller,
            final DocumentModelSelectorModel model) {
        
        final List models = model.getListOfAvailableDocumentModels();
        
        mPanel = new ScrollablePanel(10, 10, true, false);
        // The same gap spaces the thumbnails in the layout and pads the panel's outer edges.
        final int gapBetweenThumbnails = 10;
        mPanel.setLayout(ProportionalThumbnailLayout.create(gapBetweenThumbnails));
        mPanel.setBorder(BorderFactory.createEmptyBorder(gapBetweenThumbnails, gapBetweenThumbnails, gapBetweenThumbnails, gapBetweenThumbnails));
        for (Iterator iterator = models.iterator(); iterator.hasNext();) {
            final TemplateDocumentModel docModel = (TemplateDocumentModel) iterator.next();
            DocumentModelThumbnailPanel thumbnailPanel = new DocumentModelThumbnailPanel(controller, docModel);
            mModelsAndThumbnails.put(docModel, thumbnailPanel);
            mPanel.add(thumbnailPanel.getComponent());
        }
        
        // Only the scroll pane is exposed; the inner panel is reached through it.
        mScrollable = new JScrollPane(mPanel);
    }
    
    public JComponent getComponent() {
        return mScrollable;
    }
    
    // this paints the border around the cell which is currently selected
    public void setSelectedDocumentModel(final TemplateDocumentModel selectedModel) {
        // Every panel is visited, so the previous selection is cleared without being tracked; a
        // null selection leaves all panels unselected.
        final Set keySet = mModelsAndThumbnails.keySet();
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
            final TemplateDocumentModel documentModel = (TemplateDocumentModel) iterator.next();
            DocumentModelThumbnailPanel panel = (DocumentModelThumbnailPanel)mModelsAndThumbnails.get(documentModel);
            if (documentModel.equals(selectedModel)) {
                panel.setSelectedBorder();
            }
            else {
                panel.setNotSelectedBorder();
            }
        }
    }
}
