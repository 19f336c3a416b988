/*
 * Holds one media file's path, display name and whether it is audio or video.
 */
package com.eltavik.dailyscreen.bean;

public class MediaBean {

    private String mediaPath;
    private MediaBeanType meidaType;
    private String mediaName;


    /**
     * Arguments come in the order path, name, type; the name has no setter, so it keeps this value
     * for the object's lifetime.
     */
    public MediaBean(String path, String name, MediaBeanType type){
        meidaType=type;
        mediaName=name;
        mediaPath=path;
    }

    public String getMediaPath(){
        return mediaPath;
    }

    public MediaBeanType getMediaBeanType(){
        return meidaType;
    }

    public  String getMediaName(){
        return  mediaName;
    }

    public void setmediaPath(String path){
        mediaPath=path;
    }

    public void setMediaBeanType(MediaBeanType type){
        meidaType=type;
    }

    public enum  MediaBeanType{
        AUDIO,VIDEO
    }
}
