/*
 * Adds an Online Help item to the help menu and nothing to toolbars. Whether help exists is
 * tracked by two flags on the shared HelpControllerImpl service. Until a check has finished, each
 * menu build hides the item and starts an async check. The check's callback records the answer,
 * shows or hides the item, and marks the check as finished, so later builds just reuse the stored
 * answer.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class HelpTopicView extends HelpView
{
	private final ToolContext context;

	public HelpTopicView(final ToolContext helpAreaModel)
	{
		super(helpAreaModel.getContext());
		context = helpAreaModel;
	}

	@Override
	public boolean addMenuItems(final MenuType menuName, final MinimalMenuInterface popupMenu)
	{
		// Returns false for any other menu, so that nothing is added to it.
		if(menuName != MenuCategory.HELP)
		{
			return false;
		}

		{// make it so only one test per session is made if online help exists or not...
			final HelpControllerImpl temp;

			temp = getContext().getService(HelpControllerImpl.class);

			final JMenuItem addMenu;

			addMenu = createHelpMenuItem();
			if(temp.isFirstFlag())
			{
				addMenu.setVisible(temp.isSecondFlag());
			}
			else
			{
				// The item stays hidden until the async check reports whether help exists.
				addMenu.setVisible(false);

				{
					final CallAdapter run;

					run = createVisibilityCallback(temp, addMenu);
					OnlineHelp.checkOnlineHelpAsync(context.getContext(), run);// passes whether help exists or not to the callback
				}
			}

			popupMenu.add(addMenu);
		}

		return true;
	}

	private ActionMenuItem createHelpMenuItem()
	{
		return new ActionMenuItem("ONLINE_HELP", "Online Help", IconLoader.getIcon("document.png"), KeyEvent.VK_H, createHelpAction());
	}

	private ActionEventHandler createHelpAction()
	{
		return new OsxAwareAction()
		{
			@Override
			public void executeAction(final ActionEvent event)
			{
				OnlineHelp.showOnlineHelp(context);
			}
		};
	}

	private CallAdapter createVisibilityCallback(final HelpControllerImpl temp, final JMenuItem addMenu)
	{
		return new CallAdapter()
		{
			public void handleSuccess(final Boolean result)
			{
				final boolean value;

				value = result.booleanValue();
				// The answer is stored for later menu builds and applied to this menu's item
				// straight away.
				temp.setSecondFlag(value);
				addMenu.setVisible(value);
			}

			@Override
			public void handleFinally()
			{
				// The check is marked as finished even when it fails, so later builds show or hide
				// the item from the stored flag and do not check again.
				temp.setFirstFlag(true);
			}

			// The untyped callback casts the result to Boolean and passes it to the typed handler.
			@Override
			public void handleSuccess(Object result)
			{
				handleSuccess((Boolean) result);
			}
		};
	}

	@Override
	public boolean addToolbarItems(final ToolBarItem categoryName, final JToolBar toolbar)
	{
		return false;
	}

	@Override
	public void onSessionChange(final KeyBindingRegistry bindingMappingRegistry)
	{
	}
}
