/*
 * Contract for a session-free distributed cache offering plain string keys, string fields grouped
 * under a type name, lists, sets, counters, and byte-array keys and hash fields. Many timed
 * operations come in both a TimeUnit form and a seconds form; the default seconds overloads only
 * forward with TimeUnit.SECONDS, so implementers supply the TimeUnit version. Extending Cacheable
 * lets callers queue commands in pipelined mode.
 */
package kd.bos.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * session无关的分布式缓存
 * 不带时间单位的超时时间均为秒
 */
public interface DistributeSessionlessCache extends Cacheable {
    void put(String key, String value);

    void put(String key, String value, int timeout, TimeUnit timeUnit);

    /**
     * Example: put("k", "v", 60) forwards as put("k", "v", 60, TimeUnit.SECONDS).
     */
    default void put(String key, String value, int timeoutSeconds) {
        put(key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    String get(String key);

    /**
     * The overloads taking a type name pair with get(type, key), get(type, keys), getAll(type),
     * remove(type, ...) and removeType, which all address the same type argument.
     */
    void put(String type, Map<String, String> keyValues);

    void put(String type, Map<String, String> keyValues, int timeout, TimeUnit timeUnit);

    default void put(String type, Map<String, String> keyValues, int timeoutSeconds) {
        put(type, keyValues, timeoutSeconds, TimeUnit.SECONDS);
    }

    void put(String type, String key, String value);

    void put(String type, String key, String value, int timeout, TimeUnit timeUnit);

    default void put(String type, String key, String value, int timeoutSeconds) {
        put(type, key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    String get(String type, String key);

    List<String> get(String type, String[] keys);

    Map<String, String> getAll(String type);

    /**
     * Plain-key removals; fields under a type name go through remove(type, key) or removeType
     * instead.
     */
    void remove(String key);

    void remove(String[] keys);

    void remove(String type, String key);

    void remove(String type, String[] keys);

    void removeType(String type);

    boolean contains(String key);

    boolean contains(String type, String key);

    List<String> getKeys(String type);

    List<String> getKeysWithPrefix(String type, String prefix);

    List<String> getKeysWithPrefix(String prefix);

    /**
     * keyOrType accepts either a plain key or a type name through one parameter.
     */
    default void expireAfter(String keyOrType, int second) {
        expireAfter(keyOrType, second, TimeUnit.SECONDS);
    }

    void expireAfter(String keyOrType, int timeout, TimeUnit timeUnit);

    void expireAfterImmediateEffect(String keyOrType, int timeout, TimeUnit timeUnit);

    @Deprecated
    Object eval(String lua, String key, List<String> params);

    /**
     * The list methods take index and length as positions within the list stored at key, and
     * addList, resetList and insertList return an int from the implementation.
     */
    int addList(String key, String[] values);

    int addList(String key, String[] values, int timeout, TimeUnit timeUnit);

    default int addList(String key, String[] values, int timeoutSeconds) {
        return addList(key, values, timeoutSeconds, TimeUnit.SECONDS);
    }

    int resetList(String key, String[] values, int timeout, TimeUnit timeUnit);

    default int resetList(String key, String[] values, int timeoutSeconds) {
        return resetList(key, values, timeoutSeconds, TimeUnit.SECONDS);
    }

    int insertList(String key, int index, String[] values);

    String[] getList(String key);

    String[] getList(String key, int index, int length);

    void setListObject(String key, int index, String value);

    String getListObject(String key, int index);

    void removeListObject(String key, int index);

    void removeListObjects(String key, int index, int length);

    int getListLength(String key);

    int addToSet(String key, String[] values);

    int addToSet(String key, String[] values, int timeout, TimeUnit timeUnit);

    default int addToSet(String key, String[] values, int timeoutSeconds) {
        return addToSet(key, values, timeoutSeconds, TimeUnit.SECONDS);
    }

    void removeSetValues(String key, String[] values);

    int getSetLength(String key);

    String[] getSetValues(String key);

    long inc(String key);

    long inc(String key, int timeout, TimeUnit timeUnit);

    default long inc(String key, int timeoutSeconds) {
        return inc(key, timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Takes an int step but returns long, so the counter can grow past the int range.
     */
    long incrBy(String key, int amount);

    long decr(String key);

    long decr(String key, int timeout, TimeUnit timeUnit);

    default long decr(String key, int timeoutSeconds) {
        return decr(key, timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Unlike the string forms, byte-array puts have no TimeUnit overload; their bare int timeout
     * is the only way to bound their lifetime.
     */
    void put(byte[] key, byte[] value, int timeout);

    byte[] get(byte[] key);

    void remove(byte[] key);

    /**
     * A byte value stored under a String key is read back through getByteValue, because
     * get(String) returns String.
     */
    void put(String key, byte[] value);

    void put(String key, byte[] value, int timeoutSeconds);

    byte[] getByteValue(String key);

    /**
     * The hset, hmset, hget, hgetAll and hmget methods address byte-array fields inside the hash
     * stored at a String key.
     */
    void hset(String key, byte[] field, byte[] value);

    void hset(String key, byte[] field, byte[] value, int timeoutSeconds);

    void hmset(String key, Map<byte[], byte[]> hash);

    void hmset(String key, Map<byte[], byte[]> hash, int timeoutSeconds);

    byte[] hget(String key, byte[] field);

    Map<byte[], byte[]> hgetAll(String key);

    List<byte[]> hmget(String key, byte[]... fields);

    /**
     * Defaults to true, so an implementation that does not override it always reports itself
     * available.
     */
    default boolean isAvailable() {
        return true;
    }
}
