package MelvaVo;

import javax.swing.ImageIcon;

/**
 * The order is the fourth constructor argument and runs from 1 (AVAILABLE) to 4 (OFFLINE). It is
 * separate from ordinal(), which runs from 0 to 3.
 */
public enum PresenceStatus {
    AVAILABLE("Available", "chatStatusAvailable24.png", "instant_messaging_status_online_40X16.png", 1),
    AWAY("Away", "chatStatusAway24.png", "instant_messaging_status_away_40X16.png", 2),
    BUSY("Busy", "chatStatusBusy24.png", "instant_messaging_status_busy_40X16.png", 3),
    OFFLINE("Offline", "chatStatusOffline24.png", "instant_messaging_status_offline_40X16.png", 4);

    private final String label;
    private final String iconFileName;
    private final int order;
    private final String statusBarIconFileName;

    private PresenceStatus(String label, String iconFileName, String statusBarIconFileName, int order) {
        this.label = label;
        this.iconFileName = iconFileName;
        this.statusBarIconFileName = statusBarIconFileName;
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The default is 15 px square, the same size getPresenceIcon uses.
     */
    public ImageIcon getIcon() {
        return getIcon(15);
    }

    public ImageIcon getIcon(int size) {
        return IconLoader.getScaledIcon(iconFileName, size, size);
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public String getStatusBarIconFileName() {
        return statusBarIconFileName;
    }

    public int getOrder() {
        return order;
    }
}
