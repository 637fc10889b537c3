/*
 * Converts cache keys and values to UTF-8 bytes and rejects any value whose byte size exceeds a
 * configured limit before it is sent to Redis. getLimiter keeps one instance per region, and each
 * size check rereads the enable switch and the limits from system properties, so a changed
 * property applies to the next call. Single values and single hash fields are held to the value
 * limit. The running total of a map or list is held to the larger collection limit, and within a
 * collection the per-item check runs before the total. A breach reports a limit event, increments
 * CacheLimiter.counter and throws KDException with the redisCacheOverMaxSize code.
 */
package kd.bos.cache.redis;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.govern.eventdata.types.LimitEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

import redis.clients.jedis.exceptions.JedisDataException;

public class CacheValueLimiter{
	/**
	 * Read on every check. An absent property means enabled, and any value other than "true" in
	 * any letter case turns all size checks off.
	 */
	private static final String CACHE_LIMIT_ENABLE = "redisCache.limit.enable";
	/**
	 * 单个存储值字符串长度上限
	 */
	private static final String MAX_VALUE_KEY = "redisCache.limit.maxValueSize";
	/**
	 * The {region} placeholder is replaced literally, so region "a" reads
	 * redisCache.a.limit.maxValueSize. An absent region key falls back to the 100M default, not to
	 * the global key.
	 */
	private static final String MAX_REGION_VALUE_KEY = "redisCache.{region}.limit.maxValueSize";
	/**
	 * 集合存储值字符串长度上限
	 */
	private static final String MAX_COLLECTION_VALUE_KEY = "redisCache.limit.maxCollectionValueSize";
	/**
	 * Same region pattern as the single-value key, defaulting to the 200M collection limit.
	 */
	private static final String MAX_REGION_COLLECTION_VALUE_KEY = "redisCache.{region}.limit.maxCollectionValueSize";
	
	private final Log log = LogFactory.getLog(CacheValueLimiter.class);
	/**
	 * default max value size (100M)
	 */
	private static final int DEFAULT_MAX_VALUE_SIZE = 100 * 1024 * 1024;
	/**
	 * set as 200M
	 */
	private static final int DEFAULT_MAX_COLLECTION_VALUE_SIZE = 200 * 1024 * 1024;
	private static final Boolean DEFAULT_CACHE_LIMIT_ENABLE = Boolean.TRUE;
	/**
	 * The empty string selects the global property keys, and any other value selects the
	 * region-specific keys.
	 */
	private final String region;

	public CacheValueLimiter(String region) {
		this.region = region == null ? "" : region;
	}
	/**
	 * Holds one shared limiter per region name. A null region is mapped to the empty string, so it
	 * shares the global instance.
	 */
	private static final Map<String, CacheValueLimiter> LIMITER_MAP = new ConcurrentHashMap<>(2);

	public static CacheValueLimiter getLimiter(String region) {
		if (region == null) {
			region = "";
		}

		// computeIfAbsent on a ConcurrentHashMap creates the limiter at most once per region, even
		// when the first calls are concurrent.
		return LIMITER_MAP.computeIfAbsent(region, CacheValueLimiter::new);
	}

	/**
	 * Throws JedisDataException for a null value whether or not limits are enabled, so every
	 * check-and-encode method fails on null before any size check.
	 */
	public byte[] encode(String string) {
		if (string == null) {
			throw new JedisDataException("value sent to redis cannot be null");
		} else {
			return string.getBytes(StandardCharsets.UTF_8);
		}
	}

	/**
	 * The limit is on the UTF-8 byte count, not on characters. A 40M-character CJK string encodes
	 * to about 120M bytes at three bytes each and fails the 100M default. The key only labels the
	 * message.
	 */
	public byte[] checkAndEncodeStringValue(String key, String value) {
		byte[] valueBytes = encode(value);
		if (this.isEnableLimit() && valueBytes.length > this.getMaxValueSize()) {
			String msg = "the cache value of the key=>" + key + " is over the maximum value size("
					+ this.getMaxValueSize() + " bytes).";
			// 上报事件
			EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
			CacheLimiter.counter.inc();
			throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
		} else {
			return valueBytes;
		}
	}

