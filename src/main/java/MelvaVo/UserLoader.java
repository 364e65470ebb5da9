/*
 * Fetches a user record from a server's XML data servlet and builds local user records. loadUser
 * resolves the servlet URL against a base URL and builds a getUser query with the username,
 * session id or password, client id and schema version 2. It posts that query and unmarshals the
 * reply with JAXB into a Root holding a status and the user. Each attempt records its outcome in
 * lastStatus, which callers read through getLastStatus, and the settings overload turns a null
 * user into an exception based on that status. The static factories build users with fixed
 * privilege lists, and roundTripUser passes a user through marshalling and unmarshalling.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.ObjectFactory;
import UserXml.Root;
import UserXml.Status;
import UserXml.StatusCode;
import UserXml.XmlPreferences;
import UserXml.XmlPrivileges;
import UserXml.XmlSessionId;
import UserXml.XmlUser;

import XmlSchema.Util.LenientValidationHandler;

import com.syrobex.datamodels.user.FailureType;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.datamodels.user.SessionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.collections.CollectionUtils;

public class UserLoader implements XmlUserLoader {
   public static final String ACTION_PARAM = "action";
   public static final String USERNAME_PARAM = "username";
   public static final String SID_PARAM = "SID";
   public static final String PASSWORD_PARAM = "password";
   public static final String CLIENT_ID_PARAM = "clientId";
   public static final String SCHEMA_VERSION_PARAM = "schemaVersion";
   private static final String GET_USER_ACTION = "getUser";
   private static final String SERVLET_PATH = "XmlDataServlet/XmlDataServlet.Execute";
   private static final String LOAD_FAILURE_MESSAGE = "Caught Exception in UserLoader.loadUser. Returning null";
   /**
    * Outcome of the latest loadUserFromUrl call on this instance, null before the first call.
    * Every return path there sets it, but an exception from resolveUrl leaves the previous value.
    */
   private LoginResult lastStatus = null;
   /**
    * Maps server failure types to specific results; the static block fills it, then replaces it
    * with an unmodifiable view.
    */
   private static Map sessionFailureMap = new HashMap();

   /**
    * Returns the user or null; on null, getLastStatus tells why.
    */
   public XmlUser loadUser(URL baseUrl, String servletPath, String username, String sessionId, String password, String clientId) {
      Log.trace("Building URL to load user: ");
      URL servletUrl = this.resolveUrl(baseUrl, servletPath);
      String query = this.buildUserQuery(username, sessionId, password, clientId);
      return this.loadUserFromUrl(servletUrl, query);
   }

   /**
    * Logs in to the server's XML data servlet with the connection's password or session id. A
    * refused login throws AuthenticationException, any other failure (MelvaVo) SessionException.
    */
   public XmlUser loadUser(ServerConnectionSettings serverConnection) throws MelvaVo.SessionException {
      XmlUser user = loadUser(serverConnection.getBaseUrl(), SERVLET_PATH, serverConnection.getUsername(),
            serverConnection.getSessionId(), serverConnection.getPassword(), ProtocolRepository.CLIENT_ID);
      if (user != null) {
         return user;
      }
      // The localized message pattern receives the base URL and the status as its arguments 0 and
      // 1.
      DisplayableError details = new DisplayableError(Messages.localize("UserLoader.LoginFailed.Title"),
            MessageFormat.format(Messages.localize("UserLoader.LoginFailed.Message"), serverConnection.getBaseUrl(), lastStatus));
      // Only these four statuses, none of them a credential refusal, become SessionException. The
      // rest become AuthenticationException, for example ACCOUNT_EXPIRED mapped from the server's
      // failure type.
      if (lastStatus == LoginResult.INVALID_URL || lastStatus == LoginResult.DATA_ERROR || lastStatus == LoginResult.SERVER_ERROR
            || lastStatus == LoginResult.UNKNOWN_ERROR) {
         throw new MelvaVo.SessionException(lastStatus, details);
      }
      throw new AuthenticationException(lastStatus, details);
   }

   private XmlUser loadUserFromUrl(URL url, String query) {
      XmlUser user = null;
      if (url == null) {
         Log.error("UserLoader.loadUser: returning null user: xmlDataServletUrl passed to method is null.");
         this.lastStatus = LoginResult.INVALID_URL;
         return null;
      } else {
         try {
            InputStream stream;
            // A null query reads with a plain connection; loadUser passes the built query, which
            // goes out as a POST body.
            if (query == null) {
               stream = this.openUserStream(url);
            } else {
               stream = this.postUserRequest(url, query);
            }

            Unmarshaller unmarshaller = createUnmarshaller();
            // The response comes from the network, so DTDs and external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // A root element that is not a Root fails the cast and lands in the last catch as
            // UNKNOWN_ERROR.
            Root root = (Root)unmarshaller.unmarshal(inputFactory.createXMLStreamReader(stream));
            if (root == null) {
               Log.error("Unmarshaller returned null when parsing input");
               this.lastStatus = LoginResult.DATA_ERROR;
               return null;
            }

            Status status = root.getStatus();
            if (status == null) {
               Log.error("Unable to obtain Status from XML data");
               this.lastStatus = LoginResult.DATA_ERROR;
               return null;
            }

            // A null error code or null details here throw NullPointerException, which is also
            // reported as UNKNOWN_ERROR.
            if (status.getStatusCode() == StatusCode.ERROR) {
               ErrorCode errorCode = status.getErrorCode();
               String details = status.getDetails().getValue();
               // The server's auth failure type refines the three authentication errors. A
               // password failure with BAD_PASSWORD becomes INVALID_USERNAME_PASSWORD, while a
               // type with no map entry keeps PASSWORD_AUTHENTICATION_ERROR.
               FailureType failureType = SessionException.getFailureType(status.getDetails().getAuthFailureType());
               Log.error("XmlDataServlet returned ERROR Status. Error details: " + errorCode.toString() + " [" + details + "]");
               if (errorCode == ErrorCode.FAILED_AUTHENTICATION_MACADDRESS) {
                  this.lastStatus = this.mapFailureType(failureType, LoginResult.MAC_AUTHENTICATION_ERROR);
                  return null;
               }

               if (errorCode == ErrorCode.FAILED_AUTHENTICATION_SID) {
                  this.lastStatus = this.mapFailureType(failureType, LoginResult.SID_AUTHENTICATION_ERROR);
                  return null;
               }

               if (errorCode == ErrorCode.FAILED_AUTHENTICATION_PASSWORD) {
                  this.lastStatus = this.mapFailureType(failureType, LoginResult.PASSWORD_AUTHENTICATION_ERROR);
                  return null;
               }

               // Every other error code is reported as SERVER_ERROR.
               this.lastStatus = LoginResult.SERVER_ERROR;
               return null;
            }

            Log.trace("XmlDataServlet returned OK Status. Returning user.");
            this.lastStatus = LoginResult.OK;
            // A reply with OK status but no user element sets OK and returns null.
            user = root.getUser();
         } catch (IOException e) {
            Log.exception("Caught Exception in UserLoader.loadUser. Returning null", e);
            this.lastStatus = LoginResult.SERVER_ERROR;
            return null;
         } catch (JAXBException e) {
            Log.exception("Caught Exception in UserLoader.loadUser. Returning null", e);
            this.lastStatus = LoginResult.DATA_ERROR;
            return null;
         } catch (Exception e) {
            Log.exception("Caught Exception in UserLoader.loadUser. Returning null", e);
            this.lastStatus = LoginResult.UNKNOWN_ERROR;
            return null;
         }

         return user;
      }
   }

   /**
    * A failure type without an entry, null included, returns the default given by the caller.
    */
   private LoginResult mapFailureType(FailureType failureType, LoginResult defaultResult) {
      LoginResult mapped = (LoginResult)sessionFailureMap.get(failureType);
      return mapped == null ? defaultResult : mapped;
   }

   /**
    * Builds a new context for the UserXml package with this class's loader on each call, so every
    * marshaller and unmarshaller pays that cost.
    */
   private static JAXBContext createJaxbContext() throws JAXBException {
      return JAXBContext.newInstance("UserXml", UserLoader.class.getClassLoader());
   }

   public static Marshaller createMarshaller() throws JAXBException {
      return createJaxbContext().createMarshaller();
   }

   public static Unmarshaller createUnmarshaller() throws JAXBException {
      Unmarshaller unmarshaller = createJaxbContext().createUnmarshaller();
      // Every unmarshaller from here gets the lenient handler before use, including the one
      // roundTripUser uses.
      LenientValidationHandler.makeUnmarshallerLenient(unmarshaller);
      return unmarshaller;
   }

   /**
    * Used for a null query; reads the URL with a default connection, which is a GET for HTTP.
    */
   private InputStream openUserStream(URL url) throws IOException {
      Log.trace("Loading user from " + url.toExternalForm());
      URLConnection connection = url.openConnection();
      return connection.getInputStream();
   }

   private InputStream postUserRequest(URL url, String body) throws IOException {
      Log.trace("Loading user by posting to " + url.toExternalForm());
      // A URL that is not HTTP fails this cast and ends up as UNKNOWN_ERROR.
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      // Output must be enabled before getOutputStream. The body is written with the default
      // charset and the stream is closed before getInputStream, which completes the request and
      // throws IOException for HTTP error statuses.
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      PrintWriter writer = new PrintWriter(connection.getOutputStream());
      writer.print(body);
      writer.flush();
      writer.close();
      return connection.getInputStream();
   }

   /**
    * Parameters go in the order action, username, credential, clientId, schemaVersion. A session
    * id wins over a password, and with both null no credential is sent; the log shows asterisks
    * instead of either secret.
    */
   private String buildUserQuery(String username, String sessionId, String password, String clientId) {
      UriBuilder builder = new UriBuilder();
      Log.trace("    Setting action parameter to [getUser]");
      builder.addParameter("action", "getUser");
      Log.trace("    Setting username parameter to [" + username + "]");
      builder.addParameter("username", username);
      if (sessionId != null) {
         Log.trace("    Setting SID parameter to [********]");
         builder.addParameter("SID", sessionId);
      } else if (password != null) {
         Log.trace("    Setting password parameter to [********]");
         builder.addParameter("password", password);
      }

      Log.trace("    Setting clientId parameter to [" + clientId + "]");
      builder.addParameter("clientId", clientId);
      Log.trace("    Setting schemaVersion parameter to [2]");
      builder.addParameter("schemaVersion", String.valueOf(2));
      return builder.getQuery();
   }

   /**
    * Reads the status left by the latest load attempt on this instance.
    */
   public LoginResult getLastStatus() {
      return this.lastStatus;
   }

   /**
    * A null base gives null, which loadUserFromUrl reports as INVALID_URL. A malformed path is
    * rethrown as TaskRuntimeException.
    */
   private URL resolveUrl(URL baseUrl, String path) {
      if (baseUrl == null) {
         return null;
      } else {
         try {
            // Resolution is relative: a base whose path ends in a slash keeps its last segment,
            // while without the slash that segment is replaced by the servlet path.
            return new URL(baseUrl, path);
         } catch (MalformedURLException e) {
            throw new TaskRuntimeException(e);
         }
      }
   }

   /**
    * Builds a fresh user with empty text fields, empty study, group and site containers, an empty
    * session id and seven basic view and search privileges. Any exception is logged and gives
    * null.
    */
   public static XmlUser createDefaultUser() {
      try {
         ObjectFactory factory = new ObjectFactory();
         XmlUser user = factory.createXmlUser();
         user.setUsername("");
         user.setLastName("");
         user.setFirstName("");
         user.setTelephone1("");
         XmlPreferences preferences = factory.createXmlPreferences();
         preferences.setLanguage("");
         preferences.setFirstPage("");
         user.setPreferences(preferences);
         user.setAccessibleStudies(factory.createXmlAccessibleStudies());
         user.setGroups(factory.createXmlGroups());
         XmlPrivileges privileges = factory.createXmlPrivileges();
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_REPORT);
         privileges.getPrivilegeList().add(PrivilegeSet.SEARCH_BY_PATIENT_NAME);
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_EIT_IMPRESSIONS);
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_ER_REPORTS);
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_IMAGE);
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_PATIENT_NAME);
         privileges.getPrivilegeList().add(PrivilegeSet.VIEW_TF);
         user.setPrivileges(privileges);
         user.setSites(factory.createXmlAccessibleSites());
         XmlSessionId sessionId = factory.createXmlSessionId();
         sessionId.setValue("");
         user.setSessionId(sessionId);
         return user;
      } catch (Exception e) {
         Log.exception("Caught exception " + e + " while creating default user", e);
         return null;
      }
   }

   public static XmlUser createThumbnailUser(String username) {
      try {
         // A null default user makes the next line throw, which the catch turns into a null
         // result.
         XmlUser user = createDefaultUser();
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.THUMBNAILS);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.ANNOTATIONS);
         user.setUsername(username);
         return user;
      } catch (Exception e) {
         Log.exception("Caught exception " + e + " while creating default user", e);
         return null;
      }
   }

   /**
    * Adds four privileges to the default set and leaves the username empty; the full and
    * all-privileges builders both start from it.
    */
   private static XmlUser createAdvancedUserTemplate() {
      try {
         XmlUser user = createDefaultUser();
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.THUMBNAILS);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.BASIC_3D);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.ANNOTATIONS);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.LONG_TERM_DISK_CACHING);
         return user;
      } catch (Exception e) {
         Log.exception("Caught exception " + e + " while creating default user", e);
         return null;
      }
   }

   /**
    * Adds four more privileges on top of the advanced template, then sets the name.
    */
   public static XmlUser createFullUser(String username) {
      try {
         XmlUser user = createAdvancedUserTemplate();
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.AUTOMATIC_LOGIN);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.DICOM_PRINT);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.STUDY_VIEWED_STATUS);
         user.getPrivileges().getPrivilegeList().add(PrivilegeSet.EXPORT_DICOM);
         user.setUsername(username);
         return user;
      } catch (Exception e) {
         Log.exception("Caught exception " + e + " while creating default user", e);
         return null;
      }
   }

   public static XmlUser createAllPrivilegesUser(String username) {
      try {
         XmlUser user = createAdvancedUserTemplate();
         // subtract keeps only offline features not already listed, so privileges in the template
         // are not added again. If the offline features are VIEW_IMAGE and EXPORT_DICOM, only
         // EXPORT_DICOM is added, since the template already holds VIEW_IMAGE.
         Collection missingPrivileges = CollectionUtils.subtract(ApplicationHub.getInstance().getOfflineFeatures(), user.getPrivileges().getPrivilegeList());
         user.getPrivileges().getPrivilegeList().addAll(missingPrivileges);
         user.setUsername(username);
         return user;
      } catch (Exception e) {
         Log.exception("Caught exception " + e + " while creating default user", e);
         return null;
      }
   }

   /**
    * Wraps the user in a Root with OK status and empty details, marshals it to a string and
    * unmarshals it back. The returned user is therefore a new object graph built by the
    * unmarshaller, not the argument.
    */
   public static XmlUser roundTripUser(XmlUser user) throws JAXBException {
      ObjectFactory factory = new ObjectFactory();
      Root root = factory.createRoot();
      root.setUser(user);
      Status status = factory.createStatus();
      status.setStatusCode(StatusCode.OK);
      status.setErrorCode(ErrorCode.OK);
      ErrorDetails details = factory.createErrorDetails();
      details.setValue("");
      status.setDetails(details);
      root.setStatus(status);
      StringWriter writer = new StringWriter();
      Marshaller marshaller = createMarshaller();
      marshaller.marshal(root, writer);
      StreamSource source = new StreamSource(new StringReader(writer.toString()));
      Unmarshaller unmarshaller = createUnmarshaller();
      root = (Root)unmarshaller.unmarshal(source);
      return root.getUser();
   }

   static {
      // Both a bad username and a bad password map to the same result, so the login status does
      // not tell them apart.
      sessionFailureMap.put(SessionException.BAD_USERNAME, LoginResult.INVALID_USERNAME_PASSWORD);
      sessionFailureMap.put(SessionException.BAD_PASSWORD, LoginResult.INVALID_USERNAME_PASSWORD);
      sessionFailureMap.put(SessionException.ACCOUNT_EXPIRED, LoginResult.ACCOUNT_EXPIRED);
      sessionFailureMap.put(SessionException.NEW_USER, LoginResult.NEW_ACCOUNT);
      sessionFailureMap.put(SessionException.MAX_FAILURES, LoginResult.MAX_FAILURES);
      sessionFailureMap.put(SessionException.LOCKED_USER, LoginResult.LOCKED_ACCOUNT);
      sessionFailureMap.put(SessionException.PASSWORD_EXPIRED, LoginResult.PASSWORD_EXPIRED);
      // From here on the field holds an unmodifiable view, so any later put throws
      // UnsupportedOperationException.
      sessionFailureMap = Collections.unmodifiableMap(sessionFailureMap);
   }
}
