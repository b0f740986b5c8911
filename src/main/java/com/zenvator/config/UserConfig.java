/*
 * Holds app-wide configuration as a singleton. init reads package meta-data, device identity and
 * the WebView user agent into fields, fills the payment tables, moves the old IM database file and
 * seeds first-run values. Per-user settings are stored as text in UserDbHelper's user_data table,
 * and typed setters and getters convert values on the way in and out. Avatar URLs live in a second
 * table, which getDownloadUrl consults. init must run before other instance methods, because they
 * rely on context, dbHelper and clientType, and only init sets them. Login data enters through
 * saveAuthTokens and leaves through clearUser, and push registration and IM database switching act
 * on the same stored values.
 */
package com.zenvator.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.area.DataStore;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.base.DebugActivity;
import com.zenvator.e.digest.DigestUtils;
import com.zenvator.image.CipherUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.request.ApiRequest;
import com.zenvator.library.R;
import com.zenvator.net.jpush.JpushKeyRequest;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户相关的配置管理
 */
public class UserConfig {

	public static int schemaVersion = 3;
	/**
	 * IM 引擎的心跳间隔(秒)
	 */
	public static final int KA_INTERVAL = 30;
	/**
	 * Created eagerly when the class loads; getInstance only returns it, so every caller shares
	 * the fields that init fills.
	 */
	private static UserConfig instance = new UserConfig();
	private Context context;

	/**
	 * Meta-data value that is sent with the device registration and appended to appTag; it is
	 * empty when the key is missing.
	 */
	private String sep;
	/**
	 * Expected to have at least three dash-separated parts; getClientType reads the second and
	 * getClientVersion the third.
	 */
	private String clientType;
	private String userAgent;
	private String deviceIdHash;
	private String systemMessageTitle;
	private int defaultAvatarRes;

	private String jpushAppKey;
	private String jpushMasterSecret;
	private String appTag;
	private String wxAppId;

	private String ossAccessKeyId;
	private String ossSessionSecret;

	private DataStore dataStore;
	/**
	 * Lookups of keys that were never set fall back to systemMessageTitle here and to
	 * defaultAvatarRes in intCache.
	 */
	private SparseArray<String> stringCache;
	private SparseIntArray intCache;

	/**
	 * These defaults remain when the package lookup in loadAppMetadata fails.
	 */
	private int versionCode = 1;
	private String versionName = "1.0.0";

	//支付宝,微信,银联等支付显示的名称
	private HashMap<String, String> paymentNames = new HashMap<String, String>();
	private HashMap<String, Integer> paymentTypes = new HashMap<String, Integer>();
	private HashMap<String, Integer> paymentCodes = new HashMap<String, Integer>();

	private UserDbHelper dbHelper;

	public UserConfig() {
		dataStore = new DataStore();
		stringCache = new SparseArray<>();
		intCache = new SparseIntArray();
	}

	public synchronized static UserConfig getInstance() {
		return UserConfig.instance;
	}

	/**
	 * App初始化
	 * @param context
	 * @param debug 是否debug状态
	 */
	public void init(Context context, boolean debug) {
		// Stored first, since every later step, including loadAppMetadata and the database
		// helpers, uses it.
		this.context = context;

		// The guard keeps a single helper when init is called again.
		if (dbHelper == null) {
			dbHelper = new UserDbHelper(context);
		}

		// A throwaway WebView supplies the default user agent string; creating a WebView requires
		// the main thread, so init has to be called there.
		WebView webView = new WebView(context);
		userAgent = webView.getSettings().getUserAgentString();

		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telManager.getDeviceId();
		// When the telephony id is empty, the secure Android id is used instead; either way, only
		// its hex digest is kept.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		deviceIdHash = DigestUtils.digestStringHex(deviceId);

		// Has to come before the client type checks below, which split clientType and would fail
		// while it is still null.
		loadAppMetadata();

		systemMessageTitle = context.getString(R.string.yb_msg_system);

		// Client types other than patient and doctor leave defaultAvatarRes at 0, which getIntRes
		// then returns for unset keys.
		if (getClientType().equals("patient")) {
			defaultAvatarRes = R.drawable.yb_default_doctor;
		} else if (getClientType().equals("doctor")) {
			defaultAvatarRes = R.drawable.yb_default_patient;
		}

		JPushInterface.setDebugMode(debug);
		JPushInterface.init(context);
		// Push is initialised but stopped until registerPush resumes it.
		JPushInterface.stopPush(context);
		Logger.setEnabled(debug);

		initPaymentTables();
		migrateImDatabase();

		//首次运行时初始化服务器环境
		if(!getBoolean("hasInitConfig")) {
			DebugActivity.initEnvironment();
			// The flag is written only after the environment setup, so if the setup throws, the
			// next launch tries again.
			setBoolean("hasInitConfig", true);
		}
		// getInt returns 0 both when the key is absent and when 0 was stored, so either case
		// resets the value to the scaled default.
		if (getInt("sofe_input_height") == 0) {
			setInt("sofe_input_height", AutoLayoutHelper.scaleHeight(440));
		}
	}

