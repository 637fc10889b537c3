/*
 * Decides whether a region routes keys to XCache and which keys qualify. A region counts only
 * after register, and isXCacheEnabled also needs xcache.enable true and a non-empty address from
 * CacheConfigKeys. getMatcher rereads the whitelist property on every call, so a changed property
 * affects only matchers created afterwards.
 */
package kd.bos.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.util.StringUtils;

/**
 * XCache 开关与白名单
 * <ul>
 * <li>xcache.enable：开关，默认关闭；配置了 XCache 地址的已注册分区才生效</li>
 * <li>xcache.whitelist：放入 XCache 的 key 前缀，逗号分隔；"*" 表示全部 key，空表示没有</li>
 * </ul>
 */
public class XCacheConfigManager {
    private static final String ENABLE_KEY = "xcache.enable";
    private static final String WHITE_LIST_KEY = "xcache.whitelist";
    private static final String MATCH_ALL = "*";

    private static final Set<String> REGIONS = ConcurrentHashMap.newKeySet();

    public static void register(String region) {
        // Null is stored as the empty string because ConcurrentHashMap key sets reject null;
        // isXCacheEnabled maps null the same way so both lookups agree.
        REGIONS.add(region == null ? "" : region);
    }

    public static boolean isXCacheEnabled(String region) {
        // Boolean.getBoolean is true only when the property equals true ignoring case, so an unset
        // property leaves XCache off.
        return Boolean.getBoolean(ENABLE_KEY) && REGIONS.contains(region == null ? "" : region)
                && StringUtils.isNotEmpty(CacheConfigKeys.getXCacheUrl(region));
    }

    public static Matcher getMatcher() {
        return new Matcher(System.getProperty(WHITE_LIST_KEY, ""));
    }

    public static class Matcher {
        private final List<String> prefixes = new ArrayList<>();
        private boolean matchAll;

        Matcher(String whiteList) {
            // Example: "bill_, meta_ , ," yields the prefixes bill_ and meta_; empty pieces are
            // dropped, and a "*" entry anywhere sets matchAll.
            for (String prefix : whiteList.split(",")) {
                prefix = prefix.trim();
                if (MATCH_ALL.equals(prefix)) {
                    matchAll = true;
                } else if (!prefix.isEmpty()) {
                    prefixes.add(prefix);
                }
            }
        }

        public boolean isMatchAll() {
            return matchAll;
        }

        /**
         * An empty or blank property sets neither matchAll nor any prefix, so such a matcher
         * matches no key.
         */
        public boolean isMatchNone() {
            return !matchAll && prefixes.isEmpty();
        }

        public boolean isMatch(String key) {
            if (matchAll) {
                return true;
            }
            for (String prefix : prefixes) {
                // A null key can match only under matchAll; otherwise this check skips it.
                if (key != null && key.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
