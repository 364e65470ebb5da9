/*
 * Holds one requested state and, on each createMessage call, emits it as InterruptDictation XML
 * bytes.
 */
package com.syrobex.rwl.integration.crescendo;

public class CrescendoInterruptMessageFactory extends CrescendoMessageFactory {

    private final String mState;

    public CrescendoInterruptMessageFactory(String state) {
        mState = state;
    }

    @Override
    public byte[] createMessage() throws Exception {
        return buildInterruptMessage(mState).getBytes();
    }

}
