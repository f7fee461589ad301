// A stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): initDebug loads the
// served bytedeco OpenCV natives, which hold the org.opencv Java API's native side.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
