/*
 * Swing panel that paints one image, either at its natural size or stretched to the panel bounds.
 * It reports the image's size and aspect ratio so that proportional layouts can size it. While an
 * image is set, the preferred size follows that image.
 */
package com.syrobex.rwl.util.ui;

import com.syrobex.lib.desktoputilities.layout.ProportionalThumbnailLayout;
import com.syrobex.lib.desktoputilities.util.ImageSize;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ImageSize, ProportionalThumbnailLayout.ProportionalComponent
{
	private final boolean mFitToBounds;
	private Image mImage;

	public ImagePanel(String imagePath)
	{
		// GuiCache resolves the path under its image folder, and the image is drawn at its natural
		// size.
		this(GuiCache.loadImage(imagePath).getImage(), false);
	}

	public ImagePanel(Image image, boolean fitToBounds)
	{
		mFitToBounds = fitToBounds;
		mImage = image;
	}

	public void setImage(Image image)
	{
		mImage = image;
		// revalidate lets the enclosing layout query the preferred size again, since that size
		// tracks the image.
		revalidate();
	}

	public Image getImage()
	{
		return mImage;
	}

	@Override
	public int getImageWidth()
	{
		// With a null observer, the width is -1 until the image has loaded.
		return mImage.getWidth(null);
	}

	@Override
	public int getImageHeight()
	{
		return mImage.getHeight(null);
	}

	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		Graphics2D g2 = (Graphics2D) graphics;
		// Bilinear interpolation smooths the scaling when fitToBounds stretches the image to the
		// panel size.
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (mImage != null)
		{
			g2.drawImage(mImage, 0, 0, computeWidth(), computeHeight(), null);
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		if (mImage != null)
		{
			return new Dimension(getImageWidth(), getImageHeight());
		}
		return super.getPreferredSize();
	}

	/**
	 * @see ProportionalThumbnailLayout.ProportionalComponent#getAspectRatio()
	 */
	@Override
	public double getAspectRatio()
	{
		// For example, a 400 by 200 image gives 2.0.
		return (double) getImageWidth() / getImageHeight();
	}

	/**
	 * @see ProportionalThumbnailLayout.ProportionalComponent#getPaddingAlongTheYAxis()
	 */
	@Override
	public int getPaddingAlongTheYAxis()
	{
		return 0;
	}

	@Override
	public int getPaddingAlongTheXAxis()
	{
		return 0;
	}

	private int computeWidth()
	{
		return mFitToBounds ? getWidth() : getImageWidth();
	}

	private int computeHeight()
	{
		return mFitToBounds ? getHeight() : getImageHeight();
	}
}
