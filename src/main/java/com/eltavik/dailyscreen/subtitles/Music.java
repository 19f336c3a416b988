package com.eltavik.dailyscreen.subtitles;

/**
 * A local music file: its path and the name the list shows.
 */
public class Music {

    private String name;
    private String path;

    public Music(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
