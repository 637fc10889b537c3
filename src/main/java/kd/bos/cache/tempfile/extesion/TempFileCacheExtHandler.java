/*
 * Wraps a TempFileCacheExt together with exclusion filters. The hook runs only for filenames that
 * no filter matches, and never when the handler is marked default.
 */
package kd.bos.cache.tempfile.extesion;

import java.util.List;

public final class TempFileCacheExtHandler {

    private TempFileCacheExtHandler() {
    }

    private Boolean isDefault;
    private TempFileCacheExt extension;
    private List<TempFileCacheExtFilter> filters;

    public TempFileCacheExtHandler(Boolean isDefault, TempFileCacheExt extension, List<TempFileCacheExtFilter> filters) {
        this.isDefault = isDefault;
        this.extension = extension;
        this.filters = filters;
    }

    public void beforeSave(String filename, String id) {
        if (isDefault) {
            return;
        }
        boolean execute = true;
        // The first matching filter vetoes the call, and with an empty list the extension always
        // runs. Under the default filter, "/algo/x.algo.cache" is skipped.
        for (TempFileCacheExtFilter filter : filters) {
            if (filter.match(filename)) {
                execute = false;
                break;
            }
        }
        if (execute) {
            extension.beforeSave(filename, id);
        }

    }
}
