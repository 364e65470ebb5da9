/*
 * Recolours a hyperlink to the hover colour when the pointer enters it and back to the normal
 * colour when it leaves. It opens the link's URL when the link is activated. A launch IOException
 * is rethrown as a RuntimeException.
 */
package MelvaVo;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.Color;
import java.io.IOException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

public final class HyperlinkColorizer
implements HyperlinkListener
{
	private final Color normalColor;
	private final Color hoverColor;

	public HyperlinkColorizer(Color normalColor, Color hoverColor)
	{
		this.normalColor = normalColor;
		this.hoverColor = hoverColor;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		HyperlinkEvent.EventType type = event.getEventType();
		if (HyperlinkEvent.EventType.ENTERED.equals(type))
			applyColor(event, this.hoverColor);
		else if (HyperlinkEvent.EventType.EXITED.equals(type))
			applyColor(event, this.normalColor);
		else if (HyperlinkEvent.EventType.ACTIVATED.equals(type))
		{
			System.out.println("HyperlinkActivator: activated; launching " + event.getURL());
			try
			{
				new UrlLauncher(event.getURL(), "hyperlink-label", true).launch();
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private void applyColor(HyperlinkEvent event, Color color)
	{
		Element e = event.getSourceElement();
		// Works on a copy of the element's attributes: sets the new foreground and removes the CSS
		// color attribute, so only the colour set here remains.
		MutableAttributeSet as = new SimpleAttributeSet(e.getAttributes());
		StyleConstants.setForeground(as, color);
		as.removeAttribute(CSS.Attribute.COLOR);
		HTMLDocument doc = (HTMLDocument)e.getDocument();
		int start = e.getStartOffset();
		int length = e.getEndOffset() - start;
		// Replaces (true) the attributes over the element's whole range, from its start offset to
		// its end offset.
		doc.setCharacterAttributes(start, length, as, true);
	}
}
