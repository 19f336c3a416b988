/*
 * Carries one video between screens as a Parcelable. The parcel constructor reads the six fields
 * in exactly the order writeToParcel writes them: path, name, duration, size, lastModified,
 * thumbPath.
 */
package com.eltavik.dailyscreen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video handed to an editing screen: its path, file name, duration in ms, size in bytes, last
 * change time and a thumbnail path.
 */
public class VideoBean implements Parcelable {

    private String path;
    private String name;
    private long duration;
    private long size;
    private long lastModified;
    private String thumbPath;

    public VideoBean(String path, String name, long duration, long size, long lastModified, String thumbPath) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.lastModified = lastModified;
        this.thumbPath = thumbPath;
    }

    /**
     * A field that is added or moved must change here and in writeToParcel together, or every
     * field after it is read wrong.
     */
    protected VideoBean(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readLong();
        size = in.readLong();
        lastModified = in.readLong();
        thumbPath = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the bean, and arrays of it, from a parcel.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The only field that can change after construction.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeString(thumbPath);
    }
}
