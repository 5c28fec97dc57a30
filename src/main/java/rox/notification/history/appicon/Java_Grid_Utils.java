/*
 * Holds process-wide mutable static state, two string lists and three flags, with no accessors or
 * locking.
 */
package rox.notification.history.appicon;

import java.util.ArrayList;

public class Java_Grid_Utils {
    public static ArrayList<String> packArr;
    public static ArrayList<String> packArr2;
    public static boolean load = false;
    public static boolean packageisLoad = false;
    public static boolean packageisLoad2 = false;
}
