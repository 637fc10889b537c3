/*
 * Keeps one set of local Ehcache caches per region, one cache for each type, keyed by the region
 * name and the type joined with '-'. A static settings map, filled once from CacheConfig when the
 * class loads, holds limits for each configured region and its queues; createOrReplaceCache and
 * getOrCreateCache with a CacheConfigInfo add entries to it before a cache is built. getCache
 * finds a cache or builds it lazily under a lock, falling back from the "region-type" settings to
 * the bare region settings. It wraps the cache in an EhcacheSessionlessCacheWrapper kept in
 * cacheMap. The untyped data methods all act on the "default" type.
 */
package kd.bos.cache.ehcache;

import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ehcache.config.CacheConfig;
import kd.bos.cache.ehcache.config.RegionDef;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.expiry.ExpiryPolicy;

public class EhcacheSessionlessCache implements LocalSessionCacheRegionManger {
    private static Log log = LogFactory.getLog(EhcacheSessionlessCache.class);
    /**
     * Static, so every instance shares it; keys are either a bare region name or "region-name"
     * pairs, and entries added by one instance are seen by any other instance with the same
     * region.
     */
    private static Map<String, CacheProperties> configMap;

    public static final char REGIONTYPESPILTCHAR = '-';

    /**
     * Never null: a null region passed to the constructor leaves it empty, so inner region names
     * then start with '-'.
     */
    private String _region = "";
    private EhcacheStoreType storeType = EhcacheStoreType.Heap;

    public EhcacheSessionlessCache(String region) {
        if (region != null)
            this._region = region;
    }

    public EhcacheSessionlessCache(String region, EhcacheStoreType storeType) {
        this(region);
        this.storeType = storeType;
    }

    private static void initConfig() {
        // Each region is stored under its own name and each of its queues under "region-queue",
        // e.g. region "meta" with queue "form" gives keys "meta" and "meta-form". isTimeToLive
        // stays false here, so configured caches use idle expiry, and a later duplicate name
        // overwrites an earlier one.
        List<RegionDef> regionList = CacheConfig.get().getRegions();
        regionList.forEach((v) -> {
            CacheProperties cp = new CacheProperties();
            cp.timeout = v.getTimeout();
            cp.maxHeapSize = v.getMaxHeapSize();
            cp.maxItemSize = v.getMaxItemSize();
            cp.name = v.getName();
            configMap.put(cp.name, cp);

            v.getQueues().forEach((vt) -> {
                CacheProperties cpt = new CacheProperties();
                cpt.timeout = vt.getTimeout();
                cpt.maxHeapSize = vt.getMaxHeapSize();
                cpt.maxItemSize = vt.getMaxItemSize();
                cpt.name = vt.getName();
                configMap.put(cp.name + REGIONTYPESPILTCHAR + cpt.name, cpt);
            });
        });
    }

    private static class CacheProperties {
        private int timeout;
        private int maxHeapSize;
        private int maxItemSize;
        private String name;
        private boolean isTimeToLive = false;


        @Override
        public String toString() {
            return "name:" + name + ", timeout:" + timeout + ", maxHeapSize:" + maxHeapSize + ", maxItemSize:" + maxItemSize + ",isTimeToLive:" + isTimeToLive;
        }
    }

    /**
     * Per instance, keyed by inner region; a wrapper stays here after removeType with its cache
     * set to null, so it can be refilled later.
     */
    private ConcurrentHashMap<String, EhcacheSessionlessCacheWrapper> cacheMap = new ConcurrentHashMap<>();

