/*
 * Supplies a value on demand, such as a draft report's text, with a separate cleanup call.
 */
package com.syrobex.rwl.dictation.transfermanager;

import java.io.IOException;

public interface Supplier {

    public Object get() throws IOException;

    public void cleanup();
}
