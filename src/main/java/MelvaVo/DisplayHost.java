/*
 * Gives callers a host's formatter, three classifier settings, a component factory and its item
 * collection.
 */
package MelvaVo;

import java.util.Collection;

public interface DisplayHost
{
    NameFormatter getLayout();

    ClassifierSettings getPrimary();

    ClassifierSettings getSecondary();

    ClassifierSettings getOverlay();

    ViewerComponentFactory getSelection();

    Collection getItems();
}
