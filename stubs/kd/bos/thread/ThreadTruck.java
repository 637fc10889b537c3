// Stand-in for the platform's kd.bos.thread.ThreadTruck: values carried by the current thread.
package kd.bos.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadTruck {
    private static final ThreadLocal<Map<Object, Object>> TRUCK = ThreadLocal.withInitial(HashMap::new);

    public static Object get(Object key) {
        return TRUCK.get().get(key);
    }

    public static void put(Object key, Object value) {
        TRUCK.get().put(key, value);
    }
}
