/*
 * Read-only quick text; its namespace and id together form the unique id used elsewhere.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public interface QuickText {

	public String getName();

	public String getContent();

	public ContentType getContentType();

	public NameSpace getNameSpace();

	public String getId();

	public String toCompleteString();

	public String getDescription();

	public boolean isPrivate();
}
