/*
 * Persists app-wide settings and session state as strings in one SharedPrefs store named
 * "SHARE_LOGIN_TAG", opened in the constructor and shared by every accessor. Plain values are
 * written and read under fixed keys. The city, cinema and user data are turned into JSON with
 * JsonUtils on write and parsed back on read. Pay types and cache data are stored as JSON text and
 * read back as typed lists. Some key constants are public so other code can reach their entries
 * through saveValue and getValue.
 */
package com.jalladex.custom.application;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.CacheData;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PayTypeEntity;
import com.jalladex.custom.net.entity.UserData;

import app.ui.JsonUtils;

import log.SharedPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppSettings {

	/**
	 * Each key names one stored entry, so changing a key's text means data saved under the old
	 * text is no longer read.
	 */
	private final static String guideKey = "GUIDE";
	private final static String baiduChannelKey = "BAIDU_CHANNEL";
    private final static String deviceUuidKey = "DEVICE_UUID";
    private final static String startImageKey = "STARTIMAGE";
    private final static String bindCardPageKey = "BINDCRADPAGE";
    private final static String editableKey = "ISEDITABLE";
	private final static String cardPlatformCinemaNumKey = "CARD_PLATFORM_CINEMA_NUM";
	private final static String weixinLoginCodeKey = "WEIXIN_LOGIN_CODE";
	/**
	 * "CITY_NAMES" holds the list written by setCityNameList and is a different entry from
	 * cityNamesKey ("CITYNAMES"), which stores a plain string.
	 */
	private final static String cityNameListKey = "CITY_NAMES";
	private final static String cityEntitysKey = "CITY_ENTITYS";
	/**
	 * The coupon and membership keys down to isGeneralMemberKey have no typed accessor in this
	 * class, so they are read and written through saveValue and getValue.
	 */
	public final static String haveNewCouponKey = "HAVE_NEW_COUPON";
	public final static String haveCouponKey = "HAVE_COUPON";
	public final static String haveExpireCouponKey = "have_expire_coupon";//会员详情：是否有要过期的
	public final static String expireCouponNumKey = "expire_coupon_num";//会员详情：要过期的红包数量
	public final static String expireCouponDateKey = "expire_coupon_date";//会员详情：要过期的红包时间
	public final static String isGeneralMemberKey = "IS_GENERAL_MEMBER";


	public final static String cacheDataKey="CACHE_DATA";

	public final static String cityNamesKey="CITYNAMES";

	public final static String cityAddressKey="CITYADDRESS";

	public final static String myLatKey="MYLAT";
	public final static String myLonKey="MYLON";
	/**
	 * These push registration keys also have no accessor here and go through saveValue and
	 * getValue.
	 */
	public final static String jpushRegisterIdKey="jpushregisterid";
	public final static String jpushRegisterIdSuccessKey="jpushregisteridsuccess";


	private final static String userDataKey = "USER_DATA";
	private final static String sessionIdKey = "SESSION_ID";
	private final static String loginUserNameKey = "LOGIN_USER_NAME";
	private final static String mobileKey = "MOBILE";
	private final static String cityKey = "CITY";
	private final static String cinemaKey = "CINEMA";
	private final static String servicePhoneKey = "SERVICE_PHONE";
	private final static String splashImageKey = "SPLASH_IMAGE";
	private final static String popImageKey= "POP_IMAGE";
	private final static String popWapUrlKey = "POP_WAP_URL";
	private final static String popTypeKey = "POP_TYPE";
	private final static String ecardLevelKey = "getEcardLevel";
	private final static String payTypeKey = "PAY_TYPE";

	/**
	 * Public, so callers can also reach the store directly and bypass the JSON handling below.
	 */
	public SharedPrefs prefs;

	
	public AppSettings(Context context){
		prefs = new SharedPrefs(context, "SHARE_LOGIN_TAG");
	}
	
	public void saveValue(String key, String value){
		prefs.putString(key, value);
	}
	public String getValue(String key){
		return prefs.getString(key);
	}
	
	/**
	 * Records the guide as shown by storing the fixed text "guide". No method of this class
	 * removes it, so getGuide returns that text from then on.
	 */
	public void markGuideShown(){
		prefs.putString(guideKey, "guide");
	}
	
	public String getGuide(){
		return prefs.getString(guideKey);
	}

	public void markBindCardPageShown(){
		prefs.putString(bindCardPageKey, "BindCardPage");
	}

	public String getBindCardPage(){
		return prefs.getString(bindCardPageKey);
	}
	
	/**
	 * A null city removes the entry rather than storing JSON null, so getCity then finds nothing
	 * and returns null.
	 */
	public void setCity(City city){
		if (city == null)
			prefs.remove(cityKey);
		else
			prefs.putString(cityKey, JsonUtils.toJson(city));
	}
	
	public City getCity(){
		// The explicit null default plus TextUtils.isEmpty sends both a never-set entry and an
		// empty string to the null branch.
		String cityStr = prefs.getString(cityKey, null);
		if (!TextUtils.isEmpty(cityStr))
			return JsonUtils.fromJson(cityStr, City.class);
		else
			return null;
	}
	
	/**
	 * Returns a fresh UserData rather than null when nothing was saved, so callers get an empty
	 * object instead of having to check for null.
	 */
	public UserData getUserData(){
		String userData = prefs.getString(userDataKey);
		if(TextUtils.isEmpty(userData)){
			return new UserData();
		}else{
			return JsonUtils.fromJson(userData, UserData.class);
		}
	}
	
	/**
	 * Also copies data.mobile under the mobile key so getMobile matches the saved user. data must
	 * not be null, since its field is read.
	 */
	public void setUserData(UserData data){
		prefs.putString(userDataKey, JsonUtils.toJson(data));
		prefs.putString(mobileKey, data.mobile);
	}

    /**
     * Stores already-serialized JSON as is. Unlike setUserData, it leaves the mobile entry
     * untouched, so getMobile may keep an older number.
     */
    public void setUserDataJson(String dataJson){
        prefs.putString(userDataKey, dataJson);
    }
	
	public CinemaData getCinema(){
		String cinemaStr = prefs.getString(cinemaKey, null);
		if (!TextUtils.isEmpty(cinemaStr))
			return JsonUtils.fromJson(cinemaStr, CinemaData.class);
		else
			return null;
	}
	
	/**
	 * Same rule as setCity: null removes the entry, so getCinema returns null afterwards.
	 */
	public void setCinema(CinemaData data){
		if (data == null)
			prefs.remove(cinemaKey);
		else
			prefs.putString(cinemaKey, JsonUtils.toJson(data));
	}
	

	public void setSessionId(String sessionId){
		prefs.putString(sessionIdKey, sessionId);
	}
	
	public String getSessionId(){
		return prefs.getString(sessionIdKey);
	}
	public void setLoginUserName(String userName) {
		prefs.putString(loginUserNameKey, userName);
	}

    public String getLoginUserName() {
        // Defaults to an empty string, whereas most getters here use the store's single-argument
        // lookup.
        return prefs.getString(loginUserNameKey, "");
    }
	public void setMobile(String mobile){
		prefs.putString(mobileKey, mobile);
	}
	
	public String getMobile(){
		return prefs.getString(mobileKey);
	}
	
	public void setServicePhone(String phone){
		prefs.putString(servicePhoneKey, phone);
	}

	public String getServicePhone(){
		return prefs.getString(servicePhoneKey);
	}

	/**
	 * Expects a JSON array of PayTypeEntity objects, because getPayTypes parses this same entry.
	 */
	public void setPayType(String payType) {
		prefs.putString(payTypeKey, payType);
	}

	/**
	 * Expects a JSON array of CacheData objects, which getCacheData parses back.
	 */
	public void setCacheData(String cacheData) {
		prefs.putString(cacheDataKey, cacheData);}

	public void setSplashImage(String splashImage){
		prefs.putString(splashImageKey, splashImage);
	}

	public String getSplashImage(){
		return prefs.getString(splashImageKey);
	}
	public void setEditable(String isEditable){
		prefs.putString(editableKey, isEditable);
	}
	
	public String getEditable(){
		return prefs.getString(editableKey);
	}
	public void setStartImage(String startImage){
		prefs.putString(startImageKey, startImage);
	}
	
	public String getStartImage(){
		return prefs.getString(startImageKey);
	}

	public void setPopImage(String popImage){
		prefs.putString(popImageKey, popImage);
	}
	
	public String getPopImage(){
		return prefs.getString(popImageKey);
	}

	public void setPopWapUrl(String popWapUrl){
		prefs.putString(popWapUrlKey, popWapUrl);
	}

	public String getPopWapUrl(){
		return prefs.getString(popWapUrlKey);
	}

	public String getPopType(){
		return prefs.getString(popTypeKey);
	}

	public String getEcardLevel(){
		return prefs.getString(ecardLevelKey);
	}
	public void setEcardLevel(String ecardLevel){
		prefs.putString(ecardLevelKey, ecardLevel);
	}


	/**
	 * An unset or empty entry yields a new empty list. Otherwise the JSON is parsed with a
	 * TypeToken so Gson keeps the PayTypeEntity element type that erasure would drop from
	 * List.class.
	 */
	public List<PayTypeEntity> getPayTypes() {
		String payTypes = prefs.getString(payTypeKey);
		if (TextUtils.isEmpty(payTypes))
		{
			return new ArrayList<>();
		}
		else
		{
			Type listType = new TypeToken<List<PayTypeEntity>>(){}.getType();
			return JsonUtils.fromJson(payTypes, listType);
		}
	}

	/**
	 * Same scheme as getPayTypes: empty entry gives an empty list, and anything else is parsed as
	 * a List of CacheData.
	 */
	public List<CacheData> getCacheData() {
		String cacheData = prefs.getString(cacheDataKey);

		if (TextUtils.isEmpty(cacheData)) {
			return new ArrayList<>();
		} else {
			Type listType = new TypeToken<List<CacheData>>() {
			}.getType();
			return JsonUtils.fromJson(cacheData, listType);
		}
	}

    public void setBaiduChannel(String chanel){
        prefs.putString(baiduChannelKey, chanel);
    }

    public String getBaiduChannel(){
        return prefs.getString(baiduChannelKey);
    }

    public void setDeviceUuid(String uuid){
        prefs.putString(deviceUuidKey, uuid);
    }

    public String getDeviceUuid(){
        return prefs.getString(deviceUuidKey);
    }

	public void setCardPlatformCinemaNum(String cardPlatformCinemaNum) {
		prefs.putString(cardPlatformCinemaNumKey, cardPlatformCinemaNum);
	}

	public String getCardPlatformCinemaNum() {
		return prefs.getString(cardPlatformCinemaNumKey);
	}
	public void setWeixinLoginCode(String weixinLoginCode){
		prefs.putString(weixinLoginCodeKey, weixinLoginCode);
	}
	public void setCityNames( String cityNames){
		prefs.putString(cityNamesKey, cityNames);
	}
	public String getCityNames(){
		return prefs.getString(cityNamesKey);
	}
	public void setCityAddress(String cityAddress){
		prefs.putString(cityAddressKey, cityAddress);
	}
	public String getCityAddress(){
		return prefs.getString(cityAddressKey);
	}
	public void setMyLat(String myLat){
		prefs.putString(myLatKey, myLat);
	}
	public String getMyLat(){
		return prefs.getString(myLatKey);
	}
	public void setMyLon(String myLon){
		prefs.putString(myLonKey, myLon);
	}
	public String getMyLon(){
		return prefs.getString(myLonKey);
	}

	public String getWeixinLoginCode(){
		return prefs.getString(weixinLoginCodeKey);
	}

	/**
	 * Stored through putList rather than as JSON. getCityNameList reads it back with getAll on the
	 * same key, as a map.
	 */
	public void setCityNameList(ArrayList<String> cityNameList) {
		prefs.putList(cityNameListKey, cityNameList);
	}

	public Map<String, ?> getCityNameList() {
		return prefs.getAll(cityNameListKey);
	}

	/**
	 * Stores the city entities as raw text. Unlike setCity, no JSON conversion happens here.
	 */
	public void setCityEntitys(String cityEntitys) {
		prefs.putString(cityEntitysKey, cityEntitys);
	}

	public String getCityEntitys() {
		return prefs.getString(cityEntitysKey);
	}



}
