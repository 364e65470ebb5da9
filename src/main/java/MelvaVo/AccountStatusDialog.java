package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import HtmlUtilities.HtmlUtilities;

import com.syrobex.datamodels.user.User;
import com.syrobex.lib.controlfile.ControlFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

public class AccountStatusDialog extends EnhancedDialog {
	/**
	 * Holds the already localized title text, not a key; it is resolved once, when the class
	 * loads.
	 */
	private static final String TITLE_KEY = Localizer
			.getLocalizedString("AccountStatusDialog.AccountStatus.Dialog.Title");

	/**
	 * Maps "<section>.<id>" to localization keys, for example "password.expires.action" to its
	 * message key.
	 */
	private static final Map messageKeys = new HashMap();
	private ControlFile controlFile;
	private static MessageFormatter plainFormatter;
	private JTextPane messagePane;

	static {
		messageKeys.put("account.expires.less1hour",
				"AccountStatusDialog.Account.ExpiresLess1Hour.Message");
		messageKeys.put("account.expires.remainInDays",
				"AccountStatusDialog.Account.ExpiresInDays.Message");
		messageKeys.put("account.expires.remainInHours",
				"AccountStatusDialog.Account.ExpiresInHours.Message");
		messageKeys.put("account.expires.action",
				"AccountStatusDialog.Account.ExpiresAction.Message");

		messageKeys.put("password.expires.less1hour",
				"AccountStatusDialog.Password.ExpiresLess1Hour.Message");
		messageKeys.put("password.expires.remainInDays",
				"AccountStatusDialog.Password.ExpiresInDays.Message");
		messageKeys.put("password.expires.remainInHours",
				"AccountStatusDialog.Password.ExpiresInHours.Message");
		messageKeys.put("password.expires.action",
				"AccountStatusDialog.Password.ExpiresAction.Message");

		// Passes text through unchanged, because account messages take no arguments.
		plainFormatter = new MessageFormatter() {
			@Override
			public String format(String msg) {
				return msg;
			}
		};
	}

	private static String lookupMessage(final String scope, final String id) {
		// The lookup key joins scope and id with a dot, for example "account" and
		// "expires.remainInDays".
		return Localizer.getLocalizedString((String) messageKeys.get(scope + "."
				+ id));
	}

	/**
	 * Creates a dialog containing expired account and/or password messages.
	 * 
	 * @param aExpiry
	 *            the <code>UserAccountExpiry</code> containing the account and
	 *            password expiry dates and the reset password link
	 * @param aFrame
	 *            the parent frame for this dialog
	 * @param cf
	 *            controlfile storing the prefs
	 */
	public AccountStatusDialog(final UserAccountExpiry aExpiry,
			final Frame aFrame, ControlFile cf) {
		super(aFrame, TITLE_KEY, true);
		this.controlFile = cf;
		// The layout must be built first, because loading the messages writes into messagePane,
		// which buildLayout creates.
		buildLayout();
		loadExpiryMessages(aExpiry);
	}

	/**
	 * Loads a set of expiry messages depending on the
	 * <code>UserAccountExpiry</code> values.
	 * 
	 * @param aExpiry
	 *            the expiry info
	 */
	private void loadExpiryMessages(final UserAccountExpiry aExpiry) {
		final List messages = new ArrayList();
		String message = null;

		// Build an account expiry message.
		message = buildExpiryMessage(aExpiry.getAccountExpiryDate(), "account",
				plainFormatter, this.controlFile);
		if (message != null) {
			messages.add(message);
		}

		// Build a password expiry message.
		final MessageFormatter passwordFormatter = new MessageFormatter() {
			@Override
			public String format(String msg) {
				// The reset URL becomes argument {0} of the localized password action text.
				// MessageFormat treats apostrophes in that text as quotes.
				final Object[] args = { aExpiry.getUrl().toString() };
				return MessageFormat.format(msg, args);
			}
		};
		message = buildExpiryMessage(aExpiry.getPasswordExpiryDate(),
				"password", passwordFormatter, controlFile);
		if (message != null) {
			messages.add(message);
		}

		// If neither date is expiring soon, the pane stays empty, and the dialog is not packed or
		// centred here.
		if (messages.size() > 0) {
			showMessages(messages);
		}
	}

	/**
	 * Displays a dialog showing a list of messages.
	 * 
	 * @param messages
	 *            the messages to show.
	 */
	private void showMessages(final List messages) {
		final StringBuffer builder = new StringBuffer();
		for (final Iterator i = messages.iterator(); i.hasNext();) {
			final String message = (String) i.next();
			// The pane renders HTML, so newlines become <br>. Messages are separated by <p>, with
			// no separator after the last one.
			builder.append(message.replaceAll("\n", "<br>"));
			if (i.hasNext()) {
				builder.append("<p>");
			}
		}

		final String htmlMessage = HtmlUtilities.addHtmlAndBodyTags(builder
				.toString());
		messagePane.setText(htmlMessage);

		// set text and link colors
		HtmlUtilities.addHtmlBodyRule(messagePane,
				SyrobexTheme.getReportViewerForeground(),
				SyrobexTheme.getReportViewerBackground(), "Arial", 12);
		// getRGB returns ARGB. For an opaque colour, 0xFF3366CC gives "ff3366cc", and dropping the
		// first two digits leaves "3366cc".
		String hexString = Integer.toHexString(
				SyrobexTheme.getHyperLinkColor().getRGB()).substring(2);
		((HTMLDocument) messagePane.getDocument()).getStyleSheet().addRule(
				"a { color: #" + hexString + " }");

		// Packing comes after the text is set, so the dialog is sized to fit the messages.
		pack();
		GuiUtilities.centerWindow(this);
	}

