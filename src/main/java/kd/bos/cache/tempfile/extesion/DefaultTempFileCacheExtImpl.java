/*
 * No-op TempFileCacheExt, used when no custom extension is configured or loading one fails.
 */
package kd.bos.cache.tempfile.extesion;

public class DefaultTempFileCacheExtImpl implements TempFileCacheExt {
    @Override
    public void beforeSave(String filename, String id) {

    }
}
