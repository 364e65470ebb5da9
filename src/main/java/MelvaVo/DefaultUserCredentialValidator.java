/*
 * Checks user credentials by loading the user from the server at the context URL. A successful
 * load returns null, and a SessionException returns its detail message as the error text. On
 * success, the first stored workflow for that host and user name also receives the new session id.
 */
package MelvaVo;

import GuiUtilities.Dialog.UserCredentialsDialog.UserCredentialValidator;
import GuiUtilities.Dialog.UserCredentialsDialog.UserCredentials;

import UserXml.XmlUser;

import java.util.List;

public class DefaultUserCredentialValidator implements UserCredentialValidator {
    
    private final ServerLocation context;

    public DefaultUserCredentialValidator(ServerLocation context) {
        this.context = context;
    }
    
    @Override
    public String validate(UserCredentials credentials) {
        try {
            // The load itself tests the credentials, and a rejected login surfaces as
            // SessionException.
            XmlUser user = new UserLoader().loadUser(new ServerConnectionSettings(context.getUrl(), credentials.getUsername(), credentials.getPassword(), null, null, ProtocolRepository.CLIENT_VERSION));
            
            String machineName = context.getUrl().getHost();
            String defaultUserName = credentials.getUsername();

            // Workflows are looked up by server host name and the entered user name.
            List workflowsForSession = WorkflowService.getInstance().findWorkflows(machineName, defaultUserName);
            if ( !workflowsForSession.isEmpty() ) {
                Log.trace("DefaultUserCredentialValidator: update the existing viewer session SID");
                // Only the first matching workflow gets the new session id; any others keep their
                // old one.
                ProtocolRepository workflowForSession = (ProtocolRepository)workflowsForSession.get(0);
                workflowForSession.setSessionId(user.getSessionId().getValue());
            }

            // Null means there is no error message, so the credentials are accepted.
            return null;
        } catch (SessionException e) {
            return e.getDetails().getMessage();
        }
    }
    
}
