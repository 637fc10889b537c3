/*
 * Creates Ehcache cache managers. Each call builds a new manager rather than reusing one. Every
 * manager is built without initialising, then init() is called before it is returned. Only the
 * region overload can add a disk persistence directory.
 */
package kd.bos.cache.ehcache;

import java.io.File;

import kd.bos.cache.EhcacheStoreType;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheManagerBuilder;

public class EhcacheFactory {

    public static CacheManager getCacheManager() {
        // An Integer.MAX_VALUE max object graph removes the practical cap on how many objects the
        // size-of walk visits when measuring a value.
        CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().withDefaultSizeOfMaxObjectGraph(Integer.MAX_VALUE).build(false);
        cacheManager.init();
        return cacheManager;
    }

    static CacheManager getCacheManager(String region, EhcacheStoreType storeType) {
        CacheManager cacheManager;
        // Persistence is added only when a region is given and the bit with value 4 is set in the
        // store type code; for example, code 5 has that bit and code 3 does not.
        if (region == null || (storeType.getCode() & 4) != 4) {

            cacheManager = CacheManagerBuilder.newCacheManagerBuilder().withDefaultSizeOfMaxObjectGraph(Integer.MAX_VALUE).build(false);
        } else {
            // The root comes from ehcache.diskstore.path, falling back to the working directory.
            // The final path is root/region/storeType, where storeType contributes its toString
            // form.
            String rootDir = System.getProperty("ehcache.diskstore.path");
            if (rootDir == null) {
                rootDir = System.getProperty("user.dir");
            }
            cacheManager = CacheManagerBuilder.newCacheManagerBuilder().withDefaultSizeOfMaxObjectGraph(Integer.MAX_VALUE).with(CacheManagerBuilder.persistence(rootDir + File.separator + region + File.separator + storeType)).build(false);
        }
        cacheManager.init();
        return cacheManager;
    }
}
