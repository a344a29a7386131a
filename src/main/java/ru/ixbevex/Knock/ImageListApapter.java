/*
 * Lists the files attached to one chat message, from two parallel lists of paths and display
 * names. Paths with an image extension get the image layout and are decoded, scaled to the display
 * size and rounded on the main thread during binding. Other paths get the file layout, which shows
 * their name. Tapping the name of an existing file asks the system to open it through the app's
 * FileProvider uri. Tapping an image opens ImageViewActivity with the path and the message's date,
 * time and text.
 */
package ru.ixbevex.Knock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import ru.ixbevex.Knock.MyFunction.ImageWork;
import ru.ixbevex.MyKnock;

public class ImageListApapter extends RecyclerView.Adapter<ImageListApapter.ViewHolder> {

    /**
     * Date, time and text of the message these files belong to. They are only passed on as extras
     * to ImageViewActivity.
     */
    String dateMessage="0";
    String timeMessage="0";
    String textMessage="";

    /**
     * Parallel lists: entry i of dataNameFile is the name for the path at entry i of dataFile. The
     * count comes from dataFile, and every bind reads dataNameFile at the same position, so it
     * must be at least as long.
     */
    private List<String> dataFile;
    private List<String> dataNameFile;
    /**
     * Display size handed to getRoundedCornerBitmapInChat. The constructor always overwrites these
     * 400 defaults.
     */
    private int widthD=400;
    private int heigthD=400;
    final String LOG_TAG="MyLogs [ImageListApapter]";
    private Context mContext;
    private static final int VIEW_TYPE_MESSAGE_IMAGE = 0;
    private static final int VIEW_TYPE_MESSAGE_FILE = 1;

    public ImageListApapter(List<String> data, List<String> nameFile, int widthDisplay, int heigthDisplay, Context context, String dateMessageChat, String timeMessageChat, String textMessageChat) {
        this.dataFile = data;
        this.dataNameFile = nameFile;
        this.widthD=widthDisplay;
        this.heigthD=heigthDisplay;
        this.mContext=context;
        this.dateMessage=dateMessageChat;
        this.timeMessage=timeMessageChat;
        this.textMessage=textMessageChat;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView textView;
        /**
         * Absolute path of the bound file, set only when that file exists; the toast in onClick
         * shows it.
         */
        private String fileOpenPath;
        private ImageView imageView;
        private ProgressBar prBar;

        public ViewHolder (View view ){
            super(view);
            textView = view.findViewById(R.id.textMessage);
            imageView = view.findViewById(R.id.imageLoadMessage);
            prBar=view.findViewById(R.id.progressImageLoad);
        }

        public void onClick(View view){
            Toast.makeText(view.getContext(), " file : " + fileOpenPath, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the path's extension alone, without checking that the file exists. A
        // missing photo.jpg still gets the image layout and then the broken icon.
        File tpFile = new File(dataFile.get(position));
        if(ImageTrue(tpFile)) {
            return VIEW_TYPE_MESSAGE_IMAGE;
        }else{
            return VIEW_TYPE_MESSAGE_FILE;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowItem=null;
        // getItemViewType returns only these two values, so rowItem is always set before the
        // holder is built.
        if(viewType==VIEW_TYPE_MESSAGE_IMAGE) {
            rowItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_list, parent, false);
        }
        if(viewType==VIEW_TYPE_MESSAGE_FILE){
            rowItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_list, parent, false);
        }
        return new ViewHolder(rowItem);
    }


    ImageWork imageWork =new ImageWork();

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        File file = new File(dataFile.get(position));
        if(file.exists()) {
            holder.textView.setText(dataNameFile.get(position));
        }
        // In image rows, a decoded picture replaces the name, which is hidden. A missing image
        // shows the broken icon and keeps the name visible.
        if(holder.getItemViewType()==VIEW_TYPE_MESSAGE_IMAGE) {
            holder.imageView.setVisibility(View.VISIBLE);
            if (file.exists()) {
                holder.prBar.setVisibility(View.VISIBLE);
                Bitmap new_bitmap=null;
                boolean fail=false;

                // decodeFile returns null for data it cannot decode. Otherwise the bitmap is
                // scaled to widthD by heigthD and rounded by getRoundedCornerBitmapInChat.
                new_bitmap = BitmapFactory.decodeFile(file.getPath());
                try {
                    new_bitmap=imageWork.getRoundedCornerBitmapInChat(new_bitmap,widthD, heigthD);
                }catch (Exception ex){
                    Log.e(LOG_TAG,"[onBindViewHolder] getRoundedCornerBitmapInChat error["+ex.getMessage()+"]");
                    Drawable imageBroken = MyKnock.getAppContext().getDrawable(R.drawable.broken_file);
                    holder.imageView.setImageDrawable(imageBroken);
                    // fail keeps the broken icon from being replaced by the bitmap below when
                    // scaling throws.
                    fail=true;
                }
                if (!fail) {
                    holder.imageView.setImageBitmap(new_bitmap);
                }
                holder.prBar.setVisibility(View.INVISIBLE);
                holder.textView.setVisibility(View.GONE);
            }else{
                holder.imageView.setImageResource(R.drawable.broken_file);
                holder.textView.setVisibility(View.VISIBLE);
                holder.prBar.setVisibility(View.INVISIBLE);
            }
        }
        if(file.exists()) {
            holder.fileOpenPath = file.getAbsolutePath();
        }

        if(file.exists()) {
            // The try covers only registering the listener; the click body runs later, outside it.
            try {
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Extension after the last dot: /sdcard/Download/report.pdf gives pdf,
                        // which MimeTypeMap maps to application/pdf. With no dot, ext stays *.
                        int dotposition = file.getAbsolutePath().lastIndexOf(".");
                        String ext = "*";
                        if (dotposition > 0) {
                            ext = file.getPath().substring(dotposition + 1, file.getAbsolutePath().length());
                        }
                        Log.d(LOG_TAG, "[onBindViewHolder][textView] ext [" + ext + "]");
                        String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        Intent openIntent = new Intent();

                        openIntent.setAction(Intent.ACTION_VIEW);

                        // The authority is the package name plus .provider and must match the
                        // FileProvider declared for the app. getUriForFile throws
                        // IllegalArgumentException for a file outside the provider's configured
                        // paths.
                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The grants let whichever app receives the intent read and write the
                        // content uri.
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Log.d(LOG_TAG, "[onBindViewHolder][textView] mimetype [" + mimetype + "] path [" + Uri.parse(file.getAbsolutePath()) + "]");
                        // The viewer is looked up by the file's uri and type, so they are set first.
                        openIntent.setDataAndType(uri, mimetype);
                        // resolveActivity returns null when no installed app handles this uri and
                        // type.
                        if (openIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            mContext.startActivity(openIntent);
                            Log.d(LOG_TAG, "[onBindViewHolder][textView] mimetype [" + mimetype + "]");
                        } else {
                            // No viewer for the type: the file is offered to an image viewer, through
                            // the same content uri, and nothing opens when there is none.
                            openIntent.setDataAndType(uri, "image/*");
                            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Log.d(LOG_TAG, "[onBindViewHolder][textView] mimetype [" + mimetype + "]");
                            try {
                                mContext.startActivity(openIntent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(LOG_TAG, "[onBindViewHolder][textView] нет приложения для файла [" + file.getAbsolutePath() + "]");
                            }
                        }
                    }
                });
            }catch (Exception ex){
                Log.e(LOG_TAG, "[onBindViewHolder][textView] error1 ["+ex.getMessage()+"]");
            }