	private void loadAppMetadata() {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Each key falls back to the empty string when it is absent from the manifest
			// meta-data.
			sep = appInfo.metaData.getString("YIBAO_APP_SEP", "");
			clientType = appInfo.metaData.getString("YIBAO_APP_CLIENT_TYPE", "");
			jpushAppKey = appInfo.metaData.getString("JPUSH_APPKEY", "");
			jpushMasterSecret = appInfo.metaData.getString("JPUSH_MASTER_SECRET", "");
			wxAppId = appInfo.metaData.getString("WX_APP_ID", "");
			ossAccessKeyId = appInfo.metaData.getString("OSS_ACCESS_KEY_ID", "");
			ossSessionSecret = appInfo.metaData.getString("OSS_SESSION_SECRET", "");

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;

			// Built from the fixed prefix, the client version, the version code and sep; for
			// example, clientType "x-patient-5", versionCode 12 and sep "s" give the prefix
			// followed by "-5-12-s".
			appTag = "YiBao-Android-" + getClientVersion() + "-" + versionCode + "-" + sep;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version fields keep 1 and "1.0.0", and the string fields stay null.
			Logger.logException(e);
		}

	}

	private void initPaymentTables() {
		paymentNames.put("netpay", context.getString(R.string.yb_netpay));
		paymentNames.put("alipay", context.getString(R.string.yb_alipay));
		paymentNames.put("tenpay", context.getString(R.string.yb_tenpay));
		paymentNames.put("union", context.getString(R.string.yb_union));
		paymentNames.put("balance", context.getString(R.string.yb_balance));

		// getPaymentCode reads this table, using the same string keys as paymentNames.
		paymentTypes.put("netpay", 117);
		paymentTypes.put("alipay", 4);
		paymentTypes.put("tenpay", 15);
		paymentTypes.put("union", 3);
		paymentTypes.put("balance", 2);

		paymentCodes.put("netpay", 116);
		paymentCodes.put("alipay", 107);
		paymentCodes.put("tenpay", 105);
		paymentCodes.put("union", 106);
	}

	public String getDeviceIdHash() {
		return deviceIdHash;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getSep() {
		return sep;
	}

	public String getClientType() {
		// Splits on dashes and returns the second part, so "x-patient-5" gives "patient"; a value
		// with fewer than two parts throws ArrayIndexOutOfBoundsException.
		return clientType.split("-")[1];
	}

	public String getClientVersion() {
		// Returns the third dash-separated part, so "x-patient-5" gives "5"; this needs at least
		// three parts.
		return clientType.split("-")[2];
	}

	public String getJpushAppKey() {
		return jpushAppKey;
	}

	public String getJpushMasterSecret() {
		return jpushMasterSecret;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public String getOssAccessKeyId() {
		return ossAccessKeyId;
	}

	public String getOssSessionSecret() {
		return ossSessionSecret;
	}

	public String getAppTag() {
		return appTag;
	}

	public String getUserAgentTag() {
		// Uses the whole clientType rather than its parts; for example, "x-patient-5" with
		// versionName "2.1" gives "x-patient-5-2.1".
		return clientType + "-" + versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setStringRes(int key, String value) {
		stringCache.put(key, value);
	}

	public String getStringRes(int key) {
		// Unset keys return systemMessageTitle, which stays null until init has set it.
		return stringCache.get(key, systemMessageTitle);
	}

	public void putIntRes(int id, int value) {
		intCache.put(id, value);
	}

	public int getIntRes(int key) {
		// Unset keys return defaultAvatarRes.
		return intCache.get(key, defaultAvatarRes);
	}

	public String getPaymentName(String key) {
		return paymentNames.get(key);
	}

	public int getPaymentCode(String type) {
		// An unknown type yields null from the map, and unboxing that into int throws
		// NullPointerException.
		return paymentTypes.get(type);
	}

	public String getUserId() {
		return getString("userId");
	}

	/**
	 * 设置int值
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		// Stored as decimal text, so 42 becomes "42", which getInt parses back.
		putUserRecord(key, String.valueOf(value));
	}

	/**
	 * 取int值
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		String result = queryUserRecord(key);
		if(result != null) {
			// A stored value that is not a valid int makes parseInt throw NumberFormatException.
			return Integer.parseInt(result);
		}
		// Absent keys and failed queries both read as 0.
		return 0;
	}

	/**
	 * 设置String值
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		// A null value is stored as the text "null", because String.valueOf on a null reference
		// returns that; this also satisfies the not-null column.
		putUserRecord(key, String.valueOf(value));
	}

	/**
	 * 取String值
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		String result = queryUserRecord(key);
		if(result == null) {
			// Absent keys and failed queries read as empty text, the same value clearUser writes.
			return "";
		}
		return result;
	}

	/**
	 * 设置Boolean值
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, boolean value) {
		putUserRecord(key, String.valueOf(value));
	}

	/**
	 * 取Boolean值
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key) {
		String result = queryUserRecord(key);
		if(result != null) {
			// Only text equal to "true", ignoring case, yields true.
			return Boolean.valueOf(result);
		}
		return false;
	}

	/**
	 * 保存key-value到数据库
	 * @param key
	 * @param value
	 */
	private void putUserRecord(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("user_key", key);
		values.put("user_value", value);

		// The table has no unique key, so an existence check chooses between update and insert;
		// inserting without it would leave several rows for one key.
		String dbValue = queryUserRecord(key);
		if (dbValue != null) {
			dbHelper.updateRecord(UserDbHelper.TABLE_USER_DATA, values, "user_key=?", new String [] {key});
		} else {
			dbHelper.insertRecord(UserDbHelper.TABLE_USER_DATA, values);
		}
	}

	/**
	 * 根据key从数据库取value
	 * @param key
	 * @return
	 */
	private String queryUserRecord(String key) {
		String result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			// Column 1 of select * is user_value, following the column order in
			// UserDbHelper.onCreate.
			cursor = db.rawQuery("select * from " + UserDbHelper.TABLE_USER_DATA + " where user_key=?", new String [] {key});
			if(cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(1);
			}
			// Errors are logged and not rethrown, so callers see null, the same as for a missing
			// key.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logError("Exception", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Ending the transaction in finally keeps the database usable even when the query
			// throws.
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 获取服务器Service地址
	 * @return
	 */
	public String getIpPort() {
		return getString("ip_port");
	}

	/**
	 * 下载地址
	 * @param url
	 * @param fileName
	 * @param fileType  0 使用患者下载地址，其他值使用医生下载地址
	 * @return
	 */
	public String getDownloadUrl(String url, String fileName, int fileType) {
		// A URL saved under fileName in the avatar table takes precedence over the passed url.
		String fileUrl = queryAvatarRecord(fileName);
		if(!TextUtils.isEmpty(fileUrl)) {
			url = fileUrl;
		}

		if (TextUtils.isEmpty(url)) {
			return "";
		}

		// Relative names are appended to the stored server address, which must end with its own
		// separator because none is inserted; for example, "a.jpg" with fileType 0 becomes ip_port
		// + "File/PatientDownLoad.do?fileName=a.jpg".
		if(!url.startsWith("http")) {
			String patientUrl = getIpPort() + "File/PatientDownLoad.do?fileName=";
			String doctorUrl = getIpPort() + "File/DoctorDownLoad.do?fileName=";
			String temp = (fileType == 0) ? patientUrl : doctorUrl;
			url = temp + url;
		}
		return url;
	}

	/**
	 * 留言下载地址
	 * @param url
	 * @return
	 */
	public String getLeaveMessageUrl(String url) {
		// url must not be null; names that do not start with http get the leave-message download
		// path prepended, in the same way as in getDownloadUrl.
		if(!url.startsWith("http")) {
			url = getIpPort() + "File/LeavemessageDownLoad.do?fileName=" + url;
		}
		return url;
	}

	/**
	 * 保存头像url至数据库
	 * @param avatarKey
	 * @param url
	 */
	public void saveAvatar(String avatarKey, String url) {
		putAvatarRecord(avatarKey, url);
	}

	/**
	 * 保存头像url至数据库
	 * @param key
	 * @param value
	 */
	private void putAvatarRecord(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("avatar_key", key);
		values.put("avatar_value", value);

		// Uses the same query-then-update-or-insert pattern as putUserRecord, since avatar_data
		// has no unique key either.
		String dbValue = queryAvatarRecord(key);
		if (dbValue != null) {
			dbHelper.updateRecord(UserDbHelper.TABLE_AVATAR_DATA, values, "avatar_key=?", new String [] {key});
		} else {
			dbHelper.insertRecord(UserDbHelper.TABLE_AVATAR_DATA, values);
		}

	}

	/**
	 * 根据头像Key获取url
	 * @param key
	 * @return
	 */
	private String queryAvatarRecord(String key) {
		String result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery("select * from " + UserDbHelper.TABLE_AVATAR_DATA + " where avatar_key=?", new String [] {key});
			if(cursor != null && cursor.moveToFirst()) {
				// Column 1 is avatar_value.
				result = cursor.getString(1);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logError("Exception", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 保存登录后用户信息
	 *
	 * @param key
	 * @param encode
	 */
	public void saveAuthTokens(String key, String encode) {
		try {
			// The last three characters of encode are passed as the second argument to decrypt,
			// and the decrypted text must be a JSON object.
			String result = CipherUtils.decrypt(key, encode.substring(encode.length() - 3), CipherUtils.KeyType.PASSWORD);
			JSONObject jsonObject = new JSONObject(result);
			setString("accessToken", JsonUtils.getString(jsonObject, "accessToken"));
			setString("refreshToken", JsonUtils.getString(jsonObject, "refreshToken"));
			// The stored keys differ from the JSON field names: session_secret is stored as
			// sessionSecret, and openId as userId.
			setString("sessionSecret", JsonUtils.getString(jsonObject, "session_secret"));
			setString("userId", JsonUtils.getString(jsonObject, "openId"));
		} catch (Exception e) {
			// Any exception stops the remaining writes, while keys already written stay stored.
			e.printStackTrace();
		}

	}

	/**
	 * 清除登录用户数据
	 */
	public void clearUser() {
		// Keys are overwritten with empty text rather than deleted, which getString treats the
		// same as absent.
		setString("identityCard", "");
		setString("password", "");
		setString("userId", "");
		setString("userAvatar", "");
		setString("userName", "");
		setString("accessToken", "");
		setString("refreshToken", "");
		setString("sessionSecret", "");
		setString("userStatus", "");
		// Push stays stopped until the next registerPush.
		JPushInterface.stopPush(context);
	}

	/**
	 * 注册极光推送
	 */
	public void registerPush() {
		// Push is resumed before the registration id is read; an empty id makes registerDevice do
		// nothing.
		JPushInterface.resumePush(context);
		String registrationID = JPushInterface.getRegistrationID(context);
		registerDevice(registrationID);
	}

	/**
	 * 注册极光ID至服务器，用于消息推送
	 *
	 * @param registrationID
	 */
	public void registerDevice(String registrationID) {
		//极光ID
		if (!TextUtils.isEmpty(registrationID)) {
			JpushKeyRequest jpushKeyRequest = new JpushKeyRequest(context);
			jpushKeyRequest.setParams(registrationID);
			jpushKeyRequest.executeWithProgress(false);

			ApiRequest request1 = new ApiRequest(context, "ip_port", "device/register");
			request1.putParam("deviceId", getDeviceIdHash());
			// The value is "1:", the id, a colon and the client version; for example, id "abc"
			// with version "5" gives "1:abc:5".
			request1.putParam("registerId", "1:" + registrationID + ":" + getClientVersion());
			request1.putParam("sep", getSep());
			request1.send();
		}
	}

	/**
	 * 获取忽略的版本号
	 *
	 * @return
	 */
	public String getIgnoreVersions() {
		String versionStr = getString("ignoreVersionKey");
		if (TextUtils.isEmpty(versionStr)) {
			return "0";
		} else {
			// The result always leads with "0"; for example, a stored "3,4" gives "0,3,4".
			return "0," + versionStr;
		}
	}

	/**
	 * 检测用户是否为第一次登陆 true为第一次
	 */
	public boolean isFirstLogin() {
		// The key carries the user id, so each account has its own flag, and with no user stored
		// the suffix is empty; the prefix must match setFirstLogin exactly.
		return getBoolean("isFristLogin" + getString("userId"));
	}

	/**
	 * 设置用户是否第一次登陆
	 */
	public void setFirstLogin(boolean isFristLogin) {
		setBoolean("isFristLogin" + getString("userId"), isFristLogin);
	}

	/**
	 * 获取新的朋友申请消息
	 *
	 * @return 新朋友申请数量
	 */
	public int getNewFriendApplyCount() {
		return getInt("newFriendApplyCount" + getString("userId"));
	}

	/**
	 * 自增新的朋友申请消息
	 */
	public void incrementNewFriendApplyCount() {
		String key = "newFriendApplyCount" + getString("userId");
		// Absent counts read as 0, so the first increment stores 1, and a stored 2 becomes 3.
		setInt(key, getInt(key) + 1);
	}

	/**
	 * 重置新的朋友申请消息为0
	 */
	public void resetNewFriendApplyCount() {
		setInt("newFriendApplyCount" + getString("userId"), 0);
	}

	/**
	 * 将旧的IM数据库文件迁移为im.db
	 */
	private void migrateImDatabase() {
		String oldDb = "";
		// Client types other than patient and doctor leave oldDb empty.
		if (getClientType().equals("patient")) {
			oldDb = "com.zenvator.im.patient.db";
		} else if (getClientType().equals("doctor")) {
			oldDb = "com.zenvator.im.doctor.db";
		}
		//取旧的数据库文件，若存在则重命名为新的im.db
		File fileOldDb = context.getDatabasePath(oldDb);
		File fileNewDb = context.getDatabasePath("im.db");
		// After the first rename the old file is gone, so later init calls do nothing here.
		if (fileOldDb != null && fileOldDb.exists()) {
			fileOldDb.renameTo(fileNewDb);
		}
	}

	/**
	 * 转换Im数据库
	 * @param strNewIMID 新IMID
	 */
	public void switchImDatabase(String strNewIMID) {
		String userImid = getString("userImid");
		Logger.logInfo("UserConfig", "lm===login===rechangeImDB oldImid=" + userImid);
		Logger.logInfo("UserConfig", "lm===login===rechangeImDB newImid=" + strNewIMID);

		File fileNowDBFile = context.getDatabasePath("im.db");
		//修改当前imid数据库名称，便于切换用户后数据持久化保存
		if (!TextUtils.isEmpty(userImid) && !userImid.equals(strNewIMID)) {
			File newOldDbFile = context.getDatabasePath(userImid + ".db");
			if (newOldDbFile.exists()) {
				newOldDbFile.delete();
			}
			fileNowDBFile.renameTo(newOldDbFile);
		}
		//取当前登录账户数据库文件，存在则重命名为im.db
		File newDbFile = context.getDatabasePath(strNewIMID + ".db");
		if (newDbFile.exists()) {
			newDbFile.renameTo(fileNowDBFile);
		}
	}

}
