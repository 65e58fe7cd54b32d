/*
 * Lets the user choose a bank for a debit or credit card and returns that choice as an activity
 * result. init requests the bank list, and meHandler parses the "00" and "01" arrays into banklist
 * and bankXinlist, then attaches a MyAdapter. Tapping the credit or debit tab switches mBankType
 * and the check images, then rebuilds the adapter, which clears any selection. Tapping a row
 * stores its index in mPosition. Finish returns a label that starts with the card-type prefix,
 * together with the bank code.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.model.TradeBankInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity implements View.OnClickListener{
	private LinearLayout mXinLLView,mChuLLView;
	private ImageView mImageXin,mImageChu;
	private ListView mListView;
	private AQuery aq;
	/**
	 * "00" selects banklist and "01" selects bankXinlist. MyAdapter reads this on every count and
	 * bind.
	 */
	private String mBankType = "00";
	/**
	 * Both lists start empty, so the list shows nothing until the server responds.
	 */
	private ArrayList<TradeBankInfo> banklist = new ArrayList<TradeBankInfo>(),bankXinlist = new ArrayList<TradeBankInfo>();
	/**
	 * Index into whichever list is current. -1 means nothing is chosen, and every tab switch
	 * resets it.
	 */
	private int mPosition = -1;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bank_card);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	

	public void init(){
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("添加银行卡");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		aq.id(R.id.img_btsubmit).visibility(View.VISIBLE).text("完成").clicked(this, "onMyFinishButtonClick");
		mImageXin = (ImageView)findViewById(R.id.card_xin);
		mImageChu = (ImageView)findViewById(R.id.card_chu);
		mXinLLView = (LinearLayout)findViewById(R.id.ll_xin);
		mChuLLView = (LinearLayout)findViewById(R.id.ll_chu);
		mListView = (ListView)findViewById(R.id.lv_banks);
		
		mXinLLView.setOnClickListener(this);
		mChuLLView.setOnClickListener(this);
		// The debit check starts visible to match the default mBankType "00". Finish relies on
		// these images to know which list is active.
		mImageChu.setVisibility(View.VISIBLE);
		// Rows appear only after meHandler succeeds. If the request fails, the list stays empty
		// and Finish keeps asking for a bank.
		EyishengAPI.getTradeBank(meHandler);
	}
	
	public void onMyBackButtonClick(View v){
		UIUtils.closeActivity(this);
	}
	
	public void onMyFinishButtonClick(View v){
		if(mPosition==-1){
			Toast.makeText(this, "请选择银行！", Toast.LENGTH_SHORT).show();
		}else{
			String data = "";
			String bankCode = "";
			// The list is chosen from the credit image's visibility, which onClick always toggles
			// together with mBankType. The four spaces after the prefix are what AddCardActivity
			// keeps after removing the first three characters.
			if(mImageXin.getVisibility()==View.VISIBLE){
				data = "信用卡"+"    "+bankXinlist.get(mPosition).getBankName();
				bankCode = bankXinlist.get(mPosition).getBankCode();
			}else{
				data = "储蓄卡"+"    "+banklist.get(mPosition).getBankName();
				bankCode = banklist.get(mPosition).getBankCode();
			}
			//把返回数据存入Intent
	        Intent aintent = new Intent(this, AddCardActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("data", data);
	        bundle.putString("bankCode", bankCode);
	        aintent.putExtras(bundle);
	        // The intent only carries the extras. setResult hands them back to the caller's
	        // onActivityResult.
	        setResult(Activity.RESULT_OK, aintent);
	        finish();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Both tabs build a fresh adapter, which throws away the old states map, so a checkmark
		// from the other list never carries over.
		switch(arg0.getId()){
			case R.id.ll_xin:
				mImageXin.setVisibility(View.VISIBLE);
				mImageChu.setVisibility(View.GONE);
				mBankType = "01";
				mPosition = -1;
				adapter = new MyAdapter(BankCardActivity.this);
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setOnItemClickListener(listClickListener);
				break;
			case R.id.ll_chu:
				mImageXin.setVisibility(View.GONE);
				mImageChu.setVisibility(View.VISIBLE);
				mBankType = "00";
				mPosition = -1;
				adapter = new MyAdapter(BankCardActivity.this);
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setOnItemClickListener(listClickListener);
				break;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent KEvent) {  
        switch(keyCode){  
        case KeyEvent.KEYCODE_BACK:
        	UIUtils.closeActivity(this);
        }  
        return false;  
    }
	
	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {  
	    public TextView title;  
	    public ImageView img;
	    public LinearLayout bankLL;
	}
	
	private class MyAdapter extends BaseAdapter  {  
		/**
		 * Keys are row positions as strings. After any tap only the tapped row maps to true. For
		 * example, tapping row 0 and then row 2 leaves {"0":false,"2":true}.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private LayoutInflater mInflater;  
	    public MyAdapter(Context context) {  
	        this.mInflater = LayoutInflater.from(context);  
	    }
	    
	    @Override  
	    public int getCount() {
	    	// Follows mBankType, so the count always matches the list that getView indexes.
	    	return mBankType.equals("00")?banklist.size():bankXinlist.size();
	    	
	    }  
	    
	    @Override  
	    public Object getItem(int arg0) {  
	        return null;  
	    }  
	  
	    @Override  
	    public long getItemId(int arg0) {
	        return 0;  
	    }  
	  
	    @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	        ViewHolder holder = null;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.bank_list_item, null);
	            holder = new ViewHolder();  
	            holder.title = (TextView)convertView.findViewById(R.id.bank_name);
	            holder.img = (ImageView)convertView.findViewById(R.id.card_img);
	            holder.bankLL = (LinearLayout)convertView.findViewById(R.id.ll_bank);
	            convertView.setTag(holder);  
	        } else {  
	            holder = (ViewHolder) convertView.getTag();  
	        } 
	        
	        // The listener is attached on every bind, so a recycled row captures its current
	        // position and not the one it was first built for.
	        holder.bankLL.setOnClickListener(new View.OnClickListener() {
	        	@Override  
				public void onClick(View arg0) {
					mPosition = position;
					for(String key:states.keySet()){     
	                   states.put(key, false);        
	                }
					states.put(String.valueOf(position), true);  
					MyAdapter.this.notifyDataSetChanged();
				}
	        });
	        if(mBankType.equals("00")){
	        	holder.title.setText(banklist.get(position).getBankName().toString());
	        }else{
	        	holder.title.setText(bankXinlist.get(position).getBankName().toString());
	        }
	        // containsKey runs first because get on an absent key returns null, and unboxing that
	        // null would throw.
	        if(states.containsKey(String.valueOf(position))
	        		&&states.get(String.valueOf(position))){
	        	holder.img.setVisibility(View.VISIBLE);
	        }else{
	        	holder.img.setVisibility(View.GONE);
	        }
	        return convertView;  
	    }
	}
	
	/**
	 * Selection is tracked by the bankLL listener in getView, not by this listener.
	 */
	AdapterView.OnItemClickListener listClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

		}
	};
	
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			
			// Fresh lists replace any that were loaded earlier. If parsing fails partway, the rows
			// read so far remain, but no adapter is attached.
			banklist = new ArrayList<TradeBankInfo>();
			bankXinlist = new ArrayList<TradeBankInfo>();
			try {
				JSONObject json = response.getJSONObject("data");
				// Both arrays must exist. A missing key throws JSONException before either loop
				// runs, so both lists stay empty.
				JSONArray chuxu = json.getJSONArray("00");
				JSONArray xinyong = json.getJSONArray("01");
				for(int i=0;i<chuxu.length();i++){
					TradeBankInfo info = new TradeBankInfo();
					info.setBankCardType(chuxu.getJSONObject(i).getString("bankCardType"));
					info.setBankCardTypeName(chuxu.getJSONObject(i).getString("bankCardTypeName"));
					info.setBankCode(chuxu.getJSONObject(i).getString("bankCode"));
					info.setBankName(chuxu.getJSONObject(i).getString("bankName"));
					info.setId(chuxu.getJSONObject(i).getInt("id"));
					info.setPluginConfigId(chuxu.getJSONObject(i).getInt("pluginConfigId"));
					info.setPluginName(chuxu.getJSONObject(i).getString("pluginName"));
					banklist.add(info);
				}
				
				for(int i=0;i<xinyong.length();i++){
					TradeBankInfo info = new TradeBankInfo();
					info.setBankCardType(xinyong.getJSONObject(i).getString("bankCardType"));
					info.setBankCardTypeName(xinyong.getJSONObject(i).getString("bankCardTypeName"));
					info.setBankCode(xinyong.getJSONObject(i).getString("bankCode"));
					info.setBankName(xinyong.getJSONObject(i).getString("bankName"));
					info.setId(xinyong.getJSONObject(i).getInt("id"));
					info.setPluginConfigId(xinyong.getJSONObject(i).getInt("pluginConfigId"));
					info.setPluginName(xinyong.getJSONObject(i).getString("pluginName"));
					bankXinlist.add(info);
				}
				// The adapter is built only after both lists are filled, using whichever mBankType
				// is current.
				adapter = new MyAdapter(BankCardActivity.this);
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setOnItemClickListener(listClickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both failure overloads do nothing, so the user gets no message and the list stays empty.
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}
		public void onFailure(Throwable error, java.lang.String content) {
		}
	};
}
