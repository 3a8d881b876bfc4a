// Stand-in for multi-image-selector's MultiImageSelectorActivity, the device's photo picker: there
// is no user to pick on a desktop JVM. It picks the newest images of a folder (setImageFolder(), or
// the DCIM folder) up to the requested count and returns their paths as "select_result"; with no
// image to pick it returns RESULT_CANCELED, as a user who backs out.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_SINGLE = 0;

    private static String imageFolder;

    /** The folder whose images the picker offers; null for the device's DCIM folder. */
    public static void setImageFolder(String folderPath) {
        imageFolder = folderPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        if (getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE) {
            maxCount = 1;
        }
        File folder = imageFolder != null
                ? new File(imageFolder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] files = folder.listFiles();
        ArrayList<String> selected = new ArrayList<String>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (selected.size() < maxCount && file.isFile() && isImage(file.getName())) {
                    selected.add(file.getAbsolutePath());
                }
            }
        }
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, selected);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }
}
