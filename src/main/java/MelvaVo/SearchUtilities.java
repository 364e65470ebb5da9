/*
 * Static helpers for a DICOM search worklist. They provide prebuilt status messages, convert
 * worklist columns to table column descriptions, and find result models by series UID, data
 * source, table row or patient. They also work out a model's transfer status relative to the local
 * database. computeModelState first checks the source factory's receiving and pending queues, then
 * looks up local matches by series or study UID and hands them to computeStatusForKey, which can
 * fall back to checking for files on disk. Error predicates classify session and access failures,
 * and two factories build the series and study popup menus.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import GuiUtilities.Image.RenderingUtilities;
import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Table.DataModelTableModel;
import GuiUtilities.Table.TableSorter;
import GuiUtilities.Util.StatusMessage;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.user.SessionException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.Transformer;

public class SearchUtilities {
	private static final String lastSearchIconPath = "/Viewer/Gui/Icons/last_search_time.png";
	/**
	 * Declared before blankStatus because static fields initialise in text order and
	 * createTransparentIcon reads its width and height; moved below, it would still be null at
	 * that point.
	 */
	public static final Dimension iconSize = new Dimension(22, 22);
	/**
	 * Pairs empty text with a transparent icon of iconSize instead of no icon.
	 */
	public static final StatusMessage blankStatus = new StatusMessage("", createTransparentIcon());
	public static final StatusMessage searchDoneStatus = new StatusMessage("Search done",
		"/Viewer/Gui/Icons/ok.png", iconSize);

	public static final StatusMessage noSourceSelectedStatus = warningStatus("Please select a source to query");
	public static final StatusMessage noResultsStatus = warningStatus("No results found");
	public static final StatusMessage truncatedStatus = warningStatus("Search results are truncated");
	public static final StatusMessage restrictedAccessStatus = warningStatus(
		"You have restricted access to patient studies. To grant yourself access to patient studies, use the Break-Glass feature.");
	public static final StatusMessage searchingStatus = new StatusMessage(
		"Searching...",
		"/Viewer/Gui/Icons/search.png", iconSize);

	public static final String listAllStudiesText = "List all studies for patient";

	/**
	 * Keeps only the columns that have a value getter, in their original order; an empty input
	 * gives an empty list.
	 */
	public static List filterEnabledItems(List<WorklistColumn> worklistColumns) {
		final List<WorklistColumn> results = new ArrayList<WorklistColumn>();
		for (WorklistColumn column : worklistColumns) {
			if (column.hasValueGetter()) {
				results.add(column);
			}
		}
		return results;
	}

	/**
	 * Maps each column to its ColumnDescription in list order, and the array is sized from the
	 * input list.
	 */
	public static ColumnDescription[] toColumnDescriptions(List<WorklistColumn> visibleColumns) {
		final List<ColumnDescription> columns = CollectionUtilities.collect(
			visibleColumns, new Transformer() {
				@Override
				public Object transform(Object input) {
					return ((WorklistColumn)input).getColumnDescription();
				}
			});
		return columns.toArray(new ColumnDescription[visibleColumns.size()]);
	}

	/**
	 * Linear scan that returns the first model whose SeriesInstanceUID equals the given UID, or
	 * null if none does; the UID must be non-null because equals is called on it.
	 */
	public static DataModel findModelBySeriesUid(List<DataModel> searchResults,
			String seriesInstanceUid) {
		for (DataModel model : searchResults) {
			if (seriesInstanceUid.equals(model.getProperty(DicomAttribute.SeriesInstanceUID))) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Goes through the data source property, so a model without one fails with a
	 * NullPointerException.
	 */
	public static SearchTaskFactory getModelState(DataModel model) {
		return getModelKey(model).getModel();
	}

	/**
	 * Return the data source the given model belongs to.
	 */
	public static SeriesLocator getModelKey(DataModel model) {
		return (SeriesLocator)model.getProperty(SeriesLocator.DATA_SOURCE);
	}

	/**
	 * From each group, collect the first model whose data source is the given key.
	 */
	public static List collectModelsByKey(SearchResultGroups groups, final SeriesLocator key) {
		// Returns the first model in one group whose data source equals key, or null when that
		// group has none.
		final Transformer finder = new Transformer() {
			@Override
			public Object transform(Object input) {
				for (Object modelAsObject : (List)input) {
					final DataModel model = (DataModel)modelAsObject;
					if (((SeriesLocator)model.getProperty(SeriesLocator.DATA_SOURCE)).equals(key)) {
						return model;
					}
				}
				return null;
			}
		};
		return CollectionUtilities.collectIgnoreNull(groups.getGroups(), finder);
	}

	/**
	 * Given the current worklist table and the index of the row selected by the user,
	 * return the corresponding DataModel from the underlying model.
	 */
	public static DataModel getModelRowAt(JTable resultsTable, int rowIndex) {
		// The table model is a sorter over a DataModelTableModel; modelIndex maps the view row,
		// which moves with sorting, to the underlying row, so sorted row 0 may be model row 5.
		final TableSorter sorter = (TableSorter)resultsTable.getModel();
		return ((DataModelTableModel)sorter.getTableModel()).getRow(sorter.modelIndex(rowIndex));
	}

	public static DetailPanelData findSearchPane(EventObject event) {
		final DetailPanelData detailPanel =
			(DetailPanelData)EventSources.findAncestor(event, DetailPanelData.class);
		// Logs and returns null when the event did not come from inside a detail panel, so callers
		// must check for null.
		if (detailPanel == null) {
			Log.error("Could not find DicomSearchPane. No action taken.");
			return null;
		}
		return detailPanel;
	}

	/**
	 * Collects distinct patient IDs and skips models without one, so models with IDs A, A and null
	 * yield a match on just A; an empty list gives an empty set.
	 */
	public static Match findMatchByPatientIds(List<DataModel> dicomModels) {
		final Set<String> patientIds = new HashSet<String>();
		for (DataModel model : dicomModels) {
			final String patientId = (String)model.getProperty(DicomAttribute.PatientID);
			if (patientId == null) {
				continue;
			}
			patientIds.add(patientId);
		}
		return MatchFactory.forPatientIds(patientIds);
	}

	/**
	 * Compute the status of a list of series relative to the given local data source.
	 */
	private static TransferStatus computeStudyStatus(SeriesLocator localKey, List<DataModel> seriesInStudy) {
		// The local key is matched by reference. With two matches where one is local the result is
		// BOTH, a single local match gives LOCAL, and no local match gives REMOTE.
		for (DataModel series : seriesInStudy) {
			if (localKey == getModelKey(series)) {
				return seriesInStudy.size() > 1 ? TransferStatus.BOTH : TransferStatus.LOCAL;
			}
		}
		return TransferStatus.REMOTE;
	}

	public static TransferStatus computeModelState(DataSourceRegistry sources,
		QueryContext queryContext, DataModel model, boolean checkForReadableFiles) {

		final ModelChangeQueue sourceFactory = sources.getSourceFactory();
		// Transfers in progress are checked first, then queued ones, so a model being received
		// reports RECEIVING even when local copies exist.
		if (sourceFactory.containsModel(model)) {
			return TransferStatus.RECEIVING;
		}
		if (sourceFactory.containsPendingModel(model)) {
			return TransferStatus.WAITING;
		}
		final String seriesInstanceUID = (String)model.getProperty(DicomAttribute.SeriesInstanceUID);
		final String studyInstanceUID = (String)model.getProperty(DicomAttribute.StudyInstanceUID);
		List<DataModel> matchingLocalModels;
		// A series-level model is matched by its series UID; when that UID is absent the model is
		// treated as a study and matched by study UID.
		if (seriesInstanceUID != null) {
			matchingLocalModels = queryContext.findBySeriesInstanceUID(seriesInstanceUID);
		} else {
			matchingLocalModels = queryContext.findByStudyInstanceUID(studyInstanceUID);
		}
		return computeStatusForKey(sources.getLocalDatabaseItem(), matchingLocalModels,
			checkForReadableFiles);

	}

	public static TransferStatus computeStatusForKey(SeriesLocator localKey, List<DataModel> seriesMatches,
		boolean checkForReadableFiles) {

		// No local matches means the data exists only on the remote source.
		if (seriesMatches.isEmpty()) {
			return TransferStatus.REMOTE;
		}
		final TransferStatus modelState = computeStudyStatus(localKey, seriesMatches);
		// Only when asked, a REMOTE result is rechecked against the file store using the first
		// match; if files are found on disk, the result becomes BOTH.
		if (checkForReadableFiles && modelState == TransferStatus.REMOTE) {
			return fallbackStatus(seriesMatches.get(0));
		}
		return modelState;
	}

	private static TransferStatus fallbackStatus(DataModel model) {
		if (hasReadableAccess(model)) {
			return TransferStatus.BOTH;
		}
		return TransferStatus.REMOTE;
	}

	private static boolean hasReadableAccess(DataModel model) {
		final String seriesUid = (String)model.getProperty(DicomAttribute.SeriesInstanceUID);
		final String studyUid = (String)model.getProperty(DicomAttribute.StudyInstanceUID);
		// Without a series UID the check is made at study directory level; otherwise it looks for
		// the series directory within the study.
		if (seriesUid == null) {
			return DicomFileStore.directoryExists(studyUid);
		}
		return DicomFileStore.directoryExists(studyUid, seriesUid);
	}

	/**
	 * Both session predicates return false for null or any other error type, because instanceof
	 * fails first.
	 */
	public static boolean isSessionExpired(Throwable error) {
		return error instanceof SessionException
			&& ((SessionException)error).getFailureType().equals(SessionException.SESSION_EXPIRED);
	}

	public static boolean isBadSessionId(Throwable error) {
		return error instanceof SessionException
			&& ((SessionException)error).getFailureType().equals(SessionException.BAD_SESSION_ID);
	}

	public static boolean isRestrictedAccess(Throwable error) {
		// Null and unrelated errors return false; equals is called on the constant, so a null
		// failure reason also gives false.
		if (!(error instanceof SourceFailureException)) {
			return false;
		}
		final SourceFailureException sourceFailureException = (SourceFailureException)error;
		final SearchFailureReason failureReason = sourceFailureException.getFailureReason();
		return SearchFailureReason.RESTRICTED_ACCESS.equals(failureReason);
	}

	/**
	 * Find a patient name within the given result list. 
	 */
	public static String findPatientName(List<DataModel> results) {
		// Returns the first non-blank name in list order, or an empty string when the list is
		// empty or every name is blank.
		if (results.isEmpty()) {
			return "";
		}
		for (DataModel model : results) {
			final String patientName = (String)model.getProperty(DicomAttribute.PatientName);
			if (!StringCheck.isStringBlank(patientName)) {
				return patientName;
			}
		}
		return "";
	}

	/**
	 * The warning statuses above are built through this method, which works because iconSize is
	 * initialised before them.
	 */
	public static StatusMessage warningStatus(String message) {
		return new StatusMessage(message, "/Viewer/Gui/Icons/warning.png", iconSize);
	}

	/**
	 * Status message shown with the last search time icon.
	 */
	public static StatusMessage lastSearchTimeStatus(String message) {
		return new StatusMessage(message, lastSearchIconPath, iconSize);
	}

	/**
	 * Create the popup menu for viewing and adding the selected series.
	 */
	public static JPopupMenu createSeriesMenu(ActionListener clickHandler, boolean useTabsAsWindows) {
		// Refreshing the UI delegates on each show applies any look-and-feel change made after the
		// menu was built.
		final JPopupMenu menu = new JPopupMenu("Series menu") {
			@Override
			public void show(Component parent, int x, int y) {
				SwingUtilities.updateComponentTreeUI(this);
				super.show(parent, x, y);
			}
		};

		JMenuItem viewSeries = new JMenuItem("View selected series", ViewerMenuResources.viewIcon);
		// The click handler tells the items apart by these action command strings, so they must
		// match what it expects.
		viewSeries.setActionCommand("VIEW_SERIES");
		viewSeries.addActionListener(clickHandler);
		menu.add(viewSeries);

		// The new-window item is left out when tabs are used as windows, so the menu then has two
		// items instead of three.
		if (!useTabsAsWindows) {
			JMenuItem viewSeriesInNewWindow = new JMenuItem(
				"View selected series in new window", ViewerMenuResources.nullIcon);
			viewSeriesInNewWindow.setActionCommand("VIEW_SERIES_IN_NEW_WINDOW");
			viewSeriesInNewWindow.addActionListener(clickHandler);
			menu.add(viewSeriesInNewWindow);
		}

		JMenuItem addSeries = new JMenuItem("Add selected series", ViewerMenuResources.nullIcon);
		addSeries.setActionCommand("ADD_SERIES");
		addSeries.addActionListener(clickHandler);
		menu.add(addSeries);

		return menu;
	}

	/**
	 * Create the popup menu for viewing and adding the selected studies.
	 */
	public static JPopupMenu createStudyMenu(ActionListener clickHandler, boolean useTabsAsWindows) {
		final JPopupMenu menu = new JPopupMenu("Study menu") {
			@Override
			public void show(Component parent, int x, int y) {
				SwingUtilities.updateComponentTreeUI(this);
				super.show(parent, x, y);
			}
		};

		JMenuItem viewStudies = new JMenuItem("View selected studies", ViewerMenuResources.viewIcon);
		viewStudies.setActionCommand("VIEW_STUDIES");
		viewStudies.addActionListener(clickHandler);
		menu.add(viewStudies);

		// As in the series menu, tabs-as-windows mode drops the new-window item.
		if (!useTabsAsWindows) {
			JMenuItem viewStudiesInNewWindow = new JMenuItem(
				"View selected studies in new window", ViewerMenuResources.nullIcon);
			viewStudiesInNewWindow.setActionCommand("VIEW_STUDIES_IN_NEW_WINDOW");
			viewStudiesInNewWindow.addActionListener(clickHandler);
			menu.add(viewStudiesInNewWindow);
		}

		JMenuItem addStudies = new JMenuItem("Add selected studies", ViewerMenuResources.nullIcon);
		addStudies.setActionCommand("ADD_STUDIES");
		addStudies.addActionListener(clickHandler);
		menu.add(addStudies);

		return menu;
	}

	private static ImageIcon createTransparentIcon() {
		// Builds the image at iconSize, which must already be set when blankStatus calls this
		// during class initialisation.
		return new ImageIcon(RenderingUtilities.createTransparentImage(iconSize.width, iconSize.height));
	}
}
