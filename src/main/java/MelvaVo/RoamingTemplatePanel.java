/*
 * Builds a Swing panel that stacks a template panel for the GENERAL category above one for LAYOUT
 * and fills both from the roaming template service in the background. loadTemplates clears both
 * panels and then hands two background tasks and a callback to a TaskRunner that the child panels
 * share. The callback sets template lists on success, valid attributes on partial results, an
 * error dialog and a notice on failure, and zero progress at the end. The templatePanels map is
 * the shared state: it is filled during construction and read by every lookup and bulk loop. Open
 * and close events from the template source turn the child controls off and back on.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.lib.logging.DebugManager;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Holds one TemplatePanel for each of the GENERAL and LAYOUT categories, keyed by category in
 * templatePanels.
 */
public class RoamingTemplatePanel extends JPanel {
	/**
	 * A HashMap, so the bulk loops visit the panels in no fixed order; nothing here depends on
	 * that order.
	 */
	private final Map templatePanels = new HashMap();
	private final TemplateManager templateSource;
	private final RoamingTemplateService profileTemplates;
	private final TaskRunner taskRunner;

	public RoamingTemplatePanel(RoamingTemplateService aProfileTemplates, TemplateManager aSource) {
		profileTemplates = aProfileTemplates;
		templateSource = aSource;
		// The same runner is passed to each TemplatePanel in createTemplatePanel, so this panel
		// and both children start and cancel work through one object.
		taskRunner = new TaskRunner(profileTemplates, templateSource);

		// Enables or disables the controls of both panels whenever the template source reports a
		// change in visibility.
		templateSource.onEvent(new TemplateVisibilityListener() {
			public void onOpen() {
				setEnabledAll(false);
			}

			public void onClose() {
				setEnabledAll(true);
			}
		});

		// Two rows and one column with 10-pixel gaps; GENERAL is added first, so it takes the top
		// row.
		setLayout(new GridLayout(2, 1, 10, 10));
		add(createTemplatePanel(CategoryKeys.GENERAL, profileTemplates));
		add(createTemplatePanel(CategoryKeys.LAYOUT, profileTemplates));

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Only cancels the runner's current task and starts no new load; a caller that wants fresh
	 * content must call loadTemplates.
	 */
	public void reload() {
		taskRunner.cancelCurrent();
	}

	public void loadTemplates() {
		// Runs first and produces the final result: 10 to 50 percent progress for the template
		// lists.
		BackgroundTask retrieveLists = new BackgroundTask() {
			public Object call() throws Exception {
				DebugManager.getDefault().printTrace("Retrieving template list for " + CategoryKeys.GENERAL + " and " + CategoryKeys.LAYOUT);

				getResult().onStart();
				getResult().onInt(10);
				getResult().onString("Retrieving general template list");
				// Reads the service through the static accessor, because the anonymous task cannot
				// reach the private field by name.
				RoamingTemplateAttributes general = RoamingTemplatePanel.getProfileTemplates(RoamingTemplatePanel.this).getTemplateAttributes(CategoryKeys.GENERAL);
				getResult().onInt(50);
				getResult().onString("Retrieving layout template list");
				RoamingTemplateAttributes layout = RoamingTemplatePanel.getProfileTemplates(RoamingTemplatePanel.this).getTemplateAttributes(CategoryKeys.LAYOUT);
				// Keyed by the same category constants that handleSuccess uses to look the values
				// up.
				Map result = new HashMap();
				result.put(CategoryKeys.GENERAL, general);
				result.put(CategoryKeys.LAYOUT, layout);
				return result;
			}
		};

		// Its result arrives through process; it continues the progress bar from 70 to
		// 90 percent.
		BackgroundTask retrieveAttributes = new BackgroundTask() {
			public Object call() throws Exception {
				DebugManager.getDefault().printTrace("Retrieving valid template attributes for " + CategoryKeys.GENERAL + " and " + CategoryKeys.LAYOUT);

				getResult().onInt(70);
				getResult().onString("Retrieving valid template general attributes");
				Map general = RoamingTemplatePanel.getProfileTemplates(RoamingTemplatePanel.this).getTemplates(CategoryKeys.GENERAL);
				getResult().onInt(90);
				getResult().onString("Retrieving valid template layout attributes");
				Map layout = RoamingTemplatePanel.getProfileTemplates(RoamingTemplatePanel.this).getTemplates(CategoryKeys.LAYOUT);
				// Values here are Maps, not RoamingTemplateAttributes, matching the casts in
				// process.
				Map result = new HashMap();
				result.put(CategoryKeys.GENERAL, general);
				result.put(CategoryKeys.LAYOUT, layout);
				return result;
			}
		};

		TaskCallback callback = new TaskCallback() {
			public void handleException(Exception e) {
				String message = "Error retrieving template list: " + ExceptionFormatter.getTemplateErrorMessage(e);
				MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(RoamingTemplatePanel.this), message, "Roaming Template Error", JOptionPane.ERROR_MESSAGE);
				// On failure, every panel shows the same notice, so neither is left showing stale
				// lists.
				for (Iterator i = RoamingTemplatePanel.getTemplatePanels(RoamingTemplatePanel.this).values().iterator(); i.hasNext();) {
					TemplatePanel panel = (TemplatePanel) i.next();
					panel.showMessage("Template list not available");
				}
			}

			// The map comes from retrieveLists, so its values are RoamingTemplateAttributes keyed
			// by category.
			public void handleSuccess(Object result) {
				Map map = (Map) result;
				RoamingTemplatePanel.getGeneralPanelOf(RoamingTemplatePanel.this).setTemplates((RoamingTemplateAttributes) map.get(CategoryKeys.GENERAL));
				RoamingTemplatePanel.getLayoutPanelOf(RoamingTemplatePanel.this).setTemplates((RoamingTemplateAttributes) map.get(CategoryKeys.LAYOUT));
			}

			public void process(Object partialResult) {
				Map valid = (Map) partialResult;
				RoamingTemplatePanel.getGeneralPanelOf(RoamingTemplatePanel.this).setValidAttributes((Map) valid.get(CategoryKeys.GENERAL));
				RoamingTemplatePanel.getLayoutPanelOf(RoamingTemplatePanel.this).setValidAttributes((Map) valid.get(CategoryKeys.LAYOUT));
			}

			// Runs after success or failure and sets both progress bars back to 0.
			public void handleFinally() {
				getState().onComplete();
				RoamingTemplatePanel.getGeneralPanelOf(RoamingTemplatePanel.this).setProgress(0);
				RoamingTemplatePanel.getLayoutPanelOf(RoamingTemplatePanel.this).setProgress(0);
			}
		};

		// Panels are cleared before the tasks start, so old content does not stay visible while
		// loading.
		resetPanels();
		// The list task, the attribute task and the callback go to the shared runner in that
		// order.
		taskRunner.runTask("", retrieveLists, retrieveAttributes, callback);
	}

