/*
 * Paints a miniature of a template: a white background, then each section title on its own line.
 * The font shrinks from 17 points to no less than 9 until the longest title fits the component's
 * width.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateSection;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class DocumentModelThumbnailComponent extends JComponent {
	private static final float MIN_FONT_SIZE = 9F;
	private static final float MAX_FONT_SIZE = 17F;
	private final TemplateDocumentModel mDocumentModel;
	
	public DocumentModelThumbnailComponent(final TemplateDocumentModel documentModel) {
		mDocumentModel = documentModel;
	}

	public void paintComponent(final Graphics g) {
		drawBackground(g);
	    Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		drawSectionTitles(g2);
	}
	
	private void drawBackground(final Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getParent().getWidth(), getParent().getHeight());
	}

	private void drawSectionTitles(final Graphics g) {
		// The font is recomputed on every paint from the current width, so resizing the thumbnail
		// rescales the text.
		g.setFont(generateFont(mDocumentModel, g, getWidth()));

		FontMetrics metrics = g.getFontMetrics();
		int lineHeight = g.getFontMetrics().getHeight();
		// Lines are spaced a sixth of the line height apart. With a line height of 18 the buffer
		// is 3 and the baselines fall at 21, 42 and 63. The width of a capital E serves as the
		// left margin.
		int buffer = lineHeight / 6;
		int y = lineHeight + buffer;
		int xMargin = metrics.charWidth('E');
		g.setColor(Color.BLACK);
		@SuppressWarnings("unchecked")
		final List<TemplateSection> sections = mDocumentModel.getSections();
		for (Iterator<TemplateSection> iterator = sections.iterator(); iterator.hasNext();) {
			final TemplateSection section = iterator.next();
			g.drawString(section.getTitle(), xMargin, y);
			y += lineHeight + buffer;
		}
	}
	
	private static Font generateFont(final TemplateDocumentModel documentModel, final Graphics graphics, 
			final int thumbnailWidth) {
		float fontSize = MAX_FONT_SIZE;
		Font defaultFont = graphics.getFont().deriveFont(fontSize);
		Font scaledFont = defaultFont;
		
		String longestString = getLongestSectionTitle(documentModel);
		// Fitting leaves room for the width of two X characters. Example: if a title fits at 15
		// points but not 16, sizes 17 and 16 fail and 15 is returned. If 9 still fails, the loop
		// stops and returns 9. A width of zero or less skips the loop and keeps 17.
		while(thumbnailWidth > 0) {
			FontMetrics fontMetrics = graphics.getFontMetrics(scaledFont);
			int widthWithMarginSize = thumbnailWidth - fontMetrics.stringWidth("XX");
			
			if (fontMetrics.stringWidth(longestString) < widthWithMarginSize) {
				break;
			}
			
			fontSize--;
			if (fontSize < MIN_FONT_SIZE) {
				break;
			}
			scaledFont = defaultFont.deriveFont(fontSize);
		}
		return scaledFont;
	}


	private static String getLongestSectionTitle(final TemplateDocumentModel documentModel) {
		String longestString = "";
		int longestNameLength = 0;
		
		@SuppressWarnings("unchecked")
		final List<TemplateSection> sections = documentModel.getSections();
		for (Iterator<TemplateSection> iterator = sections.iterator(); iterator.hasNext();) {
			final TemplateSection section = iterator.next();
			
			String sectionTitle = section.getTitle();
			// Longest means the most characters, not the widest when drawn; on a tie the earlier
			// section wins.
			if (sectionTitle.length() > longestNameLength) {
				longestNameLength = sectionTitle.length();
		        longestString = sectionTitle;
		    }
		}
		return longestString;
	}
}
