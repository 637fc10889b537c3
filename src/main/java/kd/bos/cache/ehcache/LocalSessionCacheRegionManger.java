/*
 * Declares a manager of local memory caches looked up by a type string, which is itself a
 * LocalMemoryCache and can create, replace, fetch, remove and tear down caches.
 */
package kd.bos.cache.ehcache;

import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.LocalMemoryCache;

public interface LocalSessionCacheRegionManger extends LocalMemoryCache {
    LocalMemoryCache createOrReplaceCache(String type, CacheConfigInfo cacheConfig);

    LocalMemoryCache getOrCreateCache(String type, CacheConfigInfo cacheConfig);

    LocalMemoryCache getOrCreateCache(String type);

    LocalMemoryCache getCache(String type);

    void removeType(String type);

    void destory();

    /**
     * Map values are typed as EhcacheSessionlessCacheWrapper, more specific than the
     * LocalMemoryCache that the lookup methods return.
     */
    Map<String, EhcacheSessionlessCacheWrapper> getCaches();
}
