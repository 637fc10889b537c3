/*
 * Builds an on-heap Ehcache configuration bounded by memory size, for String keys and Object
 * values. Each createCacheManager call gets a new, initialised manager without persistence, and
 * the pool's byte limit comes from maxMemSize.
 */
package kd.bos.cache.ehcache;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;

class CacheMemorySizeStrategy extends CacheBuilderStrategy {
    private String region;
    private int maxMemSize;

    CacheMemorySizeStrategy(String region, BuilderConfig config) {
        this.region = region;
        maxMemSize = config.maxMemSize;
    }

    @Override
    CacheManager createCacheManager() {
        return EhcacheFactory.getCacheManager();
    }

    @Override
    CacheConfigurationBuilder<String, Object> createCacheConfigurationBuilder() {
        // The limit is in megabytes; for example, maxMemSize 64 gives a 64 MB heap pool. Ehcache
        // measures each stored object graph to enforce it, within the max-object-graph limit that
        // EhcacheFactory sets.
        ResourcePoolsBuilder builder = ResourcePoolsBuilder.newResourcePoolsBuilder().heap(maxMemSize, MemoryUnit.MB);
        return CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Object.class, builder);
    }
}
