package com.fenletro.cloud;

public class McldActivityOsd extends McldActivity {
}
