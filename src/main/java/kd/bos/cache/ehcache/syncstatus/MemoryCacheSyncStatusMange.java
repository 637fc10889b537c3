/*
 * Tracks delivery of broadcast batches between the instances of one cluster when
 * broadcast.reliable.enable is true. Senders take an increasing uid per batch and push each batch
 * as JSON onto a per-instance Redis list. Receivers remember the last uid applied from each source
 * instance and, when they see a gap, replay the missed batches from that list. With the flag off,
 * recording and replay do nothing and getUid returns 0.
 */
package kd.bos.cache.ehcache.syncstatus;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ehcache.EhcacheMemoryCacheClusterNotify;
import kd.bos.config.client.util.JSONUtils;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

public class MemoryCacheSyncStatusMange {

    private static Log logger = LogFactory.getLog(MemoryCacheSyncStatusMange.class);

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    private final static String UIDKEYPRE = "Broadcast_uid_" + Instance.getClusterName() + "_";
    private final static String UIDKEY = UIDKEYPRE + Instance.getInstanceId();
    private final static String MSGKEYPRE = "Broadcast_msg_" + Instance.getClusterName() + "_";

    private final static int QUEUE_MAX_IN_STORE = 2000;

    /**
     * Holds the last uid applied per source instance id; it lives only in this JVM and starts at
     * 0.
     */
    private static Map<String, AtomicLong> latestConsumeUids = new ConcurrentHashMap<>(8);

    public static long getUid() {
        if (isBroadcastReliable())
            return cache.inc(UIDKEY, 3600);
        else
            return 0;
    }

    private static boolean isBroadcastReliable() {
        return Boolean.getBoolean("broadcast.reliable.enable");
    }

    public static void recordReceiveStatus(BalesBroadcastInfo items) {

        if (!isBroadcastReliable())
            return;
        String sourceInstanceId = items.getInstanceId();
        AtomicLong latestConsumerUID = latestConsumeUids.computeIfAbsent(sourceInstanceId, k -> new AtomicLong(0));
        long curConsumerUID = items.getUid();
        long lastConsumerUID = latestConsumerUID.get();

        // A jump of more than one means batches were missed, e.g. last 5 and current 9. A current
        // uid equal to last+1 just advances the counter, and a duplicate or stale uid changes
        // nothing.
        if (lastConsumerUID < curConsumerUID - 1) {
            logger.info("broad cast from instance ," + sourceInstanceId + "lastConsumerUID:" + lastConsumerUID + ",curConsumerUID:" + curConsumerUID);
            String consumerUIDKey = getUidKey(sourceInstanceId);
            String consumermsgKey = getMsgQueueKey(sourceInstanceId);
            try (JedisClient jedis = createJedisClient()) {
                String s = jedis.get(consumerUIDKey);
                // If the sender has no stored max uid, nothing is replayed and the last uid stays
                // as it was.
                if (s != null) {
                    long consumerMaxUID = Long.parseLong(s);

                    // Pushes go to the list head, so the newest batches come first: with max 9 and
                    // last 5, fetchIndex is 4 and indices 0..4 hold the five newest batches.
                    long fetchIndex = consumerMaxUID - lastConsumerUID;
                    List<String> pairs = jedis.lrange(consumermsgKey, 0, fetchIndex);

                    long fetchMax = 0;
                    long fetchMin = Long.MAX_VALUE;

                    for (String pair : pairs) {
                        try {
                            BalesBroadcastInfo bales = JSONUtils.cast(pair, BalesBroadcastInfo.class);
                            EhcacheMemoryCacheClusterNotify.invokeSyncMethods(bales.getLs());
                            long uid = bales.getUid();
                            if (uid > fetchMax) fetchMax = uid;
                            if (uid < fetchMin) fetchMin = uid;
                        } catch (IOException e) {
                            logger.error("invokexSyncMethods error", e);
                        }
                    }

                    // While the oldest uid replayed is still above last+1, older batches are read
                    // two at a time (fetchIndex+1..+2, then +3..+4) until the gap closes or a read
                    // comes back empty.
                    int step = 1;
                    while (fetchMin > lastConsumerUID + 1) {
                        long from = fetchIndex + (step++);
                        long to = fetchIndex + (step++);
                        pairs = jedis.lrange(consumermsgKey, from, to);
                        if (!pairs.isEmpty())
                            for (String pair : pairs) {
                                try {

                                    BalesBroadcastInfo bales = JSONUtils.cast(pair, BalesBroadcastInfo.class);
                                    EhcacheMemoryCacheClusterNotify.invokeSyncMethods(bales.getLs());
                                    long uid = bales.getUid();
                                    if (uid < fetchMin) fetchMin = uid;
                                } catch (IOException e) {
                                    logger.error("invokexSyncMethods error", e);
                                }
                            }
                        else
                            break;
                    }

                    // Only the first read sets the new last uid, and the value is unchanged if
                    // that read applied no batch.
                    if (fetchMax > 0)
                        latestConsumerUID.set(fetchMax);
                }
            }
        } else if (lastConsumerUID == curConsumerUID - 1) {
            latestConsumerUID.set(curConsumerUID);
        }
    }

    public static void recordSendStatus(BalesBroadcastInfo bales) {
        if (!isBroadcastReliable())
            return;
        try (JedisClient jedis = createJedisClient()) {
            try {
                String msgQueuekey = getMsgQueueKey(Instance.getInstanceId());
                // Each push renews the one-hour expiry. Once the list exceeds 2200 entries, it is
                // cut back to indices 0..2000, which keeps the 2001 newest.
                long size = jedis.lpush(msgQueuekey, JSONUtils.toString(bales));
                jedis.expire(msgQueuekey, 3600);
                if (size > QUEUE_MAX_IN_STORE * 1.1) {
                    jedis.ltrim(msgQueuekey, 0, QUEUE_MAX_IN_STORE);
                }
            } catch (Exception e) {
                logger.error("recordSendStatus error", e);
            }
        }
    }

    private static String getMsgQueueKey(String instanceid) {
        return MSGKEYPRE + instanceid;
    }

    private static String getUidKey(String instanceid) {
        return UIDKEYPRE + instanceid;
    }

    private static JedisClient createJedisClient() {
        return RedisFactory.getJedisClient(getRedisUrl());
    }

    private static String getRedisUrl() {
        // Prefers the property for the broadcast sessionless key, falls back to the default
        // sessionless key, and returns null if neither is set.
        String configKey = CacheConfigKeys.getSessionlessConfigKey("broadcast");
        String url = System.getProperty(configKey);
        if (url == null) {
            configKey = CacheConfigKeys.getSessionlessConfigKey(null);
            url = System.getProperty(configKey);
        }
        return url;
    }
}
