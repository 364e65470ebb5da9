/*
 * A label whose text colour comes from a LabelColorSource. The colour is set in the constructor
 * and set again on each UI update, and the label also keeps the panel it was made for.
 */
package MelvaVo;

import javax.swing.JLabel;

public class ColorSourceLabel extends JLabel {
    
    public final LabelColorSource colorSource;
    public final KeyImageSeriesPanel model;
    
    public ColorSourceLabel(KeyImageSeriesPanel panel, String text, LabelColorSource colorSource) {
        super(text);
        model = panel;
        this.colorSource = colorSource;
        // The JLabel constructor already ran updateUI() before the colour source was set.
        this.setForeground(colorSource.getColor());
    }
    
    @Override
    public void updateUI() {
        super.updateUI();
        // This is null only while the JLabel constructor runs.
        if (colorSource != null) {
            this.setForeground(colorSource.getColor());
        }
    }
 
}
