/*
 * Provides a region-scoped distributed cache on Redis through JedisClient, covering string and
 * byte values, hashes, lists, sets and counters. Each public operation borrows a client from
 * getJedis, runs one or a few Redis commands, turns any failure into a KDException built by
 * buildJedisExceptionInfo, and hands the client back in release. The Redis URL comes from system
 * properties for the region, falling back to the default key. Each URL gets one
 * RedisSessionlessTimerExpire, shared through a static map. Timeouts are converted to seconds by
 * toExpireTime, and many writes route expiry through _expireKey, which sets the TTL once and
 * leaves later refreshes to that shared timer. Some hash and list writes run as LuaManager scripts
 * unless Lua is switched off or the deployment is lightweight.
 */
package kd.bos.cache.redis;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.SessionlessHaListener;
import kd.bos.cache.redis.lua.LuaManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ha.component.ComponentStatusManager;
import kd.bos.ha.component.KeepAliveService;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

import redis.clients.jedis.ListPosition;
import redis.clients.jedis.commands.MultiKeyCommands;

public class RedisSessionlessNoTraceCache extends AbstractRedisSessionCache implements DistributeSessionlessCache{

    private static final String INCRBY = "incrBy";
    // 存放timer
    private static Map<String, RedisSessionlessTimerExpire> timerMap = new ConcurrentHashMap<String, RedisSessionlessTimerExpire>();
    // 默认超时时间的配置键
    private final String DEFAULT_TIMEOUT_KEY = "redis.defaulttimeout";
    /**
     * Fallback TTL in seconds that getDefaultTimeout returns when the redis.defaulttimeout
     * property is absent or is not an integer.
     */
    private final int DEFAULT_TIMEOUT = 3600;
    /**
     * Read from the redis.notLua system property when the instance is built. When true, hash and
     * list writes skip LuaManager and use plain commands followed by _expireKey.
     */
    private final boolean NOT_LUA = Boolean.getBoolean("redis.notLua");
    /**
     * Largest map size that put(type, map, ...) still sends through LuaManager.hmset. For example,
     * a 120-entry map goes through Lua, while a 121-entry map falls back to hmset followed by
     * _expireKey.
     */
    private final int MAP_SIZE = 120;
    private Log log = LogFactory.getLog(RedisSessionlessNoTraceCache.class);
	// 分区名称
	private String region;

	// 所属的timer
	private RedisSessionlessTimerExpire timerExpire;
    /**
     * System property that eval checks: when it is true, eval throws instead of running the
     * script.
     */
    private static final String EVAL_ENABLE_KEY = "redisCache.eval.enable";

	/**
	 * A null region is stored as the empty string, so getRedisUrl always has a non-null region to
	 * build its config key from. The URL is resolved here only when ha.component.enable is true,
	 * isUrlListened is false and listenUrl returns true. A keepalive listener is then registered
	 * for that URL.
	 */
	public RedisSessionlessNoTraceCache(String region) {
		this.region = region == null ? "" : region;
		if (Boolean.getBoolean("ha.component.enable") && !isUrlListened() && listenUrl()) {
			String redisUrl = getRedisUrl();
			KeepAliveService.registerKeepAliveListener(new SessionlessHaListener(redisUrl));
		}
	}


    /**
     * Closes any non-null client to hand it back; the isBroken flag passed by callers does not
     * change what happens here. Every operation calls this from its finally block, so the client
     * is returned on both success and failure.
     */
    protected void release(JedisClient jedisClient, boolean isBroken) {
        if (null != jedisClient) {
            jedisClient.close();
        }
    }

    /**
     * Parses the trimmed redis.defaulttimeout property, so " 600 " gives 600. A value such as
     * "10m" fails to parse, is logged, and 3600 is returned. A negative property value is returned
     * as is, and callers that store only with a positive timeout then write without expiry.
     */
    private int getDefaultTimeout() {
        String str = System.getProperty(DEFAULT_TIMEOUT_KEY);
        if (null != str) {
            try {
                return Integer.parseInt(str.trim());
            } catch (Exception e) {
                log.error(DEFAULT_TIMEOUT_KEY + " is not legal integer: " + str);
            }
        }
        return DEFAULT_TIMEOUT;
    }

