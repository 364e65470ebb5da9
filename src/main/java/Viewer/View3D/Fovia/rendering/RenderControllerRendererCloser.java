/*
 * Closes a pipeline renderer when run. It logs the closing with the state machine's name and
 * state, the renderer's class and the source reslice UID, then closes the renderer and clears the
 * controller listener's pipeline renderer.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.volumerendering.lib.logging.Logger;

public class RenderControllerRendererCloser
  implements Runnable
{
  public final String uuid;
  public final RenderControllerRenderer pipelineRenderer;
  public final RenderController.RenderControllerSM stateMachine;

  public RenderControllerRendererCloser(RenderController.RenderControllerSM stateMachine, String uuid, RenderControllerRenderer pipelineRenderer)
  {
    this.stateMachine = stateMachine;
    this.uuid = uuid;
    this.pipelineRenderer = pipelineRenderer;
  }

  @Override
  public void run()
  {
    Logger.getGlobalLogger().log(this.uuid, RenderMessage.CLOSING_PIPELINE_RENDERER, new String[] { this.stateMachine.getName(), this.stateMachine.getStateName(), this.pipelineRenderer.getClass().getSimpleName(), this.stateMachine.controller.mSourceDatasetInfo.getResliceUid() });
    this.pipelineRenderer.close();
    // This runs after the close, so the listener stops holding the renderer once it is closed.
    this.stateMachine.controller.mListener.setPipelineRenderer(null);
  }
}
