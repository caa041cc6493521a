package com.fenletro.cloud;

public class McldActivityLocalResource extends McldActivity {
}
