/*
 * Declares two constants, single and pipelined, with no fields or methods.
 */
package kd.bos.cache.redis;

public enum RedisMode {
   single,
   pipelined;
}
