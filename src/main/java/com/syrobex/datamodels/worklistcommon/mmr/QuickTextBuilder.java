/*
 * Builder contract in which each setter returns a builder, so calls can chain before build.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public interface QuickTextBuilder {
	public QuickText build();

	public QuickTextBuilder setName(String name);

	public QuickTextBuilder setContent(String content);

	public QuickTextBuilder setDescription(String descriptor);
}
