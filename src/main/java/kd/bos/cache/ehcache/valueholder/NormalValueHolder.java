/*
 * Returns every value unchanged in both directions, so holding adds no wrapper and reading needs
 * no unwrapping.
 */
package kd.bos.cache.ehcache.valueholder;

/**
 * for origin value
 */
public class NormalValueHolder implements ValueHolder {
    @Override
    public Object originValue(Object value) {
        return value;
    }

    @Override
    public Object holdValue(Object value) {
        return value;
    }
}
