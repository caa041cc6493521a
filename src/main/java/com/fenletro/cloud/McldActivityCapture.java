package com.fenletro.cloud;

public class McldActivityCapture extends McldActivity {
}
