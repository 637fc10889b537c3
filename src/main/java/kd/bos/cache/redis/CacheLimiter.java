/*
 * Limits Redis use per thread: init seeds an access count and a byte total in ThreadTruck, each
 * check raises them and throws once a limit is reached, and end logs a warning when the totals
 * finish between the warning level and the limit. Checks do nothing when those entries are absent,
 * so only threads that called init while limiting was on are tracked. Limits and threshold are
 * read from system properties on every call, and each rejection reports a LimitEvent and
 * increments counter.
 */
package kd.bos.cache.redis;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.govern.eventdata.types.LimitEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.sdk.KDCounter;
import kd.bos.thread.ThreadTruck;
import kd.bos.util.StringUtils;

/**
 * Redis cache limiter.<br>
 */
public class CacheLimiter {
    private static final Log log = LogFactory.getLog(CacheLimiter.class);
    public static final KDCounter counter = KDCounter.build("redis_rate_limiter", "Redis Rate Limiter");

    /**
     * check current access count in <code>ThreadTruck</code> <br>
     * It won't check anything if limit is disabled.<br>
     */
    public static void checkCount() {
        if (!CacheLimiterConfig.isLimit()) {
            return;
        }

        Object count = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_COUNT);
        if (count == null) {
            return;
        }

        // The count is compared before it is incremented, so with the default maximum of 100000
        // the calls that see 0 to 99999 pass and the next one throws, leaving the count unchanged.
        int accessCount = (int) count;
        if (accessCount >= getMaxCount()) {
            String msg = "Operate was terminated by Cache Limiter. maxCount: " + getMaxCount();
            EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
            counter.inc();
            throw new KDException(BosErrorCode.redisCacheOverMaxCount, msg);
        }
        accessCount++;
        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_COUNT, accessCount);
    }

    /**
     * check current access size in <code>ThreadTruck</code><br>
     *
     * @param value
     *            check parameter
     */
    public static void checkCountTotalSize(byte[] value) {
        if (value == null) {
            return;
        }
        Object size = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_SIZE);

        // This gate depends on the size entry alone; checkCount below still returns early when
        // limiting is off.
        if (size == null) {
            return;
        }
        // The count is raised before the size check, so a call rejected for size has still used
        // one access.
        checkCount();
        long totalSize = ((long) size) + value.length;

        // Reaching the limit exactly also fails: with 1000 bytes recorded, a 24-byte value and a
        // limit of 1024, the total is 1024 and the write is rejected without being recorded.
        if (totalSize >= getMaxTotalSize()) {
            String msg = "Operate was terminated by Cache Limiter. maxTotalSize: " + getMaxTotalSize();
            EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
            counter.inc();
            throw new KDException(BosErrorCode.redisCacheOverMaxTotalSize, msg);
        }
        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_SIZE, totalSize);
    }

    static void checkCountTotalSize(String value) {
        // Null or empty strings return before any check, so they use neither an access nor bytes.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        checkCountTotalSize(value.getBytes(StandardCharsets.UTF_8));
    }

    static void checkCountTotalSize(String[] value) {
        if (value == null) {
            return;
        }
        // Elements are joined and measured as one UTF-8 value, so the array costs one access; a
        // null element appends the four characters null, and an empty array still counts one
        // access with zero bytes.
        StringBuilder sb = new StringBuilder();
        for (String str : value) {
            sb.append(str);
        }

        checkCountTotalSize(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void checkCountTotalSize(Map<String, String> keyValues) {
        if (keyValues == null || keyValues.size() == 0) {
            return;
        }

        Object size = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_SIZE);

        if (size == null) {
            return;
        }

        // A whole map costs one access, however many entries it has; its size is the UTF-8 length
        // of every key plus every value.
        checkCount();

        long totalSize = (long) size;

        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            totalSize += getLength(entry.getKey()) + getLength(entry.getValue());

        }

        if (totalSize >= getMaxTotalSize()) {
            String msg = "Operate was terminated by Cache Limiter. maxTotalSize: " + getMaxTotalSize();
            EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
            counter.inc();
            throw new KDException(BosErrorCode.redisCacheOverMaxTotalSize, msg);
        }

        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_SIZE, totalSize);

    }

    static void checkCountTotalByteSize(Map<byte[], byte[]> mapValues) {
        if (mapValues == null || mapValues.size() == 0) {
            return;
        }

        Object size = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_SIZE);

        if (size == null) {
            return;
        }
        // Same accounting as the string map but measured in raw bytes, with null keys or values
        // counting as zero.
        checkCount();
        long totalSize = (long) size;

        for (Map.Entry<byte[], byte[]> entry : mapValues.entrySet()) {
            totalSize += getLength(entry.getKey()) + getLength(entry.getValue());
        }

        if (totalSize >= getMaxTotalSize()) {
            String msg = "Operate was terminated by Cache Limiter. maxTotalSize: " + getMaxTotalSize();
            EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), msg);
            counter.inc();
            throw new KDException(BosErrorCode.redisCacheOverMaxTotalSize, msg);
        }

        ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_SIZE, totalSize);

    }

    public static void init() {
        if (!CacheLimiterConfig.isLimit()) {
            return;
        }

        Object count = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_COUNT);
        Object size = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_SIZE);

        // Existing counters are left as they are, so a second init on the same thread keeps
        // accumulating.
        if (count == null) {
            ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_COUNT, 0);
        }

        if (size == null) {
            ThreadTruck.put(CacheLimiterConfig.CACHE_ACCESS_SIZE, 0L);
        }
    }

    public static void end() {
        if (!CacheLimiterConfig.isLimit()) {
            return;
        }

        Object count = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_COUNT);

        if (count != null) {
            int accessCount = (int) count;
            // Only totals at or above the warning level but below the limit are logged.
            if (accessCount < getMaxCount()) {
                if (accessCount >= getWarnCount()) {
                    log.warn("Redis access count exceeds the warning threshold. access count: " + accessCount
                        + ", warning threshold: " + getWarnCount());
                }
            }
        }

        Object size = ThreadTruck.get(CacheLimiterConfig.CACHE_ACCESS_SIZE);

        if (size != null) {
            long totalSize = (long) size;
            if (totalSize < getMaxTotalSize()) {
                if (totalSize >= getWarnTotalSize()) {
                    log.warn("Total size write into Redis exceeds the warning threshold. total size: " + totalSize
                        + ", warning threshold: " + getWarnTotalSize() + " (Byte)");
                }
            }
        }
    }

    private static int getLength(String str) {
        return StringUtils.isEmpty(str) ? 0 : str.getBytes(StandardCharsets.UTF_8).length;
    }

    private static int getLength(byte[] bytes) {
        return (bytes == null) ? 0 : bytes.length;
    }

    private static int getMaxCount() {
        // Integer.getInteger falls back to the default when the property is unset or not a valid
        // integer.
        return Integer.getInteger(CacheLimiterConfig.MAX_COUNT, CacheLimiterConfig.DEFAULT_MAX_COUNT);
    }

    private static long getMaxTotalSize() {
        return Long.getLong(CacheLimiterConfig.MAX_TOTAL_SIZE, CacheLimiterConfig.DEFAULT_MAX_TOTAL_SIZE);
    }

    /**
     * The warning level is a percentage of the maximum: with the defaults, 100000 * 80 / 100 gives
     * 80000 accesses, and for size 1073741824 * 80 / 100 gives 858993459 bytes after integer
     * division.
     */
    private static int getWarnCount() {
        int threshold =
            thresholdRestrict(Integer.getInteger(CacheLimiterConfig.WARN_THRESHOLD, CacheLimiterConfig.DEFAULT_WARN_THRESHOLD));

        try {
            return getMaxCount() * threshold / 100;
        } catch (Exception e) {
            log.error("get warn count error.", e);
        }
        return getMaxCount();
    }

    private static long getWarnTotalSize() {
        int threshold =
            thresholdRestrict(Integer.getInteger(CacheLimiterConfig.WARN_THRESHOLD, CacheLimiterConfig.DEFAULT_WARN_THRESHOLD));

        try {
            return getMaxTotalSize() * threshold / 100;
        } catch (Exception e) {
            log.error("get warn total size error.", e);
        }
        return getMaxTotalSize();
    }

    private static int thresholdRestrict(int threshold) {
        // A threshold outside 50 to 100 falls back to 100, which makes the warning level equal the
        // limit, so end never logs for that measure.
        if (threshold < 50 || threshold > 100) {
            threshold = 100;
        }
        return threshold;
    }
}