	/**
	 * Looks up the region's sessionless config key as a system property and uses the default key
	 * when it is unset, so a region with no address of its own shares the default URL. It also
	 * makes sure a RedisSessionlessTimerExpire exists for that URL in the static timerMap and
	 * caches it in timerExpire, which _expireKey dereferences. Because timerMap is a
	 * ConcurrentHashMap, a null URL (neither property set) makes containsKey throw
	 * NullPointerException.
	 */
	@Override
	protected final String getRedisUrl() {
		String configKeyStr = CacheConfigKeys.getSessionlessConfigKey(this.region);
		String redisUrl = System.getProperty(configKeyStr);
		if (null == redisUrl && this.region != null) {
			configKeyStr = CacheConfigKeys.getSessionlessConfigKey(null);
			// 分区未配置地址时，取default地址
			redisUrl = System.getProperty(configKeyStr);
		}
		// The unlocked check keeps the common path lock-free. The re-check inside synchronized
		// ensures only one timer is created per URL when instances race, so every instance for a
		// URL ends up sharing that timer.
		if (!timerMap.containsKey(redisUrl) || timerExpire == null) {
			synchronized (timerMap) {
				if (!timerMap.containsKey(redisUrl)) {
					timerMap.put(redisUrl, new RedisSessionlessTimerExpire(redisUrl, this));
				}
			}
			// Read back from the map rather than kept from a local construction, so this instance
			// holds whichever timer was registered first.
			timerExpire = timerMap.get(redisUrl);
		}

		return redisUrl;
	}

    /**
     * Reports this cache to the base class as sessionless.
     */
    @Override
    boolean isSessionable() {
        return false;
    }

    @Override
    public void put(String key, String value) {
        // expire time 秒
        put(key, value, getDefaultTimeout());
    }

