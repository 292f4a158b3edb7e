// Stand-in for the platform's resource manager: no translations, the given text with {0}, {1} ... filled in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
