/*
 * Holds the widgets of a login form and builds a "Forgot Password" HTML link from a reset base
 * URL. The caller supplies the user name, password, reset button and status fields. The hyperlink
 * Session is created here, and each setResetUrl call overwrites its message.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import StringUtilities.PrintfFormat;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Color;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPasswordField;

public class LoginFields {

    private final AutoFillBox userNameField;
    private final JPasswordField passwordField;
    private final JButton resetButton;
    private final Session statusLabel;
    private final Session hyperlink;

    public LoginFields(final AutoFillBox userNameField, final JPasswordField passwordField, final JButton resetButton, final Session statusLabel) {
        this.userNameField = userNameField;
        this.passwordField = passwordField;
        this.resetButton = resetButton;
        this.statusLabel = statusLabel;
        hyperlink = new Session();
    }

    public AutoFillBox getUserNameField() {
        return userNameField;
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }

    public JButton getResetButton() {
        return resetButton;
    }

    public Session getStatusLabel() {
        return statusLabel;
    }

    public void setResetUrl(final URL url) {
        updateHyperlink(url);
    }

    public Session getHyperlink() {
        return hyperlink;
    }

    private void updateHyperlink(final URL url) {
        // The fixed path is appended by string concatenation, so a null url yields a link starting
        // with "null".
        String link = url + "/InteleBrowser/app?service=direct/1/Login/$DirectLink";

        DebugUtilities.printDebug("Using reset password URL: " + link);

        hyperlink.setMessage("<font face=\"Arial\" size=\"3\">"
                + "<a style=\"color: #" + getLinkColor() + "\" href=\"" + link + "\">"
                + "Forgot Password</a></font>");
    }

    private static String getLinkColor() {
        // Color.WHITE is passed as the fallback when the theme defines no colour for this key.
        Color themeColor = ThemeUtils.getThemeColor("Login.Hyperlink.default", Color.WHITE);
        // Masking drops the alpha byte and %06x zero-pads to six hex digits, e.g. opaque white
        // 0xFFFFFFFF becomes "ffffff" and pure green 0xFF00FF00 becomes "00ff00".
        return new PrintfFormat("%06x").sprintf(themeColor.getRGB() & 0x00ffffff);
    }

}
