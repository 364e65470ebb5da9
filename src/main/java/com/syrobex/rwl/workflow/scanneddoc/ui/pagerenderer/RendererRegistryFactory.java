/*
 * Creates a renderer registry and hands it the collaborators its renderers may need; the dialog
 * interface and open-document task are exactly what the unsupported-document renderer takes.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.rwl.workflow.scanneddoc.ui.ImageLoader;
import com.syrobex.rwl.workflow.scanneddoc.ui.PageViewerModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocController;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;

public interface RendererRegistryFactory {

    RendererRegistry createRendererRegistry(ScannedDocController controller, ImageLoader imageLoader, PageViewerModel viewerModel,
                                            UserPromptInterface dialogInterface, OpenDocumentTask openDocumentTask);
}
