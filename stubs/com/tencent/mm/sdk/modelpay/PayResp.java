// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): the answer to a payment request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
