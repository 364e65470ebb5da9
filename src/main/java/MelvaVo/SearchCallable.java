/*
 * Runs a login for the connection a SeriesLocator describes and reports the outcome as a Boolean.
 * call reads the URL and user name from the locator, builds a viewer document from them and starts
 * a LoginFlow whose SessionRenewalCallback receives this callable.
 */
package MelvaVo;

import java.net.URL;
import java.util.concurrent.Callable;

public class SearchCallable implements Callable
{
    public final SeriesLocator locator;
    public final PeriodicSearchController searchController;
    
    public SearchCallable(final PeriodicSearchController obj, final SeriesLocator locator) {
        this.searchController = obj;
        this.locator = locator;
    }
    
    @Override
    public Object call() throws Exception {
        // The one-element array lets the callback set the result. call returns whatever the array
        // holds once startLogin returns, which is false if the callback never set it.
        final boolean[] array = { false };
        final URL url = ConnectionType.getUrl(this.locator);
        final String userName = ConnectionType.getUserName(this.locator);
        new LoginFlow(new SessionRenewalCallback(this, ViewerDocumentFactory.createFromUrl(url, userName), array, userName, url)).startLogin();
        return new Boolean(array[0]);
    }
}
