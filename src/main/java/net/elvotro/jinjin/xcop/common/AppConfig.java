/*
 * Keeps the app's shared state in one Application subclass: login and session data, server and FTP
 * settings, display metrics, location, permission flags and socket status flags. The state lives
 * in public fields, so other code can read them directly or through the paired getters and
 * setters. onCreate registers the single instance in a static volatile field, reads the manifest's
 * debuggable flag and turns off HTTP keep-alive, and getGlobalApplicationContext and getInstance
 * hand that instance out. initAll clears web cookies and puts the fields it lists back to their
 * initial values. saveApplication writes the fields into a Bundle under keys equal to their names,
 * and loadApplication reads them back with the same keys, so the two methods must change together.
 */
package net.elvotro.jinjin.xcop.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.dialog.CommonToast;

/**
 * 어플리케이션에서 자주사용되는 변수들을 저장해두는 클래스
 **/
public class AppConfig extends Application {
    /**
     * Stays false until onCreate replaces it with the result of isDebuggable. It is public and
     * static, so any code can still overwrite it afterwards.
     */
    public static boolean		DEBUG						= false;
    /**
     * Set in onCreate and cleared in onTerminate. Being volatile, a write on the main thread is
     * visible to any other thread that reads it through getInstance or
     * getGlobalApplicationContext.
     */
    private static volatile AppConfig instance					= null;

    /** DB Data **/
    public ArrayList<HashMap<String, String>>						mFTPVersion		=		new ArrayList<HashMap<String, String>>();             // FTP 이미지 버전 정보
    /**
     * Replaced, not cleared, by initAll and setCodeList. Values must be Serializable for
     * saveApplication.
     */
    public ArrayList<HashMap<String, Object>>						alCodeList		=		new ArrayList<HashMap<String, Object>>();             // 서버에서 전달받은 공통 코드(Device,언어,콤마입력 지원대상 리스트)
    /**
     * Saved and restored through the bundle as a whole map. It can be null after loadApplication if
     * the key was missing.
     */
    public HashMap<String, String>									hmSetting		=		new HashMap<String, String>();
    /** Boolean **/
    public Boolean	  	bAutoLogin                                          =               false;                                      // 어플리케이션 자동 로그인 여부
    /**
     * bExit through bMain are restored by loadApplication with their current value as the default,
     * so a bundle lacking one of these keys leaves that flag unchanged. initAll sets all five back
     * to false.
     */
    public Boolean	  	bExit								=				false;
    public Boolean	  	bGoErr								=				false;
    public Boolean	  	bIntro								=				false;
    public Boolean	  	bLogin								=				false;
    public Boolean	  	bMain								=				false;
    // 최초 네트워크 알림 잡기(true : 알림 보임)
    public Boolean	  	bManualNotView                                      =               false;

