/*
 * Adds launch entries for a set of user workspaces to the vendor-integration menu. The constructor
 * loads the workspace list and its default from the user session and builds one Action per
 * workspace; each Action is shown both in the dropdown popup and in the submenu. When the user
 * picks a workspace, handle stores it in selectedSpace and passes a fixed launch command on to the
 * base class. appendParameters then builds a plain query that includes that workspace, encrypts
 * it, and clears the selection. When the session is available, an event listener reports order
 * opens and closes to the logger.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MinimalMenuInterface;

import HttpUtilities.UriBuilder;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.security.AESEncryption;
import com.syrobex.tools.lib.security.EncryptionException;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Overrides the vendor integration launcher for qiVue so that different qViu
 * workspaces can be configured and shown on the vendor integration menu.
 */
public class PeerVueConfig extends ModelExtension
{
	/**
	 * Name of the query parameter that carries the chosen workspace's name.
	 */
	private static final String QI_SPACE_NAME_PARAM = "qiSpaceName";
	private final EventListener eventListener;
	/**
	 * The dropdown button's action; it is enabled only while the extension is active, and its
	 * selected state follows isConfigured.
	 */
	private final Action launchAction = ActionBuilder
	                                        .createDropdownAction("Launch qiVue Workspace");
	/**
	 * Popup with one entry per workspace, given a titled border built from its own label.
	 */
	private final JPopupMenu workspaceMenu = new JPopupMenu("qiVue Workspace")
	{
		{
			setBorder(BorderFactory.createTitledBorder(getLabel()));
		}


		@Override
		public void show(Component invoker, int x, int y)
		{
			// Refreshes the look and feel before each show, so the popup follows any UI change
			// made after it was built.
			SwingUtilities.updateComponentTreeUI(this);
			super.show(invoker, x, y);
		}
	};
	private final JMenu launchMenu;

	/**
	 * Written by handle and read then reset to null by appendParameters, so a choice applies to
	 * one launch only.
	 */
	private QiSpace selectedSpace = null;
	/**
	 * Chosen in loadSpaces; handle falls back to it when an action command matches no workspace
	 * id.
	 */
	private QiSpace defaultSpace = null;
	private final QiSpace[] spaces;
	private final Action[] spaceActions;
	private final AESEncryption encryptor = PeerVueLogger.getEncryptor();


	/**
	 * Load the user qiSpaces configuration and set up the launch.
	 * @param session user session.
	 * @param viewer viewer firing events.
	 */
	public PeerVueConfig(UserSession session, Viewer viewer)
	{
		super(session, viewer);

		// Listeners are registered only for an available session; otherwise eventListener stays
		// null and no order events are reported.
		if(session.isAvailable())
		{
			eventListener = createEventListener();

			viewer.getContext().addListener(OneViewEvent.class, eventListener);
			viewer.addEventListener(OrderLoadedEvent.class, eventListener);
			viewer.addEventListener(WorkflowEvent.class, eventListener);
		}
		else
		{
			eventListener = null;
		}

		// loadSpaces also sets the default workspace, and the actions are built from the loaded
		// array afterwards.
		spaces = loadSpaces(session);
		spaceActions = createActions(spaces);

		// The launch action starts disabled until setActive(true).
		updateLaunchAction(false);
		// Created empty here; addMenuItems fills it with the same Action objects that the popup
		// holds.
		launchMenu = new JMenu(getName());
	}


	private Action[] createActions(QiSpace[] spaces)
	{
		final Action[] actions = new Action[spaces.length];

		int i = 0;
		for (QiSpace space : spaces)
		{
			// Each workspace action is handled by this object, and handle matches the event's
			// action command against workspace ids.
			final Action action = ActionBuilder
			                .createAction(space.id, space.name, IconLoader.getIcon("null.png"),
			                              0, this);

			actions[i++] = action;
			workspaceMenu.add(action);
		}

		return actions;
	}


	public QiSpace[] getSpaces()
	{
		return spaces;
	}


	public QiSpace getDefaultSpace()
	{
		return defaultSpace;
	}


	public void setDefaultSpace(QiSpace defaultSpace)
	{
		assert defaultSpace != null;
		this.defaultSpace = defaultSpace;
		// The tooltip names the current default workspace, so it changes whenever the default
		// changes.
		getAction()
		            .putValue(Action.SHORT_DESCRIPTION,
		                      "Launch qViu [" + this.defaultSpace.name + "]");
	}


	@Override
	public void handle(ActionEvent e)
	{
		final String actionId = e.getActionCommand();
		try
		{
			selectedSpace = findSpace(spaces, actionId);
			assert defaultSpace != null;
			// A command that matches no workspace id launches the default workspace.
			selectedSpace = selectedSpace == null ? defaultSpace : selectedSpace;
			
			// Keeps the original source and event id but replaces the command with the fixed
			// launch command the base handler expects.
			final ActionEvent dup = new ActionEvent(e.getSource(), e.getID(), "LAUNCH-EXTERNAL-VIEWER");
			super.handle(dup);
		}
		catch(Exception ex)
		{
			DebugUtilities.printException(ex.getMessage(), ex);
		}
	}


