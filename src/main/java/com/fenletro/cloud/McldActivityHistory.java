package com.fenletro.cloud;

public class McldActivityHistory extends McldActivity {
}
