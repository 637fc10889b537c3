/*
 * Starts a fresh Redis and points the "ha" region at it, with HA enabled and a 200 ms keepalive.
 * When the server stops, the cache must report itself unavailable and refuse reads with
 * redisNotAvailable. After a restart on the same port it must work again, and the no-trace cache
 * must read the same data.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.RedisServers;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

import org.junit.Test;

public class HaTest {

    @Test
    public void downRedisIsNotAvailableUntilItIsBack() throws Exception {
        int port = RedisServers.start();
        System.setProperty(CacheConfigKeys.getSessionlessConfigKey("ha"), "127.0.0.1:" + port);
        // A short keepalive lets the availability change be seen within the polling of
        // RedisServers.await.
        System.setProperty("ha.keepalive.interval.ms", "200");
        System.setProperty("ha.component.enable", "true");
        try {
            RedisSessionlessCache cache = new RedisSessionlessCache("ha");
            cache.put("ha:k", "v");
            assertTrue(cache.isAvailable());

            RedisServers.stop(port);
            RedisServers.await(() -> !cache.isAvailable());
            try {
                cache.get("ha:k");
                fail();
            } catch (KDException e) {
                assertSame(BosErrorCode.redisNotAvailable, e.getErrorCode());
            }

            // Restarting on the same port means the configured address is valid again without any
            // change to the cache.
            RedisServers.start(port);
            RedisServers.await(cache::isAvailable);
            cache.put("ha:k", "back");
            assertEquals("back", cache.get("ha:k"));
            // A cache of another class for the same region sees the value written after recovery.
            assertFalse(new RedisSessionlessNoTraceCache("ha").get("ha:k").isEmpty());
        } finally {
            System.clearProperty("ha.component.enable");
            System.clearProperty(CacheConfigKeys.getSessionlessConfigKey("ha"));
        }
    }
}
