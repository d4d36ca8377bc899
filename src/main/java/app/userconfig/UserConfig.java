/*
 * Holds process-wide settings as one shared instance. init reads package metadata and the version
 * name, hashes the device id, picks a default avatar from the user type, sets up the push client
 * in a stopped state and fills the payment lookup tables. Per-user values are stored as strings in
 * the user_data table of UserDatabase through saveUserValue and queryUserValue, and typed wrappers
 * convert them to and from text. The counters, article columns, read history and search history
 * are keyed by the stored "userId", so they follow whichever account last saved it. init must run
 * before any method that uses appContext, database or clientType.
 */
package app.userconfig;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.model.ArticleColumn;
import app.model.HomeInfo;
import app.model.SearchRecord;
import app.net.push.PushKeyRequest;
import app.core.crypto.hash.HashUtils;
import app.util.AppInfoProvider;
import app.util.AuthConstants;
import app.util.JsonUtils;
import app.util.Logger;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.base.BaseApplication;
import com.zenvator.base.DebugActivity;
import com.zenvator.library.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Set or Get the user config value
 *
 */
public class UserConfig {

    /** Context application */
    private Context appContext;
    /** SingleTon */
    private static UserConfig instance = new UserConfig();

    /** The version name of the App */
    private String versionName = "1.0.0";
    /** Value derived from the device id */
    private String deviceHash;
    /** The app separator from the metadata */
    private String appSeparator;
    /** The client type  */
    private String clientType;
    /** The jpush key */
    private String jpushAppKey;
    /** The jpush secret */
    private String jpushMasterSecret;
    /** The object saves the homeId, home name and org logo */
    private HomeInfo homeInfo = new HomeInfo();
    /**
     * Set only by onHomeCreated and never persisted, so it is false again in every new process.
     */
    private boolean homeCreated;

    /** The wechat app id */
    private String wxAppId;

    /**
     * Created once in init and reused on later init calls; every persisted value goes through it,
     * so it must exist before any get or save call.
     */
    private UserDatabase database;

    /** The default message title */
    private String systemMessageTitle ;
    /**
     * Chosen in init from the user type; it stays 0 when the type is not doctor, patient or
     * assistant, and getAvatarResId falls back to it.
     */
    private int defaultAvatarResId ;

    /**
     * Per-type overrides set through setMessageTitle; getMessageTitle falls back to
     * systemMessageTitle for any type not put here.
     */
    private SparseArray<String> messageTitles = new SparseArray<>();
    /**
     * Per-type overrides set through setAvatarResId; getAvatarResId falls back to
     * defaultAvatarResId for any type not put here.
     */
    private SparseIntArray avatarResIds = new SparseIntArray();

    /**
     * These three maps share the payment type strings as keys and are filled in initPayNames;
     * payTypeCodes has no "balance" entry.
     */
    private HashMap<String,String> payNames = new HashMap<>();
    private HashMap<String,Integer> payTypeIds = new HashMap<>();
    private HashMap<String,Integer> payTypeCodes = new HashMap<>();

    /**
     * Maps a push message type number to the last part of its broadcast action string; it is
     * static and filled once when the class loads.
     */
    private static SparseArray<String> pushChannelSuffixes = new SparseArray<>();
    static {
        pushChannelSuffixes.put(1 ,  "zz"); // 诊治通知
        pushChannelSuffixes.put(2 ,  "sz"); // 手术通知
        pushChannelSuffixes.put(3 ,  "hz"); // 会诊通知
        pushChannelSuffixes.put(4 ,  "mz"); // 门诊通知
        pushChannelSuffixes.put(5 ,  "ly"); // 病房留言
        pushChannelSuffixes.put(7 ,  "gx"); // 来自好友的推送
        pushChannelSuffixes.put(8 ,  "system"); // 系统消息
        pushChannelSuffixes.put(11,  "doctor.msg"); // 医生的文字消息或图片消息

        pushChannelSuffixes.put(20 , "report.read") ; //阅读检验检查报告通知
        pushChannelSuffixes.put(21 , "special.service") ; //购买专项服务通知
        pushChannelSuffixes.put(22 , "book.reg") ; //预约挂号通知
        pushChannelSuffixes.put(23 , "buy.product") ; //购买产品通知

        pushChannelSuffixes.put(24 , "out.patient") ; //预约门诊通知
        pushChannelSuffixes.put(25 , "org.notice") ; //诊所通知
        pushChannelSuffixes.put(26 , "tiered.medical") ; //分级诊疗
        pushChannelSuffixes.put(27 , "presc") ; //处方领取通知
        pushChannelSuffixes.put(28 , "order") ; //订单消息

        pushChannelSuffixes.put(30 , "pkg"); // 推送相关服务包到期通知
        pushChannelSuffixes.put(31 , "visit"); // 随访通知
        pushChannelSuffixes.put(34, "reserve"); //诊所号源提醒
    }

