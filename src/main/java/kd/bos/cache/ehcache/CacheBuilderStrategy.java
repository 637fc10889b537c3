/*
 * Picks the cache builder strategy for a region: a heap-size strategy when the system property
 * asks for it, else a disk or item-count strategy depending on the store type. The base methods
 * return null.
 */
package kd.bos.cache.ehcache;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;

class CacheBuilderStrategy {
    static CacheBuilderStrategy createBuilderStrategy(String region, BuilderConfig config) {
        // Defaults to "items", so without the property the store type decides.
        final String LIMIT_TYPE = System.getProperty("ehcache.limit.type", "items");
        if ("heap".equals(LIMIT_TYPE)) {
            return new CacheMemorySizeStrategy(region, config);
        }
        // Masks bit value 4 of the store type code: code 6 gives 6 & 4 = 4 and takes this branch,
        // while code 3 gives 0.
        if ((config.storeType.getCode() & 4) == 4) {
            return new CacheDiskStrategy(region, config);
        }
        return new CacheMemoryItemStrategy(region, config);
    }

    CacheManager createCacheManager() {
        return null;
    }

    <K, V> CacheConfigurationBuilder<K, V> createCacheConfigurationBuilder() {
        return null;
    }
}
