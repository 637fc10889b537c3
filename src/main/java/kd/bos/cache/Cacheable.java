/*
 * Contract for switching between pipelined and single mode, with syncAndReturn handing back a list
 * of results.
 */
package kd.bos.cache;

import java.util.List;

/**
 * 支持管道模式的缓存
 */
public interface Cacheable {
    void pipelinedMode();

    void singleMode();

    List<Object> syncAndReturn();
}
