/*
 * Gives a viewer a help context whose menu list holds one session settings panel built from the
 * preferences module, while it adds nothing to menus or toolbars and ignores session changes.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

public class ToolbarContext extends HelpView
{
    private final Viewer owner;
    private final ViewerPreferencesModule toolSet;

    public ToolbarContext( Viewer owner, ViewerPreferencesModule toolSet )
    {
        // The owner's context is read before any field is set, so a null owner fails here with
        // NullPointerException.
        super( owner.getContext() );
        this.owner = owner;
        this.toolSet = toolSet;
    }

    @Override
    public ImmutableList getMenuItems() {
        // A new settings panel is built on every call.
        return ImmutableList.of( new SessionSettingsPanel( toolSet ) );
    }

    public Viewer getOwner()
    {
        return owner;
    }

    /**
     * Contributes no menu items and no toolbar items.
     */
    @Override
    public boolean addMenuItems( MenuType type, MinimalMenuInterface comp )
    {
        return false;
    }

    /**
     * Session changes have no effect; the registry is never read.
     */
    @Override
    public void onSessionChange( KeyBindingRegistry registry )
    {
    }

    @Override
    public boolean addToolbarItems( ToolBarItem location, JToolBar component )
    {
        return false;
    }
}
