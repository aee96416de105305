/*
 * One-method callback that receives a ShareSDK Platform together with the ShareParams given for
 * it.
 */
package com.ralteto.HjzLsd.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback{

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
	
}
