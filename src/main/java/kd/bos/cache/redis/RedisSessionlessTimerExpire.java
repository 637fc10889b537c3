/*
 * Pushes sliding expirations to Redis in batches instead of on every access. cacheKeyExpried holds
 * each key's expiry in seconds, and touchTimestampMap holds the time of its latest touch. A daemon
 * timer started by the constructor picks keys untouched for more than 5 seconds and sets their
 * Redis TTL to the expiry minus the time since that touch. It then drops the timestamp.
 * Connections come from the AbstractRedisSessionCache passed to the constructor.
 */
package kd.bos.cache.redis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.redis.JedisClient;
import kd.bos.util.DisCardUtil;

public class RedisSessionlessTimerExpire {
      //缓存key的过期时间(秒)
      protected Map<String,Integer> cacheKeyExpried = new LinkedHashMap<String,Integer>(128, 0.75f, true) {
          private static final long serialVersionUID = -3966777179407842317L;
          // In access order a get moves the entry to the end and so changes the map. For that
          // reason reads as well as writes take this lock.
          private final Lock lock = new ReentrantLock();

          // Called after each put. Returning true once the size passes 100000 evicts the least
          // recently accessed key, whose expiry the timer then no longer finds.
          @Override
          protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
              return size() > 100000;
          }

          @Override
          public Integer get(Object key) {
              try {
                  lock.lock();
                  return super.get(key);
              } finally {
                  lock.unlock();
              }
          }

          @Override
          public Integer put(String key, Integer value) {
              try {
                  lock.lock();
                  return super.put(key, value);
              } finally {
                  lock.unlock();
              }
          }

          @Override
          public boolean containsKey(Object key) {
              try {
                  lock.lock();
                  return super.containsKey(key);
              } finally {
                  lock.unlock();
              }
          }
      };
      /**
       * Maps each key to the epoch milliseconds of its last touch. Only this map decides which
       * keys the timer visits.
       */
      protected ConcurrentHashMap<String,Long> touchTimestampMap = new ConcurrentHashMap<String,Long>();

      private AbstractRedisSessionCache abstractRedisSessionCache;

    public RedisSessionlessTimerExpire(String region,AbstractRedisSessionCache abstractRedisSessionCache) {
        this.abstractRedisSessionCache = abstractRedisSessionCache;
        initTimerExpire(region);
    }

    private void initTimerExpire(String region) {
        try {
            // 只取'/'之前的部分作为线程名
            int index = region.indexOf('/');
            // index > 0 keeps a region that starts with '/' whole. A null region throws here, and
            // the outer catch leaves the cache without a timer.
            if (index > 0) {
                region = region.substring(0, index);
            }

            // The true flag makes the timer thread a daemon, so it does not keep the JVM alive.
            Timer timer = new Timer("Cache-Timeout-Daemon_" + region, true);
            // First run after 10 s, then every 30 s with fixed delay, so a slow run pushes later
            // runs back.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> keys = new ArrayList<>();
                        touchTimestampMap.forEach((k, v) -> {
                            // Integer division means at least 6 whole seconds must pass: a key
                            // touched 5.9 s ago waits for a later run.
                            if ((System.currentTimeMillis() - v) / 1000L > 5L) {
                                keys.add(k);
                            }

                        });

                        for (String key : keys) {
                            try {
                                Long touched = touchTimestampMap.get(key);
                                // Example: an expiry of 1800 s and a touch 12 s ago give a TTL of
                                // 1788 s, so Redis expires the key 1800 s after the last touch. A
                                // key with no expiry entry fails unboxing and lands in the catch,
                                // keeping its timestamp.
                                int ttl = (int) (cacheKeyExpried.get(key) - (System.currentTimeMillis() - touched) / 1000L);
                                try (JedisClient jedis = abstractRedisSessionCache.getJedis()) {
                                    jedis.expire(key, ttl);
                                }

                                // The two-argument remove deletes only if the timestamp is still
                                // the one read. A touch made meanwhile keeps the key for the next
                                // run.
                                touchTimestampMap.remove(key, touched);
                            } catch (Exception e) {
                                // Failures are swallowed per key, so one bad key does not stop the
                                // others.
                                DisCardUtil.discard();
                            }
                        }
                    } catch (Exception e) {
                        DisCardUtil.discard();
                    }

                }
            }, 10000L, 30000L);
        } catch (Exception e) {
            DisCardUtil.discard();
        }

    }
}
