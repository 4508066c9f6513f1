/*
 * Collects the app's shared constants in one interface: storage paths under external storage,
 * Intent extra keys, activity request codes, menu ids, socket and send-type codes, JSON key names,
 * feature flags and per-model camera setting name lists. Interface fields are implicitly public
 * static final, so the String and int literals are compile-time constants copied into every class
 * that reads them, and those classes must be recompiled after such a value changes. The PATH_
 * strings and the Boolean flags are not compile-time constants. Reading any of them first runs the
 * interface initializer, which calls Environment.getExternalStorageDirectory().
 */
package net.elvotro.jinjin.xcop.common;

import android.os.Environment;

public interface Constants {
    // 어플리케이션 디렉토리
    String BASE_DIR = "/XCOP";
    /**
     * Each directory suffix starts with a slash so it can be appended directly to a base path.
     * FTP_VERSION_FILE_NAME has no slash, so a separator must be added when it is joined to a
     * folder.
     */
    String CACHE_DIR = "/.temp_tmp";
    String TEMP_DIR = "/uploadTemp";
    String EVENT_DIR = "/EVENT";
    String DRIVING_DIR = "/DRIVING";
    String PARKING_DIR = "/PARKING";
    String IMAGE_DIR = "/IMAGE";
    String FIRMWARE_DIR = "/FIRMWARE";
    String FTP_VERSION_FILE_NAME = "version.inf";

    /**
     * Resolved once, when the interface is initialized, so a later change of the external storage
     * location is not picked up by these paths.
     */
    String PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * With an external storage root of /sdcard, PATH_ROOT is /sdcard/XCOP, PATH_CACHE is
     * /sdcard/.temp_tmp and PATH_TEMP is /sdcard/uploadTemp. The last two sit beside the XCOP
     * folder, not inside it.
     */
    String PATH_ROOT = PATH_SD + BASE_DIR;
    String PATH_CACHE = PATH_SD + CACHE_DIR;
    String PATH_TEMP = PATH_SD + TEMP_DIR;
    /**
     * Built from toString() of the same directory, whereas PATH_SD uses getAbsolutePath().
     * PATH_DOWNLOAD and PATH_ROOT each append BASE_DIR to one of these two.
     */
    String PATH_SDCARD = Environment.getExternalStorageDirectory().toString();
    String PATH_DOWNLOAD = PATH_SDCARD + BASE_DIR;
    /**
     * Uses the same suffix as PATH_TEMP but nests it under XCOP: with root /sdcard this is
     * /sdcard/XCOP/uploadTemp, not /sdcard/uploadTemp.
     */
    String PATH_DOWNLOADTEMP = PATH_DOWNLOAD + TEMP_DIR;
    /**
     * Per-category download folders under XCOP; with root /sdcard, for example, these are
     * /sdcard/XCOP/EVENT and, further down, /sdcard/XCOP/FIRMWARE.
     */
    String PATH_DOWNLOAD_EVENT = PATH_DOWNLOAD + EVENT_DIR;
    String PATH_DOWNLOAD_DRIVING = PATH_DOWNLOAD + DRIVING_DIR;
    String PATH_DOWNLOAD_PARKING = PATH_DOWNLOAD + PARKING_DIR;
    String PATH_DOWNLOAD_IMAGE = PATH_DOWNLOAD + IMAGE_DIR;
    String PATH_DOWNLOAD_FIRMWARE = PATH_DOWNLOAD + FIRMWARE_DIR;

    /**
     * Exact model name text, including the hyphen and the space, so a comparison must match it
     * character for character.
     */
    String XCOP_R700 = "X-COP R700";
    String XCOP_R750 = "X-COP R750";

    int getImageFileCacheSize = 100;
    int getMaxImagePixelSize = 1024;

