package com.fenletro.cloud;

public class McldActivitySnapshot extends McldActivity {
}
