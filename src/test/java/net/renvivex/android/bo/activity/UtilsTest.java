/*
 * Checks the app's helper classes one at a time under Robolectric's application context. It covers
 * dotted-RGB colour parsing and darkening, the app version and URL helpers, Arabic and English
 * date formatting, and the depth page transformer.
 */
package net.renvivex.android.bo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import net.renvivex.android.bo.activity.commons.animation.DepthPageTransformer;
import net.renvivex.android.bo.activity.commons.utils.ColorUtils;
import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;
import net.renvivex.android.bo.activity.commons.utils.GenUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void colorDrawableFromDottedRgbOrNone() {
        // Three dot-separated numbers give the colour; two parts, words or an empty string give
        // null instead of throwing.
        assertEquals(Color.rgb(21, 101, 192), ColorUtils.getColorDrawable("21.101.192").getColor());
        assertNull(ColorUtils.getColorDrawable("21.101"));
        assertNull(ColorUtils.getColorDrawable("red.green.blue"));
        assertNull(ColorUtils.getColorDrawable(""));
    }

    @Test
    public void colorVariationIsDarker() {
        float[] hsv = new float[3];
        Color.colorToHSV(ColorUtils.getColorVariation(Color.rgb(200, 100, 50)), hsv);
        // The darker variation is checked on brightness alone: the brightest channel 200 gives V =
        // 200/255 ≈ 0.784, and 0.8 of that, about 0.627, is expected within 0.01.
        assertEquals(0.8f * 200 / 255, hsv[2], 0.01f);
    }

    @Test
    public void deviceHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(125, DeviceUtils.getAppVersion(context));
        int sdk = Build.VERSION.SDK_INT;
        // getHTTPUrl is checked with SDK_INT forced to KitKat, and an https link must come back
        // unchanged; finally restores the real level, because the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            assertEquals("https://renvivex.example/a.png", DeviceUtils.getHTTPUrl("https://renvivex.example/a.png"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void datesInEachLanguage() {
        // Judged by the expected strings, the two flags choose the parts shown: the Arabic call
        // gives day, month and year without the time, and the English call gives day, month and
        // time without the year.
        DateTime date = new DateTime(2026, 12, 17, 18, 30, DateTimeZone.UTC);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("17 ديسمبر 2026", GenUtils.getArabicFormatDate(context, date, false, true));
        assertEquals("17 December 18:30", GenUtils.getEnglishFormatDate(context, date, true, false));
    }

    @Test
    public void depthTransformerFadesAndShrinksTheIncomingPage() {
        View page = new View(RuntimeEnvironment.getApplication());
        // The page needs a width, because the expected translation of -50 at position 0.5 is minus
        // half of this 100 px width.
        page.layout(0, 0, 100, 100);
        new DepthPageTransformer().transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(0.875f, page.getScaleX(), 0.001f);
        assertEquals(-50f, page.getTranslationX(), 0.001f);
        // A position below -1 is off screen, so the page is expected to be fully transparent.
        new DepthPageTransformer().transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0.001f);
    }
}
