// Stand-in for the platform's kd.bos.util.JSONUtils: JSON through Jackson, as kd.bos.config.client.util.JSONUtils.
package kd.bos.util;

import java.io.IOException;

public class JSONUtils {
    public static String toString(Object o) throws IOException {
        return kd.bos.config.client.util.JSONUtils.toString(o);
    }
}
