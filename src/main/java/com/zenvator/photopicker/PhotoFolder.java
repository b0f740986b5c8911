/*
 * Holds one image folder (its name, path, cover and images) and counts two folders as equal when
 * their paths match, ignoring case.
 */
package com.zenvator.photopicker;

import com.zenvator.image.Logger;

import java.util.List;

/**
 * Model Class for a folder
 * 相册
 * */
public class PhotoFolder {

    // 文件夹名字
    public String name;
    // 文件夹路径
    public String path;
    // 封面
    public PhotoItem cover;
    // 图片集合
    public List<PhotoItem> images;

    @Override
    public boolean equals(Object o) {
        // When the object is not a PhotoFolder, the failed cast is logged and identity equality
        // decides.
        try {
            PhotoFolder other = (PhotoFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        }catch(ClassCastException e){
            Logger.logException(e);
        }
        return super.equals(o);
    }
}
