/*
 * Interpolation quality choices for the rendering pipeline; ImageRenderer uses NORMAL by default.
 */
package com.syrobex.lib.rendering;

public enum Interpolation
{
   FAST,

   MEDIUM_FAST,

   NORMAL
}
