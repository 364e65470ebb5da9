/*
 * A keyed action, bound to the Enter key with no modifiers, that opens a chat with the contact
 * selected in the owner's roster table. execute is empty, and actionPerformed does the work; with
 * nothing selected it logs a warning and returns without starting a chat.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class StartChatAction extends KeyedAction
{
    public static final String NEW_MESSAGE_ID = "newMessage";

    private static final String LABEL = "Start Chat...";

    public StartChatAction()
    {
        super( NEW_MESSAGE_ID );
        putValue( Action.NAME, LABEL );
        putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ) );
    }

    @Override
    public void execute()
    {
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        RosterContact contact = getOwner().getRosterTable().getSelectedContact();

        if ( contact == null )
        {
            DebugManager.getDefault().printWarning( "Cannot start a new message since there is no entry selected in the roster table" );
            return;
        }
        getOwner().getChatController().startChat( contact );
    }
}
