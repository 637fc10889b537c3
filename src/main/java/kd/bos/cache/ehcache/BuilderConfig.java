/*
 * Holds the size limits and store type used to pick a cache builder strategy.
 */
package kd.bos.cache.ehcache;

import kd.bos.cache.EhcacheStoreType;

class BuilderConfig {
    int maxItemSize;
    int maxMemSize;
    EhcacheStoreType storeType;


}
