/*
 * Serializable record of one image's id, thumbnail path, full path and selection flag, which
 * starts false.
 */
package com.lanrovex.app.data.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
