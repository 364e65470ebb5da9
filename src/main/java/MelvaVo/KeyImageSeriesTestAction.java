/*
 * Handles an action by checking that the selected series view shows a KeyImageSeries, then
 * invoking a test helper looked up by reflection. Each refusal or failure is written to the status
 * bar and the trace log.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

public class KeyImageSeriesTestAction implements ActionEventHandler
{
    private final ToolContext context;

    public KeyImageSeriesTestAction(ToolContext context)
    {
        this.context = context;
    }

    private void showMessage(String message)
    {
        this.context.getStatusBar().setMessage(message);
        Log.trace(message);
    }

    @Override
    public void handle(ActionEvent event)
    {
        FilmBox filmBox = this.context.getImageLayout().getSelectedSeriesView();
        if (filmBox == null)
        {
            showMessage("Please select a SeriesView");
            return;
        }

        ImageSeries series = filmBox.getSeries();
        if (!(series instanceof KeyImageSeries))
        {
            showMessage("Please select a KeyImageSeries");
            return;
        }

        KeyImageSeries keyImageSeries = (KeyImageSeries) series;
        runKeyImageTest(filmBox, keyImageSeries);
    }

    private void runKeyImageTest(FilmBox filmBox, KeyImageSeries keyImageSeries)
    {
        try
        {
            // The class is looked up by name at run time. A missing class, a missing method, a
            // failed construction or an exception thrown by the test itself, wrapped by invoke,
            // all end in the catch below.
            Class<?> clazz = Class.forName("Viewer.KeyImage.TestKeyImageSeries");
            Method method = clazz.getMethod("testSaveKeyImages", new Class[]
            { FilmBox.class, KeyImageSeries.class });
            // newInstance requires an accessible no-argument constructor on the helper class.
            Object testHelper = clazz.newInstance();
            method.invoke(testHelper, new Object[]
            { filmBox, keyImageSeries });
        }
        catch (Throwable cause)
        {
            showMessage("Failed to compare KeyImageSeries");
            Log.exception("Failed to compare KeyImageSeries", cause);
        }
    }
}
