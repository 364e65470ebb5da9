/*
 * Draws renderable objects onto a Graphics2D in two passes: objects the parser's text predicate
 * rejects draw themselves first, then the matching texts are drawn over them. The texts are
 * grouped by vertical position. A group of exactly two is laid out as a left text and an indented
 * second text from panel-relative coordinates, and other groups draw themselves with a shadow. The
 * graphics font may be shrunk before the texts are drawn, and it is left set afterwards.
 */
package com.syrobex.lib.rendering;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParser;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;
import com.syrobex.lib.rendering.renderableobject.RenderableText;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;

public class RenderableObjectRenderer {

	/**
	 * Horizontal gap before the second text of a pair, measured in maximum character widths.
	 */
	private static final double DEFAULT_INDENT = 1.5;

	public static void drawRenderableObjects(final Graphics2D graphics, List renderableObjects,
																					 SliceToScreenConverter sliceToScreenConverter) {

		final Predicate swRenderableTextPredicate = DicomPresentationStateParser.getSWRenderableTextPredicate();
		// Filtering twice by the same predicate splits the list in two, so the objects drawn here
		// are exactly those not drawn as texts later, and the texts end up painted over them.
		List<RenderableObject> renderableObjectsNotToRenderAtEnd = CollectionUtilities.filter(renderableObjects, new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				return !swRenderableTextPredicate.evaluate(object);
			}
		});

		for (RenderableObject renderableObject : renderableObjectsNotToRenderAtEnd) {
			renderableObject.draw(graphics, sliceToScreenConverter);
		}

		List renderableTexts = CollectionUtilities.filter(renderableObjects, swRenderableTextPredicate);
		renderTextWithNoSliceCoordinates(graphics, sliceToScreenConverter.getPanelSize(), renderableTexts,
																		 sliceToScreenConverter);
	}

	private static void renderTextWithNoSliceCoordinates(Graphics2D graphics2D, Dimension dimension,
																											 List allRenderableTexts, SliceToScreenConverter sliceToScreenConverter) {
		if (allRenderableTexts.isEmpty()) {
			return;
		}
		// Only the first text's relative height sizes the font for every text in this call, and
		// the returned width feeds the pair indent.
		double charWidth = setupFontSizeIfNeeded(graphics2D, ((RenderableText) allRenderableTexts.get(0)).getRelativeFontHeight(),
																						 dimension.getHeight());

		Map map = DicomPresentationStateParser.getMapOnYPosition(allRenderableTexts);
		for (Object obj : map.values()) {
			List renderableTexts = (List) obj;
			// A row holding two texts uses the pair layout; rows of any other size fall back to
			// each text's own shadowed drawing through the converter.
			if (renderableTexts.size() == 2) {
				drawLineTextObjects(graphics2D, dimension, charWidth, renderableTexts);
			}
			else {
				for (Object renderableText : renderableTexts) {
					((RenderableText) renderableText).drawWithShadow(graphics2D, sliceToScreenConverter);
				}
			}
		}
	}

	//need to figure out, if any of the new renderable text objects are bigger. If yes, resize
	public static double setupFontSizeIfNeeded(Graphics2D graphics2D, Double relativeFontHeight, double viewportHeight) {
		Font font = graphics2D.getFont();
		double maxCharWidth = font.getMaxCharBounds(graphics2D.getFontRenderContext()).getWidth();
		double maxCharHeight = font.getMaxCharBounds(graphics2D.getFontRenderContext()).getHeight();

		if (relativeFontHeight == null) {
			return maxCharWidth;
		}
		// Example: a relative height of 0.02 in a 500-pixel viewport expects 10, so a font whose
		// tallest glyph is 20 is scaled to half its size. The font is only ever shrunk, and a null
		// height leaves it as is.
		double expectedFontHeight = relativeFontHeight * viewportHeight;

		if (maxCharHeight > expectedFontHeight) {
			Font newFont = font.deriveFont((float) (font.getSize2D() * (expectedFontHeight / maxCharHeight)));
			graphics2D.setFont(newFont);
			maxCharWidth = newFont.getMaxCharBounds(graphics2D.getFontRenderContext()).getWidth();
		}
		return maxCharWidth;
	}

	private static void drawLineTextObjects(Graphics2D graphics2D, Dimension dimension, double charWidth,
																					List renderableTexts) {

		List textList = getSortedOnXList(renderableTexts);
		if (textList.size() != 2) {
			throw new IllegalArgumentException("The RenderableText list should contain exactly 2 elements");
		}
		RenderableText renderableText1 = (RenderableText) textList.get(0);
		RenderableText renderableText2 = (RenderableText) textList.get(1);
		// Both texts are positioned from the leftmost text's slice coordinates, and the second
		// differs only by the default indent.
		Point2D sliceCoordinates = renderableText1.getPosition();

		RenderableText.drawText(renderableText1.getText(), graphics2D,
														getDisplayPosition(dimension, sliceCoordinates, charWidth, false), true
		);

		RenderableText.drawText(renderableText2.getText(), graphics2D,
														getDisplayPosition(dimension, sliceCoordinates, charWidth, true), true
		);
	}

	private static List getSortedOnXList(List allRenderableTexts) {
		List textList = new ArrayList();
		textList.addAll(allRenderableTexts);
		Collections.sort(textList, new Comparator<RenderableText>() {

			@Override
			public int compare(RenderableText renderableText1, RenderableText renderableText2) {
				// X is scaled by 10000 before truncating to int, so positions closer than 0.0001
				// compare equal: 0.12345 against 0.12340 gives 0.5, which truncates to 0.
				return (int) (renderableText1.getPosition().getX() * 10000 - renderableText2.getPosition().getX() * 10000);
			}
		});
		return textList;
	}

	private static Point2D getDisplayPosition(Dimension dimension, Point2D sliceCoordinates, double charWidth,
																						boolean useDefaultIndent) {
		double indent = 0;
		if (useDefaultIndent) {
			indent = DEFAULT_INDENT;
		}
		// Slice coordinates are treated as fractions of the panel: x 0.5 on an 800-wide panel with
		// 10-pixel characters and the indent gives 400 + 1.5 * 10 = 415.
		double x = sliceCoordinates.getX() * dimension.getWidth() + indent * charWidth;
		double y = sliceCoordinates.getY() * dimension.getHeight();
		return new Point2D.Double(x, y);
	}
}
