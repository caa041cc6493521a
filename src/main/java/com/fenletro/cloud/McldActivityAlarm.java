package com.fenletro.cloud;

public class McldActivityAlarm extends McldActivity {
}