	private void resetPanels() {
		for (Iterator i = templatePanels.values().iterator(); i.hasNext();) {
			TemplatePanel panel = (TemplatePanel) i.next();
			panel.reset();
		}
	}

	/**
	 * Called by the template source listener with false on open and true on close.
	 */
	private void setEnabledAll(boolean enabled) {
		for (Iterator i = templatePanels.values().iterator(); i.hasNext();) {
			TemplatePanel panel = (TemplatePanel) i.next();
			panel.setControlsEnabled(enabled);
		}
	}

	/**
	 * Must run from the constructor, because getGeneralPanel and getLayoutPanel look panels up in
	 * the map it fills.
	 */
	private javax.swing.JPanel createTemplatePanel(Category category, RoamingTemplateService aProfileTemplates) {
		// A visibility change on either panel is applied to all panels, so their option areas stay
		// in step.
		VisibilityCallback callback = new VisibilityCallback() {
			public void setEnabled(boolean setVisible) {
				for (Iterator i = RoamingTemplatePanel.getTemplatePanels(RoamingTemplatePanel.this).values().iterator(); i.hasNext();) {
					TemplatePanel panel = (TemplatePanel) i.next();
					panel.setOptionsVisible(setVisible);
				}
			}
		};
		TemplatePanel panel = new TemplatePanel(aProfileTemplates, category, taskRunner, callback);
		// Registration must happen here, because later lookups by category and the bulk enable,
		// reset and visibility loops read only this map.
		templatePanels.put(category, panel);

		applyTitledBorder(category, panel);
		return panel;
	}

	/**
	 * The title is the category name followed by " Templates", in the panel's own font at 14
	 * points.
	 */
	private void applyTitledBorder(Category category, javax.swing.JPanel panel) {
		TitledBorder border = new TitledBorder(category.getName() + " Templates");
		border.setTitleFont(panel.getFont().deriveFont(14f));
		panel.setBorder(border);
	}

	/**
	 * Gives null if called before the constructor has registered the GENERAL panel.
	 */
	private TemplatePanel getGeneralPanel() {
		return (TemplatePanel) templatePanels.get(CategoryKeys.GENERAL);
	}

	private TemplatePanel getLayoutPanel() {
		return (TemplatePanel) templatePanels.get(CategoryKeys.LAYOUT);
	}

	/**
	 * Exposes setEnabledAll to code outside this class; it has the same effect as the listener's
	 * open and close handling.
	 */
	public static void setPanelsEnabled(RoamingTemplatePanel o, boolean enabled) {
		o.setEnabledAll(enabled);
	}

	/**
	 * These static accessors let the anonymous task and callback classes in this file reach
	 * private state through an explicit instance.
	 */
	public static RoamingTemplateService getProfileTemplates(RoamingTemplatePanel o) {
		return o.profileTemplates;
	}

	public static Map getTemplatePanels(RoamingTemplatePanel o) {
		return o.templatePanels;
	}

	public static TemplatePanel getGeneralPanelOf(RoamingTemplatePanel o) {
		return o.getGeneralPanel();
	}

	public static TemplatePanel getLayoutPanelOf(RoamingTemplatePanel o) {
		return o.getLayoutPanel();
	}
}
