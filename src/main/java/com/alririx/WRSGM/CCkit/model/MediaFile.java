package com.alririx.WRSGM.CCkit.model;

import android.graphics.Bitmap;

/**
 * One row of the file lists: a file on the camera or on the phone, or a date header (flag 5).
 */
public class MediaFile {
    /** File name with its extension, e.g. "20240115123456.MP4"; empty for a date header. */
    public String name = "";
    /** File name as the camera stores it (the last part of fPath); downloaded clips keep it. */
    public String fullName;
    /** Path as the camera lists it: "A:\CARDV\MOVIE\x.MP4", or a full http URL. */
    public String fPath;
    /** Where the file is read from: an http URL for camera files, a file path for local ones. */
    public String path;
    /** "yyyy/MM/dd" */
    public String date;
    /** "HH:mm:ss" */
    public String time;
    /** "1" when the file is locked. */
    public String attr;
    public boolean lock;
    /** Size in MB, and the same as text, e.g. "12.34 MB". */
    public float size;
    public String sizeFormat;
    /** Local videos: "mm:ss" and "widthxheight". */
    public String duration;
    public String resolution;
    /** 0 video, 1 photo, 5 date header, -1 end of the camera's list. */
    public int flag;
    public boolean select;
    public boolean isToday;
    public Bitmap bitmap;
    /** Index in the shown list, kept while a delete is waiting for its reply. */
    public int position;
}
