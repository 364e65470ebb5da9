/*
 * A keyed action that sends a link to the current study to the contact selected in the owner's
 * roster table. execute is empty, and actionPerformed does the work; with no contact selected it
 * logs a warning and does nothing else.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class SendLinkAction extends KeyedAction
{
    private static final String ACTION_ID = "askForConsult";
    private static final String LABEL = "Send link to current study...";

    public SendLinkAction()
    {
        super( ACTION_ID );
        putValue( Action.NAME, LABEL );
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
            DebugManager.getDefault().printWarning( "Cannot send link to current study since there is no entry selected in the roster table" );
            return;
        }

        getOwner().getChatController().sendStudyLink( contact );
    }
}
