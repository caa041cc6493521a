package com.fenletro.cloud;

public class McldActivityOption extends McldActivity {
}
