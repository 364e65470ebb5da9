/*
 * Exposes a string-keyed job-info map and a factory object.
 */
package com.syrobex.core.db.lib;

import java.util.Map;

public interface DatabaseJobInfoWithProvider {
    public Map<String, Object> getDatabaseJobInfo();
    public Object getDatabaseJobFactory();
}
