/*
 * Keeps local memory caches consistent across a cluster by broadcasting invalidations and applying
 * the ones received. Cache code calls notifySync, which either queues the call for a background
 * BroadcastSender thread or invokes the broadcast service at once through reflection. Incoming
 * calls reach clear, remove and removeMapFields, either directly or via batchExecute and
 * invokeSyncMethods. These methods switch off notifySync for their thread while they touch the
 * local cache.
 */
package kd.bos.cache.ehcache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ehcache.syncstatus.BalesBroadcastInfo;
import kd.bos.cache.ehcache.syncstatus.BroadcastSender;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.cache.ehcache.syncstatus.SingleBroadcastItemInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;

public class EhcacheMemoryCacheClusterNotify {
    private static Class<?> broadcastClass;
    /**
     * Stays null if the service class cannot be loaded or has no broadcastMessage method; notify
     * then sends nothing.
     */
    private static Method broadcastMessage;
    private static CacheFactory factory;
    private static Log logger = LogFactory.getLog(EhcacheMemoryCacheClusterNotify.class);
    /**
     * 异步广播队列，最多容纳100000条
     */
    private static LinkedBlockingQueue<SingleBroadcastItemInfo> queue = new LinkedBlockingQueue<>(100000);
    private static final String TYPE = ",type=";
    /**
     * Per-thread flag, true by default; it is false only while a received change is being applied.
     */
    private static ThreadLocal<Boolean> needNotify;

    static {
        try {
            // The class is loaded by name, so a missing class lands in the catch below instead of
            // failing class loading. The first declared method named broadcastMessage is used,
            // whatever its parameters.
            broadcastClass = Class.forName("kd.bos.mq.broadcast.BroadcastService");

            Method[] methods = broadcastClass.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("broadcastMessage")) {
                    broadcastMessage = m;
                    break;
                }
            }
            factory = CacheFactory.getCommonCacheFactory();
            //广播线程

            WrapperThread wt = new WrapperThread();
            // The sender is handed the shared queue and the reflected method. WrapperThread holds
            // the current thread so that the watcher below can swap in a replacement.
            wt.setThread(new Thread(ThreadLifeCycleManager.wrapRunnable(new BroadcastSender(queue, broadcastClass, broadcastMessage)), "BroadcastSender"));