    /**
     * Keys for Intent extras. The sender and the receiver must use the same constant, because a
     * mistyped literal on either side reads back as a missing extra, which getStringExtra returns
     * as null.
     */
    String EXTRA_ACT_NAME = "ACT_NAME";				// 액티비티명
    String EXTRA_ACT_ANIM = "ACT_ANIM";				// 액티비티 callAct Animation 처리
    String EXTRA_TITLE = "TITLE";					// 타이틀
    String EXTRA_TITLE_ICON = "TITLE_ICON";			// 타이틀 Icon
    String EXTRA_URL = "URL";						// URL
    String EXTRA_RESULT = "RESULT";				// 결과 값
    String EXTRA_BODY = "BODY";					// 요청 Body
    String EXTRA_CALL_TYPE = "CALL_TYPE";			// 호출처 구분
    String EXTRA_PUSH_LINK = "PUSH_LINK";			// PUSH Link 값
    String EXTRA_PUSH_INVITEID = "PUSH_INVITEID";	// PUSH 초대코드 ID
    String EXTRA_BUNDLE_DATA = "BUNDLE_DATA";		// Bundle 데이터
    String EXTRA_POSITION = "POSITION";			// position
    String EXTRA_GOTO_LIST = "GOTO_LIST";			// 목록으로 이동
    String EXTRA_END_FLAG = "END_FLAG";

    // error 데이터 url 전달용
    String EXTRA_ERROR_CODE = "ERROR_CODE";

    // spinner 처리용
    String EXTRA_SPINNER_BTN1 = "SPINNER_BTN1";			// Left Button
    String EXTRA_SPINNER_BTN2 = "SPINNER_BTN2";			// Right Button
    String EXTRA_SPINNER_RESULT = "SPINNER_RESULT";			// 선택값 (옆에서 보는 뷰)
    String EXTRA_SPINNER_RESULT_LIST = "SPINNER_RESULT_LIST";	// 선택값 리스트 (핸디폰 뷰)
    String EXTRA_SPINNER_LIST1 = "SPINNER_LIST1";			// 리스트1
    String EXTRA_SPINNER_LIST2 = "SPINNER_LIST2";			// 리스트2
    String EXTRA_SPINNER_ICON_LIST = "SPINNER_ICON_LIST";		// Icon 리스트(thrid)
    String EXTRA_SPINNER_POSITION = "SPINNER_POSITION";		// 선택값 position (하단 리스트)
    String EXTRA_SPINNER_POSITION_LIST = "SPINNER_POSITION_LIST";	// position list
    String EXTRA_SPINNER_TITLE = "SPINNER_TITLE";			// 스피너 타이틀명
    String EXTRA_SPINNER_TYPE = "SPINNER_TYPE";

    String EXTRA_FOLDER_NAME = "FOLDER_NAME";
    String EXTRA_FILE_NAME = "FILE_NAME";
    String EXTRA_FILE_LIST = "FILE_LIST";

    // 공인인증 관련 정보
    String EXTRA_SEND_TOKEN = "SEND_TOKEN";			// 토큰값
    String EXTRA_SEND_YN = "SEND_YN";
    String EXTRA_SEND_DOC_NUM = "SEND_DOC_NUM";
    String EXTRA_SEND_JOIN_TYPE_CODE = "SEND_JOIN_TYPE_CODE";
    String EXTRA_SEND_FORM_TYPE_CODE = "SEND_FORM_TYPE_CODE";
    String EXTRA_DELETE_YN = "DELETE_YN";

    // APPSTART 에서 시작된 경우
    String EXTRA_APPSTART_ID = "APPSTART_ID";	// APPSTART ID

    String EXTRA_NOTICE_ID = "NOTICE_ID";		// 공지사항 ID

    String EXTRA_RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";
    String EXTRA_RESULT_STATE = "RESULT_STATE";
    String EXTRA_RETRY_YN = "RETRY_YN";

    //예약 정보 추가
    String EXTRA_PREPD_MDL_ID = "PREPD_MDL_ID";
    String EXTRA_PREPD_MDL_NM = "PREPD_MDL_NM";
    String EXTRA_PREPD_MDL_AMT = "PREPD_MDL_AMT";
    String EXTRA_PREPD_MDL_DESC = "PREPD_MDL_DESC";
    String EXTRA_PREPD_MDL_DESC_SUB = "PREPD_MDL_DESC_SUB";
    String EXTRA_PREPD_MDL_USEAMT = "PREPD_MDL_USEAMT";

    String EXTRA_APP_PROC = "APP_PROC"; //톨링 예약 및 정상 payment체크
    String EXTRA_IS_SKTL_CTRT = "IS_SKTL_CTRT";
    String EXTRA_LOGOUT = "LOGOUT";
    String EXTRA_START_CHECK = "START_CHECK";

