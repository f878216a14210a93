/*
 * Static helpers shared by the screens: toasts and dialogs, network and keyboard checks,
 * formatting of times, sizes and amounts, file work, component switching, upload settings and the
 * calculator. The only shared state is loadingDialog, set by showProgressDialog and read by
 * dismissDialog(Activity). format and uploadConfiguration both read the safepic.host property, so
 * addresses built from HOSTS and the upload zone move together.
 */
package com.calrivio.safepic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calrivio.safepic.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URI;
import java.util.UUID;

public class AppUtil {
    /** The hosts the code names; the JVM property safepic.host points them at another server. */
    private static final String[] HOSTS = {"https://server.example", "https://route.app.example",
            "https://app.example", "http://app.example", "http://jsjcc3.app.example", "http://upload.app.example"};

    /**
     * The last dialog showProgressDialog showed; a later one replaces it, so
     * dismissDialog(Activity) can only reach the newest.
     */
    private static Dialog loadingDialog;

    /** Points an address at the host the setting names (the only place it is read). */
    public static String format(String url) {
        String host = System.getProperty("safepic.host");
        // Without the property, or for a null address, the address comes back unchanged.
        if (url == null || host == null) return url;
        for (String named : HOSTS) {
            // The '/' or whole-string match stops a host from matching a longer one that only
            // begins with it; the matched prefix is swapped for the property value and the path
            // kept, so a HOSTS entry plus /help.html becomes the property value plus /help.html.
            if (url.startsWith(named + "/") || url.equals(named)) return host + url.substring(named.length());
        }
        return url;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showNetworkUnavailable(Context context) {
        showToast(context, R.string.network_unavailable);
    }

    public static Dialog showLoadingDialog(Context context) {
        return showProgressDialog(context, context.getString(R.string.loading), false);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The owner is what dismissDialog(Activity) compares, so a dialog shown from a
        // non-activity context is never closed that way.
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Dismisses the loading dialog last shown over this activity, if any. */
    public static void dismissDialog(Activity activity) {
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == activity) dismissDialog(loadingDialog);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Seconds as m:ss, e.g. 65 gives 1:05. */
    public static String formatTime(int seconds) {
        // Minutes are not capped at 59, so 3725 gives 62:05.
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as hh:mm:ss, e.g. 3725 gives 01:02:05. */
    public static String formatDuration(int seconds) {
        // Hours are not wrapped: 360000 gives 100:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Bytes as B, KB, MB or GB with two decimals above bytes, e.g. 1536 gives 1.50KB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Stops at GB however large: 2^40 bytes gives 1024.00GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Formatted in the device's default locale, so the decimal mark can be a comma.
        return String.format("%.2f%s", value, units[unit]);
    }

    /** A whole number of the smallest currency unit, e.g. 1990.0000001 gives "1990". */
    public static String formatAmount(double amount) {
        return String.valueOf(Math.round(amount));
    }

    public static boolean copyFile(String from, String to) {
        // Both streams close on every path; any read or write failure is printed and reported as
        // false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes what is inside dir, keeping dir itself. */
    public static void deleteFiles(File dir, Context context) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // A folder's contents go first, since File.delete fails on a folder that still holds
            // anything.
            if (child.isDirectory()) deleteFiles(child, context);
            child.delete();
        }
    }

    public static void enableComponent(Context context, ComponentName component) {
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableComponent(Context context, ComponentName component) {
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Stands for the cloud storage's upload host, only so that the host setting can point uploads at its host. */
    public static final String UPLOAD_HOST = "http://upload.app.example";

    /** Upload settings: the SDK's own zone, or with the host setting given, its host as the storage zone. */
    public static Configuration.Builder uploadConfiguration() {
        // With no host property, format returns the same string, and the SDK keeps its own zone.
        if (format(UPLOAD_HOST).equals(UPLOAD_HOST)) return new Configuration.Builder();
        URI host = URI.create(format(UPLOAD_HOST));
        // The authority (host and any port) becomes the fixed upload host, and https is used only
        // when the property's scheme says so.
        return new Configuration.Builder().zone(new FixedZone(new String[]{host.getAuthority()}))
                .useHttps("https".equals(host.getScheme()));
    }

    /** A fresh storage key for an upload. */
    public static String generateKey() {
        // A random UUID without its four dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The value of a calculator expression such as "12+3×4÷2-1" (× and ÷ before + and -), up to
     * twelve significant digits without a trailing zero; division by zero or a malformed number gives
     * the error text.
     */
    public static String calcResult(Context context, String expression) {
        String[] result = calc(expression);
        // calcResult and calcResultSuffix each evaluate the expression anew, so a caller shows one
        // value by passing both the same string.
        return result == null ? context.getString(R.string.calc_error) : result[0];
    }

    /** The power of ten that goes after calcResult when the value is too long to show, e.g. "e15", else "". */
    public static String calcResultSuffix(Context context, String expression) {
        String[] result = calc(expression);
        return result == null ? "" : result[1];
    }

    /** The shown digits and the power of ten after them, or null for an error. */
    private static String[] calc(String expression) {
        BigDecimal value = evaluate(expression);
        if (value == null) return null;
        // Twelve significant digits, then trailing zeros dropped: 2.50000000000 becomes 2.5, and
        // 1E+15 stays 1E+15.
        BigDecimal rounded = value.round(new MathContext(12)).stripTrailingZeros();
        // The power of ten of the leading digit: 1234.5 has precision 5 and scale 1, giving 3;
        // 1E+15 has precision 1 and scale -15, giving 15.
        int exponent = rounded.precision() - rounded.scale() - 1;
        // Powers from -6 to 11 are shown in full, e.g. 0.000001 stays as it is.
        if (exponent < 12 && exponent >= -6) return new String[]{rounded.toPlainString(), ""};
        // Otherwise the digits are shifted to one before the point: 1E+15 gives "1" with "e15",
        // and 1.5E-7 gives "1.5" with "e-7".
        return new String[]{rounded.movePointLeft(exponent).toPlainString(), "e" + exponent};
    }

    /**
     * Reads numbers and operators left to right in one pass: sum holds the finished +/- terms,
     * term the running ×/÷ product, addOp the sign term will join sum with, and mulOp how the next
     * number joins term. For 12+3×4÷2-1, sum becomes 12, term goes 3, 12, 6, sum is 18 at the '-',
     * and 1 is subtracted at the end for 17.
     */
    private static BigDecimal evaluate(String expression) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal term = null;
        char addOp = '+';
        char mulOp = ' ';
        int i = 0;
        // Spaces are dropped; an empty expression leaves the loop unrun and gives 0.
        String text = expression.replace(" ", "");
        while (i < text.length()) {
            int start = i;
            // A '-' at the start or right after an operator is the number's sign, so 5×-2 reads
            // -2.
            if (text.charAt(i) == '-' && (i == 0 || "+-×÷".indexOf(text.charAt(i - 1)) >= 0)) i++;
            while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
            BigDecimal number;
            try {
                // An operator with no digits before it, e.g. a leading ×, gives an empty substring
                // and so null.
                number = new BigDecimal(text.substring(start, i));
            } catch (NumberFormatException e) {
                return null; // "." alone or "1..2"
            }
            if (term == null) {
                term = number;
            } else if (mulOp == '×') {
                term = term.multiply(number);
            } else {
                if (number.signum() == 0) return null;
                // Sixteen significant digits, so 1÷3 ends and calc then rounds it to twelve.
                term = term.divide(number, MathContext.DECIMAL64);
            }
            // The end of the text acts as a closing operator, adding the last term to sum.
            char op = i < text.length() ? text.charAt(i++) : '=';
            if (op == '×' || op == '÷') {
                mulOp = op;
            } else {
                // A + or - closes the term: it joins sum with the previous sign, and the new sign
                // waits for the next term.
                sum = addOp == '+' ? sum.add(term) : sum.subtract(term);
                term = null;
                addOp = op;
            }
        }
        return sum;
    }
}
