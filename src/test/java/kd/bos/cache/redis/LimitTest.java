/*
 * Checks the Redis cache limits. Per-region caps on single and collection value sizes are read
 * from redisCache.<region>.limit properties. Access count and total size are counted from
 * CacheLimiter.init, and CacheLimiter.end reports them. redisCache.limit.enable turns the checks
 * on or off. After each test every property is cleared and the counters kept in ThreadTruck are
 * set to null, so no count carries over.
 */
package kd.bos.cache.redis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.RedisServers;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.thread.ThreadTruck;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class LimitTest {

    @BeforeClass
    public static void redis() {
        RedisServers.single();
    }

    @After
    public void clear() {
        for (String key : new String[]{"redisCache.limit.enable", CacheLimiterConfig.MAX_COUNT, CacheLimiterConfig.MAX_TOTAL_SIZE,
                "redisCache.lim.limit.maxValueSize", "redisCache.lim.limit.maxCollectionValueSize"}) {
            System.clearProperty(key);
        }
        // Sets this thread's counters to null so the next test counts from nothing.
        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_COUNT, null);
        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_SIZE, null);
    }

    private static void assertThrows(ErrorCode code, Runnable r) {
        try {
            r.run();
            fail();
        } catch (KDException e) {
            assertSame(code, e.getErrorCode());
        }
    }

    @Test
    public void valuesOverTheRegionLimitsAreRefused() {
        System.setProperty("redisCache.lim.limit.maxValueSize", "10");
        System.setProperty("redisCache.lim.limit.maxCollectionValueSize", "20");
        RedisSessionlessCache cache = new RedisSessionlessCache("lim");
        // Exactly 10 characters is allowed under maxValueSize 10; the 11-character value below is
        // refused.
        cache.put("lim:ok", "0123456789");
        assertThrows(BosErrorCode.redisCacheOverMaxSize, () -> cache.put("lim:big", "0123456789a"));
        // A hash field write with a 10-character value is refused, unlike the plain 10-character
        // put above.
        assertThrows(BosErrorCode.redisCacheOverMaxSize, () -> cache.put("lim:type", "k", "0123456789"));
        // The three list values total 21 characters, over maxCollectionValueSize 20.
        assertThrows(BosErrorCode.redisCacheOverMaxSize, () -> cache.addList("lim:list", new String[]{"0123456789", "0123456789", "0"}));
        Map<String, String> map = new HashMap<>();
        map.put("k1", "0123456");
        map.put("k2", "0123456");
        map.put("k3", "0123456");
        // Three 7-character values already make 21, over the collection cap of 20.
        assertThrows(BosErrorCode.redisCacheOverMaxSize, () -> cache.put("lim:map", map));
        // A refused write stores nothing under its key.
        assertFalse(cache.contains("lim:big"));
        assertFalse(cache.contains("lim:map"));
        // The caps belong to region lim; the same 11-character value is accepted in region other.
        new RedisSessionlessCache("other").put("lim:other", "0123456789a");

        // Switching the global flag off lifts the region caps at once, on the same cache object.
        System.setProperty("redisCache.limit.enable", "false");
        cache.put("lim:big", "0123456789a");
        assertTrue(cache.contains("lim:big"));
    }

    @Test
    public void accessCountAndTotalSizeArePerThread() {
        System.setProperty("redisCache.limit.enable", "true");
        System.setProperty(CacheLimiterConfig.MAX_COUNT, "3");
        RedisSessionlessCache cache = new RedisSessionlessCache("count");
        // This read comes before CacheLimiter.init and is not counted; after init three reads
        // pass, and the fourth goes over the max count of 3.
        cache.get("count:k");
        CacheLimiter.init();
        cache.get("count:k");
        cache.get("count:k");
        cache.get("count:k");
        assertThrows(BosErrorCode.redisCacheOverMaxCount, () -> cache.get("count:k"));

        // Resets the properties and thread counters partway through, so the size check starts
        // fresh.
        clear();
        System.setProperty("redisCache.limit.enable", "true");
        System.setProperty(CacheLimiterConfig.MAX_TOTAL_SIZE, "15");
        CacheLimiter.init();
        cache.put("count:a", "0123456789");
        // After a 10-character write under a total cap of 15, a further 5-character write is
        // refused.
        assertThrows(BosErrorCode.redisCacheOverMaxTotalSize, () -> cache.put("count:b", "01234"));
    }

    @Test
    public void endWarnsPastTheThreshold() {
        System.setProperty("redisCache.limit.enable", "true");
        System.setProperty(CacheLimiterConfig.MAX_COUNT, "10");
        RedisSessionlessCache cache = new RedisSessionlessCache("warn");
        CacheLimiter.init();
        // With a max count of 10, seven reads stay below the warning level. end runs after them
        // and again after the eighth read, and the second report shows 8, so end does not reset
        // the count.
        for (int i = 0; i < 7; i++) {
            cache.get("warn:k");
        }
        assertFalse(warnings().contains("warning threshold"));
        cache.get("warn:k");
        assertTrue(warnings().contains("access count: 8, warning threshold: 8"));
    }

    private static String warnings() {
        // Captures System.err while CacheLimiter.end runs and restores it even if end throws, then
        // returns what was printed.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            CacheLimiter.end();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