            try {
                // Only image rows react to a tap on the picture; on file rows the image view's
                // listener is not set here.
                if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_IMAGE) {
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int dotposition = file.getAbsolutePath().lastIndexOf(".");
                            String ext = "*";
                            if (dotposition > 0) {
                                ext = file.getPath().substring(dotposition + 1, file.getAbsolutePath().length());
                            }
                            Log.d(LOG_TAG, "[onBindViewHolder][imageView] ext [" + ext + "]");
                            String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                            Log.d(LOG_TAG, "[onBindViewHolder][imageView] mimetype [" + mimetype + "] path [" + Uri.parse(file.getAbsolutePath()) + "]");
                            Intent imageViewerActivity = new Intent(mContext, ImageViewActivity.class);
                            // NEW_TASK allows the start from a non-activity context. CLEAR_TOP
                            // with SINGLE_TOP reuses an ImageViewActivity already on top of the
                            // task instead of stacking another one.
                            imageViewerActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            imageViewerActivity.putExtra("PathFileImage", file.getAbsolutePath());
                            imageViewerActivity.putExtra("DateFileSend", dateMessage);
                            imageViewerActivity.putExtra("TimeFileSend", timeMessage);
                            imageViewerActivity.putExtra("textFileSend", textMessage);
                            mContext.startActivity(imageViewerActivity);
                        }
                    });
                }
            }catch (Exception ex){
                Log.e(LOG_TAG, "[onBindViewHolder][imageView] error2 ["+ex.getMessage()+"]");
            }


        } else {
            // A missing file opens nothing: a recycled holder drops the listeners of the file it
            // showed before.
            holder.textView.setOnClickListener(null);
            if (holder.imageView != null) holder.imageView.setOnClickListener(null);
        }

        Log.d(LOG_TAG, "[onBindViewHolder] ["+String.valueOf(holder.getItemViewType())+"] FileName ["+dataNameFile.get(position)+"] файла ["+file.getAbsolutePath()+"]");

    }

    @Override
    public int getItemCount() {
        return dataFile.size();
    }


    /**
     * Same case-sensitive suffix test as in FilesItemListAdapter: photo.png counts as an image,
     * while photo.PNG does not.
     */
    public boolean ImageTrue(File pathname) {
        if (pathname.getPath().endsWith(".jpg") || pathname.getPath().endsWith(".jpeg") ||
                pathname.getPath().endsWith(".bmp") || pathname.getPath().endsWith(".png")) {
            return true;
        }
        return false;
    }

    /**
     * Decodes, scales and rounds one chat image off the main thread using the adapter's widthD and
     * heigthD, then hides the given progress bar and shows the result.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar progressBar;


        public DownloadImageTask(ImageView bmImage, ProgressBar prBar) {
            this.bmImage = bmImage;
            this.progressBar=prBar;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap new_bitmap = BitmapFactory.decodeFile(urldisplay);
            return imageWork.getRoundedCornerBitmapInChat(new_bitmap, widthD, heigthD);
        }

        protected void onPostExecute(Bitmap result) {
            progressBar.setVisibility(View.INVISIBLE);
            bmImage.setImageBitmap(result);
        }
    }

}