    // 메인 SPINNER 처리용
    int ACT_SPINNER = 8000;
    /**
     * Consecutive request codes 8000 to 8010. They do not overlap the ACT_ codes below, which lie
     * between 1001 and 1097 or at 9998 and 9999.
     */
    int ACT_SPINNER1 = 8001;
    int ACT_SPINNER2 = 8002;
    int ACT_SPINNER3 = 8003;
    int ACT_SPINNER4 = 8004;
    int ACT_SPINNER5 = 8005;
    int ACT_SPINNER6 = 8006;
    int ACT_SPINNER7 = 8007;
    int ACT_SPINNER8 = 8008;
    int ACT_SPINNER9 = 8009;
    int ACT_SPINNER10 = 8010;

    // #################################################
    // 액티비티호출관련 교유ID값 정의
    // #################################################

    int ACT_LOGIN = 1001;									//로그인 및 본인인증
    /**
     * The error-page request codes sit at 9998 and 9999, outside the 1001 to 1097 range that the
     * other screens use.
     */
    int ACT_ERROR_PAGE = 9999;
    int ACT_REQUEST_CODE_OPEN_NETWORK_ERROR = 9998;
    int ACT_MAIN = 1011;									//메인페이지
    int ACT_FILE = 1021;                                    //파일전송
    int ACT_FTP_INFO_INPUT = 1022;                          //FTP 접속 정보 입력
    int ACT_IMAGE_SELECT = 1081;
    int ACT_MESSAGE_CENTER = 1082;
    int ACT_NOTICE_DETAIL = 1083;
    int ACT_CHARGE_GOOD_SELECT = 1084;
    int ACT_SCANACTIVITY = 1085;
    int ACT_PIC_OPEN_MAIN = 1086;
    int ACT_PIC_SELECT_MAIN = 1087;
    int ACT_CAMERA = 1088;
    int ACT_SETTING = 1089;
    int ACT_BLACKBOXVIDEO = 1090;
    int ACT_SETTING_SYSTEM = 1091;
    int ACT_SETTING_DETECTION = 1092;
    int ACT_SETTING_VIDEO = 1093;
    int ACT_SETTING_UPDATE = 1094;
    int ACT_LIVE_ACTIVITY = 1095;
    int ACT_BLACKBOXVIDEO_FILE = 1096;
    int ACT_DOWNLOADVIDEO_FILE = 1097;

    /**
     * MENU_CHARGE and MENU_DRIVING both hold 20, and MENU_LOG_DETAIL and MENU_DRIVING_MAP below
     * both hold 21. An equality test cannot tell the two ids of a pair apart, and a switch cannot
     * list both of them as case labels, since that would be a duplicate case.
     */
    int MENU_SYSTEM = 10;
    int MENU_PIC = 11;
    int MENU_CHARGE = 20;
    int MENU_DRIVING = 20;
    int MENU_NOTICE = 40;
    int MENU_APPLICATION_FORM = 30;

    int MENU_LOG_DETAIL = 21;
    int MENU_DRIVING_MAP = 21;
    int MENU_DRIVING_DASHBOARD = 22;

    int MENU_EXIT = 99;

    // #################################################
    // rest관련
    // #################################################
    int SOCKET_ERROR_TIMEOUT = 100;
    /**
     * The socket error codes 100, 101 and 999 lie outside the 1001 to 1004 range of the send codes
     * below.
     */
    int SOCKET_ERROR_NOT_CONNECTED = 101;
    int SOCKET_ERROR_CODE_UNKNOWN = 999;

    /**
     * SOCKET_SEND_AUTH reuses 1001, the value of ACT_LOGIN, so the value 1001 alone does not show
     * which of the two it came from.
     */
    int SOCKET_SEND_AUTH = 1001;    					// 정회원
    int SOCKET_SEND_AUTH_AUTO = 1002;    				// 자동로그인
    int SOCKET_SEND_CONNECT_AUTH = 1003;    			// 웹 회원 로그인
    int SOCKET_SEND_AUTH_OUT = 1004;  					// 탈퇴

    String API_TARGET_URL = "https://api.service.example";// api server url
    String TARGET_URL = "https://api.service.example";

	String APP_OPCODE1 = "APPOP01"; 			//CU 리스트보기
	String APP_OPCODE2 = "APPOP02"; 			//CU resource 전체보기
	String APP_OPCODE3 = "APPOP03";
	String APP_OPCODE4 = "APPOP04";
	String APP_OPCODE5 = "APPOP05"; 			//FTP 접속정보 ID
	String APP_OPCODE6 = "APPOP06"; 			//FTP 접속정보 ID
	String APP_OPCODE7 = "APPOP07"; 			//FTP 접속정보 ID


