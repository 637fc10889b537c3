package kd.bos.cache.tempfile;

import java.io.InputStream;

public interface TempFileExtension {

    /**
     * check client id
     * @param id
     * @return the id for saving file
     */
    default String checkAsId(String id, boolean fromClient) {
        return id;
    }


    /**
     *
     * @param content
     * @return the modified for saving file
     * @deprecated
     */
    @Deprecated
    default byte[] checkFile(byte[] content, String filename) {
        return content;
    }

    default InputStream checkFile(InputStream in, String fileName) {
        return in;
    }
}
