/*
 * Handles three compression-ratio commands for the selected series view and keeps the toolbar's
 * adjustable state in step with the series' load progress. The level command reads targetRatio and
 * uses twice the current load progress when that field is 0.0. It writes the result back as the
 * load progress, shows a status message, and then refreshes the toolbar through
 * isSeriesAdjustable.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.EventObject;

public class ImageQualityAction extends OsxAwareAction 
{
	private ToolContext toolContext;
	/**
	 * 0.0 means the ratio is derived from the current progress. applyLosslessToSeries sets it to
	 * 1.0 and leaves it there, so later level commands also use 1.0.
	 */
	private double targetRatio;
	
	private EventListener repaintListener = null;
	
	public ImageQualityAction(ToolContext wq) 
	{
		this(wq, 0.0);
	}
	
	public ImageQualityAction(ToolContext wq, double targetRatio) 
	{
		toolContext = wq;
		this.targetRatio = targetRatio;
	}

	public void executeAction(ActionEvent e) 
	{
		// Commands other than these three are ignored.
		if (e.getActionCommand().equals("COMPRESSION-RATIO-LOSSLESS")) 
		{
			upgradeCurrentImage();
		} 
		else if (e.getActionCommand().equals("COMPRESSION-RATIO-LOSSLESS-SERIES")) 
		{
			applyLosslessToSeries();
		}
		else if (e.getActionCommand().equals("COMPRESSION-RATIO-LEVEL")) 
		{
			applyCompressionRatio();
		}
	}

	/**
	 * False when there is no valid image or the primary image is already complete; true only for a
	 * valid, incomplete image.
	 */
	public static boolean isQualityUpgradable(ImageViewport fb)
	{
		if (!fb.hasValidImage()) 
		{
			return false;
		}
		ImageId id = fb.getPrimaryImageId();
		if (fb.getSeriesModel().isImageComplete(id)) 
		{
			return false;
		}
		return true;
	}
	
	public void upgradeCurrentImage() 
	{
		ImageView view = 
			toolContext.getImageLayout().getSelectedSeriesView().getCurrentView();
		if (!isQualityUpgradable(view.getRenderContext()))
		{
			return;
		}
		
		toolContext.getStatusBar().setMessage(Messages.localize("CompressionRatioHandler.IncreasingImageQualityToLossless.StatusMessage"));  //$NON-NLS-1$
		view.removeKeyImage();
	}
	
	public void applyLosslessToSeries() 
	{
		targetRatio = 1.0;
		applyCompressionRatio();
	}
	
	public void applyCompressionRatio() 
	{
		ImageSeries ser = 
			toolContext.getImageLayout().getSelectedSeriesView().getCurrentView().getDataset();
		Object info = null;
		double tmpRatio = targetRatio;
		if (tmpRatio == 0.0)
		{
			// For example, a load progress of 0.25 gives 0.5, and the message then shows round(1 /
			// 0.5) = 2.
			tmpRatio = 2 * ser.getImageSource().getLoadProgress();
		}
		ser.getImageSource().setLoadProgress(tmpRatio);
		String ratioStr = new Integer((int)Math.round(1.0 / tmpRatio)).toString(); 
		String statusBarMsg = 
				MessageFormat.format(Messages.localize(
						"CompressionRatioHandler.IncreasingSeriesQualityToRatio.StatusMessage"), //$NON-NLS-1$
						ratioStr);
		// When the rounded inverse is 1 or less, the lossless message replaces the ratio message.
		// For example, 1.0 gives 1 and 0.7 gives round(1.43) = 1, while 0.6 gives round(1.67) = 2
		// and keeps the ratio message.
		if (1 >= (int)Math.round(1.0 / tmpRatio))
		{
			statusBarMsg = Messages.localize(
					"CompressionRatioHandler.IncreassingSeriesQualityToLossless"); //$NON-NLS-1$
		}
		toolContext.getStatusBar().setMessage(statusBarMsg);
		refreshSeriesView();
	}

	public void refreshSeriesView()
	{
		toolContext.getToolbarHolder().setAdjustable(isSeriesAdjustable(toolContext));
	}

	public static boolean isSeriesAdjustable(ToolContext wq)
	{
		FilmBox selectedView = wq.getImageLayout().getSelectedSeriesView();
		if (selectedView == null)
		{
			return false;
		}
		ImageSeries ser = selectedView.getCurrentView().getDataset();
		// With no selected view the series is not adjustable; otherwise it must be non-empty and
		// below a full load progress of 1.0.
		return (!ser.isEmpty()) && (ser.getImageSource().getLoadProgress() < 1.0); 
	}

	public EventListener getRepaintListener()
	{
		// Created on first call and reused, so every caller gets the same listener instance to add
		// or remove.
		if (null == repaintListener)
		{
			repaintListener = new EventListener() 
			{
				public void eventReceived(EventObject e) 
				{
					refreshSeriesView();
				}};	
		}
		return repaintListener;			
	}
	
}
