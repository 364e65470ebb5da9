/*
 * Manages a teaching case being built in an editor window: it copies images or whole series from a
 * viewer into the case, opens stored cases, removes images and saves or clears the case. Added
 * content lives in two places that must be kept in step: the case session, reached through
 * getCaseModel(), holds loaders keyed by study UID, the series list and the patient, while the
 * editor's viewing area holds one grid slot per displayed series. On the first image added, a
 * background worker fetches RIS orders and adds the ones whose accession matches. Saving runs in
 * two stages: generated key-image frames are uploaded to PACS first, and submitCase sends the case
 * metadata only after that upload succeeds, or at once when there are no frames.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import DrariNix.RisDataClient.RisDataClient;

import GartaTro.Order;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.teachingfile.TeachingFileServices;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class TeachingCaseController
{

	/**
	 * Static, so it is shared by every controller instance; it is pre-incremented in submitCase,
	 * so the first unsaved case gets temporary id 1.
	 */
	private static int temporaryIdCounter = 0;

	private CaseEditorWindow editor;

	public TeachingCaseController(final CaseEditorWindow teachingFileEditor)
	{
		editor = teachingFileEditor;
	}

	/**
	 * Returns false for an empty or volume-based selected series, and for a patient other than the
	 * one already in the case. While the session patient is null, any patient is accepted;
	 * addImageFromView and addObjectToCase then set it through setPatientIfNull.
	 */
	private boolean canAddImageToCase(final Viewer viewer)
	{
		// can't add volume based objects to a case
		final FilmBox view = viewer.getImageLayout().getSelectedSeriesView();
		if (view.getSeries().isEmpty() || view.getSeries().isVolumeBased())
		{
			return false;
		}

		// can't add images that have a different patient than the one currently
		// in the case; and vice-versa
		final SessionSeries series = view.getSeriesDataset();
		final TeachingCaseSession session = editor.getCaseSession();
		if (session.getPatient() != null && !session.getPatient().equals(series.getPatient()))
		{
			MultiMonitorOptionDialog.showMessageDialog(viewer, "Cannot add images to a case from a different patient.",
					"Cannot add images", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public void addImage(final Viewer viewer, final boolean wholeSeries)
	{
		if (!canAddImageToCase(viewer))
		{
			return;
		}

		// If this is the first image added, query RIS and put the appropriate Order in the Edit Perspective
		final boolean firstImageAdded = editor.getCaseSession().isIdle();

		final ImageView view = viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
		view.flash();
		// The add is queued on the event thread and runs after this method returns; the RIS query
		// below is started without waiting for it.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				if (wholeSeries)
				{
					addObjectToCase(view.getDataset());
				}
				else
				{
					addImageFromView(view);
				}
			}
		});

		if (firstImageAdded)
		{
			final SeriesHeader sh = view.getDataset().getSeriesHeader();
			// The patient id selects the RIS URL, and the accession number later filters the
			// returned orders.
			retrieveRisData(sh.getPatientId(), sh.getStudyAccessionNumber());
		}
	}

	private void retrieveRisData(final String patientId, final String accession)
	{
		final Worker worker = new Worker() {

			@Override
			public Object call() throws Exception
			{
				final ProtocolRepository repository = editor.getRepository();
				final URL riscUrl = repository.getRisUrl(patientId);

				Log.trace("Teaching Case Editor: user has added first image/series. About"
						+ "to retrieve reports data from [" + riscUrl + "].");
				return new RisDataClient(riscUrl.toString(), Log.getLogger());
			}

			@Override
			public void handleCancel()
			{
			}

			@Override
			public void handleSuccess(final Object result)
			{
				// Every order whose accession equals the study's is added, and the status message
				// is set once per match; StringUtils.equals treats two nulls as equal, so a null
				// accession matches orders that have none.
				final RisDataClient risData = (RisDataClient) result;

				@SuppressWarnings("unchecked")
				final List<Order> ox = risData.getReportData().getOrderList().getOrderList();

				for (final Order o : ox)
				{
					if (StringUtils.equals(accession, o.getAccession()))
					{
						editor.addOrder(o);
						editor.getStatusBar().setMessage("Imported RIS data to Teaching Case.");
					}
				}

			}

			@Override
			public void handleException(final Exception e)
			{
				editor.getStatusBar().setMessage("Error retrieving RIS data for Teaching Case.");
				Log.exception("Error retrieving report data to put in teaching case", e);
			}
		};

		new WorkerController(worker).start();
	}

	public void refresh()
	{
		editor.refreshView();
	}

	/**
	 * Each path ends with callback.onDone: directly for an already-open case or unsaved changes,
	 * otherwise from the search worker's cancel, success or exception handler.
	 */
	public void openTeachingCase(final Component parent, final TeachingCase tCase, final TeachingCaseCallback callback)
	{
		if (tCase.equals(getCaseModel().getTeachingCase()))
		{
			editor.refreshView();
			callback.onDone();
			return;
		}

		if (this.hasUnsavedChanges())
		{
			MultiMonitorOptionDialog.showMessageDialog(
					parent,
					"Teaching File Case Editor has unsaved changes."
							+ "\n\nPlease click Send to PACS or choose Edit | Clear Teaching Case in the "
							+ "\nTeaching File Case Editor.", "Unsaved Changes", JOptionPane.INFORMATION_MESSAGE);
			callback.onDone();
			return;
		}

		searchCollections(tCase, callback);
	}

	public int countKeyImages()
	{
		int count = 0;
		// Counts images only in reconstructed series, which are cast to KeyImageSeries; original
		// series add nothing to the total.
		final List seriesViews = editor.getImageSeries().getSeriesViews();
		for (final Iterator i = seriesViews.iterator(); i.hasNext();)
		{
			final FilmBox view = (FilmBox) i.next();
			final ImageSeries series = view.getSeries();
			if (!series.isReconstructed())
			{
				continue;
			}

			final KeyImageSeries loader = (KeyImageSeries) series;
			count += loader.getImageCount();
		}
		return count;
	}

	/**
	 * Saves the current TeachingCase meta-data and all of its key-image frames. If the
	 * isSync flag is set, the call blocks until the saving has completed.
	 * 
	 */
	public void savePresentationStates(final boolean isSync)
	{
		// Must run on the event dispatch thread, because it reads the editor's views and key
		// images.
		EventQueueUtilities.ensureEventDispatcherThread();
		try
		{
			final TeachingCaseSession model = editor.getCaseSession();

			final Collection<FilmBox> filmBoxes = editor.getImageSeries().getSeriesViews();

			final List<DicomObject> frames = new ArrayList<DicomObject>();

			for (final FilmBox filmBox : filmBoxes)
			{
				final ImageSeries series = filmBox.getSeries();
				if (!series.isReconstructed())
				{
					continue;
				}
				final KeyImageSeries loader = (KeyImageSeries) series;
				// Key images are refreshed before frames are generated, so the frames reflect the
				// current state of each view.
				KeyImageUtil.refreshKeyImages(filmBox);
				frames.addAll(KeyImageUtil.generateKeyImages(loader, filmBox));
			}

			// With no key-image frames there is nothing to upload, so the metadata is submitted
			// directly; otherwise submitCase runs from the upload's completion callback.
			if (frames.isEmpty())
			{
				submitCase(model.getTeachingCase(), isSync);
			}
			else
			{
				saveImages(frames, isSync);
			}
		}
		catch (final DicomException exception)
		{
			showPacsSendError("Error getting DICOM presentation states", exception);
		}
	}

	/**
	 * Saving the given DicomObjects to the PACS server. This method can operate in two ways - the
	 * control can either be returned to the caller as soon as the saving has been initiated, or the
	 * caller will block until the saving has been completed.
	 * 
	 * @param frames
	 *            the DicomObjects to save.
	 * @param isSync
	 *            if <code>true</code> then the control is returned only after the saving has
	 *            completed. if <code>false</code> then the control is returned after initiating
	 *            the saving.
	 */
	private void saveImages(final List frames, final boolean isSync)
	{
		final ProtocolRepository repository = editor.getRepository();
		final TeachingCaseSession session = editor.getCaseSession();

		final UploadTask task = UploadTaskFactory.createNamedDicomUpload(repository.getServerUrl(),
				repository.getUsername(), repository.getHostName(), "teaching_case",
				(DicomObject[]) frames.toArray(new DicomObject[frames.size()]));

		final CompletionCallback callback = new CompletionCallback() {
			@Override
			public void onComplete()
			{
				// The case is submitted only after a successful upload; a failed upload leaves the
				// case unsent.
				if (task.isSuccessful())
				{
					submitCase(session.getTeachingCase(), isSync);
				}
			}
		};

		// In async mode the send worker calls the callback itself. In sync mode it gets null and
		// the callback is called in the finally block below, so it runs exactly once in either
		// mode.
		final WorkerController saveController = PacsSendWorker.startSend(editor, task, isSync ? null : callback);
		saveController.start();

		if (isSync)
		{
			try
			{
				saveController.get();
			}
			catch (final Exception ex)
			{
				Log.warning("CaseEditorController.saveImagesAndMetaData: " + ex.getMessage());
			}
			finally
			{
				// Runs even when get() threw; task.isSuccessful() inside the callback then decides
				// whether the metadata is submitted.
				callback.onComplete();
			}
		}
	}

	public boolean saveCase()
	{
		return saveCaseChanges(true);
	}

	public boolean saveCaseChanges(final boolean confirm)
	{
		// A case with no series has nothing to clear, so this returns true without asking.
		if (!getCaseModel().hasAnySeries())
		{
			return true;
		}

		if (confirm && !confirmRemoveAll())
		{
			return false;
		}

		for (final FilmBox series : (List<FilmBox>) editor.getImageSeries().getSeriesViews())
		{
			if (series.getSeries().isReconstructed())
			{
				// Each reconstructed series' frames are printed to the primary view under the
				// TEACHING_CASE category before the case is reset and its series cleared.
				KeyImageUtil.printFrame(editor.getPrimaryView(), series, ImageCategory.TEACHING_CASE);
			}
		}

		getCaseModel().reset(false);
		editor.getImageSeries().clearSeries();

		// The primary view's grid index is read after clearing, and that slot is selected again.
		final int index = editor.getPrimaryView().getGridIndex();
		editor.getImageSeries().selectGridIndex(index);

		editor.onCaseChanged();

		getCaseModel().clearSeries();

		return true;
	}

	/**
	 * Returns false when the current view holds no valid image. Otherwise, for a reconstructed
	 * series it removes the displayed key image through removeKeyImage, and for any other series
	 * it removes that whole series from the case.
	 */
	public boolean addKeyImageFromSelection()
	{
		final ImageViewport renderer =
				editor.getImageSeries().getSelectedSeriesView().getCurrentView().getRenderContext();

		if (!renderer.hasValidImage())
		{
			return false;
		}

		final ImageSeries series = editor.getCurrentView().getSeries();
		if (series.isReconstructed())
		{
			removeKeyImage((KeyImageSeries) series, renderer.getPrimaryImageId());
		}
		else
		{
			removeSeries(series.getDataset());
		}
		return true;
	}

	public boolean closeCase(final boolean confirm)
	{
		// An unmodified, idle editor closes at once with no prompt.
		if (!editor.isModified() && getCaseModel().isIdle())
		{
			return true;
		}

		if (confirm && !confirmClear())
		{
			return false;
		}

		// saveCaseChanges(false) skips its own confirmation, so the user is asked at most once;
		// reset(true) runs only when it returns true.
		if (saveCaseChanges(false))
		{
			getCaseModel().reset(true);
			editor.refreshCaseView();
			return true;
		}
		return false;
	}

	public void closeCaseWithPrompt()
	{
		closeCase(true);
	}

	public boolean hasUnsavedChanges()
	{
		// True only when the editor is modified and the session is idle; openTeachingCase refuses
		// to switch cases while this holds.
		return editor.isModified() && getCaseModel().isIdle();
	}

	private void addImageFromView(final ImageView view)
	{
		final SessionStudy study = view.getDataSource().getSeriesDataset().getStudy();
		final String key = study.getStudyUid();

		// One loader per study UID: key images from the same study collect in a single series,
		// which is created and placed in the grid the first time that study is used.
		KeyImageSeries loader = getCaseModel().getLoader(key);
		if (loader == null)
		{
			loader = createImageSeries(key, study.nextSeriesNumber());
			insertObject(loader);
		}

		// If printing the view into the loader fails, the patient is left as it was.
		if (!KeyImageUtil.printView(editor.getViewOf(loader), view,
				ImageCategory.TEACHING_CASE))
		{
			return;
		}

		getCaseModel().setPatientIfNull(view.getDataSource().getSeriesDataset().getPatient());
	}

	private void addObjectToCase(final ImageSeries series)
	{
		// For reconstructed series, a study that already has a loader gets the images merged into
		// it instead of a second slot. For original series, a series UID already in the case is
		// skipped, so adding the same series twice has no effect.
		if (series.isReconstructed())
		{
			final String key = series.getDataset().getStudy().getStudyUid();
			if (getCaseModel().hasLoader(key))
			{
				mergeSeries((KeyImageSeries) series);
			}
			else
			{
				addSeriesImages(series);
			}
		}
		else
		{
			if (!getCaseModel().containsSeries(series.getDataset().getSeriesUid()))
			{
				addSeriesImages(series);
			}
		}
		getCaseModel().setPatientIfNull(series.getDataset().getPatient());
	}

	private void mergeSeries(final KeyImageSeries series)
	{
		// updating the existing series
		final String key = series.getDataset().getStudy().getStudyUid();
		final KeyImageSeries loader = getCaseModel().getLoader(key);
		loader.copyImagesFrom(series);

		// The loader's image count has changed, so the view index is clamped to keep it within the
		// loader's images.
		KeyImageUtil.clampViewIndex(editor.getViewOf(loader));
	}

	private void addSeriesImages(final ImageSeries dataset)
	{
		final String key = dataset.getDataset().getSeriesUid();
		final List<ImageSeries> obs = getSeriesImages(key);
		for (final ImageSeries image : obs)
		{
			addToCase(image);
		}
	}

	private void removeSeries(final SessionSeries dataset)
	{
		getCaseModel().removeSeries(dataset);
		final List<FilmBox> views = editor.getImageSeries().getSeriesViews();
		for (final FilmBox view : views)
		{
			final ImageSeries series = view.getSeries();
			// Views are matched by identity with the same dataset object, not by UID.
			if (series.getDataset() == dataset)
			{
				editor.getImageSeries().removeGridElement(view.getGridIndex());
			}
		}

		getCaseModel().getSeries().remove(dataset);
		updateSeriesView();
	}

	private void removeKeyImage(final KeyImageSeries loader, final ImageId imageId)
	{
		final int count = loader.getImageCount();

		Log.trace("removeKeyImage " + imageId + " of " + count);

		KeyImageUtil.removeImage(editor.getViewOf(loader), imageId, ImageCategory.TEACHING_CASE);
		final ViewingArea series = editor.getImageSeries();
		// A loader emptied by the removal is unregistered and its selected view removed; a loader
		// that still holds images stays in place.
		if (loader.isEmpty() && series.getSeriesViews().size() > 0)
		{
			getCaseModel().unregisterLoader(loader);
			series.removeSelected();
			updateSeriesView();
		}
	}

	private void updateSeriesView()
	{
		final ViewingArea series = editor.getImageSeries();
		series.clearGrid();
		// The grid is sized by the number of non-empty views, not by the total number of slots.
		// When none are left, the case is reset and the editor told that it changed.
		series.applyGridLayout(createGridLayout(countDisplayedItems()), false);
		if (countDisplayedItems() == 0)
		{
			getCaseModel().reset(false);
			editor.onCaseChanged();
		}
	}

	private int countDisplayedItems()
	{
		final List<FilmBox> views = editor.getImageSeries().getSeriesViews();
		int count = 0;
		for (final FilmBox view : views)
		{
			if (!view.getSeries().isEmpty())
			{
				count++;
			}
		}

		return count;
	}

	@SuppressWarnings("unchecked")
	private KeyImageSeries createImageSeries(final String key, final int imageSeriesNumber)
	{
		// The new series is registered under the study UID key, which getLoader later uses to find
		// it again.
		final KeyImageSeries loader = KeyImageSeries.createKeyImageSeriesWith(
				editor.getRepository().getUser(), SeriesType.IMS_TEACHING_FILE, "TeachingCase images", imageSeriesNumber);
		getCaseModel().registerLoader(loader, key);
		return loader;
	}

	private void searchCollections(final TeachingCase tCase, final TeachingCaseCallback callback)
	{
		final TeachingFileWorker worker = new TeachingFileWorker(editor.getRepository()) {
			@Override
			public Object execute(final TeachingFileServices server) throws Exception
			{
				return server.searchCollectionsForCase(tCase);
			}

			@Override
			public void handleCancel()
			{
				callback.onDone();
			}

			@Override
			public void handleSuccess(final Object result)
			{
				try
				{
					final SearchResult searchResult = (SearchResult) result;
					// The case is loaded into the model and its series added before onDone runs in
					// the finally block.
					applyCollections(tCase, searchResult.getCollections());
				}
				finally
				{
					callback.onDone();
				}
			}

			@Override
			public void handleException(final Exception e)
			{
				try
				{
					// The message is logged and shown in a dialog; onDone still runs if either of
					// these throws.
					final String msg = toUserMessage(e, "Error searching for teaching case's associated collections.");
					DebugManager.getDefault().printException(msg, e);
					MultiMonitorOptionDialog.showConfirmDialog(editor, msg, "Error Searching Teaching Files",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					callback.onDone();
				}
			}
		};

		editor.refreshView();
		// A wait cursor is set before the cancellable search starts; the handlers above do not
		// change it.
		editor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		final WorkerController controller = WorkerControllerUtilities.createCancellableController(worker, editor,
				IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files");
		controller.start();
	}

	private void applyCollections(final TeachingCase tCase, final List collections)
	{
		getCaseModel().loadTeachingCase(tCase);
		// Each series object of the stored case goes into its own grid slot through addToCase.
		for (final ImageSeries o : (List<ImageSeries>) getSeriesObjects(tCase))
		{
			addToCase(o);
		}

		editor.setCollections(tCase, collections);
	}

	private List getSeriesObjects(final TeachingCase tCase)
	{
		final List uids = tCase.getSeriesUids();

		final List objects = new ArrayList();
		for (final Iterator i = uids.iterator(); i.hasNext();)
		{
			final String uid = (String) i.next();
			// getSeriesImages throws for an unknown or unloaded UID, which stops the whole list
			// from being built.
			objects.addAll(getSeriesImages(uid));
		}

		return objects;
	}

	private List getSeriesImages(final String seriesUid)
	{
		final Collection images = new ArrayList();
		final ProtocolRepository repository = editor.getRepository();

		// The series is acquired here and released in the finally block, on the success path and
		// on every throw after acquisition.
		final SessionSeries dataset = repository.getSeriesSet().acquireSeries(seriesUid);
		try
		{
			if (dataset == null)
			{
				throw new IllegalStateException("Teaching Case series (" + seriesUid
						+ ") is not in the SeriesSet");
			}

			if (!dataset.isLoaded())
			{
				throw new IllegalStateException("Teaching Case series (" + seriesUid + ") does not have data");
			}

			for (int index = 0; index < dataset.getImageCount(); index++)
			{
				final ImageSeries result = dataset.getImageSeries(index);
				// Reconstructed series are copied into new teaching-file key-image series.
				// Original series are used as they are, and their datasets are recorded in the
				// case model.
				if (result.isReconstructed())
				{
					images.add(KeyImageSeries.copyKeyImageSeries(repository,
							SeriesType.IMS_TEACHING_FILE, (KeyImageSeries) result));
				}
				else
				{
					images.add(result);
					getCaseModel().addSeries(result.getDataset());
				}
			}

			return (List) images;
		}
		finally
		{
			if (dataset != null)
			{
				dataset.release();
			}
		}
	}

	private void addToCase(final ImageSeries series)
	{
		// Registered under the study instance UID from the series header, the same key that
		// addObjectToCase checks with hasLoader.
		getCaseModel().registerLoader(series, series.getSeriesHeader().getStudyInstanceUid());
		insertObject(series);
	}

	private void insertObject(final ImageSeries series)
	{
		final ViewingArea images = editor.getImageSeries();
		final int lastVisible = images.findLastVisibleIndex();
		// The new series goes in the slot after the last visible one. For example, lastVisible 2
		// gives slot 3 and an item count of 4; if there are only 3 views, the grid is rebuilt 2 by
		// 2 before the series is opened.
		final int seriesIndex = lastVisible + 1;

		final int itemCount = seriesIndex + 1;
		if (seriesIndex >= images.getSeriesViews().size())
		{
			final GridElementLayout layout = createGridLayout(itemCount);
			images.applyGridLayout(layout, false);
		}

		// Key-image series and BaseFrame objects are opened directly; other series are placed by
		// handle, from createSeriesHandle.
		if (series instanceof KeyImageSeries || series instanceof BaseFrame)
		{
			images.openSeries(seriesIndex, series, new SeriesViewDescription());
		}
		else
		{
			images.setSeriesKey(seriesIndex, series.createSeriesHandle(), new SeriesViewDescription());
		}
	}

	private void submitCase(final TeachingCase origCase, final boolean isSync)
	{
		final TeachingCase tCaseToSave;
		if (origCase == null)
		{
			// A case that has never been saved gets a new TeachingCase with the next temporary id.
			tCaseToSave = new TeachingCase();
			tCaseToSave.setTemporaryId(++TeachingCaseController.temporaryIdCounter);
		}
		else
		{
			tCaseToSave = origCase;
		}
		editor.setTeachingCase(tCaseToSave);
		// The payload is the editor's added objects plus its pending images, copied into a new
		// list before the worker starts.
		final Collection images = new ArrayList(editor.getAddedObjects());
		images.addAll(editor.getPendingImages());

		final Collection collections = editor.getSelectedCollections();

		final TeachingFileWorker worker = new TeachingFileWorker(editor.getRepository()) {
			@Override
			public Object execute(final TeachingFileServices server) throws Exception
			{
				return server.submitCase(tCaseToSave, images, collections);
			}

			@Override
			public void handleCancel()
			{

			}

			@Override
			public void handleSuccess(final Object obj)
			{
				// In sync mode the blocking path below calls onCaseSaved and logs failures, so
				// these handlers return early to avoid doing it a second time.
				if (isSync)
				{
					return;
				}
				onCaseSaved();
			}

			@Override
			public void handleException(final Exception e)
			{
				if (isSync)
				{
					return;
				}
				final String msg = toUserMessage(e, "Error saving case.");
				showPacsSendError(msg, e);
			}
		};

		final WorkerController controller = WorkerControllerUtilities.createCancellableController(worker, editor,
				IconLoader.getIcon("connect-to-server.png"), "Submitting Teaching Files");
		controller.start();

		if (isSync)
		{
			try
			{
				controller.get();
				onCaseSaved();
			}
			catch (final Exception ex)
			{
				Log.warning("saveTeachingCaseMetaData: " + ex.getMessage());
			}
		}
	}

	private void showPacsSendError(final String message, final Throwable exception)
	{
		// The log receives the detailed message and exception, while the dialog shows only a
		// general error text.
		Log.exception(message, exception);
		MultiMonitorOptionDialog.showConfirmDialog(editor, "Error sending teaching case to PACS server",
				"Error sending teaching case", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
	}

	private boolean confirmClear()
	{
		// Only an explicit Yes returns true; No or closing the dialog returns false.
		return MultiMonitorOptionDialog
				.showConfirmDialog(editor,
						"This will clear the Teaching Case editor and remove all added images. Continue?",
						"Clear Teaching Case?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private boolean confirmRemoveAll()
	{
		return MultiMonitorOptionDialog.showConfirmDialog(editor,
				"This will remove all added images. Continue with removal?", "Remove all images?",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private void onCaseSaved()
	{
		// The case is closed without a prompt, since the user has already chosen to save.
		closeCase(false);
		editor.resetEditor();
	}

	private TeachingCaseSession getCaseModel()
	{
		return editor.getCaseSession();
	}

	/**
	 * Makes a near-square grid. For 5 items: cols = ceil(sqrt 5) = 3 and rows = ceil(5 / 3) = 2.
	 * Item counts of 0 or 1 both give a 1 by 1 grid.
	 */
	private static GridElementLayout createGridLayout(final int itemCount)
	{
		int cols = 1;
		int rows = 1;
		if (itemCount > 1)
		{
			cols = (int) Math.ceil(Math.sqrt(itemCount));
			rows = (int) Math.ceil((double) itemCount / cols);
		}
		return LayoutUtils.toLayout(new Grid(rows, cols));
	}

}
