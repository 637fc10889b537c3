/*
 * Wraps stored values in soft references and unwraps them on read, letting the garbage collector
 * reclaim them under memory pressure.
 */
package kd.bos.cache.ehcache.valueholder;

import java.lang.ref.SoftReference;

/**
 * SoftReference based on value
 */
public class SoftValueHolder implements ValueHolder {
    @Override
    public Object originValue(Object value) {
        if(value == null){
            return null;
        }else{
            // Returns null once the referent has been cleared.
            return ((SoftReference)value).get();
        }
    }

    @Override
    public Object holdValue(Object value) {
        if(value == null){
            return null;
        }else{
            return new SoftReference<>(value);
        }
    }
}
