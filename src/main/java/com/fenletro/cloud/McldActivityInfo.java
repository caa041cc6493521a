package com.fenletro.cloud;

public class McldActivityInfo extends McldActivity {
}
