// Stand-in for the closed APlayer SDK class com.aplayer.aplayerandroid.APlayerAndroid (a native
// soft-decoding player). Only the members SoftMediaPlayerEx calls are declared, so the code
// compiles without the SDK; it plays nothing, fires no callbacks and returns neutral values.
package com.aplayer.aplayerandroid;

import android.view.SurfaceView;

public class APlayerAndroid {

    public interface OnOpenSuccessListener {
        void onOpenSuccess();
    }

    public interface OnBufferListener {
        void onBuffer(int progress);
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int curState, int preState);
    }

    public APlayerAndroid() {
    }

    public int SetConfig(int configId, String value) {
        return 0;
    }

    public String GetConfig(int configId) {
        return "";
    }

    public void setOnOpenSuccessListener(OnOpenSuccessListener listener) {
    }

    public void setOnBufferListener(OnBufferListener listener) {
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
    }

    public int Open(String path) {
        return 0;
    }

    public int Play() {
        return 0;
    }

    public int Pause() {
        return 0;
    }

    public int Close() {
        return 0;
    }

    public void Destroy() {
    }

    public int SetPosition(int msec) {
        return 0;
    }

    public int SetView(SurfaceView view) {
        return 0;
    }

    public int GetPosition() {
        return 0;
    }

    public int GetDuration() {
        return 0;
    }

    public int GetVideoWidth() {
        return 0;
    }

    public int GetVideoHeight() {
        return 0;
    }

    public int GetState() {
        return 0;
    }
}
