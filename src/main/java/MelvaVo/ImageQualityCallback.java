/*
 * Callback receiving a ViewerSeriesState; ImageQualityManager recomputes priorities from each one.
 */
package MelvaVo;

public interface ImageQualityCallback
{
	void onState(ViewerSeriesState vss);
}
