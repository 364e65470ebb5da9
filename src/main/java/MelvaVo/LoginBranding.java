package MelvaVo;

import com.syrobex.lib.controlfile.PacsConfiguration.BrandingType;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LoginBranding
{
    private static final String LOGO_PATH = "/Viewer/Gui/Util/syrobex-logo-small.png";
    public static final String INTELEPACS_HEADER_PATH = "/com/syrobex/viewer/launcher/login-bg-intelepacs-header.png";
    public static final String INTELEONE_HEADER_PATH = "/com/syrobex/viewer/launcher/login-bg-inteleone-header.png";
    public static final String FOOTER_PATH = "/com/syrobex/viewer/launcher/login-background-footer.png";

    private static final Color BORDER_COLOR = new Color(0x81, 0x82, 0x85);
    /**
     * The label geometry is in footer pixel coordinates: left edge, text baseline, and padding on
     * each side of the text.
     */
    private static final int LABEL_X = 25;
    private static final int LABEL_BASELINE_Y = 115;
    private static final int LABEL_PADDING = 3;

    private final ImageIcon logoIcon;
    private final ImageIcon headerIcon;
    private final ImageIcon footerIcon;
    private final String versionText;

    private LoginBranding(ImageIcon logoIcon, ImageIcon headerIcon, ImageIcon footerIcon, String versionText)
    {
        this.logoIcon = logoIcon;
        this.headerIcon = headerIcon;
        this.footerIcon = footerIcon;
        this.versionText = versionText;
    }

    public ImageIcon getLogo()
    {
        return logoIcon;
    }

    public ImageIcon getHeader()
    {
        return headerIcon;
    }

    public ImageIcon getFooter()
    {
        return footerIcon;
    }

    public String getVersion()
    {
        return versionText;
    }

    public static LoginBranding create()
    {
        String value = ApplicationHub.getInstance().getLauncherPreferences().getLastBrandingType();
        BrandingType type = BrandingType.getBrandingType(value);
        Log.trace("Last server display branding type value is '" + value + "'. Will use the " + type.getValue() + " branding.");

        // The footer is stamped once, before the branch, because both branding cases share it.
        ImageIcon footerIcon = stampBrandingLabel(loadIcon(FOOTER_PATH));
        // Only this one branding type selects the alternate header; any other type gets the
        // default header.
        if (type == BrandingType.INTELEONE_BRANDING)
        {
            return new LoginBranding(loadIcon(LOGO_PATH), loadIcon(INTELEONE_HEADER_PATH), footerIcon, ProductInfo.getProductName());
        }
        else
        {
            return new LoginBranding(loadIcon(LOGO_PATH), loadIcon(INTELEPACS_HEADER_PATH), footerIcon, ProductInfo.getProductName());
        }
    }

    private static ImageIcon loadIcon(String name)
    {
        return new ImageIcon(LoginBranding.class.getResource(name));
    }

    private static ImageIcon stampBrandingLabel(ImageIcon footerIcon)
    {
        // A null icon, or one without an image, is returned unchanged and unstamped.
        if (footerIcon == null || footerIcon.getImage() == null)
        {
            return footerIcon;
        }

        // The copy has no alpha channel, so any transparent footer pixels end up over the buffer's
        // initial black.
        BufferedImage bi = new BufferedImage(footerIcon.getIconWidth(), footerIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(footerIcon.getImage(), 0, 0, null);

        g2.setFont(Font.decode("Arial").deriveFont(Font.BOLD).deriveFont(11f));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        FontMetrics metrics = g2.getFontMetrics();
        int stringWidth = SwingUtilities.computeStringWidth(metrics, ProductInfo.COPYRIGHT);
        int stringHeight = metrics.getHeight();

        g2.setColor(Color.BLACK);
        // The box's bottom edge sits on the baseline and its top is one line height above it; with
        // a line height of 14 and a text width of 100, the box spans x 25 to 131 and y 101 to 115.
        g2.fillRect(LABEL_X, LABEL_BASELINE_Y - stringHeight, stringWidth + LABEL_PADDING * 2, stringHeight);
        g2.setColor(BORDER_COLOR);
        // The text starts after the left padding, at x 28, and its baseline is raised by the
        // descent so that descenders stay inside the box.
        g2.drawString(ProductInfo.COPYRIGHT, LABEL_X + LABEL_PADDING, LABEL_BASELINE_Y - metrics.getDescent());

        g2.dispose();

        // flush out the image we used so it doesn't take up excess memory
        footerIcon.getImage().flush();
        // The existing icon object gets the stamped image in place, so the caller receives the
        // same ImageIcon it passed in.
        footerIcon.setImage(bi);
        return footerIcon;
    }

}
