/*
 * Part of the image server's stand-in: the users of the data folder's users.properties and the
 * sessions given to them at login. Each user NAME has the keys NAME.password, NAME.firstName,
 * NAME.lastName and NAME.privileges (the privileges' names, separated by spaces), and may have
 * NAME.sessionTimeout (seconds without input after which the viewer locks the session) and
 * NAME.groups (the names of the user's groups, separated by commas). The location that a user
 * records with the user service (MelvaVoUserService) is kept until the stand-in ends.
 */
package imageserver;

import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Users
{
	private final File file;
	/** The user name of each session id given. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** The location that each user recorded last. */
	private final Map<String, UserLocation> locations = new ConcurrentHashMap<>();

	Users(File dataFolder)
	{
		this.file = new File(dataFolder, "users.properties");
	}

	/** The user's value of the key (password, firstName, ...), or null; the file is read on each call. */
	String get(String username, String key) throws IOException
	{
		return read().getProperty(username + "." + key);
	}

	/** The names of the users whose privileges hold the privilege. */
	List<String> withPrivilege(String privilege) throws IOException
	{
		Properties users = read();
		List<String> names = new ArrayList<>();
		for (String key : users.stringPropertyNames()) {
			if (key.endsWith(".privileges") && Arrays.asList(users.getProperty(key).split("\\s+")).contains(privilege)) {
				names.add(key.substring(0, key.length() - ".privileges".length()));
			}
		}
		Collections.sort(names);
		return names;
	}

	private Properties read() throws IOException
	{
		Properties users = new Properties();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				users.load(reader);
			}
		}
		return users;
	}

	boolean exists(String username) throws IOException
	{
		return username != null && get(username, "password") != null;
	}

	/** A new session of the user; its id is known until the stand-in ends. */
	String newSession(String username)
	{
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, username);
		return sessionId;
	}

	/** Forgets the session id (a null or unknown one is ignored). */
	void endSession(String sessionId)
	{
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
	}

	/** The user of the session id, or null for an id that no login gave. */
	String sessionUser(String sessionId)
	{
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/** The user's groups (NAME.groups), none when it has none. */
	List<String> groups(String username) throws IOException
	{
		List<String> groups = new ArrayList<>();
		String value = get(username, "groups");
		for (String group : value == null ? new String[0] : value.split(",")) {
			if (!group.trim().isEmpty()) {
				groups.add(group.trim());
			}
		}
		return groups;
	}

	/** Records where the user works now (a room and a phone number). */
	void setLocation(String username, UserLocation location)
	{
		locations.put(username, location);
	}

	/** The location that the user recorded last, or null. */
	UserLocation location(String username)
	{
		return locations.get(username);
	}
}
