package rox.notification.history.model;

/**
 * A stored keyword with its row id.
 */
public class ROX_NOTIFICATION_HISTORY_Keyword {
    private int id;
    private String text;

    public ROX_NOTIFICATION_HISTORY_Keyword(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