	/**
	 * For values that are already encoded. The key bytes are decoded only to build the message.
	 */
	public void checkByteValue(byte[] keyBytes, byte[] valueBytes) {
		if (this.isEnableLimit() && valueBytes.length > this.getMaxValueSize()) {
			String key = new String(keyBytes, StandardCharsets.UTF_8);
			String msg = "the cache value of the key=>" + key + " is over the maximum value size("
					+ this.getMaxValueSize() + " bytes).";
			// 上报事件
			EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
			CacheLimiter.counter.inc();
			throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
		}
	}

	/**
	 * Encodes every entry into a new map. When limits are on, each field plus its value is checked
	 * against the value limit, and the running total of all field and value bytes is checked
	 * against the collection limit. The type argument only names the key in messages.
	 */
	public Map<byte[], byte[]> checkAndEncodeMapValue(String type, Map<String, String> keyValuesMap) {
		Map<byte[], byte[]> byteKeyValuesMap = new HashMap<>(keyValuesMap.size());
		int totalSize = 0;

		for (Map.Entry<String, String> entry : keyValuesMap.entrySet()) {
			byte[] keyBytes = this.encode(entry.getKey());
			byte[] valueBytes = this.encode(entry.getValue());
			// The entry is stored before the checks, but a breach throws, so a partly built map is
			// never returned.
			byteKeyValuesMap.put(keyBytes, valueBytes);

			if (this.isEnableLimit()) {
				this.checkByteMapItemValue(type, keyBytes, valueBytes);
				// Example with the defaults: three entries of 70M bytes each pass the per-item
				// check, but the total reaches 210M on the third entry and throws.
				totalSize = totalSize + keyBytes.length + valueBytes.length;
				
				if (totalSize > this.getMaxCollectionValueSize()) {
					String msg = "the cache value of the key=>" + type + " is over the maximum value size("
							+ this.getMaxCollectionValueSize() + " bytes).";
					// 上报事件
					EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
					CacheLimiter.counter.inc();
					throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
				}
			}
		}

		return byteKeyValuesMap;
	}

	/**
	 * Same checks as checkAndEncodeMapValue for a map already in bytes, labelled with the decoded
	 * key.
	 */
	public void checkByteMapValue(byte[] keyBytes, Map<byte[], byte[]> mapValues) {
		if (!this.isEnableLimit()) {
			return;
		}
		int totalSize = 0;

		for (Map.Entry<byte[], byte[]> entry : mapValues.entrySet()) {
			this.checkByteMapItemValue(keyBytes, entry.getKey(), entry.getValue());
			totalSize = totalSize + entry.getKey().length + entry.getValue().length;
			if (totalSize > this.getMaxCollectionValueSize()) {
				String key = new String(keyBytes, StandardCharsets.UTF_8);
				String msg = "the cache value of the key=>" + key + " is over the maximum value size("
						+ this.getMaxCollectionValueSize() + " bytes).";
				// 上报事件
				EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
				CacheLimiter.counter.inc();
				throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
			}
		}
	}

	/**
	 * Each element must pass the single-value limit on its own, reported as key[i]. The running
	 * sum must also stay within the collection limit: with the defaults, four 60M elements pass
	 * until the fourth brings the sum to 240M and throws.
	 */
	public byte[][] checkAndEncodeListValue(String key, String[] strings) {
		byte[][] byteStrings = new byte[strings.length][];
		int totalSize = 0;

		for (int i = 0; i < strings.length; ++i) {
			byteStrings[i] = this.checkAndEncodeStringValue(key + "[" + i + "]", strings[i]);
			if (this.isEnableLimit()) {
				totalSize += byteStrings[i].length;
				if (totalSize > this.getMaxCollectionValueSize()) {
					String msg = "the cache value of the key=>" + key + " is over the maximum value size("
							+ this.getMaxCollectionValueSize() + " bytes).";
					// 上报事件
					EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
					CacheLimiter.counter.inc();
					throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
				}
			}
		}

		return byteStrings;
	}

