/*
 * Validates and generates names under a 60-byte UTF-8 limit. validateName trims the name, then
 * reports an empty, too long or duplicate name as an error string, or returns null when the name
 * is valid. The template and profile methods put their label in that message. generateCopyName
 * uses validateName as a test: it returns the name itself, then "Copy of " plus the name, then
 * numbered copies from (2), cutting the base name short when the candidate is too long.
 */
package MelvaVo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class UniqueNameUtils
{
	public static final int MAX_NAME_LENGTH = 60;

	public static final int MAX_TEMPLATE_NAME_LENGTH = 60;
	
	public static final String TEMPLATE_LABEL = "Template";
	public static final String PROFILE_LABEL = "Profile";

	private UniqueNameUtils()
	{
	}

	/**
	 * Returns an error message if the template name is invalid, or null if it is valid
	 */
	public static String generateTemplateName(String name, List existingTemplateNames)
	{
		return validateName(name, existingTemplateNames, MAX_TEMPLATE_NAME_LENGTH, TEMPLATE_LABEL);
	}

	/**
	 * Returns an error message if the profile name is invalid, or null if it is valid
	 */
	public static String generateProfileName(String name, List existingProfileNames)
	{
		return validateName(name, existingProfileNames, MAX_NAME_LENGTH, PROFILE_LABEL);
	}

	public static String generateUniqueName(String name, List existingNames)
	{
		return generateCopyName(name, existingNames, MAX_NAME_LENGTH);
	}

	public static String generateUniqueLabel(String label, List existingLabels)
	{
		return generateCopyName(label, existingLabels, MAX_NAME_LENGTH);
	}

	private static String generateCopyName(String baseName, List existingEntities, int maxLength)
	{
		String copyPrefix = "Copy of ";
		String error = validateName(baseName, existingEntities, maxLength, "");

		// the name itself is valid and not yet used
		if (error == null) {
			return baseName;
		}

		String copyName = copyPrefix + baseName;
		error = validateName(copyName, existingEntities, maxLength, "");
		
		if (error == null) {
			return copyName;
		}

		// Example: with "Report" and "Copy of Report" taken, i=2 yields "Copy of Report (2)"; the
		// loop only ends by returning a unique candidate or by throwing.
		for (int i = 2;; i++) {

			String indices = " (" + i + ")";
			String exceededLabel = "";

			// The prefix is 8 characters, so this throws once the index suffix leaves no room
			// under maxLength.
			if (copyPrefix.length() + indices.length() >= maxLength) {
				throw new IllegalStateException("Suffix + prefix length is > max length. ");
			}

			exceededLabel = copyPrefix + baseName + indices;
			
			if (exceedsByteLength(exceededLabel, maxLength)){
				// Example: a 55-character ASCII base at i=2 gives 8+55+4=67 bytes, so the base is
				// cut to 60-12=48 characters for a 60-byte result.
				int subStringLenth = maxLength - (copyPrefix.length() + indices.length());
				exceededLabel = copyPrefix + baseName.substring(0, Math.min(subStringLenth, baseName.length())) + indices;
			}

			// Only uniqueness is checked for numbered candidates, not length again.
			if (isUnique(exceededLabel, existingEntities)) {
				return exceededLabel;
			}
		}
	}

	private static String validateName(String newName, List existingEntities, int maxLength, String typeLabel)
	{
		if (newName != null) {
			newName = newName.trim();
		}

		if (newName == null || newName.length() == 0) {
			return typeLabel + " name cannot be empty";
		}

		if (exceedsByteLength(newName, maxLength)) {
			return typeLabel + " name is too long";
		}

		if (!isUnique(newName, existingEntities)) {
			return typeLabel + " name already exists";
		}

		// valid
		return null;
	}

	/**
	 * Counts UTF-8 bytes rather than characters, so "é" counts as 2; an unsupported encoding
	 * counts as too long.
	 */
	private static boolean exceedsByteLength(String value, int byteCount)
	{
		try {
			boolean result = value.getBytes("UTF-8").length > byteCount;
			return result;
		} catch (UnsupportedEncodingException e) {
			return true;
		}
	}

	private static boolean isUnique(String newName, List existingEntities)
	{
		// Exact, case-sensitive match through List.contains on the untrimmed or trimmed string as
		// passed.
		return !existingEntities.contains(newName);
	}
}
