/*
 * Keeps one DocumentThumbnailModel per scanned document, ordered by document index, and adds page
 * thumbnails to them as pages arrive together with an image pipeline. Callers add documents with
 * addThumbnail and later call updateThumbnail for a page of a document that was already added;
 * each step is reported to a single listener. The documents passed to the constructor are added
 * before any listener can be set, so they are not announced, and a listener has to read
 * getThumbnailModels to find them.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThumbnailGroupModel {
		
	/**
	 * Keys are compared only by getDocumentIndex, so two documents with the same index count as
	 * one key: putting the second replaces the first one's thumbnail model, and a lookup by either
	 * document finds it.
	 */
	private final Map mDocumentThumbnailModels = new TreeMap(new Comparator() {
		public int compare(Object obj1, Object obj2) {
			ScannedDocumentModel docOne = (ScannedDocumentModel)obj1;
			ScannedDocumentModel docTwo = (ScannedDocumentModel)obj2;
			Integer first = new Integer(docOne.getDocumentIndex());
			Integer second = new Integer(docTwo.getDocumentIndex());
			return first.compareTo(second);
		}
	});
	
	private ThumbnailGroupModelListener mThumbnailGroupModelListener;
	
	public ThumbnailGroupModel(ScannedDocumentGroupModel groupModel) {
		for (Iterator iter = groupModel.getDocumentModels().iterator(); iter.hasNext();) {
			ScannedDocumentModel docModel = (ScannedDocumentModel) iter.next();
			addThumbnail(docModel);
		}
	}

	public void addThumbnail(ScannedDocumentModel docModel) {
		DocumentThumbnailModel docThumbnailModel = new DocumentThumbnailModel(docModel);
		mDocumentThumbnailModels.put(docModel, docThumbnailModel);
		fireThumbnailAdded(docThumbnailModel);
	}
	
	public void updateThumbnail(ScannedDocumentPageModel pageModel, ScannedDocumentModel documentModel,
			ImageOperationPipeline pipeline) {
		// Throws IllegalStateException if no document with this document index was added, because
		// the lookup matches keys through the map's comparator.
		Preconditions.checkState(mDocumentThumbnailModels.containsKey(documentModel));
		DocumentThumbnailModel docThumbnail = (DocumentThumbnailModel)mDocumentThumbnailModels.get(documentModel);
		
		// Each call creates a new page thumbnail, adds it to the document's thumbnail model and
		// then reports both to the listener.
		PageThumbnailModel pageThumbnailModel = new PageThumbnailModel(pageModel, pipeline);
		docThumbnail.addPageThumbnailModel(pageThumbnailModel);
		fireThumbnailUpdated(docThumbnail, pageThumbnailModel);
	}
	
	public List<DocumentThumbnailModel> getThumbnailModels() {
		// Returns an immutable snapshot in document-index order, so documents added later do not
		// appear in it.
		return ImmutableList.copyOf(mDocumentThumbnailModels.values());
	}
	
	public DocumentThumbnailModel getThumbnailModel(ScannedDocumentModel documentModel) {
		return (DocumentThumbnailModel)mDocumentThumbnailModels.get(documentModel);
	}

	public int getNumberOfThumbnails() {
		return mDocumentThumbnailModels.size();
	}
	
	public void setThumbnailGroupModelListener(ThumbnailGroupModelListener listener) {
		if (mThumbnailGroupModelListener != null) {
			throw new IllegalStateException();
		}
		mThumbnailGroupModelListener = listener;
	}

	private void fireThumbnailAdded(DocumentThumbnailModel docThumbnailModel) {
		if (mThumbnailGroupModelListener != null) {
			mThumbnailGroupModelListener.thumbnailAdded(docThumbnailModel);
		}
	}
	
	private void fireThumbnailUpdated(DocumentThumbnailModel docThumbnailModel, PageThumbnailModel pageModel) {
		if (mThumbnailGroupModelListener != null) {
			mThumbnailGroupModelListener.thumbnailUpdated(docThumbnailModel, pageModel);
		}
	}

	public interface ThumbnailGroupModelListener {
		
		public void thumbnailAdded(DocumentThumbnailModel documentThumbnailModel);
		
		public void thumbnailUpdated(DocumentThumbnailModel documentThumbnailModel, PageThumbnailModel pageModel);

	}

}