	/**
	 * Builds a string describing the expiry information so that it is suitable
	 * for showing in an expiry message.
	 * 
	 * @param expiresOn
	 *            the expiry date
	 * @param sectionId
	 *            the id of the section for the messages.
	 * @param formatter
	 *            a formatter.
	 * 
	 * @return the string, or null if the date does not indicate expiry.
	 */
	private static String buildExpiryMessage(Date expiresOn, String sectionId,
			MessageFormatter formatter, ControlFile cf) {
		String message = null;
		// The message is built only when the date falls within the expiring-soon hours read from
		// the control file; otherwise null is returned and the caller skips it.
		if (User.isAccountExpiring(
				expiresOn,
				UserAccountExpiry.readExpiringSoonHours(cf))) {
			final StringBuffer familyName = new StringBuffer();
			familyName.append(formatExpiry(expiresOn, sectionId));
			// Result format: the time-remaining line, a newline, then the action line. The newline
			// later becomes <br>.
			familyName.append('\n');
			familyName.append(formatter.format(lookupMessage(sectionId,
					"expires.action")));
			message = familyName.toString();
		}
		return message;
	}

	/**
	 * Formats an expiry date for inclusion in an expiry message. This formats
	 * the appropriate unit of time depending on the amount of time remaining
	 * until the expiry.
	 * 
	 * @param expiresOn
	 *            the expiry date.
	 * @param messageId
	 *            the id of the section for the message
	 * 
	 * @return the description.
	 */
	private static String formatExpiry(Date expiresOn, String messageId) {
		final long hours = User.getAccountExpiryInHours(expiresOn);
		// Integer division truncates. For example, 47 hours gives 1 day, and 23 hours gives 0
		// days, so the hours message is used. Zero or fewer hours gives the less-than-one-hour
		// text.
		final long days = hours / 24;
		String message;
		if (days >= 1) {
			message = lookupMessage(messageId, "expires.remainInDays");
			message = MessageFormat.format(message, new Object[] { days });
		} else if (hours >= 1) {
			message = lookupMessage(messageId, "expires.remainInHours");
			message = MessageFormat.format(message, new Object[] { hours });
		} else {
			message = lookupMessage(messageId, "expires.less1hour");
		}
		return message;
	}

	/**
	 * Adds the messages pane
	 */
	private void buildLayout() {
		final Container cp = getContentPane();

		final JPanel messagesPanel = new JPanel();
		messagesPanel.setBorder(BorderFactory.createEmptyBorder(
				10, 10, 0, 10));

		messagesPanel.setLayout(new GridBagLayout());

		// Grid: the warning icon is in column 0, the message pane in column 1, and the button
		// panel in row 2, spanning both columns.
		GridBagBuilder gb = new GridBagBuilder().setLocation(0, 0).setSize(1, 1)
				.setInsets(0, 0, 0, 10).setAnchor(
						GridBagConstraints.NORTHWEST);
		final JLabel warningLabel = new JLabel(IconLoader.getIcon("warning.png"));
		messagesPanel.add(warningLabel, gb.getConstraints());

		this.messagePane = new JTextPane();
		this.messagePane.setBorder(null);
		// HTML content type is needed for the <br>, <p> and link styling applied in showMessages.
		this.messagePane.setContentType("text/html");
		this.messagePane.setOpaque(false);
		this.messagePane.setEditable(false);
		this.messagePane.addHyperlinkListener(new HyperlinkColorizer(
				SyrobexTheme.getHyperLinkColor(), SyrobexTheme
						.getHyperLinkColor()));

		gb = new GridBagBuilder().setLocation(1, 0).setSize(1, 1).setAnchor(
				GridBagConstraints.NORTHWEST);
		messagesPanel.add(this.messagePane, gb.getConstraints());

		final ActionListener okListener = new ActionListener() {
			@Override
            public void actionPerformed(final ActionEvent ae) {
				ok();
			}
		};
		final JButton okButton = new JButton(Localizer
				.getLocalizedString("AccountStatusDialog.AccountStatus.Dialog.Ok.Button"));
		okButton.addActionListener(okListener);
		gb = new GridBagBuilder().setLocation(0, 2).setSize(2, 1);
		messagesPanel.add(createButtonPanel(okButton), gb.getConstraints());
		cp.add(messagesPanel, BorderLayout.CENTER);
		this.getRootPane().setDefaultButton(okButton);
		setResizable(false);
	}

	private JPanel createButtonPanel(final JButton okButton) {
		final JPanel buttonsPanel = new JPanel();
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(
				10, 0, 0, 0));
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(okButton);
		return buttonsPanel;
	}

	/**
	 * Cancelling, for example by closing the window, behaves exactly like OK: the dialog is simply
	 * disposed.
	 */
	@Override
    public void cancel() {
		ok();
	}

	@Override
    public void ok() {
		super.dispose();
	}
}
