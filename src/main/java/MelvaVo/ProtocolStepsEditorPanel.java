/*
 * Builds a Swing editor for one study-view protocol: name and description fields on top, a tabbed
 * pair of "No Priors" and "With Priors" step lists with an overlaid button bar, an OK/Cancel
 * action bar, and below a vertical split the step editor. Any edit to the fields or to either step
 * list goes through refreshValidity, which marks the editor changed, rebuilds the validation
 * message and refreshes the buttons. The step editor's busy flag also refreshes the buttons, so OK
 * is enabled only when not busy, valid and changed. buildProtocol turns the current state into a
 * StudyViewDefinition.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ValueValidator;

import com.google.common.base.Function;
import com.syrobex.lib.guiutilities.dnd.DropEnabler;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.tools.lib.concurrent.easyasync.EasyAsync;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class ProtocolStepsEditorPanel {

	private static final String TITLE = "Protocol Editor";
	private static final int DIVIDER_LOCATION = 250;

	private final JPanel panel;
	private final PriorsTabbedPane priorsPair;
	private final ProtocolEditorPanel protocolModel;
	private final StepPanel stepEditor;
	private final SeriesSelectionCoordinator stepDisplay;
	private final EditingStateListener changeListener;
	private final ViewEditorActions actionBar;
	private final StudyViewDefinition protocolRef;
	private final DisplayHost viewerContext;

	private boolean hasChanged;
	private boolean valid;
	private boolean busy;

	/**
	 * Field setup order matters: validateSteps, run inside createActionBar, reads protocolModel
	 * and priorsPair, so both must exist first. actionBar must exist before layoutEditor places it
	 * and before updateButtons.
	 */
	public ProtocolStepsEditorPanel(DisplayHost viewerContext, boolean readOnly, StudyViewDefinition protocolRef, ValueValidator validator, AsyncReturn callback, int index) {
		this.viewerContext = viewerContext;
		this.protocolRef = protocolRef;
		this.protocolModel = createModel(protocolRef, validator);
		this.stepEditor = StepPanel.newDefaultPanel(viewerContext, readOnly, index);
		this.changeListener = createChangeListener();
		this.stepEditor.registerListener(changeListener);
		this.priorsPair = createPriorsPair(viewerContext, protocolRef, StepViewFactory.blackColor);
		this.stepDisplay = new SeriesSelectionCoordinator(stepEditor.getStepLibrary(), priorsPair);
		this.stepDisplay.addStateListener(stepEditor.createListener());
		this.actionBar = createActionBar(callback);
		this.panel = ViewEditorPanels.createTitledPanel(TITLE);
		StepModelListener listener = createStepCallback();
		layoutEditor(createActionModel(listener), viewerContext.getSelection());
		wireListeners(listener);
		// The initial validity comes from the name fields only, not from the step lists. With
		// hasChanged false, OK stays disabled until the first edit.
		valid = protocolModel.getProtocol().isValid();
		hasChanged = false;
		busy = false;
		updateButtons();
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * When editing an existing protocol, keeps its uuid, active flag and match criteria. A new one
	 * gets fresh match criteria. In both cases the first id list comes from the No Priors steps
	 * and the second from the With Priors steps.
	 */
	public StudyViewDefinition buildProtocol() {
		if (protocolRef != null) {
			return new StudyViewDefinition(protocolRef.getUuid(), protocolRef.isActive(), viewerContext.getLayout(), protocolModel.getProtocol().getValue(), protocolModel.getProtocol().getLabel(), protocolRef.getMatchCriteria(),
					collectPriorIds(), collectComparisonIds());
		}
		return new StudyViewDefinition(viewerContext.getLayout(), protocolModel.getProtocol().getValue(), protocolModel.getProtocol().getLabel(), new StudyMatchCriteria(), collectPriorIds(), collectComparisonIds());
	}

	private void wireListeners(StepModelListener o) {
		protocolModel.addListener(createStepListener());
		priorsPair.getNoPriorsView().getPanelModel().addListener(o);
		priorsPair.getPriorsView().getPanelModel().addListener(o);
	}

	private ProtocolChangeListener createStepListener() {
		return new ProtocolChangeListener() {
			@Override
			public void onChanged() {
				refreshValidity();
			}
		};
	}

	private EditingStateListener createChangeListener() {
		return new EditingStateListener() {
			@Override
			public void onFlagChanged(boolean z) {
				busy = z;
				updateButtons();
			}
		};
	}

	/**
	 * Joins the field-level error with at most one step-list message. The separator is a space
	 * when both lists are empty and ", " otherwise. For example, a field error "E" with only With
	 * Priors empty gives "E, \"With Priors\" protocol must contain at least one step."
	 */
	private String validateSteps() {
		StepModel noPriorsSteps = priorsPair.getNoPriorsView().getPanelModel();
		StepModel withPriorsSteps = priorsPair.getPriorsView().getPanelModel();
		String s = protocolModel.getProtocol().getValidationError();
		StringBuffer b = new StringBuffer();
		if (s != null) {
			b.append(s);
		}
		if (noPriorsSteps.size() == 0 && withPriorsSteps.size() == 0) {
			// Both are empty
			if (b.length() != 0) {
				b.append(" ");
			}
			b.append("\"With Priors\" and \"No Priors\" protocols must contain at least one step.");
		} else if (withPriorsSteps.size() == 0) {
			// "With Priors" is empty
			if (b.length() != 0) {
				b.append(", ");
			}
			b.append("\"With Priors\" protocol must contain at least one step.");
		} else if (noPriorsSteps.size() == 0) {
			// "No Priors" is empty
			if (b.length() != 0) {
				b.append(", ");
			}
			b.append("\"No Priors\" protocol must contain at least one step.");
		}
		// Null means no problem, which refreshValidity reads as valid.
		return b.toString().isEmpty() ? null : b.toString();
	}

	private StepModelListener createStepCallback() {
		return new StepModelAdapter() {
			@Override
			public void onModelChanged(StepModel model) {
				refreshValidity();
			}
		};
	}

	/**
	 * getKey and getValue each build a protocol from the current UI state, and getValue wraps it
	 * in another StudyViewDefinition. isValid reports hasChanged, not validity.
	 */
	private KeyedValue createProtocolCallbacks() {
		return new KeyedValue() {
			@Override
			public StudyViewDefinition getKey() {
				return buildProtocol();
			}

			@Override
			public StudyViewDefinition getValue() {
				return new StudyViewDefinition(buildProtocol());
			}

			@Override
			public boolean isValid() {
				return hasChanged;
			}
		};
	}

	/**
	 * Sets hasChanged on every notification, even one that leaves the protocol as it was. After
	 * that, OK depends only on validity and busy.
	 */
	private void refreshValidity() {
		hasChanged = true;
		String s = validateSteps();
		if (s == null) {
			valid = true;
			actionBar.clearMessage();
		} else {
			valid = false;
			actionBar.setMessage(s);
		}
		updateButtons();
	}

	private void updateButtons() {
		actionBar.setCancelEnabled(!busy);
		// For example, busy=false, valid=true, hasChanged=false disables OK while Cancel stays
		// enabled. Busy disables both.
		actionBar.setOkEnabled(!busy && valid && hasChanged);
	}

	/**
	 * Each step model is cast to DataSourceView, so any other element type throws
	 * ClassCastException. The result keeps the list's order.
	 */
	private List collectPriorIds() {
		List list = new ArrayList();
		Iterator it = priorsPair.getNoPriorsView().getPanelModel().getStepModels().iterator();
		while (it.hasNext()) {
			DataSourceView id = (DataSourceView) it.next();
			list.add(id.getSource());
		}
		return list;
	}

	private List collectComparisonIds() {
		List list = new ArrayList();
		Iterator it = priorsPair.getPriorsView().getPanelModel().getStepModels().iterator();
		while (it.hasNext()) {
			DataSourceView id = (DataSourceView) it.next();
			list.add(id.getSource());
		}
		return list;
	}

	/**
	 * Static so it can run from the constructor before the instance's other fields are set. Step
	 * views are draggable and accept drops from other steps and from the viewer selection.
	 */
	private static PriorsTabbedPane createPriorsPair(DisplayHost host, StudyViewDefinition v, Color color) {
		ViewerComponentFactory e = host.getSelection();
		final PresenterFactory stepViewProvider = StepViewFactory.createDraggableStepViewProvider(StepViewFactory.createStepPanelProvider(e, color), CollectionUtilities.finalList(new DropEnabler[] {
				DragUtilities.createStepDropEnabler(), SelectionDropEnabler.create(e)
		}), DragUtilities.createDragHandler(), color);
		// New steps are built against the host's secondary model.
		ResultFactory stepFactory = StepViewFactory.createStepFactory(host.getSecondary());
		return PriorsTabbedPane.create(new ListPair(v, stepFactory), stepViewProvider);
	}

	private void layoutEditor(ViewerActions actions, ViewerComponentFactory e) {
		// The boolean picks the button bar variant for the MG layout.
		JPanel buttonBar = ButtonBarPanelFactory.create(actions, viewerContext.getLayout() == NameFormatter.MG);
		JPanel tabbedArea = new JPanel(new TabOverlayLayout());
		tabbedArea.add(priorsPair);
		// The button bar is drawn over the tabbed priors pane rather than beside it.
		tabbedArea.add(buttonBar, TabOverlayLayout.OVERLAY_CONSTRAINT);
		JPanel editorArea = new JPanel(new BorderLayout());
		editorArea.setBorder(new EmptyBorder(5, 5, 5, 5));
		editorArea.add(protocolModel.getPanel(), "North");
		editorArea.add(tabbedArea, "Center");
		JComponent component = actionBar.getComponent();
		component.setBorder(new EmptyBorder(5, 0, 0, 0));
		editorArea.add(component, "South");
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		pane.setContinuousLayout(true);
		// The divider starts 250 pixels from the top, giving the editor area that height above the
		// step editor.
		pane.setDividerLocation(DIVIDER_LOCATION);
		pane.setTopComponent(editorArea);
		pane.setBottomComponent(createStepPanel(e));
		panel.add(pane, "Center");
		panel.validate();
	}

	private Component createStepPanel(ViewerComponentFactory e) {
		JPanel stepPanel = new JPanel(new BorderLayout());
		stepPanel.add(stepEditor.getPanel(), "Center");
		return stepPanel;
	}

	private ViewEditorActions createActionBar(AsyncReturn ar) {
		ViewEditorActions actions = ViewEditorActions.create(ar, createProtocolCallbacks());
		actions.setMessage(validateSteps());
		return actions;
	}

	private static ProtocolEditorPanel createModel(StudyViewDefinition v, ValueValidator validator) {
		ValidatedInput input;
		if (v == null) {
			// A new protocol gets a random UUID and an "Untitled"-based name that the validator
			// accepts, with an empty description.
			input = new ValidatedInput(UUID.randomUUID(), UniqueNameGenerator.generateUniqueName("Untitled", validator), "", validator);
		} else {
			input = new ValidatedInput(v.getUuid(), v.getTitle(), v.getDescription(), validator);
		}
		return new ProtocolEditorPanel(input);
	}

	/**
	 * Both callbacks bridge the untyped library interfaces to typed helpers. The load function
	 * starts the save and returns Cancellable.NULL_INSTANCE, so the load cannot be cancelled
	 * through it. The enable function shows or hides the action bar's buttons in step with
	 * enabling the priors views.
	 */
	private ViewerActions createActionModel(final StepModelListener listener) {
		EasyAsync.AsyncFunction loadFunction = new EasyAsync.AsyncFunction() {

			@Override
			public Cancellable apply(Object obj, AsyncReturn asyncreturn) {
				return startLoad((KeyedSet) obj, asyncreturn);
			}

			public Cancellable startLoad(KeyedSet i, AsyncReturn ar) {
				loadImage(i, ar);
				return Cancellable.NULL_INSTANCE;
			}

		};

		Function function = new Function() {
			@Override
			public Object apply(Object obj) {
				return applyEnabled((Boolean) obj);
			}

			public Object applyEnabled(Boolean b) {
				priorsPair.setViewsEnabled(b);
				actionBar.setButtonsVisible(b);
				return null;
			}
		};
		// The same step-list listener given to wireListeners is passed here, so step actions
		// report changes the same way direct list edits do.
		return new ProtocolStepActions(stepDisplay, loadFunction, function, listener);
	}

	private void loadImage(KeyedSet image, AsyncReturn ar) {
		KeyedSet imageToSave = image;
		// Images already known to the secondary model are duplicated before saving
		if (image != null && viewerContext.getSecondary().contains(image)) {
			imageToSave = stepEditor.duplicateStep(image);
		}
		stepEditor.saveToLibrary(imageToSave, ar);
	}

}
