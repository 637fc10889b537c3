// Stand-in for the platform's kd.bos.util.SafeLogUtils: logs through the class's Log; none() drops what it is given.
package kd.bos.util;

import kd.bos.logging.LogFactory;

public class SafeLogUtils {
    public static void error(Class<?> clazz, String msg, Throwable t) {
        LogFactory.getLog(clazz).error(msg, t);
    }

    public static void info(Class<?> clazz, String msg) {
        LogFactory.getLog(clazz).info(msg);
    }

    public static void none(Class<?> clazz, String msg, Throwable t) {
        DisCardUtil.discard();
    }
}