	/**
	 *
	 * 检查map field + value 的字节总和长度是否超限
	 * @param keyBytes
	 * @param fieldBytes
	 * @param value
	 */
	public void checkByteMapItemValue(byte[] keyBytes, byte[] fieldBytes, byte[] value) {
		// The field and value together must fit the value limit, so a 1M field with a 99.5M value
		// fails the 100M default.
		if (!this.isEnableLimit()) {
			return;
		}
		int valueByteSize = fieldBytes.length + value.length;
		if (valueByteSize > this.getMaxValueSize()) {
			String keyString = new String(keyBytes, StandardCharsets.UTF_8);
			String fieldString = new String(fieldBytes, StandardCharsets.UTF_8);
			String msg = "the cache value of the key=>" + keyString + ",field=>" + fieldString
					+ " is over the maximum value size(" + this.getMaxValueSize() + " bytes).";
			// 上报事件
			EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
			CacheLimiter.counter.inc();
			throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
		}
	}

	/**
	 * Same check as the byte-key variant for callers holding the key as a string.
	 * checkAndEncodeMapValue passes its type argument here.
	 */
	public void checkByteMapItemValue(String key, byte[] fieldBytes, byte[] value) {
		if (!this.isEnableLimit()) {
			return;
		}
		int valueByteSize = fieldBytes.length + value.length;
		if (valueByteSize > this.getMaxValueSize()) {
			String fieldString = new String(fieldBytes, StandardCharsets.UTF_8);
			String msg = "the cache value of the key=>" + key + ",field=>" + fieldString
					+ " is over the maximum value size(" + this.getMaxValueSize() + " bytes).";
			// 上报事件
			EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
			CacheLimiter.counter.inc();
			throw new KDException(BosErrorCode.redisCacheOverMaxSize, new Object[]{msg});
		}
	}

	/**
	 * 获取单个存储值字符串长度上限，支持配置
	 *
	 * @return 字符串长度上限
	 */
	private int getMaxValueSize() {
		// Reads the property on every call rather than caching it.
		if (StringUtils.isEmpty(this.region)) {
			return this.getIntegerProperty(MAX_VALUE_KEY, DEFAULT_MAX_VALUE_SIZE);
		} else {
			String regionMaxValueSizeKey = MAX_REGION_VALUE_KEY.replace("{region}", this.region);
			return this.getIntegerProperty(regionMaxValueSizeKey, DEFAULT_MAX_VALUE_SIZE);
		}
	}

	/**
	 * 获取集合存储值字符串长度上限，支持配置
	 *
	 * @return 字符串长度上限
	 */
	private int getMaxCollectionValueSize() {
		if (StringUtils.isEmpty(this.region)) {
			return this.getIntegerProperty(MAX_COLLECTION_VALUE_KEY, DEFAULT_MAX_COLLECTION_VALUE_SIZE);
		} else {
			String regionMaxValueSizeKey = MAX_REGION_COLLECTION_VALUE_KEY.replace("{region}", this.region);
			return this.getIntegerProperty(regionMaxValueSizeKey, DEFAULT_MAX_COLLECTION_VALUE_SIZE);
		}
	}

	/**
	 * 获取配置项
	 *
	 * @param key          配置key
	 * @param defaultValue 默认值
	 * @return int 配置值
	 */
	private int getIntegerProperty(String key, int defaultValue) {
		// A present but non-integer value such as "10M" is logged and replaced by the default.
		// Zero or negative values are used as given, so a limit of 0 rejects every non-empty
		// value.
		if (key == null) {
			throw new IllegalArgumentException("the key of property can not be null.");
		} else {
			String value = System.getProperty(key);
			if (value != null) {
				try {
					return Integer.parseInt(value);
				} catch (Exception e) {
					this.log.error("the value of the key=>" + key + " is illegal integer: " + value);
					return defaultValue;
				}
			} else {
				return defaultValue;
			}
		}
	}

	private boolean isEnableLimit() {
		// Boolean.parseBoolean returns true only for "true" ignoring case, so "yes" or "1" disable
		// the limits.
		String value = System.getProperty(CACHE_LIMIT_ENABLE, DEFAULT_CACHE_LIMIT_ENABLE.toString());

		try {
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			this.log.error("the value of the key[redisCache.limit.enable] is illegal boolean: " + value);
			return DEFAULT_CACHE_LIMIT_ENABLE.booleanValue();
		}
	}
}
