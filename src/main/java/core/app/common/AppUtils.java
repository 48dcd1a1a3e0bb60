package core.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.dialog.DialogClickListener;
import app.recorder.ui.callback.DialogCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import vn.caltanex.screenrecorder.R;

public class AppUtils {

    /**
     * Tells the user where a photo or a recording was saved.
     */
    public static void notifyFileSaved(Context context, String path) {
        Toast.makeText(context, context.getString(R.string.text_file_saved, path), Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Activity activity, String message, boolean longDuration) {
        Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Asks the user to confirm: OK runs the callback's onConfirm, Cancel its onCancel.
     */
    public static void showConfirmDialog(Context context, String message, DialogCallback callback) {
        DialogClickListener listener = new DialogClickListener(callback);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * The folder's files whose MIME type starts with the given type ("image" or "video"), empty
     * when the folder is missing.
     */
    public static ArrayList<File> listFiles(File dir, String type) {
        ArrayList<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            for (File file : all) {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
                if (file.isFile() && mimeType != null && mimeType.startsWith(type)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * A size in bytes for people, such as "1.5 MB".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Opens the given store URL prefix followed by this app's package name.
     */
    public static void openStorePage(Activity activity, String urlPrefix) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + activity.getPackageName())));
    }
}
