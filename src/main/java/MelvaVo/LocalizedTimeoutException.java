/*
 * Carries both forms of a LocalizedMessage: the plain message goes to TimeoutException as
 * getMessage, while the localized text is kept in a field and returned by getLocalizedMessage.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

import java.util.concurrent.TimeoutException;

/**
 * Extends TimeoutException to return a localized message.
 */
public class LocalizedTimeoutException extends TimeoutException {

    private String localizedMessage;

    public LocalizedTimeoutException(LocalizedMessage localizedMessage) {
        super(localizedMessage.getMessage());
        this.localizedMessage = localizedMessage.getLocalizedMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return this.localizedMessage;
    }
}
