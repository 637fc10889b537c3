/*
 * Keeps first-in first-out queues in Redis lists: push appends to the tail with RPUSH and pop
 * takes from the head with LPOP, under keys prefixed fifo-. Every operation opens its own client
 * and closes it in a finally block, and any failure is rethrown as a KDException carrying the
 * redisRead code and the key.
 */
package kd.bos.cache.fifo;

import java.util.ArrayList;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.FIFOCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

public class RedisFIFOCache implements FIFOCache
{
  private Log logger = LogFactory.getLog(RedisFIFOCache.class);

  protected void release(JedisClient jedis, boolean isBroken)
  {
    if (jedis != null)
      jedis.close();
  }

  private String getConfigKey() {
    return "fifocache.redis.configKey";
  }

  private JedisClient getJedis() {
    return getJedis(getConfigKey());
  }

  /**
   * The URL comes from the system property named by the config key; when that property is unset,
   * the URL configured for the sessionless cache is used instead.
   */
  private JedisClient getJedis(String configKey)
  {
    String url = System.getProperty(configKey);
    if (url == null) {
      this.logger.warn("FIFO cache not found, use global sessionless cache.");
      configKey = CacheConfigKeys.getSessionlessConfigKey(null);
      url = System.getProperty(configKey);
    }
    if (url != null) {
      this.logger.info("Load FIFO cache.");
    }

    return RedisFactory.getJedisClient(url);
  }

  /**
   * Prefixing gives each queue its own key space, so queue foo is stored under fifo-foo.
   */
  private String createKey(String key) {
    return "fifo-" + key;
  }

  public void push(String key, String value)
  {
    JedisClient jedis = getJedis();
    boolean isBroken = false;
    try {
      key = createKey(key);
      jedis.rpush(key, new String[] { value });
    }
    catch (Exception e) {
      isBroken = true;
      throw new KDException(BosErrorCode.redisRead, new Object[] { "push key:" + key });
    } finally {
      release(jedis, isBroken);
    }
  }

  public void push(String key, String... values)
  {
    JedisClient jedis = getJedis();
    boolean isBroken = false;
    try {
      key = createKey(key);
      jedis.rpush(key, values);
    }
    catch (Exception e) {
      isBroken = true;
      throw new KDException(BosErrorCode.redisRead, new Object[] { "push key:" + key });
    } finally {
      release(jedis, isBroken);
    }
  }

  public String pop(String key)
  {
    JedisClient jedis = getJedis();
    boolean isBroken = false;
    try {
      key = createKey(key);
      return jedis.lpop(key);
    }
    catch (Exception e) {
      isBroken = true;
      throw new KDException(BosErrorCode.redisRead, new Object[] { "pop key:" + key });
    } finally {
      release(jedis, isBroken);
    }
  }

  /**
   * Pops up to n items, one LPOP per item, and stops at the first null, which means the list is
   * empty; with 2 items queued and n = 5 the result has length 2. The pops are separate commands,
   * so other consumers of the same key can take items in between.
   */
  public String[] pop(String key, int n)
  {
    JedisClient jedis = getJedis();
    boolean isBroken = false;
    ArrayList<String> list = new ArrayList<>(n);
    try {
      key = createKey(key);
      for (int i = 0; i < n; i++) {
        String s = jedis.lpop(key);
        if (s == null) {
          break;
        }

        list.add(s);
      }
      return list.toArray(new String[list.size()]);
    }
    catch (Exception e) {
      isBroken = true;
      throw new KDException(BosErrorCode.redisRead, new Object[] { "pop key:" + key });
    } finally {
      release(jedis, isBroken);
    }
  }
}
