/*
 * Mutable holder of local cache settings with plain getters and setters; every field stays at zero
 * or false until a setter runs, and nothing here checks ranges or relations between the values.
 */
package kd.bos.cache;

/**
 * 本地缓存配置：超时（秒）、最大条数、最大内存（MB）、是否按存活时间过期
 */
public class CacheConfigInfo {
    private int timeout;
    private int maxItemSize;
    private int maxMemSize;
    private boolean timeToLive;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public boolean isTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }
}
