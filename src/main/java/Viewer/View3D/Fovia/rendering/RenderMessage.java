/*
 * Defines the render controller's log messages as enum constants, each holding one Message built
 * from a severity, a text template and the ordered names of its parameters. Placeholder numbers
 * follow the position in the name array, not the order in which they appear in the text.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.volumerendering.lib.logging.Message;

/**
 * Log messages for the render controller; placeholder {n} takes the n-th entry of the
 * parameter-name array, counting from 1.
 */
public enum RenderMessage
  implements Message.MessageEnum
{
  /**
   * Callers must pass arguments in the same order as the names listed here, or the logged text
   * mislabels values.
   */
  SERIES_INSTANCE_UID(Message.Type.INFO, "The RenderController {1} is bound to the reformated dataset {2}.  Source dataset={3}, original dataset={4}.", new String[] { "name", "resliceSeriesInstanceUid", "foviaSeriesInstanceUid", "originalSeriesInstanceUid" }), 
  CLOSED(Message.Type.INFO, "The RenderController {1} for the reformatted dataset {2} has been closed.", new String[] { "name", "seriesInstanceUid" }), 
  /**
   * The text uses its placeholders out of order: with arguments ("c", "s", "id", "h", "u") it
   * reads "available from the VRS h for the reformatted dataset u. Session=id, controller=c,
   * state=s".
   */
  DATA_CONTEXT_AVAILABLE(Message.Type.INFO, "A volume is now available from the VRS {4} for the reformatted dataset {5}. Session={3}, controller={1}, state={2}.", new String[] { "name", "stateName", "sessionId", "host", "seriesInstanceUid" }), 
  NO_CONTEXT_AVAILABLE(Message.Type.INFO, "The reformatted dataset {2} does not have a volume. Controller={1}.", new String[] { "name", "seriesInstanceUid" }), 
  VOLUME_LOAD_REQUEST(Message.Type.INFO, "Request a volume load for the reformatted dataset {2}. Controller={1}.", new String[] { "name", "seriesInstanceUid" }), 
  RELEASED(Message.Type.INFO, "The Volume Rendering Pipeline for the reformatted dataset {2} has released its resources. Controller={1}.", new String[] { "name", "seriesInstanceUid" }), 
  UNRELEASED(Message.Type.INFO, "The Volume Rendering Pipeline for the reformatted dataset {2} will re-acqcuire its resources. Controller={1}.", new String[] { "name", "seriesInstanceUid" }), 
  /**
   * Here the second name is "state", not "stateName" as in other entries; only the array position
   * decides which value fills {2}.
   */
  CONTEXT_SET(Message.Type.INFO, "The volume from {3} will be used to render images for the reformatted dataset {4}. Controller={1}, state={2}.", new String[] { "name", "state", "host", "seriesInstanceUid" }), 
  SETTING_PIPELINE_RENDERER(Message.Type.INFO, "Setting the renderer {3} to render images for the reformatted dataset {4}. Controller={1}, state={2}.", new String[] { "name", "state", "rendererType", "seriesInstanceUid" }), 
  CLOSING_PIPELINE_RENDERER(Message.Type.INFO, "Closing the renderer {3} for the reformatted dataset {4}. Controller={1}, state={2}.", new String[] { "name", "state", "rendererType", "seriesInstanceUid" }), 
  /**
   * Unlike UNABLE_TO_RENDER_IMAGE, this entry has no state, so the reason fills {3}.
   */
  CANNOT_RENDER(Message.Type.INFO, "Cannot render any images for the reformatted dataset {2} because: {3}. Controller={1}.", new String[] { "name", "seriesInstanceUid", "reason" }), 
  DISABLE_RENDERING(Message.Type.INFO, "Rendering for the reformatted dataset {2} has been disabled and is not recoverable. Controller={1}.", new String[] { "name", "seriesInstanceUid" }), 
  /**
   * The ERROR entries mark failures of rendering; the INFO entries trace ordinary lifecycle steps.
   */
  UNABLE_TO_RENDER_IMAGE(Message.Type.ERROR, "Unable to render an image for the reformatted dataset {3} because: {4}. Controller={1}, state={2}.", new String[] { "name", "stateName", "seriesInstanceUid", "reason" }), 
  INVALID_RENDERING_ENGINE(Message.Type.ERROR, "The rendering engine for the reformatted dataset {3} is not valid. Controller={1}, state={2}.", new String[] { "name", "stateName", "seriesInstanceUid" }), 
  /**
   * Two different UIDs appear here: {3} takes the original series UID and {4} the reformatted one,
   * so callers must keep that order.
   */
  SOURCE_IS_NOT_USABLE(Message.Type.ERROR, "The volume created from the original dataset {3} for the reformatted dataset {4} cannot be used for rendering. Controller={1}, state={2}.", new String[] { "name", "stateName", "originalSeriesInstanceUid", "reformatedSeriesInstanceUid" }), 
  RENDERER_IS_STALE(Message.Type.ERROR, "The rendering engine for the reformatted dataset {3} has become stale and cannot be used for rendering. Controller={1}, state={2}.", new String[] { "name", "stateName", "seriesInstanceUid" });

  /**
   * Built once for each constant when the enum is initialised, and shared by every log call that
   * uses that constant.
   */
  private final Message mMessage;

  /**
   * Each constant passes an explicit String array, which Java hands straight through as the
   * varargs array.
   */
  private RenderMessage(Message.Type type, String text, String... parameterNames) {
    this.mMessage = new Message(type, text, parameterNames);
  }

  @Override
  public Message getMessage()
  {
    // Returns the same Message instance on every call.
    return this.mMessage;
  }
}
