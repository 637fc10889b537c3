/*
 * Checks that a change made through one local memory cache reaches another cache of the same
 * region and type by broadcast. It covers three modes, chosen by system properties: synchronous,
 * batched asynchronous and reliable replay. Each test fills a receiver through the factory with
 * keys a, b and a two-field map, changes it through a separately built sender, and then checks the
 * receiver, while a receiver of another type is left alone.
 */
package kd.bos.cache.ehcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.RedisServers;
import kd.bos.cache.ehcache.syncstatus.BalesBroadcastInfo;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.cache.ehcache.syncstatus.SingleBroadcastItemInfo;
import kd.bos.instance.Instance;
import kd.bos.mq.broadcast.BroadcastService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * The sending node is a region cache of its own; the receiving node is the factory's cache of the same region,
 * which the broadcast finds through CacheFactory.$getLocalMemoryCache.
 */
public class ClusterSyncTest {

    @BeforeClass
    public static void redis() {
        // Called once before any test, so the Redis server that the broadcasts and the
        // reliable-mode key use is in place.
        RedisServers.single();
    }

    @After
    public void clearProperties() {
        // These properties are JVM-wide, so they are cleared after each test: left set,
        // broadcast.sync would make the async test synchronous, and instanceId would leak into
        // later sends.
        System.clearProperty("broadcast.sync");
        System.clearProperty("broadcast.reliable.enable");
        System.clearProperty("instanceId");
    }

    /**
     * Rewrites a, b and map on every call, so a test starts from known contents even if the typed
     * cache already exists.
     */
    private static LocalMemoryCache receiver(String type) {
        LocalMemoryCache cache = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default").getOrCreateCache(type);
        Map<String, String> map = new HashMap<>();
        map.put("f1", "1");
        map.put("f2", "2");
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("map", map);
        return cache;
    }

    private static LocalMemoryCache sender(String type) {
        // Each call builds a new instance, and the sync test builds one per operation, so the
        // receiver is matched only by region and type, the two parameters a raw clear message
        // carries.
        return new EhcacheSessionlessCache("default").getOrCreateCache(type);
    }

    @Test
    public void syncBroadcastReachesTheSameRegionAndType() throws Exception {
        // With broadcast.sync set, each change is applied to the receiver before the sender's call
        // returns, which is why the asserts below need no waiting.
        System.setProperty("broadcast.sync", "true");
        LocalMemoryCache receiver = receiver("sync");
        LocalMemoryCache other = receiver("other");

        sender("sync").remove("a");
        assertNull(receiver.get("a"));
        // The "other" type still holds a, so a removal reaches only the type the sender was
        // created for.
        assertEquals("1", other.get("a"));
        sender("sync").removeMapFields("map", "f1");
        // Only f1 is dropped from the stored map; f2 survives under the same key.
        assertEquals(Collections.singletonMap("f2", "2"), receiver.get("map"));
        sender("sync").clear();
        assertFalse(receiver.contains("b"));
        assertTrue(other.contains("b"));

        // A clear for a region that has no cache is sent directly; the test passes only if this
        // does not throw.
        BroadcastService.broadcastMessage(EhcacheMemoryCacheClusterNotify.class.getName(), "clear", new Object[]{"no-region", "t"});
    }

    @Test
    public void asyncBroadcastIsSentInBatches() throws Exception {
        // Without broadcast.sync the changes are sent later in batches, so every check polls with
        // RedisServers.await until the receiver has caught up.
        LocalMemoryCache receiver = receiver("async");
        LocalMemoryCache sender = sender("async");
        sender.remove("a");
        sender.removeMapFields("map", "f2");
        RedisServers.await(() -> !receiver.contains("a") && Collections.singletonMap("f1", "1").equals(receiver.get("map")));
        // b is not touched by removing a or by editing the map; it is checked only after the await
        // has seen both applied.
        assertEquals("2", receiver.get("b"));
        sender.clear();
        RedisServers.await(() -> !receiver.contains("b"));

        // a batch keeps the order of its commands, each once
        BalesBroadcastInfo bales = new BalesBroadcastInfo();
        // Of the five items only the second clear repeats an earlier one, so four come back, with
        // remove[a] still after removeMapFields[y].
        bales.setLs(Arrays.asList(item("remove", "x"), item("clear"), item("removeMapFields", "y"), item("clear"), item("remove", "a")));
        // Each item is rendered as its method plus Arrays.toString of its params, so a clear with
        // no params prints clear[].
        assertEquals(Arrays.asList("remove[x]", "clear[]", "removeMapFields[y]", "remove[a]"),
                bales.getLs().stream().map(v -> v.getMethod() + Arrays.toString(v.getParams())).collect(Collectors.toList()));
    }

    /**
     * Builds one broadcast command; the varargs array becomes its params.
     */
    private static SingleBroadcastItemInfo item(String method, Object... params) {
        SingleBroadcastItemInfo item = new SingleBroadcastItemInfo();
        item.setMethod(method);
        item.setParams(params);
        return item;
    }

    @Test
    public void reliableModeReplaysTheBatchesANodeMissed() throws Exception {
        // Turns on reliable mode, in which, as this test asserts, delivering a later batch from a
        // node also applies the earlier recorded batch that never arrived.
        System.setProperty("broadcast.reliable.enable", "true");
        LocalMemoryCache receiver = receiver("reliable");
        sender("reliable").remove("a");
        RedisServers.await(() -> !receiver.contains("a"));

        // A node name unique to this run keeps the recorded status and the Redis uid key apart
        // from earlier runs.
        String node = "node-" + System.nanoTime();
        // Batch 1 would remove b from this receiver but is never delivered; batch 2 clears a type
        // that does not exist, so its own effect cannot be seen.
        BalesBroadcastInfo missed = bales(node, 1, "remove", "default", "reliable", new String[]{"b"});
        BalesBroadcastInfo delivered = bales(node, 2, "clear", "default", "no-such-type");
        // instanceId is set only around the two recordSendStatus calls, so both batches are
        // recorded while the JVM reports itself as that node.
        System.setProperty("instanceId", node);
        MemoryCacheSyncStatusMange.recordSendStatus(missed);
        MemoryCacheSyncStatusMange.recordSendStatus(delivered);
        System.clearProperty("instanceId");
        try (Jedis jedis = RedisServers.jedis(RedisServers.single())) {
            // Stores 2, the newest uid, under the key built from the cluster name and the node.
            jedis.set("Broadcast_uid_" + Instance.getClusterName() + "_" + node, "2");
        }

        // Only batch 2 is delivered, yet b disappears, which is batch 1's work. map stays, because
        // neither batch touched it in this type.
        EhcacheMemoryCacheClusterNotify.batchExecute(delivered);
        assertFalse(receiver.contains("b"));
        assertTrue(receiver.contains("map"));
    }

    /**
     * Wraps one command in a batch stamped with the sending node and its uid.
     */
    private static BalesBroadcastInfo bales(String node, long uid, String method, Object... params) {
        BalesBroadcastInfo bales = new BalesBroadcastInfo();
        bales.setLs(Collections.singletonList(item(method, params)));
        bales.setUid(uid);
        bales.setInstanceId(node);
        return bales;
    }
}
