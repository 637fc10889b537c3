/*
 * Creates the TempFileExtension named by a system property. When the property is empty, or the
 * class cannot be loaded or instantiated, it falls back to DefaultTempFileExtensionImpl.
 */
package kd.bos.cache.tempfile;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class TempFileExtensionFactory {

    private static Log logger = LogFactory.getLog(TempFileExtensionFactory.class);
    private static final String CLASSNAME_KEY = "TempFileExtension.impl.classname";

    public static TempFileExtension get() {
        String className = System.getProperty(CLASSNAME_KEY, "");
        if (!className.isEmpty()) {
            try {
                // The named class needs a public no-argument constructor. Any failure, including a
                // ClassCastException, is logged, and the code then returns the default.
                return (TempFileExtension) Class.forName(className).newInstance();
            } catch (Exception t) {
                logger.error("init class " +className + " error:", t);
            }
        }
        return new DefaultTempFileExtensionImpl();
    }

    /**
     * Checks only that the property is set, so it returns true even when get() would fall back to
     * the default.
     */
    public static boolean hasTempFileExtension() {
        String className = System.getProperty(CLASSNAME_KEY, "");
        return StringUtils.isNotEmpty(className);
    }

}
