/*
 * Builds client proxies for the CDS web services from one endpoint URL, a domain and a per-call
 * timeout. Each public service getter makes a new Axis locator port bound to a URL from
 * getServiceUrl, sets basic credentials and the timeout on the stub, and wraps the port in a
 * CdsWebService handler inside a java.lang.reflect.Proxy for the service interface. Callers then
 * use the plain interface, while the handler adds the object id and turns faults into exceptions.
 * The endpoint, domain, timeout and unifiedUrl flag are read only when a getter runs, so changing
 * them affects proxies created later but not ones already handed out. Nothing is cached: each
 * getter call makes a new port and proxy, while getMediaTools instead passes a repository URL and
 * credentials straight to MediaTools.
 */
package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.ServiceCatalog;
import com.mmodal.cds.SystemInfo;
import com.mmodal.cds.WSSystemInfoImpl;
import com.mmodal.cds.WSSystemInfoImplServiceLocator;
import com.mmodal.cds.service.WSServiceCatalogImpl;
import com.mmodal.cds.service.WSServiceCatalogImplServiceLocator;
import com.mmodal.cds.service.context.DocumentModelRepository;
import com.mmodal.cds.service.context.NormalTextRepository;
import com.mmodal.cds.service.context.RelatedEntitySet;
import com.mmodal.cds.service.context.WSDocumentModelRepositoryImpl;
import com.mmodal.cds.service.context.WSDocumentModelRepositoryImplServiceLocator;
import com.mmodal.cds.service.context.WSNormalTextRepositoryImpl;
import com.mmodal.cds.service.context.WSNormalTextRepositoryImplServiceLocator;
import com.mmodal.cds.service.context.WSRelatedEntitySetImpl;
import com.mmodal.cds.service.context.WSRelatedEntitySetImplServiceLocator;
import com.mmodal.cds.service.doc.WSDocumentRepositoryImpl;
import com.mmodal.cds.service.doc.WSDocumentRepositoryImplServiceLocator;
import com.mmodal.cds.service.jobcontrol.AuthorControl;
import com.mmodal.cds.service.jobcontrol.JobControl;
import com.mmodal.cds.service.jobcontrol.WSAuthorControlImpl;
import com.mmodal.cds.service.jobcontrol.WSAuthorControlImplServiceLocator;
import com.mmodal.cds.service.jobcontrol.WSJobControlImpl;
import com.mmodal.cds.service.jobcontrol.WSJobControlImplServiceLocator;
import com.mmodal.cds.service.journal.StatisticsRegistry;
import com.mmodal.cds.service.journal.WSStatisticsRegistryImpl;
import com.mmodal.cds.service.journal.WSStatisticsRegistryImplServiceLocator;
import com.mmodal.cds.service.live.InteractiveDictation;
import com.mmodal.cds.service.live.LiveJobControl;
import com.mmodal.cds.service.live.WSInteractiveDictationImpl;
import com.mmodal.cds.service.live.WSInteractiveDictationImplServiceLocator;
import com.mmodal.cds.service.live.WSLiveJobControlImpl;
import com.mmodal.cds.service.live.WSLiveJobControlImplServiceLocator;
import com.mmodal.cds.service.login.UserManager;
import com.mmodal.cds.service.login.WSUserManagerImpl;
import com.mmodal.cds.service.login.WSUserManagerImplServiceLocator;
import com.mmodal.cds.service.media.MediaTools;
import com.mmodal.cds.service.recognizer.RemoteRecognizerService;
import com.mmodal.cds.service.recognizer.WSRemoteRecognizerServiceImpl;
import com.mmodal.cds.service.recognizer.WSRemoteRecognizerServiceImplServiceLocator;
import com.mmodal.cds.service.roles.AuthorSet;
import com.mmodal.cds.service.roles.TranscriberSet;
import com.mmodal.cds.service.roles.WSAuthorSetImpl;
import com.mmodal.cds.service.roles.WSAuthorSetImplServiceLocator;
import com.mmodal.cds.service.roles.WSTranscriberSetImpl;
import com.mmodal.cds.service.roles.WSTranscriberSetImplServiceLocator;
import com.mmodal.cds.service.structure.ClinicSet;
import com.mmodal.cds.service.structure.CustomerSet;
import com.mmodal.cds.service.structure.DepartmentSet;
import com.mmodal.cds.service.structure.FacilitySet;
import com.mmodal.cds.service.structure.WSClinicSetImpl;
import com.mmodal.cds.service.structure.WSClinicSetImplServiceLocator;
import com.mmodal.cds.service.structure.WSCustomerSetImpl;
import com.mmodal.cds.service.structure.WSCustomerSetImplServiceLocator;
import com.mmodal.cds.service.structure.WSDepartmentSetImpl;
import com.mmodal.cds.service.structure.WSDepartmentSetImplServiceLocator;
import com.mmodal.cds.service.structure.WSFacilitySetImpl;
import com.mmodal.cds.service.structure.WSFacilitySetImplServiceLocator;
import com.mmodal.cds.service.vocab.Vocabulary;
import com.mmodal.cds.service.vocab.WSVocabularyImpl;
import com.mmodal.cds.service.vocab.WSVocabularyImplServiceLocator;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * Wrapper class to get all web services
 */
