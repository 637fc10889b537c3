// Stand-in for the platform's kd.bos.monitor.sdk.KDCounter: a named counter.
package kd.bos.monitor.sdk;

import java.util.concurrent.atomic.AtomicLong;

public class KDCounter {
    private final AtomicLong count = new AtomicLong();

    public static KDCounter build(String name, String description) {
        return new KDCounter();
    }

    public void inc() {
        count.incrementAndGet();
    }
}
