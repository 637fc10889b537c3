/*
 * Builds shortened, printable summaries of Redis keys, values, arrays and maps. Strings longer
 * than 256 characters for keys or 128 for values are cut and tagged with the count of dropped
 * characters. Arrays and maps show at most 32 elements inside [] or {}, followed by a count of the
 * rest. Null inputs return null.
 */
package kd.bos.cache.redis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * redis截断工具
 */
public class TruncateUtils {
    private TruncateUtils(){}

    private final static char[] MAP_TAGS = new char[]{'{', '}'};
    private final static char[] ARRAY_TAGS = new char[]{'[', ']'};
    private final static String COLLECTION_SEPARATOR = ", ";

    /**
     * v的最大长度(超出部分会被截断)
     */
    public static final int MAX_VALUE_LEN = 128;
    /**
     * k的最大长度(超出部分会被截断)
     */
    public static final int MAX_KEY_LEN = 256;
    /**
     * 集合的最大元素个数(超出部分会被截断)
     */
    public static final int MAX_ELEMENTS_SIZE = 32;
    /**
     * more characters格式化
     */
    private final static String MORE_CHARACTERS_FORMAT = "%s... (%s more characters)";
    /**
     * more elements 格式化
     */
    private final static String MORE_ELEMENTS_FORMAT = "... (%s more elements)";



    public static String truncateValue(String value) {
        return truncate(value, MAX_VALUE_LEN);
    }

    public static String truncateKey(String key) {
        return truncate(key, MAX_KEY_LEN);
    }

    public static String truncateKeys(String[] keys) {
        return truncateArray(keys, k -> truncateKey(k));
    }

    public static String truncateValues(String[] values) {
        return truncateArray(values, v -> truncateValue(v));
    }

    public static String truncateValues(Map<String, String> values) {
        if (values == null) {
            return null;
        }
        // Entries print as key=value in the map's iteration order, with the key and the value
        // truncated separately. An empty map gives "{}".
        return truncate(values.entrySet(), MAP_TAGS, each -> String.format("%s=%s", truncateKey(each.getKey()), truncateValue(each.getValue())));
    }



    private static <T> String truncateArray(T[] values, Function<T, String> mapper) {
        if (values == null) {
            return null;
        }

        // Only the first 32 elements are copied, and the dropped count is passed on as moreSize.
        // For example, 40 keys give 32 entries and ", ... (8 more elements)".
        int size = Math.min(values.length, MAX_ELEMENTS_SIZE);
        List<T> results = new ArrayList<>(size);
        for (int i =0; i < size; i++) {
            results.add(values[i]);
        }
        return truncate(results, ARRAY_TAGS, values.length - size, mapper);
    }

    private static <T> String truncate(Collection<T> values, char[] wrapperTags, Function<T, String> mapper) {
        return truncate(values, wrapperTags, 0, mapper);
    }

    private static <T> String truncate(Collection<T> values, char[] wrapperTags, int moreSize, Function<T, String> mapper) {
        StringBuilder sb = new StringBuilder();
        sb.append(wrapperTags[0]);
        boolean isFirst = true;
        int size = Math.min(values.size(), MAX_ELEMENTS_SIZE);
        // Adds the elements beyond 32 in this collection to those the caller already dropped. A
        // 32-element list with moreSize 8 gives more = 8.
        int more = values.size() - size + moreSize;

        for (T each : values) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(COLLECTION_SEPARATOR);
            }
            sb.append(mapper.apply(each));
            // Stops after size elements. An empty collection never enters the loop and yields just
            // the two tags.
            if (--size <= 0) {
                break;
            }
        }
        if (more > 0) {
            sb.append(COLLECTION_SEPARATOR);
            sb.append(String.format(MORE_ELEMENTS_FORMAT, more));
        }
        sb.append(wrapperTags[1]);
        return sb.toString();
    }

    private static String truncate(String value, int maxLen) {
        // Length counts UTF-16 chars. A 300-char key keeps 256 and appends "... (44 more
        // characters)", while null or short strings come back unchanged.
        if (value != null && value.length() > maxLen) {
            return String.format(MORE_CHARACTERS_FORMAT, value.substring(0, maxLen), value.length() - maxLen);
        }
        return value;
    }
}
