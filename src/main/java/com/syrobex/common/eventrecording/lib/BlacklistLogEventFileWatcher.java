package com.syrobex.common.eventrecording.lib;

import com.google.common.base.Predicate;

import java.util.UUID;

/**
 * Reloads the lists of blacklisted log entry ids when their files change; applies to an id that
 * is blacklisted.
 */
public interface BlacklistLogEventFileWatcher extends Predicate<UUID> {

    void execute();
}