    /** Singleton */
    private UserConfig(){}

    /** Singleton */
    public static synchronized UserConfig getInstance(){
        return instance;
    }

    public static String getPushAction(int type) {
        // An unknown type gets an empty suffix, so type 6 gives the package name followed by
        // ".push." with nothing after the dot.
        String pushChannel = pushChannelSuffixes.get(type, "");
        return BaseApplication.packageName + ".push." + pushChannel;
    }

    public String getAppSeparator() {
        return appSeparator;
    }

    public String getIgnoreVersions() {
        // "0" : 表示不做忽略的版本
        String userIgnoreVersions = getUserValue("ignoreVersionKey");
        // A missing or empty stored value gives just "0"; a stored "2.1.0" gives "0,2.1.0".
        if (TextUtils.isEmpty(userIgnoreVersions)) {
            return "0";
        }
        return "0," + userIgnoreVersions ;
    }

    /** Getter of VersionName */
    public String getVersionName() { return versionName; }

    public String getWxAppId(){
        return wxAppId ;
    }

    public String getClientVersion() {
        // With a clientType of "a-doctor-b" and version "1.2.0" the result is "a-doctor-b-1.2.0".
        return clientType + "-"+versionName;
    }

    /** Read the app metadata */
    private void loadAppMetaData() {
        // Missing meta-data keys fall back to empty strings. If either package lookup throws
        // NameNotFoundException it is only logged, and versionName keeps its initial "1.0.0".
        try {
            ApplicationInfo ai = this.appContext.getPackageManager().getApplicationInfo(
                    this.appContext.getPackageName(), PackageManager.GET_META_DATA);
            appSeparator = ai.metaData.getString("YIBAO_APP_SEP", "");
            clientType = ai.metaData.getString("YIBAO_APP_CLIENT_TYPE", "");
            jpushAppKey = ai.metaData.getString("JPUSH_APPKEY", "");
            jpushMasterSecret = ai.metaData.getString("JPUSH_MASTER_SECRET", "");
            wxAppId = ai.metaData.getString("WX_APP_ID" , "");
            PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode ;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error( e );
        }
    }

    /**
     * Fills all three payment tables; getPayName, getPayTypeId and getPayTypeCode read them by the
     * same type string.
     */
    private void initPayNames() {
        this.payNames.put("netpay", appContext.getString(R.string.yb_netpay));
        this.payNames.put("alipay",appContext.getString(R.string.yb_alipay));
        this.payNames.put("tenpay",appContext.getString(R.string.yb_tenpay));
        this.payNames.put("union",appContext.getString(R.string.yb_union));
        this.payNames.put("balance",appContext.getString(R.string.yb_balance));

        this.payTypeIds.put("netpay",117);
        this.payTypeIds.put("alipay",4);
        this.payTypeIds.put("tenpay",15);
        this.payTypeIds.put("union",3);
        this.payTypeIds.put("balance",2);

        this.payTypeCodes.put("netpay",116);
        this.payTypeCodes.put("alipay",107);
        this.payTypeCodes.put("tenpay",105);
        this.payTypeCodes.put("union",106);
    }

