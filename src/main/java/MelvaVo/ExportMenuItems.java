/*
 * Supplies the File-menu export entries for a viewer: an export dialog, a quick export that reuses
 * stored settings, and a movie export. The three actions are built once in the constructor and are
 * enabled together by onActivate. Quick export opens the dialog unless the selected series has a
 * header, its study UID matches the one stored by the previous export, and the current output spec
 * validates. Both paths end in exportImages, which picks the frame range, records the study UID,
 * relabels the quick-export action in every viewer and starts a worker. Settings come from the
 * context's ExportModel service, with the display or print spec chosen by output type.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.viewer.imageexport.ImageExportFormat;
import com.syrobex.viewer.imageexport.ImageExportOutputType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ExportMenuItems extends HelpView {

	private static final ImageIcon EXPORT_ICON = IconLoader.getIcon("export-16.png");

	/**
	 * The first %s is the output type's label and the second is the export format's enum constant
	 * name.
	 */
	private static final String QUICK_EXPORT_FORMAT = "Quick %s (%s)";
	private static final String EXPORT_IMAGES_LABEL = "Export Images...";
	private static final String EXPORT_MOVIE_LABEL = "Export Movie...";

	/**
	 * Movie export is added to the menu only when this context is a Viewer.
	 */
	private final ToolContext viewer;
	private final Action exportImagesAction;
	private final Action quickExportAction;
	private final Action exportMovieAction;

	/**
	 * getContext() must already serve ExportModel here, because createQuickExportAction computes
	 * its label from the export settings during construction.
	 */
	public ExportMenuItems(ToolContext viewer) {
		super(viewer.getContext());
		this.viewer = viewer;
		this.exportImagesAction = createExportImagesAction();
		this.quickExportAction = createQuickExportAction();
		this.exportMovieAction = createExportMovieAction();
	}

	@Override
	public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
		// Only the file menu receives export items.
		if (MenuCategory.FILE != menuType) {
			return false;
		}
		menu.add(new ActionMenuItem(exportImagesAction));
		menu.add(new ActionMenuItem(quickExportAction));

		if (PlatformUtilities.isMacOSX()) {
			return false;
		}

		if (!(viewer instanceof Viewer)) {
			return false;
		}

		menu.add(new ActionMenuItem(exportMovieAction));
		return true;
	}

	@Override
	public void onActivate(boolean isActive) {
		// The movie action is toggled too, even when it was never added to a menu.
		quickExportAction.setEnabled(isActive);
		exportImagesAction.setEnabled(isActive);
		exportMovieAction.setEnabled(isActive);
	}

	@Override
	public ImmutableList getPreferencePages(Category category, PreferenceNodeInterface node) {
		// The export preference pane appears only for the EXPORT category and never on macOS;
		// every other case defers to the superclass.
		if (category == CategoryKeys.EXPORT && !PlatformUtilities.isMacOSX()) {
			return ImmutableList.of(new ExportPreferencePane(node, getExportSettings().getMovieExportApplicationPath()));
		}
		return super.getPreferencePages(category, node);
	}

	@Override
	public ImmutableList getMenuItems() {
		if (PlatformUtilities.isMacOSX()) {
			return ImmutableList.of();
		}
		// Unlike getPreferencePages, this pane is rooted at the context's preference root instead
		// of a supplied node.
		return ImmutableList.of(new ExportPreferencePane(getContext().getPreferenceRoot(), getExportSettings().getMovieExportApplicationPath()));
	}

	private ExportModel getExportSettings() {
		return getContext().getService(ExportModel.class);
	}

	private Action createExportImagesAction() {
		OsxAwareAction action = new OsxAwareAction() {
			@Override
			public void executeAction(ActionEvent e) {
				runExport(ExportMenuItems.this);
			}
		};
		// Ctrl+Shift+E opens the dialog; the final true makes the key stroke fire on key release.
		return ActionBuilder.createAction(EXPORT_IMAGES_LABEL, EXPORT_IMAGES_LABEL, EXPORT_ICON, null, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, true), action);
	}

	private String getQuickExportLabel() {
		ImageExportOutputType outputType = getExportSettings().getOutputType();
		// Print settings are used for every output type other than DISPLAY.
		FileSourceSpec spec = outputType == ImageExportOutputType.DISPLAY ? getExportSettings().getDisplaySettings() : getExportSettings().getPrintSettings();
		return String.format(QUICK_EXPORT_FORMAT, outputType.getLabel(), ((ImageExportFormat) spec.getType()).name());
	}

	private Action createQuickExportAction() {
		OsxAwareAction action = new OsxAwareAction() {
			@Override
			public void executeAction(ActionEvent e) {
				runQuickExport(ExportMenuItems.this);
			}
		};
		// The action's name starts as the label computed now; exportImages later resets it in
		// every viewer through setExportLabel.
		return ActionBuilder.createAction(QUICK_EXPORT_FORMAT, getQuickExportLabel(), EXPORT_ICON, null, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK, true), action);
	}

	private void showExportDialog() {
		// A null or empty selected series shows an information message and returns without opening
		// the dialog.
		if (viewer.getImageLayout().getSelectedSeriesView().getSeries() == null || viewer.getImageLayout().getSelectedSeriesView().getSeries().isEmpty()) {
			MultiMonitorOptionDialog.showConfirmDialog(viewer, "Please select a non-empty series.", "Export images", -1, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		ExportImagesDialog dialog = new ExportImagesDialog(viewer, getExportSettings());
		dialog.setVisible(true);
		// exportImages runs only if the dialog reports that it was confirmed.
		if (dialog.wasConfirmed()) {
			exportImages();
		}
	}

	private FileSourceSpec getExportOutput() {
		return getExportSettings().getOutputType() == ImageExportOutputType.DISPLAY ? getExportSettings().getDisplaySettings() : getExportSettings().getPrintSettings();
	}

	private void quickExport() {
		FileSourceSpec spec = getExportOutput();
		FilmBox filmBox = viewer.getImageLayout().getSelectedSeriesView();
		// On the first quick export for a study, the stored value is not that study's UID, so the
		// dialog opens; once an export of the same study has run, later quick exports skip it
		// while the spec still validates.
		if (filmBox.getSeries() == null || filmBox.getSeries().getSeriesHeader() == null || 
			(!getStudyInstanceUid(filmBox).equals(getExportSettings().getLastExportPath())) ||
			(!ExportImagesDialog.validateExport(viewer, spec))) {
				showExportDialog();
		} else {
			exportImages();
		}
	}

	/**
	 * Returns an empty string instead of null when the series, header or UID is missing, so
	 * callers can call equals on the result.
	 */
	private static String getStudyInstanceUid(FilmBox filmBox) {
		if (filmBox.getSeries() == null || filmBox.getSeries().getSeriesHeader() == null || filmBox.getSeries().getSeriesHeader().getStudyInstanceUid() == null) {
			return "";
		}
		return filmBox.getSeries().getSeriesHeader().getStudyInstanceUid();
	}

	private void exportImages() {
		ImageView tab = viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
		FileSourceSpec spec = getExportOutput();
		ImageExportOutputType outputType = getExportSettings().getOutputType();

		Log.trace("====[ " + outputType.getLabel() + " to " + spec.getType() + " format ]====");

		// A non-flipped spec exports only the current frame (start equals end equals the series
		// index); a flipped spec exports the whole sorted stack, so a 40-image stack gives 0 to
		// 39.
		int startIndex = tab.getSeriesModel().getSeriesIndex();
		int endIndex = startIndex;
		if (spec.isFlipped()) {
			startIndex = 0;
			endIndex = tab.getViewport().getSortedStack().size() - 1;
		}

		setExportLabel(getQuickExportLabel());
		// This stored study UID is what the next quick export compares against.
		getExportSettings().setLastExportPath(getStudyInstanceUid(tab.getDataSource()));
		Log.trace("Export image data [study instance uid: " + getExportSettings().getLastExportPath() + ", size: " + spec.getDimension() + ", first: " + startIndex + ", last: " + endIndex
				+ ", directory: " + spec.getDirectory() + ", filename prefix: " + spec.getLabel() + "]");

		// Used only when the spec asks for native size; otherwise the spec's own dimension is
		// used.
		Dimension defaultDisplaySize = ComponentUtilities.getAspectCorrectedSize(tab.getRenderContext().getImageParameters());
		// Print output is fixed at 300 by 300 per inch; display output passes no print resolution.
		PrintResolution targetPrintResolution = outputType == ImageExportOutputType.DISPLAY ? null : new PrintResolution(LengthUnit.INCH, 300, 300);
		// The spec's capture-viewport flag is passed negated.
		SizedImageExport imageExport = new SizedImageExport(viewer, spec.isUseNativeSize() ? defaultDisplaySize : spec.getDimension(), !spec.isCaptureViewport(), startIndex, endIndex, spec.getDirectory(), spec
				.getLabel(), (ImageExportFormat) spec.getType(), targetPrintResolution);
		JpegExportWorker exportWorker = new JpegExportWorker(viewer, imageExport);
		// The export runs on the worker, so this method returns without waiting for it.
		exportWorker.start();
	}

	private void setExportLabel(String label) {
		// Every viewer of the context gets the same quick-export label; viewers without an
		// ExportMenuItems component are skipped.
		for (Viewer viewerInstance : getContext().getViewers()) {
			ExportMenuItems exportMenuItems = (ExportMenuItems) viewerInstance.findComponentOfType(ExportMenuItems.class);
			if (exportMenuItems != null) {
				exportMenuItems.quickExportAction.putValue(Action.NAME, label);
			}
		}
	}

	private Action createExportMovieAction() {
		OsxAwareAction action = new OsxAwareAction() {
			@Override
			public void executeAction(ActionEvent e) {
				// A new MovieExportAction is built on each trigger from this instance's viewer and
				// current export settings.
				new MovieExportAction(getViewer(ExportMenuItems.this), getExportSettingsOf(ExportMenuItems.this)).export();
			}
		};
		return ActionBuilder.createMenuAction(EXPORT_MOVIE_LABEL, EXPORT_MOVIE_LABEL, EXPORT_ICON, action);
	}

	/**
	 * These static accessors let the anonymous actions reach the outer instance's private members.
	 */
	public static void runQuickExport(ExportMenuItems exportMenuItems) {
	    exportMenuItems.quickExport();
    }
	
	public static void runExport(ExportMenuItems exportMenuItems) {
	    exportMenuItems.showExportDialog();
    }
	
	public static ToolContext getViewer(ExportMenuItems exportMenuItems) {
	    return exportMenuItems.viewer;
    }
	
	public  static ExportModel getExportSettingsOf(ExportMenuItems exportMenuItems) {
	    return exportMenuItems.getExportSettings();
    }

}