	@Override
	public void appendParameters(ImageSeries series, UriBuilder params)
	{
		// The plain query is built separately, then encrypted as a whole, and only the Base64
		// result goes into the outgoing parameters.
		UriBuilder decryptParams = new UriBuilder();
		decryptParams.addParameter("module", "qiVue");
		decryptParams.addParameter("username", studyAccession);
		decryptParams.addParameter("accession", series.getDataset().getSeriesHeader().getStudyAccessionNumber());
		// The workspace name goes into this query only, and the selection is cleared for later
		// launches.
		if(selectedSpace != null)
		{
			decryptParams.addParameter(QI_SPACE_NAME_PARAM, selectedSpace.name);
			selectedSpace = null;
		}
		decryptParams.addParameter("UTCDateTime", PeerVueMessage.formatUtcDateTime(new Date()));
		DebugUtilities.printTrace("PeerVue Query: " + decryptParams.getQuery());
		try
		{
			// If encryption fails, the failure is logged and no "params" parameter is added.
			params.addParameter("params", encryptor.encryptToBase64(decryptParams.getQuery()));
		}
		catch(EncryptionException e)
		{
			DebugUtilities.printException("Failed to encrypt URI.", e);
		}
	}


	@Override
	public boolean addMenuItems(MinimalMenuInterface form)
	{
		// Each call adds the submenu and appends every workspace action to that one launchMenu
		// instance.
		form.add(launchMenu);
		for(Action action : spaceActions)
		{
			launchMenu.add(action);
		}

		return true;
	}


	@Override
	public void setActive(boolean activated)
	{
		super.setActive(activated);
		// Keeps the launch action's enabled state in step with activation.
		updateLaunchAction(activated);
	}


	/**
	 * Load all the qViu user workspaces (QiSpaces). The default is the workspace
	 * matching session.getDefaultQiSpaceId(); if none matches, the first workspace
	 * in the list is set as default.
	 * @param session the user session (containing the user workspaces).
	 * @return the user qiSpaces configuration represented in QiSpace domain object.
	 */
	private QiSpace[] loadSpaces(UserSession session)
	{
		QiSpace[] spaces;
		try
		{
			spaces = QiSpace.parseList(session.getQiSpaces());
			
			QiSpace space = findSpace(spaces, session.getDefaultQiSpaceId());
			if(space == null)
			{
				// If the session list is empty, this indexing throws; the catch below then leaves
				// an empty array and no default.
				space = spaces[0]; // default to first element on list
			}
			setDefaultSpace(space);
		}
		catch(Exception e)
		{
			DebugUtilities.printException(e.getMessage(), e);
			spaces = new QiSpace[0];
		}

		return spaces;
	}


	private static QiSpace findSpace(QiSpace[] spaces, String id)
	{
		for(QiSpace space : spaces)
		{
			// A null id matches nothing here, so loadSpaces then falls back to the first
			// workspace.
			if(space.id.equals(id))
			{
				return space;
			}
		}
		return null;
	}


	private void updateLaunchAction(boolean activated)
	{
		if(launchAction != null)
		{
			launchAction.setEnabled(activated);
			// Updates the selected state along with enablement each time activation changes.
			ActionBuilder.setSwingSelected(launchAction, isConfigured());
		}
	}


	private EventListener createEventListener()
	{
		return new EventListener()
		{
			@Override
			public void eventReceived(EventObject event)
			{
				if(event instanceof OrderLoadedEvent)
				{
					OrderId id = ((OrderLoadedEvent)event).getOrderId();
					// The workflow item id is built from the loaded order's accession number and
					// patient id.
					PeerVueLogger.openOrder(new UniversalWorkflowItemId(id.getAccessionNumber(),
					                                                    id.getPatientId()),
					                        getViewer());
				}
				else if(event instanceof OneViewEvent)
				{
					OneViewEvent oneviewEvent = (OneViewEvent)event;
					// Only events of type 1 open an order; all other types are ignored.
					if(oneviewEvent.getType() == 1)
					{
						final UniversalWorkflowItemId workflowId = oneviewEvent.getWorkflowItemId();
						PeerVueLogger.openOrder(workflowId, getViewer());
					}
				}
				else if(event instanceof WorkflowEvent)
				{
					// Any workflow event closes the order that carries its workflow item id.
					PeerVueLogger.closeOrder(((WorkflowEvent)event).getWorkflowItemId(), getViewer());
				}
			}
		};
	}


	public ToolbarComponent createMenuEntry()
	{
		// Pairs the dropdown launch action with the workspace popup for the toolbar.
		return new ToolbarComponent(launchAction, workspaceMenu, getViewer().getDisplaySettings());
	}
}
