/*
 * Configures an Ehcache cache that keeps its entries on disk. The cache manager comes from
 * EhcacheFactory, called with the region and store type, so it can carry a persistence directory.
 * The configuration gives the cache a disk pool of maxMemSize megabytes, with String keys and
 * String values.
 */
package kd.bos.cache.ehcache;

import kd.bos.cache.EhcacheStoreType;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;

class CacheDiskStrategy extends CacheBuilderStrategy {
    String region;
    int maxHeapSize;
    EhcacheStoreType storeType;

    CacheDiskStrategy(String region, BuilderConfig config) {
        this.region = region;
        this.maxHeapSize = config.maxMemSize;
        this.storeType = config.storeType;
    }

    @Override
    CacheManager createCacheManager() {
        return EhcacheFactory.getCacheManager(region, storeType);
    }

    @Override
    <K, V> CacheConfigurationBuilder<K, V> createCacheConfigurationBuilder() {
        // Although the field is called maxHeapSize, the pool here is disk only, with no heap tier;
        // for example, maxMemSize 50 gives a 50 MB disk tier.
        ResourcePoolsBuilder builder = ResourcePoolsBuilder.newResourcePoolsBuilder().disk(maxHeapSize, MemoryUnit.MB);
        // The unchecked cast types the builder as K and V, but the key and value classes
        // underneath are always String.
        return (CacheConfigurationBuilder<K, V>) CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, String.class, builder);
    }
}
