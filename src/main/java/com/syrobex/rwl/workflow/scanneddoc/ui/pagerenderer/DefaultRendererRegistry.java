/*
 * Picks the page renderer for a scanned page by the page's format compatibility. The constructor
 * creates one renderer each for image, unsupported-format and no-file pages and stores them in a
 * map. getRenderer hands back the same shared instance on every call for a given format, so state
 * held in a renderer carries over between pages. DEFAULT_RENDERER_FACTORY builds a new registry
 * from the same five collaborators.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc.FormatCompatibility;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.ImageLoader;
import com.syrobex.rwl.workflow.scanneddoc.ui.PageViewerModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocController;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;

import java.util.Map;

public class DefaultRendererRegistry implements RendererRegistry {
	
	public static RendererRegistryFactory DEFAULT_RENDERER_FACTORY = new RendererRegistryFactory() {
		
		@Override
		public RendererRegistry createRendererRegistry(ScannedDocController controller, ImageLoader imageLoader, PageViewerModel pageViewerModel, UserPromptInterface userPrompt, OpenDocumentTask openDocument) {
			return new DefaultRendererRegistry(controller, imageLoader, pageViewerModel, userPrompt, openDocument);
		}
	};
	
	/**
	 * Keyed by FormatCompatibility and filled only in the constructor, so its three entries do not
	 * change afterwards.
	 */
	private final Map mRenderers = Maps.newHashMap();
	
	public DefaultRendererRegistry(ScannedDocController controller, ImageLoader imageLoader, PageViewerModel pageViewerModel, UserPromptInterface userPrompt, OpenDocumentTask openDocument) {
		registerRenderer(FormatCompatibility.IMAGE, new ImagePageRenderer(controller, imageLoader, pageViewerModel));
		registerRenderer(FormatCompatibility.FORMAT_NOT_SUPPORTED, new NotSupportedDocumentPageRenderer(userPrompt, openDocument));
		registerRenderer(FormatCompatibility.NO_FILE, new NoFilePageRenderer());
	}
	
	@Override
	public PageViewerRenderer getRenderer(ScannedDocumentPageModel page) {
		FormatCompatibility formatCompatibility = page.getFormatCompatibility();
		// containsKey is checked before get so that any format without an entry, including a null
		// format, fails with IllegalStateException instead of returning null.
		if (!mRenderers.containsKey(formatCompatibility)) {
			throw new IllegalStateException("No renderer defined for " + formatCompatibility);
		}
		return (PageViewerRenderer) mRenderers.get(formatCompatibility);
	}
	
	private void registerRenderer(FormatCompatibility formatCompatibility, PageViewerRenderer renderer) {
		mRenderers.put(formatCompatibility, renderer);
	}

}
