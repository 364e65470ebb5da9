/*
 * Installs a ThinSeparatorUI on every UI update and keeps its owning SeparatorToolItem in a public
 * field.
 */
package MelvaVo;

import javax.swing.JSeparator;

public class ThemedSeparator extends JSeparator {
    public final SeparatorToolItem owner;

    public ThemedSeparator(final SeparatorToolItem owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void updateUI() {
        setUI(new ThinSeparatorUI(this));
    }

}
