/*
 * In-process Object store by String key; varargs get and remove handle many keys, and
 * removeMapFields drops fields within one stored value.
 */
package kd.bos.cache;

import java.util.Map;

/**
 * 本地内存缓存
 */
public interface LocalMemoryCache {
    void put(String key, Object value);

    Object get(String key);

    Map<String, Object> get(String... keys);

    boolean contains(String key);

    void remove(String... keys);

    void removeMapFields(String key, String... fields);

    void clear();
}
