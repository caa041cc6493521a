package com.fenletro.cloud;

public class McldActivityEtherInfo extends McldActivity {
}
