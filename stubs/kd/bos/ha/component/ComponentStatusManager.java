// Stand-in for the platform's kd.bos.ha.component.ComponentStatusManager: the last outcome of each component's check.
package kd.bos.ha.component;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentStatusManager {
    private static final Set<String> EXCEPTION_URLS = ConcurrentHashMap.newKeySet();

    public static boolean isException(String url) {
        return url != null && EXCEPTION_URLS.contains(url);
    }

    static void setException(String url, boolean exception) {
        if (exception) {
            EXCEPTION_URLS.add(url);
        } else {
            EXCEPTION_URLS.remove(url);
        }
    }
}
