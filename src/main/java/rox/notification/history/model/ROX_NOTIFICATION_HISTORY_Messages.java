package rox.notification.history.model;

/**
 * A row of the messages table: a mask message and the sub message that describes it.
 */
public class ROX_NOTIFICATION_HISTORY_Messages {
    private int id;
    private String message;
    private String subMessage;

    public ROX_NOTIFICATION_HISTORY_Messages(int id, String message, String subMessage) {
        this.id = id;
        this.message = message;
        this.subMessage = subMessage;
    }
}
