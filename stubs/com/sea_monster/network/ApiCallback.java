// Stand-in for the RongCloud SDK's bundled sea_monster network library (not served by any registry): request callback.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback {
	void onComplete(AbstractHttpRequest request, Object result);

	void onFailure(AbstractHttpRequest request, BaseException e);
}
