/*
 * Reads an output file path and file name from a named preference node and uses them to log a
 * SecurViewOrderHandler in during construction. The repository's username and password are each
 * passed through XOrEncryption, or replaced by a fixed default when blank, and handed to the
 * handler through an AuditMessageBuilder. The handler is registered for OneViewEvent on the
 * repository, and release removes that listener and logs it out, so release undoes what the
 * constructor set up.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.security.Encryption;
import com.syrobex.tools.lib.security.EncryptionException;
import com.syrobex.tools.lib.security.XOrEncryption;

import java.io.IOException;

public class ExportOutputSettings extends VersionedConfiguration {
	
	private final SecurViewOrderHandler exportService;
	
	 private final String nodeName;

	  public ExportOutputSettings(ProtocolRepository bus, String versionKey, String nodeName) throws IOException, EncryptionException {
	    super(bus, versionKey);
	    // Must be set before loadVersion runs, because getPreferenceNode resolves the preference
	    // node by this name.
	    this.nodeName = nodeName;
	    loadVersion(getPreferenceNode());
	    
	    Encryption encryption = new XOrEncryption();
        // These defaults are used unchanged when the repository's username or password is blank.
        String encryptedUserNamedPassword = "usr";
        String encryptedUser2NamedPassword = "pwd";

        if (!StringCheck.isStringBlank(bus.getUsername())) {
          encryptedUserNamedPassword = new String(encryption.encrypt(bus.getUsername()));
        }
        if (!StringCheck.isStringBlank(bus.getPassword())) {
            encryptedUser2NamedPassword = new String(encryption.encrypt(bus.getPassword()));
          }
        AuditMessageBuilder audit = new AuditMessageBuilder(encryptedUserNamedPassword, encryptedUser2NamedPassword);
        exportService = new SecurViewOrderHandler( audit, createErrorHandler());
        // The handler is registered before login, so it is already subscribed when it logs in;
        // path and name are empty strings when their preference keys are unset.
        bus.addListener(OneViewEvent.class, exportService);
        exportService.login(getOutputFilePath(), getOutputFileName());
	  }
	  
	  private ErrorHandler createErrorHandler() {
	        return new ErrorHandler() {
	          @Override
	          public void handleError(String errorMessage) {
	            // Handler errors go both to the error logger, tagged with this configuration's
	            // context, and to debug output.
	            ErrorLogger.getInstance().reportMessage(getContext(),errorMessage);
	            DebugUtilities.printError(errorMessage);
	          }
	        };
	      }
	  public PreferenceNodeManager getPreferenceNode() {
		    return getContext().getPreferenceNodeManager(nodeName);
	  }
	  
	  
	  @Override
	  public void release() 
	  {
		  getContext().removeListener(OneViewEvent.class, exportService);
		  exportService.logout();
	  }
	  
	  
	   public String getOutputFilePath() {
		    return getPreferenceNode().get("outputFilePath", "");
		  }

		  public void setOutputFilePath(String value) {
		    getPreferenceNode().put("outputFilePath", value, getOutputFilePath());
		  }
		  
		  public String getOutputFileName() {
			    return getPreferenceNode().get("outputFileName", "");
			  }

			  public void setOutputFileName(String value) {
			    getPreferenceNode().put("outputFileName", value, getOutputFileName());
			  }
}
