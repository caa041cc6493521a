package com.fenletro.cloud;

public class McldActivityWifiInfo extends McldActivity {
}
