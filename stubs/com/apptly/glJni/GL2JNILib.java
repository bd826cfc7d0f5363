/*
 * Stand-in for the native face renderer and video encoder (libgl2jni), which is not available
 * here. It renders and encodes nothing; it keeps only what the app reads back: the face textures
 * that faceInitializeRaw writes, whether a saved face can be loaded, and whether an edit moved.
 */
package com.apptly.glJni;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GL2JNILib {

    private boolean movedSinceEditStart = false;

    /**
     * Writes the photo (pixels, width, height) as PNG to the five texture paths, as the native
     * library leaves them, and returns 1; 0 when a texture can't be written.
     */
    public int faceInitializeRaw(String faceMeshPath, String fatbMeshPath, String mrphMeshPath,
            String mrphPointPath, String teethTexturePath, String fatbPath, String fatsPath,
            String ufatPath, String wig2Path, String facePath, String teeth2TexturePath,
            String faceCoordinatesPath, int[] pixels, int width, int height) {
        Bitmap photo = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        for (String path : new String[] {fatbPath, fatsPath, ufatPath, wig2Path, facePath}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return 0;
            }
        }
        return 1;
    }

    /** Returns 1 when the saved face texture exists, else 0. */
    public int faceInitialize(String faceMeshPath, String fatbMeshPath, String mrphMeshPath,
            String mrphPointPath, String teethTexturePath, String fatbPath, String fatsPath,
            String ufatPath, String wig2Path, String facePath, String teeth2TexturePath,
            String faceCoordinatesPath) {
        return new File(facePath).exists() ? 1 : 0;
    }

    public void enterToEditMode() {
        movedSinceEditStart = false;
    }

    public void handleActionMove(float x, float y) {
        movedSinceEditStart = true;
    }

    public boolean didEditEnough() {
        return movedSinceEditStart;
    }

    public void handleActionDown(float x, float y) {}
    public void handleActionUp(float x, float y) {}
    public void applyEditResult() {}
    public void cancelEditResult() {}
    public void saveFeaturePoints(String path) {}
    public void applyMonsterfyEffect(int mode) {}
    public void demonFireStart() {}
    public void faceDraw(int width, int height) {}
    public void ffmpeg(String command) {}
    public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int frameRate) {}
    public void initACP() {}
    public void initAnimate(int face) {}
    public void initJNI() {}
    public void loadmodify(String path, int mode) {}
    public void makeAction(int action) {}
    public void makeFatReq() {}
    public void setCurrFace(int face) {}
    public void setDeviceParam(int param) {}
    public void setGenMode(int mode) {}
    public void setPropNumber(int prop) {}
    public void setViewport(int width, int height) {}
    public void startDevilTongue() {}
    public void startMedusaStone() {}
    public void startMonsterfyEvent(int event) {}
    public void stopAllEvents() {}
    public void stopBiteAnimation() {}
    public void stopDevilTongue() {}
    public void updateThumbnail() {}
}
