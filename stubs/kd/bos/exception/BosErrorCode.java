// Stand-in for the platform's kd.bos.exception.BosErrorCode: the codes this module names.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "system error: {0}");
    public static final ErrorCode otherUnknow = new ErrorCode("bos.otherUnknow", "{0}");
    public static final ErrorCode mqException = new ErrorCode("bos.mqException", "mq error: {0}");
    public static final ErrorCode mqServerConfiguration = new ErrorCode("bos.mqServerConfiguration", "configuration error: {0}");
    public static final ErrorCode redisRead = new ErrorCode("bos.redisRead", "redis read error: {0}");
    public static final ErrorCode redisWrite = new ErrorCode("bos.redisWrite", "redis write error: {0}");
    public static final ErrorCode redisConnection = new ErrorCode("bos.redisConnection", "redis connection error: {0}");
    public static final ErrorCode redisNotAvailable = new ErrorCode("bos.redisNotAvailable", "redis not available: {0}");
    public static final ErrorCode redisCacheOverMaxSize = new ErrorCode("bos.redisCacheOverMaxSize", "{0}");
    public static final ErrorCode redisCacheOverMaxCount = new ErrorCode("bos.redisCacheOverMaxCount", "{0}");
    public static final ErrorCode redisCacheOverMaxTotalSize = new ErrorCode("bos.redisCacheOverMaxTotalSize", "{0}");
    public static final ErrorCode jedisException = new ErrorCode("bos.jedisException", "{0}");
    public static final ErrorCode jedisUnkownException = new ErrorCode("bos.jedisUnkownException", "{0}");
    public static final ErrorCode jedisInvalidURIException = new ErrorCode("bos.jedisInvalidURIException", "{0}");
    public static final ErrorCode jedisAskDataException = new ErrorCode("bos.jedisAskDataException", "{0}");
    public static final ErrorCode jedisBusyException = new ErrorCode("bos.jedisBusyException", "{0}");
    public static final ErrorCode jedisClusterException = new ErrorCode("bos.jedisClusterException", "{0}");
    public static final ErrorCode jedisDataException = new ErrorCode("bos.jedisDataException", "{0}");
    public static final ErrorCode jedisMovedDataException = new ErrorCode("bos.jedisMovedDataException", "{0}");
    public static final ErrorCode jedisNoScriptException = new ErrorCode("bos.jedisNoScriptException", "{0}");
    public static final ErrorCode jedisRedirectionException = new ErrorCode("bos.jedisRedirectionException", "{0}");
}
