// Stand-in for the platform's kd.bos.govern.eventdata.reporter.EventDataReporter: reports an event to the log
// (no governance server here).
package kd.bos.govern.eventdata.reporter;

import kd.bos.govern.eventdata.types.LimitEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EventDataReporter {
    private static final Log log = LogFactory.getLog(EventDataReporter.class);

    public static void report(LimitEvent event, String msg) {
        log.warn(event.getClass().getSimpleName() + ": " + msg);
    }
}
