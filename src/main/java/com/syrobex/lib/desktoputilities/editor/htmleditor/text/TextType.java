package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.google.common.base.Preconditions;

/**
 * TextType is instantiated when the html editor is parsed.
 * Each TextType represents a different type of raw text.
 * Our view of the html editor is divided into chunks of text,
 * or texts. Each text has a TextType.
 * 
 * 
 */
public enum TextType {
	
	Section,
	Paragraph,
	Word,
	BulletList,
	Unknown;
	
	/**
	 * Matches the name without regard to case, e.g. "paragraph" gives Paragraph; any other string
	 * gives Unknown, and null throws.
	 */
	public static TextType typeForString(String text) {
		Preconditions.checkNotNull(text);
		for (TextType value : TextType.values()) {
			if (value.toString().toLowerCase().equals(text.toLowerCase()))
				return value;
		}
		return Unknown;
	}

}
