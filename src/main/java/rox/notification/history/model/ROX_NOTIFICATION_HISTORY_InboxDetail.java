/*
 * Carries one notification row's package, title, text and time, plus a header flag and a header
 * label. The list code sets the flag and label after construction. The two setHeader overloads are
 * told apart only by argument type: a boolean sets the flag and a String sets the label.
 */
package rox.notification.history.model;

/**
 * One stored notification row. The inbox flags the first row of each section as a header and
 * gives it the section's label.
 */
public class ROX_NOTIFICATION_HISTORY_InboxDetail {
    private String packageName;
    private String title;
    private String text;
    /**
     * Zero when the row is built with the three-argument constructor.
     */
    private long time;
    /**
     * False, with header null, until a setHeader call changes them.
     */
    private boolean isHeader;
    private String header;

    public ROX_NOTIFICATION_HISTORY_InboxDetail(String packageName, String title, String text, long time) {
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.time = time;
    }

    public ROX_NOTIFICATION_HISTORY_InboxDetail(String packageName, String title, String text) {
        this(packageName, title, text, 0);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
