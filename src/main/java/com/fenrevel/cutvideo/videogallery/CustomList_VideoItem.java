/*
 * Holds one video's file path, which AdapterVideoItem uses for the thumbnail, name, size and
 * returned result.
 */
package com.fenrevel.cutvideo.videogallery;

public class CustomList_VideoItem {
    public String url = null;
    public boolean status = false;
    Object obj;
    boolean flag;

    /**
     * Leaves url null.
     */
    public CustomList_VideoItem(Object obj, boolean flag) {
        this.obj = obj;
        this.flag = flag;
    }


    public CustomList_VideoItem(String url, boolean status, boolean flag) {
        this.url = url;
        this.status = status;
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
    public Object getObj() {
        return obj;
    }
}
