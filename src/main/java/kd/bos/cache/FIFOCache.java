/*
 * Queue contract per key: push one or several values, pop one value or n values.
 */
package kd.bos.cache;

/**
 * 先进先出缓存
 */
public interface FIFOCache {
    void push(String key, String value);

    void push(String key, String... values);

    String pop(String key);

    String[] pop(String key, int n);
}
