/*
 * A library panel for protocol steps. Its layout is the controller component above a split pane
 * holding the library's tabs and a details area. The private constructor builds the library, adds
 * a category listener unless the kind is NONE, lays out and shows default content. A library clear
 * or step selection puts a blank or factory-built panel into the details area. loadStep opens a
 * step, or a sample for this panel's step number, in a StepEditorPanel that showDefaultContent
 * disposes. The inherited item callbacks delegate to the step methods, and all four change
 * notifications end in refreshAll.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class StepPanel extends RepositoryPanel {
	private static final String LIBRARY_TITLE = "Step Library";
	private static final String EMPTY_HINT = "Drag and drop step thumbnails to your protocol.";
	
	public static final Dimension THUMBNAIL_SIZE = new Dimension(150, 150);
	public static final int DETAILS_WIDTH = 350;

	private final JComponent libraryPanel;
	private final StepLibraryPanel stepLibrary;
	/**
	 * Used only by loadStep to build a sample step when no source is given.
	 */
	private final int stepIndex;

	/**
	 * Non-null only while a step is open in the editor; showDefaultContent disposes and clears it.
	 */
	private StepEditorPanel stepTask;
	/**
	 * Assigned by buildLayout during construction, before any call to showDetails.
	 */
	private JComponent detailsPanel;
	
	public static StepPanel newPanel(DisplayHost context, boolean readOnly, int stepNumber) {
		// NON_PROTOCOL kind with an empty hint; unlike newDefaultPanel, no refresh runs after
		// construction.
		return new StepPanel(context, readOnly, StepKind.NON_PROTOCOL, "", stepNumber);
	}

	public static StepPanel newDefaultPanel(DisplayHost context, boolean readOnly, int stepNumber) {
		// NONE kind gets the drag-and-drop hint and no category listener, then is refreshed once.
		StepPanel panel = new StepPanel(context, readOnly, StepKind.NONE, EMPTY_HINT, stepNumber);
		panel.refreshAll();
		return panel;
	}

	private StepPanel(DisplayHost context, boolean readOnly, StepKind kind, String emptyHint, int stepNumber) {
		super(context, context.getSecondary(), readOnly, kind, "Step");
		this.stepIndex = stepNumber;
		this.stepLibrary = new StepLibraryPanel(context.getSelection(), emptyHint);

		// Without this listener, clearing or selecting in the library leaves the details area
		// unchanged.
		if (kind != StepKind.NONE) {
			stepLibrary.getCategoryModel().addListener(createListener());
		}
		// buildLayout assigns detailsPanel before showDefaultContent runs; at that point stepTask
		// is still null, so only the superclass content is shown.
		this.libraryPanel = buildLayout();
		showDefaultContent();
	}

	@Override
	public JComponent getContentComponent() {
		return libraryPanel;
	}
	
	public void onSelectionChanged(KeyedSet set) {
		// The argument is ignored; every notification refreshes everything.
		refreshAll();
	}

	public void onStepModified(KeyedSet step) {
		refreshAll();
	}

	public void onStepAdded(KeyedSet step) {
		refreshAll();
	}

	public void onStepRemoved(KeyedSet step) {
		refreshAll();
	}

	@Override
	public SelectableItem getItemTree() {
		// Null when no step is selected in the library.
		return stepLibrary.getSelectedStep();
	}

	public StepLibraryPanel getStepLibrary() {
		return stepLibrary;
	}

	public void loadStep(KeyedSet source, AsyncReturn ar) {

		ProtocolTemplate group = null;
		if (source != null) {
			// A non-null source that is not a CriteriaGroupWrapper fails this cast.
			CriteriaGroupWrapper wrapper = (CriteriaGroupWrapper) source;
			group = wrapper.getSource();
		} else {
			group = CriteriaGroupWrapper.createSample(stepIndex);
		}

		// The new editor replaces the field and its component fills the details area.
		this.stepTask = new StepEditorPanel(group, getDataSource(), isReadOnly(), ar);
		showDetails(stepTask.getComponent());
	}

	@Override
	public void showDefaultContent() {
		if (stepTask != null) {
			// The open editor is disposed before the superclass shows its default content.
			stepTask.dispose();
			stepTask = null;
		}
		super.showDefaultContent();
	}

	public void saveToLibrary(KeyedSet source, AsyncReturn ar) {
		// Goes straight to the controller; unlike saveItem, nothing is opened in the editor.
		getController().saveItem(source, false, ar);
	}

	public StepListener createListener() {
		return new StepListener() {
			@Override
			public void onClear() {
				// A cleared selection empties the details area and closes the view, which
				// re-enables the library tabs.
				StepPanel.showComponent(StepPanel.this, new JPanel());
				StepPanel.this.closeView(true);
			}

			@Override
			public void onStep(SelectableItem item) {
				DisplayHost context = StepPanel.contextOf(StepPanel.this);
				ViewerComponentFactory selection = context.getSelection();
				// The selected item's payload must be a KeyedSet; the selection factory builds the
				// panel shown for it.
				JComponent view = selection.createPanel((KeyedSet) item.getPayload());
				StepPanel.showComponent(StepPanel.this, view);
				StepPanel.this.closeView(true);
			}
		};
	}

	@Override
	public void closeView(boolean createNewView) {
		super.closeView(createNewView);
		// closeView enables the library tabs and resetController disables them, so the tabs stay
		// locked between a controller reset and the next close.
		stepLibrary.getTabbedPane().setEnabled(true);
	}

	@Override
	public void resetController() {
		super.resetController();
		stepLibrary.getTabbedPane().setEnabled(false);
	}
	
	private JComponent buildLayout() {
		detailsPanel = ViewEditorPanels.createTitledPanel("Step Details");
	    // The details area keeps a fixed 350-pixel preferred and minimum width; a resize weight of
	    // 1.0 gives any extra width to the library tabs.
	    detailsPanel.setPreferredSize(new Dimension(DETAILS_WIDTH, 0));
	    detailsPanel.setMinimumSize(new Dimension(DETAILS_WIDTH, 0));

	    JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, stepLibrary.getTabbedPane(), detailsPanel);
		mainSplitPane.setResizeWeight(1.0);
	    return ViewEditorPanels.createNorthCenterPanel(LIBRARY_TITLE, getController().getComponent(), mainSplitPane);
	}

	private void showDetails(Component component) {
		detailsPanel.removeAll();
		detailsPanel.add(component, BorderLayout.CENTER);
		detailsPanel.validate();
	}

	@Override
	public void setFilters(Map filters) {
		stepLibrary.load(filters);
	}

	@Override
	public Collection getAllItems() {
		// Gives an empty list when nothing is selected, otherwise a one-element list holding the
		// selected step.
		if (getItemTree() == null) {
			return Collections.EMPTY_LIST;
		} else {
			return CollectionUtilities.finalList(getItemTree());			
		}
	}
	public KeyedSet renameStep(KeyedSet source, String newName) {
		// Always throws, so renameItem fails for every item.
		throw new UnsupportedOperationException("Rename step is not yet implemented");
	}

	public KeyedSet duplicateStep(KeyedSet source) {
		return copyStep(source);
	}

	public KeyedSet cloneWithLibrary(KeyedSet source) {
		// Any source that is not a CriteriaGroupWrapper throws IllegalStateException.
		if (! (source instanceof CriteriaGroupWrapper)) {
			throw new IllegalStateException();
		}
		CriteriaGroupWrapper criteriaGroupWrapper = (CriteriaGroupWrapper) source;
		ProtocolTemplate group = criteriaGroupWrapper.getSource();
		// The copy is made with this panel's data source and returned in a new wrapper.
		ProtocolTemplate copy = ProtocolTemplate.copyWithKeys(getDataSource(), group, false);
		return new CriteriaGroupWrapper(copy);
	}

	public static KeyedSet copyStep(KeyedSet source) {
		if (! (source instanceof CriteriaGroupWrapper)) {
			throw new IllegalStateException();
		}
		CriteriaGroupWrapper criteriaGroupWrapper = (CriteriaGroupWrapper) source;
		// Unlike cloneWithLibrary, the copy constructor gets no data source, so this can be
		// static.
		ProtocolTemplate copy = new ProtocolTemplate(criteriaGroupWrapper.getSource());
		return new CriteriaGroupWrapper(copy);
	}
	

	@Override
	public Identified getParentItem(Identified selectedItem) {
		// Returns a new keyed copy of the selected item rather than finding an existing parent.
		return cloneWithLibrary((KeyedSet) selectedItem);
	}
	
	@Override
	public void onItemDeleted(Identified deleted) {
		onSelectionChanged((KeyedSet) deleted);
	}
	
	@Override
	public void onItemPromoted(Identified deleted) {
		onStepAdded((KeyedSet) deleted);
	}

	@Override
	public void onItemChanged(Identified deleted) {
		onStepModified((KeyedSet) deleted);
	}

	@Override
	public void onItemAdded(Identified deleted) {
		onStepRemoved((KeyedSet) deleted);
	}

	@Override
	public Identified duplicateItem(Identified source) {
		return duplicateStep((KeyedSet) source);
	}

	@Override
	public Identified renameItem(Identified selected, String newName) {
		return renameStep((KeyedSet) selected, newName);
	}

	@Override
	public void saveItem(Identified item, AsyncReturn ar) {
		// Opens the item in the step editor; writing to the library goes through saveToLibrary.
		loadStep((KeyedSet) item, ar);
	}
	
	/**
	 * These static accessors let the anonymous listener reach the outer panel's private and
	 * inherited members.
	 */
	public static void showComponent(StepPanel stepPanel, Component c) {
	    stepPanel.showDetails(c);
    }
	
	public static DisplayHost contextOf(StepPanel stepPanel) {
	    return stepPanel.getDataSource();
    }
}
