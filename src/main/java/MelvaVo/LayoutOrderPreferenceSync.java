/*
 * Merges the "Layout Protocol Order" preference between its two stored copies during a settings
 * sync; every other key passed to loadSettings is ignored here. When either side lacks a date, it
 * hands the key to the root store. Otherwise it first syncs every other key, then merges the two
 * protocol-name lists and writes the merged order with one chosen timestamp to both copies.
 */
package MelvaVo;

import com.syrobex.preferences.nodemanager.ProfilePreferencesUtilities;

import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class LayoutOrderPreferenceSync implements SettingsStore
{
    @Override
    public void loadSettings(PreferenceSyncCallbacks docBuilder, Preferences key, String xmlConfig) throws BackingStoreException {
        if (!"Layout Protocol Order".equals(xmlConfig)) {
            return;
        }

        Long remoteDate = docBuilder.getLong(xmlConfig);
        Long localDate = docBuilder.getDefaultLong(xmlConfig);
        String remoteValue = docBuilder.getString(xmlConfig);
        String localValue = docBuilder.getDefaultString(xmlConfig);

        // A remote value with no date is given date 0, so it still reaches the merge below instead
        // of being delegated.
        if (remoteDate == null && remoteValue != null) {
            remoteDate = new Long(0L);
        }

        // If neither side has a usable date, the ordinary root-store handling decides the value.
        if (remoteDate == null || localDate == null) {
            docBuilder.getRootNode().loadSettings(docBuilder, key, xmlConfig);
            return;
        }

        syncOtherKeys(key, docBuilder);
        boolean remoteIsNewer = ProfilePreferencesUtilities.isRemoteMostRecent(localDate, remoteDate);
        // When the remote copy is newer, the local list becomes the base order and the remote list
        // is merged into it; otherwise the roles are swapped.
        String orderedProtocolNames = remoteIsNewer ? localValue : remoteValue;
        List parsedOrder = parseOrderList(orderedProtocolNames);
        List protocolValue = parseOrderList(remoteIsNewer ? remoteValue : localValue);
        String[] localPreferenceKeys = getPreferenceKeys(key);

        List<String> mergedOrder = LayoutProtocolStore.mergeProtocolOrder(parsedOrder, protocolValue,
                LayoutProtocolStore.toSetExcludingOrderKey(localPreferenceKeys));

        Long targetModified = docBuilder.getLastModified();
        // If the merge left the base order unchanged, the timestamp of the side the base came from
        // is kept instead of the builder's last-modified time. An unchanged order therefore does
        // not look newly modified.
        if (mergedOrder.equals(parsedOrder)) {
            targetModified = remoteIsNewer ? localDate : remoteDate;
        }

        String orderValue = LayoutProtocolStore.joinNames(mergedOrder);
        docBuilder.setLong(xmlConfig, targetModified, orderValue);
        docBuilder.setDefaultLong(xmlConfig, targetModified, orderValue);
    }

    /**
     * Returns an empty array when the backing store cannot list keys, so the merge still runs with
     * no local keys to consider.
     */
    private static String[] getPreferenceKeys(Preferences key) {
        String[] preferenceKeys;
        try {
            preferenceKeys = key.keys();
        } catch (BackingStoreException ignored) {
            preferenceKeys = new String[0];
        }
        return preferenceKeys;
    }

    private void syncOtherKeys(Preferences key, PreferenceSyncCallbacks docBuilder) throws BackingStoreException {
        SettingsStore rootNode = docBuilder.getRootNode();
        for (String xmlConfig : (Set<String>) docBuilder.getKeys()) {
            // The order key is skipped so that only the merge in loadSettings handles it.
            if ("Layout Protocol Order".equals(xmlConfig)) {
                continue;
            }
            rootNode.loadSettings(docBuilder, key, xmlConfig);
        }
    }

    private List parseOrderList(String value) {
        return LayoutProtocolStore.splitProtocolNames(value);
    }
}
