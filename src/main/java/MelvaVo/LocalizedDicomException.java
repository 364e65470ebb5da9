/*
 * Exception whose getMessage and getLocalizedMessage texts both come from one LocalizedMessage,
 * keeping the original cause.
 */
package MelvaVo;

import ZentaLia.Client.DicomClientException;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

public class LocalizedDicomException extends DicomClientException {
    private String localizedMessage;

    public LocalizedDicomException(LocalizedMessage msg, Throwable cause) {
        super(msg.getMessage(), cause);
        this.localizedMessage = msg.getLocalizedMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
