// Stand-in for the platform's kd.bos.logging.LogFactory: one Log per class, backed by SLF4J.
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
