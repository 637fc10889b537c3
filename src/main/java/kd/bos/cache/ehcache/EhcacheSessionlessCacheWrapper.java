/*
 * Wraps one Ehcache cache for a region and type, converting values through a ValueHolder on the
 * way in and out and sending a cluster notification after remove, removeMapFields and clear. The
 * owning EhcacheSessionlessCache may set the cache to null when the type is removed; each data
 * method shown then does nothing and returns null, false or an empty map. Manager methods delegate
 * to the owner, so any wrapper can reach its sibling types. setStatics counts entries for
 * monitoring.
 */
package kd.bos.cache.ehcache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalCacheMonitorInfo;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ehcache.valueholder.NormalValueHolder;
import kd.bos.cache.ehcache.valueholder.ValueHolder;
import kd.bos.cache.ehcache.valueholder.ValueHolderFactory;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import org.ehcache.Cache;
import org.ehcache.sizeof.SizeOf;
import org.ehcache.sizeof.impl.UnsafeSizeOf;

public class EhcacheSessionlessCacheWrapper
        implements LocalSessionCacheRegionManger {
    private static Log log = LogFactory.getLog(EhcacheSessionlessCacheWrapper.class);
    /**
     * Null after the owner removes this type; replaced when the type is created again.
     */
    protected Cache<String, Object> cache;

    private final EhcacheSessionlessCache ehcache;

    private String region;

    private String type;
    /**
     * Set by the owner right after construction; put and get must see the same value so stored
     * values are converted back the same way.
     */
    private EhcacheStoreType storeType = EhcacheStoreType.Heap;

    void setStoreType(EhcacheStoreType storeType) {
        this.storeType = storeType;
    }

    // store types with bit 4 set keep values as they are
    private ValueHolder getValueHolder() {
        // E.g. a code of 5 gives 5 & 4 = 4 and plain storage, while a code of 1 gives 0 and a
        // holder from ValueHolderFactory. A new holder is made on each call.
        if ((storeType.getCode() & 4) == 4) {
            return new NormalValueHolder();
        } else {
            return ValueHolderFactory.get();
        }
    }

    protected EhcacheSessionlessCacheWrapper(String region, String type, Cache<String, Object> cache, EhcacheSessionlessCache ehcache) {
        this.region = region;
        this.type = type;
        this.cache = cache;
        this.ehcache = ehcache;
    }

    protected void setCache(Cache<String, Object> cache) {
        this.cache = cache;
    }

    @Override
    public void put(String key, Object value) {
        // The trace span is opened before the null check, so a put on a removed cache is still
        // traced, though without the key tag.
        try (TraceSpan span = Tracer.create("LocalCache", "put")) {
            if (cache == null)
                return;
            span.addTag("key", key);
            cache.put(key, getValueHolder().holdValue(value));
        }
    }

    @Override
    public Object get(String key) {
        if (cache == null)
            return null;
        return getValueHolder().originValue(cache.get(key));
    }

    private void remove(String key) {
        if (cache == null)
            return;
        cache.remove(key);
    }

    @Override
    public void remove(String... keys) {
        for (String key : keys) {
            remove(key);
        }
        // The notification is sent even when the local cache is null, after the local removals.
        EhcacheMemoryCacheClusterNotify.notifySync("remove", region, type, keys);
    }

    @Override
    public void removeMapFields(String key, String... fields) {
        _removeMapFields(key, fields);
        EhcacheMemoryCacheClusterNotify.notifySync("removeMapFields", region, type, key, fields);
    }

    private void _removeMapFields(String key, String... fields) {
        if (cache == null)
            return;
        // Only a Map value is changed, by removing fields from the object originValue returns;
        // other values are left alone.
        Object o = getValueHolder().originValue(cache.get(key));
        if (o instanceof Map) {
            Map m = (Map) o;
            for (String field : fields) {
                m.remove(field);
            }
        }
    }

    @Override
    public boolean contains(String key) {
        if (cache == null)
            return false;
        // A key that is present but whose value comes back null is dropped and reported as absent.
        boolean isContainsKey = cache.containsKey(key);
        if (isContainsKey) {
            Object o = get(key);
            if (o == null) {
                cache.remove(key);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> get(String... keys) {
        if (cache == null)
            return Collections.emptyMap();
        HashMap<String, Object> map = new HashMap<>();
        for (String key : keys) {
            // Missing keys still appear in the result, with whatever originValue gives for a null
            // lookup.
            map.put(key, getValueHolder().originValue(cache.get(key)));
        }

        return map;
    }

    @Override
    public void destory() {
        // Tears down every cache of the owning region, not just this one.
        ehcache.destory();
    }

    @Override
    public LocalMemoryCache getOrCreateCache(String type) {
        return ehcache.getOrCreateCache(type);
    }

    @Override
    public LocalMemoryCache getCache(String type) {
        return ehcache.getCache(type);
    }

    @Override
    public void removeType(String type) {
        ehcache.removeType(type);
    }

    @Override
    public LocalMemoryCache getOrCreateCache(String type, CacheConfigInfo cacheConfig) {
        return ehcache.getOrCreateCache(type, cacheConfig);
    }

    @Override
    public LocalMemoryCache createOrReplaceCache(String type, CacheConfigInfo cacheConfig) {
        return ehcache.createOrReplaceCache(type, cacheConfig);
    }

    @Override
    public void clear() {
        if (cache != null)
            cache.clear();
        EhcacheMemoryCacheClusterNotify.notifySync("clear", region, type);
    }

    /**
     * Same as clear but sends no cluster notification.
     */
    public void clearWithOutNotify() {
        if (cache != null)
            cache.clear();
    }

    @Override
    public Map<String, EhcacheSessionlessCacheWrapper> getCaches() {
        // Always null: only the owner tracks a set of caches.
        return null;
    }

    SizeOf sizeof = new UnsafeSizeOf();

    public void setStatics(LocalCacheMonitorInfo cmonitor) {
        AtomicInteger counts = new AtomicInteger(0);
        AtomicLong keySize = new AtomicLong(0);
        AtomicLong valueSize = new AtomicLong(0);
        // Deep sizes are measured only while Instance.isPausedServiceByMonitor() is true;
        // otherwise each entry adds 1, so with 3 entries both sizes equal the count, 3.
        cache.forEach(entry -> {
            counts.incrementAndGet();
            if (Instance.isPausedServiceByMonitor()) {
                keySize.addAndGet(sizeof.deepSizeOf(entry.getKey()));
                valueSize.addAndGet(sizeof.deepSizeOf(entry.getValue()));
            } else {
                keySize.addAndGet(1);
                valueSize.addAndGet(1);
            }
        });
        log.info("Ehcache region:{},type:{},count:{},valuesize:{}.", region, type, counts.get(), valueSize.get());
        cmonitor.setCounts(counts.get());
        cmonitor.setKeysize(keySize.get());
        cmonitor.setValuesize(valueSize.get());
    }
}
