/*
 * Matches algo cache files, requiring a name that starts with "/algo/" and ends with
 * ".algo.cache". For example, "/algo/a.algo.cache" matches but "algo/a.algo.cache" does not.
 */
package kd.bos.cache.tempfile.filter;

import kd.bos.cache.tempfile.extesion.TempFileCacheExtFilter;

public class AlgoTempFileFilter implements TempFileCacheExtFilter {

    private static final String CONTENTS = "/algo/";
    private static final String FILE_SUFFIX = ".algo.cache";

    @Override
    public boolean match(String filename) {
        return filename.startsWith(CONTENTS) && filename.endsWith(FILE_SUFFIX);
    }
}
