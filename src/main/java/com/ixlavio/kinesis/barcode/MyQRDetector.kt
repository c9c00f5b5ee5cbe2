package com.ixlavio.kinesis.barcode

import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode

/**
 * The QR detector the camera feeds: each frame goes to the wrapped barcode detector, and what it
 * finds reaches the processor set on this one.
 */
class MyQRDetector(private val detector: Detector<Barcode>) : Detector<Barcode>() {
    override fun detect(frame: Frame): SparseArray<Barcode> = detector.detect(frame)

    override fun release() {
        detector.release()
        super.release()
    }
}
