/*
 * Supplies a launcher subclass with a fixed redirect path, display name and icon, and builds its
 * web launcher as an embedded WebLauncherIE32 browser. customizeUri adds four query parameters: it
 * takes the accession number from the series header and passes a blank one to throwIfMissing
 * before adding anything.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.webbrowser.BrowserListener;
import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.ie32.WebLauncherIE32;

import java.util.List;

public class VitreaWebLauncher
    extends VitreaLauncher
{
    public VitreaWebLauncher(LoginPreferences loginPreferences, Viewer viewer)
    {
        super(loginPreferences, viewer);
    }

    @Override
    public String getUriPath()
    {
        return "/vipsredirect/Default.aspx";
    }

    @Override
    public WebLauncher createWebLauncher()
    {
        try
        {
            // If the browser cannot be created, the failure is logged and the method returns
            // NULL_WEB_LAUNCHER. LinkageError is caught separately because it is an Error, not an
            // Exception, and arises when a needed class or native library cannot be linked.
            WebLauncherIE32 vitreaBrowser = new WebLauncherIE32(true);
            vitreaBrowser.setBrowserListener(createBrowserListener(vitreaBrowser));
            DebugUtilities.printTrace("Vitrea3D connected to IE32.");
            return vitreaBrowser;
        }
        catch(Exception exception)
        {
            DebugUtilities.printException("Vitrea3D failed to connect to IE32.", exception);
        }
        catch(LinkageError exception)
        {
            DebugUtilities.printException("Vitrea3D failed to find IE32.", exception);
        }
        return WebLauncher.NULL_WEB_LAUNCHER;
    }

    public BrowserListener createBrowserListener(final WebLauncherIE32 browser)
    {
        return new BrowserListener() {

            @Override
            public void navigatedUrl(String url)
            {
                // The browser is made visible each time it reports a navigated URL; quit and
                // documentComplete do nothing.
                browser.setVisible(true);
            }

            @Override
            public void quit()
            {
            }

            @Override
            public void documentComplete()
            {
            }

        }
;
    }

    @Override
    public String getName()
    {
        return "Vitrea Core 3D";
    }

    @Override
    public String getIconName()
    {
        return "vitalGreen.png";
    }

    @Override
    public void customizeUri(ImageSeries series, UriBuilder uriBuilder)
    {
        String accessionNumber = series.getSeriesHeader().getStudyAccessionNumber();
        List missingMandatoryFields = Lists.newArrayList();
        // A blank accession number goes into the missing list, which is handed to throwIfMissing
        // before any parameter is written to the builder.
        if(StringCheck.isStringBlank(accessionNumber))
            missingMandatoryFields.add("Accession Number");
        throwIfMissing(missingMandatoryFields);
        uriBuilder.addParameter("u", "vitrea-service");
        uriBuilder.addParameter("d", "clinic.example");
        uriBuilder.addParameter("acn", accessionNumber);
        uriBuilder.addParameter("lic", "Advanced");
    }
}
