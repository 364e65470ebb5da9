/*
 * Static helpers for the messaging UI: choosing a roster contact in a dialog, sending presence,
 * composing a broadcast, and toggling a popup from a button. The broadcast path reads the allowed
 * groups and specialties from the broadcast feature's data and turns them into coloured recipient
 * items. It lets the user pick recipients and text in a dialog, then has each chosen item add
 * itself to a new broadcast packet before sending that packet over the connection.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MessagingUtilities {
	private static final String GROUP_TYPE = "Group";
	private static final String SPECIALTY_TYPE = "Specialty";

	public static final String INSTANT_MESSAGING_40X16_ICON = "instant_messaging_40X16.png";
	public static final String INSTANT_MESSAGING_20_ICON = "instant_messaging_20.png";

	/**
	 * Returns null unless the parent sits inside a JFrame; otherwise shows the selection dialog
	 * centred on that frame and returns whatever person the dialog then reports as selected.
	 */
	public static RosterContact selectRoster(JComponent parent, RosterSearcher rosterSearcher,
			RosterModel rosterModel) {
		Window owner = SwingUtilities.getWindowAncestor(parent);
		if (owner != null && owner instanceof JFrame) {
			JFrame frame = (JFrame) owner;
			NewInstantMessageDialog d = new NewInstantMessageDialog(frame, rosterSearcher, rosterModel);
			GuiUtilities.centerWindowOnParent(frame, d);
			d.setVisible(true);
			return d.getSelectedPerson();
		}
		return null;
	}

	public static void sendPresence(ChatConnection connection, RosterPresence presence) {
		connection.sendPacket(presence.getPresence());
	}

	public static void broadcastMessage(ChatConnection connection, DisplayLabels displayLabels, JComponent parent,
			FeatureLookup feature) {
		// The flow stops silently at any of these gates: no labels or a blank tooltip, no JFrame
		// ancestor, the broadcast feature turned off, or no feature data.
		if (displayLabels == null || StringCheck.isStringBlank(displayLabels.getTooltip())) {
			return;
		}
		Window owner = SwingUtilities.getWindowAncestor(parent);
		if (owner != null && owner instanceof JFrame) {
			if (!feature.isFeatureEnabled(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE)) {
				return;
			}

			BroadcastIQ message = (BroadcastIQ) feature.getFeatureData(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE);
			if (message == null) {
				return;
			}

			// build the set of recipients
			Set recipients = buildRecipients(message);

			JFrame frame = (JFrame) owner;
			BroadcastMessageDialog d = new BroadcastMessageDialog(frame, recipients);
			GuiUtilities.centerWindowOnParent(frame, d);
			d.setVisible(true);

			Set selectedRecipients = d.getRecipients();
			String text = d.getMessage();
			// A blank message or an empty set of chosen recipients ends the flow without sending
			// anything.
			if (StringCheck.isStringBlank(text) || selectedRecipients.isEmpty()) {
				return;
			}
			String from = XmppAddressUtils.formatJid(displayLabels);
			BroadcastIQ msg = new BroadcastIQ(from, text);
			// Each item adds itself to the packet: a group item adds its label as a group, a
			// specialty item adds its label as a specialty.
			for (Iterator iter = selectedRecipients.iterator(); iter.hasNext();) {
				ColoredNamedItem item = (ColoredNamedItem) iter.next();
				item.apply(msg);
			}
			// HMMMM: should we check if we are connected?
			DebugManager.getDefault().printTrace("Broadcasting the following message: " + msg.toXML());
			connection.sendPacket(msg);
		}
	}

	public static MouseListener createPopupToggle(final JButton button, final JPopupMenu popup) {
		return new MouseAdapter() {
			// Tracks whether this listener last showed the popup, so a second press hides it
			// instead of showing it again.
			private boolean open = false;

			@Override
			public void mousePressed(MouseEvent e) {
				if (!button.isEnabled()) {
					return;
				}
				if (open) {
					popup.setVisible(false);
					open = false;
				} else {
					// Shifts the popup left by its preferred width minus the button width so their
					// right edges line up; for example, a 200-wide popup under a 40-wide button is
					// shown at x = -160, just below the button.
					int x = -1 * (int) popup.getPreferredSize().getWidth() + button.getWidth();
					int y = button.getHeight();
					popup.show(button, x, y);
					open = true;
				}
			}

			// Resyncs the flag from the popup's real visibility on entry, since the popup may have
			// been hidden some other way while the flag still said open.
			@Override
			public void mouseEntered(MouseEvent e) {
				if (popup.isVisible()) {
					open = true;
				} else {
					open = false;
				}
			}
		};
	}

	/**
	 * A null message yields an empty set; groups are shown in green and specialties in yellow.
	 */
	private static Set buildRecipients(BroadcastIQ message) {
		Set recipients = Sets.newHashSet();
		if (message == null) {
			return recipients;
		}
		for (Iterator iter = message.getGroups().iterator(); iter.hasNext();) {
			String group = (String) iter.next();
			recipients.add(new ColoredNamedItem(GROUP_TYPE, group, Color.GREEN) {
				@Override
				public void apply(BroadcastIQ msg) {
					msg.addGroup(getLabel());
				}
			});
		}

		for (Iterator iter = message.getSpecialties().iterator(); iter.hasNext();) {
			String specialty = (String) iter.next();
			recipients.add(new ColoredNamedItem(SPECIALTY_TYPE, specialty, Color.YELLOW) {
				@Override
				public void apply(BroadcastIQ msg) {
					msg.addSpecialty(getLabel());
				}
			});
		}
		return recipients;
	}
}
