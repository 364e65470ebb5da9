package MelvaVo;

import StringUtilities.SplitQuoted;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Stores one application path in the preference node named at construction.
 */
public class ApplicationPathConfiguration extends VersionedConfiguration {

	private final String nodeName;
	/**
	 * Empty after loading when the key is not stored.
	 */
	private String applicationPath;

	public ApplicationPathConfiguration(String name, ProtocolRepository repository, String version) {
		super(repository, version);
		this.nodeName = name;
	}
	
	/**
	 * A null value is skipped, so an existing stored value is never cleared. The currently stored
	 * value is passed alongside the new one.
	 */
	public void putIfPresent(PreferenceNodeManager node, String key, String value) {
		if (value == null) {
			return;
		}
		node.put(key, value, node.get(key, null));
	}
	
	private PreferenceNodeManager getNode() {
		return getContext().getPreferenceNodeManager(nodeName);
	}
	
	@Override
	public void save() {
		PreferenceNodeManager node = getNode();
		saveTo(node);
	}

	public void saveTo(PreferenceNodeManager node) {
		putIfPresent(node, "ApplicationPath", applicationPath);
	}

	public void load() {
		PreferenceNodeManager node = getNode();
		loadVersion(node);
	}
	
	@Override
	public void loadVersion(PreferenceNodeManager node) {
		super.loadVersion(node);
		// A missing key loads as an empty string.
		applicationPath = node.get("ApplicationPath", "");
	}
	
	/**
	 * Reloads the preferences first, so the check always sees the stored path.
	 */
	public boolean isAvailable() {
		load();
		return isValidPath(getCommand());
	}
	
	/**
	 * Blank paths are rejected. Quotes are stripped from both ends first; failing that, only the
	 * first quoted token is tried, so a path followed by arguments can still pass.
	 */
	public static boolean isValidPath(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}
		
		// it's possible it's just been quoted up; strip first
		if (isExistingFile(StringUtils.strip(path, "\""))) {
			return true;
		}
		
		// might be more than one argument, check the first
		return isExistingFile(firstToken(path));
	}

	private static boolean isExistingFile(String path) {
		File file = new File(path);
		// Directories are rejected; only an existing regular file counts.
		return file.exists() && file.isFile();
	}

	/**
	 * Tokenizes the string argument.  The tokenizer understands double-quote char, so
	 * if something like "one \"two three\" four" comes in, the first token
	 * it returns is "one". If the string has no tokens, then
	 * an empty string is returned.
	 * 
	 * @return first token, or empty string if no tokens
	 */
	public static String firstToken(String string) {
		List splitQuoted = new SplitQuoted('"').split(string);
		if (splitQuoted.size() > 0) {
			return (String)splitQuoted.get(0);
		}
		return "";
	}
	
	public String getCommand() {
		// Reloads on every call, which is why setApplicationPath saves at once; an unsaved value
		// would otherwise be lost here.
		load();
		return applicationPath;
	}
	
	public void setApplicationPath(String path) {
		applicationPath = path;
		// The path is saved at once. Saving a null path keeps the stored one, because putIfPresent
		// skips null.
		save();
	}
}
