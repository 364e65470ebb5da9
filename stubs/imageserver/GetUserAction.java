/*
 * Part of the image server's stand-in: the XML data servlet's getUser action, the login. It
 * answers the UserXml Root document: the user of users.properties with a new session id when the
 * password is right (or the session id of an earlier login, when the client sends SID instead),
 * else an ERROR status whose failure type the client shows. The user's sites (NAME.sites) are the
 * organizations whose orders the worklists' Organization filter offers.
 */
package imageserver;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.ObjectFactory;
import UserXml.Root;
import UserXml.Status;
import UserXml.StatusCode;
import UserXml.XmlPreferences;
import UserXml.XmlSessionId;
import UserXml.XmlUser;

import XmlSchema.User.UserConverter;

import com.sun.net.httpserver.HttpExchange;
import com.syrobex.datamodels.user.FailureType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

final class GetUserAction implements XmlDataServlet.Action
{
	private final Users users;

	GetUserAction(Users users)
	{
		this.users = users;
	}

	@Override
	public void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException
	{
		String username = parameters.get("username");
		String sessionId = parameters.get("SID");
		ObjectFactory factory = new ObjectFactory();
		try {
			Root root = factory.createRoot();
			if (sessionId != null) {
				root.setStatus(username != null && username.equals(users.sessionUser(sessionId)) ? status(factory, null, null)
					: status(factory, ErrorCode.FAILED_AUTHENTICATION_SID, FailureType.BAD_SESSION_ID));
			} else if (!users.exists(username)) {
				root.setStatus(status(factory, ErrorCode.FAILED_AUTHENTICATION_PASSWORD, FailureType.BAD_USERNAME));
			} else if (!users.get(username, "password").equals(parameters.get("password"))) {
				root.setStatus(status(factory, ErrorCode.FAILED_AUTHENTICATION_PASSWORD, FailureType.BAD_PASSWORD));
			} else {
				sessionId = users.newSession(username);
				root.setStatus(status(factory, null, null));
			}
			if (root.getStatus().getStatusCode() == StatusCode.OK) {
				root.setUser(user(factory, username, sessionId));
			}
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			JAXBContext.newInstance("UserXml", GetUserAction.class.getClassLoader()).createMarshaller().marshal(root, xml);
			Exchanges.send(exchange, 200, "text/xml", xml.toByteArray());
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	/** An OK status for a null code, else an ERROR status with the code and the failure type. */
	private static Status status(ObjectFactory factory, ErrorCode code, FailureType failure) throws JAXBException
	{
		Status status = factory.createStatus();
		status.setStatusCode(code == null ? StatusCode.OK : StatusCode.ERROR);
		status.setErrorCode(code == null ? ErrorCode.OK : code);
		ErrorDetails details = factory.createErrorDetails();
		details.setValue(failure == null ? "" : failure.getDescription());
		if (failure != null) {
			details.setAuthFailureType(failure.name());
		}
		status.setDetails(details);
		return status;
	}

	private XmlUser user(ObjectFactory factory, String username, String sessionId) throws JAXBException, IOException
	{
		XmlUser user = factory.createXmlUser();
		user.setUsername(username);
		user.setFirstName(value(username, "firstName"));
		user.setLastName(value(username, "lastName"));
		user.setTelephone1("");
		user.setTelephone2("");
		XmlPreferences preferences = factory.createXmlPreferences();
		preferences.setLanguage("");
		preferences.setFirstPage("");
		user.setPreferences(preferences);
		user.setAccessibleStudies(factory.createXmlAccessibleStudies());
		user.setGroups(factory.createXmlGroups());
		user.setPrivileges(factory.createXmlPrivileges());
		List privileges = user.getPrivileges().getPrivilegeList();
		for (String name : value(username, "privileges").trim().split("\\s+")) {
			if (!name.isEmpty()) {
				privileges.add(UserConverter.parseStringToPrivilege(name));
			}
		}
		user.setSites(factory.createXmlAccessibleSites());
		for (String site : value(username, "sites").trim().split("\\s+")) {
			if (!site.isEmpty()) {
				user.getSites().getSiteList().add(site);
			}
		}
		XmlSessionId session = factory.createXmlSessionId();
		session.setValue(sessionId);
		String timeout = value(username, "sessionTimeout");
		session.setTimeout(timeout.isEmpty() ? 0 : Integer.parseInt(timeout.trim()));
		user.setSessionId(session);
		return user;
	}

	private String value(String username, String key) throws IOException
	{
		String value = users.get(username, key);
		return value == null ? "" : value;
	}
}
