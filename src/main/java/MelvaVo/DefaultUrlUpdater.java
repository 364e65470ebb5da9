/*
 * Copies the first server location from a list into the workstation config as its default URL,
 * saving the config only when the value changes. applyDefaultUrl goes the other way: it turns that
 * stored default into a bookmark when the launcher preferences hold none.
 */
package MelvaVo;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class DefaultUrlUpdater implements ListHandler {
    @Override
    public void handleList(final List urlList) {
        // An empty list leaves the config untouched. Otherwise only element 0 is used and any
        // later entries are ignored.
        if (urlList.isEmpty()) {
            return;
        }
        // The list must hold ServerLocation objects, or this cast throws.
        final ServerLocation firstServerUrl = (ServerLocation) urlList.get(0);
        final WorkstationConfig workstationConfig = WorkstationConfig.getInstance();
        // Skips the save when nothing changed, so the config file is not rewritten needlessly.
        if (firstServerUrl.getUrl().toExternalForm().equals(workstationConfig.getDefaultUrl())) {
            return;
        }
        workstationConfig.setDefaultUrl(firstServerUrl.getUrl().toExternalForm());
        try {
            workstationConfig.save();
        } catch (IOException e) {
            // A failed save is logged, not thrown, so the in-memory default keeps the new value.
            Log.exception("Unable to save Workstation.conf", e);
        }
    }

    /**
     * Adds the configured default as a bookmark, but only when no bookmarks exist yet.
     */
    public static void applyDefaultUrl() {
        final PreferencesStore preferences = ApplicationHub.getInstance().getLauncherPreferences();
        if (preferences.loadBookmarks().size() > 0) {
            return;
        }
        final WorkstationConfig workstationConfig = WorkstationConfig.getInstance();
        if (workstationConfig.getDefaultUrl() == null) {
            Log.warning("Workstation.config's melvavo.pacs.default_url has no value");
            return;
        }
        // This fixed URL is never turned into a bookmark.
        if (workstationConfig.getDefaultUrl().equals("https://203.0.113.10:24187")) {
            Log.warning(
                    "Workstation.config's melvavo.pacs.default_url is the standalone notification URL: ignoring");
            return;
        }
        // MalformedURLException is a subclass of IOException, so a malformed default URL is logged
        // below and no bookmark is added.
        try {
            final URL url = new URL(workstationConfig.getDefaultUrl());
            preferences.addBookmark(new ServerLocation(url));
        } catch (IOException e) {
            Log.exception("Unable to build a URL from " + workstationConfig.getDefaultUrl(), e);
        }
    }
}
