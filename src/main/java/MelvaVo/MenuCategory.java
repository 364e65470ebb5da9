/*
 * Defines a fixed set of named menu categories as constants of one final class that extends
 * MenuType. Each constant is built once, when the class loads, with its own identifier as its
 * name. The private constructor keeps code outside this class from adding categories. The name is
 * used only by toString and plays no part in telling categories apart. Extensions receive one of
 * these constants and choose where to place their items by matching it against the constants here.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;

/**
 * The menus and menu sections passed to addMenuItems so extensions can choose where to add their
 * items. Compared by identity.
 */
public final class MenuCategory extends MenuType
{
    /**
     * Each constant passes the same string as its field identifier, so toString on ADJUST_MENU
     * gives "ADJUST_MENU". Nothing checks that pairing, so a new constant has to repeat its
     * identifier by hand. The NON-NLS marker keeps these strings out of translation, because they
     * are identifiers and not text meant for users.
     */
    public static final MenuCategory ADJUST_MENU = new MenuCategory("ADJUST_MENU"); //$NON-NLS-1$
    public static final MenuCategory ADJUST_OPTIONS = new MenuCategory("ADJUST_OPTIONS"); //$NON-NLS-1$
    public static final MenuCategory ADJUST_PRIMARIES = new MenuCategory("ADJUST_PRIMARIES"); //$NON-NLS-1$
    public static final MenuCategory ANNOTATION = new MenuCategory("ANNOTATION"); //$NON-NLS-1$
    public static final MenuCategory ANNOTATION_TOOLS = new MenuCategory("ANNOTATION_TOOLS"); //$NON-NLS-1$
    public static final MenuCategory AUTO_LOGIN_MENU = new MenuCategory("AUTO_LOGIN_MENU"); //$NON-NLS-1$
    public static final MenuCategory BOOKMARKS = new MenuCategory("BOOKMARKS"); //$NON-NLS-1$
    /**
     * CONTEXT_MENU and SECONDARY_CONTEXT_MENU are separate instances. An extension that tests only
     * for CONTEXT_MENU is not matched when it is handed the secondary one.
     */
    public static final MenuCategory CONTEXT_MENU = new MenuCategory("CONTEXT_MENU"); //$NON-NLS-1$
    public static final MenuCategory DOCUMENT_END = new MenuCategory("DOCUMENT_END"); //$NON-NLS-1$
    public static final MenuCategory DOCUMENT_START = new MenuCategory("DOCUMENT_START"); //$NON-NLS-1$
    public static final MenuCategory EDIT = new MenuCategory("EDIT"); //$NON-NLS-1$
    public static final MenuCategory EXTERNAL_VIEWERS = new MenuCategory("EXTERNAL_VIEWERS"); //$NON-NLS-1$
    /**
     * FILE and FILE_MENU are two separate objects with different names. Code has to compare
     * against the exact constant it means, because neither one stands in for the other.
     */
    public static final MenuCategory FILE = new MenuCategory("FILE"); //$NON-NLS-1$
    public static final MenuCategory FILE_ADDITIONAL = new MenuCategory("FILE_ADDITIONAL"); //$NON-NLS-1$
    public static final MenuCategory FILE_END = new MenuCategory("FILE_END"); //$NON-NLS-1$
    public static final MenuCategory FILE_LATER = new MenuCategory("FILE_LATER"); //$NON-NLS-1$
    public static final MenuCategory FILE_MENU = new MenuCategory("FILE_MENU"); //$NON-NLS-1$
    public static final MenuCategory FILE_RECENT = new MenuCategory("FILE_RECENT"); //$NON-NLS-1$
    public static final MenuCategory FILE_SECONDARY = new MenuCategory("FILE_SECONDARY"); //$NON-NLS-1$
    public static final MenuCategory FILE_START = new MenuCategory("FILE_START"); //$NON-NLS-1$
    public static final MenuCategory HELP = new MenuCategory("HELP"); //$NON-NLS-1$
    public static final MenuCategory HELP_MID = new MenuCategory("HELP_MID"); //$NON-NLS-1$
    public static final MenuCategory IMAGE = new MenuCategory("IMAGE"); //$NON-NLS-1$
    /**
     * IMAGE_PIE_MENU and PIE_MENU are separate categories. An item added for one of them does not
     * appear under the other unless the extension handles both.
     */
    public static final MenuCategory IMAGE_PIE_MENU = new MenuCategory("IMAGE_PIE_MENU"); //$NON-NLS-1$
    public static final MenuCategory IMAGE_POPUP = new MenuCategory("IMAGE_POPUP"); //$NON-NLS-1$
    public static final MenuCategory IMAGE_TOOLS = new MenuCategory("IMAGE_TOOLS"); //$NON-NLS-1$
    public static final MenuCategory LAYOUT = new MenuCategory("LAYOUT"); //$NON-NLS-1$
    public static final MenuCategory LAYOUT_OPTIONS = new MenuCategory("LAYOUT_OPTIONS"); //$NON-NLS-1$
    public static final MenuCategory LAYOUT_TOOLS = new MenuCategory("LAYOUT_TOOLS"); //$NON-NLS-1$
    public static final MenuCategory LINK_MENU_END = new MenuCategory("LINK_MENU_END"); //$NON-NLS-1$
    public static final MenuCategory LINK_MENU_START = new MenuCategory("LINK_MENU_START"); //$NON-NLS-1$
    /**
     * MAIN_MENU is one category among the others. Nothing in this class orders or nests
     * categories, so any menu hierarchy is decided by the code that passes them in.
     */
    public static final MenuCategory MAIN_MENU = new MenuCategory("MAIN_MENU"); //$NON-NLS-1$
    public static final MenuCategory MANIPULATION = new MenuCategory("MANIPULATION"); //$NON-NLS-1$
    public static final MenuCategory MARKUP = new MenuCategory("MARKUP"); //$NON-NLS-1$
    public static final MenuCategory MEASUREMENTS = new MenuCategory("MEASUREMENTS"); //$NON-NLS-1$
    public static final MenuCategory MEDIA = new MenuCategory("MEDIA"); //$NON-NLS-1$
    public static final MenuCategory NAVIGATION_EXTRA = new MenuCategory("NAVIGATION_EXTRA"); //$NON-NLS-1$
    public static final MenuCategory NAVIGATION_MENU = new MenuCategory("NAVIGATION_MENU"); //$NON-NLS-1$
    public static final MenuCategory PACS = new MenuCategory("PACS"); //$NON-NLS-1$
    public static final MenuCategory PATIENT_MENU = new MenuCategory("PATIENT_MENU"); //$NON-NLS-1$
    public static final MenuCategory PIE_MENU = new MenuCategory("PIE_MENU"); //$NON-NLS-1$
    public static final MenuCategory PROTOCOL_MENU = new MenuCategory("PROTOCOL_MENU"); //$NON-NLS-1$
    public static final MenuCategory PROVIDER_MENU = new MenuCategory("PROVIDER_MENU"); //$NON-NLS-1$
    public static final MenuCategory REPORTS = new MenuCategory("REPORTS"); //$NON-NLS-1$
    public static final MenuCategory RIS = new MenuCategory("RIS"); //$NON-NLS-1$
    public static final MenuCategory ROTATE_FLIP = new MenuCategory("ROTATE_FLIP"); //$NON-NLS-1$
    public static final MenuCategory SECONDARY_CONTEXT_MENU = new MenuCategory("SECONDARY_CONTEXT_MENU"); //$NON-NLS-1$
    public static final MenuCategory SERIES_POPUP = new MenuCategory("SERIES_POPUP"); //$NON-NLS-1$
    public static final MenuCategory SESSION = new MenuCategory("SESSION"); //$NON-NLS-1$
    public static final MenuCategory STUDY = new MenuCategory("STUDY"); //$NON-NLS-1$
    public static final MenuCategory TEACHING_CASE = new MenuCategory("TEACHING_CASE"); //$NON-NLS-1$
    public static final MenuCategory TEMPLATE_MENU = new MenuCategory("TEMPLATE_MENU"); //$NON-NLS-1$
    public static final MenuCategory TOOLBAR = new MenuCategory("TOOLBAR"); //$NON-NLS-1$
    public static final MenuCategory TOOLS = new MenuCategory("TOOLS"); //$NON-NLS-1$
    public static final MenuCategory TOOLS_END = new MenuCategory("TOOLS_END"); //$NON-NLS-1$
    public static final MenuCategory TOOLS_EXTRA = new MenuCategory("TOOLS_EXTRA"); //$NON-NLS-1$
    public static final MenuCategory TOOLS_MID = new MenuCategory("TOOLS_MID"); //$NON-NLS-1$
    public static final MenuCategory TOOLS_START = new MenuCategory("TOOLS_START"); //$NON-NLS-1$
    public static final MenuCategory UPDATE = new MenuCategory("UPDATE"); //$NON-NLS-1$
    /**
     * VIEW, VIEW3D and VIEW_MENU are three distinct instances. Matching on the text of their names
     * would still keep them apart, but the intended check is against the constant object itself.
     */
    public static final MenuCategory VIEW = new MenuCategory("VIEW"); //$NON-NLS-1$
    public static final MenuCategory VIEW3D = new MenuCategory("VIEW3D"); //$NON-NLS-1$
    public static final MenuCategory VIEW_MENU = new MenuCategory("VIEW_MENU"); //$NON-NLS-1$
    public static final MenuCategory VIEW_OPTIONS = new MenuCategory("VIEW_OPTIONS"); //$NON-NLS-1$
    public static final MenuCategory VIEW_OPTIONS_EXTRA = new MenuCategory("VIEW_OPTIONS_EXTRA"); //$NON-NLS-1$
    /**
     * The constants are listed in alphabetical order. That order does not affect behaviour,
     * because nothing in this class iterates over them.
     */
    public static final MenuCategory ZOOM = new MenuCategory("ZOOM"); //$NON-NLS-1$

    /**
     * The name is set once in the constructor and never changes. It is read only by toString.
     */
    private final String name;

    /**
     * Because this constructor is private and the class is final, no new category can be created
     * outside this file. A new category means adding a constant here.
     */
    private MenuCategory(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // This returns the stored name, so printing MenuCategory.FILE_RECENT shows "FILE_RECENT"
        // rather than the default class-and-hash form.
        return name;
    }
}
