/*
 * Round-trips ImageUtils with real bitmap encoding, decoding and pixels. Before each test a 400 x
 * 300 picture, red with a blue strip on its left 50 px, is drawn and saved as a PNG in the cache
 * directory, and the tests decode, scale, crop and resample from it. The last test pins the
 * failure conventions: save calls return -1, while decode and scale calls return null.
 */
package com.alvivan.tools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alvivan.storage.StorageManager;
import com.xplore.alvivan.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the colour checks and file round trips
 * are meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    private File dir;
    private Bitmap picture; // 400 x 300, red with a blue strip 50 px wide on the left
    private String png;

    @Before
    public void setUp() {
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        picture = ImageUtils.createColorBitmap(Color.RED, 400, 300);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(0, 0, 50, 300, blue);
        png = new File(dir, "picture.png").getPath();
        // savePng reports success as 0; every test reads this file.
        assertEquals(0, ImageUtils.savePng(picture, png));
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void savesAndLoadsBitmaps() {
        Bitmap loaded = ImageUtils.loadBitmap(png);
        assertEquals("400x300", size(loaded));
        // (10, 10) falls in the blue strip and (300, 10) in the red part, so colours survive the
        // PNG round trip.
        assertEquals(Color.BLUE, loaded.getPixel(10, 10));
        assertEquals(Color.RED, loaded.getPixel(300, 10));
        String jpeg = new File(dir, "picture.jpg").getPath();
        assertEquals(0, ImageUtils.saveJpeg(picture, jpeg));
        assertEquals("400x300", size(ImageUtils.decodeFile(jpeg)));
        assertNotNull(ImageUtils.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.mipmap.subtitle_ok));
        assertEquals(400 / 300.0, ImageUtils.getAspectRatio(png), 1e-9);
    }

    @Test
    public void decodesScaledFittedCroppedAndSampled() {
        // decodeFileScaled returns exactly the requested size, ignoring aspect ratio.
        assertEquals("100x100", size(ImageUtils.decodeFileScaled(png, 100, 100)));
        assertEquals("400x100", size(ImageUtils.decodeFileScaled(png, 400, 100)));
        // decodeFileFitted keeps 4:3 inside the box: 100 x 100 is width-bound, giving 100 x 75,
        // while 400 x 100 is height-bound, giving 400 * 100 / 300 = 133 x 100.
        assertEquals("100x75", size(ImageUtils.decodeFileFitted(png, 100, 100)));
        assertEquals("133x100", size(ImageUtils.decodeFileFitted(png, 400, 100)));
        // The centre square of a 400 x 300 picture is 300 x 300 from x 50 to 350, so the blue
        // strip is cut off and pixel x 2 is red.
        Bitmap square = ImageUtils.cropAndScale(picture, 100, 100); // keeps x 50..350
        assertEquals("100x100", size(square));
        assertEquals(Color.RED, square.getPixel(2, 50));
        // scaleToWidth keeps the ratio: width 200 gives height 300 * 200 / 400 = 150.
        assertEquals("200x150", size(ImageUtils.scaleToWidth(picture, 200)));
        // Both decode at 100 x 75, a quarter of each side of the 400 x 300 source.
        assertEquals("100x75", size(ImageUtils.decodeSampledFile(png, 100, 100)));
        assertEquals("100x75", size(ImageUtils.decodeFileToWidth(png, 100)));
    }

    @Test
    public void resamplesThroughATemporaryJpeg() throws Exception {
        // 400 * 400 / (130 * 300) gives a sample size of 4
        assertEquals("100x75", size(ImageUtils.resampleBitmap(picture, 130f)));
        // The temporary JPEG must be removed, leaving the temp directory empty.
        assertEquals(0, new File(StorageManager.getInstance().getTempDir()).list().length);
    }

    @Test
    public void reportsFailuresAsMinusOneOrNull() {
        String missing = new File(dir, "missing.png").getPath();
        // A null bitmap or an empty path fails with -1, as does a JPEG path inside a directory
        // that was never created.
        assertEquals(-1, ImageUtils.savePng(null, png));
        assertEquals(-1, ImageUtils.savePng(picture, ""));
        assertEquals(-1, ImageUtils.saveJpeg(picture, new File(missing, "x.jpg").getPath()));
        assertNull(ImageUtils.decodeFile(missing));
        assertNull(ImageUtils.loadBitmap(missing));
        assertNull(ImageUtils.decodeFileScaled(missing, 100, 100));
        assertNull(ImageUtils.decodeFileToWidth(missing, 100));
        assertNull(ImageUtils.decodeSampledFile(missing, 100, 100));
        assertNull(ImageUtils.scaleToWidth(null, 100));
        // A target width of 0 gives null, while cropAndScale with a width of 0 hands back the
        // input bitmap itself.
        assertNull(ImageUtils.scaleToWidth(picture, 0));
        assertNull(ImageUtils.cropAndScale(null, 100, 100));
        assertSame(picture, ImageUtils.cropAndScale(picture, 0, 100));
    }
}
