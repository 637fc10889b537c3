/*
 * Process-wide singleton that hands out caches: one lazily built distributed sessionless cache,
 * and one local cache per region kept in a concurrent map. Local caches are created on their first
 * request and reused afterwards, while the $-prefixed lookup only reads existing ones and never
 * creates any.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.ehcache.EhcacheSessionlessCache;
import kd.bos.cache.ehcache.LocalSessionCacheRegionManger;
import kd.bos.cache.redis.XCacheWhiteListCacheWrapper;

/**
 * 缓存工厂
 */
public class CacheFactory {
    private static final CacheFactory COMMON_FACTORY = new CacheFactory();

    private final Map<String, EhcacheSessionlessCache> localCaches = new ConcurrentHashMap<>();
    /**
     * Volatile so the double-checked lock in getDistributeSessionlessCache publishes a fully
     * constructed wrapper to other threads.
     */
    private volatile DistributeSessionlessCache distributeSessionlessCache;

    public static CacheFactory getCommonCacheFactory() {
        return COMMON_FACTORY;
    }

    /**
     * 默认分区的分布式缓存，白名单内的 key 在启用时放入 XCache
     */
    public DistributeSessionlessCache getDistributeSessionlessCache() {
        if (distributeSessionlessCache == null) {
            synchronized (this) {
                if (distributeSessionlessCache == null) {
                    distributeSessionlessCache = new XCacheWhiteListCacheWrapper(null);
                }
            }
        }
        return distributeSessionlessCache;
    }

    /**
     * 分区的本地缓存，每个分区一个
     */
    public LocalSessionCacheRegionManger getLocalMemoryCache(String region) {
        // computeIfAbsent builds at most one EhcacheSessionlessCache per region name even under
        // concurrent calls, passing the region to its constructor; a null region throws
        // NullPointerException, since ConcurrentHashMap rejects null keys.
        return localCaches.computeIfAbsent(region, EhcacheSessionlessCache::new);
    }

    /**
     * 广播用：分区下已存在的类型缓存，不存在时返回 null
     */
    public LocalMemoryCache $getLocalMemoryCache(String region, String type) {
        EhcacheSessionlessCache cache = localCaches.get(region);
        return cache == null ? null : cache.getCache(type);
    }
}
