/*
 * Callback receiving the three long values of each event that OlympusMicEventHandler forwards.
 */
package com.syrobex.lib.olympusmic;

public interface OlympusMicListener {
    public void handleEvent(long aMessage, long aDescription, long aParameter);
}
