/*
 * Same operation names as DistributeSessionableCache, but held in process with Object values
 * instead of Strings: put, get, remove and list keys within one session, or remove and expire a
 * whole session by id.
 */
package kd.bos.cache;

import java.util.List;
import java.util.Map;

/**
 * 基于session的本地缓存
 */
public interface LocalSessionableCache {
    void put(String sessionId, String key, Object value);

    void put(String sessionId, Map<String, Object> map);

    Object get(String sessionId, String key);

    List<Object> get(String sessionId, String[] keys);

    Map<String, Object> getAll(String sessionId);

    void remove(String sessionId, String key);

    void remove(String sessionId, String[] keys);

    void remove(String sessionId);

    boolean contains(String sessionId, String key);

    void expireAfter(String sessionId, int second);

    List<String> getKeys(String sessionId);

    List<String> getKeysWithPrefix(String sessionId, String prefix);
}
