// Stand-in for the platform's kd.bos.thread.ThreadLifeCycleManager: hands the task back as it is (no thread life cycle to manage here).
package kd.bos.thread;

public class ThreadLifeCycleManager {
    public static Runnable wrapRunnable(Runnable r) {
        return r;
    }
}
