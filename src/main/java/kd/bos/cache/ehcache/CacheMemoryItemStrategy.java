/*
 * Builds an on-heap Ehcache configuration bounded by entry count. Each createCacheManager call
 * gets a new, already initialised manager without persistence, and the pool holds String keys
 * mapped to Object values.
 */
package kd.bos.cache.ehcache;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

class CacheMemoryItemStrategy extends CacheBuilderStrategy {
    private int maxItemSize;

    CacheMemoryItemStrategy(String region, BuilderConfig config) {
        this.maxItemSize = config.maxItemSize;
    }

    @Override
    CacheManager createCacheManager() {
        return EhcacheFactory.getCacheManager();
    }

    @Override
    CacheConfigurationBuilder<String, Object> createCacheConfigurationBuilder() {
        // heap(n) counts entries, not bytes; for example, maxItemSize 1000 keeps at most 1000
        // entries before eviction.
        ResourcePoolsBuilder builder = ResourcePoolsBuilder.heap(maxItemSize);
        return CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Object.class, builder);
    }
}
