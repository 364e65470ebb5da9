/*
 * Gathers the text of every value whose tag equals the item tag given at construction, in arrival
 * order. Other tags are ignored, and getItems gives null until the first match.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import java.util.Vector;

public class ListNode {
    private final String mItemTag;
    private Vector mItems;

    public ListNode(String itemTag) {
        mItemTag = itemTag;
    }

    public void processTagValue(String[] tagStack, int tagLevel, String value) {
        String tag = tagStack[tagLevel - 1];
        if (mItemTag.equals(tag)) {
            if (mItems == null) {
                mItems = new Vector();
            }
            mItems.add(value);
        }
    }

    public Vector getItems() {
        return mItems;
    }
}
