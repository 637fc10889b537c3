// Stand-in for the platform's kd.bos.util.JSONUtils: JSON through Jackson.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toString(Object o) throws IOException {
        return MAPPER.writeValueAsString(o);
    }
}
