/*
 * Base for nodes that keep only their own values. Nested elements get the node itself from
 * createTagNode, entering and leaving events are ignored, and subclasses cannot change this.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/** An AbstractTagNode that ignores all nested tags. */
public abstract class LeafNode extends AbstractTagNode {
    public LeafNode(int level) {
        super(level);
    }

    public final TagNode createTagNode(String nodeName) {
        return this;
    }

    public final void nodeEntered(String[] tagStack, int tagLevel) {
        return;
    }

    public final void nodeLeft(String[] tagStack, int tagLevel) {
        return;
    }
}