public class CdsNet {
    /**
     * WebService endpoint URL without domain (no trailing slash) 
     */
	private URL endpoint;
    /**
     * CDS domain for each service URL
     */
	private String domain;
    /**
     * Default timeout for each WebService call
     */
	private int defaultTimeout = 15000;
	/**
	 * Chooses between the two URL layouts in getSimpleUrl: false puts the domain as a path segment
	 * after the endpoint, true uses a fixed cds segment and passes the domain as the ID query
	 * parameter.
	 */
	private boolean unifiedUrl = false;
	
	/* Getters and Setters */
	public URL getEndpoint() {
		return endpoint;
	}
	/**
	 * Read only when a URL is built; a null endpoint is not rejected here but makes every later
	 * getter fail with NullPointerException in getSimpleUrl.
	 */
	public void setEndpoint(URL endpoint) {
		this.endpoint = endpoint;
	}
	public String getDomain() {
		return domain;
	}
	/**
	 * A null domain is not rejected either; string concatenation writes it into the URL as the
	 * text null.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getDefaultTimeout() {
		return defaultTimeout;
	}
	public void setDefaultTimeout(int defaultTimeout) {
		// Passed to each stub's Axis setTimeout, which counts milliseconds, so the default 15000
		// is 15 seconds; it is read when a service getter runs, so a new value applies only to
		// proxies created afterwards.
		this.defaultTimeout = defaultTimeout;
	}
	public void setUnifiedUrl(boolean unifiedUrl) {
		this.unifiedUrl = unifiedUrl;
	}
	public boolean isUnifiedUrl() {
		return unifiedUrl;
	}

	/* Private constructor */
	private CdsNet() {}
	
	/* Public constructor */
	public CdsNet(URL endpoint, String domain) {
		// Goes through the setters; the timeout keeps its 15000 default and unifiedUrl starts
		// false, so call setUnifiedUrl before the first getter if the server uses the single cds
		// path.
		setEndpoint(endpoint);
		setDomain(domain);
	}

	/* Setters for stub properties */
	private void setSecurity(Object stub, String username, String password) {
		((Stub)stub).setUsername(username);
		((Stub)stub).setPassword(password);
	}	
	
	/**
	 * Like setSecurity, this takes Object and casts to the Axis Stub, so every port a locator
	 * returns must be a Stub or the getter fails with ClassCastException after the port is
	 * created.
	 */
	private void setTimout(Object stub, int timeout) {
		((Stub)stub).setTimeout(timeout);
	}
	
	/* Building service URL */

	private URL getServiceUrl(String serviceName) {
		// Service ports live under services/, so for endpoint E, domain D and name Vocabulary this
		// yields E/D/services/Vocabulary, or E/cds/services/Vocabulary?ID=D when unifiedUrl is
		// set.
		return getSimpleUrl("services/" + serviceName);
	}
	
