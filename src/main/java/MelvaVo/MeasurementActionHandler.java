/*
 * Action handler for measurement tools on the selected image view: it registers the given tools at
 * construction, dispatches action commands, deletes or clears tools, and calibrates the image
 * scale from a drawn linear measurement. Calibration passes two gates before a dialog supplies the
 * real length: a linear tool must be active, and when the viewport reports a flipped Y the user
 * must also confirm.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class MeasurementActionHandler extends SmartTooltipHandler
{
	public MeasurementActionHandler(MeasurementTool measurement, Set actions)
	{
		super(measurement);
		applyToAll(CollectionUtilities.finalList(actions));
	}

	public void executeAction(ActionEvent event)
	{
		// Any command other than the two named ones clears the model's mode; onAction and showItem
		// then run for every command.
		if (event.getActionCommand().equals("CLEAR-MEASUREMENT"))
		{
			clearMeasurements();
		}
		else if (event.getActionCommand().equals("CALIBRATE-MEASUREMENT"))
		{
			calibrateMeasurement();
		}
		else
		{
			getContext().getModel().clearMode();
		}
		onAction(event);
		showItem(event.getActionCommand());
	}

	public void deleteSelectedTool()
	{
		ImageView view = getContext().getSelectedImageView();
		Log.trace("Delete selected tool on " + view);
		view.getInteractor().toggleTool(view.getInteractor().getActiveTool());
		// The view's cursor is reset only when the target has a default cursor.
		Cursor cursor = getContext().getModel().getTarget().getDefaultCursor();
		if (cursor != null)
		{
			view.getDataSource().setCursor(cursor);
		}
		view.repaint();
	}

	private void clearMeasurements()
	{
		ImageView view = getContext().getSelectedImageView();
		Log.trace("Clear measurement tools on " + view);
		view.getInteractor().removeIncompleteTools();
		view.repaint();
	}

	public void calibrateMeasurement()
	{
		ImageView view = getContext().getSelectedImageView();
		ImageViewport viewState = view.getRenderContext();
		Measurement result = viewState.getOverlayRenderer().getActiveTool();
		if (isCalibratable(result) && confirmRecalibration(viewState))
		{
			CalibrateDialog dialog = new CalibrateDialog(getContext());
			dialog.show();
			if (dialog.isConfirmed())
			{
				LinearMeasurementTool tool = (LinearMeasurementTool)result;
				// The new scale is the entered length times 10 divided by the tool's length, e.g.
				// an entered length of 5 and a tool length of 25 give 5 * 10 / 25 = 2.0.
				viewState.setImageScale(dialog.getLength() * 10.0 / tool.getLength());
				getContext().fireEvent(new PrintEvent(view));
			}
		}
	}

	private boolean isCalibratable(Measurement result)
	{
		if (result != null && result instanceof LinearMeasurementTool)
		{
			return true;
		}
		// Reached for null or any non-linear tool: an error dialog is shown and calibration stops.
		MultiMonitorOptionDialog.showConfirmDialog(
			getContext(),
			Messages.localize("MeasurementHandler.SelectOrDrawLinearMeasurement.Dialog.Message"),
			Messages.localize("MeasurementHandler.Calibration.Dialog.Title"),
			JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private boolean confirmRecalibration(ImageViewport viewState)
	{
		// Without a flipped Y no prompt appears; otherwise only OK continues, while Cancel or
		// closing the dialog returns false.
		if (!viewState.isImageFlippedY())
		{
			return true;
		}
		int choice = MultiMonitorOptionDialog.showConfirmDialog(
			getContext(),
			Messages.localize("MeasurementHandler.ImageAlreadyCalibrated.Dialog.Message"),
			Messages.localize("MeasurementHandler.Calibration.Dialog.Title"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		return choice == JOptionPane.OK_OPTION;
	}

	private void applyToAll(List list)
	{
		// Unchecked cast: every element of the set must be a ViewerTool.
		for (ViewerTool tool : (List<ViewerTool>)list)
		{
			register(tool);
		}
	}
}
