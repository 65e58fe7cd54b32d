// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
