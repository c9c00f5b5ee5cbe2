// Plain stand-in for a camera frame (there is no camera here): carries the text of the code in view, or null.
package com.google.android.gms.vision;

public final class Frame {
    public final String codeInView;

    public Frame(String codeInView) {
        this.codeInView = codeInView;
    }
}