	String APP_SERVICECODE1 = "APP0001";
	String APP_SERVICECODE2 = "APP0002"; 		// 요금조회
	String APP_SERVICECODE3 = "APP0003"; 		// 이용내역조회

    /**
     * SEND_TYPE_POST_PARAM and SEND_TYPE_POST_JSON differ only by the trailing digit in their
     * strings, as do the three MULTIPART values. A prefix or startsWith test would therefore
     * confuse them, so each must be compared against the whole string.
     */
    String SEND_TYPE_POST_PARAM = "POST";				// POST(Parameter)
	String SEND_TYPE_POST_JSON = "POST1";				// POST(JSON)
    String SEND_TYPE_GET = "GET";						// GET
	String SEND_TYPE_DELETE = "DELETE";					// DELETE
	String SEND_TYPE_MULTIPART = "MULTIPART";			// 파일
	String SEND_TYPE_MULTIPART1 = "MULTIPART1";			// 파일 JSOM
	String SEND_TYPE_MULTIPART2 = "MULTIPART2";			// 멀티파트 다운로드

    // #################################################
    // JSON Parameter Key값 관련
    // #################################################
    String KEY_PARAM = "param";
    /**
     * KEY_URL and KEY_URL_DEV are ints set to 0, unlike the other KEY_ entries, which are
     * lowercase string field names such as "rval" and "msg_id".
     */
    int KEY_URL = 0;
    String KEY_TOKEN = "token";
    String KEY_SIZE = "size";
    String KEY_PWD = "pwd";
    String KEY_RVAL = "rval";
    String KEY_MSG_ID = "msg_id";
    String KEY_TYPE = "type";
    String KEY_MD5SUM = "md5sum";
    String KEY_OFFSET = "offset";
    String KEY_FETCH_SIZE = "fetch_size";
    int KEY_URL_DEV = 0;
    String KEY_LISTING = "listing";

    // #################################################
    // NOTIFICATION
    // #################################################
    String REGISTRATION_GENERATING = "registrationGenerating";
    String REGISTRATION_READY = "registrationReady";
    String REGISTRATION_COMPLETE = "registrationComplete";

	int NOTIFICATION_ID = 75757512;

    // #################################################
    // 기타정의
    // #################################################
    int HANDLER_DELAY_MILLIS = 10;					// (requestApi 내부 호출) 핸들러 delay

    // 바로가기 메뉴 정의
    Boolean USIM_CHECK = true;						// 바로가기(USIM저장 LINK) 사용 여부 체크

    /**
     * These flags are declared as Boolean objects rather than boolean, so they are not
     * compile-time constants. Reading one initializes the interface, PATH_ fields included, and
     * auto-unboxes it wherever a boolean is expected.
     */
    Boolean ERR_ALERT_DISP = false;					// 인증오류 메세지 대화상자로 출력
    Boolean CHANGE_EVENT_CHECK = false;				// 이미긔 변경시 변경여부 체크
    Boolean APP_PROTECTER_CHECK = false;            // 패키지 위변조 루팅여부 CHECK

	String APP_CHCCODE = "U";
	String OS_TYPE = "MA";
	String TERM_TYPE_CD = "A";
	String APP_STORE_CD = "G";

    /**
     * Each code has two digits. The first digit stands for the first direction word of the name
     * and the second digit for the second word, using 1 for TOP, 2 for BOTTOM, 3 for LEFT and 4
     * for RIGHT. For example, BOTTOM_LEFT is 2 followed by 3, giving "23".
     */
    String CHANGE_EVENT_TOP_TOP = "11";
    String CHANGE_EVENT_TOP_BOTTOM = "12";
    String CHANGE_EVENT_TOP_LEFT = "13";
    String CHANGE_EVENT_TOP_RIGHT = "14";
    String CHANGE_EVENT_BOTTOM_TOP = "21";
    String CHANGE_EVENT_BOTTOM_BOTTOM = "22";
    String CHANGE_EVENT_BOTTOM_LEFT = "23";
    String CHANGE_EVENT_BOTTOM_RIGHT = "24";
    String CHANGE_EVENT_LEFT_TOP = "31";
    String CHANGE_EVENT_LEFT_BOTTOM = "32";
    String CHANGE_EVENT_LEFT_LEFT = "33";
    String CHANGE_EVENT_LEFT_RIGHT = "34";
    String CHANGE_EVENT_RIGHT_TOP = "41";
    String CHANGE_EVENT_RIGHT_BOTTOM = "42";
    String CHANGE_EVENT_RIGHT_LEFT = "43";
    String CHANGE_EVENT_RIGHT_RIGHT = "44";

