/*
 * Plain mutable statistics holder: an entry count as int and key and value sizes as long, all zero
 * until set; it computes nothing itself.
 */
package kd.bos.cache;

/**
 * 本地缓存统计
 */
public class LocalCacheMonitorInfo {
    private int counts;
    private long keysize;
    private long valuesize;

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public long getKeysize() {
        return keysize;
    }

    public void setKeysize(long keysize) {
        this.keysize = keysize;
    }

    public long getValuesize() {
        return valuesize;
    }

    public void setValuesize(long valuesize) {
        this.valuesize = valuesize;
    }
}
