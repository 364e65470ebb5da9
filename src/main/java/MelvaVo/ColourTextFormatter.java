/*
 * Turns a chat message into a label: its payload, taken as the name string, is wrapped in one HTML
 * span using the provider's current colour and the fixed font.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.color.ColorProvider;

import java.awt.Font;

public class ColourTextFormatter implements LabelProvider {
    private final Font font;

    private final ColorProvider colourProvider;

    public ColourTextFormatter(ColorProvider colour, Font font) {
        colourProvider = colour;
        this.font = font;
    }

    @Override
    public String getLabel(ChatMessage message) {
        String name = (String) message.getPayload();

        StringBuilder sb = new StringBuilder();

        sb.append(HtmlText.wrapSpan(name, colourProvider.getColor(), font, true));

        return sb.toString();
    }
}
