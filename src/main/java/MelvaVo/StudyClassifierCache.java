/*
 * Caches study classifier metadata from the server: normalized body parts, normalized details and
 * configured procedure codes. The constructor starts an asynchronous load through
 * CallableUtilities; the callable probes the service and fills the three lists, and the
 * CallAdapter records an error message on failure and marks the cache initialized when the load
 * ends. Until that flag is set, getContacts, getGroups and getOnlineIds throw
 * IllegalStateException, so callers need isOnline to be true first.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.studyclassifierservice.lib.StudyClassifierClient;
import com.syrobex.studyclassifierservice.lib.StudyClassifierServices1;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class StudyClassifierCache implements ContactListSource
{
    /**
     * Returned by getOnlineIds as a fixed set of four NameFormatter values, whatever the server
     * sent.
     */
    public static final Set supportedCodes = CollectionUtilities.finalSet(new NameFormatter[]{NameFormatter.US, NameFormatter.XRAY, NameFormatter.CT, NameFormatter.MR});
    /**
     * Set to true by handleFinally after success and failure alike, so true means the load ended,
     * not that it worked; errorMessage tells the two apart.
     */
    private volatile boolean initialized;
    private String errorMessage;
    /**
     * These start as empty lists and are replaced whole by the load; if an exception interrupts
     * it, lists set before the failure stay and the rest remain empty.
     */
    private List bodyParts = new ArrayList();
    private List details = new ArrayList();
    private List procedureCodes = new ArrayList();
    
    public StudyClassifierCache(ProtocolRepository eventBus)
    {
        this.initialized = false;
        this.errorMessage = null;
        this.loadMetadata(eventBus.getServerUrl(), eventBus.getUsername(), eventBus.getSessionId());
    }
    
    @Override
    public List getContacts()
    {
        this.ensureInitialized();
        return this.bodyParts;
    }
    
    @Override
    public List getGroups()
    {
        this.ensureInitialized();
        return this.details;
    }
    
    @Override
    public List getPending()
    {
        // Unlike the other getters, this one does not check initialization, so it can return the
        // initial empty list while the load is running.
        return this.procedureCodes;
    }
    
    @Override
    public Set getOnlineIds()
    {
        this.ensureInitialized();
        return StudyClassifierCache.supportedCodes;
    }
    
    @Override
    public boolean isOnline()
    {
        // Reports whether the load has ended, whatever its outcome.
        return this.initialized;
    }
    
    @Override
    public String getStatusText()
    {
        // Null until the load ends with an unsupported service or an exception; stays null after
        // success.
        return this.errorMessage;
    }
    
    private void ensureInitialized()
    {
        if (!this.initialized)
        {
            throw new IllegalStateException("Should ensure that the data is initialized before trying to get it.");
        }
    }
    
    private void loadMetadata(final URL serverUrl, final String username, final String sid)
    {
        CallableUtilities.execute(new Callable() {
            @Override
            public Object call() throws Exception {
                // A null services object means the probe found the service unavailable; returning
                // false lets handleSuccess record that without raising an exception.
                final StudyClassifierServices1 services = createServices(serverUrl, username, sid);
                if (services == null) {
                    return false;
                }
                // Each of the three fetches creates its own client, so together with the probe a
                // full load creates four clients.
                StudyClassifierCache.setBodyParts(StudyClassifierCache.this, services.getNormalizedBodyParts());
                DebugUtilities.printDebug("Original Normalized Body parts list size = " + StudyClassifierCache.getBodyParts(StudyClassifierCache.this).size());
                StudyClassifierCache.setDetails(StudyClassifierCache.this, services.getNormalizedDetails());
                DebugUtilities.printDebug("Original Normalized Detail list size = " + StudyClassifierCache.getDetails(StudyClassifierCache.this).size());
                StudyClassifierCache.setProcedureCodes(StudyClassifierCache.this, services.getListOfConfiguredProperties());
                DebugUtilities.printDebug("Normalized procedure code list size = " + StudyClassifierCache.getProcedureCodes(StudyClassifierCache.this).size());
                return true;
            }
        }, new CallAdapter() {
            @Override
            public void handleSuccess(final Object result) {
                // Only a false result sets an error; true leaves errorMessage null.
                if (!(Boolean) result) {
                    StudyClassifierCache.setErrorMessage(StudyClassifierCache.this, "Study Classifier service is not supported by server");
                }
            }
            
            @Override
            public void handleException(final Exception e) {
                DebugUtilities.printException("Got exception while getting study classifier meta-data", e);
                StudyClassifierCache.setErrorMessage(StudyClassifierCache.this, "Error while getting study classifier meta-data");
            }
            
            @Override
            public void handleFinally() {
                // Runs after success and exception alike, so the getters stop throwing even when
                // no data arrived.
                StudyClassifierCache.setInitialized(StudyClassifierCache.this, true);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }
    
    private static StudyClassifierServices1 fetchServices(final URL serverUrl, final String username, final String sid)
    {
        // The probe's client is discarded; the returned services create a new client on each
        // method call.
        if (!isServiceSupported(serverUrl, username, sid)) {
            return null;
        }
        return new StudyClassifierServices1() {
            @Override
            public List getListOfConfiguredProperties() throws ServiceException {
                return StudyClassifierClient.createStudyClassifierClient(serverUrl, username, sid).getListOfConfiguredProperties();
            }
            
            @Override
            public List getNormalizedBodyParts() throws ServiceException {
                return StudyClassifierClient.createStudyClassifierClient(serverUrl, username, sid).getNormalizedBodyParts();
            }
            
            @Override
            public List getNormalizedDetails() throws ServiceException {
                return StudyClassifierClient.createStudyClassifierClient(serverUrl, username, sid).getNormalizedDetails();
            }
        };
    }
    
    /**
     * Probes by creating a client: success means supported, an UnsupportedProtocolException is
     * traced as not supported, and a ServiceException is logged as an error; both failures return
     * false.
     */
    private static boolean isServiceSupported(final URL serverUrl, final String username, final String sid) {
        try {
            StudyClassifierClient.createStudyClassifierClient(serverUrl, username, sid);
            DebugManager.getDefault().printTrace("Study Classifier service is supported by server");
            return true;
        }
        catch (UnsupportedProtocolException e) {
            DebugManager.getDefault().printTrace("Study Classifier service is *NOT* supported by server");
        }
        catch (ServiceException e) {
            DebugManager.getDefault().printException("Unexpected exception when creating Study Classifier service: service may be not available", e);
        }
        return false;
    }
    
    /**
     * Entry point used by the load; it forwards to fetchServices.
     */
    public static StudyClassifierServices1 createServices(final URL serverUrl, final String username, final String sid) {
        return fetchServices(serverUrl, username, sid);
    }
    
    /**
     * These static setters assign the field and return the value assigned; the loader's anonymous
     * classes use them and the matching getters to reach this instance's fields.
     */
    public static List setBodyParts(final StudyClassifierCache cache, final List bodyParts) {
        return cache.bodyParts = bodyParts;
    }
    
    public static List getBodyParts(final StudyClassifierCache cache) {
        return cache.bodyParts;
    }
    
    public static List setDetails(final StudyClassifierCache cache, final List details) {
        return cache.details = details;
    }
    
    public static List getDetails(final StudyClassifierCache cache) {
        return cache.details;
    }
    
    public static List setProcedureCodes(final StudyClassifierCache cache, final List procedureCodes) {
        return cache.procedureCodes = procedureCodes;
    }
    
    public static List getProcedureCodes(final StudyClassifierCache cache) {
        return cache.procedureCodes;
    }
    
    public static String setErrorMessage(final StudyClassifierCache cache, final String errorMessage) {
        return cache.errorMessage = errorMessage;
    }
    
    public static boolean setInitialized(final StudyClassifierCache cache, final boolean initialized) {
        return cache.initialized = initialized;
    }
}
