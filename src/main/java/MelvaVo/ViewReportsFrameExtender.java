/*
 * Adds report viewing and PDF export to a help source's context menus, view and file menus, pie
 * menu and PACS toolbar. The constructor creates the actions and listeners only for ToolContext
 * owners. A ReportStateListener enables or disables the actions as image views are selected. A
 * training-mode listener hides findings by keeping the actions disabled. Every enabling path goes
 * through onActivate, which combines the activation flag with the hidden-findings state.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ViewReportsFrameExtender extends HelpView {

	private HelpSource owner;
	private Action viewAction;
	private Action exportAction;
	private ReportStateListener reportListener;
	private EventListener trainingListener;
	private static final String VIEW_REPORTS_TITLE = "View Reports";
	private boolean findingsHidden;

	@Override
	public boolean addMenuItems(final MenuType menuType, final MinimalMenuInterface menus) {
		// Context menu types get the open-report item. The default type loads series first, and
		// the alternate type opens the first result directly. The result is true if any item was
		// added.
		boolean isAdded = addReportMenuItems(menuType, menus, owner);
		if (menuType == MenuCategory.VIEW_MENU) {
			menus.add(wrapMenuItem(viewAction));
			isAdded = true;
		}
		// The file menu gets a separator and then the export action.
		if (menuType == MenuCategory.FILE_MENU) {
			menus.addSeparator();
			menus.add(wrapMenuItem(exportAction));
			isAdded = true;
		}
		return isAdded;
	}

	@Override
	public void addPieMenuItems(final Modality modality, final MenuType menuType, final MinimalPieMenuInterface menus) {
		if (menuType == MenuCategory.VIEW_MENU) {
			final PieMenuItem pieItem = wrapPieMenuItem(viewAction);
			pieItem.setPrimary(true);
			menus.add(pieItem);
		}
	}

	/**
	 * Each decorated study gets its own toolbar button, whose ReportViewerAction is bound to that
	 * study. The owner is cast to ToolContext here.
	 */
	@Override
	public void decorateComponent(final JComponent bar, final SessionStudy study) {
		final Action action = ActionBuilder.createAction("REPORT-VIEWER", VIEW_REPORTS_TITLE, IconLoader.getIcon("reports_small.png"),
				new ReportViewerAction((ToolContext) owner, study));
		final ToolbarButton button = new ToolbarButton(action);
		button.setBorder(null);
		button.setOpaque(false);
		bar.add(button);
	}

	/**
	 * Actions and listeners are created only when the owner is a ToolContext; for any other owner
	 * they stay null.
	 */
	public ViewReportsFrameExtender(final HelpSource source) {
		super(source.getContext());
		this.findingsHidden = false;
		this.owner = source;
		if (this.owner instanceof ToolContext) {
			if (this.owner instanceof Viewer) {
				this.reportListener = new ReportStateListener(this, (Viewer) this.owner);
				this.owner.addEventListener(ImageViewSelectedEvent.class, this.reportListener);
			}
			this.trainingListener = new EventListener() {
				@Override
				public void eventReceived(final EventObject object) {
					final TeachingCaseTrainingModeEvent event = (TeachingCaseTrainingModeEvent) object;
					// The hidden flag is stored before onActivate runs, so enabling immediately
					// uses the new training-mode state.
					ViewReportsFrameExtender.this.findingsHidden = event.getSelected();
					Log.debug("ViewReportsFrameExtender.TrainingModeListener: received TeachingCaseTrainingModeEvent with findingsHidden = "
							+ ViewReportsFrameExtender.this.findingsHidden);
					ViewReportsFrameExtender.this.onActivate(event.getModel().isVisible());
				}
			};
			this.owner.addEventListener(TeachingCaseTrainingModeEvent.class, this.trainingListener);
			this.initActions();
		}
	}

	private void initActions() {
		this.viewAction = this.createViewAction();
		this.exportAction = this.createExportAction();
	}

	private Action createViewAction() {
		// Mnemonic 'R', shortcut key 'V'
		return ActionBuilder.createAction("REPORT-VIEWER", VIEW_REPORTS_TITLE, IconLoader.getIcon("reports.png"), Integer.valueOf(82),
				KeyStroke.getKeyStroke(86, 0), new ReportViewerAction((ToolContext) this.owner, null));
	}

	private Action createExportAction() {
		return ActionBuilder.createMenuAction("REPORT-EXPORT", "Export Report to PDF...", IconLoader.getIcon("reports.png"), new ReportViewerAction(
				(ToolContext) this.owner, null));
	}

	/**
	 * Static, so other components can add the same report entries with their own source. Other
	 * menu types add nothing and return false.
	 */
	public static boolean addReportMenuItems(final MenuType menuType, final MinimalMenuInterface menus, final HelpSource source) {
		boolean isAdded = false;
		if (menuType == ContextMenuType.ALTERNATE_TYPE) {
			isAdded = addViewReportItem(menus, createMenuAction(false, source));
		}
		if (menuType == ContextMenuType.DEFAULT_TYPE) {
			isAdded = addViewReportItem(menus, createMenuAction(true, source));
		}
		return isAdded;
	}

	private static boolean addViewReportItem(final MinimalMenuInterface menus, final ActionEventHandler menuAction) {
		menus.addSeparator();
		menus.add(new ActionMenuItem("REPORT-VIEWER", VIEW_REPORTS_TITLE, IconLoader.getIcon("reports_small.png"),
				0, menuAction));
		return true;
	}

	private static ActionEventHandler createMenuAction(final boolean isScanning, final HelpSource source) {
		return new OpenReportAction(isScanning, source);
	}

	@Override
	public boolean addToolbarItems(final ToolBarItem barToAdd, final JToolBar bar) {
		// Only Viewer owners contribute, and only to the PACS toolbar.
		if (!(this.owner instanceof Viewer)) {
			return false;
		}
		if (barToAdd == ToolBarItem.PACS) {
			bar.add(wrapToolbarButton(this.viewAction));
			return true;
		}
		return false;
	}

	@Override
	public void onActivate(final boolean activated) {
		// Actions stay disabled while findings are hidden, even when activated. For example,
		// activated true with findingsHidden true gives enable false.
		final boolean enable = activated && !this.findingsHidden;
		this.exportAction.setEnabled(enable);
		this.viewAction.setEnabled(enable);
	}

	@Override
	public List getToolbarItems() {
		// Each call creates a new listener, which opens a report dialog for every series it is
		// told has loaded.
		return Collections.singletonList(createSeriesLoader());
	}

	private static SeriesLoadListener createSeriesLoader() {
		return new SeriesLoadListener() {
			@Override
			public void onSeriesLoaded(final HelpSource source, final SeriesLocator locator, final SeriesHeader header,
					final boolean useViewer) {
				ReportViewerAction.openReportDialog(source, locator, header, useViewer);
			}
		};
	}

}
