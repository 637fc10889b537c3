package kd.bos.cache.ehcache.valueholder;

/**
 * ValueHolder is used to save value into cache and read value from cache.
 */
public interface ValueHolder {
    /**
     * get truth value interface
     * @param value saved in cache
     * @return truth value
     */
    Object originValue(Object value);

    /**
     * save value real value interface
     * @param value real value
     * @return cache value
     */
    Object holdValue(Object value);
}
