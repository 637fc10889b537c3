/*
 * Hook that TempFileCacheExtHandler calls with a file's name and id, unless a filter excludes that
 * file.
 */
package kd.bos.cache.tempfile.extesion;

public interface TempFileCacheExt {

    void beforeSave(String filename, String id);
}