    /**
     * A positive timeout uses SETEX, which stores the value and its TTL in one command. Zero uses
     * plain SET, which in Redis also discards any TTL the key already had. For example, timeout 2
     * with MINUTES becomes setex(key, 120, value).
     */
    @Override
    public void put(String key, String value, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout, timeUnit) ;
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            if (timeoutSeconds > 0) {
                jedisClient.setex(key, timeoutSeconds, value);//NOSONAR
            } else {
                jedisClient.set(key, value);
            }
        } catch (Exception e) {
            // Every operation handles failure the same way: mark the client broken, build an error
            // code and a message from the command name and its arguments, and rethrow as
            // KDException, so callers only ever see that exception type.
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "set", key, timeoutSeconds, value);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Redis returns null for a missing key, and that null is passed straight back to the caller.
     */
    @Override
    public String get(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.get(key);//NOSONAR
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "get", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Reads several fields of one hash in a single HMGET. The list lines up with keys by position,
     * with null for each missing field; for example, keys [a, x] on hash {a=1} give [1, null].
     */
    @Override
    public List<String> get(String type, String[] keys) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.hmget(type, keys);//NOSONAR
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hmget", type, keys);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void put(String type, Map<String, String> keyValues) {
        put(type,keyValues,getDefaultTimeout());
    }

    /**
     * Writes several fields into the hash stored under type and applies the timeout to the whole
     * hash key, not to single fields.
     */
    @Override
    public void put(String type, Map<String, String> keyValues, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Lua is chosen only when NOT_LUA is false, the map is null or has at most MAP_SIZE
            // entries, and the deployment is not lightweight. For example, 50 entries on a normal
            // deployment go through LuaManager.hmset with the TTL passed in, while 200 entries
            // take the else branch.
            if ((!NOT_LUA && (keyValues == null || keyValues.size() <= MAP_SIZE)) && !Instance.isLightWeightDeploy()) {
                // lua仅在value map较小且非轻量化部署时使用
                LuaManager.hmset(jedisClient, type, keyValues,timeoutSeconds);
            } else {
                // These are two separate round trips, so the hash can exist briefly without a TTL.
                // If expiry fails after hmset succeeded, the data stays written while the caller
                // still receives KDException.
                jedisClient.hmset(type, keyValues);
                _expireKey(jedisClient, type, timeoutSeconds);
            }
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hmset", type, keyValues);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

	/**
	 * Deletes a single key of any Redis type; deleting a missing key is not an error.
	 */
	@Override
	public void remove(String key) {
		JedisClient jedisClient = getJedis();
		boolean isBroken = false;
		try {
			jedisClient.del(key);
		} catch (Exception e) {
			isBroken = true;
			final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "del", key);
			throw new KDException(e, exceptionInfo.getKey(), exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    /**
     * A client implementing MultiKeyCommands deletes all keys in one DEL. Otherwise, keys are
     * deleted one by one, so a failure part-way leaves the earlier keys already removed.
     */
    @Override
    public void remove(String[] keys) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            if (jedisClient instanceof MultiKeyCommands) {  // 通常的客户端都能支持批量删除
                ((MultiKeyCommands)jedisClient).del(keys);
            } else {// 不能支持的，分批次删除吧
                for (String key : keys) {
                    jedisClient.del(key);
                }
            }
        } catch (Exception e) {
            isBroken = true;
            // No single key applies here, so an empty key is reported and the whole array is
            // passed as the arguments.
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "del", "",keys);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Removes only the named fields from the hash under type. The hash key itself stays until its
     * last field is gone, after which Redis drops it.
     */
    @Override
    public void remove(String type, String[] keys) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            jedisClient.hdel(type, keys);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hdel", type, keys);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Checks the key with EXISTS, so a key of any Redis type (string, hash, list or set) counts.
     */
    @Override
	public boolean contains(String key) {
		JedisClient jedisClient = getJedis();
        boolean isBroken = false;
		try {
			return jedisClient.exists(key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "exists", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    @Override
    public void put(String type, String key, String value) {
        put(type,key,value,getDefaultTimeout());
    }

    /**
     * Sets one field of the hash under type. The timeout applies to the whole hash key, so writing
     * any field can start the hash's expiry.
     */
    @Override
    public void put(String type, String key, String value, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
        	/**
			 * 若可支持LUA指令，使用lua设置
			 */
			if (Instance.isLightWeightDeploy() || NOT_LUA) {//NOSONAR
				// On lightweight deployments, or when NOT_LUA is set, HSET and the expiry are
				// separate commands, and the field may exist briefly without a TTL.
				jedisClient.hset(type, key, value);
				_expireKey(jedisClient, type, timeoutSeconds);
			}
			else {
				// Otherwise the field write and the TTL are delegated together to LuaManager.hset
				// with the converted seconds.
				LuaManager.hset(jedisClient, type, key, value,timeoutSeconds);
			}

        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hset", type, key, value);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public String get(String type, String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Returns null when either the hash or the field is absent.
            return jedisClient.hget(type, key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hget", type, key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void remove(String type, String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            jedisClient.hdel(type, new String[]{key});
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hdel", type, key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public boolean contains(String type, String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // 类型下是否有这个key
            return jedisClient.hexists(type, key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hexists", type, key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Deletes the entire hash key, removing every field stored under this type at once.
     */
    @Override
    public void removeType(String type) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            jedisClient.del(type);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "del", type);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Returns every field and value of the hash in one HGETALL; Redis reports no fields for a
     * missing key.
     */
    @Override
    public Map<String, String> getAll(String type) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.hgetAll(type);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hgetAll", type);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * A null prefix means no filtering, so this returns every field name of the hash.
     */
    @Override
    public List<String> getKeys(String type) {
        return getKeysWithPrefix(type, null);
    }

    /**
     * Fetches all field names with HKEYS and filters them locally with startsWith. For example,
     * fields [ab, ac, b] with prefix "a" give [ab, ac]. A null prefix keeps all of them.
     */
    @Override
    public List<String> getKeysWithPrefix(String type, String prefix) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        List<String> result = null;
        try {
            Set<String> set = jedisClient.hkeys(type);
            // A null reply becomes an immutable empty list; every other path returns a new
            // ArrayList the caller may change.
            if (set == null) {
                result = Collections.emptyList();
            } else {
                result = new ArrayList<>();
                if (prefix == null) {
                    result.addAll(set);
                } else {
                    for (String key : set) {
                        if (key.startsWith(prefix)) {
                            result.add(key);
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hkeys", type);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public List<String> getKeysWithPrefix(String prefix) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Builds a KEYS glob from the prefix, so glob characters such as * or ? inside the
            // prefix act as wildcards. A null prefix becomes the pattern "null*" through string
            // concatenation. KEYS scans the whole keyspace of this URL's database.
            Set<String> set = jedisClient.keys(prefix + "*");
            if (null == set || set.isEmpty()) {
                return Collections.emptyList();
            } else {
                return Lists.newArrayList(set);
            }
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "keys", prefix + "*");
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Goes through _expireKey, so the EXPIRE is sent only the first time this instance's shared
     * timer sees the key. Later calls only record the new timeout in the timer. Failures here are
     * not wrapped in KDException.
     */
    @Override
    public void expireAfter(String keyOrType, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (final JedisClient jedisClient = getJedis()) {
            _expireKey(jedisClient, keyOrType, timeoutSeconds);
        }
    }

    /**
     * Sends EXPIRE directly, so the new TTL takes effect at once even for keys the timer already
     * tracks. A timeout that converts to 0 is passed through, and Redis deletes a key given a
     * non-positive expiry.
     */
    @Override
    public void expireAfterImmediateEffect(String keyOrType, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (final JedisClient jedisClient = getJedis()) {
            jedisClient.expire(keyOrType, timeoutSeconds);
        }
    }

    /**
     * 首次访问时设置过期时间，并交由timer记录后续的过期刷新
     * 注意：此方法非原子性操作
     */
    private void _expireKey(JedisClient jedisClient, String key, int timeoutSeconds) {
        // Zero or negative seconds mean no expiry, so neither Redis nor the timer maps are
        // touched.
        if (timeoutSeconds <= 0) {
            return;
        }
        // putIfAbsent returns null only when the key has no timestamp yet. For example, the first
        // inc on counter k issues expire(k, 60), while a second inc before the timer removes the
        // entry skips the EXPIRE entirely.
        if (timerExpire.touchTimestampMap.putIfAbsent(key, System.currentTimeMillis()) == null) {
            jedisClient.expire(key, timeoutSeconds);
        }
        // Always overwrites the recorded timeout, so the latest caller's seconds are what the
        // timer sees for this key.
        timerExpire.cacheKeyExpried.put(key, timeoutSeconds);
    }

    /**
     * Byte-keyed writes set their TTL here on every call, without consulting or updating the
     * shared timer maps.
     */
    private void expireByteKey(JedisClient jedisClient,byte[] key, int timeoutSeconds)
    {
        if (timeoutSeconds > 0) {
            jedisClient.expire(key, timeoutSeconds);
        }
    }

    @Override
    public int addList(String key, String[] values) {
        return addList(key,values,getDefaultTimeout());
    }

    /**
     * RPUSH appends the values in array order and returns the list's new length; for example,
     * pushing [c, d] onto [a, b] returns 4. The TTL then goes through _expireKey.
     */
    @Override
    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            Long size = jedisClient.rpush(key, values);
            _expireKey(jedisClient,key,timeoutSeconds);
            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "rpush", key, values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Replaces the whole list with the given values and returns the new length.
     */
    @Override
    public int resetList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedis = getJedis();
        boolean isBroken = false;
        try {
            Long size;
            // Without Lua, DEL and RPUSH are separate commands, so readers may briefly see the key
            // missing.
            if(NOT_LUA || Instance.isLightWeightDeploy()) {
                jedis.del(key);
                // A null or empty array leaves the key deleted and reports length 0. No expiry is
                // set, because there is no key to expire.
                if(values != null && values.length > 0) {
                    size = jedis.rpush(key, values);
                    _expireKey(jedis, key, timeoutSeconds);
                } else {
                    size = 0L;
                }
            } else {
                size = LuaManager.resetList(jedis, key, values,timeoutSeconds);
            }

            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "rpush", key, values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedis, isBroken);
        }
    }

    /**
     * Inserts the values as a block starting at index, shifting the element previously there and
     * all later ones to the right. The work is a series of separate commands, not one atomic step.
     */
    @Override
    public int insertList(String key, int index, String[] values) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // LINDEX returns null for an out-of-range index (or a missing key). The
            // IndexOutOfBoundsException thrown here is caught below and reaches the caller wrapped
            // in KDException.
            String s = jedisClient.lindex(key, index);
            if (s == null) {//NOSONAR
                throw new IndexOutOfBoundsException("index:" + index);//NOSONAR
            }
            // 该位置先置为占位值，插入到占位值之前后换回原值，以免插到前面相同的值之前
            String payload = "${ins}" + UUID.randomUUID();
            // Traced on [a, b, c] with index 1 and values [x, y]: lset gives [a, P, c], the loop
            // gives [a, x, y, P, c], re-inserting the original gives [a, x, y, b, P, c], and lrem
            // gives [a, x, y, b, c]. The random UUID in P keeps LINSERT from matching an equal
            // value earlier in the list.
            jedisClient.lset(key, index, payload);
            for (int i = 0; i < values.length; i++) {
                jedisClient.linsert(key, ListPosition.BEFORE, payload, values[i]);
            }
            jedisClient.linsert(key, ListPosition.BEFORE, payload, s);
            jedisClient.lrem(key, 1, payload);
            // Returns how many values were inserted, not the list's new length.
            return values.length;
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "lindex|linsert", key, index,values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public String[] getList(String key) {
        return getList(key, 0, Integer.MAX_VALUE);
    }

    /**
     * Returns up to length elements starting at index. Redis clamps ranges that run past the end,
     * so getList(key) with 0 and Integer.MAX_VALUE returns the whole list.
     */
    @Override
    public String[] getList(String key, int index, int length) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // The long cast keeps the end index from overflowing. With index 5 and length
            // Integer.MAX_VALUE, the end is 2147483651 as a long, whereas int arithmetic would
            // wrap to a negative end that Redis would read as counting from the tail.
            List<String> result = jedisClient.lrange(key, index, (long) index + length - 1);
            if (result == null) {
                return null;
            }
            return result.toArray(new String[result.size()]);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "lrange", key,index,(long) index + length - 1);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void setListObject(String key, int index, String value) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // LSET on an index outside the list, or on a missing key, makes Redis reply with an
            // error, which surfaces as KDException.
            jedisClient.lset(key, index, value);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "lset", key,index,value);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public String getListObject(String key, int index) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Returns null when the index is outside the list or the key is missing. Negative
            // indexes count from the tail, so -1 is the last element.
            return jedisClient.lindex(key, index);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "lindex", key,index);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void removeListObject(String key, int index) {
        removeListObjects(key,index,1);
    }

    /**
     * Removes length consecutive elements starting at index. The positions are first overwritten
     * with a fixed placeholder, then up to length copies of that placeholder are removed from the
     * head. For example, [a, b, c, d] with index 1 and length 2 becomes [a, D, D, d] and then [a,
     * d].
     */
    @Override
	public void removeListObjects(String key, int index, int length) {
		JedisClient jedisClient = getJedis();
		// 先将待删除位置置为占位值，再按占位值批量删除
		String payload = "${del}";
		boolean isBroken = false;
		try {
			// A missing key is a no-op rather than an error, because LSET on an absent list would
			// fail.
			if (jedisClient.exists(key)) {
				try {
					for (int i = 0; i < length; i++) {
						jedisClient.lset(key, index + i, payload);
					}
				} finally {
					// Runs even when an LSET fails part-way, for instance when the range passes
					// the end of the list. Placeholders already written are removed before the
					// error propagates to the outer catch.
					jedisClient.lrem(key, length, payload);
				}
			}
		} catch (Exception e) {
			isBroken = true;
			final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "exists|lset|lrem", key, index, length);
			throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    @Override
    public int getListLength(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // LLEN reports 0 for a missing key.
            Long size = jedisClient.llen(key);
            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "llen", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * INCR treats a missing key as 0, so the first call returns 1. The TTL is then applied through
     * _expireKey, which sends EXPIRE only on the first call this instance's timer sees.
     */
    @Override
    public long inc(String key, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
		try {
			long v = jedisClient.incr(key);
			_expireKey(jedisClient, key, timeoutSeconds);
			return v;
		} catch (Exception e) {
			isBroken = true;
			final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "incr", key);
			throw new KDException(e, exceptionInfo.getKey(), exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    /**
     * Increments without touching expiry, so any existing TTL stays and a newly created counter
     * has none.
     */
    @Override
    public long inc(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
		try {
			return jedisClient.incr(key);
		} catch (Exception e) {
			isBroken = true;
			final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "incr", key);
			throw new KDException(e, exceptionInfo.getKey(), exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    @Override
    public long incrBy(String key, int amount) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
		try {
			// Adds amount, which may be negative, and returns the new value. A missing key starts
			// at 0, so incrBy(k, 5) on a fresh key returns 5.
			return jedisClient.incrBy(key, amount);
		} catch (Exception e) {
			isBroken = true;
			final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, INCRBY, key,amount);
			throw new KDException(e, exceptionInfo.getKey(), exceptionInfo.getValue());
		} finally {
			release(jedisClient, isBroken);
		}
	}

    /**
     * DECR treats a missing key as 0, so the first call returns -1. Expiry is handled as in the
     * timed inc.
     */
    @Override
    public long decr(String key, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            long v = jedisClient.decr(key);
            _expireKey(jedisClient, key, timeoutSeconds);
            return v;
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "decr", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public long decr(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Decrements without touching expiry, mirroring the untimed inc.
            return jedisClient.decr(key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "decr", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * SADD returns only the number of members newly added. For example, adding [a, b, b] to {a}
     * returns 1.
     */
    @Override
    public int addToSet(String key, String[] values) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            Long size = jedisClient.sadd(key, values);
            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "sadd", key,values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * expire时间转换为秒，负数时使用默认超时时间
     */
    private int toExpireTime(int timeout, TimeUnit timeUnit) {
        // Converts with truncation. For example, 90 MINUTES gives 5400, and 500 MILLISECONDS gives
        // 0, which callers treat as no expiry. A result beyond int range is narrowed by the cast
        // and may come out negative.
        int expire = (int) timeUnit.toSeconds(timeout);
        // A negative result, such as -1 SECONDS, is replaced by getDefaultTimeout(), which is 3600
        // unless the property overrides it.
        if (expire < 0) {
            expire = getDefaultTimeout();
        }
        return expire;
    }

    /**
     * Same count rule as the untimed addToSet; afterwards the set's TTL goes through _expireKey.
     */
    @Override
    public int addToSet(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = toExpireTime(timeout,timeUnit);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            Long size = jedisClient.sadd(key, values);
            _expireKey(jedisClient,key,timeoutSeconds);
            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "sadd", key,values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void removeSetValues(String key, String[] values) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Removing members that are not in the set, or from a missing key, changes nothing.
            jedisClient.srem(key, values);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "srem", key,values);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public int getSetLength(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // SCARD reports 0 for a missing key.
            Long size = jedisClient.scard(key);
            return size.intValue();
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "scard", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public String[] getSetValues(String key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Redis sets have no order, so the array order may differ between calls. A missing key
            // yields an empty set, so the array is empty.
            Set<String> members = jedisClient.smembers(key);
            return members.toArray(new String[members.size()]);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "smembers", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }


    /**
     * Resolves the URL again on every new client. As a side effect this ensures timerExpire is set
     * for this instance before _expireKey needs it.
     */
    @Override
    protected JedisClient createJedisClient() {
        return RedisFactory.getJedisClient(getRedisUrl());
    }

    public void put(byte[] key, byte[] value) {
        put(key,value,getDefaultTimeout());
    }

    @Override
    public void put(byte[] key, byte[] value, int timeout) {
        // The timeout is always taken as seconds. Zero stores with plain SET, a negative value
        // becomes the default TTL, and a positive value uses SETEX.
        int timeoutSeconds = toExpireTime(timeout, TimeUnit.SECONDS) ;
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            if (timeoutSeconds > 0) {
                jedisClient.setex(key, timeoutSeconds, value);
            } else {
                jedisClient.set(key, value);
            }
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "putbyte", key, value,timeoutSeconds);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public byte[] get(byte[] key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.get(key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "get", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void hset(String key, byte[] field, byte[] value){
        // Encodes the string key as UTF-8 and delegates to the byte-key overload. Each string-key
        // overload below does the same, so string and byte callers address the same Redis key.
        hset(key.getBytes(StandardCharsets.UTF_8),field,value);
    }

    @Override
    public void hset(String key, byte[] field, byte[] value, int timeoutSeconds){
        hset(key.getBytes(StandardCharsets.UTF_8),field,value,timeoutSeconds);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash){
        hmset(key.getBytes(StandardCharsets.UTF_8),hash);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash, int timeoutSeconds){
        hmset(key.getBytes(StandardCharsets.UTF_8),hash,timeoutSeconds);
    }

    @Override
    public byte[] hget(String key, byte[] field){
        return hget(key.getBytes(StandardCharsets.UTF_8),field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(String key){
        return hgetAll(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public List<byte[]> hmget(String key, byte[]... fields){
        return hmget(key.getBytes(StandardCharsets.UTF_8),fields);
    }

    @Override
    public Object eval(String lua, String key,List<String> params) {
        // Builds the exception before the check so the same object can be thrown or logged.
        KDException ex = new KDException(BosErrorCode.redisWrite, "The method of RedisSessionlessCache.eval is forbidden!");
        // When redisCache.eval.enable is true the call is rejected with the prebuilt exception.
        if (Boolean.getBoolean(EVAL_ENABLE_KEY)) {
            throw ex;
        }
        // Otherwise the exception is only logged, and the script then runs against the single key
        // with the given params. Failures are wrapped like the other operations.
        log.error(ex);
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.eval(lua,key,params);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "eval", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    //以下为代理方法，保留key在redis内为byte[]的能力
    @Override
    public void put(String key, byte[] value) {
        put(key.getBytes(StandardCharsets.UTF_8),value);
    }

    @Override
    public void put(String key, byte[] value, int timeoutSeconds){
        put(key.getBytes(StandardCharsets.UTF_8),value,timeoutSeconds);
    }

    @Override
    public byte[] getByteValue(String key){
        return get(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Uses getDefaultTimeout as raw seconds, without passing it through toExpireTime.
     */
    public void hset(byte[] key, byte[] field, byte[] value) {
        hset(key,field,value,getDefaultTimeout());
    }

    /**
     * timeoutSeconds is used as given. Zero or negative means the hash key's TTL is left
     * unchanged, and a positive value resets it on every call through expireByteKey.
     */
    public void hset(byte[] key, byte[] field, byte[] value, int timeoutSeconds) {

        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            jedisClient.hset(key,field,value);
            expireByteKey(jedisClient,key,timeoutSeconds);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hset", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    public void hmset(byte[] key, Map<byte[], byte[]> hash) {
        hmset(key,hash,getDefaultTimeout());
    }

    /**
     * HMSET followed by a separate EXPIRE, so the hash may briefly exist without the new TTL. The
     * same timeout rule applies as for the byte-key hset.
     */
    public void hmset(byte[] key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            jedisClient.hmset(key, hash);
            expireByteKey(jedisClient,key,timeoutSeconds);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hmset", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Returns null when the hash or the field is absent.
     */
    public byte[] hget(byte[] key, byte[] field) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.hget(key, field);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hget", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Returns the hash as byte-array keys. Arrays use identity equality, so looking up a field
     * requires the exact array instance from this map rather than an equal copy.
     */
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.hgetAll(key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hgetAll", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * The list lines up with fields by position, with null for each missing field.
     */
    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            return jedisClient.hmget(key, fields);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "hmget", key);
            throw new KDException(e, exceptionInfo.getKey(),exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    @Override
    public void remove(byte[] key) {
        JedisClient jedisClient = getJedis();
        boolean isBroken = false;
        try {
            // Deletes the byte key; deleting a missing key is not an error.
            jedisClient.del(key);
        } catch (Exception e) {
            isBroken = true;
            final Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(e, "del", key);
            throw new KDException(e, exceptionInfo.getKey(), exceptionInfo.getValue());
        } finally {
            release(jedisClient, isBroken);
        }
    }

    /**
     * Resolves the URL through getRedisUrl, which can also create the shared timer. The cache
     * counts as available unless ComponentStatusManager has that URL flagged as being in an
     * exception state.
     */
    @Override
    public boolean isAvailable() {
        return !ComponentStatusManager.isException(getRedisUrl());
    }
}
