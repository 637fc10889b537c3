// Stand-in for the platform's kd.bos.util.DisCardUtil: marks an exception that is dropped on purpose.
package kd.bos.util;

public class DisCardUtil {
    public static void discard() {
        // nothing to do: the caller drops the exception
    }
}
