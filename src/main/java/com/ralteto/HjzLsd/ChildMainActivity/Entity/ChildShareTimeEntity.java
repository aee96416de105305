package com.ralteto.HjzLsd.ChildMainActivity.Entity;

import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

import java.util.List;

/**
 * One share day: its date and the images shared on that day, shown as one row by
 * ChildShareListViewAdapter.
 */
public class ChildShareTimeEntity extends AbstractBaseEntity{
	/**
	 * Parsed by the list adapter as yyyy-MM-dd and split on _, - or / into at least three parts.
	 */
	private String shareDate;
	private List<MyPhotoWallEntity> images;
	/**
	 * 获取 shareDate
	 * @return 返回 shareDate
	 */
	public String getShareDate() {
		return shareDate;
	}
	/**
	 * 设置 shareDate
	 * @param shareDate 对shareDate 进行赋值
	 */
	public void setShareDate(String shareDate) {
		this.shareDate = shareDate;
	}
	/**
	 * 获取 images
	 * @return 返回 images
	 */
	public List<MyPhotoWallEntity> getImages() {
		// Returns the list itself; the grid adapter reads the same instance.
		return images;
	}
	/**
	 * 设置 images
	 * @param images 对images 进行赋值
	 */
	public void setImages(List<MyPhotoWallEntity> images) {
		this.images = images;
	}
	
	

}