    /**
     * The permission flags are only stored here. initAll resets them all to false, and
     * saveApplication and loadApplication carry them across a bundle.
     */
    public Boolean	  	bPermission_Access_Coarse_Location					= 			false;
    public Boolean	  	bPermission_Call_Phone								= 			false;
    public Boolean	  	bPermission_Camera									= 			false;
    public Boolean	  	bPermission_External_Storage						= 			false;
    public Boolean	  	bPermission_Read_Phone_State						= 			false;
    public Boolean	  	bPermission_Send_Sms								= 			false;
    public Boolean	  	bPermission_Receive_Sms								= 			false;
    public Boolean	  	bPermission_Write_Settings							= 			false;
    // FCM 푸시발송 동의 여부(true : 동의)
    public Boolean	  	bPush                                               =               false;
    /** Toast Custom View **/
    public CommonToast 	commonToast;
    // 로그인 아이디 저장 여부(true : 저장)
    public Boolean	  	bSaveId                                             =               false;
    //기사 신호등 정보 요청 주기 서비스에서 실패여부 보관
    public Boolean		bShowNetworkErr 									= 				false;                 // 네트워크 연결 알림
    //웹소켓 소켓 사용 여부(true : 사용)
    public Boolean 		mIsSocket                                           =               false;
    //웹소켓 (맵)상태 여부
    public Boolean 		mIsSocketConnect                                    =               false;
    //웹소켓 (신호등)상태 여부
    public Boolean 		mIsSocketConn                                       =               false;
    /** String **/
    //회사(관제) 코드
    public String		sAgc_Id                                             =               "";
    // 앱 시작시 로그인전에 받는 아이디
    public String		sAppstart_Id                                        =               "";
    //사용자 Token ID
    public int			iAuth_Token                                         =               0;
    // 사용자 지역
    public String		sCountry_Id                                         =               "";
    //로그인시 암호화에 쓰이는 Key값
    public String		sEnc_Key                                            =               "";
    //사용자 언어
    public String		sLanguage_Id                                        =               "";
    //FTP 아이디
    public String		mFtpUser									        =               "";
    //FTP 서버
    public String		mFtpHost									        =               "";
    //FTP 서버타입
    public String		mFtpHostType								        =               "";
    //FTP 서버 아이피
    public String		mFtpHostIp									        =               "";
    //FTP 서버 포트
    public int			mFtpHostPort								        =               0;
    //FTP 서버 디렉토리
    public String		mFtpDirectory								        =               "";
    //로그인 사용자 아이디
    public String		sLogin_Member_Id                                    =               "";
    //FTP 비밀번호
    public String		mFtpPass										    =               "";
    //로그인 사용자 단말 아이디
    public String		sLogin_TermId                                       =               "";
    // 사용자 이미지 위치
    public String		sMy_Image_Url                                       =               "";
    //사용자 사용자 명
    public String		sNickname                                           =               "";
    //사용자 부서코드
    public String		sOrg_Id                                             =               "";
    //사용자 항만코드
    public String		sProject_Id                                         =               "";
    // 사용자 PUSH 토큰
    public String		sPush_Token                                         =               "";
    // 사용자 운행상태(시동,ACC-ON,ACC-OFF 등등) Y/N 여부 동의(Y:동의함,N:동의하지 않음)
    public String		sPush_Type_Mode_Chg_Yn                              =               "";
    // 사용자 휴게OFF(기사 Rest on/off 상태)/일반 Y/N 여부 동의(Y:동의함,N:동의하지 않음)
    public String		sPush_Type_Prsnc_Chg_Yn                             =               "";
    // 사용자 폰번호
    public String		sPhone_Number                                       =               "";
    //세션 ID
    public String		sSESSIONID                                          =               "";
    //사용자 서비스코드
    public String		sService_Id                                         =               "";
    //사용자 서버 URL
    public String		sECM_Url                                            =               "";
    // 사용자 임시 비밀번호 여부 Y/N
    public String		sTemp_Password_Yn                                   =               "";
    //사용자 시간대
    public String		sTimezone_Id                                        =               "";
    // 시작 할때 불러오는 앱 버전 정보
    public String		sUrl		                                        =               "";
    // 휴대폰 고유 키값
    public String		sUuid		                                        =               "";
    // 데이터 버전
    public String		sVer				                                =               "";
    //기사 신호등에 필요한 변수
    public String		sDataFolder                                         =               "";                   // 데이터 저장 폴더
    /**
     * The folder strings are empty until their setters run. After a restore from a bundle that
     * lacks their key they become null, and their getters return that null as is.
     */
    public String		sCrop_Folder			                            =               "";                   // 이미지 자르기 폴더
    public String		sImage_Folder										=               "";                   // 이미지 폴더
    /**
     * The UDP and TCP addresses are stored as plain strings with no format check. An empty string
     * is their value after initAll.
     */
    public String		sUDPServerIP										=               "";                   // UDP 연동에 필요한 소켓 아이피
    public String		sTCPServerIP										=               "";                   // TCP 연동에 필요한 소켓 아이피
    /**
     * mCityMode, mRdModel and the three version strings below are only stored, reset and carried
     * through the bundle. No shown method parses or compares them.
     */
    public String		mCityMode                                           =               "";
    public String		mRdModel                                            =               "";
    public String		mRDVer                                              =               "";
    public String		mBBVer                                              =               "";
    public String		mDBVer                                              =               "";
    /** float **/
    public float		fScale		                                        =                0;
    /** int **/
    /** Display Size **/
    public int		  	iDisplayHeight		                                =                0;
    /**
     * Display height and width start at 0 and change only through their setters or a bundle
     * restore, so 0 means no measurement has been stored. loadApplication keeps the current value
     * when a key is missing.
     */
    public int		  	iDisplayWidth		                                =                0;
    /** Double **/
    // 사용자 마지막 실내 GPS위치(위도)
    public double		mLastRDLat                                          =                0;
    // 사용자 마지막 실내 GPS위치(경도)
    public double		mLastRDLon                                          =                0;
    /** Util **/
    private				Util								util			=								new Util();