    public void init(Context context, boolean isDebug) {
        appContext = context;
        // A repeated init replaces appContext and reruns the steps below, but keeps the first
        // database helper.
        if (database == null) {
            database = new UserDatabase(appContext);
        }

        String deviceId = AppInfoProvider.getDeviceId(context);
        // Only the hash of the device id is kept; getDeviceHash returns it.
        deviceHash = HashUtils.hash(deviceId);

        // Must run before getUserType and migrateImDatabase below, because both split the
        // clientType that is read here.
        loadAppMetaData();

        systemMessageTitle = appContext.getString(R.string.yb_msg_system);

        String userType = getUserType();
        if("doctor".equals(userType)){
            defaultAvatarResId = R.drawable.yb_default_doctor ;
        }
        else if("patient".equals(userType)){
            defaultAvatarResId = R.drawable.yb_default_patient ;
        }
        else if("assistant".equals(userType)){
            defaultAvatarResId = R.drawable.yb_default_assistant ;
        }

        // JPush初始化配置
        JPushInterface.setDebugMode(isDebug);
        // The push client is initialised and then stopped at once; resumePush starts it again and
        // sends the registration id, and logout stops it again.
        JPushInterface.init(context);
        JPushInterface.stopPush(context);

        //Debug模式控制
        Logger.setDebug(isDebug);

        initPayNames();

        // Runs after the metadata load because the legacy file name includes the user type.
        migrateImDatabase();

        // hasInitConfig lives in user_data, so the default environment is applied only on the
        // first init against this database.
        if( ! getBoolean("hasInitConfig") ){
            DebugActivity.applyDefaultEnv( context ); // 首次初始化时应用默认环境
            saveBoolean("hasInitConfig" , true );
        }
    }

    /**
     * the rechange is called when login is success
     * @param newImId the new im id
     */
    public void rechangeImDatabase(String newImId){
        String oldImId = getUserValue("userImid");
        Logger.d("UserConfig","zw===login===rechangeImDB oldImid=" + oldImId);
        Logger.d("UserConfig","zw===login===rechangeImDB newImid=" + newImId);

        File imFile = appContext.getDatabasePath( "im.db" );

        if( ! TextUtils.isEmpty(oldImId) && !oldImId.equals(newImId) ) {
            // if the im id changed, rename the im.db to old name
            File oldImFile = appContext.getDatabasePath(oldImId + ".db");
            if (oldImFile.exists()) {  //如果已经存在了，就先删除
                oldImFile.delete();
            }
            imFile.renameTo(oldImFile);
        }

        // rename the im database from old name to correct name
        File newImFile = appContext.getDatabasePath(newImId + ".db");
        if (newImFile.exists()) {
            newImFile.renameTo(imFile);
        }
    }

    /** The database's name was renamed, so need to migrate */
    private void migrateImDatabase(){
        // old is like "com.zenvator.im.patient.db"
        String oldDbName = "com.zenvator.im." + getUserType() +  ".db" ;
        File oldFile = appContext.getDatabasePath( oldDbName );
        File newFile = appContext.getDatabasePath( "im.db" );
        if( oldFile!=null && oldFile.exists() ){
            oldFile.renameTo( newFile );
        }
    }

    /**
     * Save the register Id
     */
    public void saveRegistrationId(String registrationId) {
        // A null or empty id is skipped; otherwise the id is sent through a PushKeyRequest.
        if (!TextUtils.isEmpty(registrationId)) {
            PushKeyRequest pushKeyRequest = new PushKeyRequest(appContext);
            pushKeyRequest.requestWithToken(registrationId);
            pushKeyRequest.executeWithProgress(false);
        }
    }

    /** Resume the Push */
    public void resumePush() {
        JPushInterface.resumePush(appContext);
        // Resumes the push client first, then reports its current registration id.
        saveRegistrationId(JPushInterface.getRegistrationID(appContext));
    }

    /** Logout and clear the userdata */
    public void logout() {
        // Clears the credential and profile keys by storing empty strings instead of deleting
        // rows, so getUserValue returns "" for them afterwards. Counters and histories keyed by
        // the user id stay in the database.
        saveString("password","") ;

        saveString("userId", "");
        saveString("userAvatar", "");
        saveString("userName", "");

        saveString("accessToken", "");
        saveString("refreshToken", "");
        saveString("sessionSecret", "");
        saveString("userStatus", "");
        saveBoolean("userHasService" , false );

        JPushInterface.stopPush(appContext);
    }

