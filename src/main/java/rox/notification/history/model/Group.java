package rox.notification.history.model;

/**
 * A named group holding one app's package, with the number of notifications stored for it.
 */
public class Group {
    private String name;
    private String packageName;
    private int count;

    public Group(String name, String packageName, int count) {
        this.name = name;
        this.packageName = packageName;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }
}
