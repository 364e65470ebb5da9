/*
 * Classifies presentation states from their manufacturer, application name and software version
 * strings. isThirdParty tests the manufacturer alone, while isWrongReferencedFrameNumber needs one
 * manufacturer, one application name and a software version at or below a patch limit.
 */
package com.syrobex.lib.rendering.dicompr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DicomPresentationStateParserUtilities {
	// Highest patch versions for which isWrongReferencedFrameNumber applies.
	public static final int PACS331_PATCH_VERSION = 227;
	public static final int PACS333_PATCH_VERSION = 45;
	public static final int PACS335_PATCH_VERSION = 12;

	public static final String OLD_VERSION_PREFIX = "VIEWER_CLIENT-VER";

	public static final String INTERNAL_APPLICATION_NAME = "MelvaVo";

	/**
	 * Anchored to the whole string; accepts minor 1, 3 or 5 and captures the digits after P, so
	 * 3-3-5-P12 gives 12.
	 */
	private static final String PATCH_VERSION_REGEX = "^3-3-[135]-P(\\d+)$";

	/**
	 * All checks must pass: manufacturer ignoring case, application name at key 105 ignoring case,
	 * then a version with the old prefix or a patch within its release's inclusive limit.
	 * 3-3-1-P227 gives true, 3-3-1-P228 false, 3-3-7-P1 matches no branch and gives false; a patch
	 * too large for an int makes parseInt throw and gives false.
	 */
	public static boolean isWrongReferencedFrameNumber(DicomObject dicomObject) {
		String manufacturerName = null;
		String applicationName = null;
		String softwareVersion = null;

		try {
			manufacturerName = dicomObject.getS(84);
		} catch (DicomException e) {
			// the manufacturer must be readable for this to apply
			return false;
		}

		if (!"SYROBEX MEDICAL SYSTEMS".equalsIgnoreCase(manufacturerName)) {
			return false;
		}

		try {
			applicationName = dicomObject.getS(105);
		} catch (DicomException e) {
			// an unreadable application name is handled by the check below
		}

		if (!INTERNAL_APPLICATION_NAME.equalsIgnoreCase(applicationName)) {
			return false;
		}

		try {
			softwareVersion = dicomObject.getS(236);
			if (softwareVersion == null) {
				return false;
			}
			if (softwareVersion.startsWith(OLD_VERSION_PREFIX)) {
				return true;
			} else if (softwareVersion.startsWith("3-3-1-P")) {
				return getPatchVersion(softwareVersion) <= PACS331_PATCH_VERSION;
			} else if (softwareVersion.startsWith("3-3-3-P")) {
				return getPatchVersion(softwareVersion) <= PACS333_PATCH_VERSION;
			} else if (softwareVersion.startsWith("3-3-5-P")) {
				return getPatchVersion(softwareVersion) <= PACS335_PATCH_VERSION;
			}

		} catch (DicomException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	public static int getPatchVersion(String version) {
		Pattern pattern = Pattern.compile(PATCH_VERSION_REGEX);
		Matcher matcher = pattern.matcher(version);
		// A version the pattern does not match gives 0, which is at or below each limit.
		if (!matcher.find() || matcher.groupCount() != 1) {
			// no patch number in the version
			return 0;
		}
		return getInteger(matcher.group(1));
	}

	public static boolean isThirdParty(String originalManufacturerName) {
		// Exact, case-sensitive comparison, so a null or differently cased name counts as third
		// party.
		return !"SYROBEX MEDICAL SYSTEMS".equals(originalManufacturerName);
	}

	private static int getInteger(String content) {
		if (content == null || content.length() == 0) {
			return 0;
		}

		return Integer.parseInt(content);
	}
}