    // 아마바용 command
    String[] AMBA_GET_SETTING_TYPE_700 = new String[]{
            "carNumber", "videoResolution", "videoQuality", "contrast", "brightness",
            "sharpness", "meterMode", "iso", "wdr", "nightMode",
            "nightModeOnTime", "nightModeOffTime", "recTime", "micMute", "eventLoopRecording",
            "stampDateTimeEnable", "stampGPSSpeedEnable", "stampSpeedLimitEnable", "beepVolume", "gpsSoundEnable",
            "useScreenSaver", "ssType", "useGpsTime", "gmt", "nmImpactSensi",
            "pmAutoEnterEnable", "pmAutoEnterTime", "pmImpactSensi", "pmMdEnable", "pmMdSensi",
            "ldwsEnable", "ldwsSpeedLimit", "psLcdBrightness", "psLcdOffTime", "sgBatVoltage",
            "sgBatCalibrate", "poiAlarmEnable", "poiPolicePostEnable", "poiFakeRadarsEnable", "poiAutodoriaEnable",
            "poiStrelkaOnlyVideoModuleEnable", "poiStrelkaEnable", "poiFixedRadarEnable", "poiRadiusUserZone", "poiDetectionDistance",
            "poiMaxOverspeedSetting", "rdMode", "rdAlarmVoiceEnable", "rdAlarmBeepEnable", "rdAutoMuteEnable",
            "rdLegalOverspeed", "wifiTimeSync", "sgBatSafeEnable", "sgBatSafeVoltage",
            "language", "time"
    };

    /**
     * Matches AMBA_GET_SETTING_TYPE_700 from index 0 through poiFixedRadarEnable at index 42, then
     * the two lists diverge. Index 43 holds poiGPSPriority here but poiRadiusUserZone in the 700
     * list, so a position taken from one array does not point to the same setting in the other.
     * This list also adds the band-enable entries, rdAAF1, rdAAF2 and rdSpeedLimit.
     */
    String[] AMBA_GET_SETTING_TYPE_750 = new String[]{
            "carNumber", "videoResolution", "videoQuality", "contrast", "brightness",
            "sharpness", "meterMode", "iso", "wdr", "nightMode",
            "nightModeOnTime", "nightModeOffTime", "recTime", "micMute", "eventLoopRecording",
            "stampDateTimeEnable", "stampGPSSpeedEnable", "stampSpeedLimitEnable", "beepVolume", "gpsSoundEnable",
            "useScreenSaver", "ssType", "useGpsTime", "gmt", "nmImpactSensi",
            "pmAutoEnterEnable", "pmAutoEnterTime", "pmImpactSensi", "pmMdEnable", "pmMdSensi",
            "ldwsEnable", "ldwsSpeedLimit", "psLcdBrightness", "psLcdOffTime", "sgBatVoltage",
            "sgBatCalibrate", "poiAlarmEnable", "poiPolicePostEnable", "poiFakeRadarsEnable", "poiAutodoriaEnable",
            "poiStrelkaOnlyVideoModuleEnable", "poiStrelkaEnable", "poiFixedRadarEnable", "poiGPSPriority", "poiRadiusUserZone",
            "poiRadiusSilenceZone", "poiDetectionDistance", "poiSilenceModeSpeedSetting", "poiMaxOverspeedSetting", "rdAlarmEnable",
            "rdMode", "rdXBandEnable", "rdKBandEnable", "rdKaBandEnable", "rdLaserBandEnable", "rdStrelkaBandEnable",
            "rdAAF1", "rdAAF2", "rdAlarmVoiceEnable", "rdAlarmBeepEnable", "rdAutoMuteEnable",
            "rdSpeedLimit", "rdLegalOverspeed", "wifiTimeSync", "sgBatSafeEnable", "sgBatSafeVoltage",
            "language", "time"
    };
}
