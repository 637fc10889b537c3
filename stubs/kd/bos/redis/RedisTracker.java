// Stand-in for the platform's kd.bos.redis.RedisTracker: the stand-in RedisFactory adds no tracking wrapper,
// so the original object is the one given.
package kd.bos.redis;

public class RedisTracker {
    public static Object getOriginalObject(Object o) {
        return o;
    }
}
