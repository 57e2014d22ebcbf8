/*
 * Mutable holder for one push notification; each setter only stores its argument and each getter
 * returns it unchanged, with no validation or parsing. Fields stay null until set.
 */
package braridor.sbcbackpack.Notifications;

/**
 * Datos de una notificación push: título, mensaje, número de notificaciones, URL del ícono,
 * acción y destino de la acción.
 */
public class NotificationVO {

    private String title;
    private String message;
    /**
     * Kept as a String, so the count arrives and leaves as text; callers must parse it to compare
     * or add.
     */
    private String numberNotifications;
    private String iconUrl;
    private String action;
    private String actionDestination;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumberNotifications() {
        return numberNotifications;
    }

    public void setNumberNotifications(String numberNotifications) {
        this.numberNotifications = numberNotifications;
    }

    /**
     * Only the address text is stored; nothing here downloads the icon.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionDestination() {
        return actionDestination;
    }

    public void setActionDestination(String actionDestination) {
        this.actionDestination = actionDestination;
    }
}
