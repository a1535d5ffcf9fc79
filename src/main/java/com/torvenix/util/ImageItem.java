/*
 * Mutable holder for one gallery image path and its selection flag.
 */
package com.torvenix.util;

/**
 * 相册里的一张图片：文件路径和是否被选中。
 */
public class ImageItem {
	public String imagePath;
	public boolean isSelected = false;
}
