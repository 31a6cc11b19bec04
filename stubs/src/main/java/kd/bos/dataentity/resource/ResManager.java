// Stand-in for the host platform's ResManager: gives the text itself, formatted with the arguments when there are some.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
