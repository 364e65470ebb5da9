/*
 * Popup listener that disables the given menu each time the popup opens. It then checks server
 * availability through CallableUtilities and hands the Boolean result to a PopupEnableCallback on
 * the event thread.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Transformer;

public class PopupMenuEnabler implements PopupMenuListener
{
    private final JMenu menu;
    private final Transformer transformer;
    public final DestinationMenu owner;

    public PopupMenuEnabler(DestinationMenu owner, JMenu menu, Transformer transformer)
    {
        this.owner = owner;
        this.menu = menu;
        this.transformer = transformer;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // The menu is disabled first, so it cannot be used while the check runs; nothing in this
        // class enables it again.
        menu.setEnabled(false);
        final Callable checkServerTask = new Callable()
        {
            @Override
            public Object call() throws Exception
            {
                return new Boolean(DicomScpClient.isServerAvailable());
            }
        };
        CallableUtilities.execute(checkServerTask, new PopupEnableCallback(this), Invoker.EVENT_THREAD_INVOKER);
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
    {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    /**
     * Expose the private menu and transformer to code holding an enabler, such as the callback
     * created above.
     */
    public static JMenu getMenu(PopupMenuEnabler x0)
    {
        return x0.menu;
    }

    public static Transformer getTransformer(PopupMenuEnabler x0)
    {
        return x0.transformer;
    }

}
