package com.syrobex.rwl.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout to be used when the single child must remain in constant aspect ratio.
 * <code>JPanel panel = new JPanel(new FixedAspectRatioLayout());</code>
 */
public class FixedAspectRatioLayout implements LayoutManager
{
	/**
	 * @see LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		// Uses the single child's size and throws if there is no child.
		return parent.getComponent(0).getPreferredSize();

	}

	/**
	 * @see LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return parent.getComponent(0).getMinimumSize();
	}

	/**
	 * @see LayoutManager#layoutContainer(java.awt.Container)
	 */
	@Override
	public void layoutContainer(Container container)
	{
		// An empty container is allowed and laid out as nothing.
		if (container.getComponentCount() == 0)
		{
			return;
		}

		if (container.getComponentCount() > 1)
		{
			throw new IllegalStateException(getClass().getSimpleName() + " only supports one child. ");
		}

		Dimension size = container.getSize();
		// Width over height of the child's preferred size; a preferred height of 0 makes the ratio
		// infinite or NaN.
		double aspectRatio = (double) container.getComponent(0).getPreferredSize().width /
			container.getComponent(0).getPreferredSize().height;

		// With a 2.0 ratio in a 400x100 container, 400/2 = 200 > 100, so height caps the size:
		// 200x100.
		if (size.width / aspectRatio > size.height)
		{
			// #capped resize horizontally
			container.getComponent(0).setBounds(0, 0, (int) (size.height * aspectRatio), size.height);
		}
		else
		{
			// #capped resize vertically
			container.getComponent(0).setBounds(0, 0, size.width, (int) (size.width / aspectRatio));
		}
	}

	/**
	 * @see LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
	 */
	@Override
	public void addLayoutComponent(String s, Component component)
	{
		// no op
	}

	/**
	 * @see LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	@Override
	public void removeLayoutComponent(Component component)
	{
		// no op
	}
}
