package com.fenletro.cloud;

public class McldActivitySdcard extends McldActivity {
}
