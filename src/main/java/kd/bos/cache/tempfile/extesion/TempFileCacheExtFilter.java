/*
 * Predicate over filenames, where a match tells the handler to skip the extension for that file.
 */
package kd.bos.cache.tempfile.extesion;

public interface TempFileCacheExtFilter {
    boolean match(String filename);
}
