package com.fenletro.cloud;

public class McldActivityWizardConfigWifi extends McldActivity {
}
