/*
 * Checks the Redis session cache and a Redis FIFO queue on the single test server. The session
 * cache keeps one hash per session under Session-<id>, plus a registry of session ids and account
 * ids that is handed out one bucket per call. Pops from the FIFO queue return items in push order.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.cache.RedisServers;
import kd.bos.cache.fifo.RedisFIFOCache;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisSessionableCacheTest {

    @BeforeClass
    public static void redis() {
        RedisServers.single();
    }

    @Test
    public void sessionHashesArePerSession() {
        RedisSessionableCache cache = new RedisSessionableCache();
        Map<String, String> map = new HashMap<>();
        map.put("p1", "1");
        map.put("p2", "2");
        cache.put("sess-a", "k", "v");
        cache.put("sess-a", map);
        cache.put("sess-b", "k", "other");

        assertEquals("v", cache.get("sess-a", "k"));
        assertEquals("other", cache.get("sess-b", "k"));
        assertEquals(3, cache.getAll("sess-a").size());
        // The missing field x comes back as null in its place.
        assertEquals(Arrays.asList("v", null), cache.get("sess-a", new String[]{"k", "x"}));
        assertEquals(new HashSet<>(Arrays.asList("p1", "p2")), new HashSet<>(cache.getKeysWithPrefix("sess-a", "p")));
        assertEquals(3, cache.getKeys("sess-a").size());
        cache.remove("sess-a", new String[]{"p1"});
        cache.remove("sess-a", "p2");
        assertFalse(cache.contains("sess-a", "p2"));
        assertTrue(cache.contains("sess-a", "k"));
        // expireAfter puts a Redis TTL of about 60 seconds on the session's hash key, checked
        // directly as more than 50.
        cache.expireAfter("sess-a", 60);
        try (Jedis jedis = RedisServers.jedis(RedisServers.single())) {
            assertTrue(jedis.ttl("Session-sess-a") > 50);
        }
        cache.remove("sess-b");
        assertTrue(cache.getAll("sess-b").isEmpty());
    }

    @Test
    public void sessionRegistrySpreadsOverTheBuckets() {
        System.setProperty("session.timeout", "0");
        try {
            RedisSessionableCache cache = new RedisSessionableCache();
            Map<String, String> sessions = new HashMap<>();
            for (int i = 0; i < 40; i++) {
                // Each id is "registry" followed by two digits of i and two of i mod 24 (i = 30
                // gives registry3006); registry4035 makes a forty-first.
                sessions.put(String.format("registry%02d%02d", i, i % 24), "account" + i);
            }
            sessions.put("registry4035", "account40");
            sessions.forEach(cache::addSessionId);
            cache.put("registry0000", "k", "v");

            // registry0000 has data written and exists; registry0101 was only registered and does
            // not.
            assertTrue(cache.existsSession("registry0000"));
            assertFalse(cache.existsSession("registry0101"));
            assertTrue(cache.getSessionIds().containsAll(sessions.keySet()));
            int count = cache.getSessionCount();
            // At least 41, since other sessions may be registered on the shared server.
            assertTrue(count >= sessions.size());

            Map<String, String> seen = new HashMap<>();
            Map<String, Integer> perBucket = new HashMap<>();
            // One bucket per call, sessionSplits calls in all. Filtered to this test's ids, the
            // buckets must add up to the registered map, and more than four of them must be
            // non-empty.
            for (int i = 0; i < RedisSessionableCache.sessionSplits; i++) {
                Map<String, String> part = cache.getPartSessionIdsWithAccountId();
                part.keySet().retainAll(sessions.keySet());
                perBucket.put("bucket" + i, part.size());
                seen.putAll(part);
            }
            assertEquals(sessions, seen);
            assertTrue(perBucket.values().stream().filter(n -> n > 0).count() > 4);

            cache.removeSessionId("registry0000", "registry0101");
            // Removing two ids lowers the count by exactly two.
            assertEquals(count - 2, cache.getSessionCount());
        } finally {
            System.clearProperty("session.timeout");
        }
    }

    @Test
    public void fifoCachePopsInPushOrder() {
        RedisFIFOCache cache = new RedisFIFOCache();
        cache.push("queue", "a");
        cache.push("queue", "b", "c", "d");
        assertEquals("a", cache.pop("queue"));
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(cache.pop("queue", 2)));
        // A pop with a count returns at most that many: asking for 5 with one item left yields
        // one, and an empty queue yields an empty array.
        assertEquals(Collections.singletonList("d"), Arrays.asList(cache.pop("queue", 5)));
        assertEquals(0, cache.pop("queue", 1).length);
    }
}
