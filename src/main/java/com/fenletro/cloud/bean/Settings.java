/*
 * Plain data holder for permission-style flags, each a string initialized to "0", plus shop
 * details and a method string; all fields are public and are read and set directly.
 */
package com.fenletro.cloud.bean;

public class Settings {

    public String disableAll = "0";
    public String disableVoice = "0";
    public String disableMicrophone = "0";
    public String disableSnapshot = "0";
    public String disableVideoRecord = "0";
    public String disableOtherSetting = "0";
    public String disableOtherSettingCam = "0";
    public String disableVideo = "0";
    public String disableHistory = "0";
    public String disableSettings = "0";
    public String disableSettingsNick = "0";
    public String disableSettingsPassword = "0";
    public String disableSettingsNetwork = "0";
    public String disableSettingsUpgrate = "0";
    public String disableSettingsReboot = "0";
    public String disableSettingsReset = "0";
    /**
     * The fields from here on have no initializer and stay null until assigned.
     */
    public String shopitel;
    public String shopPackageName;
    public String shopDownloadAddress;
    public String shopStartActivity;
    public String method;

}
