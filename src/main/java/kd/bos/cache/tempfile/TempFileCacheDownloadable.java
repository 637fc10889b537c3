/*
 * Defines how cached temporary files are downloaded. An HTTP request, a parameter map, or a
 * service plus id each resolve to a Content that carries the stream, its length and a filename.
 */
package kd.bos.cache.tempfile;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TempFileCacheDownloadable {
  Content download(HttpServletRequest req);
  Content download(Map<String, String> parameters);
  Content get(String service, String id);

  /**
   * Content has no setters, so its values are fixed at construction, and the int length cannot
   * exceed Integer.MAX_VALUE bytes.
   */
  class Content {

    public Content(int length, InputStream in, String filename) {
      this.length = length;
      this.inputStream = in;
      this.filename = filename;
    }

    private int length;
    private InputStream inputStream;
    private String filename;

    public int getLength() {
      return length;
    }
    public InputStream getInputStream() {
      return inputStream;
    }
    public String getFilename() {
      return filename;
    }
  }
}
