/*
 * Plain holder of public fields describing one video, with no behaviour.
 */
package com.yt.mianzhuang.easemob.domain;

public class VideoEntity {

    public int ID;
    public String filePath;
    public int size;
    public String title;
    public int duration;
}
