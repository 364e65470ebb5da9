/*
 * Part of the image server's stand-in: the peer review service (PeerReviewProtocol1 and 2) for one
 * user, over the orders. A review is kept as it is submitted, in peerreviews/ACCESSION.yaml (its
 * reviewer, time, comments, and the opinions and actions by name with their notes); an order has a
 * peer review once one is kept. The opinions and actions offered are the lists peerReviewOpinions
 * and peerReviewActions of the data folder's reviews.yaml.
 */
package imageserver;

import com.syrobex.datamodels.workflowquality.CustomUserFieldType;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewActionTaken;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.workflowqualityservice.lib.PeerReviewServices2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PeerReviewService implements PeerReviewServices2
{
	private final File dataFolder;
	private final Orders orders;
	private final String user;
	private final KeptRecords reviews;

	PeerReviewService(File dataFolder, Orders orders, String user)
	{
		this.dataFolder = dataFolder;
		this.orders = orders;
		this.user = user;
		reviews = new KeptRecords(dataFolder, "peerreviews");
	}

	@Override
	public boolean hasPeerReview(String accessionNumber) throws ServiceException
	{
		orders.find(new WorkflowItemId(accessionNumber, null));
		return reviews.exists(accessionNumber);
	}

	@Override
	public PeerReview submitPeerReview(PeerReview review) throws ServiceException
	{
		String accessionNumber = review.getOrderInfo().getAccessionNumber();
		orders.find(new WorkflowItemId(accessionNumber, null));
		review.setId(Long.valueOf(reviews.read(accessionNumber).size() + 1));
		review.setReviewer(user);
		review.setReviewedOn(new Date());
		review.setStatus(PeerReview.COMPLETED_STATUS);
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("id", review.getId());
		record.put("reviewer", review.getReviewer());
		record.put("reviewedOn", review.getReviewedOn());
		record.put("comments", review.getComments());
		List<Map<String, Object>> opinions = new ArrayList<>();
		for (Object opinion : review.getOpinions()) {
			opinions.add(Reviews.field(((PeerReviewOpinion) opinion).getCustomUserField(), ((PeerReviewOpinion) opinion).getNote()));
		}
		record.put("opinions", opinions);
		List<Map<String, Object>> actions = new ArrayList<>();
		for (Object action : review.getActionsTaken()) {
			actions.add(Reviews.field(((PeerReviewActionTaken) action).getCustomUserField(), ((PeerReviewActionTaken) action).getNote()));
		}
		record.put("actions", actions);
		reviews.add(accessionNumber, record);
		return review;
	}

	@Override
	public Collection getAllOpinions()
	{
		return Reviews.fields(dataFolder, "peerReviewOpinions", CustomUserFieldType.PEER_REVIEW_OPINION);
	}

	@Override
	public Collection getAllActions()
	{
		return Reviews.fields(dataFolder, "peerReviewActions", CustomUserFieldType.PEER_REVIEW_ACTION);
	}
}
