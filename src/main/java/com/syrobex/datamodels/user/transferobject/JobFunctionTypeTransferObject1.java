/*
 * Carries a JobFunctionType as its name alone, and readResolve hands that name to
 * JobFunctionType.getJobFunctionType to obtain the matching instance instead of building a new
 * object.
 */
package com.syrobex.datamodels.user.transferobject;

import com.syrobex.datamodels.user.JobFunctionType;

public class JobFunctionTypeTransferObject1
{
	private String mJobFunctionName;

	public JobFunctionTypeTransferObject1()
	{
		super();
	}

	public JobFunctionTypeTransferObject1(final JobFunctionType jobFunctionType)
	{
		super();
		this.mJobFunctionName = jobFunctionType.getName();
	}

	public JobFunctionType readResolve()
	{
		JobFunctionType jobFunctionType = JobFunctionType.getJobFunctionType(mJobFunctionName);

		return jobFunctionType;
	}
}
