/*
 * Collects helpers the screens share: JSON through one static Gson, dialog sizing, share boards,
 * bitmap scaling, encoding and saving, gzip unpacking, list child lookup, Uri paths and toasts.
 * The only shared mutable state is lastClickTime, which every caller of isFastDoubleClick reads
 * and updates. showRefusal pairs with HttpTools.refusal to turn a server answer into a toast.
 */
package com.yt.mianzhuang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPInputStream;

/**
 * 各界面共用的小工具。
 */
public class MianzhuangAppUtils {

    private static Gson gson = new Gson();
    private static long lastClickTime;

    /** 毫秒时间戳转成 yyyy-MM-dd */
    public static String stampToDate(long time) {
        // The long is passed on as its decimal string; the formatting itself is done by DateUtils.
        return DateUtils.getDateStringFromTime(String.valueOf(time));
    }

    /** 显示对话框，宽度为屏幕的八成 */
    public static void displayDialog(Dialog dialog) {
        // The width is set after show(), on the shown window's attributes. A 1080-pixel-wide
        // screen gives a width of 864.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    /** 最多两位小数 */
    public static String formatData(double data) {
        // Trailing zeros are dropped: 3.14159 gives "3.14" and 2.0 gives "2".
        return new DecimalFormat("0.##").format(data);
    }

    public static String toGson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromGson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromGson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    /** 距上次点击不到 time 毫秒 */
    public static boolean isFastDoubleClick(int time) {
        // Only an accepted click moves lastClickTime, which all callers share. With time 500: a
        // click at 1000 is accepted, one at 1300 is refused and leaves the stamp at 1000, and one
        // at 1600 is accepted again. The very first call compares against 0, so it is accepted.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < time) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** 分享一个批次 */
    public static void postShare(Activity activity, String batchNo, ImageView icon, String type) {
        String title = activity.getString(R.string.yt_share_title_batch, batchNo);
        showShareBoard(activity, new CustomShareBoard(activity, title,
                activity.getString(R.string.yt_share_content_batch), title, batchNo, icon, type));
    }

    /** 分享收藏的批次，batchNos 以逗号分隔 */
    public static void postShareForCollection(Activity activity, String batchNos, ImageView icon, String type) {
        String title = activity.getString(R.string.yt_share_title_favor);
        showShareBoard(activity, new CustomShareBoard(activity, title,
                activity.getString(R.string.yt_share_content_batch), title, batchNos, icon, type));
    }

    /** 分享自己的一个批次 */
    public static void postShareFoMyBatch(Activity activity, String partyName, String batchNo, ImageView icon,
                                          String type) {
        showShareBoard(activity, new CustomShareBoard(activity,
                activity.getString(R.string.yt_mybatchshare_title_singlebatch, partyName),
                activity.getString(R.string.yt_share_content_batch),
                activity.getString(R.string.yt_mybatchshare_circleTitle_singlebatch, partyName), batchNo, icon, type));
    }

    /** 分享一个链接 */
    public static void postShareLink2(Activity activity, String title, String text, String url, boolean isQuotation) {
        showShareBoard(activity, new CustomShareBoard(activity, title, text, url, isQuotation));
    }

    /**
     * Every share method ends here, pinning the board to the bottom of the window's decor view.
     */
    private static void showShareBoard(Activity activity, CustomShareBoard shareBoard) {
        shareBoard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** 按比例缩小读入，长边不超过 1280 */
    public static Bitmap middleImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size into options; the second decodes with the
        // chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side divided by it is at most 1280. For
        // 4000×3000 it goes 1, 2, 4, giving about 1000×750. If the size cannot be read, outWidth
        // and outHeight are -1, the loop does not run, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1280) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG at quality 90, both for Base64 and for saved files.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** 不换行的 Base64，可直接放进 javascript 字符串 */
    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(Bitmap2Bytes(bitmap), Base64.NO_WRAP);
    }

    /** 把整个 view 画成图片存到相册 */
    public static void viewSaveToImage(Activity activity, View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // yet still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveImageToGallery(activity, bitmap);
        Toast.makeText(activity, "保存图片成功！", Toast.LENGTH_SHORT).show();
    }

    /** 存到 mianzhuang/images 并通知相册 */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "mianzhuang/images");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Bitmap2Bytes(bitmap));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On a write error the method returns before the broadcast, so the media scanner is
            // told only about a file that was written.
            return;
        }
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so the gallery
        // lists it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** 解开 CustomHttpClient.getFromWebByHttpClientGzip 取回的 gzip 内容 */
    public static String uncompress(String str) throws Exception {
        // ISO-8859-1 maps each character 0–255 back to one byte. This undoes the ISO-8859-1
        // decoding in CustomHttpClient.send, so the gzip bytes come back unchanged.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(str.getBytes("ISO-8859-1")));
        return InputStreamTools.covert2String(in);
    }

    /**
     * pos is an adapter position. With the first visible position 3 and 5 children, positions 3..7
     * map to children 0..4, so pos 5 is child 2.
     */
    public static View getViewByPosition(int pos, AbsListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With no children, the last position is the first minus one, so every pos falls outside
        // the range and goes to the adapter.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            if (listView.getAdapter() == null) {
                return null;
            }
            // This view is not attached to the list; changes to it are not shown on screen.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /** Uri 对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        // file: Uris carry the path themselves. Others are looked up in MediaStore's DATA column,
        // giving null when the query returns no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** For a change that the server did not confirm (see HttpTools.refusal): shows why, and answers true. */
    public static boolean showRefusal(Context context, String answer) {
        String refusal = HttpTools.refusal(answer);
        if (refusal != null) {
            // An empty refusal means there is no usable message, so the generic network error text
            // is shown. An answer of "not json" shows that text and returns true; {"result":1}
            // shows nothing and returns false.
            Toast.makeText(context, refusal.isEmpty() ? context.getString(R.string.yt_exception_networkexception) : refusal,
                    Toast.LENGTH_SHORT).show();
        }
        return refusal != null;
    }

    public static void showToast(Toast toast, Context context, String text) {
        // A toast passed in is reused with the new text instead of a second one being created.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
