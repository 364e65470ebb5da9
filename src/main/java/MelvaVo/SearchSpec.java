/*
 * Describes one log search as a directory plus a regular expression, made directly by create or
 * parsed from a path whose last segment may hold "*" wildcards. Parsing splits the path at its
 * last separator and requires the directory to exist. It then turns the last segment into a regex
 * that matches the text around each wildcard literally. findFiles returns the most recent matches,
 * or the path itself when it has no wildcard.
 */
package MelvaVo;

import FileUtilities.FileOperations;
import FileUtilities.ListFiles;

import StringUtilities.StringCheck;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class SearchSpec {

	private final String directory;
	private final String regex;
	/**
	 * Null for specs made by create, which sends findFiles straight to the directory and regex
	 * search.
	 */
	private final String originalPattern;

	private SearchSpec(String directory, String regex, String originalPattern) {
		this.directory = directory;
		this.regex = regex;
		this.originalPattern = originalPattern;
	}

	public String getDirectory() {
		return directory;
	}

	public String getRegex() {
		return regex;
	}

	
	public String getOriginalPattern() {
		return originalPattern;
	}

	public List findFiles(int maxResults) {
		// A parsed path with no "*" is returned as one File with no existence check and without
		// regard to maxResults, so the caller must filter it.
		if (this.originalPattern != null && !this.originalPattern.contains("*")) {
			Log.trace("LogFileUtils: Match Pattern: " + this.originalPattern + " does not contain "
					+ "a match expression, attempting to return as file.");
			return Arrays.asList(new File(this.originalPattern));
		}

		List matchingFiles;
		// A missing directory or null regex yields an empty list instead of an error.
		if (FileOperations.exists(this.directory) && this.regex != null) {
			Log.trace("LogFileUtils: Searching for logs files using: " + this);
			matchingFiles = ListFiles.findMostRecentFiles(new File(this.directory), this.regex, maxResults);
		} else {
			Log.trace("LogFileUtils: Match Pattern: " + originalPattern + " is invalid and will be ignored.");
			matchingFiles = Collections.emptyList();
		}
		return matchingFiles;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SearchSpec [");
		sb.append("Directory=").append(this.directory);
		sb.append(", RegEx=").append(this.regex);
		sb.append(", Original Pattern=").append(this.originalPattern);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Requires at least one File.separator. The whole path is returned if it is itself an existing
	 * directory, otherwise the part before the last separator must exist; for "/logs/app*.log"
	 * with a "/" separator that gives "/logs".
	 */
	public static File parseDirectory(String matchSpec) throws InvalidSearchSpecException {
		if (StringCheck.isStringBlank(matchSpec)) {
			throw new InvalidSearchSpecException("SearchSpec: Cannot parse Search Directory " + "for a blank path.") {
			};
		}
		int lastSlashIndex = matchSpec.lastIndexOf(File.separator);
		if (lastSlashIndex == -1) {
			throw new InvalidSearchSpecException("SearchSpec: Invalid path specified, cannot parse " + "Search Directory for: " + matchSpec) {
			};
		}

		File matchSpecDir = new File(matchSpec);
		if (matchSpecDir.exists() && matchSpecDir.isDirectory()) {
			return matchSpecDir;
		}
		File parentDir = new File(matchSpec.substring(0, lastSlashIndex));
		if (parentDir.exists() && parentDir.isDirectory()) {
			return parentDir;
		}

		throw new InvalidSearchSpecException("SearchSpec: Invalid path specified, Search Directory: " + matchSpec + " does not exist") {
		};
	}

	/**
	 * Example: "/logs/app**.log" collapses to "app*.log" and becomes \Qapp\E.*\Q.log\E, so the dot
	 * and other regex characters in names match only themselves.
	 */
	public static String parseRegex(String matchSpec) throws InvalidSearchSpecException {
		if (StringCheck.isStringBlank(matchSpec)) {
			throw new InvalidSearchSpecException("SearchSpec: Cannot parse Search Expression (RegEx) " + "for a blank path.") {
			};
		}

		String searchExpression = extractExpression(matchSpec);

		// Wildcards become ".*", everything else is matched literally
		StringTokenizer tk = new StringTokenizer(searchExpression, "*", true);
		StringBuilder buf = new StringBuilder();
		while (tk.hasMoreTokens()) {
			String part = tk.nextToken();
			if (part.equals("*")) {
				buf.append(".*");
			} else {
				buf.append(Pattern.quote(part));
			}
		}
		return buf.toString();
	}

	private static String extractExpression(String matchSpec) throws InvalidSearchSpecException {
		int lastSlashIndex = matchSpec.lastIndexOf(File.separator);
		// A path ending in the separator has no name to match and is rejected; a path with no
		// separator is used whole, which parse never reaches because parseDirectory rejects it
		// first.
		if (lastSlashIndex == matchSpec.length() - 1) {
			throw new InvalidSearchSpecException("SearchSpec: Cannot parse Search Expression (RegEx) " + "for: " + matchSpec) {
			};
		}
		String searchExpression = lastSlashIndex == -1 ? matchSpec : matchSpec.substring(lastSlashIndex + 1, matchSpec.length());

		return searchExpression.replaceAll("\\*{1,}", "*");
	}

	public static SearchSpec parse(String matchSpec) throws InvalidSearchSpecException {
		// parseDirectory runs first, so a bad directory fails before any regex is built; the input
		// is kept as originalPattern.
		return new SearchSpec(parseDirectory(matchSpec).getAbsolutePath(), parseRegex(matchSpec), matchSpec);
	}

	public static SearchSpec create(File directory, String regex) {
		return create(directory.getAbsolutePath(), regex);
	}

	public static SearchSpec create(String directory, String regex) {
		return new SearchSpec(directory, regex, null);
	}

}
