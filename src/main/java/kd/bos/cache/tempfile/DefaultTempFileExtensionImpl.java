/*
 * Empty TempFileExtension that the factory returns when no custom class loads.
 */
package kd.bos.cache.tempfile;

public class DefaultTempFileExtensionImpl implements TempFileExtension {
}
