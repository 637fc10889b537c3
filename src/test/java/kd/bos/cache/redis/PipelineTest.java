/*
 * Runs the same pipelined sequence against single-server, sharded, cluster and multi-server URLs,
 * each set for its own region. It also checks that a failed sync gives every connection back. In
 * pipelined mode each command returns null at once, and syncAndReturn returns the queued replies
 * in command order. singleMode goes back to immediate replies, after which the stored values are
 * checked.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.RedisServers;
import kd.bos.redis.RedisFactory;
import kd.bos.redis.wrapper.ClusterJedisClient;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Pipelined mode on each topology: the replies come back in command order, whichever node holds the key.
 */
public class PipelineTest {
    /**
     * Eight keys, so on a multi-node URL the writes land on more than one node.
     */
    private static final String[] KEYS = {"pa", "pb", "pc", "pd", "pe", "pf", "pg", "ph"};

    /**
     * Points the region at the URL, runs the sequence, and builds the expected reply list one
     * entry per queued command.
     */
    private static List<Object> pipelined(String region, String url) {
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey(region), url);
        RedisSessionlessCache cache = new RedisSessionlessCache(region);
        List<Object> expected = new ArrayList<>();
        // Written before pipelining, so the prefix lookup inside the pipeline has a stored key to
        // find.
        cache.put(region + "pz", "z");
        cache.pipelinedMode();
        for (String key : KEYS) {
            cache.put(region + key, "v-" + key);
            // Each queued plain put later replies OK.
            expected.add("OK");
        }
        // a Lua hash write and its read keep their place; keys answers at once
        cache.put(region + "ph:", "f", "hv");
        // The hash write replies null and the following read replies hv in the synced list.
        expected.add(null);
        assertNull(cache.get(region + "ph:", "f"));
        expected.add("hv");
        // The prefix pz matches only the key written before pipelining.
        assertEquals(Collections.singletonList(region + "pz"), cache.getKeysWithPrefix(region + "pz"));
        for (String key : KEYS) {
            // Each read returns null now; its value appears in the synced list in key order.
            assertNull(cache.get(region + key));
            expected.add("v-" + key);
        }
        cache.remove(region + KEYS[0]);
        // Deleting one existing key replies 1, as a Long.
        expected.add(1L);
        assertEquals(expected, cache.syncAndReturn());
        cache.singleMode();
        // After the sync the removed key is gone and the other writes are stored.
        assertNull(cache.get(region + KEYS[0]));
        assertEquals("v-" + KEYS[1], cache.get(region + KEYS[1]));
        Set<String> keys = new HashSet<>(Arrays.asList(region + "pz", region + "ph:"));
        for (int i = 1; i < KEYS.length; i++) {
            keys.add(region + KEYS[i]);
        }
        // Nine keys remain under the region prefix: pz, ph: and the seven not removed.
        assertEquals(keys, new HashSet<>(cache.getKeysWithPrefix(region)));
        return expected;
    }

    /** the nodes are paused past the read timeout while the pipeline syncs */
    private static void failedSync(String region, String url, String[] nodes) throws InterruptedException {
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey(region), url);
        RedisSessionlessCache cache = new RedisSessionlessCache(region);
        cache.pipelinedMode();
        for (String key : KEYS) {
            cache.put(region + key, "v");
        }
        // Deadline of the pause; after the expected failure the test sleeps until 200 ms past it
        // before calling singleMode.
        long pausedUntil = System.currentTimeMillis() + 3000;
        for (String node : nodes) {
            try (Jedis jedis = RedisServers.jedis(node)) {
                // Pauses all clients of this node for 3000 ms, so the sync's reads wait on every
                // node.
                jedis.clientPause(3000);
            }
        }
        try {
            cache.syncAndReturn();
            fail();
        } catch (JedisConnectionException expected) {
            // read timed out
        }
        // Math.max keeps the sleep from being negative if the pause has already ended.
        Thread.sleep(Math.max(0, pausedUntil + 200 - System.currentTimeMillis()));
        cache.singleMode();
    }

    @Test
    public void failedSyncGivesTheConnectionsBack() throws Exception {
        String cluster = RedisServers.cluster();
        failedSync("pipe-fail-cluster", cluster, cluster.substring("cluster://".length()).split(","));
        // After the failed sync, no cluster node's pool still has a connection checked out.
        for (JedisPool pool : ((ClusterJedisClient) RedisFactory.getJedisClient(cluster)).getJedisCluster().getClusterNodes().values()) {
            assertEquals(0, pool.getNumActive());
        }

        String[] nodes = {"127.0.0.1:" + RedisServers.start(), "127.0.0.1:" + RedisServers.start()};
        failedSync("pipe-fail-multi", "multi://" + nodes[0] + ";" + nodes[1], nodes);
        for (String node : nodes) {
            try (Jedis jedis = RedisServers.jedis(node)) {
                // this connection and the one the pool keeps
                assertEquals(2, jedis.clientList().split("\n").length);
            }
        }
    }

    @Test
    public void singleServer() {
        pipelined("pipe-single", RedisServers.single());
        RedisSessionlessCache cache = new RedisSessionlessCache("pipe-single");
        try (Jedis jedis = RedisServers.jedis(RedisServers.single())) {
            // Counts the server's clients before switching modes twenty times; allowing at most
            // two more shows that the switches do not pile up connections.
            long before = jedis.clientList().split("\n").length;
            for (int i = 0; i < 20; i++) {
                cache.pipelinedMode();
                cache.singleMode();
            }
            assertTrue(jedis.clientList().split("\n").length <= before + 2);
        }
    }

    @Test
    public void shards() {
        String url = RedisServers.sharded();
        pipelined("pipe-shard", url);
        for (String node : url.substring("shard://".length()).split(",")) {
            try (Jedis jedis = RedisServers.jedis(node)) {
                // Each shard holds at least one key, so the pipeline really wrote to every node.
                assertTrue(jedis.keys("pipe-shard*").size() > 0);
            }
        }
    }

    @Test
    public void cluster() throws Exception {
        String url = RedisServers.cluster();
        pipelined("pipe-cluster", url);
        for (String node : url.substring("cluster://".length()).split(",")) {
            try (Jedis jedis = RedisServers.jedis(node)) {
                assertTrue(jedis.keys("pipe-cluster*").size() > 0);
            }
        }
    }

    @Test
    public void severalServersRoutedByKey() {
        String other = "127.0.0.1:" + RedisServers.start();
        pipelined("pipe-multi", "multi://" + RedisServers.single() + ";" + other);
        for (String node : new String[]{RedisServers.single(), other}) {
            try (Jedis jedis = RedisServers.jedis(node)) {
                assertTrue(jedis.keys("pipe-multi*").size() > 0);
            }
        }
    }
}