    static {
        // configMap is created before initConfig runs, so it exists even if reading the config
        // fails; the error is only logged and the class still loads with whatever entries were
        // added.
        try {
            configMap = new ConcurrentHashMap<>();
            initConfig();
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Null or blank types map to "default": with region "app", a null type gives "app-default". A
     * non-blank type is used untrimmed.
     */
    private final String makeInnerRegion(String type) {
        if (type == null || type.trim().length() == 0)
            type = "default";
        return _region + REGIONTYPESPILTCHAR + type;
    }

    @Override
    public LocalMemoryCache createOrReplaceCache(String type, CacheConfigInfo cacheConfig) {
        // Removing first leaves any existing wrapper with a null cache, which makes getCache build
        // a new cache from the settings stored just below; callers holding the old wrapper then
        // see the new cache.
        innerRemoveCache(type);
        String region = makeInnerRegion(type);

        CacheProperties cp = new CacheProperties();
        cp.name = type;
        cp.timeout = cacheConfig.getTimeout();
        cp.maxHeapSize = cacheConfig.getMaxMemSize();
        cp.maxItemSize = cacheConfig.getMaxItemSize();
        cp.isTimeToLive = cacheConfig.isTimeToLive();
        configMap.put(region, cp);
        return getCache(type, true);
    }

    @Override
    public LocalMemoryCache getOrCreateCache(String type) {
        return getCache(type, true);
    }

    @Override
    public LocalMemoryCache getCache(String type) {
        return getCache(type, false);
    }

    /**
     * Double-checked: the unlocked read serves the common case, and the second read under the
     * cacheMap lock stops two threads building the same cache. With createIfNotExists false this
     * may return null or a wrapper whose cache is null.
     */
    private EhcacheSessionlessCacheWrapper getCache(String type, boolean createIfNotExists) {
        String region = makeInnerRegion(type);

        EhcacheSessionlessCacheWrapper cacheWrapper = cacheMap.get(region);
        if ((cacheWrapper == null || cacheWrapper.cache == null) && createIfNotExists) {
            synchronized (cacheMap) {
                cacheWrapper = cacheMap.get(region);
                if (cacheWrapper == null || cacheWrapper.cache == null) {
                    // Settings for the exact "region-type" key win; otherwise the bare region's
                    // settings apply to every type of that region.
                    CacheProperties cp = configMap.get(region);
                    if (cp == null) {
                        cp = configMap.get(_region);
                        if (cp == null)
                            throw new KDException(BosErrorCode.systemError, "not config cache region of " + _region + " , type of " + type);
                    }

                    // A zero or negative timeout is rejected here, so no cache is ever built with
                    // a non-positive expiry.
                    if (cp.timeout <= 0)
                        throw new KDException(BosErrorCode.systemError, " cache config error , region of " + _region + " , type of " + type + ", config:" + cp);
                    Cache<String, Object> cache = newCache(region, cp.timeout, cp.maxHeapSize, cp.maxItemSize, cp.isTimeToLive);
                    // A wrapper left by innerRemoveCache is reused rather than replaced, keeping
                    // references held by callers valid.
                    if (cacheWrapper != null) {
                        cacheWrapper.setCache(cache);
                    } else {
                        cacheWrapper = new EhcacheSessionlessCacheWrapper(_region, type, cache, this);
                        cacheWrapper.setStoreType(this.storeType);
                        cacheMap.put(region, cacheWrapper);
                    }

                }
            }
        }
        return cacheWrapper;
    }

    private Cache<String, Object> newCache(String region, int timeout, int maxHeapSize, int maxItemSize, boolean timeToLive) {
        // A missing item limit falls back to the ehcache.limit.maxitems system property, 6000 if
        // unset; a non-numeric value makes parseInt throw.
        if (maxItemSize < 1) {
            maxItemSize = Integer.parseInt(System.getProperty("ehcache.limit.maxitems", "6000"));
        }
        BuilderConfig config = new BuilderConfig();
        config.maxItemSize = maxItemSize;
        config.maxMemSize = maxHeapSize;
        config.storeType = storeType;

        CacheBuilderStrategy cacheBuilderStrategy = CacheBuilderStrategy.createBuilderStrategy(region, config);

        CacheManager manager = cacheBuilderStrategy.createCacheManager();

        CacheConfigurationBuilder<String, Object> configBuilder = cacheBuilderStrategy.createCacheConfigurationBuilder();
        ExpiryPolicy<Object, Object> expiryPolicy;
        // Time-to-live expires an entry a fixed time after it is written; time-to-idle expires it
        // after that many seconds without access.
        if (timeToLive) {
            expiryPolicy = ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(timeout));
        } else {
            expiryPolicy = ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofSeconds(timeout));
        }
        Cache<String, Object> cache = manager.createCache(region,
                configBuilder.withExpiry(expiryPolicy).build());

        // When the property (spelled as here) is true, each creation logs a stack trace tagged
        // with the region name.
        if (Boolean.parseBoolean(System.getProperty("ehcahce.created.monitor.enable", "false")))
            log.warn("createlocalcache_trace", new Exception(region));
        return cache;
    }

