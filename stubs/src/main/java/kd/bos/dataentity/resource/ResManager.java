/*
 * Stand-in for the host platform that loads this connector: its resource manager. The host looks
 * the text up by key for the user's language; here the given text is the only language.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
