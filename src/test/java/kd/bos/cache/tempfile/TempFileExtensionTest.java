/*
 * Tests two factories that create an implementation from a class name held in a system property:
 * TempFileExtensionFactory, which otherwise gives a default that returns the id unchanged, and
 * TempFileCacheExtHandlerFactory, whose handler passes beforeSave on to the configured class.
 * Properties set between calls change the outcome, and @After clears them along with SAVED.
 */
package kd.bos.cache.tempfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.tempfile.extesion.TempFileCacheExt;
import kd.bos.cache.tempfile.extesion.TempFileCacheExtHandlerFactory;

import org.junit.After;
import org.junit.Test;

public class TempFileExtensionTest {
    /**
     * The factory builds Recording from its class name, so Recording's calls are collected in this
     * static list.
     */
    static final List<String> SAVED = new ArrayList<>();

    public static class Upper implements TempFileExtension {
        @Override
        public String checkAsId(String id, boolean fromClient) {
            return id.toUpperCase();
        }
    }

    public static class Recording implements TempFileCacheExt {
        @Override
        public void beforeSave(String filename, String id) {
            SAVED.add(filename + "#" + id);
        }
    }

    @After
    public void clear() {
        System.clearProperty("TempFileExtension.impl.classname");
        System.clearProperty("tempfilecache.extension.impl.classname");
        SAVED.clear();
    }

    @Test
    public void configuredExtensionOrTheDefault() {
        // With no class configured, hasTempFileExtension is false and the default returns the id
        // as given.
        assertFalse(TempFileExtensionFactory.hasTempFileExtension());
        assertEquals("id", TempFileExtensionFactory.get().checkAsId("id", true));
        System.setProperty("TempFileExtension.impl.classname", Upper.class.getName());
        assertTrue(TempFileExtensionFactory.hasTempFileExtension());
        assertEquals("ID", TempFileExtensionFactory.get().checkAsId("id", true));
        // A class that can't be loaded falls back to the default without an exception.
        System.setProperty("TempFileExtension.impl.classname", "no.such.Class");
        assertEquals("id", TempFileExtensionFactory.get().checkAsId("id", true));
    }

    @Test
    public void beforeSaveSkipsAlgoFiles() {
        TempFileCacheExtHandlerFactory.createHandler().beforeSave("/a/f.txt", "1");
        assertTrue(SAVED.isEmpty());
        System.setProperty("tempfilecache.extension.impl.classname", Recording.class.getName());
        assertTrue(TempFileCacheExtHandlerFactory.hasTempFileExtension());
        TempFileCacheExtHandlerFactory.createHandler().beforeSave("/a/f.txt", "1");
        // The .algo.cache file under /algo is not passed on, so only the first save is recorded.
        TempFileCacheExtHandlerFactory.createHandler().beforeSave("/algo/f.algo.cache", "2");
        assertEquals(1, SAVED.size());
        assertEquals("/a/f.txt#1", SAVED.get(0));
        System.setProperty("tempfilecache.extension.impl.classname", "no.such.Class");
        // With an unloadable class, the handler records nothing and throws nothing.
        TempFileCacheExtHandlerFactory.createHandler().beforeSave("/a/f.txt", "3");
        assertEquals(1, SAVED.size());
    }
}
