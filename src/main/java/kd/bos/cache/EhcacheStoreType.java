/*
 * Two local store kinds, each carrying a fixed int code: Heap is 1 and Disk is 4.
 */
package kd.bos.cache;

/**
 * 本地缓存的存储方式，code 含 4 的存储在磁盘
 */
public enum EhcacheStoreType {
    Heap(1),
    Disk(4);

    private final int code;

    EhcacheStoreType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
