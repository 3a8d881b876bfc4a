/*
 * Shows gallery entries in a grid, followed by an add-picture tile whenever there are fewer than
 * ten entries, with every cell sized from the screen width. Excel entries show a fixed icon and
 * the file size and open in an external spreadsheet viewer. Other entries load the image file
 * asynchronously, get their size from a background task, open in an image viewer and offer a
 * delete button that passes the path to DeleteListener. The clickable flag gates all of these
 * taps, and addNewImages and removeImage change the shared list and refresh the grid.
 */
package com.yt.mianzhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.GalleryImageEntity;
import com.yt.mianzhuang.utils.FileSizeUtil;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.Options;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "ViewHolder"})
public class GalleryAdapter extends BaseAdapter {
    // The constructor replaces this with the caller's list, so addNewImages and removeImage change
    // the caller's list too.
    List<GalleryImageEntity> galleries =new ArrayList<>();
    LayoutInflater inflater;
    Activity cxt;
    DeleteListener listener;
    ImageLoader imageLoader;
    DisplayImageOptions options ;
    // When false, the open and delete taps return without doing anything; set through
    // setItemClikable.
    private boolean clickable = true;
     private WindowManager wm;
    public GalleryAdapter(Activity context,
                          List<GalleryImageEntity> galleries,
                          DeleteListener listener) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cxt = context;
        this.galleries=galleries;
        this.listener=listener;
        imageLoader = ImageLoader.getInstance();
        options = Options.getBigListActOptions();
         wm = context.getWindowManager();
    }

    @Override
    public int getCount() {
        // Adds one position for the add tile while there are fewer than ten entries: 3 entries
        // give 4 cells, while 10 entries give 10.
        return  galleries.size() < 10?galleries.size()+1:galleries.size();
    }

    @Override
    public Object getItem(int position) {
		return galleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClikable(boolean clikable) {
        this.clickable = clikable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position just after the last entry is the add-picture tile, which gets no entity and
        // no listeners here.
        if(galleries.size() <10 && position == galleries.size()){
            View view = inflater.inflate(R.layout.item_gallery_addpic, null);

            // Cells are half the screen width less 18 wide and three fifths of the width tall,
            // e.g. a 1080 px wide screen gives 522 by 648.
            android.widget.AbsListView.LayoutParams param = new AbsListView.LayoutParams((wm.getDefaultDisplay().getWidth()/2)-18, wm.getDefaultDisplay().getWidth()*3/5);
            view.setLayoutParams(param);
            return view;
        }else{
            final GalleryImageEntity entity = galleries.get(position);
             View view = inflater.inflate(R.layout.gallery_image_item, null);
            // 计算item的宽度
            android.widget.AbsListView.LayoutParams param = new AbsListView.LayoutParams((wm.getDefaultDisplay().getWidth()/2)-18, wm.getDefaultDisplay().getWidth()*3/5);
            view.setLayoutParams(param);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.act_add_gallery_icon);
            viewHolder.deleteIcon = (TextView)view.findViewById(R.id.deleteIcon);
            viewHolder.picSizeTxt = (TextView)view.findViewById(R.id.picSizeTxt);
            // The holder is stored under a layout key, and each call inflates a new cell.
            view.setTag(R.layout.gallery_image_item,viewHolder);
            TextView picSizeTxt = viewHolder.picSizeTxt;
             // Excel entries hide the delete button and show a size computed from the file path.
             if(entity.getImageType().equals("excel")){
                 viewHolder.image.setImageResource(R.drawable.icon_excel_2);
                 viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
                 viewHolder.deleteIcon.setVisibility(View.GONE);
                 viewHolder.picSizeTxt.setText(FileSizeUtil.getAutoFileOrFilesSize(entity.getPath()));
                 viewHolder.image.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(clickable==false){
                             return ;
                         }
                         Intent intent = new Intent(Intent.ACTION_VIEW);
                         intent.setDataAndType(Uri.parse("file://" + entity.getPath()), "application/vnd.ms-excel");
                         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         cxt.startActivity(intent);
                     }
                 });
             } else {
                 viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
                 if(!galleries.get(position).getIsHack()){
                     // Loads the image from the local path; when loading completes, the bitmap is
                     // kept on the entity and its size is computed on a background thread into
                     // picSizeTxt.
                     imageLoader.displayImage("file://" + entity.getPath(), viewHolder.image, options, new ImageLoadingListener() {
                         @Override
                         public void onLoadingStarted(String s, View view) {
                         }

                         @Override
                         public void onLoadingFailed(String s, View view, FailReason failReason) {
                         }

                         @Override
                         public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                             ImageView iv = (ImageView) view;
                             iv.setImageBitmap(bitmap);
                             entity.setBitmap(bitmap);
                             new FetchFileSizeTask().execute(picSizeTxt,bitmap);
                         }

                         @Override
                         public void onLoadingCancelled(String s, View view) {
                         }
                     });
                     viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                 }

                 // Placeholder entries, marked by getIsHack, show the add-photo drawable and no
                 // delete button.
                 if(entity.getIsHack()){
                     viewHolder.image.setImageResource(R.drawable.yue_post_addphoto_btm);
                     viewHolder.deleteIcon.setVisibility(View.GONE);
                 } else {
                     viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                 }
                 viewHolder.image.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(clickable==false){
                             return ;
                         }
                         Intent intent = new Intent();
                         intent.setAction(Intent.ACTION_VIEW);
                         intent.setDataAndType(Uri.parse("file://" + entity.getPath()), "image/*");
                         cxt.startActivity(intent);
                     }
                 });

                 viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(clickable==false){
                             return ;
                         }
                         listener.delete(entity.getPath());
                     }
                 });
             }


            return view;
        }
    }

    // Replaces everything except a leading excel entry: [excel, a, b] plus [c] becomes [excel, c],
    // while [a, b] plus [c] becomes [c].
    public void addNewImages(List<GalleryImageEntity> bitmaps) {
         if(!galleries.isEmpty()){
            GalleryImageEntity galleryImageEntity = galleries.get(0);
            // 只保留开头的excel条目
            galleries.clear();
            if(galleryImageEntity.getImageType().equals("excel")){
                galleries.add(0,galleryImageEntity);
            }
        }
        galleries.addAll(bitmaps);
        this.notifyDataSetChanged();
     }
    
    // Removes by list position; grid positions match list positions because the add tile always
    // comes last.
    public void removeImage(int position) {
    	galleries.remove(position);
        this.notifyDataSetChanged();
    }

    public static interface DeleteListener {
        public void delete(String path);
    }
    public static class ViewHolder{
        ImageView image;
        public TextView deleteIcon ;
        TextView picSizeTxt;
    }

    public List<GalleryImageEntity> getGalleries() {
        return galleries;
    }

    // Swaps the list without calling notifyDataSetChanged, so callers must refresh the grid
    // themselves.
    public void setGalleries(List<GalleryImageEntity> galleries) {
        this.galleries = galleries;
    }

    // Computes the size on a background thread and writes it to the TextView on the main thread;
    // the view is captured in doInBackground so that onPostExecute can reach it.
    final class FetchFileSizeTask extends AsyncTask<Object, Void, String> {
        TextView targetView;
        @Override
        protected String doInBackground(Object... strings) {
            targetView = (TextView)strings[0];
            Bitmap bm = (Bitmap) strings[1];
            // The size is the length of the byte array that MianzhuangAppUtils.Bitmap2Bytes
            // returns for the loaded bitmap, formatted by FileSizeUtil.
            String fileSize = FileSizeUtil.FormetFileSize(MianzhuangAppUtils.Bitmap2Bytes(bm).length);
            return fileSize;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(targetView!=null){
                targetView.setText(s);
            }

        }
    }

}
