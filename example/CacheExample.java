import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ehcache.LocalSessionCacheRegionManger;

/**
 * Writes a few values to a local memory cache and to the distribute sessionless cache (Redis at the url in
 * -Dredis.sessionless.url), reads them back and prints them.
 */
public class CacheExample {
    public static void main(String[] args) {
        CacheFactory factory = CacheFactory.getCommonCacheFactory();

        LocalSessionCacheRegionManger local = factory.getLocalMemoryCache("default");
        local.put("greeting", "hello from the local cache");
        local.getOrCreateCache("users").put("42", "Ada");
        System.out.println("local greeting: " + local.get("greeting"));
        System.out.println("local users/42: " + local.getCache("users").get("42"));

        DistributeSessionlessCache redis = factory.getDistributeSessionlessCache();
        redis.put("example:greeting", "hello from redis", 60);
        Map<String, String> user = new HashMap<>();
        user.put("name", "Ada");
        user.put("lang", "en");
        redis.put("example:user:42", user, 60);
        System.out.println("redis greeting: " + redis.get("example:greeting"));
        System.out.println("redis user 42: " + redis.getAll("example:user:42"));
        System.out.println("redis counter: " + redis.inc("example:counter", 60));
    }
}