    /**
     * 保存验证信息
     * @param token
     * @param authString
     */
    public void saveAuthData(String token,String authString)
    {
        // The key for AuthConstants.decrypt is the last three characters of authString. The
        // decrypted text must be a JSON object, and its accessToken, refreshToken, session_secret
        // and openId fields are stored. Any failure, such as an authString shorter than three
        // characters or text that is not JSON, is only printed, and no key after the failing step
        // is written.
        try{
            String secretKey = authString.substring(authString.length()-3);
            String decrypted = AuthConstants.decrypt(token, secretKey, AuthConstants.AuthMode.PASSWORD);
            JSONObject authObject = new JSONObject(decrypted);

            saveString("accessToken", JsonUtils.getString(authObject, "accessToken"));
            saveString("refreshToken", JsonUtils.getString(authObject, "refreshToken"));
            saveString("sessionSecret", JsonUtils.getString(authObject, "session_secret"));
            saveString("userId", JsonUtils.getString(authObject, "openId"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveString(String key, String value) {
        // String.valueOf turns a null value into the text "null", so the NOT NULL value column
        // never receives null from these helpers.
        this.saveUserValue(key,String.valueOf(value));
    }

    public void saveBoolean(String key, boolean value) {
        this.saveUserValue(key,String.valueOf(value));
    }

    public void saveInt(String key, int value) {
        this.saveUserValue(key,String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        String userValue = this.queryUserValue(key);
        // A missing or empty value reads as false, and so does any text other than "true" in any
        // letter case.
        return TextUtils.isEmpty(userValue) ? false : Boolean.valueOf(userValue);
    }

    public String getUserType(){
        // clientType is split on '-': index 1 is the user type and index 2 the sub type, so
        // "a-doctor-b" gives "doctor" and "b". A clientType with fewer parts throws
        // ArrayIndexOutOfBoundsException.
        String[] client = clientType.split("-");
        return client[1] ;
    }

    public String getUserSubType(){
        String[] client = clientType.split("-");
        return client[2] ;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public HomeInfo getHomeInfo() {
        return homeInfo;
    }

    /** Remembers that the home screen has been reached (after a full login). */
    /**
     * Remembers, for this process, that the main screen has been created.
     */
    public void onHomeCreated() {
        homeCreated = true;
    }

    public boolean hasHome() {
        return homeCreated;
    }

    public void setHomeInfo(String id, String name, String logo) {
        // Changes the shared HomeInfo in place, so an object already obtained from getHomeInfo
        // sees the new values.
        this.homeInfo.setHomeId(id);
        this.homeInfo.setHomeName(name);
        this.homeInfo.setOrgLogo(logo);
    }

    public void setAvatarResId(int type,int resId){
         this.avatarResIds.put(type,resId);
    }

    public void setMessageTitle(int type,String title){
        this.messageTitles.put(type,title);
    }

    public int getInt(String key) {
        String val = this.queryUserValue(key);
        // A missing value reads as 0; text that is not a number throws NumberFormatException.
        return TextUtils.isEmpty(val) ? 0 : Integer.parseInt(val);
    }

    public String getJpushAppKey() {
        return jpushAppKey;
    }

    public String getJpushMasterSecret() {
        return jpushMasterSecret;
    }

    private String queryUserValue(String key) {
        // Returns "" for an empty key and null when no row has the key; saveUserValue uses that
        // null to choose insert.
        if(TextUtils.isEmpty(key)){
            return "";
        }
        return this.database.querySingleValue("user_data", "user_key=?",new String[]{key}) ;
    }

    public String getUserValue(String key) {
        String value = queryUserValue(key);
        // Turns the null of a missing row into "", so callers never receive null.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * 拼接文件路径
     * @param fileName
     * @return
     */
    public String getFileUrl(String fileName){
        // Names that already start with "http" pass through unchanged. Any other name is appended
        // to the stored "ip_port" prefix, so "a.jpg" becomes ip_port +
        // "File/LeavemessageDownLoad.do?fileName=a.jpg".
        if (fileName.startsWith("http")) {
            return fileName;
        }
        return getUserValue("ip_port") + "File/LeavemessageDownLoad.do?fileName=" + fileName;
    }

    /** Get The URL for download */
    public String getDownloadUrl(String id,int type, String defFileName) {
        // A name cached in avatar_data under the id takes precedence over defFileName. Type 0
        // selects the patient download path and any other type the doctor path. When neither name
        // is set the result is "".
        String fileName = queryAvatarValue(id);
        if (!TextUtils.isEmpty(fileName)) {
            defFileName = fileName;
        }
        if (TextUtils.isEmpty(defFileName)) {
            return "";
        }
        return defFileName.startsWith("http")? defFileName:getUserValue("ip_port") + ( type==0 ?"File/PatientDownLoad.do?fileName=":"File/DoctorDownLoad.do?fileName=")
                +defFileName;
    }

    /** get AvatarResId by type, or the default one */
    public int getAvatarResId(int type) {
        return avatarResIds.get(type,defaultAvatarResId);
    }

    public String getMessageTitle(int type) {
        return messageTitles.get(type,systemMessageTitle);
    }

    /**
     * user_key has no unique constraint, so the existing-row check decides between update and
     * insert and keeps one row per key. An empty key is ignored.
     */
    private void saveUserValue(String key,String value){
        if(TextUtils.isEmpty(key)){
            return;
        }

        ContentValues values = new ContentValues() ;
        values.put("user_key",key);
        values.put("user_value",value);

        String oldValue = queryUserValue(key);
        if( oldValue!=null ){
            database.updateRows("user_data",values,"user_key=?",new String[]{key});
        }else{
            database.insertRow("user_data",values);
        }
    }

    public void increaseNewFriendApplyCount() {
        // The counter key joins a fixed prefix with the current userId, so user "42" uses
        // "newFriendApplyCount42" and each account keeps its own count.
        String newFriendApplyCountKey = "newFriendApplyCount"+getUserValue("userId");
        int value = getInt(newFriendApplyCountKey);
        saveInt(newFriendApplyCountKey, value + 1);
    }

    public void clearNewFriendApplyCount(){
        String newFriendApplyCountKey = "newFriendApplyCount"+getUserValue("userId");
        saveInt(newFriendApplyCountKey, 0);
    }

    public int getNewFriendApplyCount() {
        String newFriendApplyCountKey = "newFriendApplyCount"+getUserValue("userId");
        return getInt(newFriendApplyCountKey);
    }

    public String getPayName(String type){
        return this.payNames.get(type);
    }

    public int getPayTypeId(String type){
        return this.payTypeIds.get(type) ;
    }

    public int getPayTypeCode(String type){
        return this.payTypeCodes.get(type) ;
    }

    /**
     * Uses the same update-or-insert scheme as saveUserValue, but on avatar_data; getDownloadUrl
     * reads these names back through queryAvatarValue.
     */
    public void saveAvatarValue(String key,String value){
        if(TextUtils.isEmpty(key)){ return;}
        ContentValues values = new ContentValues() ;
        values.put("avatar_key",key);
        values.put("avatar_value",value);

        String oldValue = queryAvatarValue(key);
        if( oldValue!=null ){
            database.updateRows("avatar_data",values,"avatar_key=?",new String[]{key});
        }else{
            database.insertRow("avatar_data",values);
        }
    }

    private String queryAvatarValue(String key){
        if(TextUtils.isEmpty(key)){ return "";}
        return database.querySingleValue("avatar_data","avatar_key=?",new String[]{key});
    }

    public List<ArticleColumn> getColumns(){
        // Passes an empty type, so queryColumns returns the rows of both column groups.
        return this.database.queryColumns(getUserValue("userId"),"");
    }

    public List<ArticleColumn> getColumnsByType(String type){
        return this.database.queryColumns(getUserValue("userId"),type);
    }

    public List<String> getHistoryIds(){
        return this.database.queryHistoryIds(getUserValue("userId"));
    }

    public List<SearchRecord> getSearchRecords(int searchType){
       return this.database.querySearchRecords(getUserValue("userId"),searchType);
    }

    public void addReadHistory(String id){
        this.database.addArticleHistory(getUserValue("userId"),id);
    }

    public void saveColumns(List<ArticleColumn> stationaryColumns,List<ArticleColumn> myColumns){
        // The map keys become the stored column_type, so getColumnsByType must be called with
        // "stationaryColumn" or "myColumn". All of the user's earlier column rows are replaced.
        LinkedHashMap<String, List<ArticleColumn>> articles = new LinkedHashMap<>();
        articles.put("stationaryColumn" , stationaryColumns);
        articles.put("myColumn",myColumns);
        this.database.replaceColumns(getUserValue("userId"),articles);
    }

    public void addSearchHistory(int searchType,String key) {
        // saveSearchHistory keeps at most five keys for each user and search type.
        this.database.saveSearchHistory(getUserValue("userId"),searchType,key);
    }

    public void removeSearchHistory(int searchType,String key) {
        this.database.deleteSearchHistory(getUserValue("userId"),searchType,key);
    }

    public void clearSearchHistory(int searchType) {
        this.database.deleteAllSearchHistory(getUserValue("userId"),searchType);
    }
}
