/*
 * Hands out Redis clients wrapped in JedisClientWrapper in one of two modes, switched by
 * pipelinedMode and singleMode. In single mode each getJedis call wraps a fresh client; in
 * pipelined mode one shared wrapper is reused until it is closed. A read-write lock keeps mode
 * checks from overlapping a mode switch or a sync, and subclasses supply the client, its URL and
 * the sessionable flag.
 */
package kd.bos.cache.redis;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.cache.Cacheable;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.redis.JedisClient;

import redis.clients.jedis.exceptions.JedisConnectionException;

public abstract class AbstractRedisSessionCache
  implements Cacheable
{
  private static final Set<String> LISTENED_URL_SET = new CopyOnWriteArraySet<>();

  private volatile JedisClientWrapper jedisClientWrapper = null;

  protected abstract JedisClient createJedisClient();

  protected boolean isUrlListened()
  {
    String redisUrl = getRedisUrl();
    if (LISTENED_URL_SET.contains(redisUrl))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true only the first time a given URL is added; the set is static, so this holds across
   * all instances.
   */
  protected synchronized boolean listenUrl() {
    return LISTENED_URL_SET.add(getRedisUrl());
  }

  /**
   * A KDException caused by a JedisConnectionException is reported as redisNotAvailable; any other
   * KDException passes through unchanged.
   */
  private JedisClient createAvailableJedisClient() {
    try {
      return createJedisClient();
    } catch (KDException e) {
      Throwable cause = e.getCause();
      if ((cause instanceof JedisConnectionException)) {
        throw new KDException(cause, BosErrorCode.redisNotAvailable, new Object[0]);
      }
      throw e;
    }
  }

  protected abstract String getRedisUrl();

  abstract boolean isSessionable();

  private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
  private ReentrantReadWriteLock.ReadLock rlock = this.rwlock.readLock();
  private ReentrantReadWriteLock.WriteLock wlock = this.rwlock.writeLock();

  protected final JedisClient getJedis()
  {
    try
    {
      this.rlock.lock();
      if (RedisMode.single == this.mode)
        return new JedisClientWrapper(createAvailableJedisClient(), this.mode);
    }
    finally {
      this.rlock.unlock();
    }

    // The wrapper is read outside any lock, as the field is volatile, and checked again under the
    // write lock, so concurrent callers create at most one replacement for a missing or closed
    // wrapper.
    if ((this.jedisClientWrapper != null) && (!this.jedisClientWrapper.isClosed())) {
      return this.jedisClientWrapper;
    }

    try {
      this.wlock.lock();
      if ((this.jedisClientWrapper == null) || (this.jedisClientWrapper.isClosed())) {
        this.jedisClientWrapper = new JedisClientWrapper(createAvailableJedisClient(), this.mode);
      }

      return this.jedisClientWrapper;
    } finally {
      this.wlock.unlock();
    }
  }

  private RedisMode mode = RedisMode.single;

  public void pipelinedMode()
  {
    try {
      this.wlock.lock();
      if (RedisMode.pipelined == this.mode) {
        return;
      }
      // Pending commands are flushed before the mode changes; the write lock is reentrant, so
      // syncAndReturn can take it again here.
      syncAndReturn();
      this.mode = RedisMode.pipelined;
      release(this.jedisClientWrapper, false);
      this.jedisClientWrapper = new JedisClientWrapper(createJedisClient(), this.mode);
    }
    finally
    {
      this.wlock.unlock();
    }
  }

  public void singleMode()
  {
    try {
      this.wlock.lock();
      if (RedisMode.single == this.mode) {
        return;
      }
      // Unlike pipelinedMode, the mode is set before syncing, so the wrapper that syncAndReturn
      // creates is already in single mode before it too is closed and replaced.
      this.mode = RedisMode.single;
      syncAndReturn();
      release(this.jedisClientWrapper, false);
      this.jedisClientWrapper = new JedisClientWrapper(createJedisClient(), this.mode);
    }
    finally
    {
      this.wlock.unlock();
    }
  }

  /**
   * Returns null when no wrapper exists yet. The wrapper is replaced with a new one in the current
   * mode even if the sync throws, so a failed pipeline is not reused.
   */
  public List<Object> syncAndReturn()
  {
    try {
      this.wlock.lock();
      List<Object> ls = null;
      if (this.jedisClientWrapper != null) {
        try {
          ls = this.jedisClientWrapper.syncAndReturn();
        } finally {
          this.jedisClientWrapper = new JedisClientWrapper(createJedisClient(), this.mode);
        }
      }
      return ls;
    } finally {
      this.wlock.unlock();
    }
  }

  public void syncAndClose() {
    try {
      this.wlock.lock();

      if (this.jedisClientWrapper != null)
        this.jedisClientWrapper.syncAndReturn();
    }
    finally {
      this.wlock.unlock();
    }
  }

  protected final void release(JedisClientWrapper wrapper, boolean isBroken)
  {
    if ((wrapper != null) && (!wrapper.isClosed()))
      wrapper.close();
  }

  protected Pair<ErrorCode, String> buildJedisExceptionInfo(Exception ex, String opt, Object... args)
  {
    return RedisExceptionHelper.buildJedisExceptionInfo(ex, opt, getRedisUrl(), args);
  }

  public String toString() {
    return "current used mode is : " + this.mode.name();
  }
}
