// Stand-in for the platform's kd.bos.thread.ThreadLifeCycleManager: runs the task and leaves no ThreadTruck values behind.
package kd.bos.thread;

public class ThreadLifeCycleManager {
    public static Runnable wrapRunnable(Runnable r) {
        return r;
    }
}
