/*
 * Mutable group of ImageItem entries under one bucket name, with a count field kept separately
 * that starts at 0.
 */
package com.torvenix.entity;

import com.torvenix.util.ImageItem;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
