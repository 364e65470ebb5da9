package MelvaVo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The session's search model: a named search source that makes search requests and series
 * location tasks, with its configuration, the definitions of the search tabs and the settings of
 * the search window.
 */
public abstract class SearchModel
{
    /**
     * The search action of a server's model: its applet search, whose query each search gives
     * (AppletSearchItem); the model's URLs are there only once it has a search action.
     */
    public static final SearchProvider APPLET_SEARCH = new SearchProvider()
    {
        public String getAppletSearchKey()
        {
            return "";
        }

        public String getRelatedSeriesSearchKey()
        {
            return SearchProvider.APPLET_SEARCH;
        }
    };

    protected String name;

    private final Configuration configuration = new Configuration();
    private final Definitions definitions = new Definitions();
    private final WindowSettings windowSettings = new WindowSettings();
    /**
     * A random id is made once for each model, so it stays fixed for the model's life and differs
     * between models.
     */
    private final String clientId = UUID.randomUUID().toString();
    private String userName;

    /**
     * Leaves name null unless a subclass sets the protected field.
     */
    public SearchModel()
    {
    }

    public SearchModel(String name)
    {
        this.name = name;
    }

    public abstract SearchRequest createRequest();

    public abstract SeriesLocationTask createResponse();

    /**
     * This only delegates, so subclasses supply requests by implementing createRequest.
     */
    public SearchRequest newRequest()
    {
        return createRequest();
    }

    public String getName()
    {
        return name;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /** Labels this client's requests to the server. */
    public String getClientId()
    {
        return clientId;
    }

    public SearchProvider getSearchAction()
    {
        // This is null until setSearchAction is called on the configuration.
        return configuration.getSearchAction();
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public Definitions getDefinitions()
    {
        return definitions;
    }

    public WindowSettings getWindowSettings()
    {
        return windowSettings;
    }

    /** Where and how the source is searched. */
    public static class Configuration
    {
        /**
         * The base path starts empty, not null, while the profile name and search action start
         * null.
         */
        private String basePath = "";
        private String profileName;
        private SearchProvider searchAction;

        public String getBasePath()
        {
            return basePath;
        }

        public void setBasePath(String basePath)
        {
            this.basePath = basePath;
        }

        public String getProfileName()
        {
            return profileName;
        }

        public void setProfileName(String profileName)
        {
            this.profileName = profileName;
        }

        public SearchProvider getSearchAction()
        {
            return searchAction;
        }

        public void setSearchAction(SearchProvider searchAction)
        {
            this.searchAction = searchAction;
        }
    }

    /** The search definitions, one search tab each, by name in order. */
    public static class Definitions
    {
        /**
         * Names keep the order they were added in, and duplicates are kept.
         */
        private final List names = new ArrayList();

        public void add(String name)
        {
            names.add(name);
        }

        /**
         * This is the live list, not a copy: changes to it change the definitions.
         */
        public List getNames()
        {
            return names;
        }
    }

    /** The search window's bounds as fractions of the screen, and whether it was maximized. */
    public static class WindowSettings
    {
        /**
         * By default the window sits 10% in from the left and top and is 80% of the screen wide
         * and high, leaving a 10% margin on each side. Example: on 1920x1080 that is x 192, y 108,
         * size 1536x864.
         */
        private double xRatio = 0.1;
        private double yRatio = 0.1;
        private double widthRatio = 0.8;
        private double heightRatio = 0.8;
        /**
         * Not maximized until setMaximized says otherwise.
         */
        private boolean maximized;

        public double getXRatio()
        {
            return xRatio;
        }

        public void setXRatio(double xRatio)
        {
            this.xRatio = xRatio;
        }

        public double getYRatio()
        {
            return yRatio;
        }

        public void setYRatio(double yRatio)
        {
            this.yRatio = yRatio;
        }

        public double getWidthRatio()
        {
            return widthRatio;
        }

        public void setWidthRatio(double widthRatio)
        {
            this.widthRatio = widthRatio;
        }

        public double getHeightRatio()
        {
            return heightRatio;
        }

        public void setHeightRatio(double heightRatio)
        {
            this.heightRatio = heightRatio;
        }

        public void setMaximized(boolean maximized)
        {
            this.maximized = maximized;
        }

        /** The window opens maximized when it was maximized when last closed. */
        public boolean isMaximizeOnOpen()
        {
            return maximized;
        }
    }
}
