/*
 * Receives WeChat pay results and shows them on the pay result screen. onCreate and onNewIntent
 * hand the incoming intent to the WeChat API, which calls back onResp. For a pay response, onResp
 * reads the stored prepay id and asks the server for the trade state. meHandler then hides the
 * normal panel and shows either the success or the failure panel, logging a record event in both
 * cases.
 */
package com.lanrovex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.utils.Constants;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private LinearLayout mSucessView;
    private LinearLayout mFailView;
    private LinearLayout mNormalView;

    private TextView mOrderNumberView;
    private TextView mBuyNumberView;
    private TextView mTotalNumberView;

    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Registers this instance in the shared InWatchApp.list.
        InWatchApp.list.add(this);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // handleIntent parses the WeChat result carried by the intent and dispatches it to onReq
        // or onResp, so api must already be created.
        api.handleIntent(getIntent(), this);

        aq = new AQuery(this);
        aq.id(R.id.text_title).text("购买健康券");
        // AQuery finds the handler by its method name, so renaming onMyBackButtonClick would leave
        // the back button with no handler.
        aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onBackClick(View v) {
        UIUtils.closeActivity(this);
    }

    public void onMyBackButtonClick(View v) {
        UIUtils.closeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, and handleIntent processes the
        // result when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The view fields are filled here, before the status request is sent, so meHandler always
        // finds them set.
        mSucessView = (LinearLayout) findViewById(R.id.sucess);
        mFailView = (LinearLayout) findViewById(R.id.fail);
        mNormalView = (LinearLayout) findViewById(R.id.normal);
        mOrderNumberView = (TextView) findViewById(R.id.order_num);
        mBuyNumberView = (TextView) findViewById(R.id.buy_num);
        mTotalNumberView = (TextView) findViewById(R.id.total_num);

        // The prepay id is read from storage, where it defaults to "" if none was saved, and is
        // passed to the server unchanged.
        String prepayId = ValueStorage.getString("prepay_id", "");
        // 5: WeChat pay response; query the server for the trade state
        if (resp.getType() == 5) {
            EyishengAPI.getPayStatus(prepayId, meHandler);
        }
    }

    /**
     * Turns the server's trade status into the visible result. The JSON is parsed fully before any
     * view changes.
     */
    JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject resp) {
            super.onSuccess(resp);
            String RETURN_CODE = "";
            String OUT_TRADE_NO = "";
            String TOTAL_NUM = "";
            String TOTAL_FEE = "";

            try {
                RETURN_CODE = resp.getString("tradeState");
                OUT_TRADE_NO = "订单号：" + resp.getString("outTradeNo");
                // This cuts the text at the first dot without rounding, so "3.0" becomes "3张健康券"
                // and "3.9" becomes "3张健康券".
                if (resp.getString("totalNum").contains(".")) {
                    TOTAL_NUM = resp.getString("totalNum").substring(0, resp.getString("totalNum").indexOf(".")) + "张健康券";
                } else {
                    TOTAL_NUM = resp.getString("totalNum") + "张健康券";
                }
                if (resp.getString("totalFee").contains(".")) {
                    // Drops only trailing zeros: "9.00" shows as "9元", "9.99" as "9.99元".
                    TOTAL_FEE = resp.getString("totalFee").replaceAll("\\.?0+$", "") + "元";
                } else {
                    TOTAL_FEE = resp.getString("totalFee") + "元";
                }

                // This is reached only if every key parsed. A missing key throws JSONException,
                // which leaves the normal panel showing.
                mNormalView.setVisibility(View.GONE);
                // Any trade state other than "SUCCESS" takes the failure branch, which leaves the
                // buy-number and total-fee fields unset.
                if (RETURN_CODE.equals("SUCCESS")) {
                    mSucessView.setVisibility(View.VISIBLE);
                    mFailView.setVisibility(View.GONE);
                    mOrderNumberView.setText(OUT_TRADE_NO);
                    mBuyNumberView.setText(TOTAL_NUM);
                    mTotalNumberView.setText(TOTAL_FEE);
                    // The success record differs from the failure record only in its last code,
                    // "0039" against "0038".
                    EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(WXPayEntryActivity.this),
                            10,
                            1,
                            ValueStorage.getString("user_name", ""),
                            2,
                            1,
                            "06", "0039",
                            ReadPhoneInfo.getTimeStemp(), new RecordHandler(WXPayEntryActivity.this));
                } else {
                    mSucessView.setVisibility(View.GONE);
                    mFailView.setVisibility(View.VISIBLE);
                    mOrderNumberView.setText(OUT_TRADE_NO);
                    EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(WXPayEntryActivity.this),
                            10,
                            1,
                            ValueStorage.getString("user_name", ""),
                            2,
                            1,
                            "06", "0038",
                            ReadPhoneInfo.getTimeStemp(), new RecordHandler(WXPayEntryActivity.this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable throwable, JSONObject errorResponse) {
            // A failed request shows the failure panel with no order number, and unlike a failed
            // trade it logs no record.
            mNormalView.setVisibility(View.GONE);
            mSucessView.setVisibility(View.GONE);
            mFailView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Throwable throwable, String responseString) {
            // This overload handles a non-JSON error body and gives the same display as the JSON
            // overload.
            mNormalView.setVisibility(View.GONE);
            mSucessView.setVisibility(View.GONE);
            mFailView.setVisibility(View.VISIBLE);
        }
    };
}
