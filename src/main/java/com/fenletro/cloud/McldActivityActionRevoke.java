package com.fenletro.cloud;

public class McldActivityActionRevoke extends McldActivity {
}
