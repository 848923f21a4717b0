/*
 * Static helpers with no state of their own, each usable on its own. The two stream readers share
 * the private copy loop and close their streams through try-with-resources. They turn any
 * IOException into the unchecked IOError, so a read failure reaches callers as an Error instead of
 * a checked exception they must declare.
 */
package com.taltaza.valvesizing.VL;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltaza.valvesizing.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Static helpers shared by the activity, the fragments and the DAO.
 */
public class VLUtils {

    /**
     * Reads resId in the locale lang through a separate configuration context, so the
     * configuration of ctx itself, and with it the language shown, stays as it is.
     */
    public static String getStringWithSpecificLocale(Context ctx, String lang, int resId) {
        // The copy is what gets the new locale, so the configuration object of ctx is left
        // untouched; with lang "en", only the derived context below reads English strings.
        Configuration conf = new Configuration(ctx.getResources().getConfiguration());
        conf.setLocale(new Locale(lang));
        return ctx.createConfigurationContext(conf).getResources().getString(resId);
    }

    /**
     * Hides the soft keyboard of the activity's window, from the focused view or, when nothing has
     * focus, from the decor view.
     */
    public static void KbdDismiss(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies this window's token, so
        // hideSoftInputFromWindow always gets a token to work with.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The id of the drawable with this name, or 0 when no drawable has that name.
     */
    public static int getDrawableResIdFromName(String name) {
        try {
            // R.drawable holds one static int field per drawable, so getInt(null) reads it without
            // an instance. Any failure, such as an unknown or null name, lands in the catch, and 0
            // is never a valid resource id.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The whole raw resource as UTF-8 text. A read failure is rethrown as IOError.
     */
    public static String loadStringFromRawResource(Resources res, int rawResId) {
        try (InputStream in = res.openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole resource is buffered before decoding, so a multi-byte character split
            // across two 8192-byte reads is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    /**
     * Copies the asset byte for byte to the absolute path. A copy failure is rethrown as IOError.
     */
    public static void CopyAssetsFileToFile(Context ctx, String assetName, String destPath) {
        // FileOutputStream creates the file or truncates an existing one, so the copy replaces
        // whatever was at destPath; a missing parent folder fails here and comes out as IOError.
        try (InputStream in = ctx.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8192-byte chunks until read returns -1 at end of stream; closing both streams
        // is left to the callers.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }
}
