/*
 * Completes an asynchronous check by enabling or disabling the enabler's menu from the Boolean
 * result, and installs the menu's popup on the owner only when the result is true.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;

public class PopupEnableCallback extends CallAdapter {
    public final PopupMenuEnabler enabler;

    public PopupEnableCallback(PopupMenuEnabler enabler) {
        this.enabler = enabler;
    }

    @Override
    public void handleSuccess(Object ev) {
        // The success value must be a Boolean; a false result only disables the menu and installs
        // nothing.
        boolean enabled = (Boolean) ev;
        PopupMenuEnabler.getMenu(enabler).setEnabled(enabled);
        if (enabled) {
            PopupMenuInstaller.install(
                    enabler.owner,
                    PopupMenuEnabler.getMenu(enabler).getPopupMenu(),
                    PopupMenuEnabler.getTransformer(enabler));
        }
    }
}
