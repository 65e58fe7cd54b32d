/*
 * Fetches a user's health data from the server and merges each response into local greenDAO
 * tables, preferences and the logged-in user's record. getInstance must run first: it builds the
 * one shared instance and stores the context and the two DAO sessions that every response handler
 * writes through. download() sends the health plan, event log, settings, stat log, report and
 * trend requests in turn, and each request carries its own handler. Most handlers act only on a
 * code of 0. Incoming day indicators and event logs are merged with existing rows, and the larger
 * values win. The insert methods write fixed sample event logs straight to the table.
 */
package com.lanrovex.app.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.data.common.CommonDaoMaster;
import com.lanrovex.app.data.common.CommonDaoSession;
import com.lanrovex.app.data.common.FoodSuggestionDao;
import com.lanrovex.app.data.common.model.FoodSuggestion;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.model.DayIndicators;
import com.lanrovex.app.data.user.model.DeepReport;
import com.lanrovex.app.data.user.model.EventLog;
import com.lanrovex.app.data.user.model.HealthPlan;
import com.lanrovex.app.data.user.model.Trend;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.UserSettings;
import com.lanrovex.app.utils.Utils;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.AppUtils;
import com.wjq.lib.util.JsonParser;
import com.wjq.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataDownload {

	/**
	 * Set only by the first getInstance call; downloadTrendByUserAction uses it to open the
	 * per-user preferences file.
	 */
	private Context mContext=null;
	/**
	 * Created lazily by getInstance and reused for the rest of the process.
	 */
	private static UserDataDownload mDownload=null;
	
	/**
	 * Set in getInstance right after construction; the day indicator, event log, health plan,
	 * trend and deep report handlers all write through it.
	 */
	private UserDaoSession mDaoSession;
	/**
	 * Only treatmentResponse uses it, for the FoodSuggestion table.
	 */
	private CommonDaoSession cDaoSession;
	
	/**
	 * Saves the first element of result.data through UserSettings; an empty data array saves
	 * nothing.
	 */
	private JsonHttpResponseHandler userSettingsResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			L.d(response.toString());
			try {
				// getJSONObject and getJSONArray throw JSONException instead of returning null
				// when a key is missing, so a missing result or data key ends in the catch below
				// and nothing is saved.
				if (response.getInt("code") == 0
						&& response.getJSONObject("result") != null) {
					JSONArray data = response.getJSONObject("result")
							.getJSONArray("data");
					if (data != null && data.length() > 0) {
						JSONObject settings = data.getJSONObject(0);
						UserSettings userS = new UserSettings(settings
								.getString("setting"));
						userS.saveUserSetings();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			
		} 
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
		
	};
	
	/**
	 * Public so callers can pass it to downloadUserDataByDay. Unlike the other handlers it
	 * overrides the onSuccess variant that takes headers. Each result element is one day: a
	 * create_time plus a detail JSON string that is merged into the DayIndicators row with the
	 * same Date_time.
	 */
	public JsonHttpResponseHandler statLogResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				L.d(response.toString());
				int code = response.getInt("code");
				if (code ==0){
					L.d(response.toString());
					JSONArray result = response.getJSONArray("result");
					if(result!=null && result.length()>0){
						JSONObject jObj;
						DayIndicators dayInLocal;
						for(int i=0;i<result.length();i++){
							jObj=result.getJSONObject(i);
							// Only the first row matching create_time is merged; when there is
							// none, the parsed server day is inserted as a new row.
							DayIndicatorsDao dao=mDaoSession.getDayIndicatorsDao();
							QueryBuilder<DayIndicators> qb=dao.queryBuilder();
							qb.where(DayIndicatorsDao.Properties.Date_time.eq(jObj.get("create_time")));
							List<DayIndicators> dayIns=qb.list();
							dayInLocal=null;
							DayIndicators dayIn=new DayIndicators();
							if(dayIns!=null && dayIns.size()>0){
								dayInLocal=dayIns.get(0);
							}
							try {
								// Fills dayIn's fields from the detail string. The checked
								// exceptions caught below, and a NumberFormatException from the
								// sport parsing (a subclass of IllegalArgumentException), skip
								// only this day, and the loop goes on.
								JsonParser.setJson2Obj(dayIn, jObj.getString("detail"));
								if(dayInLocal!=null){
									// diet, morning_sleep and night_sleep each keep the larger of
									// the local and server values.
									if(dayInLocal.diet<dayIn.diet){
										dayInLocal.diet=dayIn.diet;
									}
									if (dayInLocal.morning_sleep<dayIn.morning_sleep) {
										dayInLocal.morning_sleep=dayIn.morning_sleep;
									}
									if (dayInLocal.night_sleep<dayIn.night_sleep) {
										dayInLocal.night_sleep=dayIn.night_sleep;
									}
									//取较大的热量值，步数以云端为准
									// A local day with no sport value takes the server's as is.
									if(TextUtils.isEmpty(dayInLocal.sport)){
										dayInLocal.sport=dayIn.sport;
									}else if(!TextUtils.isEmpty(dayIn.sport)){
										// sport is "kcal:steps". Calories keep the larger value
										// and steps always take the server's. Example: local
										// "120:3000" and server "100:3500" give kCal 120 and
										// step_a 3500, so the result is "120:3500".
										int kCal=Integer.parseInt(dayInLocal.sport.split(":")[0]);
										// The parsed local step count is discarded, but a
										// non-numeric value still throws here and skips the day.
										Integer.parseInt(dayInLocal.sport.split(":")[1]);
										int kCal_a=Integer.parseInt(dayIn.sport.split(":")[0]);
										int step_a=Integer.parseInt(dayIn.sport.split(":")[1]);
										if (kCal<kCal_a) {
											kCal=kCal_a;
										}
										dayInLocal.sport=kCal+":"+step_a;
									}
									// A merged local row is saved with state 1 and a day new from
									// the server with state 0.
									dayInLocal.setState(1);
									dao.insertOrReplace(dayInLocal);
								}else{
									dayIn.setState(0);
									dao.insertOrReplace(dayIn);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	
	};
	
	/**
	 * Each result element becomes an EventLog built from the server fields. getEventLog then
	 * merges it with any local row that has the same create_time before the row is saved.
	 */
	public JsonHttpResponseHandler eventLogResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				int code = response.getInt("code");
				if (code ==0){
					L.d(response.toString());
					JSONArray result = response.getJSONArray("result");
					if(result!=null && result.length()>0){
						EventLogDao dao=mDaoSession.getEventLogDao();
						for(int i=0;i<result.length();i++){
							JSONObject elJson=result.getJSONObject(i);
							QueryBuilder<EventLog> qb=dao.queryBuilder();
							qb.where(EventLogDao.Properties.Create_time.eq(elJson.getLong("create_time")));
							List<EventLog> els=qb.list();
							EventLog eventLog_local =null;
							EventLog eventLog=new EventLog();
							if(els!=null && els.size()>0){
								eventLog_local=els.get(0);
								
							}
							eventLog.setCreate_time(elJson.getLong("create_time"));
							eventLog.setHealth_action_cat_id(elJson.getInt("health_action_cat_id"));
							eventLog.setProvider_id(elJson.getInt("provider_id"));
							eventLog.setDetail(elJson.getString("detail"));
							// This state applies only when no local row exists; otherwise
							// getEventLog returns the local object, which keeps its own state.
							eventLog.setState(0);
							dao.insertOrReplace(getEventLog(eventLog_local,eventLog));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	
	};
	/**
	 * Parses result.data into HealthPlan objects and rewrites each plan's detail into a single
	 * target object. The old table is then swapped for the new plans.
	 */
	private JsonHttpResponseHandler healthPlanReponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				int code = response.getInt("code");
				if(code==0){
					JSONObject result = response.getJSONObject("result");
					List<HealthPlan> healthPlans=new ArrayList<HealthPlan>() ;
					JsonParser.setJson2Obj(healthPlans,result.getJSONArray("data"), HealthPlan.class);
					if(healthPlans!=null && healthPlans.size()>0){
						//更新目标值
						for (HealthPlan healPlan:healthPlans) {
							String detail=healPlan.getDetail();
							if (!TextUtils.isEmpty(detail)) {
								JSONArray detailJson=new JSONArray(detail);
								JSONObject newDetail=new JSONObject();
								JSONObject obj=null;
								// Category ids 1, 2 and 3 map to food_target, sport_target and
								// sleep_target; other ids are ignored. The cast truncates, so
								// [{"health_action_cat_id":2,"target_count":8000.7}] becomes
								// {"sport_target":8000}. A repeated id overwrites the earlier
								// value, because put replaces the key.
								for (int i = 0; i <detailJson.length(); i++) {
									obj=detailJson.getJSONObject(i);
									if (obj.getInt("health_action_cat_id")==1) {//饮食
										newDetail.put("food_target", (int)obj.getDouble("target_count"));
									}
									if (obj.getInt("health_action_cat_id")==2) {//运动
										newDetail.put("sport_target", (int)obj.getDouble("target_count"));
									}
									if (obj.getInt("health_action_cat_id")==3) {//睡觉
										newDetail.put("sleep_target", (int)obj.getDouble("target_count"));
									}
								}
								healPlan.setDetail(newDetail.toString());
							}
						}
						// Runs only when the server returned at least one plan, so an empty list
						// leaves the stored plans in place.
						mDaoSession.getHealthPlanDao().deleteAll();
						mDaoSession.getHealthPlanDao().insertOrReplaceInTx(healthPlans);
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	};
	
	/**
	 * result holds objects under the keys "1", "2" and "3"; each one present is stored as a Trend
	 * whose period is that key. A missing key is logged and skipped by the continue, and the
	 * remaining periods are still stored.
	 */
	private JsonHttpResponseHandler trendResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				int code = response.getInt("code");
				if(code==0){
					L.d(response.toString());
					JSONObject result =response.getJSONObject("result");
					for (int i = 1; i <=3; i++) {
						JSONObject elJson ;
						try {
							elJson = result.getJSONObject(String.valueOf(i));
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
				    	TrendDao dao=mDaoSession.getTrendDao();
				    	Trend trend = new Trend();
				    	// Every period is stamped with the download time from
				    	// AppUtils.getCurrentTime(1), not a time sent by the server.
				    	trend.setCreate_time(AppUtils.getCurrentTime(1));
				    	trend.setSport_report(elJson.getString("sport_report"));
				    	trend.setSleep_report(elJson.getString("sleep_report"));
				    	trend.setDiet_report(elJson.getString("diet_report"));
				    	trend.setDetail(elJson.getString("items"));
				    	trend.setPeriod(i);
				    	dao.insertOrReplace(trend);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	};
	
	/**
	 * Stores only the first element of the result array; an empty array throws JSONException,
	 * which is caught, so nothing is saved.
	 */
	private JsonHttpResponseHandler deepReportResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				int code = response.getInt("code");
				if(code==0){
					L.d(response.toString());
					JSONObject jresult =response.getJSONArray("result").getJSONObject(0);
				    DeepReportDao dao=mDaoSession.getDeepReportDao();
				    DeepReport deepreport= new DeepReport();
				    // Stamped with the same last-Sunday time that downloadReport sends in its
				    // request, so the stored row is tied to the week that was requested.
				    deepreport.setCreat_time(Utils.getLastSundayTime());
				    deepreport.setSport_rank(jresult.getString("sport_rank"));
				    deepreport.setEnergy_daily(jresult.getString("energy_daily"));
				    deepreport.setEnergy_total(jresult.getString("energy_total"));
				    deepreport.setUnfinish_days(jresult.getString("unfinish_days"));
				    deepreport.setEnergy_max_daily(jresult.getString("energy_max_daily"));
				    deepreport.setSport_report(jresult.getString("sport_report"));
				    deepreport.setSleep_report(jresult.getString("sleep_report"));
				    deepreport.setDiet_report(jresult.getString("diet_report"));
				    deepreport.setFood_suggestion(jresult.getString("food_suggestion"));
				    dao.insertOrReplace(deepreport);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	};
	
	private JsonHttpResponseHandler checkReportResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
		
	};
	
	/**
	 * Acts only when the response has a UserID key. It updates the login user's calorie figures
	 * and remark, saves the user, and then rebuilds the FoodSuggestion table from the remark text.
	 */
	private JsonHttpResponseHandler treatmentResponse=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				if(response.has("UserID")){
					L.d(response.toString());
					UserInfo.loginUser.InCalorie = response.getInt("InCalorie");
					UserInfo.loginUser.OutCalorie= response.getInt("OutCalorie");
					UserInfo.loginUser.TreatRemark = response.getString("TreatRemark");
					UserInfo.saveUser();
					//未排序的饮食建议
					FoodSuggestionDao dao=cDaoSession.getFoodSuggestionDao();
					// Clears earlier suggestions so the table holds only those parsed from this
					// response.
					if(dao.loadAll()!=null && dao.loadAll().size()>0){
						dao.deleteAll();
					}
					// Keeps only the text before the first exercise-advice heading; if the heading
					// is absent, split returns the whole remark.
					String str = response.getString("TreatRemark").split("关于增加运动量的建议")[0];
					String regex = "，(.*)";
					// For items 1 to 8 the pattern is the item number, a full-width comma, the
					// rest of the line and a carriage return. The dot does not match \r, so the
					// capture stops at the line end. For example "2，少吃油炸\r" stores "少吃油炸". A
					// remark with no \r line endings yields no suggestions.
					for(int i=0;i<8;i++){
						String regex1 = (String.valueOf(i+1))+regex+'\r';
						Pattern pattern = Pattern.compile(regex1);
						Matcher matcher = pattern.matcher(str);
						while (matcher.find()) {
							FoodSuggestion food = new FoodSuggestion();
							// Math.random()*3 lies in [0, 3), so the cast gives a diet_type of 0,
							// 1 or 2.
							int ras =(int) (Math.random()*3);
							food.setContent(matcher.group(1));
							food.setDiet_type(ras);
							dao.insertOrReplace(food);
						}
						}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
		
	};

	
    /**
     * Only the first call stores a context and DAO sessions; later calls ignore their argument and
     * return the same instance.
     */
    public static UserDataDownload getInstance(Context context){
    	if(mDownload==null){
    		mDownload = new UserDataDownload();
    		mDownload.mContext=context;
    		mDownload.mDaoSession=UserDaoMaster.getDefaultDaoSessionForUser(context);
    		mDownload.cDaoSession=CommonDaoMaster.getDefaultDaoSession(context);
    	}
    	return mDownload;
    }
	

	/**
	 * Every request uses UserInfo.loginUser.userId, so a user must be logged in first. Each
	 * response is handled on its own by its handler, so no response depends on another. Event and
	 * stat logs are requested with a null time, while downloadUserDataByDay passes a specific day.
	 */
	public void download(){
		HttpRequestAPI.getNewHealthPlan(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId), healthPlanReponse);
		HttpRequestAPI.getEventLog(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),null,eventLogResponse);
		HttpRequestAPI.getUserSettings(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),userSettingsResponse);
		HttpRequestAPI.getStatLog(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),null,statLogResponse);
		downloadReport();
		downloadTrend();
				}

    //下载评估报告
    public void downloadReport(){
    	// Requests the report for the week marked by Utils.getLastSundayTime(); deepReportResponse
    	// stores it under that same time.
    	HttpRequestAPI.getReport(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),String.valueOf(Utils.getLastSundayTime()),"1", deepReportResponse);
    }
    //下载趋势图
    public void downloadTrend(){
    	// Uses the same last-Sunday time as the report request; trendResponse stores up to three
    	// periods.
    	HttpRequestAPI.getTrend(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),String.valueOf(Utils.getLastSundayTime()), "1", trendResponse);
    }
    //获取治疗方案数据
    public void getTreatment(){
    	// Sends the device id and the user's profile values. The reply updates the login user and
    	// the food suggestions only if it contains UserID.
    	EyishengAPI.getTreatment(InWatchApp.DeviceId,String.valueOf(UserInfo.loginUser.userPhone),String.valueOf(UserInfo.loginUser.email),Utils.getBirthday(),UserInfo.loginUser.userName,Utils.resex(),Utils.getage(),String.valueOf(UserInfo.loginUser.userHeight),String.valueOf(UserInfo.loginUser.userWeight),"","260","","","","",treatmentResponse);
    }
    
    /**
     * 根据用户操作下载趋势图，三小时内只下载一次
     */
    public void downloadTrendByUserAction(){
    	// Preferences are kept per user, so each user's download throttle is separate.
    	SharedPreferences sp=mContext.getSharedPreferences("user_"+UserInfo.loginUser.userId, Context.MODE_PRIVATE);
    	long lasttime=sp.getLong("last_down_trend_time", 0);
    	// Downloads only when the saved time is more than three hours (10,800,000 ms) away from
    	// now. With the default of 0 the first call always downloads, and abs lets a clock that
    	// was set back trigger a download too. The timestamp is saved before the request is sent,
    	// so a failed request still blocks retries for three hours.
    	if(Math.abs(lasttime-System.currentTimeMillis())>1000*60*60*3){//避免频繁下载
    		sp.edit().putLong("last_down_trend_time", System.currentTimeMillis()).commit();
    		HttpRequestAPI.getTrend(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),String.valueOf(Utils.getLastSundayTime()),"1", trendResponse);
    	}
    }
    
    /**
     * 下载指定时间的事件记录和统计指标
     * @param createTime 指定时间
     * @param eventLoghandler 事件记录返回解析类
     * @param statLogHandler 统计返回解析类
     */
    public void downloadUserDataByDay(long createTime,JsonHttpResponseHandler eventLoghandler,JsonHttpResponseHandler statLogHandler){
    	// createTime goes as a string to both requests. Callers may pass eventLogResponse and
    	// statLogResponse, which are public, or their own handlers.
    	HttpRequestAPI.getEventLog(Utils.provider_id,String.valueOf(UserInfo.loginUser.userId),String.valueOf(createTime),eventLoghandler);
    	HttpRequestAPI.getStatLog(Utils.provider_id, String.valueOf(UserInfo.loginUser.userId), String.valueOf(createTime), statLogHandler);
    }
    
	/**
	 * Writes fourteen fixed category 5 event logs for provider 1, each with a create_time in
	 * seconds and a detail holding distance, steps, duration and energy.
	 */
	public void insert(){
		EventLogDao dao=mDaoSession.getEventLogDao();
		
    	EventLog eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412733600"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":542,\"step_count\":519,\"time_duration\":72,\"energy_consume\":149}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412733700"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":1592,\"step_count\":1128,\"time_duration\":12,\"energy_consume\":369}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412763929"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":311,\"step_count\":326,\"time_duration\":6,\"energy_consume\":16}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412763929"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":1137,\"step_count\":911,\"time_duration\":12,\"energy_consume\":45}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412783111"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"step_count\":629,\"kilometre\":739,\"time_duration\":9,\"energy_consume\":31}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412781111"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"step_count\":329,\"kilometre\":339,\"time_duration\":9,\"energy_consume\":151}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412797345"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":34,\"step_count\":58,\"time_duration\":6,\"energy_consume\":16}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412787850"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":457,\"step_count\":405,\"time_duration\":6,\"energy_consume\":202}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412787350"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":782,\"step_count\":808,\"time_duration\":18,\"energy_consume\":376}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412736589"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":1236,\"step_count\":987,\"time_duration\":15,\"energy_consume\":450}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412723656"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":36,\"step_count\":98,\"time_duration\":22,\"energy_consume\":45}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412734658"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":316,\"step_count\":298,\"time_duration\":24,\"energy_consume\":150}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412953929"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":16,\"step_count\":28,\"time_duration\":21,\"energy_consume\":15}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	eventLog =new EventLog();
    	eventLog.setCreate_time(Long.parseLong("1412954929"));//秒
    	eventLog.setHealth_action_cat_id(5);
    	eventLog.setProvider_id(1);
    	eventLog.setDetail("{\"kilometre\":56,\"step_count\":68,\"time_duration\":2,\"energy_consume\":25}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
	}
	
	public void insertSleep(){
		// The event time is the base value minus one day plus 82,200 seconds (22 h 50 min).
		long yestarday=AppUtils.getCurrentTime(4)-24*3600;
		EventLogDao dao=mDaoSession.getEventLogDao();
		EventLog eventLog =new EventLog();
		eventLog.setCreate_time(22*3600+yestarday+50*60);//秒
		eventLog.setHealth_action_cat_id(3);
		eventLog.setProvider_id(3);
    	// The detail has only deep_sleep_time_duration. If a server sleep log later merges with
    	// this row, getEventLog throws on the missing shallow key and keeps this detail.
    	eventLog.setDetail("{\"deep_sleep_time_duration\":542}");
    	eventLog.setState(0);
    	dao.insertOrReplace(eventLog);
    	}
	
	/**
	 * Returns the record to save. With no local record it returns the server record; otherwise it
	 * returns the local one, with its detail replaced by the server's under the rules below.
	 * Categories other than 3, 4 and 5 keep their local detail.
	 */
	private EventLog getEventLog(EventLog localEl,EventLog serEl){
		if (localEl == null) {
			localEl = serEl;
		} else {
			try{
				if (localEl.getHealth_action_cat_id()==3) {
					// 睡眠数据，浅睡或深睡时长较大时以云端数据为准
					JSONObject jsonObjLocal = new JSONObject(localEl.getDetail());
					JSONObject jsonObj = new JSONObject(serEl.getDetail());
					// Sleep takes the server detail when its shallow duration is larger, or else
					// when its deep duration is larger. Example: local shallow 100 and deep 50
					// against server shallow 90 and deep 60 fails the first test, passes the
					// second, and takes the server detail.
					if (jsonObjLocal.getInt("shallow_sleep_time_duration") < jsonObj.getInt("shallow_sleep_time_duration")) {
						localEl.setDetail(jsonObj.toString());
					}else if(jsonObjLocal.getInt("deep_sleep_time_duration") < jsonObj.getInt("deep_sleep_time_duration")){
						localEl.setDetail(jsonObj.toString());
					}
				} else if(localEl.getHealth_action_cat_id()==4||localEl.getHealth_action_cat_id()==5){
					// 取步数较大的一条
					JSONObject jsonObjLocal = new JSONObject(localEl.getDetail());
					JSONObject json = new JSONObject(serEl.getDetail());
					// Steps keep the detail with the higher step_count; for example local 500 and
					// server 629 take the server detail, while a tie keeps the local one.
					if (jsonObjLocal.getInt("step_count") < json.getInt("step_count")) {
						localEl.setDetail(json.toString());
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return localEl;
	}
	
}
