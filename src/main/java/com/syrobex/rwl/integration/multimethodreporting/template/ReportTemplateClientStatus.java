/*
 * Lists the states the client can report for its report templates, each pairing a message with an
 * icon key. Labels embed <br/> line breaks, and getIcon maps the key to one of two preloaded
 * icons.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import javax.swing.Icon;

public enum ReportTemplateClientStatus {

	TEMPLATES_ARE_STALE_AND_SERVER_BUSY_SYNCHRONIZING("The report templates in this session are out-of-date.<br/>" +
			"Please be patient while Multi-Method Reporting is being updated.", "WARNING"),
	TEMPLATES_ARE_STALE_AND_SERVER_SYNCHRONIZED("Updates are available for report templates.<br/>" +
			"MelvaVo will update in several minutes. " +
		    "To apply these updates now, restart MelvaVo.", "WARNING"),
	TEMPLATES_NOT_STALE("The report templates in this session are up-to-date.", "INFO"),
	TEMPLATES_BEING_INITIALIZED("The report templates are not available yet.<br/>" +
			"Please be patient while Multi-Method Reporting is being initialized.", "WARNING"),
	UNAVAILABLE("The report template system is not available at this moment.<br/>" +
			"Please contact your PACS administrator for assistance.", "WARNING"),
	;

	/**
	 * Both icons are loaded once, when the class initializes, at 20 by 20 pixels.
	 */
	private static final int ICON_SIZE_PX = 20;
	private static final Icon INFO = DesktopUtilitiesGuiCache.loadImage("server_from_client.png", ICON_SIZE_PX, ICON_SIZE_PX);
	private static final Icon WARNING = DesktopUtilitiesGuiCache.loadImage("warning.png", ICON_SIZE_PX, ICON_SIZE_PX);

	private String mLabel;
	private String mIconName;

	private ReportTemplateClientStatus(String label, String icon2) {
		mLabel = label;
		mIconName = icon2;
	}

	public String getLabel() {
		return mLabel;
	}

	public Icon getIcon() {
		// Only the exact key "INFO" picks the info icon, so TEMPLATES_NOT_STALE is the one
		// constant shown with it and every other constant gets the warning icon.
		return mIconName.equals("INFO") ? INFO : WARNING;
	}

}
