/*
 * Adds one checkable auto-login item to the menu the host asks for, backed by an AutoLoginHandler
 * built from the stored HelpSource. The toolbar and session-change hooks add nothing.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import StringUtilities.StringCheck;

import java.awt.event.KeyEvent;

import javax.swing.JToolBar;

public class AutoLoginMenuExtender extends HelpView
{
    private HelpSource appContext;
    public AutoLoginMenuExtender( HelpSource appContext_ )
    {
        super( appContext_.getContext() );
        appContext = appContext_;
    }

    private static final String menuLabel = AutoLoginMessages.getString("AutoLoginFrameExtender.AutomaticLogin.Menu.Label");
    private AdvancedLayoutMenuItem autoLoginItem;

    public boolean addMenuItems(MenuType where, MinimalMenuInterface target)
    {
        if( where == MenuCategory.AUTO_LOGIN_MENU )
        {
            // A new item is built on each call and replaces the field. Its initial checked state
            // comes from whether auto-login is enabled for the current server URL.
            autoLoginItem = new AdvancedLayoutMenuItem("AUTO-LOGIN", menuLabel, IconLoader.getIcon("auto.png"), KeyEvent.VK_L, AutoLoginHandler.isAutoLoginEnabled(getContext().getServerUrl()), new AutoLoginHandler( appContext ));
            ProtocolRepository protocolRepository = appContext.getContext();
            // The item stays disabled unless both the host name and the user name are non-blank.
            autoLoginItem.setEnabled( !StringCheck.isStringBlank(protocolRepository.getHostName()) && !StringCheck.isStringBlank(protocolRepository.getUsername()) );
            target.add( autoLoginItem );
            return true;
        }

        return false;
    }

    public boolean addToolbarItems(ToolBarItem where, JToolBar target)
    {
        return false; // no toolbar contribution
    }

    public void onSessionChange(KeyBindingRegistry session)
    {
    }
}