	/**
	 * Builds the URL by plain string concatenation, so an endpoint ending in a slash gives a
	 * double slash, and path and domain are inserted without URL encoding.
	 */
	private URL getSimpleUrl(String path) {
		try {
			URL url;
			if (isUnifiedUrl()) {
				// Here the domain travels as a query parameter, so the path part is the same for
				// every domain.
				url = new URL(endpoint.toString() + "/cds/" + path + "?ID=" + domain);
			} else {
				url = new URL(endpoint.toString() + "/" + domain + "/" + path);
			}
			return url;
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e); // should never happen
		}
	}
	
	/* Public methods for getting services  */

	/**
	 * Returns ServiceCatalog service object
	 */	
	public ServiceCatalog getServiceCatalog(ObjectId objectId, String username, String password) throws ServiceException {
		// Every getter follows these steps: a new locator builds a port bound to the service URL,
		// the port gets basic credentials and the current timeout, and a CdsWebService handler
		// wraps it so calls through the returned interface carry objectId.
		WSServiceCatalogImplServiceLocator locator = new WSServiceCatalogImplServiceLocator();
		WSServiceCatalogImpl servicePort = locator.getServiceCatalog(getServiceUrl("ServiceCatalog"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		// The proxy is defined in the interface's class loader and implements only that interface;
		// the handler looks up the port method by the same name, so the port's methods must mirror
		// the interface's.
		Object proxy = Proxy.newProxyInstance(ServiceCatalog.class.getClassLoader(), new Class[] { ServiceCatalog.class }, handler);
		return (ServiceCatalog) proxy;
	}	

	public SystemInfo getSystemInfo(ObjectId objectId, String username, String password) throws ServiceException {
		WSSystemInfoImplServiceLocator locator = new WSSystemInfoImplServiceLocator();
		// The SystemInfo port is bound to the services/ServiceCatalog URL, the same address
		// getServiceCatalog uses, not to a path named after SystemInfo.
		WSSystemInfoImpl servicePort = locator.getSystemInfo(getServiceUrl("ServiceCatalog"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(SystemInfo.class.getClassLoader(), new Class[] { SystemInfo.class }, handler);
		return (SystemInfo) proxy;
	}	

	public NormalTextRepository getNormalTextRepository(ObjectId objectId, String username, String password) throws ServiceException {
		WSNormalTextRepositoryImplServiceLocator locator = new WSNormalTextRepositoryImplServiceLocator();
		// For endpoint E and domain D in the default layout, the port address is
		// E/D/services/NormalTextRepository.
		WSNormalTextRepositoryImpl servicePort = locator.getNormalTextRepository(getServiceUrl("NormalTextRepository"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(NormalTextRepository.class.getClassLoader(), new Class[] { NormalTextRepository.class }, handler);
		return (NormalTextRepository) proxy;
	}	

	public RelatedEntitySet getRelatedEntity(ObjectId objectId, String username, String password) throws ServiceException {
		WSRelatedEntitySetImplServiceLocator locator = new WSRelatedEntitySetImplServiceLocator();
		// The getter is named getRelatedEntity, but both the URL path and the proxied interface
		// use the name RelatedEntitySet.
		WSRelatedEntitySetImpl servicePort = locator.getRelatedEntitySet(getServiceUrl("RelatedEntitySet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(RelatedEntitySet.class.getClassLoader(), new Class[] { RelatedEntitySet.class }, handler);
		return (RelatedEntitySet) proxy;
	}	

	public DocumentModelRepository getDocumentModelRepository(ObjectId objectId, String username, String password) throws ServiceException {
		WSDocumentModelRepositoryImplServiceLocator locator = new WSDocumentModelRepositoryImplServiceLocator();
		WSDocumentModelRepositoryImpl servicePort = locator.getDocumentModelRepository(getServiceUrl("DocumentModelRepository"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(DocumentModelRepository.class.getClassLoader(), new Class[] { DocumentModelRepository.class }, handler);
		return (DocumentModelRepository) proxy;
	}	

	public com.mmodal.cds.service.doc.DocumentRepository getDocumentRepository(ObjectId objectId, String username, String password) throws ServiceException {
		WSDocumentRepositoryImplServiceLocator locator = new WSDocumentRepositoryImplServiceLocator();
		WSDocumentRepositoryImpl servicePort = locator.getDocumentRepository(getServiceUrl("DocumentRepository"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		// The interface is written with its full package name at each use in this method, so the
		// proxy implements com.mmodal.cds.service.doc.DocumentRepository.
		Object proxy = Proxy.newProxyInstance(com.mmodal.cds.service.doc.DocumentRepository.class.getClassLoader(), new Class[] { com.mmodal.cds.service.doc.DocumentRepository.class }, handler);
		return (com.mmodal.cds.service.doc.DocumentRepository) proxy;
	}	
	
	public CustomerSet getCustomerSet(ObjectId objectId, String username, String password) throws ServiceException {
		WSCustomerSetImplServiceLocator locator = new WSCustomerSetImplServiceLocator();
		// With unifiedUrl set, this port is addressed as E/cds/services/CustomerSet?ID=D for
		// endpoint E and domain D.
		WSCustomerSetImpl servicePort = locator.getCustomerSet(getServiceUrl("CustomerSet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(CustomerSet.class.getClassLoader(), new Class[] { CustomerSet.class }, handler);
		return (CustomerSet) proxy;
	}	

	public ClinicSet getClinicSet(ObjectId objectId, String username, String password) throws ServiceException {
		WSClinicSetImplServiceLocator locator = new WSClinicSetImplServiceLocator();
		WSClinicSetImpl servicePort = locator.getClinicSet(getServiceUrl("ClinicSet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(ClinicSet.class.getClassLoader(), new Class[] { ClinicSet.class }, handler);
		return (ClinicSet) proxy;
	}	

	public DepartmentSet getDepartmentSet(ObjectId objectId, String username, String password) throws ServiceException {
		WSDepartmentSetImplServiceLocator locator = new WSDepartmentSetImplServiceLocator();
		WSDepartmentSetImpl servicePort = locator.getDepartmentSet(getServiceUrl("DepartmentSet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(DepartmentSet.class.getClassLoader(), new Class[] { DepartmentSet.class }, handler);
		return (DepartmentSet) proxy;
	}	

	public FacilitySet getFacilitySet(ObjectId objectId, String username, String password) throws ServiceException {
		WSFacilitySetImplServiceLocator locator = new WSFacilitySetImplServiceLocator();
		WSFacilitySetImpl servicePort = locator.getFacilitySet(getServiceUrl("FacilitySet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(FacilitySet.class.getClassLoader(), new Class[] { FacilitySet.class }, handler);
		return (FacilitySet) proxy;
	}	

	public AuthorSet getAuthorSet(ObjectId objectId, String username, String password) throws ServiceException {
		WSAuthorSetImplServiceLocator locator = new WSAuthorSetImplServiceLocator();
		WSAuthorSetImpl servicePort = locator.getAuthorSet(getServiceUrl("AuthorSet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(AuthorSet.class.getClassLoader(), new Class[] { AuthorSet.class }, handler);
		return (AuthorSet) proxy;
	}	

	public TranscriberSet getTranscriberSet(ObjectId objectId, String username, String password) throws ServiceException {
		WSTranscriberSetImplServiceLocator locator = new WSTranscriberSetImplServiceLocator();
		WSTranscriberSetImpl servicePort = locator.getTranscriberSet(getServiceUrl("TranscriberSet"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(TranscriberSet.class.getClassLoader(), new Class[] { TranscriberSet.class }, handler);
		return (TranscriberSet) proxy;
	}	

	public Vocabulary getVocabulary(ObjectId objectId, String username, String password) throws ServiceException {
		WSVocabularyImplServiceLocator locator = new WSVocabularyImplServiceLocator();
		WSVocabularyImpl servicePort = locator.getVocabulary(getServiceUrl("Vocabulary"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(Vocabulary.class.getClassLoader(), new Class[] { Vocabulary.class }, handler);
		return (Vocabulary) proxy;
	}	

	public JobControl getJobControl(ObjectId objectId, String username, String password) throws ServiceException {
		WSJobControlImplServiceLocator locator = new WSJobControlImplServiceLocator();
		// The objectId given here is what CdsWebService inserts as the first argument of each
		// non-static JobControl call, so one proxy is tied to one id and another id needs another
		// proxy.
		WSJobControlImpl servicePort = locator.getJobControl(getServiceUrl("JobControl"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(JobControl.class.getClassLoader(), new Class[] { JobControl.class }, handler);
		return (JobControl) proxy;
	}	

	public AuthorControl getAuthorControl(ObjectId objectId, String username, String password) throws ServiceException {
		WSAuthorControlImplServiceLocator locator = new WSAuthorControlImplServiceLocator();
		// ServiceException comes from the locator when it cannot build the port; building the URL
		// before it can only fail with IllegalStateException.
		WSAuthorControlImpl servicePort = locator.getAuthorControl(getServiceUrl("AuthorControl"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(AuthorControl.class.getClassLoader(), new Class[] { AuthorControl.class }, handler);
		return (AuthorControl) proxy;
	}	
	
	public StatisticsRegistry getStatisticsRegistry(ObjectId objectId, String username, String password) throws ServiceException {
		WSStatisticsRegistryImplServiceLocator locator = new WSStatisticsRegistryImplServiceLocator();
		WSStatisticsRegistryImpl servicePort = locator.getStatisticsRegistry(getServiceUrl("StatisticsRegistry"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(StatisticsRegistry.class.getClassLoader(), new Class[] { StatisticsRegistry.class }, handler);
		return (StatisticsRegistry) proxy;
	}	

	public InteractiveDictation getInteractiveDictation(ObjectId objectId, String username, String password) throws ServiceException {
		WSInteractiveDictationImplServiceLocator locator = new WSInteractiveDictationImplServiceLocator();
		WSInteractiveDictationImpl servicePort = locator.getInteractiveDictation(getServiceUrl("InteractiveDictation"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(InteractiveDictation.class.getClassLoader(), new Class[] { InteractiveDictation.class }, handler);
		return (InteractiveDictation) proxy;
	}	

	public LiveJobControl getLiveJobControl(ObjectId objectId, String username, String password) throws ServiceException {
		WSLiveJobControlImplServiceLocator locator = new WSLiveJobControlImplServiceLocator();
		WSLiveJobControlImpl servicePort = locator.getLiveJobControl(getServiceUrl("LiveJobControl"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(LiveJobControl.class.getClassLoader(), new Class[] { LiveJobControl.class }, handler);
		return (LiveJobControl) proxy;
	}	

	public RemoteRecognizerService getRemoteRecognizerService(ObjectId objectId, String username, String password) throws ServiceException {
		WSRemoteRecognizerServiceImplServiceLocator locator = new WSRemoteRecognizerServiceImplServiceLocator();
		// Takes the timeout current at this moment; to give this proxy a longer limit, call
		// setDefaultTimeout before the getter, and the value stays on this stub even if the
		// default is later changed back.
		WSRemoteRecognizerServiceImpl servicePort = locator.getRemoteRecognizerService(getServiceUrl("RemoteRecognizerService"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(RemoteRecognizerService.class.getClassLoader(), new Class[] { RemoteRecognizerService.class }, handler);
		return (RemoteRecognizerService) proxy;
	}	

	public UserManager getUserManager(ObjectId objectId, String username, String password) throws ServiceException {
		WSUserManagerImplServiceLocator locator = new WSUserManagerImplServiceLocator();
		// Credentials are set once on this stub; later calls through the returned proxy all use
		// this username and password.
		WSUserManagerImpl servicePort = locator.getUserManager(getServiceUrl("UserManager"));
		setSecurity(servicePort, username, password);
		setTimout(servicePort, getDefaultTimeout());
		CdsWebService handler = new CdsWebService(objectId, servicePort);
		Object proxy = Proxy.newProxyInstance(UserManager.class.getClassLoader(), new Class[] { UserManager.class }, handler);
		return (UserManager) proxy;
	}	

	/**
	 * Unlike the service getters, this uses the repository path without the services/ prefix,
	 * applies no timeout, builds no proxy and throws no ServiceException; the credentials go to
	 * the MediaTools constructor instead of a stub.
	 */
	public MediaTools getMediaTools(String username, String password) {
		URL uploadUrl = getSimpleUrl("repository");
		return new MediaTools(uploadUrl, username, password);
	}
}
