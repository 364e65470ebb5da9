/*
 * The UIDs of a render controller's source dataset: reslice, original series and instance.
 */
package Viewer.View3D.Fovia.rendering;

public interface RenderControllerSourceDatasetInfo
{
  public abstract String getResliceUid();

  public abstract String getOriginalDatasetSeriesUid();

  public abstract String getInstanceUid();
}