            wt.setDaemon(true);
            wt.start();
            ScheduledExecutorService es = Executors.newScheduledThreadPool(1, r -> {
                Thread t = new Thread(r, "BroadcastSenderWatcher");
                t.setDaemon(true);
                return t;
            });
            // Every 60 seconds, after a first delay of 100 seconds, a dead sender is replaced by a
            // new thread reading the same queue.
            es.scheduleAtFixedRate(() -> {
                //非常规手段，但是硬性保证，异步广播一定有个线程在执行
                if (!wt.isAlive()) {
                    wt.setThread(new Thread(ThreadLifeCycleManager.wrapRunnable(new BroadcastSender(queue, broadcastClass, broadcastMessage)), "BroadcastSender"));
                    wt.setDaemon(true);
                    wt.start();

                }
            }, 100, 60, TimeUnit.SECONDS);

        } catch (Exception | Error e) {
            logger.warn("EhcacheMemoryCacheClusterNotify broadcast async set error", e);
            // Forcing broadcast.sync makes isAsyncBroadcast false. If broadcastMessage was found
            // before the failure, later broadcasts call it directly instead of queueing.
            System.setProperty("broadcast.sync", "true");
        }
        // The ThreadLocal is set up outside the try, so the flag exists even when the broadcast
        // setup fails.
        needNotify = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                return Boolean.TRUE;
            }
        };
    }

    public static void clear(String region, String type) {
        try {
            if (needLog()) {
                logger.info("recive broadcast clear msg: region= " + region + TYPE + type);
            }
            // While the flag is false, notifySync on this thread sends nothing, so nothing raised
            // while applying this received clear is broadcast back. The finally block sets the
            // flag to true again even if the cache throws.
            needNotify.set(false);
            // The code checks for null; a null result means there is no local cache for this
            // region and type, and the message has no effect.
            LocalMemoryCache typedCache = factory.$getLocalMemoryCache(region, type);

            if (typedCache != null) {
                typedCache.clear();
            }
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * Same flag guard as clear, applied to removing the given keys from the local cache.
     */
    public static void remove(String region, String type, String[] keys) {
        try {
            if (needLog()) {
                logger.info("recive broadcast remove msg: region= " + region + TYPE + type);
            }
            needNotify.set(false);
            LocalMemoryCache typedCache = factory.$getLocalMemoryCache(region, type);

            if (typedCache != null) {
                typedCache.remove(keys);
            }
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * Same guard, applied to removing the given fields from the map stored under key.
     */
    public static void removeMapFields(String region, String type, String key, String[] fields) {
        try {
            if (needLog()) {
                logger.info("recive broadcast removeMapFields msg: region= " + region + TYPE + type + ",fields=" + Arrays.toString(fields));
            }
            needNotify.set(false);
            LocalMemoryCache typedCache = factory.$getLocalMemoryCache(region, type);

            if (typedCache != null) {
                typedCache.removeMapFields(key, fields);
            }
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 批量执行广播，并记录广播信息
     *
     * @param items 广播参数
     */
    public static void batchExecute(BalesBroadcastInfo items) {
        // Applies every item first, then records the batch as received for sync-status tracking.
        invokeSyncMethods(items.getLs());
        MemoryCacheSyncStatusMange.recordReceiveStatus(items);

    }

    /**
     * Dispatch goes by method name, with positional parameters: region, type, then keys for
     * remove, or key then fields for removeMapFields. Any other name is skipped without error.
     */
    public static void invokeSyncMethods(List<SingleBroadcastItemInfo> ls) {

        for (SingleBroadcastItemInfo item : ls) {

            if ("clear".equals(item.getMethod())) {
                clear(item.getStringParam(0), item.getStringParam(1));
            }
            if ("remove".equals(item.getMethod())) {
                remove(item.getStringParam(0), item.getStringParam(1), item.getStringListParam(2));
            }
            if ("removeMapFields".equals(item.getMethod())) {
                removeMapFields(item.getStringParam(0), item.getStringParam(1), item.getStringParam(2), item.getStringListParam(3));
            }
        }


    }


    /**
     * For example, a cache clear on a normal thread is broadcast, while the same clear made inside
     * clear() above is not.
     */
    public static void notifySync(String method, Object... params) {
        if (needNotify.get()) {//判断当前是否需要广播，如果前面处理的是广播方法则不广播
            notify(method, params);
        }
    }

    private static void notify(String method, Object[] params) {
        if (broadcastMessage != null) {
            try {
                if (needLog()) {
                    logger.info("send broadcast: " + "[" + method + "] " + JSONUtils.toString(params));
                }

                // Async is the default; only when the system property broadcast.sync is "true"
                // does the call go out on the caller's thread.
                if (isAsyncBroadcast()) {
                    SingleBroadcastItemInfo item = new SingleBroadcastItemInfo();
                    item.setMethod(method);
                    item.setParams(params);
                    queue.put(item);
                } else {
                    //同步广播
                    broadcastMessage.invoke(broadcastClass, EhcacheMemoryCacheClusterNotify.class.getName(), method, params);
                }
            } catch (Exception e) {
                // Any failure, including a reflection error or an interrupt while waiting for
                // queue space, is rethrown as a KDException with the mq error code.
                throw new KDException(e, BosErrorCode.mqException, new Object[]{"broadcast message error"});
            }
        }
    }

    private static boolean isAsyncBroadcast() {
        return !Boolean.getBoolean("broadcast.sync");
    }

    /**
     * Logging of sent and received messages stays off unless broadcast.log.enable is "true".
     */
    private static boolean needLog() {
        return Boolean.getBoolean("broadcast.log.enable");
    }

    /**
     * 包装类 ，包装thread不能set，增加了set函数
     */
    private static class WrapperThread {
        /**
         * setThread must be called before any other method, because t starts out null.
         */
        private Thread t;

        public boolean isAlive() {
            return t.isAlive();
        }

        public void setDaemon(boolean b) {
            t.setDaemon(b);
        }

        public void setThread(Thread t) {
            this.t = t;
        }

        public void start() {
            t.start();
        }
    }


}
