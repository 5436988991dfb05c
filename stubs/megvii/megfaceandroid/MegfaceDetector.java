// Stand-in for the detector of Megvii's face SDK (device SDK, not available): a plain detection
// from the pixels of an NV21 frame. Each chroma sample (2x2 pixels) whose Cb/Cr lie in the usual
// skin range (Cb 77-127, Cr 133-173) and that is not dark counts as skin; every connected skin
// region of at least 1/64 of the frame, whose box is face-shaped (height 0.8 to 2.5 times the
// width) and at least half filled, is a face. Largest first. QUALITY is the skin share of the box,
// BRIGHTNESS the luma inside it; head pose is not seen (pose stays null).
package megvii.megfaceandroid;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
        int width = frame.width;
        int height = frame.height;
        if (frame.image == null || width < 2 || height < 2 || frame.image.length < width * height * 3 / 2) {
            return result;
        }
        byte[] nv21 = frame.image;
        int cw = width / 2;
        int ch = height / 2;
        boolean[] skin = new boolean[cw * ch];
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int uv = width * height + cy * width + cx * 2;
                int cr = nv21[uv] & 0xff;
                int cb = nv21[uv + 1] & 0xff;
                int luma = nv21[cy * 2 * width + cx * 2] & 0xff;
                skin[cy * cw + cx] = luma > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            }
        }
        final List<int[]> regions = new ArrayList<>();
        boolean[] seen = new boolean[skin.length];
        int[] queue = new int[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            int left = cw, top = ch, right = -1, bottom = -1;
            while (head < tail) {
                int i = queue[head++];
                int x = i % cw;
                int y = i / cw;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? i - 1 : -1, x < cw - 1 ? i + 1 : -1, y > 0 ? i - cw : -1, y < ch - 1 ? i + cw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            int boxW = right - left + 1;
            int boxH = bottom - top + 1;
            if (tail * 64 >= skin.length && boxH * 10 >= boxW * 8 && boxH * 10 <= boxW * 25 && tail * 2 >= boxW * boxH) {
                regions.add(new int[]{left, top, right + 1, bottom + 1, tail});
            }
        }
        Collections.sort(regions, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return b[4] - a[4];
            }
        });
        for (int[] r : regions.subList(0, Math.min(mMaxFaces, regions.size()))) {
            MegfaceFace face = new MegfaceFace();
            face.trackID = mNextTrackId++;
            face.rect = new Rect(r[0] * 2, r[1] * 2, r[2] * 2, r[3] * 2);
            MegfaceAttributeQuality quality = new MegfaceAttributeQuality();
            quality.quality = (float) r[4] / ((r[2] - r[0]) * (r[3] - r[1]));
            face.attributes.put(MegfaceAttribute.MegfaceAttributeType.QUALITY, quality);
            face.attributes.put(MegfaceAttribute.MegfaceAttributeType.BRIGHTNESS, brightness(nv21, width, face.rect));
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
}
