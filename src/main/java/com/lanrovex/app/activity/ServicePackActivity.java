/*
 * Shows a list of service packages fetched from the server. Tapping a row opens that package's
 * details, sends the user to pick a doctor, or joins the package with a doctor who was already
 * chosen. onCreate records the instance and calls init, which reads the launch extras and starts
 * the list request; meHandler then fills servicePackSource and display binds it to the list.
 * Joining runs as a chain of calls: addServiceAndDoctor replies to meAddHandler, which on code "0"
 * asks for a token through mTokenHandler, which stores the token and shows the success dialog. The
 * shared progress dialog is dismissed on each failure branch of that chain.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.ServicePackInfo;
import com.lanrovex.app.view.LoadingView;
import com.lanrovex.app.view.ServicePackAdapter;
import com.lanrovex.app.view.ServicePackDialog;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 套餐列表方案列表
 * 
 */
public class ServicePackActivity extends Activity {
	
	/**
	 * Set in onCreate to the most recently created instance, and returned by getInstance.
	 */
	private static ServicePackActivity mServicePackInstance;
	
    public AQuery aq;
	public ListView list;
	private DoctorListInfo doctorInfo = null;
	private LoadingView mLoadingView;
	public ArrayList<ServicePackInfo> servicePackSource;
	public ServicePackAdapter adapter;
	private SharedPreferences sp;
	private Dialog dialog = null;
	public Bundle info;
	public String address;
	private String myLat,myLng;
	/**
	 * Holds the "data" text of a successful join reply. mTokenHandler later shows it in the
	 * success dialog; it stays empty when the reply has no data key.
	 */
	private String successMessage ="";
	
