/*
 * Maps keys to a fixed set of bucket names with a consistent hash ring: the constructor places 160
 * MD5-derived points per bucket in a TreeMap, and getBucket picks the first point at or after the
 * key's hash, wrapping to the lowest point past the end. Adding or removing a bucket therefore
 * moves only the keys near its points.
 */
package kd.bos.cache.redis;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一致性哈希分桶：每个桶在哈希环上放若干虚拟节点，key 落在顺时针方向的第一个节点所属的桶
 */
public class ConsistentHashingBucket {
    private static final int VIRTUAL_NODES = 160;

    private final List<String> buckets;
    private final TreeMap<Long, String> ring = new TreeMap<>();

    public ConsistentHashingBucket(List<String> buckets) {
        this.buckets = Collections.unmodifiableList(buckets);
        for (String bucket : buckets) {
            for (int i = 0; i < VIRTUAL_NODES; i++) {
                // Two virtual nodes with equal hashes overwrite each other, so the bucket hashed
                // last owns that point.
                ring.put(hash(bucket + "#" + i), bucket);
            }
        }
    }

    public String getBucket(String key) {
        SortedMap<Long, String> tail = ring.tailMap(hash(key));
        // Requires at least one bucket, because on an empty ring firstEntry() returns null.
        return tail.isEmpty() ? ring.firstEntry().getValue() : tail.get(tail.firstKey());
    }

    public List<String> getBuckets() {
        return buckets;
    }

    private static long hash(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // Takes the first four digest bytes little-endian as an unsigned value, so hashes span
            // 0 to 2^32-1; bytes 01 02 03 04 give 0x04030201.
            return ((long) (d[3] & 0xFF) << 24) | ((long) (d[2] & 0xFF) << 16) | ((long) (d[1] & 0xFF) << 8) | (d[0] & 0xFF);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
