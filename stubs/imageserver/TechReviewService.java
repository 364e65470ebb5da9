/*
 * Part of the image server's stand-in: the image quality review service (TechReviewProtocol1 and
 * 2) for one user, over the orders. A review is kept as it is submitted, in
 * imagequalityreviews/ACCESSION.yaml (its reviewer, time, comments, and the quality issues and
 * actions by name with their notes); an order has an image quality review once one is kept. The
 * issues and actions offered are the lists imageQualityIssues and imageQualityActions of the data
 * folder's reviews.yaml.
 */
package imageserver;

import com.syrobex.datamodels.workflowquality.CustomUserFieldType;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.workflowquality.TechReviewActionTaken;
import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.workflowqualityservice.lib.TechReviewServices2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TechReviewService implements TechReviewServices2
{
	private final File dataFolder;
	private final Orders orders;
	private final String user;
	private final KeptRecords reviews;

	TechReviewService(File dataFolder, Orders orders, String user)
	{
		this.dataFolder = dataFolder;
		this.orders = orders;
		this.user = user;
		reviews = new KeptRecords(dataFolder, "imagequalityreviews");
	}

	@Override
	public boolean hasTechReview(String accessionNumber) throws ServiceException
	{
		orders.find(new WorkflowItemId(accessionNumber, null));
		return reviews.exists(accessionNumber);
	}

	@Override
	public TechReview submitTechReview(TechReview review) throws ServiceException
	{
		String accessionNumber = review.getOrderInfo().getAccessionNumber();
		orders.find(new WorkflowItemId(accessionNumber, null));
		review.setId(Long.valueOf(reviews.read(accessionNumber).size() + 1));
		review.setReviewer(user);
		review.setReviewedOn(new Date());
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("id", review.getId());
		record.put("reviewer", review.getReviewer());
		record.put("reviewedOn", review.getReviewedOn());
		record.put("comments", review.getComments());
		List<Map<String, Object>> issues = new ArrayList<>();
		for (Object issue : review.getQualityIssues()) {
			issues.add(Reviews.field(((TechReviewQualityIssue) issue).getCustomUserField(), ((TechReviewQualityIssue) issue).getNote()));
		}
		record.put("qualityIssues", issues);
		List<Map<String, Object>> actions = new ArrayList<>();
		for (Object action : review.getActionsTaken()) {
			actions.add(Reviews.field(((TechReviewActionTaken) action).getCustomUserField(), ((TechReviewActionTaken) action).getNote()));
		}
		record.put("actions", actions);
		reviews.add(accessionNumber, record);
		return review;
	}

	@Override
	public Collection getAllQualityIssues()
	{
		return Reviews.fields(dataFolder, "imageQualityIssues", CustomUserFieldType.TECHNICAL_QC_ISSUE);
	}

	@Override
	public Collection getAllActions()
	{
		return Reviews.fields(dataFolder, "imageQualityActions", CustomUserFieldType.TECHNICAL_QC_ACTION);
	}
}
