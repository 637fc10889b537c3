// Stand-in for the platform's kd.bos.util.LimiterUtil: limits apply once the system has booted
// (property bos.system.boot.finish, true by default: a library has no boot phase of its own).
package kd.bos.util;

public class LimiterUtil {
    public static boolean isSystemBootFinish() {
        return Boolean.parseBoolean(System.getProperty("bos.system.boot.finish", "true"));
    }
}
