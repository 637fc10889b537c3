/*
 * Exercises the Redis-backed sessionless cache, checking results through the cache API and, for
 * TTLs and raw contents, by reading keys straight from the server with a Jedis client. Tests cover
 * strings, hashes, lists, sets, counters and byte values, expiry, the Lua and non-Lua write paths,
 * eval gating, the error codes given to Redis failures, the no-trace variant and a timer that
 * restores expiry. A test that needs a setting puts it in a system property before building a
 * cache and clears it in a finally block, so other tests run with defaults. Each test uses its own
 * key prefix.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.RedisServers;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisSessionlessCacheTest {

    @BeforeClass
    public static void redis() {
        // Runs once before all tests; the host:port string it returns is dropped here and fetched
        // again in jedis().
        RedisServers.single();
    }

    /**
     * A direct connection to the address from RedisServers.single(), where the assertions expect
     * the caches' writes to be; each caller closes it with try-with-resources.
     */
    private static Jedis jedis() {
        return RedisServers.jedis(RedisServers.single());
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void factoryCacheStoresStringsHashesListsSetsCountersAndBytes() {
        // Each step below reads the state that earlier steps left in the same keys, so their order
        // matters.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        cache.put("s:k1", "v1");
        cache.put("s:k2", "v2", 100);
        assertEquals("v1", cache.get("s:k1"));
        assertTrue(cache.contains("s:k2"));
        assertEquals(new HashSet<>(Arrays.asList("s:k1", "s:k2")), new HashSet<>(cache.getKeysWithPrefix("s:")));
        cache.remove(new String[]{"s:k1", "s:k2"});
        assertFalse(cache.contains("s:k1"));

        Map<String, String> map = new HashMap<>();
        map.put("a1", "1");
        map.put("b1", "2");
        cache.put("s:type", map);
        // Adds field a2 to the hash that already holds a1 and b1, so the counts below are three.
        cache.put("s:type", "a2", "3");
        assertEquals("3", cache.get("s:type", "a2"));
        // A missing field gives null in its place, so the list keeps the order and length of the
        // requested fields.
        assertEquals(Arrays.asList("1", null), cache.get("s:type", new String[]{"a1", "x"}));
        assertEquals(3, cache.getAll("s:type").size());
        assertEquals(3, cache.getKeys("s:type").size());
        assertEquals(new HashSet<>(Arrays.asList("a1", "a2")), new HashSet<>(cache.getKeysWithPrefix("s:type", "a")));
        cache.remove("s:type", "a1");
        cache.remove("s:type", new String[]{"a2"});
        assertFalse(cache.contains("s:type", "a2"));
        assertTrue(cache.contains("s:type", "b1"));
        cache.removeType("s:type");
        assertTrue(cache.getAll("s:type").isEmpty());

        assertEquals(3, cache.addList("s:list", new String[]{"a", "b", "c"}));
        // Inserting at index 1 puts x and y before b, giving a, x, y, b, c; the return value is
        // the number inserted.
        assertEquals(2, cache.insertList("s:list", 1, new String[]{"x", "y"}));
        cache.setListObject("s:list", 0, "A");
        assertArrayEquals(new String[]{"A", "x", "y", "b", "c"}, cache.getList("s:list"));
        // From A, x, y, b, c the arguments 2, 2 give y and b, so the second number is a count, not
        // an end index.
        assertArrayEquals(new String[]{"y", "b"}, cache.getList("s:list", 2, 2));
        assertEquals("b", cache.getListObject("s:list", 3));
        // Drops x and y, leaving A, b, c; the next call removes A.
        cache.removeListObjects("s:list", 1, 2);
        cache.removeListObject("s:list", 0);
        assertArrayEquals(new String[]{"b", "c"}, cache.getList("s:list"));
        assertEquals(2, cache.getListLength("s:list"));
        assertEquals(1, cache.resetList("s:list", new String[]{"z"}, 100));
        assertArrayEquals(new String[]{"z"}, cache.getList("s:list"));
        // v occurs twice, so this checks that insertion goes by position: x lands at index 2,
        // before the second v.
        cache.addList("s:dup", new String[]{"v", "w", "v"});
        cache.insertList("s:dup", 2, new String[]{"x"});
        assertArrayEquals(new String[]{"v", "w", "x", "v"}, cache.getList("s:dup"));

        // Returns the members actually added; the repeated a counts once.
        assertEquals(2, cache.addToSet("s:set", new String[]{"a", "b", "a"}));
        cache.removeSetValues("s:set", new String[]{"a"});
        assertEquals(1, cache.getSetLength("s:set"));
        assertArrayEquals(new String[]{"b"}, cache.getSetValues("s:set"));

        // A missing counter starts at 0: inc gives 1, inc with 100 still adds one (2), incrBy 5
        // gives 7, and each decr takes one off (6, then 5).
        assertEquals(1, cache.inc("s:n"));
        assertEquals(2, cache.inc("s:n", 100));
        assertEquals(7, cache.incrBy("s:n", 5));
        assertEquals(6, cache.decr("s:n"));
        assertEquals(5, cache.decr("s:n", 100));

        cache.put("s:bytes", bytes("v"));
        assertArrayEquals(bytes("v"), cache.getByteValue("s:bytes"));
        cache.put(bytes("s:b2"), bytes("w"), 100);
        assertArrayEquals(bytes("w"), cache.get(bytes("s:b2")));
        cache.remove(bytes("s:b2"));
        assertNull(cache.get(bytes("s:b2")));
        cache.hset("s:bh", bytes("f1"), bytes("1"));
        cache.hmset("s:bh", Collections.singletonMap(bytes("f2"), bytes("2")), 100);
        assertArrayEquals(bytes("1"), cache.hget("s:bh", bytes("f1")));
        assertEquals(2, cache.hgetAll("s:bh").size());
        assertArrayEquals(bytes("2"), cache.hmget("s:bh", bytes("f2")).get(0));
    }

    @Test
    public void writesExpireAfterTheirTimeout() {
        // The constructor argument names the cache; the error and timer tests use such a name to
        // set that cache's server address through CacheConfigKeys.
        DistributeSessionlessCache cache = new RedisSessionlessCache("expire");
        // A write without a timeout still gets a TTL, at most an hour as asserted below.
        cache.put("e:default", "v");
        // A timeout of 0 leaves the key without expiry, so its TTL reads -1.
        cache.put("e:forever", "v", 0);
        // The timeout of a hash-field write lands on the whole hash key.
        cache.put("e:type", "k", "v", 50);
        cache.put("e:later", "v", 1000);
        cache.expireAfter("e:later", 2, TimeUnit.MINUTES);
        cache.put("e:now", "v", 1000);
        // Cuts the 1000-second TTL down to 30 seconds at once.
        cache.expireAfterImmediateEffect("e:now", 30, TimeUnit.SECONDS);
        try (Jedis jedis = jedis()) {
            // TTL is in seconds; the lower bounds leave room for time passing between write and
            // check.
            assertTrue(jedis.ttl("e:default") > 3000 && jedis.ttl("e:default") <= 3600);
            assertEquals(-1L, (long) jedis.ttl("e:forever"));
            assertTrue(jedis.ttl("e:type") > 40 && jedis.ttl("e:type") <= 50);
            assertTrue(jedis.ttl("e:now") > 20 && jedis.ttl("e:now") <= 30);
        }
    }

    @Test
    public void luaAndNonLuaPathsWriteTheSameData() {
        DistributeSessionlessCache lua = new RedisSessionlessCache("lua");
        // The flag is set only while the plain cache is built and is cleared before any write, so
        // the test relies on it being read at construction; the lua cache, built earlier, keeps
        // the Lua path.
        System.setProperty("redis.notLua", "true");
        DistributeSessionlessCache plain;
        try {
            plain = new RedisSessionlessCache("plain");
        } finally {
            System.clearProperty("redis.notLua");
        }
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        for (String prefix : new String[]{"lua", "plain"}) {
            DistributeSessionlessCache cache = prefix.equals("lua") ? lua : plain;
            cache.put(prefix + ":map", map, 100);
            cache.put(prefix + ":map", "c", "3", 100);
            cache.put(prefix + ":forever", map, 0);
            assertEquals(2, cache.resetList(prefix + ":list", new String[]{"x", "y"}, 100));
        }
        // Only the Lua cache takes this 10000-element reset, and every element must arrive.
        String[] many = new String[10000];
        Arrays.fill(many, "m");
        assertEquals(many.length, lua.resetList("lua:many", many, 100));
        assertEquals(many.length, lua.getListLength("lua:many"));
        try (Jedis jedis = jedis()) {
            // Both paths must leave the same hash: a and b from the map plus c from the field
            // write.
            assertEquals(jedis.hgetAll("plain:map"), jedis.hgetAll("lua:map"));
            assertEquals(3, jedis.hgetAll("lua:map").size());
            for (String key : new String[]{"lua:forever", "plain:forever"}) {
                assertEquals(map, jedis.hgetAll(key));
                assertEquals(-1L, (long) jedis.ttl(key));
            }
            assertEquals(jedis.lrange("plain:list", 0, -1), jedis.lrange("lua:list", 0, -1));
            for (String key : new String[]{"lua:map", "plain:map", "lua:list", "plain:list"}) {
                assertTrue(key, jedis.ttl(key) > 90 && jedis.ttl(key) <= 100);
            }
        }
    }

    @Test
    public void evalRunsUnlessForbidden() {
        DistributeSessionlessCache cache = new RedisSessionlessCache("eval");
        // On a fresh key the script's incr returns 1, which arrives as a Long.
        assertEquals(1L, cache.eval("return redis.call('incr', KEYS[1])", "eval:n", Collections.<String>emptyList()));
        // With redisCache.eval.enable set to "true", eval is expected to fail with redisWrite
        // instead of returning.
        System.setProperty("redisCache.eval.enable", "true");
        try {
            cache.eval("return 1", "eval:n", Collections.<String>emptyList());
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.redisWrite, e.getErrorCode());
        } finally {
            System.clearProperty("redisCache.eval.enable");
        }
    }

    @Test
    public void redisErrorsBecomeKDExceptionsWithTheirCode() {
        DistributeSessionlessCache cache = new RedisSessionlessCache("errors");
        cache.addList("err:list", new String[]{"a"});
        try {
            // GET on a list key makes Redis reply with a wrong-type error, which arrives as
            // jedisDataException.
            cache.get("err:list");
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.jedisDataException, e.getErrorCode());
        }
        try {
            // Index 5 lies past the end of the one-element list; this is reported as otherUnknow,
            // not as a Redis data error.
            cache.insertList("err:list", 5, new String[]{"b"});
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.otherUnknow, e.getErrorCode());
        }
        // Points the cache named down at a port from RedisServers.freePort() through its config
        // key; the first read must fail with redisNotAvailable.
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey("down"), "127.0.0.1:" + RedisServers.freePort());
        try {
            new RedisSessionlessCache("down").get("k");
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.redisNotAvailable, e.getErrorCode());
        } finally {
            System.clearProperty(CacheConfigKeys.getSessionlessConfigKey("down"));
        }
    }

    @Test
    public void noTraceCacheDoesTheSameOperations() {
        RedisSessionlessNoTraceCache cache = new RedisSessionlessNoTraceCache("notrace");
        cache.put("nt:k", "v", 100);
        assertEquals("v", cache.get("nt:k"));
        cache.put("nt:type", Collections.singletonMap("a", "1"));
        cache.put("nt:type", "b", "2");
        assertEquals(2, cache.getAll("nt:type").size());
        assertEquals(2, cache.addList("nt:list", new String[]{"x", "y"}));
        assertEquals(1, cache.resetList("nt:list", new String[]{"z"}, 100));
        assertArrayEquals(new String[]{"z"}, cache.getList("nt:list"));
        cache.addList("nt:dup", new String[]{"v", "w", "v"});
        cache.insertList("nt:dup", 2, new String[]{"x"});
        assertArrayEquals(new String[]{"v", "w", "x", "v"}, cache.getList("nt:dup"));
        assertEquals(1, cache.addToSet("nt:set", new String[]{"s"}));
        assertEquals(3, cache.incrBy("nt:n", 3));
        cache.put("nt:bytes", bytes("b"));
        assertArrayEquals(bytes("b"), cache.getByteValue("nt:bytes"));
        // Only nt:k starts with the prefix nt:k; nt:type and the other keys do not.
        assertEquals(Arrays.asList("nt:k"), cache.getKeysWithPrefix("nt:k"));
        cache.remove(new String[]{"nt:k", "nt:type"});
        assertFalse(cache.contains("nt:k"));
        try (Jedis jedis = jedis()) {
            assertTrue(jedis.ttl("nt:list") > 90);
        }
    }

    @Test
    public void timerRefreshesTheExpiryOfTouchedKeys() throws Exception {
        // Reaches the same server under the host name localhost, using the port part of single()'s
        // host:port string.
        String url = "localhost:" + RedisServers.single().split(":")[1];
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey("timer"), url);
        System.setProperty("redis.notLua", "true");
        try {
            DistributeSessionlessCache cache = new RedisSessionlessCache("timer");
            cache.put("timer:type", "k", "v", 1000);
            try (Jedis jedis = jedis()) {
                // Strips the TTL the write set; the loop waits up to 150 × 100 ms = 15 s for one
                // to return, and over 900 seconds means it was restored near the 1000 written.
                jedis.persist("timer:type");
                for (int i = 0; i < 150 && jedis.ttl("timer:type") == -1; i++) {
                    Thread.sleep(100);
                }
                assertTrue(jedis.ttl("timer:type") > 900);
            }
        } finally {
            System.clearProperty("redis.notLua");
            System.clearProperty(CacheConfigKeys.getSessionlessConfigKey("timer"));
        }
    }
}
