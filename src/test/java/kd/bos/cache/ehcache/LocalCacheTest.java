/*
 * Exercises the Ehcache-backed local caches: the factory's region cache and its typed sub-caches,
 * expiry by time to live or idle time, configuration lookup, heap and disk storage, size
 * statistics and the per-session cache. broadcast.sync is set for the whole class, so a broadcast
 * caused by a change finishes before the next assertion runs. The tests expect getOrCreateCache to
 * hand back the existing wrapper, even after removeType, while createOrReplaceCache starts empty.
 */
package kd.bos.cache.ehcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalCacheMonitorInfo;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ehcache.config.CacheConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalCacheTest {

    @BeforeClass
    public static void syncBroadcast() {
        // Set once before all tests and cleared once after them, not per test.
        System.setProperty("broadcast.sync", "true");
    }

    @AfterClass
    public static void clearProperties() {
        System.clearProperty("broadcast.sync");
    }

    /**
     * Builds a type config with maxItemSize fixed at 100. The timeout is in seconds, as the expiry
     * test's sleeps show, and timeToLive picks expiry counted from the write over expiry counted
     * from the last access.
     */
    private static CacheConfigInfo config(int timeout, int maxMemSize, boolean timeToLive) {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(timeout);
        info.setMaxItemSize(100);
        info.setMaxMemSize(maxMemSize);
        info.setTimeToLive(timeToLive);
        return info;
    }

    @Test
    public void regionCacheStoresReadsAndRemoves() {
        LocalSessionCacheRegionManger cache = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default");
        Map<String, String> map = new HashMap<>();
        map.put("f1", "a");
        map.put("f2", "b");
        cache.put("k1", "v1");
        cache.put("map", map);

        assertEquals("v1", cache.get("k1"));
        assertTrue(cache.contains("k1"));
        assertFalse(cache.contains("missing"));
        // The multi-key get returns an entry for every requested key; a missing key is mapped to
        // null rather than left out.
        Map<String, Object> values = cache.get("k1", "missing");
        assertEquals("v1", values.get("k1"));
        assertTrue(values.containsKey("missing"));
        assertNull(values.get("missing"));

        // Removing one field keeps the map under its key with the remaining field.
        cache.removeMapFields("map", "f1");
        assertEquals(Collections.singletonMap("f2", "b"), cache.get("map"));
        cache.remove("k1");
        assertFalse(cache.contains("k1"));
        // clear empties the whole region cache, so the map written above reads back null.
        cache.clear();
        assertNull(cache.get("map"));
    }

    @Test
    public void typedCachesAreCreatedReplacedAndRemoved() {
        LocalSessionCacheRegionManger cache = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default");
        LocalMemoryCache typed = cache.getOrCreateCache("typed");
        typed.put("k", "v");
        // getCache returns the same wrapper that getOrCreateCache built. The region's map holds it
        // as "default-typed": region and type joined by a hyphen.
        assertSame(typed, cache.getCache("typed"));
        assertTrue(cache.getCaches().containsKey("default-typed"));
        assertNull(cache.getCache("never-created"));

        // After removeType the old wrapper reads nothing, yet getOrCreateCache returns that same
        // object, which takes new writes again.
        cache.removeType("typed");
        assertNull(typed.get("k"));
        assertSame(typed, cache.getOrCreateCache("typed"));
        typed.put("k", "v2");
        assertEquals("v2", typed.get("k"));

        LocalMemoryCache configured = cache.getOrCreateCache("configured", config(60, 0, false));
        configured.put("k", "v");
        // An existing type keeps its first config: asking again with a 1-second time-to-live
        // config returns the same cache.
        assertSame(configured, cache.getOrCreateCache("configured", config(1, 0, true)));
        cache.removeType("configured");
        cache.getOrCreateCache("configured", config(60, 0, false)).put("k", "v3");
        // A write through the wrapper handed back after removeType shows up through the old
        // reference, because it is the same object.
        assertEquals("v3", configured.get("k"));
        LocalMemoryCache replaced = cache.createOrReplaceCache("configured", config(60, 0, false));
        // The replacement starts empty, although k was just written under this type.
        assertNull(replaced.get("k"));

        // destory removes every typed cache, which leaves the region's map empty.
        cache.destory();
        assertTrue(cache.getCaches().isEmpty());
    }

    @Test
    public void timeToLiveExpiresAfterWritingAndTimeToIdleAfterLastAccess() throws Exception {
        LocalSessionCacheRegionManger cache = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default");
        // Both caches time out after 2 seconds; ttl counts from the write, tti from the last read.
        LocalMemoryCache ttl = cache.createOrReplaceCache("ttl", config(2, 0, true));
        LocalMemoryCache tti = cache.createOrReplaceCache("tti", config(2, 0, false));
        ttl.put("k", "v");
        tti.put("k", "v");
        Thread.sleep(1200);
        // At about 1.2 s both values are present, and this tti read restarts its idle clock.
        assertEquals("v", ttl.get("k"));
        assertEquals("v", tti.get("k"));
        Thread.sleep(1200);
        // At about 2.4 s the ttl entry, written 2.4 s ago, is gone. The tti entry, last read 1.2 s
        // ago, survives, and this read restarts its clock again.
        assertNull(ttl.get("k"));
        assertEquals("v", tti.get("k"));
        Thread.sleep(2200);
        // After 2.2 s more with no access, the tti entry has idled out.
        assertNull(tti.get("k"));
    }

    @Test
    public void regionWithoutConfigThrows() {
        // A region with no configuration still yields a cache object; the systemError comes only
        // on first use.
        LocalSessionCacheRegionManger cache = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("no-such-region");
        try {
            cache.put("k", "v");
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.systemError, e.getErrorCode());
        }
        try {
            // Creating a typed cache in that region fails the same way, with systemError.
            cache.getOrCreateCache("t", config(0, 0, false));
            fail();
        } catch (KDException e) {
            assertSame(BosErrorCode.systemError, e.getErrorCode());
        }
    }

    @Test
    public void configPropertyOverridesTheResource() {
        assertEquals("default", CacheConfig.get().getRegions().get(0).getName());
        // A config XML in this JVM property replaces the bundled resource, whose first region is
        // "default".
        System.setProperty(CacheConfig.CACHE_CONFIG_IN_JVM,
                "<root><region name=\"r\" timeout=\"5\"><queue name=\"q\" timeout=\"7\" maxItemSize=\"9\"/></region></root>");
        try {
            CacheConfig config = CacheConfig.get();
            assertEquals("r", config.getRegions().get(0).getName());
            // The queue reports its own timeout of 7, not the region's 5.
            assertEquals(7, config.getRegions().get(0).getQueues().get(0).getTimeout());
            assertEquals(9, config.getRegions().get(0).getQueues().get(0).getMaxItemSize());
        } finally {
            System.clearProperty(CacheConfig.CACHE_CONFIG_IN_JVM);
        }
    }

    @Test
    public void heapLimitedCacheStoresValues() {
        // With ehcache.limit.type set to heap, a cache whose maxMemSize is 10 must still store and
        // return a small value.
        System.setProperty("ehcache.limit.type", "heap");
        try {
            LocalMemoryCache heap = CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default")
                    .createOrReplaceCache("heap", config(60, 10, false));
            heap.put("k", "v");
            assertEquals("v", heap.get("k"));
        } finally {
            System.clearProperty("ehcache.limit.type");
        }
    }

    @Test
    public void diskStoreKeepsValuesUnderTheDiskPath() throws Exception {
        String dir = Files.createTempDirectory("ehcache").toString();
        // The disk store path is read from this property; the check below expects a directory
        // named region-type inside it.
        System.setProperty("ehcache.diskstore.path", dir);
        try {
            // A disk-backed region cache built directly rather than through the factory.
            EhcacheSessionlessCache cache = new EhcacheSessionlessCache("default", EhcacheStoreType.Disk);
            LocalMemoryCache disk = cache.getOrCreateCache("disk", config(60, 10, false));
            disk.put("k", "v");
            assertEquals("v", disk.get("k"));
            assertTrue(new java.io.File(dir, "default-disk").isDirectory());
        } finally {
            System.clearProperty("ehcache.diskstore.path");
        }
    }

    @Test
    public void staticsCountTheTypedCache() {
        EhcacheSessionlessCacheWrapper cache = (EhcacheSessionlessCacheWrapper)
                CacheFactory.getCommonCacheFactory().getLocalMemoryCache("default").createOrReplaceCache("stat", config(60, 0, false));
        cache.put("a", "1");
        cache.put("b", "2");
        LocalCacheMonitorInfo info = new LocalCacheMonitorInfo();
        // With two one-character keys and two one-character values, the count, the key size and
        // the value size all come out as 2.
        cache.setStatics(info);
        assertEquals(2, info.getCounts());
        assertEquals(2, info.getKeysize());
        assertEquals(2, info.getValuesize());
        // With pausedServiceByMonitor set, both sizes come out above 2 for the same two entries.
        System.setProperty("pausedServiceByMonitor", "true");
        try {
            cache.setStatics(info);
            assertTrue(info.getKeysize() > 2);
            assertTrue(info.getValuesize() > 2);
        } finally {
            System.clearProperty("pausedServiceByMonitor");
        }
    }

    @Test
    public void sessionableCacheKeepsValuesPerSession() {
        // Each session id keeps its own map; s1 ends up with k, p1 and p2, three entries in all.
        EhcacheSessionableCache cache = new EhcacheSessionableCache();
        Map<String, Object> map = new HashMap<>();
        map.put("p1", 1);
        map.put("p2", 2);
        cache.put("s1", "k", "v");
        cache.put("s1", map);
        cache.put("s2", "k", "other");

        assertEquals("v", cache.get("s1", "k"));
        assertEquals("other", cache.get("s2", "k"));
        assertEquals(3, cache.getAll("s1").size());
        // A multi-key get returns values in request order, with null for the missing key x.
        assertEquals(Arrays.asList("v", null), cache.get("s1", new String[]{"k", "x"}));
        // The prefix search stays within s1. The result is sorted because the test does not rely
        // on its order.
        assertEquals(Arrays.asList("p1", "p2"), sorted(cache.getKeysWithPrefix("s1", "p")));
        assertEquals(3, cache.getKeys("s1").size());
        cache.remove("s1", new String[]{"p1", "p2"});
        cache.remove("s1", "k");
        assertFalse(cache.contains("s1", "k"));
        // Removing a whole session makes getAll return an empty map, not null.
        cache.remove("s2");
        assertNotNull(cache.getAll("s2"));
        assertTrue(cache.getAll("s2").isEmpty());
    }

    /**
     * Sorts the list in place and returns the same list.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        Collections.sort(list);
        return list;
    }
}
