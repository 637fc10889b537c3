/*
 * Runs two Lua scripts through JedisClient.eval with one key each: a hash write and a full list
 * replacement, each followed by an expire when the timeout is above zero. Every caller puts the
 * timeout first in the argument list, so the data begins at ARGV[2].
 */
package kd.bos.cache.redis.lua;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.redis.JedisClient;

/**
 * 用 Lua 脚本把写入与过期时间放在一次执行中完成
 * ARGV[1] 为过期秒数（大于 0 时设置），其后为写入的数据
 */
public class LuaManager {

    private static final String EXPIRE = "if tonumber(ARGV[1]) > 0 then redis.call('expire', KEYS[1], ARGV[1]) end ";

    private static final String HMSET = "redis.call('hmset', KEYS[1], unpack(ARGV, 2)) " + EXPIRE;

    // unpack 一次最多展开约 8000 个值，列表按 1000 个一批写入
    private static final String RESET_LIST = "redis.call('del', KEYS[1]) local n = 0 "
            + "for i = 2, #ARGV, 1000 do n = redis.call('rpush', KEYS[1], unpack(ARGV, i, math.min(i + 999, #ARGV))) end "
            + "if n > 0 then " + EXPIRE + "end return n";

    private LuaManager() {
    }

    /**
     * Arguments are the timeout, then field and value pairs, so the list is sized exactly; two map
     * entries give five arguments.
     */
    public static void hmset(JedisClient jedis, String type, Map<String, String> keyValues, int timeoutSeconds) {
        List<String> args = new ArrayList<>(keyValues.size() * 2 + 1);
        args.add(String.valueOf(timeoutSeconds));
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            args.add(entry.getKey());
            args.add(entry.getValue());
        }
        jedis.eval(HMSET, type, args);
    }

    public static void hset(JedisClient jedis, String type, String key, String value, int timeoutSeconds) {
        List<String> args = new ArrayList<>(3);
        args.add(String.valueOf(timeoutSeconds));
        args.add(key);
        args.add(value);
        jedis.eval(HMSET, type, args);
    }

    /**
     * With null values only the timeout is sent, so the key is deleted, nothing is pushed, n stays
     * 0 and no expire is set; a PipeLine client returns null here.
     */
    public static Long resetList(JedisClient jedis, String key, String[] values, int timeoutSeconds) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(timeoutSeconds));
        if (values != null) {
            for (String value : values) {
                args.add(value);
            }
        }
        return (Long) jedis.eval(RESET_LIST, key, args);
    }
}
