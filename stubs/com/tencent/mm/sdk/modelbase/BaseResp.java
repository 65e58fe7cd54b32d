// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): WeChat's answer (errCode 0 = done, -1 = failed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