	/**
	 * Launch flag read in init: "1" opens package details on tap; any other value leads to doctor
	 * selection or a direct join.
	 */
	private String change;
			
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pack);
        mServicePackInstance=this;
        init();
    }

    /**
     * Double-checked lookup that returns the instance recorded by onCreate; only when none has
     * been recorded does it construct one with new.
     */
    public static ServicePackActivity getInstance(){  
        if(mServicePackInstance==null){
	    	synchronized (ServicePackActivity.class) {
	    		 if(mServicePackInstance==null){  
	    			 mServicePackInstance = new ServicePackActivity();  
	    		 }  
	    	}
        }  
        return mServicePackInstance;  
    } 
    
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	public void init() {		
        aq = new AQuery(this);		
		aq.id(R.id.text_title).text("治疗方案列表");		
		// AQuery looks up the handler by its method name, so renaming onMyBackButtonClick silently
		// disables the back button.
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
	    sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
	    
	    info =  this.getIntent().getExtras();
	    // When no "doctorinfo" extra is passed, doctorInfo stays null, and a tap on a non-"1"
	    // screen goes to doctor selection instead of joining.
	    doctorInfo  = (DoctorListInfo) getIntent().getExtras().get("doctorinfo");		
	    address = getIntent().getStringExtra("address");
        myLat = getIntent().getStringExtra("lat");
        myLng = getIntent().getStringExtra("lng");
        
        change = getIntent().getStringExtra("change");
        
        list = (ListView) findViewById(R.id.list);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        list.setOnItemClickListener(new onMyListItemClickListener());

		// The list must exist before the request starts, because meHandler appends to it when the
		// reply arrives.
		servicePackSource = new ArrayList<ServicePackInfo>();
		
		getServicePackSouce();  
				
    }
	    
    /**
     * 进入工作台
     */
    public void startActivityToWorkBench() {
    
        // Closes the overlay screen before the work bench opens, so returning does not land on it.
        OverlayActivity.getInstance().finish();
        
        Intent intent = new Intent();
        intent.setClass(ServicePackActivity.this, WorkBenchActivity.class);
        startActivity(intent);
        
        // 已绑定设备时更新提醒，否则关闭提醒
        if (UserInfo.loginUser.isBindDevice) {            
            Intent it = new Intent();
            it.setAction("remind");
            sendBroadcast(it);
        } else {
            Intent itc = new Intent();
            itc.setAction("remind");
            itc.putExtra("close", true);
            sendBroadcast(itc);
        }
        
        finish();
    }
	
    class onMyListItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long arg3) {			
			// Details path: passes the tapped package's name and code, the location and the flag,
			// then copies every original launch extra when there are any.
			if(change.equals("1")){				
				Intent intent = new Intent();
				intent.setClass(ServicePackActivity.this, ServicePackDetailsActivity.class);
				intent.putExtra("title", servicePackSource.get(position).getProductName());
				intent.putExtra("code", servicePackSource.get(position).getProductCode()); 
				intent.putExtra("address",address);
				intent.putExtra("lat",myLat);
				intent.putExtra("lng",myLng);
				intent.putExtra("change", change);
				if(info!=null)
					intent.putExtras(info);
				startActivity(intent);
			}
			else{
				
				// No doctor chosen yet: opens doctor selection with change "0" and closes this
				// list.
				if(doctorInfo==null){					
					Intent intent = new Intent();
					intent.setClass(ServicePackActivity.this, SelectDoctorActivity.class);
					intent.putExtra("address",address);
					intent.putExtra("lat",myLat);
					intent.putExtra("lng",myLng);
					intent.putExtra("change", "0");
					startActivity(intent);
					finish();
				}
				else{				

					// 加入服务包并绑定医生
					dialog = ToastUtils.showToastDialogNoClose(ServicePackActivity.this, "正在加入", 1, true);
					
			        // Patient fields come from the "user" preferences; missing keys become empty
			        // strings, and a missing password falls back to the default shown.
			        String patientid = sp.getString("eUid", "");
			        String patientname = sp.getString("phone_num", "") ;
			        String patientnick = sp.getString("nick_name", "") ;
			        String pwd = sp.getString("user_password", "111111");
			
			        
			       String auth = sp.getString("auth","");
					
			        String doctorid = doctorInfo.getUserid();
			        String doctorname = doctorInfo.getUsername();
			        String doctornick = doctorInfo.getNickname();
			        
			        // The tapped row's product code identifies the package; the reply goes to
			        // meAddHandler while the progress dialog stays open.
			        EyishengAPI.addServiceAndDoctor(doctorid, doctorname, doctornick, 
			        			patientid, patientname, patientnick,auth,servicePackSource.get(position).getProductCode(),pwd, meAddHandler);
					
				}				
			}
		}    	
    }
    
    
    public void getServicePackSouce(){
    	 //获取服务包列表
    	 mLoadingView.setVisibility(View.VISIBLE);
    	 // Every meHandler callback, success or failure, hides the loading view again.
    	 EyishengAPI.getServicePackSource( meHandler);
    }
    
	 JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler(){
		    @Override
		    public void onSuccess(JSONObject response)
		    {		       
		        super.onSuccess(response);			
		        mLoadingView.setVisibility(View.GONE);
		        try {				
					 // Each entry must have productCode, productName and remark. A missing key
					 // throws, which ends the loop before display runs. For example, if the third
					 // entry lacks remark, two entries are added but the list is never bound.
					 JSONArray json = response.getJSONArray("data");					
					 for (int i = 0; i < json.length(); i++)
				        {
						 
						 JSONObject res = json.getJSONObject(i);
						 ServicePackInfo info = new ServicePackInfo();						
						 info.setProductCode(res.getString("productCode"));
						 info.setProductName(res.getString("productName"));
						 info.setRemark(res.getString("remark"));
						 
						 // Appends without clearing, so rows from earlier replies stay in the
						 // list.
						 servicePackSource.add(info);	
				           			          
				        }
					 
					 display();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}       
		    }
		    @Override
		    public void onFailure(Throwable e, JSONObject errorResponse)
		    {
		      
		       mLoadingView.setVisibility(View.GONE);
		    }
		    
		    @Override
		    public void onFailure(Throwable error, String content)
		    {
		    	mLoadingView.setVisibility(View.GONE);
		    	
		     
		    }
	};	
	
	
	/**
	 * Builds a new adapter over the whole source list and replaces the list's current one.
	 */
	public void display(){
		adapter = new ServicePackAdapter(ServicePackActivity.this, servicePackSource);
		list.setAdapter(adapter);		
	}
		

    public void onMyBackButtonClick(View v) {
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
    JsonHttpResponseHandler meAddHandler = new JsonHttpResponseHandler(){
		    @Override
		    public void onSuccess(JSONObject response)
		    {		       
		        super.onSuccess(response);			
		        
		        try {	
		        	// The join reply's code is read as a string. Any value other than "0" closes
		        	// the dialog and shows the reply's "data" text as the error.
		        	if(response.getString("code").equals("0")){
		        		if (response.has("data"))
		            	{
		                	 successMessage = response.getString("data");
		            	}
		        		
		        		// Uses the same stored auth value as the join request. The progress dialog
		        		// stays open until mTokenHandler dismisses it.
		        		HttpRequestAPI.getToken(sp.getString("auth", ""), mTokenHandler);   
	        
					}
					else{	
						if (dialog != null)
				        {
				            dialog.dismiss();
				        }
						
						// If the error reply has no "data" key, this throws, and the catch below
						// shows the generic failure text instead.
						Toast.makeText(ServicePackActivity.this, response.getString("data"), Toast.LENGTH_LONG).show();
						
					}
									
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ServicePackActivity.this, "加入治疗方案失败", Toast.LENGTH_LONG).show();
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}       
		    }
		    @Override
		    public void onFailure(Throwable e, JSONObject errorResponse)
		    {	
		    	Toast.makeText(ServicePackActivity.this, "加入治疗方案失败", Toast.LENGTH_LONG).show();
		    	if (dialog != null)
		        {
		            dialog.dismiss();
		        }
		    }
		    
		    @Override
		    public void onFailure(Throwable error, String content)
		    {
		    	Toast.makeText(ServicePackActivity.this, "加入治疗方案失败", Toast.LENGTH_LONG).show();
		    	if (dialog != null)
		        {
		            dialog.dismiss();
		        }
		    	
		     
		    }
	};	
	
	JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject response)
        {
            super.onSuccess(response);
            try
            {
                // This reply uses 200 for success; 202 (a rejected user) or any other code fails
                // the check. The join reply checks the string "0" instead.
                if (response != null && response.getInt("code") == 200)
                {
                    InWatchApp.token = response.getString("token");
                    // 更新用户信息中的token字段
                    SharedPreferences spf = ServicePackActivity.this.getSharedPreferences("patient_acount",
                            Activity.MODE_PRIVATE);
                    // Keeps a second copy of the token in the "patient_acount" preferences, next
                    // to the in-memory copy; commit writes synchronously.
                    spf.edit().putString("token", response.getString("token")).commit();                  
                  
                    
                    // Sent without waiting: meMessageHandler only logs the reply, so its result
                    // never affects the join outcome.
                    EyishengAPI.sendAutoMessage( sp.getString("auth", ""), meMessageHandler);                     	
    				// Stores the phone number in the "user" preferences under a key equal to the
    				// phone number itself.
    				sp.edit().putString( sp.getString("phone_num", ""), sp.getString("phone_num", "")).commit();				
    				
                    // The progress dialog is closed before the success dialog opens, so the two
                    // are never shown together.
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    // The positive button leads to the work bench through
                    // startActivityToWorkBench. The negative button does nothing here, which
                    // leaves the user on this list.
                    ServicePackDialog splog = new ServicePackDialog(ServicePackActivity.this, R.style.MyDialog, successMessage,
                            new ServicePackDialog.OnCustomDialogListener()
                            {
                                @Override
                                public void setPositiveButton()
                                {
                                    startActivityToWorkBench();
                                }

                                @Override
                                public void setNegativeButton()
                                {

                                }
                            });
                    splog.show();

                }                
                else
                {
                	if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                	
                	// Reached for any code other than 200 and for a null response.
                	Toast.makeText(ServicePackActivity.this, "用户验证失败！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                // A token reply that lacks the code or token key throws before the preferences are
                // written, and only the dialog is closed here.
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }

        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse)
        {
            Toast.makeText(ServicePackActivity.this, "用户验证失败！", Toast.LENGTH_SHORT).show();
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
        	Toast.makeText(ServicePackActivity.this, "用户验证失败！", Toast.LENGTH_SHORT).show();
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }

    };  
    
    /**
     * Handles the auto message reply: success is only logged and failures are ignored, so the join
     * flow never waits on it.
     */
    JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject response)
        {
            super.onSuccess(response);                               
            Log.d("meMessageHandler", response.toString());           
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse)
        {
           
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
            
        }
    };
}
