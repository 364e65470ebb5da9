/*
 * Builds the peer-review area shown for one order. It starts with a loading label. setError
 * replaces that with an error message, and setPeerReviewQuota replaces it with the review button
 * plus, while the review is pending, the user's quota. refresh rebuilds only the button part. Each
 * update removes every child and revalidates. The button asks the launch manager to open the
 * review for this order's accession number and patient id.
 */
package com.syrobex.rwl.externalpeerreview;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExternalPeerReviewPanel {

	private static final String LABEL_ERROR = "<html>Communication error with Peer Review System.<br>Please contact your PACS Administrator.</html>";
	private static final String REVIEW_BUTTON = "Open Peer Review";

	private static final String LABEL_LOADING = "Loading ...";
	private final JComponent mContainer;
	private final ExternalPeerReview mPeerReview;
	private final Action mReviewAction;
	private final ExternalPeerReviewLaunchManager mExternalPeerReviewLaunchManager;

	public ExternalPeerReviewPanel(ExternalPeerReview peerReview, ExternalPeerReviewLaunchManager webLauncherManager) {
		mPeerReview = peerReview;
		mExternalPeerReviewLaunchManager = webLauncherManager;
		// One action instance is made here and reused by every button that later rebuilds add.
		mReviewAction = createReviewAction();

		mContainer = new JPanel(new GridBagLayout());
		mContainer.add(new JLabel(LABEL_LOADING), new GridBagBuilder().setLocation(0, 0).setAnchor(
				GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.1, 0).getConstraints());
	}

	public JComponent getContainer() {
		return mContainer;
	}

	public void setError() {
		mContainer.removeAll();
		mContainer.add(new JLabel(LABEL_ERROR), new GridBagBuilder().setLocation(0, 0).setAnchor(
				GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.1, 0).getConstraints());
		mContainer.revalidate();
	}

	public void setPeerReviewQuota(PeerReviewQuota peerReviewQuota) {
		mContainer.removeAll();
		addButtonPanel();

		// Quota figures are shown only while the review is required and not done.
		if (mPeerReview.isPending()) {
			addQuotaPanel(peerReviewQuota);
		}
		mContainer.revalidate();
	}

	private void addButtonPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setOpaque(false);

		// The "Peer Review required" label appears only while the review is pending; the button is
		// always added.
		if (mPeerReview.isPending()) {
			panel.add(new JLabel("Peer Review required"), BorderLayout.NORTH);
		}
		panel.add(new JButton(mReviewAction), BorderLayout.SOUTH);

		mContainer.add(panel, new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(
				GridBagConstraints.NONE, 0.1, 0).getConstraints());
	}

	private void addQuotaPanel(PeerReviewQuota peerReviewQuota) {
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setOpaque(false);

		// With a quota of 5 and 2 reviews done, the lower label reads "2/5 Completed", and the
		// upper label shows 5 and the review period.
		panel.add(new JLabel("My Quota (" + peerReviewQuota.getPeerReviewQuota() + "/"
				+ peerReviewQuota.getReviewPeriod() + ")"), BorderLayout.NORTH);
		panel.add(new JLabel(peerReviewQuota.getPeerReviewsDone() + "/" + peerReviewQuota.getPeerReviewQuota()
				+ " Completed"), BorderLayout.SOUTH);

		// Placed in column 1, right of the button, with a 20-pixel left inset.
		mContainer.add(panel, new GridBagBuilder().setLocation(1, 0).setAnchor(GridBagConstraints.EAST)
				.setInsets(0, 20, 0, 0).setFill(GridBagConstraints.HORIZONTAL, 0.1, 0).getConstraints());
	}

	/**
	 * Leaves out the quota panel, so after a refresh only the button and, if still pending, the
	 * required label remain.
	 */
	public void refresh() {
		mContainer.removeAll();
		addButtonPanel();
		mContainer.revalidate();
	}

	private Action createReviewAction() {
		return new AbstractAction(REVIEW_BUTTON) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Needs a review built from a worklist order, because getPatientId throws without
				// one.
				mExternalPeerReviewLaunchManager.doPeerReview(mPeerReview.getAccessionNumber(), mPeerReview
						.getPatientId());
			}
		};
	}
}
