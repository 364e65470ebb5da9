/*
 * Action that opens a licensing dialog for the tool context it was built with, picking the dialog
 * from the event's command string.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class ContactInfoAction extends OsxAwareAction {

    private ToolContext component;

    public ContactInfoAction(ToolContext component) {
        super();
        this.component = component;
    }

    @Override
    public void executeAction(ActionEvent action) {
        // Commands other than these two do nothing, and a null command throws here.
        if (action.getActionCommand().equals(ProductInfo.OBTAIN_COMMAND)) {
            new LicenseManager().showLicensingAssistant(this.component);
        } else if (action.getActionCommand().equals("SERVICE-AND-SUPPORT-CONTACT-INFO")) {
            new LicenseManager().showSupportDialog(this.component);
        }
    }

}
