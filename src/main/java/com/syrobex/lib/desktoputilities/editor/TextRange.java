package com.syrobex.lib.desktoputilities.editor;

/**
 * This interface should never actually hold any methods; it's just a base type to enforce
 * type safety between different impelentations.
 */
public interface TextRange
{
   // Nothing to implement; it's just a base type to enforce type safety between different impelentations.
}
