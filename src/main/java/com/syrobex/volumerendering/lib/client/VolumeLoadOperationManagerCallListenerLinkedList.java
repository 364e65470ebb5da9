package com.syrobex.volumerendering.lib.client;

import java.util.LinkedList;

/**
 * The listeners waiting for a volume load, in the order they asked.
 */
public class VolumeLoadOperationManagerCallListenerLinkedList extends LinkedList<VolumeLoaderManager.ProgressCallListener> {
}
