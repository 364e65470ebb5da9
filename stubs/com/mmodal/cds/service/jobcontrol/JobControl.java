/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.jobcontrol;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.service.doc.CdsDocument;

public interface JobControl
{
	ObjectId getJobId(String externalJobId);
	Job getJob(ObjectId jobId);
	void saveEditedDocument(ObjectId jobId, CdsDocument document);
	void finalizeJob(ObjectId jobId);
}
