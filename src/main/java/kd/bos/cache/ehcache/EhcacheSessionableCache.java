/*
 * Local per-session store backed by Ehcache. Each session id gets its own named cache inside a
 * single manager. That cache is created lazily on first access through any method and kept in
 * cacheMap. Entries live on heap, up to 100 MB per session, and expire after 10 hours without
 * access. Removing a session drops its cache from both the manager and the map.
 */
package kd.bos.cache.ehcache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.LocalSessionableCache;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;

public class EhcacheSessionableCache implements LocalSessionableCache {
    /**
     * Maps each session id to its cache. computeIfAbsent on this ConcurrentHashMap means
     * concurrent first uses of one id create only one cache.
     */
    private Map<String, Cache<String, Object>> cacheMap = new ConcurrentHashMap<>();
    /**
     * One manager per instance, created and initialised with the instance and without persistence.
     */
    private final CacheManager manager = EhcacheFactory.getCacheManager();




    private Cache<String, Object> getCache(String sessionId) {
        // Every accessor, including read-only ones like get, contains and getKeys, creates the
        // session's cache if it is absent.
        return cacheMap.computeIfAbsent(sessionId, key -> newCache(key));
    }

    private Cache<String, Object> newCache(String sessionId) {
        // The cache name equals the session id. The idle limit of 36000 seconds is 10 hours,
        // counted per entry and restarted each time that entry is accessed.
        return manager.createCache(sessionId, CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Object.class, ResourcePoolsBuilder.newResourcePoolsBuilder().heap(100L, MemoryUnit.MB))
                .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofSeconds(36000L)))
                .build());
    }

    @Override
    public void put(String sessionId, String key, Object value) {
        getCache(sessionId).put(key, value);
    }

    @Override
    public Object get(String sessionId, String key) {
        return getCache(sessionId).get(key);
    }

    @Override
    public void remove(String sessionId, String key) {
        getCache(sessionId).remove(key);
    }

    @Override
    public boolean contains(String sessionId, String key) {
        return getCache(sessionId).containsKey(key);
    }

    @Override
    public void remove(String sessionId) {
        // After both removals, the next access for this id builds a new, empty cache under the
        // same name.
        manager.removeCache(sessionId);
        cacheMap.remove(sessionId);

    }

    @Override
    public Map<String, Object> getAll(String sessionId) {
        HashMap<String, Object> map = new HashMap<>();
        // Copies each entry the iterator yields into a new HashMap, so later changes to the cache
        // do not affect the returned map.
        Iterator<Cache.Entry<String, Object>> iter = getCache(sessionId).iterator();
        while (iter.hasNext()) {
            Cache.Entry<String, Object> entry = iter.next();
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    @Override
    public List<Object> get(String sessionId, String[] keys) {
        Cache<String, Object> cache = getCache(sessionId);
        // The result keeps key order, with null for absent or expired keys; for example, keys [a,
        // b] with only b stored give [null, valueOfB].
        List<Object> result = new ArrayList<>(keys.length);
        for (int i = 0; i < keys.length; i++) {
            result.add(cache.get(keys[i]));
        }
        return result;
    }

    @Override
    public void expireAfter(String sessionId, int second) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void put(String sessionId, Map<String, Object> map) {
        Cache<String, Object> cache = getCache(sessionId);
        // Entries are put one at a time, not as one atomic batch, so a failure partway through
        // leaves the earlier entries stored.
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            cache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void remove(String sessionId, String[] keys) {
        Cache<String, Object> cache = getCache(sessionId);
        for (String key : keys) {
            cache.remove(key);
        }
    }

    @Override
    public List<String> getKeys(String sessionId) {
        // Lists the keys of whatever entries the cache iterator currently yields, for this session
        // only.
        ArrayList<String> list = new ArrayList<>(4);
        Cache<String, Object> cache = getCache(sessionId);
        Iterator<Cache.Entry<String, Object>> iter = cache.iterator();
        while (iter.hasNext()) {
            Cache.Entry<String, Object> entry = iter.next();
            list.add(entry.getKey());
        }
        return list;
    }

    @Override
    public List<String> getKeysWithPrefix(String sessionId, String prefix) {
        ArrayList<String> list = new ArrayList<>(4);
        Cache<String, Object> cache = getCache(sessionId);
        Iterator<Cache.Entry<String, Object>> iter = cache.iterator();
        while (iter.hasNext()) {
            Cache.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            // The prefix match is case-sensitive; for example, prefix "ab" matches "abc" but not
            // "Abc".
            if (key.startsWith(prefix)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }




}