    /**
     * Unlike getInstance, this fails fast with IllegalStateException when onCreate has not run yet
     * or onTerminate has cleared the instance, so a caller gets an error instead of a null it
     * might dereference later.
     */
    public static AppConfig getGlobalApplicationContext() {
        if(instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

    /**
     * Returns null before onCreate and after onTerminate. Callers must check for null, or use
     * getGlobalApplicationContext to get an exception instead.
     */
    public static AppConfig getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first. The instance is published only after DEBUG is set, and the
        // volatile write orders the two, so a thread that reads the instance also sees the final
        // DEBUG value.
        super.onCreate();
        DEBUG = isDebuggable(this);
        instance = this;
        // Called from onCreate so the system property is in place before the rest of the app
        // starts making HTTP requests.
        patchEOFException();
    }

    /**
     * Looks up this package's ApplicationInfo and tests the FLAG_DEBUGGABLE bit in its flags. If
     * the package lookup throws NameNotFoundException, the catch leaves the result false.
     */
    public boolean isDebuggable(Context ctx)
    {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            // Flag value 0 asks for no extra metadata, since only the flags field is read.
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // Example: if the flags contain the FLAG_DEBUGGABLE bit, the AND keeps that bit, the
            // result is nonzero and debuggable becomes true. Any flags without that bit give 0 and
            // false.
            debuggable = (0 != (appinfo.flags &  ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // debuggable variable will remain false
        }

        return debuggable;
    }

    /**
     * onConfigurationChanged and onLowMemory only delegate to the superclass. No state in this
     * class reacts to a configuration change or to memory pressure.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInstance returns null and getGlobalApplicationContext throws.
        instance = null;
    }

    /**
     * Only sets the standard http.keepAlive property to false, which tells the platform HTTP stack
     * not to reuse connections between requests. The setting applies to the whole process.
     */
    private void patchEOFException() {
        // HTTP keep-alive 사용 안함
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Chooses the call by API level. Below 21 it uses the deprecated CookieSyncManager: it removes
     * only session cookies and then syncs. From 21 on it removes all cookies, persistent ones
     * included.
     */
    @SuppressWarnings("deprecation")
    public void clearCookie() {
        CookieSyncManager cookieSyncMngr;
        CookieManager cookieManager = CookieManager.getInstance();
        // Accepting cookies is switched on before the clear, so WebViews can store new cookies
        // after the old ones are gone.
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < 21) {
            // On these older versions the sync manager must be created before sync is called. It
            // is created here on each call and used right away.
            cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieManager.removeSessionCookie();
            // sync runs after the removal, so the cleared cookie set is what gets written out.
            cookieSyncMngr.sync();
        }
        else {
            // Removal runs asynchronously. With a null callback the caller gets no notice when it
            // finishes, so cookies may still be present just after clearCookie returns.
            cookieManager.removeAllCookies(null);
        }
    }

    /**
     * Clears cookies first, then replaces the maps and lists with new empty ones. Code still
     * holding a reference to an old map or list keeps seeing the old entries. The scalar fields go
     * back to the same values their declarations give.
     */
    public void initAll(){
        // Web Cookie도 삭제한다.
        clearCookie();

        // A new map makes hmSetting non-null again even if a restore had left it null.
        hmSetting		      						=	new HashMap<String, String>();

        mFTPVersion										=	new ArrayList<HashMap<String, String>>();
        alCodeList										=	new ArrayList<HashMap<String, Object>>();


        bAutoLogin										=	false;
        bExit											=	false;
        bGoErr											=	false;
        bIntro											=	false;
        bLogin											=	false;
        bMain											=	false;

        bManualNotView									=	false;

        // After a reset, every permission reads as not granted until its setter runs again.
        bPermission_Access_Coarse_Location				= 	false;
        bPermission_Call_Phone							= 	false;
        bPermission_Camera								= 	false;
        bPermission_External_Storage					= 	false;
        bPermission_Read_Phone_State					= 	false;
        bPermission_Send_Sms							= 	false;
        bPermission_Receive_Sms							= 	false;
        bPermission_Write_Settings						= 	false;

        bSaveId											=	false;

        bShowNetworkErr 								= 	false;

        // The three socket flags are separate fields and all go to false together here.
        mIsSocket										=	false;
        mIsSocketConnect								=	false;
        mIsSocketConn									=	false;

        fScale											=	0;

        iDisplayHeight									=	0;
        iDisplayWidth									=	0;

        mLastRDLat										=	0;
        mLastRDLon										=	0;

        // Strings are reset to empty, not null, so the plain getters return non-null values until
        // a restore replaces them.
        sAgc_Id											= 	"";
        sAppstart_Id			      					= 	"";
        // iAuth_Token is an int, so its reset value is 0 rather than an empty string like its
        // neighbours. loadApplication also gives 0 when the key is missing.
        iAuth_Token										=	0;
        sCountry_Id										= 	"";
        sEnc_Key										= 	"";
        sLanguage_Id									= 	"";
        mFtpUser										= 	"";
        mFtpHost										= 	"";
        mFtpHostType									= 	"";
        mFtpHostIp										= 	"";
        mFtpHostPort									=	0;
        mFtpDirectory									= 	"";
        sLogin_Member_Id	      						= 	"";
        mFtpPass										= 	"";
        sLogin_TermId									= 	"";
        sMy_Image_Url			      					= 	"";
        sNickname										= 	"";
        sOrg_Id											= 	"";
        sProject_Id										= 	"";
        sPush_Token										= 	"";
        sPush_Type_Mode_Chg_Yn							= 	"";
        sPush_Type_Prsnc_Chg_Yn							= 	"";
        sPhone_Number									= 	"";
        sSESSIONID										= 	"";
        sService_Id										= 	"";
        sECM_Url										= 	"";
        sTemp_Password_Yn     				            =       "";
        sTimezone_Id									= 	"";
        sUrl											= 	"";
        sUuid											= 	"";
        sVer											= 	"";
        sDataFolder										= 	"";
        sCrop_Folder									= 	"";                   // 이미지 자르기 폴더
        sImage_Folder									=   "";                   // 이미지 폴더
        sUDPServerIP									=   "";                   // UDP 연동에 필요한 소켓 아이피
        sTCPServerIP									=   "";                   // TCP 연동에 필요한 소켓 아이피
        mCityMode										=   "";
        mRdModel										=   "";
        mRDVer											=   "";
        mBBVer											=   "";
        mDBVer											=   "";
    }


    /**
     * Writes into the caller's bundle and returns that same bundle, so the call can be chained.
     * Every key equals its field name, and loadApplication reads the same literals, so renaming or
     * adding a field means editing both methods.
     */
    public Bundle saveApplication(Bundle outState) {
        // HashMap and ArrayList implement Serializable. hmSetting holds only strings, so it
        // serializes without further conditions, while the two lists depend on the maps inside
        // them.
        outState.putSerializable("hmSetting", hmSetting);

        outState.putSerializable("mFTPVersion",				mFTPVersion);
        outState.putSerializable("alCodeList",				alCodeList);

        outState.putBoolean("bAutoLogin",					bAutoLogin);
        outState.putBoolean("bExit",						bExit);
        outState.putBoolean("bGoErr", 						bGoErr);
        outState.putBoolean("bIntro", 						bIntro);
        outState.putBoolean("bLogin", 						bLogin);
        outState.putBoolean("bMain",						bMain);

        outState.putBoolean("bManualNotView",				bManualNotView);

        outState.putBoolean("bPermission_Access_Coarse_Location", 	bPermission_Access_Coarse_Location);
        outState.putBoolean("bPermission_Call_Phone",				bPermission_Call_Phone);
        outState.putBoolean("bPermission_Camera",					bPermission_Camera);
        outState.putBoolean("bPermission_External_Storage",			bPermission_External_Storage);
        outState.putBoolean("bPermission_Read_Phone_State", 		bPermission_Read_Phone_State);
        outState.putBoolean("bPermission_Send_Sms",					bPermission_Send_Sms);
        outState.putBoolean("bPermission_Receive_Sms",				bPermission_Receive_Sms);
        outState.putBoolean("bPermission_Write_Settings",			bPermission_Write_Settings);
        outState.putBoolean("bPush",						bPush);

        outState.putBoolean("bSaveId",						bSaveId);

        outState.putBoolean("bShowNetworkErr", 				bShowNetworkErr);

        outState.putBoolean("mIsSocket",                    mIsSocket);
        outState.putBoolean("mIsSocketConnect",             mIsSocketConnect);
        outState.putBoolean("mIsSocketConn",                mIsSocketConn);


        // putFloat, putInt and putDouble keep exact values. For example, a scale of 1.5f or a
        // latitude of 37.5 comes back identical after loadApplication.
        outState.putFloat("fScale",                         fScale);

        outState.putInt("iDisplayHeight",                   iDisplayHeight);
        outState.putInt("iDisplayWidth",                    iDisplayWidth);

        outState.putDouble("mLastRDLat",                    mLastRDLat);
        outState.putDouble("mLastRDLon",                    mLastRDLon);

        outState.putString("sAgc_Id",                       sAgc_Id);
        outState.putString("sAppstart_Id",                  sAppstart_Id);
        // iAuth_Token sits among the string keys but is written with putInt, so it must be read
        // back with getInt. A Bundle type mismatch yields the default instead of the value.
        outState.putInt("iAuth_Token",                      iAuth_Token);
        outState.putString("sCountry_Id",                   sCountry_Id);
        outState.putString("sEnc_Key",                      sEnc_Key);
        outState.putString("sLanguage_Id",                  sLanguage_Id);
        outState.putString("mFtpUser",                      mFtpUser);
        outState.putString("mFtpHost",                      mFtpHost);
        outState.putString("mFtpHostType",                  mFtpHostType);
        outState.putString("mFtpHostIp",                    mFtpHostIp);
        outState.putInt("mFtpHostPort",                     mFtpHostPort);
        outState.putString("mFtpDirectory",                 mFtpDirectory);
        outState.putString("sLogin_Member_Id",              sLogin_Member_Id);
        outState.putString("mFtpPass",                      mFtpPass);
        outState.putString("sLogin_TermId",                 sLogin_TermId);
        outState.putString("sMy_Image_Url",                 sMy_Image_Url);

        outState.putString("sNickname",                     sNickname);
        outState.putString("sOrg_Id",                       sOrg_Id);
        outState.putString("sProject_Id",                   sProject_Id);
        outState.putString("sPush_Token",                   sPush_Token);
        outState.putString("sPush_Type_Mode_Chg_Yn",        sPush_Type_Mode_Chg_Yn);
        outState.putString("sPush_Type_Prsnc_Chg_Yn",       sPush_Type_Prsnc_Chg_Yn);
        outState.putString("sPhone_Number",                 sPhone_Number);
        outState.putString("sSESSIONID",                    sSESSIONID);
        outState.putString("sService_Id",                   sService_Id);
        outState.putString("sECM_Url",                      sECM_Url);
        outState.putString("sTemp_Password_Yn",             sTemp_Password_Yn);
        outState.putString("sTimezone_Id",                  sTimezone_Id);
        outState.putString("sUrl",                          sUrl);
        outState.putString("sUuid",                         sUuid);
        outState.putString("sVer",                          sVer);
        outState.putString("sDataFolder",                   sDataFolder);
        outState.putString("sCrop_Folder",                  sCrop_Folder);
        outState.putString("sImage_Folder",                 sImage_Folder);
        outState.putString("sUDPServerIP",                  sUDPServerIP);
        outState.putString("sTCPServerIP",                  sTCPServerIP);
        outState.putString("mCityMode",                     mCityMode);
        outState.putString("mRdModel",                      mRdModel);
        outState.putString("mRDVer",                        mRDVer);
        outState.putString("mBBVer",                        mBBVer);
        outState.putString("mDBVer",                        mDBVer);
        return outState;
    }

    @SuppressWarnings("unchecked")
    public void loadApplication(Bundle outState) {
        // The cast checks only that the stored object is a HashMap. Key and value types are
        // unchecked, so a map holding other types loads here and fails later, where an entry is
        // read as a String.
        hmSetting		      						= (HashMap<String, String>) outState.getSerializable("hmSetting");

        // mFTPVersion and alCodeList become null when the bundle lacks their keys, so code that
        // iterates them after a partial restore must check for null first.
        mFTPVersion										= (ArrayList<HashMap<String, String>>) outState.getSerializable("mFTPVersion");
        alCodeList										= (ArrayList<HashMap<String, Object>>) outState.getSerializable("alCodeList");

        // Example: with a bundle that lacks bAutoLogin, this gives false even if bAutoLogin was
        // true before. With a bundle that lacks bExit, the next line leaves bExit as it was.
        bAutoLogin										= outState.getBoolean("bAutoLogin");
        bExit											= outState.getBoolean("bExit", bExit);
        bGoErr											= outState.getBoolean("bGoErr", bGoErr);
        bIntro											= outState.getBoolean("bIntro", bIntro);
        bLogin											= outState.getBoolean("bLogin", bLogin);
        bMain											= outState.getBoolean("bMain", bMain);

        bManualNotView									= outState.getBoolean("bManualNotView", bManualNotView);

        bPermission_Access_Coarse_Location				= outState.getBoolean("bPermission_Access_Coarse_Location", bPermission_Access_Coarse_Location);
        bPermission_Call_Phone							= outState.getBoolean("bPermission_Call_Phone", bPermission_Call_Phone);
        bPermission_Camera								= outState.getBoolean("bPermission_Camera",	bPermission_Camera);
        bPermission_External_Storage					= outState.getBoolean("bPermission_External_Storage", bPermission_External_Storage);
        bPermission_Read_Phone_State					= outState.getBoolean("bPermission_Read_Phone_State", bPermission_Read_Phone_State);
        bPermission_Send_Sms							= outState.getBoolean("bPermission_Send_Sms", bPermission_Send_Sms);
        bPermission_Receive_Sms							= outState.getBoolean("bPermission_Receive_Sms", bPermission_Receive_Sms);
        bPermission_Write_Settings						= outState.getBoolean("bPermission_Write_Settings", bPermission_Write_Settings);
        bPush											= outState.getBoolean("bPush", bPush);

        bSaveId											= outState.getBoolean("bSaveId", bSaveId);

        bShowNetworkErr 								= outState.getBoolean("bShowNetworkErr", bShowNetworkErr);

        mIsSocket                                       = outState.getBoolean("mIsSocket", mIsSocket);
        mIsSocketConnect                                = outState.getBoolean("mIsSocketConnect", mIsSocketConnect);
        mIsSocketConn                                   = outState.getBoolean("mIsSocketConn", mIsSocketConn);


        // A missing key keeps whatever scale is in memory, such as the 0 that initAll sets.
        fScale                                          = outState.getFloat("fScale", fScale);

        iDisplayHeight                                  = outState.getInt("iDisplayHeight", iDisplayHeight);
        iDisplayWidth                                   = outState.getInt("iDisplayWidth", iDisplayWidth);

        mLastRDLat                                      = outState.getDouble("mLastRDLat", mLastRDLat);
        mLastRDLon                                      = outState.getDouble("mLastRDLon", mLastRDLon);

        // getString has no default here, so each missing key leaves the field null. Only
        // getFtpUser, getFtpHost, getFtpHostType, getFtpHostIp and getFtpDirectory turn that null
        // back into an empty string. The other getters return it as is.
        sAgc_Id                                         = outState.getString("sAgc_Id");
        sAppstart_Id                                    = outState.getString("sAppstart_Id");
        // A missing iAuth_Token key gives 0, the same value initAll sets.
        iAuth_Token                                     = outState.getInt("iAuth_Token");
        sCountry_Id                                     = outState.getString("sCountry_Id");
        sEnc_Key                                        = outState.getString("sEnc_Key");
        sLanguage_Id                                    = outState.getString("sLanguage_Id");
        mFtpUser                                        = outState.getString("mFtpUser");
        mFtpHost                                        = outState.getString("mFtpHost");
        mFtpHostType                                    = outState.getString("mFtpHostType");
        mFtpHostIp                                      = outState.getString("mFtpHostIp");
        mFtpHostPort                                    = outState.getInt("mFtpHostPort");
        mFtpDirectory                                   = outState.getString("mFtpDirectory");
        sLogin_Member_Id                                = outState.getString("sLogin_Member_Id");
        mFtpPass                                        = outState.getString("mFtpPass");
        sLogin_TermId                                   = outState.getString("sLogin_TermId");
        sMy_Image_Url                                   = outState.getString("sMy_Image_Url");

        sNickname                                       = outState.getString("sNickname");
        sOrg_Id                                         = outState.getString("sOrg_Id");
        sProject_Id                                     = outState.getString("sProject_Id");
        sPush_Token                                     = outState.getString("sPush_Token");
        sPush_Type_Mode_Chg_Yn                          = outState.getString("sPush_Type_Mode_Chg_Yn");
        sPush_Type_Prsnc_Chg_Yn                         = outState.getString("sPush_Type_Prsnc_Chg_Yn");
        sPhone_Number                                   = outState.getString("sPhone_Number");
        sSESSIONID                                      = outState.getString("sSESSIONID");
        sService_Id                                     = outState.getString("sService_Id");
        sECM_Url                                        = outState.getString("sECM_Url");
        sTemp_Password_Yn                               = outState.getString("sTemp_Password_Yn");
        sTimezone_Id                                    = outState.getString("sTimezone_Id");
        sUrl                                            = outState.getString("sUrl");
        sUuid                                           = outState.getString("sUuid");
        sVer                                            = outState.getString("sVer");
        sDataFolder                                     = outState.getString("sDataFolder");
        sCrop_Folder                                    = outState.getString("sCrop_Folder");
        sImage_Folder                                   = outState.getString("sImage_Folder");
        sUDPServerIP                                    = outState.getString("sUDPServerIP");
        sTCPServerIP                                    = outState.getString("sTCPServerIP");
        mCityMode                                       = outState.getString("mCityMode");
        mRdModel                                        = outState.getString("mRdModel");
        mRDVer                                          = outState.getString("mRDVer");
        mBBVer                                          = outState.getString("mBBVer");
        mDBVer                                          = outState.getString("mDBVer");
    }

    /**  GET / SET 함수 **/

    public ArrayList<HashMap<String, Object>> getCodeList() {
        // Returns the live list, not a copy, so changes made by the caller show up here and in the
        // next saveApplication.
        return alCodeList;
    }

    public void setCodeList(ArrayList<HashMap<String, Object>> codeList) {
        // Stores the caller's list itself, so later changes by the caller change this state too. A
        // null is accepted and is then saved into the bundle as a null entry.
        this.alCodeList = codeList;
    }

    public HashMap<String, String> getHmSetting() {
        // Returns the live map. Entries added through it are included in the next saveApplication.
        return hmSetting;
    }

    public void setHmSetting(HashMap<String, String> hmSetting) {
        // Replacing the map drops this object's reference to the previous one. A later initAll
        // replaces it again with an empty map.
        this.hmSetting = hmSetting;
    }

    public ArrayList<HashMap<String, String>> getFTPVersion() {
        return mFTPVersion;
    }

    public void setFTPVersion(ArrayList<HashMap<String, String>> FTPVersion) {
        // Like setCodeList, this keeps the caller's list itself. Its maps hold only strings, so it
        // stays Serializable for saveApplication.
        this.mFTPVersion = FTPVersion;
    }

    public String getSESSIONID() {
        // Can return null after a restore from a bundle that lacked sSESSIONID, so callers
        // comparing it must allow for null.
        return sSESSIONID;
    }

    public void setSESSIONID(String sSESSIONID) {
        this.sSESSIONID = sSESSIONID;
    }

	/**
	 * Returns the stored string as is. Neither this getter nor its setter limits it to Y or N; any
	 * string, including empty or null, is kept.
	 */
	public String getPush_Type_Mode_Chg_Yn() {
        return sPush_Type_Mode_Chg_Yn;
    }

    public void setPush_Type_Mode_Chg_Yn(String push_Type_Mode_Chg_Yn) {
        this.sPush_Type_Mode_Chg_Yn = push_Type_Mode_Chg_Yn;
    }

    public String getPush_Type_Prsnc_Chg_Yn() {
        return sPush_Type_Prsnc_Chg_Yn;
    }

    public void setPush_Type_Prsnc_Chg_Yn(String push_Type_Prsnc_Chg_Yn) {
        this.sPush_Type_Prsnc_Chg_Yn = push_Type_Prsnc_Chg_Yn;
    }

    public String getPhone_Number() {
        return sPhone_Number;
    }

    public void setPhone_Number(String phone_Number) {
        this.sPhone_Number = phone_Number;
    }

    public String getTemp_Password_Yn() {
        return sTemp_Password_Yn;
    }

    public void setTemp_Password_Yn(String temp_Password_Yn) {
        this.sTemp_Password_Yn = temp_Password_Yn;
    }

    public String getLogin_Member_Id() {
        return sLogin_Member_Id;
    }

    public void setLogin_Member_Id(String login_Member_Id) {
        this.sLogin_Member_Id = login_Member_Id;
    }

    public String getCountry_Id() {
        return sCountry_Id;
    }

    public void setCountry_Id(String country_Id) {
        this.sCountry_Id = country_Id;
    }

    public String getEnc_Key() {
        return sEnc_Key;
    }

    public void setEnc_Key(String enc_Key) {
        this.sEnc_Key = enc_Key;
    }

    public String getLanguage_Id() {
        return sLanguage_Id;
    }

    public void setLanguage_Id(String language_Id) {
        this.sLanguage_Id = language_Id;
    }

    public String getService_Id() {
        return sService_Id;
    }

    public void setService_Id(String service_Id) {
        this.sService_Id = service_Id;
    }

    public String getProject_Id() {
        return sProject_Id;
    }

    public void setProject_Id(String project_Id) {
        this.sProject_Id = project_Id;
    }

    public String getAgc_Id() {
        return sAgc_Id;
    }

    public void setAgc_Id(String agc_Id) {
        this.sAgc_Id = agc_Id;
    }

    public String getAppstart_Id() {
        return sAppstart_Id;
    }

    public void setAppstart_Id(String appstart_Id) {
        this.sAppstart_Id = appstart_Id;
    }

    public String getUrl() {
        return sUrl;
    }

    public void setUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    public String getECM_Url() {
        return sECM_Url;
    }

    public void setECM_Url(String sECM_Url) {
        this.sECM_Url = sECM_Url;
    }

    /**
     * The token is an int, so 0 is both the initial value and the value after initAll or a restore
     * that lacked the key.
     */
    public int getAuth_Token() {
        return iAuth_Token;
    }

    public void setAuth_Token(int auth_Token) {
        this.iAuth_Token = auth_Token;
    }

    /**
     * Boxes the primitive fScale into a Float on each call, so the result is never null.
     */
    public Float getScale() {
        return fScale;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException before fScale is changed.
     */
    public void setScale(Float fScale) {
        this.fScale = fScale;
    }

    public int getDisplayHeight() {
        return iDisplayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.iDisplayHeight = displayHeight;
    }

    public int getDisplayWidth() {
        return iDisplayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.iDisplayWidth = displayWidth;
    }

    /**
     * The latitude and longitude start at 0, and initAll sets them back to 0, so 0 for both means
     * no location is stored yet or the state was reset.
     */
    public double getLastRDLat() {
        return mLastRDLat;
    }

    public void setLastRDLat(double lastRDLat) {
        this.mLastRDLat = lastRDLat;
    }

    public double getLastRDLon() {
        return mLastRDLon;
    }

    public void setLastRDLon(double lastRDLon) {
        this.mLastRDLon = lastRDLon;
    }

    public String getFtpPass() {
        return mFtpPass;
    }

    public void setFtpPass(String ftpPass) {
        this.mFtpPass = ftpPass;
    }

    public String getPush_Token() {
        return sPush_Token;
    }

    public void setPush_Token(String push_Token) {
        this.sPush_Token = push_Token;
    }

    public String getMy_Image_Url() {
        return sMy_Image_Url;
    }

    public void setMy_Image_Url(String my_Image_Url) {
        this.sMy_Image_Url = my_Image_Url;
    }

    public String getNickname() {
        return sNickname;
    }

    public void setNickname(String nickname) {
        this.sNickname = nickname;
    }

    public String getOrg_Id() {
        return sOrg_Id;
    }

    public void setOrg_Id(String org_Id) {
        this.sOrg_Id = org_Id;
    }

    public String getTimezone_Id() {
        return sTimezone_Id;
    }

    public void setTimezone_Id(String timezone_Id) {
        this.sTimezone_Id = timezone_Id;
    }


    /**
     * Returns the Boolean object. A caller that uses it directly in a condition unboxes it and so
     * depends on it not being null.
     */
    public Boolean getGoErr() {
        return bGoErr;
    }

    /**
     * The Boolean setters accept null, but saveApplication unboxes every Boolean field, so null
     * must not be stored.
     */
    public void setGoErr(Boolean bGoErr) {
        this.bGoErr = bGoErr;
    }

    public String getVer() {
        return sVer;
    }

    public void setVer(String sVer) {
        this.sVer = sVer;
    }

    public String getDataFolder() {
        return sDataFolder;
    }

    public void setDataFolder(String sDataFolder) {
        this.sDataFolder = sDataFolder;
    }

    public String getCrop_Folder() {
        return sCrop_Folder;
    }

    public void setCrop_Folder(String sCrop_Folder) {
        this.sCrop_Folder = sCrop_Folder;
    }

    public String getImage_Folder() {
        return sImage_Folder;
    }

    public void setImage_Folder(String sImage_Folder) {
        this.sImage_Folder = sImage_Folder;
    }

    public String getUDPServerIP() {
        return sUDPServerIP;
    }

    public void setUDPServerIP(String sUDPServerIP) {
        this.sUDPServerIP = sUDPServerIP;
    }

    public String getTCPServerIP() {
        return sTCPServerIP;
    }

    public void setTCPServerIP(String sTCPServerIP) {
        this.sTCPServerIP = sTCPServerIP;
    }

    public String getCityMode() {
        return mCityMode;
    }

    public void setCityMode(String cityMode) {
        this.mCityMode = cityMode;
    }

    public String getRdModel() {
        return mRdModel;
    }

    public void setRdModel(String rdModel) {
        this.mRdModel = rdModel;
    }

    public String getRDVer() {
        return mRDVer;
    }

    public void setRDVer(String RDVer) {
        this.mRDVer = RDVer;
    }

    public String getBBVer() {
        return mBBVer;
    }

    public void setBBVer(String BBVer) {
        this.mBBVer = BBVer;
    }

    public String getDBVer() {
        return mDBVer;
    }

    public void setDBVer(String DBVer) {
        this.mDBVer = DBVer;
    }

    public String getUuid() {
        return sUuid;
    }

    public void setUuid(String sUuid) {
        this.sUuid = sUuid;
    }

    public Boolean getLogin() {
        return bLogin;
    }

    public void setLogin(Boolean bLogin) {
        this.bLogin = bLogin;
    }

    public Boolean getIntro() {
        return bIntro;
    }

    public void setIntro(Boolean bIntro) {
        this.bIntro = bIntro;
    }

    public Boolean getMain() {
        return bMain;
    }

    public void setMain(Boolean bMain) {
        this.bMain = bMain;
    }

    public Boolean getShowNetworkErr() {
        return bShowNetworkErr;
    }

    public void setShowNetworkErr(Boolean bShowNetworkErr) {
        this.bShowNetworkErr = bShowNetworkErr;
    }

    public Boolean getIsSocket() {
        return mIsSocket;
    }

    /**
     * mIsSocket, mIsSocketConn and mIsSocketConnect are independent fields. Setting one through
     * its setter changes neither of the others.
     */
    public void setIsSocket(Boolean mIsSocket) {
        this.mIsSocket = mIsSocket;
    }

    public Boolean getIsSocketConn() {
        return mIsSocketConn;
    }

    public void setIsSocketConn(Boolean mIsSocketConn) {
        this.mIsSocketConn = mIsSocketConn;
    }

    public Boolean getIsSocketConnect() {
        return mIsSocketConnect;
    }

    public void setIsSocketConnect(Boolean mIsSocketConnect) {
        this.mIsSocketConnect = mIsSocketConnect;
    }

    public Boolean getAutoLogin() {
        return bAutoLogin;
    }

    public void setAutoLogin(Boolean bAutoLogin) {
        this.bAutoLogin = bAutoLogin;
    }

    public Boolean getManualNotView() {
        return bManualNotView;
    }

    public void setManualNotView(Boolean bManualNotView) {
        this.bManualNotView = bManualNotView;
    }

    public Boolean getPush() {
        return bPush;
    }

    public void setPush(Boolean bPush) {
        this.bPush = bPush;
    }

    public String getFtpUser() {
        // Maps null, as left by loadApplication or the setter, to "", so callers can concatenate or
        // compare without a null check.
        return mFtpUser == null? "" : mFtpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.mFtpUser = ftpUser;
    }

    /**
     * Maps null to an empty string, like getFtpUser. setFtpHost still stores a null it is given,
     * and only this getter hides it.
     */
    public String getFtpHost() {
        return mFtpHost == null? "" : mFtpHost;
    }

    public void setFtpHost(String ftpHost) {
        this.mFtpHost = ftpHost;
    }

    public String getFtpHostType() {
        return mFtpHostType == null? "" :  mFtpHostType;
    }

    public void setFtpHostType(String ftpHostType) {
        this.mFtpHostType = ftpHostType;
    }

    public String getFtpHostIp() {
        return mFtpHostIp == null? "" :  mFtpHostIp;
    }

    public void setFtpHostIp(String ftpHostIp) {
        this.mFtpHostIp = ftpHostIp;
    }

    public int getFtpHostPort() {
        // Holds 0 until it is set, after initAll, and after a restore from a bundle without the
        // key, so callers must treat 0 as no port.
        return mFtpHostPort;
    }

    public void setFtpHostPort(int ftpHostPort) {
        this.mFtpHostPort = ftpHostPort;
    }

    public String getFtpDirectory() {
        return mFtpDirectory == null? "" : mFtpDirectory;
    }

    public void setFtpDirectory(String ftpDirectory) {
        this.mFtpDirectory = ftpDirectory;
    }

    public String getLogin_TermId() {
        // Has no setter in this class. The field is public and is written directly, or by initAll
        // and loadApplication.
        return sLogin_TermId;
    }

    /**
     * Returns the Boolean object as stored. A null passed to the setter comes back here as null.
     */
    public Boolean getPermission_External_Storage() {
		return bPermission_External_Storage;
	}
	
	/**
	 * Each permission setter passes the new value to DLog.v before storing it. A null stored here
	 * makes saveApplication throw on unboxing.
	 */
	public void setPermission_External_Storage(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_External_Storage = bVal;
	}
	
	public Boolean getPermission_Access_Coarse_Location() {
		return bPermission_Access_Coarse_Location;
	}
	
	public void setPermission_Access_Coarse_Location(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Access_Coarse_Location = bVal;
	}
	
	public Boolean getPermission_Call_Phone() {
		return bPermission_Call_Phone;
	}
	
	public void setPermission_Call_Phone(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Call_Phone = bVal;
	}
	
	public Boolean getPermission_Camera() {
		return bPermission_Camera;
	}
	
	public void setPermission_Camera(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Camera = bVal;
	}
	
	public Boolean getPermission_Send_Sms() {
		return bPermission_Send_Sms;
	}
	
	public void setPermission_Send_Sms(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Send_Sms = bVal;
	}
	
	public Boolean getPermission_Receive_Sms() {
		return bPermission_Receive_Sms;
	}
	
	public void setPermission_Receive_Sms(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Receive_Sms = bVal;
	}
	
	public Boolean getPermission_Write_Settings() {
		return bPermission_Write_Settings;
	}
	
	public void setPermission_Write_Settings(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Write_Settings = bVal;
	}
	
	public Boolean getPermission_Read_Phone_State() {
		return bPermission_Read_Phone_State;
	}
	
	public void setPermission_Read_Phone_State(Boolean bVal) {
		DLog.v("bVal="+bVal);
		bPermission_Read_Phone_State = bVal;
	}

	/**
	 * Null until setCommonToast runs, so callers must check before using it.
	 */
	public CommonToast getCommonToast() {
		return commonToast;
	}

	/**
	 * commonToast is neither saved by saveApplication nor cleared by initAll, so it survives a
	 * session reset but not a restore into a new process.
	 */
	public void setCommonToast(CommonToast toastVal) {
		this.commonToast = toastVal;
	}
}
