package com.fenrevel.cutvideo.mycreations;

/**
 * One grid entry. url holds the MediaStore DATA path. listOfVideos always passes false for status.
 * The Object constructor leaves url null.
 */
public class MyCreationsMediaModel {
    public String url;
    public boolean status;
    public Object obj = null;

    public MyCreationsMediaModel(String path, boolean selected) {
        url = path;
        status = selected;
    }
    
    public MyCreationsMediaModel(Object type) {
        obj = type;
    }

    public Object getObj() {
        return obj;
    }
}
