/*
 * Checks that a background check, run every 200 ms through redis.backendcheck.intervalms, gives an
 * expiry to a key written without one, keeps its value, and leaves alone a key that already
 * expires within an hour.
 */
package kd.bos.cache.redis.backendcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.RedisServers;
import kd.bos.cache.redis.RedisSessionlessCache;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisBackendCheckServiceTest {

    @Test
    public void keysWithoutExpiryGetOne() throws Exception {
        String url = "127.0.0.1:" + RedisServers.start();
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey("backend"), url);
        System.setProperty("redis.backendcheck.intervalms", "200");
        try {
            RedisSessionlessCache cache = new RedisSessionlessCache("backend");
            cache.put("forever", "v", 0);
            cache.put("hour", "v", 3600);
            try (Jedis jedis = RedisServers.jedis(url)) {
                // Polls up to 50 × 100 ms = 5 s for the TTL to appear; above 35000 seconds shows
                // it is far longer than an hour.
                for (int i = 0; i < 50 && jedis.ttl("forever") == -1; i++) {
                    Thread.sleep(100);
                }
                assertTrue(jedis.ttl("forever") > 35000);
                assertTrue(jedis.ttl("hour") <= 3600);
                assertEquals("v", jedis.get("forever"));
            }
        } finally {
            System.clearProperty("redis.backendcheck.intervalms");
            System.clearProperty(CacheConfigKeys.getSessionlessConfigKey("backend"));
        }
    }
}
