/*
 * Builds a TempFileCacheExtHandler from a system property that names the extension class. When the
 * property is empty or instantiation fails, the handler is marked default, which makes its
 * beforeSave do nothing. Each handler gets a fresh filter list holding only AlgoTempFileFilter, so
 * algo cache files never reach a custom extension.
 */
package kd.bos.cache.tempfile.extesion;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.tempfile.filter.AlgoTempFileFilter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class TempFileCacheExtHandlerFactory {

    private static Log logger = LogFactory.getLog(TempFileCacheExtHandlerFactory.class);

    private static final String CLASSNAME_KEY = "tempfilecache.extension.impl.classname";

    public static TempFileCacheExtHandler createHandler() {
        boolean isDefault = false;
        TempFileCacheExt tempFileCacheExt;
        String className = System.getProperty(CLASSNAME_KEY, "");
        if (!className.isEmpty()) {
            try {
                // The named class needs a public no-argument constructor. A failure to load,
                // construct or cast is logged and handled the same as an unset property.
                tempFileCacheExt = (TempFileCacheExt) Class.forName(className).newInstance();
            } catch (Exception e) {
                logger.error("create instance failed, class:" + className + " error:", e);
                tempFileCacheExt = new DefaultTempFileCacheExtImpl();
                isDefault = true;
            }
        } else {
            tempFileCacheExt = new DefaultTempFileCacheExtImpl();
            isDefault = true;
        }
        List<TempFileCacheExtFilter> filters = getDefaultFilters();
        return new TempFileCacheExtHandler(isDefault, tempFileCacheExt, filters);
    }

    /**
     * Returns true whenever the property is non-empty, even if createHandler would fall back
     * because the class cannot be loaded.
     */
    public static boolean hasTempFileExtension() {
        String className = System.getProperty(CLASSNAME_KEY, "");
        return StringUtils.isNotEmpty(className);
    }

    /**
     * Builds a new list on each call, so handlers never share filter state.
     */
    private static List<TempFileCacheExtFilter> getDefaultFilters() {
        List<TempFileCacheExtFilter> filters = new ArrayList<>();
        filters.add(new AlgoTempFileFilter());
        return filters;
    }
}
