package com.fenletro.media;

/**
 * A media pack passed between the native engine and Java (Mec.onPack / Mec.write). The stand-in
 * engine exchanges none, so it carries nothing.
 */
public class MediaEnginePack {
}
