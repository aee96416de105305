/*
 * Requires every content-list entity to supply its title and creation date as strings for display.
 */
package com.lorsalin.framelibs.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 类说明：主要内容列表标题和时间，方便修改使用
 * 
 */
public abstract  class ContentListEntity extends AbstractBaseEntity{
	public abstract String fetchTitle(); // 获取标题

    public abstract String fetchCreateDate(); // 获取时间
}
