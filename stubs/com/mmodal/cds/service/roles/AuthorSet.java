/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.roles;

import com.mmodal.cds.ObjectId;

public interface AuthorSet
{
	AuthorDescriptor[] listAuthorContent();
	AuthorProfile getAuthorProfile(ObjectId id);
	AuthorProfile getAuthorProfileForExternalId(String externalId);
	ObjectId saveAuthorProfile(AuthorProfile profile);
}
