// Stand-in for the detector of Megvii's face SDK (device SDK, not available): finds the faces of
// an NV21 frame with android.media.FaceDetector. The box is the eye midpoint +- the eye distance
// (1 across, 1 up, 1.5 down), the pose comes from FaceDetector.Face.pose, the QUALITY attribute
// is the detector's confidence and BRIGHTNESS the luma inside the box.
package megvii.megfaceandroid;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

import megvii.megfaceandroid.types.MegfaceImage;

public class MegfaceDetector {

    private final int mMaxFaces;
    private int mNextTrackId = 1;

    public MegfaceDetector(int maxFaces) {
        mMaxFaces = Math.max(1, maxFaces);
    }

    public List<MegfaceFace> detect(MegfaceImage frame) {
        List<MegfaceFace> result = new ArrayList<>();
        // FaceDetector needs an even width.
        int w = frame.width & ~1;
        int h = frame.height;
        if (frame.image == null || w <= 0 || h <= 0 || frame.image.length < frame.width * h * 3 / 2) {
            return result;
        }
        Bitmap bitmap = nv21ToRgb565(frame.image, frame.width, w, h);
        FaceDetector.Face[] faces = new FaceDetector.Face[mMaxFaces];
        int found = new FaceDetector(w, h, mMaxFaces).findFaces(bitmap, faces);
        bitmap.recycle();
        for (int i = 0; i < found; i++) {
            FaceDetector.Face f = faces[i];
            PointF mid = new PointF();
            f.getMidPoint(mid);
            float d = f.eyesDistance();
            MegfaceFace face = new MegfaceFace();
            face.trackID = mNextTrackId++;
            face.rect = new Rect(Math.max(0, (int) (mid.x - d)), Math.max(0, (int) (mid.y - d)),
                    Math.min(w, (int) (mid.x + d)), Math.min(h, (int) (mid.y + 1.5f * d)));
            face.pose = new MegfaceFace.Pose();
            face.pose.pitch = f.pose(FaceDetector.Face.EULER_X);
            face.pose.yaw = f.pose(FaceDetector.Face.EULER_Y);
            face.pose.roll = f.pose(FaceDetector.Face.EULER_Z);
            MegfaceAttributeQuality quality = new MegfaceAttributeQuality();
            quality.quality = f.confidence();
            face.attributes.put(MegfaceAttribute.MegfaceAttributeType.QUALITY, quality);
            face.attributes.put(MegfaceAttribute.MegfaceAttributeType.BRIGHTNESS,
                    brightness(frame.image, frame.width, face.rect));
            result.add(face);
        }
        return result;
    }

    private static MegfaceAttributeBrightness brightness(byte[] nv21, int stride, Rect r) {
        double sum = 0, sumSq = 0;
        int n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int luma = nv21[y * stride + x] & 0xff;
                sum += luma;
                sumSq += luma * luma;
                n++;
            }
        }
        MegfaceAttributeBrightness b = new MegfaceAttributeBrightness();
        if (n > 0) {
            double mean = sum / n;
            b.brightness = (float) mean;
            b.std = (float) Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        }
        return b;
    }

    private static Bitmap nv21ToRgb565(byte[] nv21, int stride, int w, int h) {
        int[] argb = new int[w * h];
        int frameSize = stride * h;
        for (int y = 0; y < h; y++) {
            int uvRow = frameSize + (y >> 1) * stride;
            for (int x = 0; x < w; x++) {
                int yy = Math.max(0, (nv21[y * stride + x] & 0xff) - 16);
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * yy + 1.596f * v));
                int g = clamp((int) (1.164f * yy - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * yy + 2.018f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.RGB_565);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
