/*
 * Web viewer action that opens a study in an external page through an id parameter. That parameter
 * holds one XML URLRequest element with the accession number, study mode id, user and domain.
 * createLauncher keeps one WebLauncher per study accession number in the launchers map and creates
 * it on first use. A WorkflowEvent listener registered in the constructor removes and closes the
 * launcher for the viewer's current study. buildRequestXml validates the user, domain and
 * accession number first, and throws IllegalArgumentException naming every blank one.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.WebLauncherInternetExplorer;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class VitreaLauncher extends ExternalWebViewerAction
{
    private static final String VITREA_NAME = "Vitrea3D";
    private static final String ICON_FILE_NAME = "vitalImages.png";

    private static final String PAGE_PATH = "/VCAccess.aspx";

    private static final String ID_PARAMETER = "id";

    public final static String OPEN_SERIES_ACTION = "OpenSeriesByAccessionNumber";
    public final static String USER_PARAMETER = "User";
    public final static String DOMAIN_PARAMETER = "Domain";
    public final static String ACCESSION_NUMBER_PARAMETER = "Accession Number";

    /**
     * Maps accession numbers to WebLauncher values, including the shared NULL_WEB_LAUNCHER. The
     * workflow event listener removes entries.
     */
    private final Map launchers = Maps.newHashMap();
    /**
     * Created during field initialization, before the constructor body registers it with the
     * viewer.
     */
    private final EventListener eventListener = createEventListener();

    public VitreaLauncher(final LoginPreferences loginPrefs, final Viewer viewer)
    {
        super(loginPrefs, viewer);
        viewer.addEventListener(WorkflowEvent.class, this.eventListener);
    }

    @Override
    public String getIconName()
    {
        return ICON_FILE_NAME;
    }

    @Override
    public String getUriPath()
    {
        return PAGE_PATH;
    }

    @Override
    public String getName()
    {
        return VITREA_NAME;
    }

    @Override
    public void customizeUri(final ImageSeries imageContext, final UriBuilder builder)
    {
        // The cast requires getContext() to return LoginPreferences. buildRequestXml throws
        // IllegalArgumentException from here when a required value is blank.
        final LoginPreferences loginPreferences = (LoginPreferences)this.getContext();
        final String idParameterValue = buildRequestXml(imageContext, loginPreferences);
        builder.addParameter(ID_PARAMETER, idParameterValue);
    }

    @Override
    public WebLauncher createLauncher(final ImageSeries imageContext)
    {
        final SeriesHeader seriesHeader = imageContext.getSeriesHeader();
        // Without a series header there is no accession number, so the no-op launcher is returned
        // and nothing is cached.
        if (seriesHeader == null) {
            return WebLauncher.NULL_WEB_LAUNCHER;
        }
        final String accessionNumber = seriesHeader.getStudyAccessionNumber();
        // A null accession number is a valid HashMap key, so every series without one shares a
        // single cached launcher.
        WebLauncher launcher = (WebLauncher)this.launchers.get(accessionNumber);
        try {
            if (launcher == null) {
                launcher = this.createWebLauncher();
                // An unavailable launcher is cached as NULL_WEB_LAUNCHER, so later calls for that
                // accession number return it without retrying.
                if (!launcher.isAvailable()) {
                    launcher = WebLauncher.NULL_WEB_LAUNCHER;
                }
                this.launchers.put(accessionNumber, launcher);
            }
        }
        catch (Throwable t) {
            // If creation throws, nothing is cached, so the next call for the same accession
            // number tries again.
            Log.exception("Could not create a web launcher", t);
            launcher = WebLauncher.NULL_WEB_LAUNCHER;
        }
        return launcher;
    }

    public WebLauncher createWebLauncher()
    {
        // Overriding this changes the launcher type that createLauncher creates and caches for
        // each accession number not yet cached.
        return new WebLauncherInternetExplorer();
    }

    private EventListener createEventListener()
    {
        return new EventListener() {

            @Override
            public void eventReceived(EventObject e)
            {
                // Any missing link in viewer or current study means there is nothing to
                // close.
                if (VitreaLauncher.this.getViewer() == null || 
                			VitreaLauncher.this.getViewer().getCurrentStudy() == null) {
                    return;
                }
                // The event itself is not inspected; any WorkflowEvent removes and closes the
                // current study's launcher. A null accession number removes the entry cached under
                // null.
                final String accessionNumber = VitreaLauncher.this.getViewer().getCurrentStudy().getAccessionNumber();
                final WebLauncher launcher = (WebLauncher) getLaunchers(VitreaLauncher.this).remove(accessionNumber);
                if (launcher != null) {
                    launcher.close();
                }
            }
        };
    }

    public static final String buildRequestXml(final ImageSeries imageContext, final LoginPreferences loginPreferences) throws IllegalArgumentException
    {
        final StringBuilder xml = new StringBuilder();

        final String user = loginPreferences.getUser();
        final String domain = loginPreferences.getDomain();
        final String accessionNumber = imageContext.getSeriesHeader().getStudyAccessionNumber();
        final String studyMode = loginPreferences.getStudyMode();
        // A study mode name that matches no label becomes the 2D id, 0, so the request always
        // carries a StudyMode attribute.
        final int studyModeId = StudyMode.getStudyModeIdForName(studyMode);
        
        // Validation runs after every value is read, so all blank values are reported together in
        // one exception.
        checkRequiredParameters(user, domain, accessionNumber);

        // Each value goes into a single-quoted attribute. For example, user a'b becomes
        // User='a&apos;b'.
        xml.append("<URLRequest")
            .append(" Method=").append("'" + OPEN_SERIES_ACTION + "'")
            .append(" AccessionNumber=").append("'" + escapeXmlAttribute(accessionNumber) + "'")
            .append(" StudyMode=").append("'" + studyModeId + "'")
            .append(" User=" + "'" + escapeXmlAttribute(user) + "'")
            .append(" Domain=" + "'" + escapeXmlAttribute(domain) + "'")
            .append("/>");

        // For user u, domain d, accession number A1 and mode 3D, the result is <URLRequest
        // Method='OpenSeriesByAccessionNumber' AccessionNumber='A1' StudyMode='2' User='u'
        // Domain='d'/>.
        return xml.toString();
    }

    /** Escapes the characters that would otherwise end or alter a quoted XML attribute value. */
    private static String escapeXmlAttribute(final String value)
    {
        // "&" must be replaced first, otherwise the entities added later would be escaped again
        // ("<" would become "&amp;lt;").
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
    
    /**
     * The checks run in a fixed order: user, domain, then accession number. The message therefore
     * lists missing names in that order, joined with commas, for example User and Accession Number
     * when those two are blank.
     */
    public static void checkRequiredParameters(final String user, final String domain, final String accessionNumber) throws IllegalArgumentException
    {
        final List list = Lists.newArrayList();
        if (StringCheck.isStringBlank(user)) {
        	list.add(USER_PARAMETER);
        }
        if (StringCheck.isStringBlank(domain)) {
        	list.add(DOMAIN_PARAMETER);
        }
        if (StringCheck.isStringBlank(accessionNumber)) {
        	list.add(ACCESSION_NUMBER_PARAMETER);
        }
        throwIfMissing(list);
    }
    
    public static void throwIfMissing(final List list) throws IllegalArgumentException
    {
        // An empty list means all three values are present, so nothing is thrown.
        if (!list.isEmpty()) {
        	final String joinedNames = StringJoin.collectionJoin(list, ",");
            throw new IllegalArgumentException("The follwing parameter values are missing: " + joinedNames);
        }
    }

    public static Map getLaunchers(final VitreaLauncher launcher)
    {
        // Returns the live map itself, not a copy; the event listener removes entries through it.
        return launcher.launchers;
    }
}
