/*
 * Turns an exception from a Redis call into an error code and a readable message. A static table,
 * filled once when the class loads, maps Jedis exception simple names to codes.
 * buildJedisExceptionInfo looks the thrown class up in that table and falls back to fixed codes
 * for connection and other failures. It then appends the operation name and the formatted key
 * arguments to the exception message.
 */
package kd.bos.cache.redis;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.ha.component.ComponentStatusManager;
import kd.bos.util.StringUtils;

import redis.clients.jedis.exceptions.InvalidURIException;
import redis.clients.jedis.exceptions.JedisAskDataException;
import redis.clients.jedis.exceptions.JedisBusyException;
import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.jedis.exceptions.JedisClusterMaxAttemptsException;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.exceptions.JedisMovedDataException;
import redis.clients.jedis.exceptions.JedisNoReachableClusterNodeException;
import redis.clients.jedis.exceptions.JedisNoScriptException;
import redis.clients.jedis.exceptions.JedisRedirectionException;

public class RedisExceptionHelper {
   /**
    * Keyed by simple class name, so a lookup matches only the exact class; an unlisted subclass
    * gets jedisUnkownException rather than its parent's code.
    */
   private static final Map<String, ErrorCode> JEDISEXCEPTION_MAPPER_ERRORCODE = new HashMap<>();

   private RedisExceptionHelper() {
   }

   public static Pair<ErrorCode, String> buildJedisExceptionInfo(Exception ex, String opt, String url, Object... args) {
      String msg = "";
      ErrorCode errorCode = BosErrorCode.otherUnknow;
      // A blank opt gives an empty suffix; opt "get" gives ":[get]".
      String appendOpt = StringUtils.isBlank(opt) ? "" : ":[" + opt + "]";
      String appendKeys = "";
      // Null or empty args leave appendKeys empty; byte arrays are decoded as UTF-8, String arrays
      // go through Arrays.toString, and null becomes "null", so args ("a", null) give
      // "[keys=>a,null]".
      if (args != null && args.length > 0) {
         String argsFormat = "[keys=>%s]";
         List<String> argsList = new ArrayList<>(args.length);

         for (Object key : args) {
            if (key instanceof byte[]) {
               argsList.add(new String((byte[]) key, StandardCharsets.UTF_8));
            } else if (key instanceof String[]) {
               argsList.add(Arrays.toString((String[]) key));
            } else {
               argsList.add(key == null ? "null" : key.toString());
            }
         }

         appendKeys = String.format(argsFormat, String.join(",", argsList));
      }

      if (ex instanceof JedisException) {
         errorCode = JEDISEXCEPTION_MAPPER_ERRORCODE.get(ex.getClass().getSimpleName());
         if (errorCode == null) {
            errorCode = BosErrorCode.jedisUnkownException;
         }
      } else if (ex instanceof ConnectException) {
         errorCode = BosErrorCode.redisConnection;
         // A ConnectException gets redisConnection, which becomes redisNotAvailable when
         // ComponentStatusManager reports this url as in exception state.
         if (ComponentStatusManager.isException(url)) {
            errorCode = BosErrorCode.redisNotAvailable;
         }
      } else {
         // The class name is prefixed only for other exception types, whose code stays otherUnknow
         // and so does not identify the type.
         msg = ex != null ? ex.getClass().getSimpleName() + ": " : "";
      }

      // The result is message, then operation, then keys, e.g. "timeout:[get][keys=>a]"; a null ex
      // gives "Exception is null" with code otherUnknow.
      msg = msg + (ex != null ? ex.getMessage() : "Exception is null");
      msg = msg + appendOpt;
      msg = msg + appendKeys;
      return new Pair<>(errorCode, msg);
   }

   static {
      // JedisConnectionException, JedisNoReachableClusterNodeException and
      // JedisClusterMaxAttemptsException all map to redisNotAvailable; each other listed class has
      // its own code.
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(InvalidURIException.class.getSimpleName(), BosErrorCode.jedisInvalidURIException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisAskDataException.class.getSimpleName(), BosErrorCode.jedisAskDataException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisBusyException.class.getSimpleName(), BosErrorCode.jedisBusyException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisClusterException.class.getSimpleName(), BosErrorCode.jedisClusterException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisConnectionException.class.getSimpleName(), BosErrorCode.redisNotAvailable);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisDataException.class.getSimpleName(), BosErrorCode.jedisDataException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisMovedDataException.class.getSimpleName(), BosErrorCode.jedisMovedDataException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisNoReachableClusterNodeException.class.getSimpleName(), BosErrorCode.redisNotAvailable);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisNoScriptException.class.getSimpleName(), BosErrorCode.jedisNoScriptException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisRedirectionException.class.getSimpleName(), BosErrorCode.jedisRedirectionException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisException.class.getSimpleName(), BosErrorCode.jedisException);
      JEDISEXCEPTION_MAPPER_ERRORCODE.put(JedisClusterMaxAttemptsException.class.getSimpleName(), BosErrorCode.redisNotAvailable);
   }
}
