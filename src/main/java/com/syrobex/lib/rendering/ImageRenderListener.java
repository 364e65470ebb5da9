/*
 * Callbacks fired around each render pass, and when another pass is needed.
 */
package com.syrobex.lib.rendering;

public interface ImageRenderListener
{
   void beginRenderPass();

   void endRenderPass();

   void needRenderPass();
}
