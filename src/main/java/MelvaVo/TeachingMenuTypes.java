package MelvaVo;

import GuiUtilities.Util.MenuType;

/**
 * The teaching files feature: the teaching case and collection search tabs of the search frame,
 * over the session's CaseModel, and the menus that the teaching file panels offer to extensions.
 * The menu and component types compare by identity.
 */
public class TeachingMenuTypes extends ToolPlugin
{
    /**
     * Each empty anonymous subclass is a distinct instance, so a menu type matches only itself.
     */
    public static final MenuType CASE_MENU = new MenuType() { };
    /** The case search table's pop-up (CASE_MENU), where the case items are offered. */
    public static final MenuType CASE_SEARCH_MENU = CASE_MENU;
    /**
     * A separate instance from CASE_MENU, unlike CASE_SEARCH_MENU, which is the same object.
     */
    public static final MenuType COLLECTION_MENU = new MenuType() { };
    public static final MenuType COLLECTION_CASE_MENU = new MenuType() { };
    public static final MenuType SERIES_MENU = new MenuType() { };
    /** The collection table, handed to the views' addComponents. */
    public static final ComponentType COLLECTION_TABLE = new ComponentType() { };

    @Override
    public String getDisplayName()
    {
        return "Teaching Files";
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /** The search tabs, in a search frame only. */
    @Override
    public HelpView createView(HelpSource helpSource)
    {
        // Any other help source gets no view from this feature.
        if (helpSource instanceof SearchFrame)
        {
            return new SearchTabs((SearchFrame) helpSource, this);
        }
        return null;
    }

    /** The session's teaching case model, which the search tabs search. */
    @Override
    public HelpController createCommand(ProtocolRepository repository)
    {
        return new CaseModel(repository);
    }
}