    private void innerRemoveCache(String type) {
        String region = makeInnerRegion(type);
        // The wrapper is cleared and its cache nulled but left in cacheMap, so later calls through
        // it become no-ops until the type is created again.
        EhcacheSessionlessCacheWrapper cacheWrapper = cacheMap.get(region);
        if (cacheWrapper != null) {
            cacheWrapper.clear();
            cacheWrapper.setCache(null);
        }
        CacheManager manager = EhcacheFactory.getCacheManager();
        manager.removeCache(region);
    }

    @Override
    public void put(String key, Object value) {
        // Passing null targets the "default" type, creating it on first use from the region's
        // settings.
        getOrCreateCache(null).put(key, value);
    }

    @Override
    public Object get(String key) {
        return getOrCreateCache(null).get(key);
    }

    @Override
    public boolean contains(String key) {
        return getOrCreateCache(null).contains(key);
    }

    @Override
    public void removeType(String type) {
        innerRemoveCache(type);
    }

    @Override
    public Map<String, Object> get(String... keys) {
        return getOrCreateCache(null).get(keys);
    }

    @Override
    public void destory() {
        CacheManager manager = EhcacheFactory.getCacheManager();
        Iterator<Map.Entry<String, EhcacheSessionlessCacheWrapper>> iter = cacheMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, EhcacheSessionlessCacheWrapper> entry = iter.next();
            String region = entry.getKey();
            EhcacheSessionlessCacheWrapper cache = entry.getValue();
            cache.clear();
            manager.removeCache(region);
            iter.remove();
        }
    }

    @Override
    public void remove(String... keys) {
        getOrCreateCache(null).remove(keys);
    }

    @Override
    public void clear() {
        getOrCreateCache(null).clear();
    }

    @Override
    public LocalMemoryCache getOrCreateCache(String type, CacheConfigInfo cacheConfig) {
        // Settings are registered only when no live cache exists, so an existing cache keeps its
        // earlier settings; use createOrReplaceCache to change them. This lock is on the instance,
        // while getCache locks cacheMap.
        EhcacheSessionlessCacheWrapper cache = getCache(type, false);
        if (cache == null || cache.cache == null) {
            synchronized (this) {
                cache = getCache(type, false);
                if (cache == null || cache.cache == null) {
                    String region = makeInnerRegion(type);

                    CacheProperties cp = new CacheProperties();
                    cp.name = type;
                    cp.timeout = cacheConfig.getTimeout();
                    cp.maxHeapSize = cacheConfig.getMaxMemSize();
                    cp.maxItemSize = cacheConfig.getMaxItemSize();
                    cp.isTimeToLive = cacheConfig.isTimeToLive();
                    configMap.put(region, cp);
                    cache = getCache(type, true);
                }
            }
        }
        return cache;
    }

    @Override
    public void removeMapFields(String key, String... fields) {
        getOrCreateCache(null).removeMapFields(key, fields);
    }

    @Override
    public Map<String, EhcacheSessionlessCacheWrapper> getCaches() {
        // A read-only view that still reflects later additions and removals.
        return Collections.unmodifiableMap(cacheMap);
    }
}
