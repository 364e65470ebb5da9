/*
 * A menu whose items are rebuilt each time it is selected. menuSelected clears the menu and asks
 * the MenuProvider to fill it again through a MinimalJMenuAdaptor that wraps this menu, passing
 * the Viewer given at construction.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.WrappingMenu;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class BuilderMenu extends WrappingMenu implements MenuListener {

    private final MenuProvider menuBuilder;
    private final MinimalMenuInterface adaptor;
    private final Viewer context;


    public BuilderMenu(Viewer context, MenuProvider menuBuilder, String textKey, int mnemonic) {
        super(textKey, false);
        addMenuListener(this);
        setRolloverEnabled(true);
        this.context = context;
        setMnemonic(mnemonic);
        this.menuBuilder = menuBuilder;
        adaptor = new MinimalJMenuAdaptor(this);
    }

    public void menuCanceled(MenuEvent e) {
        // ignored
    }

    public void menuDeselected(MenuEvent e) {
        // ignored
    }

    public void menuSelected(MenuEvent e) {
        // Clearing first means each opening shows only what populateMenu adds this time, with no
        // items left over from earlier openings.
        removeAll();
        menuBuilder.populateMenu(context, adaptor);
    }


}
