/*
 * Lets the user pay the amount passed in as the "cash" extra with one of their saved bank cards.
 * Each onResume reloads the card list into banklist through EyishengAPI.getBankCardList and
 * mGetHandler, and a trailing entry with id "0" is appended that leads to AddCardActivity.
 * mCurrentPosition indexes the selected card and is shared by the popup list, the pay button and
 * the confirm dialog. Payment takes two requests in order: quickMessage (mMessageHandler) returns
 * merOrderId and phoneToken, and showConfirmDialog then sends these to quickPay (mPayeHandler)
 * together with the code typed into SafeCodeDialog. On success FastPayResultActivity is opened.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.view.SafeCodeDialog;
import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.model.BankInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener only for the card row; the back image is bound separately
 * through AQuery in init.
 */
public class FastPaymentActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned to the running activity in init and handed out by getInstance.
     */
    private static FastPaymentActivity mInstance = null;

    private EditText mCodeView;
    private LinearLayout mCardView, mSafeCodeLLView;
    private String mCash;
    private TextView mCashView, mBankTitle;
    private ImageView mBankView;
    /**
     * Replaced by a new empty list on each onResume, then filled by mGetHandler with the parsed
     * cards followed by the add-card entry whose id is "0".
     */
    private ArrayList<BankInfo> banklist;
    /**
     * Index into banklist of the selected row, set by the popup list click and reset on every
     * reload.
     */
    private int mCurrentPosition = 0;
    private BankInfo bankinfo;
    /**
     * Maps a card's bankCode string (BankInfo id) to its icon; the "0" key gives the add-card
     * icon, and codes not in the map fall back to that same icon wherever the map is read.
     */
    private HashMap<String, Integer> drawableMap;
    private String mUserId, mUserName;
    /**
     * Holds at most one progress dialog; every new request dismisses the previous one before
     * assigning a new one.
     */
    private Dialog dialog = null;
    private AQuery aq;
    private ListView list;
    /**
     * Built on the first click on the card row and reused afterwards together with its ListView
     * and adapter.
     */
    private PopupWindow window;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_pay);
        init();
    }

    /**
     * Returns the instance that init stored. If none is stored yet, it constructs one under the
     * class lock and checks again inside the lock, so concurrent callers create only one.
     */
    public static FastPaymentActivity getInstance() {
        if (mInstance == null) {
            synchronized (FastPaymentActivity.class) {
                if (mInstance == null) {
                    mInstance = new FastPaymentActivity();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A fresh list is needed because mGetHandler only appends. Reusing the old list would add
        // every card and the add-card entry a second time on each return to this screen, for
        // example after AddCardActivity closes.
        banklist = new ArrayList<BankInfo>();
        // the reloaded list shows its first entry as the selected card
        mCurrentPosition = 0;
        // mUserId and mUserName are already set here because onCreate runs init before the first
        // onResume.
        EyishengAPI.getBankCardList(mUserId, mUserName, mGetHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Must run before onResume, because mGetHandler relies on drawableMap and on the header views
     * looked up here.
     */
    public void init() {
        mInstance = this;
        aq = new AQuery(this);
        aq.id(R.id.text_title).text("快捷支付");
        // AQuery binds the click to the public method with this exact name, so renaming
        // onMyBackButtonClick silently breaks the back button.
        aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
        // Both ids come from ValueStorage and default to an empty string when nothing is stored.
        mUserId = ValueStorage.getString("user_id", "");
        mUserName = ValueStorage.getString("phone_number", "");
        mCash = getIntent().getStringExtra("cash");
        // Keys are the bankCode values the server sends for each card, plus "0" for the synthetic
        // add-card entry.
        drawableMap = new HashMap<>();
        drawableMap.put("0", R.drawable.add_bank_card_icon);
        drawableMap.put("03080000", R.drawable.investment_bank_icon);
        drawableMap.put("01020000", R.drawable.icbc_icon);
        drawableMap.put("01040000", R.drawable.china_bank_icon);
        drawableMap.put("01030000", R.drawable.nongye_bank_icon);
        drawableMap.put("03100000", R.drawable.pufa_bank_icon);
        drawableMap.put("03010000", R.drawable.jiaotong_bank_icon);
        drawableMap.put("03050000", R.drawable.minsheng_bank_icon);
        drawableMap.put("03060000", R.drawable.guanfa_bank_icon);
        drawableMap.put("03020000", R.drawable.zhongxin_bank_icon);
        drawableMap.put("03040000", R.drawable.huaxia_bank_icon);
        drawableMap.put("03090000", R.drawable.xingye_bank_icon);
        drawableMap.put("14055810", R.drawable.gznongye_bank_icon);
        drawableMap.put("04135810", R.drawable.guangzhou_bank_icon);
        drawableMap.put("65012900", R.drawable.shanghai_nongcun_bank_icon);
        drawableMap.put("04031000", R.drawable.beijing_bank_icon);
        drawableMap.put("03170000", R.drawable.bohai_bank_icon);
        drawableMap.put("14181000", R.drawable.beijing_agriculture_icon);
        drawableMap.put("04240001", R.drawable.nanjing_bank_icon);
        drawableMap.put("03030000", R.drawable.guangda_bank_icon);
        drawableMap.put("26150704", R.drawable.dongya_bank_icon);
        drawableMap.put("01033320", R.drawable.ningbo_bank_icon);
        drawableMap.put("04233310", R.drawable.hangzhou_bank_icon);
        drawableMap.put("05105840", R.drawable.pingan_bank_icon);
        drawableMap.put("04403600", R.drawable.weishang_bank_icon);
        drawableMap.put("03160000", R.drawable.zheshang_icon);
        drawableMap.put("04012900", R.drawable.shanghai_bank_icon);
        drawableMap.put("01000000", R.drawable.youzheng_bank_icon);
        drawableMap.put("05213000", R.drawable.jiangsu_bank_icon);
        drawableMap.put("04202220", R.drawable.dalian_bank_icon);
        mCashView = (TextView) findViewById(R.id.cash);
        mCodeView = (EditText) findViewById(R.id.safe_code);
        mCardView = (LinearLayout) findViewById(R.id.ll_card);
        mBankView = (ImageView) findViewById(R.id.bank_img);
        mBankTitle = (TextView) findViewById(R.id.bank_title);
        mSafeCodeLLView = (LinearLayout) findViewById(R.id.safe_code_ll);
        // Shows the passed amount followed by a fixed unit suffix.
        mCashView.setText(mCash + "张健康券");
        mCardView.setOnClickListener(this);
    }

    /**
     * 点击返回按钮事件
     *
     */
    public void onMyBackButtonClick(View view) {
        UIUtils.closeActivity(this);
    }

    /**
     * 点击支付按钮事件
     *
     */
    public void onMyCashButtonClick(View view) {
        // If the trailing "add card" entry is selected, or no list has been filled yet, no request
        // is sent. Only cards with isCredit "01" must have a non-empty safe code; other cards send
        // whatever the hidden field holds.
        if (banklist.isEmpty() || banklist.get(mCurrentPosition).getId().equals("0")) {
            // Reached before the first reply has filled banklist, and also when the user picked
            // the trailing add-card row.
            Toast.makeText(FastPaymentActivity.this, "请先添加银行卡！", Toast.LENGTH_SHORT).show();
        } else if (banklist.get(mCurrentPosition).getIsCredit().equals("01")) {
            // The credit-card branch refuses to send while the safe code field is empty and shows
            // a prompt instead.
            if (mCodeView.getEditableText().toString().equals("")) {
                Toast.makeText(FastPaymentActivity.this, "请填写安全码！", Toast.LENGTH_SHORT).show();
            } else {
                // The old dialog is dismissed first, so that replacing the field never leaves a
                // dialog on screen with no reference to close it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = ToastUtils.showToastDialogNoClose(FastPaymentActivity.this, "正在校验信息，请稍后！", 1, true);
                // Sends the selected card's holder name, card number, bankCode, typed safe code,
                // amount and phone, with the credit flag true in this branch; the reply goes to
                // mMessageHandler.
                EyishengAPI.quickMessage(mUserName, mUserId, banklist.get(mCurrentPosition).getUserName(), "", banklist.get(mCurrentPosition).getNumber(), banklist.get(mCurrentPosition).getId(), "", mCodeView.getEditableText().toString(), mCash, banklist.get(mCurrentPosition).getPhoneNumber(), false, banklist.get(mCurrentPosition).getIsCredit().equals("01"), mMessageHandler);
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = ToastUtils.showToastDialogNoClose(FastPaymentActivity.this, "正在校验信息，请稍后！", 1, true);
            // Same request as the credit branch, but the credit flag evaluates to false because
            // isCredit is not "01".
            EyishengAPI.quickMessage(mUserName, mUserId, banklist.get(mCurrentPosition).getUserName(), "", banklist.get(mCurrentPosition).getNumber(), banklist.get(mCurrentPosition).getId(), "", mCodeView.getEditableText().toString(), mCash, banklist.get(mCurrentPosition).getPhoneNumber(), false, banklist.get(mCurrentPosition).getIsCredit().equals("01"), mMessageHandler);
        }
    }

    /**
     * Called by mMessageHandler after a successful check. merOrderId and phoneToken are final so
     * the dialog listener can use them when the user confirms.
     */
    public void showConfirmDialog(final String merOrderId, final String phoneToken) {
        SafeCodeDialog mDialog = new SafeCodeDialog(this, R.style.MyDialog,
                new SafeCodeDialog.OnCustomDialogListener() {

                    @Override
                    public void setPositiveButton(String code) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = ToastUtils.showToastDialogNoClose(FastPaymentActivity.this, "正在支付，请稍后！", 1, true);
                        // Card details are read from banklist at mCurrentPosition when the button
                        // is pressed, and the safe code field is sent again with the dialog's
                        // code; the reply goes to mPayeHandler.
                        EyishengAPI.quickPay(merOrderId, mUserName, mUserId, banklist.get(mCurrentPosition).getUserName(), "", banklist.get(mCurrentPosition).getNumber(), banklist.get(mCurrentPosition).getId(), mCash, banklist.get(mCurrentPosition).getPhoneNumber(), code, phoneToken, false, banklist.get(mCurrentPosition).getIsCredit().equals("01"), "", mCodeView.getEditableText().toString(), mPayeHandler);
                    }

                    // Cancelling sends nothing. No progress dialog is open at this point, because
                    // mMessageHandler dismissed it before showing this one.
                    @Override
                    public void setNegativeButton() {
                    }
                });
        mDialog.show();
    }

    /**
     * 切换银行卡
     */
    @Override
    public void onClick(View v) {
        // Only the card row is registered with this listener, so every other id falls through.
        switch (v.getId()) {
            case R.id.ll_card:
                popAwindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * pop窗口布局
     */
    private void popAwindow(View v) {

        // The cast requires cash_card_bg to resolve to a ColorDrawable; any other drawable type
        // throws ClassCastException here.
        ColorDrawable dw = (ColorDrawable) this.getResources().getDrawable(
                R.drawable.cash_card_bg);
        // The popup width is taken from the clicked row, so the list matches the row's width.
        int w = v.getWidth();
        // The list and adapter are created only once. The adapter reads the outer banklist field
        // on each call rather than holding its own copy.
        if (null == window) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popwindow_doctor, null);
            list = (ListView) view.findViewById(R.id.lv);
            MyAdapter adapter = new MyAdapter(this);
            list.setAdapter(adapter);
            list.setItemsCanFocus(false);
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setOnItemClickListener(listClickListener);
            window = new PopupWindow(view, w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Background and focus are set again on every open. update applies them to the existing
        // window before it drops down below the row.
        window.setBackgroundDrawable(dw);
        window.setFocusable(true);
        window.update();
        window.showAsDropDown(v);
    }

    /**
     * The list position is used directly as the banklist index, because the adapter renders
     * exactly one row per banklist entry in order.
     */
    AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        // popwindow点击Item事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position is stored even for the add-card row, so a later pay press on that
            // selection shows the add-card prompt instead of sending a request.
            mCurrentPosition = position;
            // For the add-card row, the header icon and title keep showing the previous card and
            // only the safe code field is hidden before AddCardActivity opens.
            if (banklist.get(position).getId().equals("0")) {
                mSafeCodeLLView.setVisibility(View.GONE);
            } else {
                if (drawableMap.containsKey(banklist.get(position).getId()))
                    mBankView.setBackgroundResource(drawableMap.get(banklist.get(position).getId()));
                else
                    mBankView.setBackgroundResource(R.drawable.add_bank_card_icon);
                // The tail keeps the last four characters when the number has more than three. For
                // example, "6222020012345678" (length 16) becomes substring(12) = "5678", while
                // "123" is shown whole.
                mBankTitle.setText(banklist.get(position).getName()
                        + "(尾号"
                        + banklist.get(position)
                        .getNumber()
                        .substring(
                                (banklist.get(position).getNumber().length() > 3) ? (banklist
                                        .get(position).getNumber().length() - 4)
                                        : 0)
                        + ")");
                // The safe code field is shown only for cards whose isCredit is "01".
                if (banklist.get(position).getIsCredit().equals("01")) {
                    mSafeCodeLLView.setVisibility(View.VISIBLE);
                } else {
                    mSafeCodeLLView.setVisibility(View.GONE);
                }
            }
            // The amount is forwarded so that AddCardActivity receives the same "cash" extra.
            if (banklist.get(position).getId().equals("0")) {
                Intent intent = new Intent();
                intent.setClass(FastPaymentActivity.this, AddCardActivity.class);
                intent.putExtra("cash", mCash);
                startActivity(intent);
            }
            // The popup closes after every pick, including the add-card row.
            window.dismiss();
        }
    };
    /**
     * Turns the card list reply into BankInfo entries and sets the header to the first entry.
     */
    JsonHttpResponseHandler mGetHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            try {
                // If "data" is missing or is not an array, the JSONException skips everything
                // below, including the add-card entry and the header update.
                JSONArray data = response.getJSONArray("data");
                // An empty array adds no cards, so only the add-card entry ends up in the list.
                if (data.length() <= 0) {
                } else {
                    for (int i = 0; i < data.length(); ++i) {
                        bankinfo = new BankInfo();
                        // Every field is read with getString, so a card missing any key throws at
                        // that card. Cards parsed before it stay in the list, but the add-card
                        // entry is not appended.
                        bankinfo.setId(data.getJSONObject(i).getString("bankCode"));
                        bankinfo.setName(data.getJSONObject(i).getString("bankName").trim());
                        bankinfo.setIsCredit(data.getJSONObject(i).getString("isCredit"));
                        bankinfo.setPhoneNumber(data.getJSONObject(i).getString("mobile"));
                        bankinfo.setUserName(data.getJSONObject(i).getString("custName"));
                        bankinfo.setNumber(data.getJSONObject(i).getString("bankCard"));
                        banklist.add(bankinfo);
                    }
                }
                // The add-card entry always comes last and has isCredit "00", so the pay button's
                // credit branch never applies to it.
                bankinfo = new BankInfo();
                bankinfo.setId("0");
                bankinfo.setName("添加银行卡");
                bankinfo.setIsCredit("00");
                banklist.add(bankinfo);
                // Index 0 is a real card when any were parsed. For example, an empty data array
                // leaves banklist as just the add-card entry, which gives the "0" icon and its
                // plain title.
                if (drawableMap.containsKey(banklist.get(0).getId()))
                    mBankView.setBackgroundResource(drawableMap.get(banklist.get(0).getId()));
                else
                    mBankView.setBackgroundResource(R.drawable.add_bank_card_icon);
                if (banklist.get(0).getId().equals("0")) {
                    mBankTitle.setText(banklist.get(0).getName());
                    mSafeCodeLLView.setVisibility(View.GONE);
                } else {
                    mBankTitle.setText(banklist.get(0).getName() + "(尾号"
                            + banklist
                            .get(0)
                            .getNumber()
                            .substring(
                                    (banklist.get(0).getNumber().length() > 3) ? (banklist
                                            .get(0).getNumber().length() - 4)
                                            : 0) + ")");
                    if (banklist.get(0).getIsCredit().equals("01")) {
                        mSafeCodeLLView.setVisibility(View.VISIBLE);
                    } else {
                        mSafeCodeLLView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // onResume emptied banklist before the request, so after this add the list holds only the
        // add-card entry and the header shows it.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            bankinfo = new BankInfo();
            bankinfo.setId("0");
            bankinfo.setName("添加银行卡");
            bankinfo.setIsCredit("00");
            banklist.add(bankinfo);
            if (drawableMap.containsKey(banklist.get(0).getId()))
                mBankView.setBackgroundResource(drawableMap.get(banklist.get(0).getId()));
            else
                mBankView.setBackgroundResource(R.drawable.add_bank_card_icon);
            if (banklist.get(0).getId().equals("0")) {
                mBankTitle.setText(banklist.get(0).getName());
                mSafeCodeLLView.setVisibility(View.GONE);
            } else {
                mBankTitle.setText(banklist.get(0).getName() + "(尾号"
                        + banklist
                        .get(0)
                        .getNumber()
                        .substring(
                                (banklist.get(0).getNumber().length() > 3) ? (banklist
                                        .get(0).getNumber().length() - 4)
                                        : 0) + ")");
                if (banklist.get(0).getIsCredit().equals("01")) {
                    mSafeCodeLLView.setVisibility(View.VISIBLE);
                } else {
                    mSafeCodeLLView.setVisibility(View.GONE);
                }
            }
        }

        // Same handling as the JSON failure callback, for failures that arrive with a plain string
        // body.
        @Override
        public void onFailure(Throwable error, String content) {
            bankinfo = new BankInfo();
            bankinfo.setId("0");
            bankinfo.setName("添加银行卡");
            bankinfo.setIsCredit("00");
            banklist.add(bankinfo);
            if (drawableMap.containsKey(banklist.get(0).getId()))
                mBankView.setBackgroundResource(drawableMap.get(banklist.get(0).getId()));
            else
                mBankView.setBackgroundResource(R.drawable.add_bank_card_icon);
            if (banklist.get(0).getId().equals("0")) {
                mBankTitle.setText(banklist.get(0).getName());
                mSafeCodeLLView.setVisibility(View.GONE);
            } else {
                mBankTitle.setText(banklist.get(0).getName() + "(尾号"
                        + banklist
                        .get(0)
                        .getNumber()
                        .substring(
                                (banklist.get(0).getNumber().length() > 3) ? (banklist
                                        .get(0).getNumber().length() - 4)
                                        : 0) + ")");
                if (banklist.get(0).getIsCredit().equals("01")) {
                    mSafeCodeLLView.setVisibility(View.VISIBLE);
                } else {
                    mSafeCodeLLView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Handles the reply to the card check sent by the pay button.
     */
    JsonHttpResponseHandler mMessageHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            // The progress dialog is closed before the reply is parsed, so it disappears in both
            // the success and the error path.
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                JSONObject json = response.getJSONObject("data");
                // Only respCode "C000000000" opens the confirm dialog; any other code shows the
                // server's respMsg text.
                if (json.getString("respCode").equals("C000000000")) {
                    showConfirmDialog(json.getString("merOrderId"), json.getString("phoneToken"));
                } else {
                    Toast.makeText(FastPaymentActivity.this, json.getString("respMsg").toString(), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                // A reply lacking "data", respCode or the order keys ends up here and shows the
                // generic failure toast.
                e.printStackTrace();
                Toast.makeText(FastPaymentActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            // Transport failures show the same generic toast as a reply that could not be parsed.
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(FastPaymentActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(FastPaymentActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the reply to quickPay sent from the confirm dialog.
     */
    JsonHttpResponseHandler mPayeHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                JSONObject json = response.getJSONObject("data");
                // Each branch sends one record call with the same arguments except the last code
                // string ("0039" here, "0038" on the other branch). Its reply goes to
                // RecordHandler, and navigation does not wait for it.
                if (json.getString("respCode").equals("C000000000")) {
                    EyishengAPI.record(ReadPhoneInfo.getInfo(),
                            ReadPhoneInfo.getDeviceInfo(FastPaymentActivity.this),
                            10, 1, mUserName, 2, 1, "06", "0039",
                            ReadPhoneInfo.getTimeStemp(),
                            new RecordHandler(FastPaymentActivity.this));
                    Intent intent = new Intent();
                    intent.setClass(FastPaymentActivity.this, FastPayResultActivity.class);
                    // The result screen receives only the server's refNo, empty if it sent none.
                    intent.putExtra("refNo", json.optString("refNo"));
                    startActivity(intent);
                } else {
                    EyishengAPI.record(ReadPhoneInfo.getInfo(),
                            ReadPhoneInfo.getDeviceInfo(FastPaymentActivity.this),
                            10, 1, mUserName, 2, 1, "06", "0038",
                            ReadPhoneInfo.getTimeStemp(),
                            new RecordHandler(FastPaymentActivity.this));
                    // Any respCode other than "C000000000" is reported with a fixed failure toast
                    // rather than the server's message.
                    Toast.makeText(FastPaymentActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // The progress dialog is already closed, so a malformed pay reply ends with no
                // message to the user.
                e.printStackTrace();
            }
        }

        // Network or server failures show the same toast as a rejected payment.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(FastPaymentActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(FastPaymentActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * PopupWindow的Adapter类
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Created once from the activity context and reused for every row.
         */
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count includes the trailing add-card entry, so a loaded list always ends with
            // that row.
            return banklist.size();
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used for selection; the click listener looks rows
            // up in banklist by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cash_bank_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.bank_img);
                holder.title = (TextView) convertView
                        .findViewById(R.id.bank_name);
                holder.number = (TextView) convertView
                        .findViewById(R.id.bank_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Codes missing from drawableMap get the add-card icon, the same fallback as the
            // header.
            if (drawableMap.containsKey(banklist.get(position).getId()))
                holder.image
                        .setBackgroundResource(drawableMap.get(banklist.get(position).getId()));
            else
                holder.image
                        .setBackgroundResource(R.drawable.add_bank_card_icon);
            holder.title.setText(banklist.get(position).getName());
            // The add-card entry has no card number, so it gets no tail text. Setting an empty
            // string also clears tail text that a recycled row may still carry.
            if (!banklist.get(position).getId().equals("0")) {
                holder.number.setText("(尾号"
                        + banklist
                        .get(position)
                        .getNumber()
                        .substring(
                                (banklist.get(position).getNumber().length() > 3) ? (banklist
                                        .get(position).getNumber().length() - 4)
                                        : 0) + ")");
            } else {
                holder.number.setText("");
            }

            return convertView;
        }
    }

    /**
     * Caches one row's icon, name and tail views for reuse through the view tag.
     */
    public final class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView number;
    }

    /**
     * 按返回键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press closes the page through UIUtils. The method returns false for every
        // key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIUtils.closeActivity(this);
        }
        return false;
    }
}
