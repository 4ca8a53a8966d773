package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

/**
 * Holds one video entry; url is the file path used for the thumbnail, the size and the selection
 * result. The object-wrapping constructor leaves url null and status false.
 */
public class CustomList_VideoItem {
    public String url = null;
    public boolean status = false;
    Object obj;
    boolean flag;

    public CustomList_VideoItem(Object obj, boolean flag) {
        this.obj = obj;
        this.flag = flag;
    }

    public CustomList_VideoItem(String url, boolean status, boolean flag) {
        this.url = url;
        this.status = status;
        this.flag = flag;
    }


    public boolean getFlag()
    {
        return flag;
    }

    public Object getObj()
    {
        return obj;
    }

}
