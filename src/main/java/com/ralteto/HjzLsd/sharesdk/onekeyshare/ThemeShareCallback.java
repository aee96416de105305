/*
 * One-method callback that receives share data for each platform as a string-keyed map of values.
 */
package com.ralteto.HjzLsd.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {

	public void doShare(HashMap<Platform,HashMap<String,Object>> platFormsShareData);
	
}
