/*
 * Builds the system property names for the Redis and XCache addresses, and resolves an XCache
 * address using a per-region override with a fallback to the global property.
 */
package kd.bos.cache;

import kd.bos.util.StringUtils;

/**
 * 缓存地址的配置项（系统属性）
 * <ul>
 * <li>redis.sessionless.url：全局 sessionless 缓存的 Redis 地址；redis.sessionless.url.{region}：该分区的地址</li>
 * <li>redis.sessionable.url：sessionable 缓存的 Redis 地址</li>
 * <li>xcache.url：全局 XCache 地址；xcache.url.{region}：该分区的地址</li>
 * </ul>
 */
public class CacheConfigKeys {
    private static final String SESSIONLESS_KEY = "redis.sessionless.url";
    private static final String SESSIONABLE_KEY = "redis.sessionable.url";
    private static final String XCACHE_KEY = "xcache.url";

    /**
     * region 为空时返回全局配置项
     */
    public static String getSessionlessConfigKey(String region) {
        // For a region named crm this yields redis.sessionless.url.crm; a null or empty region
        // yields the global key unchanged.
        return StringUtils.isEmpty(region) ? SESSIONLESS_KEY : SESSIONLESS_KEY + "." + region;
    }

    public static String getSessionableConfigKey() {
        return SESSIONABLE_KEY;
    }

    /**
     * 分区的 XCache 地址，未配置时取全局地址
     */
    public static String getXCacheUrl(String region) {
        // A null or empty region skips the regional lookup; an unset regional property falls back
        // to the global one, which may itself be unset and return null.
        String url = StringUtils.isEmpty(region) ? null : System.getProperty(XCACHE_KEY + "." + region);
        return url != null ? url : System.getProperty(XCACHE_KEY);
    }
}
