/*
 * Listener whose three callbacks all do nothing, for renderers that need no notifications.
 */
package com.syrobex.lib.rendering;

public class NullImageRenderListener implements ImageRenderListener
{

   @Override
   public void beginRenderPass()
   {
   }

   @Override
   public void endRenderPass()
   {
   }

   @Override
   public void needRenderPass()
   {
   }

}
