/*
 * For each Redis url, starts one daemon Timer that periodically scans every key and gives any key
 * without an expiry the configured lifetime. register runs once per url through a concurrent set,
 * and check logs and swallows failures so one failed run does not end the timer thread.
 */
package kd.bos.cache.redis.backendcheck;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

/**
 * 后台检查：定时扫描 Redis，给没有过期时间的 key 设置过期时间，避免 key 永久存在
 * 检查间隔 redis.backendcheck.intervalms，默认 10 分钟
 */
public class RedisBackendCheckService {
    private static final Log log = LogFactory.getLog(RedisBackendCheckService.class);

    private static final Set<String> REGISTERED_URLS = ConcurrentHashMap.newKeySet();

    private RedisBackendCheckService() {
    }

    public static void register(String url, int seconds) {
        // Set.add returns false for an already registered url, so a repeated call starts no second
        // timer and the seconds from the first call stay in effect.
        if (url == null || !REGISTERED_URLS.add(url)) {
            return;
        }
        // Read once at registration; the first scan waits a full interval, for example 600000 ms,
        // which is ten minutes.
        long interval = Long.getLong("redis.backendcheck.intervalms", 600000L);
        // A daemon thread, so the timer does not keep the JVM alive on its own.
        Timer timer = new Timer("Redis-Backend-Check-Daemon", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check(url, seconds);
            }
        }, interval, interval);
    }

    private static void check(String url, int seconds) {
        try (JedisClient jedis = RedisFactory.getJedisClient(url)) {
            for (String key : jedis.keys("*")) {
                // A ttl of -1 means the key exists without an expiry; -2, a key deleted since keys
                // ran, is left alone.
                if (jedis.ttl(key) == -1) {
                    jedis.expire(key, seconds);
                }
            }
        } catch (Exception e) {
            log.warn("redis backend check error, url:" + url, e);
        }
    }
}
