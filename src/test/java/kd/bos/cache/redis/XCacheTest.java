/*
 * Tests a wrapper that sends each key either to a second server, called XCache here, or to the
 * shared Redis, based on the system properties xcache.enable, xcache.whitelist and xcache.url, and
 * checks which caches refuse pipelined mode. The properties are set after the wrapper is built and
 * still change where later calls go; @After clears all three.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import kd.bos.cache.RedisServers;
import kd.bos.exception.KDException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class XCacheTest {
    private static String xcacheUrl;

    @BeforeClass
    public static void servers() {
        RedisServers.single();
        // Starts the second server for XCache; start() yields the port the URL is built from.
        xcacheUrl = "127.0.0.1:" + RedisServers.start();
    }

    @After
    public void clearProperties() {
        System.clearProperty("xcache.url");
        System.clearProperty("xcache.enable");
        System.clearProperty("xcache.whitelist");
    }

    @Test
    public void whiteListedKeysGoToXCacheAndTheRestToRedis() {
        XCacheWhiteListCacheWrapper cache = new XCacheWhiteListCacheWrapper("xc");
        System.setProperty("xcache.enable", "true");
        System.setProperty("xcache.whitelist", "x:");
        // x: is whitelisted but xcache.url is unset, so this write still lands in Redis.
        cache.put("x:k", "no-xcache-url");
        try (Jedis redis = RedisServers.jedis(RedisServers.single())) {
            assertEquals("no-xcache-url", redis.get("x:k"));
        }

        System.setProperty("xcache.url", xcacheUrl);
        // With the URL set, the same key now goes to XCache, while the earlier Redis copy stays as
        // it was.
        cache.put("x:k", "in-xcache");
        cache.put("x:type", "f", "1");
        cache.put("r:k2", "in-redis");
        try (Jedis xcache = RedisServers.jedis(xcacheUrl); Jedis redis = RedisServers.jedis(RedisServers.single())) {
            assertEquals("in-xcache", xcache.get("x:k"));
            assertEquals("no-xcache-url", redis.get("x:k"));
            assertEquals("1", xcache.hget("x:type", "f"));
            assertEquals("in-redis", redis.get("r:k2"));
            assertNull(xcache.get("r:k2"));
        }
        // Reads follow the same routing, so the XCache value comes back, not the older Redis one.
        assertEquals("in-xcache", cache.get("x:k"));
        assertEquals("1", cache.get("x:type", "f"));
        assertTrue(cache.isAvailable());
        cache.addList("x:list", new String[]{"v", "w", "v"});
        cache.insertList("x:list", 2, new String[]{"x", "y"});
        assertArrayEquals(new String[]{"v", "w", "x", "y", "v"}, cache.getList("x:list"));
        try {
            cache.removeListObjects("x:list", 1, 9);
            fail();
        } catch (KDException expected) {
            // the range runs past the end; what it covered is gone, and no placeholder is left
        }
        // Of v, w, x, y, v only index 0 is left.
        assertArrayEquals(new String[]{"v"}, cache.getList("x:list"));
        // x:type and x:list don't start with x:k, so only x:k is listed.
        assertEquals(new HashSet<>(Arrays.asList("x:k")), new HashSet<>(cache.getKeysWithPrefix("x:k")));

        // One call removes a whitelisted key and a Redis key alike.
        cache.remove(new String[]{"x:k", "r:k2"});
        assertFalse(cache.contains("x:k"));
        assertFalse(cache.contains("r:k2"));
    }

    @Test
    public void xcacheHasNoPipelinedMode() {
        System.setProperty("xcache.url", xcacheUrl);
        try {
            new XCacheSessionlessCache("xc").pipelinedMode();
            fail();
        } catch (UnsupportedOperationException expected) {
            // as written
        }
        XCacheWhiteListCacheWrapper cache = new XCacheWhiteListCacheWrapper("xc-all");
        System.setProperty("xcache.enable", "true");
        System.setProperty("xcache.whitelist", "*");
        try {
            cache.pipelinedMode();
            fail();
        } catch (UnsupportedOperationException expected) {
            // every key goes to XCache
        }
        System.setProperty("xcache.whitelist", "x:");
        // With only x: whitelisted the wrapper accepts pipelining; p:k is not whitelisted, and
        // syncAndReturn gives the single OK reply of the queued put.
        cache.pipelinedMode();
        cache.put("p:k", "v");
        assertEquals(Arrays.asList((Object) "OK"), cache.syncAndReturn());
        cache.singleMode();
    }
}
