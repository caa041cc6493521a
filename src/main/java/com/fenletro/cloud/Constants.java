/*
 * Holds app-wide names, keys and integer codes, several of which repeat values in AgentUtils with
 * the same text.
 */
package com.fenletro.cloud;

/**
 * The four path names below are not final, so other code can reassign them at runtime.
 */
public class Constants {
	
	//设备图片路径
	public static String DEVICE_PATH = "MIPC_DEVICE_IMAGE";
	//截图暂存本地图片路径
	public static String CACHE_PATH = "MIPC_CACHE_IMAGE";
    //视频本地媒体库
	public static String LOCAL_VIDEO_INFO = "LOCAL_VIDEO_INFO";
    //视频本地路径
    public static String LOCAL_VIDEO = "LOCAL_VIDEO";

	//后缀名
	public static final String SUFFIX_NAME = ".PNG";
	
	/**
	 * Same charset name as AgentUtils.ENCODING.
	 */
	public final static String ENCODING = "ISO-8859-1";
	
	//一排gridview的高度
	public static final String ITEM_HEIGHT = "gridview_item_height";

	//默认用户ｉｄ
	public static final int USER_GUEST_PASSWORD = 0x00;
	
	//device默认用户ｉｄ
	public static final int DEVICE_GUEST_PASSWORD = 0x01;
	
	//状态栏有关标示
	public static final int NOTIFICATION_ID = 0x04;
	
	//线程中handler 发送what值
	public static final int SAVE_SUCCESS_WAHT = 100;
	/**
	 * The save-success and save-failed what codes differ, so a Handler receiving them can tell the
	 * two outcomes apart.
	 */
	public static final int SAVE_FAILD_WHAT = 99;
	
	public static final String SYSTEM_DIALOG_REASON_KEY = "reason";

	public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	/**
	 * These ping replies and ad hoc values match the ones in AgentUtils character for character.
	 */
	public final static String PING_OK = "ok";
	public final static String PING_TIMEOUT = "timeout";		

    public final static String ADHOC_NAME_ONE = "IPC1";
    public final static String ADHOC_NAME_TWO = "ipc1";
    public final static String ADHOC_SERVER = "192.168.188.254";
    public final static String IP_PART = "192.168.188";
    
    /**
     * The MD_ codes 1 to 6 are distinct, so a switch can tell each kind apart.
     */
    public final static int MD_TEXTVIEW 		= 1;
    public final static int MD_PASSWORD 		= 2;
    public final static int MD_IMAGEVIEW		= 3;
	public final static int MD_TEXTVIEW_IMAGEVIEW = 4;
	
	public final static int MD_EDITTEXT = 5;
	public final static int MD_BUTTON= 6;
	
	//IP的Settings mode
	public final static int SETTINGS_IP=1;
	/**
	 * Settings modes run from 1 to 5, and NOT_SETTINGS below is 6, so it never equals a mode.
	 */
	public final static int SETTINGS_DNS=2;
	public final static int SETTINGS_WIFI=3;
	public final static int SETTINGS_DHCP=4;
	public final static int SETTINGS_MODE=5;
	
	//消息类, 类型
	public final static int TYPE_PLAY = 1;
	public final static int TYPE_INFO = 2;
	
	//不设置
	public final static int NOT_SETTINGS = 6;
}
