/*
 * Declares no methods; it serves only as a type marker.
 */
package com.syrobex.rwl.dictation.draft;

public interface DraftData {
}
