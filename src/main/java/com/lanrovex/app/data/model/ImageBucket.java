/*
 * Groups image items under a bucket name; count is set separately and nothing here keeps it equal
 * to imageList's size.
 */
package com.lanrovex.app.data.model;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
