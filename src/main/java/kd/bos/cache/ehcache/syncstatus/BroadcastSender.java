/*
 * A background loop drains queued cache-sync items into batches, records each batch for reliable
 * delivery, and broadcasts it to the cluster through the supplied reflective method, with retries.
 * A batch goes out at most about once per interval unless a full batch is already waiting.
 */
package kd.bos.cache.ehcache.syncstatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import kd.bos.cache.ehcache.EhcacheMemoryCacheClusterNotify;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

public class BroadcastSender implements Runnable {

    /**
     * This flag is volatile so that setStarting(false) from another thread is seen. It is only
     * checked between batches, so a thread blocked in take() waits until an item arrives.
     */
    private volatile boolean starting = true;

    private long intervalMS = Integer.getInteger("broadcast.async.intervalms", 2000);
    private int batchNumbers = Integer.getInteger("broadcast.async.batchNumbers", 2000);

    private final LinkedBlockingQueue<SingleBroadcastItemInfo> queue;
    private final Class<?> broadcastClass;
    private final Method broadcastMessage;

    private static Log logger = LogFactory.getLog(BroadcastSender.class);

    public BroadcastSender(LinkedBlockingQueue<SingleBroadcastItemInfo> queue, Class<?> broadcastClass, Method broadcastMessage) {
        this.queue = queue;
        this.broadcastMessage = broadcastMessage;
        this.broadcastClass = broadcastClass;
    }

    public void setStarting(boolean start) {
        this.starting = start;
    }

    @Override
    public void run() {
        List<SingleBroadcastItemInfo> preSendLs = new ArrayList<>(8);
        long lastSendStamp = System.currentTimeMillis();
        while (starting) {
            try {
                // When items are waiting, up to batchNumbers of them are moved at once; otherwise
                // take() blocks for a single item, so an idle sender does not spin.
                if (queue.size() > 0)
                    queue.drainTo(preSendLs, batchNumbers);
                else
                    preSendLs.add(queue.take());

                BalesBroadcastInfo bales = new BalesBroadcastInfo();
                bales.setLs(preSendLs);
                bales.setUid(MemoryCacheSyncStatusMange.getUid());
                bales.setInstanceId(Instance.getInstanceId());

                // The batch is recorded before sending, so it is stored even if every broadcast
                // attempt fails.
                MemoryCacheSyncStatusMange.recordSendStatus(bales);

                int maxRepeatsTimes = Integer.getInteger("broadcast.max.repeat.times", 5);
                // There are up to broadcast.max.repeat.times attempts (default 5), with a
                // half-second wait after each failure; after the last failure the batch is
                // dropped.
                for (int i = 0; i < maxRepeatsTimes; i++) {
                    try {
                        broadcastMessage.invoke(broadcastClass, EhcacheMemoryCacheClusterNotify.class.getName(), "batchExecute", new Object[]{bales});
                        break;
                    } catch (Exception e) {
                        logger.error(String.format("broadcast Sender error ,will repeat %s times", maxRepeatsTimes -1- i), e);
                        LockSupport.parkNanos(500_000_000l);
                    }
                }

                long diff = System.currentTimeMillis() - lastSendStamp;
                // This throttles sending. For example, with a 2000 ms interval, a batch sent 500
                // ms after the previous one, with fewer than batchNumbers items queued, parks for
                // the remaining 1500 ms.
                if (diff < intervalMS && queue.size() < batchNumbers) {
                    LockSupport.parkNanos((intervalMS - diff) * 1000 * 1000);
                }
                lastSendStamp = System.currentTimeMillis();
            } catch (Exception | Error e) {
                try {
                    logger.error("broadcast Sender error ,preSendLs:" + JSONUtils.toString(preSendLs), e);
                }catch (Exception ee){
                    logger.error("broadcast Sender error ,preSendLs:" + preSendLs, e);
                }
            } finally {

                // The list is cleared in every case, so a failed batch is not carried into the
                // next one.
                preSendLs.clear();
                LockSupport.parkNanos(10000);
            }
        }
    }

}
