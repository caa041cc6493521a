package com.fenletro.cloud;

public class McldActivityWizardFinish extends McldActivity {
}
