// Stand-in for the platform's kd.bos.ha.component.KeepAliveService: runs each registered listener's check on a
// daemon timer (every ha.keepalive.interval.ms, 5000 by default) and records the outcome in ComponentStatusManager.
package kd.bos.ha.component;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class KeepAliveService {
    private static final Log log = LogFactory.getLog(KeepAliveService.class);
    private static final List<KeepAliveListener> LISTENERS = new CopyOnWriteArrayList<>();

    static {
        long interval = Long.getLong("ha.keepalive.interval.ms", 5000L);
        new Timer("KeepAliveService", true).schedule(new TimerTask() {
            @Override
            public void run() {
                LISTENERS.forEach(KeepAliveService::check);
            }
        }, interval, interval);
    }

    public static void registerKeepAliveListener(KeepAliveListener listener) {
        LISTENERS.add(listener);
    }

    private static void check(KeepAliveListener listener) {
        try {
            listener.check();
            ComponentStatusManager.setException(listener.getUrl(), false);
        } catch (Exception e) {
            log.warn("keep alive check failed: " + listener.getUrl(), e);
            ComponentStatusManager.setException(listener.getUrl(), true);
        }
    }
}
