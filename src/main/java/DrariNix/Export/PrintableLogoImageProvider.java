/*
 * Provides a report logo URL built from a login URL and reports no key images: each count is 0 and
 * each image null, so the local exporter adds no key-image pages.
 */
package DrariNix.Export;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

public class PrintableLogoImageProvider implements ReportImageProvider
{
    private final URL mPrintableLogoUrl;

    /**
     * The logo URL is computed once here and is null if it could not be built.
     */
    public PrintableLogoImageProvider(URL loginUrl)
    {
        URL printableLogoUrl = createPrintableLogoUrl(loginUrl);
        mPrintableLogoUrl = printableLogoUrl;
    }
    
    @Override
    public URL getPrintableLogoUrl()
    {
        return mPrintableLogoUrl;
    }
    
    @Override
    public int getKeyImageCount(String accession)
    {
        return 0;
    }

    @Override
    public Image getKeyImage(String accession, int series, int imageNumber, int width, int height)
    {
        return null;
    }


    /**
     * The absolute path replaces the login URL's path while scheme, host and port are kept; e.g. a
     * path of /app/login becomes /img/upperClientLogo.gif on the same host. A malformed result is
     * logged and null returned.
     */
    private URL createPrintableLogoUrl(URL loginUrl)
    {
        URL printableLogoUrl = null;
        try
        {
            printableLogoUrl = new URL(loginUrl, "/img/upperClientLogo.gif");
        }
        catch (MalformedURLException e)
        {
            DebugManager.getDefault().printException("Cannot create printable logo URL", e);
        }
        return printableLogoUrl;
    }

    @Override
    public int getImageCountInKeyImageSeries(String accession, int p_index)
    {
        // not implemented
        return 0;
    }

    @Override
    public int getKeyImageSeriesCount(String p_accession)
    {
        // not implemented
        return 0;
    }
}
