package com.fenletro.cloud;

public class McldActivitySystem extends McldActivity {
}
