/*
 * One media-store bucket: its id, its display name and a representative video path. Equality and
 * hashCode use bucketId alone, so initVideo's contains check drops repeated rows of the same
 * bucket whatever their name or path.
 */
package com.fenrevel.cutvideo.videogallery;

public class CustomList_Bucket {
    public String bucketUrl = null;
    public int bucketId;
    public String bucketName;
    Object obj;
    boolean flag;
    public CustomList_Bucket(int id, String name, String url, boolean flag) {
        this.bucketId = id;
        // A null name becomes an empty string, so the adapter's setText never receives null.
        this.bucketName = ensureNotNull(name);
        this.bucketUrl = url;
        this.flag = flag;

    }
    /**
     * Leaves bucketId at 0, so all entries built this way count as equal to each other.
     */
    public CustomList_Bucket(Object obj, boolean flag) {
        this.obj = obj;
        this.flag = flag;
    }

    public Object getObj() {
        return obj;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public int hashCode() {
        return this.bucketId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomList_Bucket)) {
            return false;
        }

        CustomList_Bucket entry = (CustomList_Bucket) o;
        return this.bucketId == entry.bucketId;
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
