/*
 * A service API that handles web requests at the path and HTTP method it reports.
 */
package com.syrobex.core.ipc.lib;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.RoutingContext;

public interface VerticleApi extends ServiceApi, Handler<RoutingContext> {
    public String getPath();
    public HttpMethod getHttpMethod();
}
