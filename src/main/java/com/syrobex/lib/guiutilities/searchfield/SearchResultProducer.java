package com.syrobex.lib.guiutilities.searchfield;

/**
 * Searches for the text typed so far and hands the results to the consumer, now or later.
 */
public interface SearchResultProducer
{
    /**
     * matchString is the whole text typed so far.
     */
    void sendMatchString(String matchString, SearchResultConsumer consumer);
}
