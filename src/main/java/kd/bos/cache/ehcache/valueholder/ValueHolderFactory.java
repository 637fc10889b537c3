/*
 * Picks the shared value holder for local cache entries: the system property
 * local.cache.value.type is read once, the exact value soft selects the soft holder and any other
 * value the normal one, and each kind is created once.
 */
package kd.bos.cache.ehcache.valueholder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * use to get ValueHolder
 */
public class ValueHolderFactory {

    private static String type = System.getProperty("local.cache.value.type","soft");

    private static Map<String,ValueHolder> instances = new ConcurrentHashMap<>(2);

    /**
     * get value holder instance
     */
    public static ValueHolder get(){
        return instances.computeIfAbsent(type,t->{
            if("soft".equals(type)){
                return new SoftValueHolder();
            }else{
                return new NormalValueHolder();
            }
        });
    }
}
