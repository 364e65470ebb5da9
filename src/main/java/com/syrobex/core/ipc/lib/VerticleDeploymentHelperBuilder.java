/*
 * Fluent setup for a VerticleDeploymentHelper: each setter returns the builder so calls chain, and
 * build produces the helper from the REST flag, binding annotation, verticle and API
 * implementations collected so far.
 */
package com.syrobex.core.ipc.lib;

import java.lang.annotation.Annotation;

public interface VerticleDeploymentHelperBuilder {
    public VerticleDeploymentHelperBuilder withRestEnabled(boolean isRestEnabled);
    public VerticleDeploymentHelperBuilder annotatedWith(Class<? extends Annotation> annotation);
    public VerticleDeploymentHelperBuilder with(Class<? extends BaseAbstractVerticle> verticle);
    public <T extends VerticleApi> VerticleDeploymentHelperBuilder servicingAssisted(
            Class<T> api,
            Class<? extends T> implementation);
    public VerticleDeploymentHelper build();
}
