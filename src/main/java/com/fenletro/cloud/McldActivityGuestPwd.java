package com.fenletro.cloud;

public class McldActivityGuestPwd extends McldActivity {
}
