/*
 * Immutable holder of two values; getKey returns the first and getValue the second.
 */
package kd.bos.cache.redis;

class Pair<T0, T1> {
   private final T0 value0;
   private final T1 value1;

   public Pair(T0 value0, T1 value1) {
      this.value0 = value0;
      this.value1 = value1;
   }

   public T0 getKey() {
      return this.value0;
   }

   public T1 getValue() {
      return this.value1;
   }
}
