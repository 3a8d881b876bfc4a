/*
 * One file entry, path and type, listed in ApplyModel's picture and certificate lists.
 */
package com.yt.mianzhuang.model;

public class ApplyFile extends BaseModel{
  public String path, type;
}
