/*
 * Shows files and folders in a RecyclerView, either as text rows (ViewType 1) or as square cards
 * with image thumbnails (any other ViewType). The caller supplies the list through setFiles and a
 * click listener through setOnFileClickListener. Each bind stores the entry's File in the item
 * view's tag, and the holder's click handler reads it back from there. In card mode, a file with
 * an image extension is first decoded once to check that it is readable. A DownloadImageTask then
 * decodes a rounded thumbnail off the main thread, and an unreadable file gets a broken-file icon
 * instead. identTypeFile resolves a MIME type from a file name on its own.
 */
package ru.ixbevex.Knock;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.ixbevex.Knock.MyFunction.IdentTypeFile;
import ru.ixbevex.Knock.MyFunction.ImageWork;
import ru.ixbevex.MyKnock;

public class FilesItemListAdapter extends RecyclerView.Adapter<FilesItemListAdapter.ViewHolder> {

    /**
     * Picks the layout: 1 inflates the plain row and any other value the image card. It is read
     * when a holder is created, so changing it later leaves existing holders in their old layout.
     */
    public int ViewType=2;
    private static final int TYPE_DIRECTORY = 0;
    private static final int TYPE_FILE = 1;

    private List<File> files = new ArrayList<>();
    private FilesItemListAdapter.OnFileClickListener onFileClickListener;
    /**
     * Side of an image card in pixels, reduced by 4: 400 gives a 396 by 396 card. Like ViewType,
     * it is read only in the holder's constructor.
     */
    public int width=400;
    IdentTypeFile identTypeFile = new IdentTypeFile();


    /**
     * The list is stored by reference, not copied, and the RecyclerView learns of a new or changed
     * list only through the adapter's notify calls.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    public void setOnFileClickListener(OnFileClickListener onFileClickListener) {
        this.onFileClickListener = onFileClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // The layout follows the ViewType field alone; the viewType argument from getItemViewType
        // is not consulted here.
        if(ViewType==1) {
            view = layoutInflater.inflate(R.layout.fragment_item_file, parent, false);
        }else{
            view = layoutInflater.inflate(R.layout.fragment_item_file_image, parent, false);
        }
        return new ViewHolder(view);
    }

    ImageWork imageWork=new ImageWork();

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        File file = files.get(position);
        holder.nameFl.setText(file.getName());
        holder.itemView.setTag(file);

        Drawable drawableType;
        if (!file.isDirectory()) {
            double size = file.length();
            // Bytes to megabytes: 1572864 bytes gives 1.5, which is printed with three decimals
            // before " Mb".
            size = size / 1024 / 1024;
            drawableType = MyKnock.getAppContext().getDrawable(R.drawable.filelist);
            long timestamp = file.lastModified();
            Date datefile = new Date(timestamp);
            // Day.month.year followed by 24-hour hours:minutes, in the device's default time zone.
            SimpleDateFormat fmtdatefile = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            String formatted = fmtdatefile.format(datefile);
            holder.infoFl.setText(String.format("%.3f", size) + " Mb | " + formatted + " | " + identTypeFile
                    .getTypeFile(file.getName()) + "");
        } else {
            drawableType = MyKnock.getAppContext().getDrawable(R.drawable.folder);
            // Folders show their path in place of the size, date and type line.
            holder.infoFl.setText(file.getPath());
        }
        holder.imageView.setImageDrawable(drawableType);
        // The icon is tagged with its file, so a thumbnail decoded for an earlier bind of this
        // holder is not shown on it.
        holder.imageView.setTag(file);

        boolean imageReadable=false;
        // Thumbnails are tried only in card mode, and only for non-folders whose path passes
        // ImageTrue. Other entries keep the generic icon set above.
        if (!file.isDirectory() && ViewType==2) {
            imageReadable=false;
            if (ImageTrue(file)) {
                imageReadable = true;
                // A path that passes the extension test but is not a regular file, such as one
                // that no longer exists, is marked unreadable and ends with the broken icon.
                if (file.isFile()) {
                    System.out.println("its file");
                    ////Вывод на экран структуры файла
                    System.out.println("image: " + file);
                } else {
                    System.out.println("no");
                    imageReadable = false;
                }
                // Decode once to check that the image is readable before loading a preview
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // decodeFile returns null for data it cannot decode, so getWidth then throws
                    // and the catch marks the file unreadable. A file that cannot be opened
                    // already fails on the FileInputStream above.
                    Bitmap mImageBitmap = BitmapFactory.decodeFile(file.getPath());
                    int myBitmapWidth = mImageBitmap.getWidth();
                    int myBitmapHeight  = mImageBitmap.getHeight();
                } catch (Exception ex) {
                    imageReadable=false;
                    Log.e(LOG_TAG,"[onBindViewHolder] ошибка чтения открытия размеров картинки ["+ex.getMessage()+"] file ["+file.getAbsolutePath()+"]");
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            imageReadable=false;
                            Log.e(LOG_TAG,"[onBindViewHolder] ошибка чтения картинки ["+e.getMessage()+"] file ["+file.getAbsolutePath()+"]");
                        }
                    }
                }
                if(imageReadable) {
                    // The thumbnail is decoded again on a background task. Its result is shown
                    // only while the holder still shows this file.
                    new DownloadImageTask(holder.imageView).execute(file.getPath());
                }else{
                    Drawable drawableBroken;
                    drawableBroken=MyKnock.getAppContext().getDrawable(R.drawable.broken_file);
                    holder.imageView.setImageDrawable(drawableBroken);
                }
            }
        }

    }

    /**
     * Case-sensitive suffix test on the whole path: photo.jpg passes, while photo.JPG and
     * photo.gif do not.
     */
    public boolean ImageTrue(File pathname) {
        if (pathname.getPath().endsWith(".jpg") || pathname.getPath().endsWith(".jpeg") ||
                pathname.getPath().endsWith(".bmp") || pathname.getPath().endsWith(".png")) {
            return true;
        }
        return false;
    }


    @Override
    public int getItemViewType(int position) {
        // Checked against the disk on every call: folders give 0 and everything else gives 1,
        // including paths that no longer exist.
        File file = files.get(position);
        if (file.isDirectory()) {
            return TYPE_DIRECTORY;
        } else {
            return TYPE_FILE;
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    final String LOG_TAG = "MyLogs [FilesItemListAdapter]";

    /**
     * Non-static, so each holder reads ViewType, width and onFileClickListener from its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameFl;
        private final TextView infoFl;
        ImageView imageView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameFl = itemView.findViewById(R.id.nameFiles);
            infoFl = itemView.findViewById(R.id.infoFiles);
            imageView=itemView.findViewById(R.id.fd_icon);
            if(ViewType==2) {
                ConstraintLayout fileCardPreview;
                fileCardPreview = itemView.findViewById(R.id.fileCardImage);
                ViewGroup.LayoutParams cardParams=fileCardPreview.getLayoutParams();
                cardParams.width=width-4;
                cardParams.height=width-4;
                fileCardPreview.setLayoutParams(cardParams);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is reset on every bind, so a click reports the file currently shown.
                    // With no listener set, the click is ignored.
                    File file = (File) v.getTag();
                    if (onFileClickListener != null) {
                        onFileClickListener.onFileClick(file);
                    }
                }
            });
        }
    }

    /**
     * Resolves a MIME type in up to three steps: Files.probeContentType on API 26 and up, then
     * MimeTypeMap with the lower-cased extension, then a made-up type built from the name.
     */
    public String identTypeFile(String fileName){
        String fileType = "Undetermined";
        File fileToIdentify=new File(fileName);
        try {
            // Below API 26, fileType keeps "Undetermined". That value is not null, so the fallback
            // below is skipped and "Undetermined" is returned.
            if (Build.VERSION.SDK_INT >= 26)
                fileType = Files.probeContentType(Paths.get(fileToIdentify.getPath()));
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            // Fallback only when probing gave null. An unknown notes.abc becomes application/abc,
            // and a name containing .voice whose extension has no mapped type becomes audio/voice.
            if(fileType==null && extension!=null) {

                fileType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                if (fileType==null) {
                    if (fileName.contains(".voice")){
                        fileType="audio/voice";
                    }
                    else {
                        fileType = "application/" + extension;
                    }
                }
            }
        } catch (IOException ioException){
            // An IOException from probing is only logged, and the value reached so far is
            // returned.
            Log.e(LOG_TAG,"ERROR: Unable to determine file type for " + fileName
                    + " due to exception " + ioException);
        }
        return fileType;
    }

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        /**
         * Captured in the constructor, so the task must be created after the view's tag has been
         * set to the file being bound.
         */
        Object fileShown;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            this.fileShown = bmImage.getTag();
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // Decoding and rounding both run on the background thread; a null from decodeFile is
            // handed to getRoundedFileImage unchanged.
            Bitmap mImageBitmap = BitmapFactory.decodeFile(urldisplay);
            return imageWork.getRoundedFileImage(mImageBitmap);
        }

        protected void onPostExecute(Bitmap result) {
            if (fileShown.equals(bmImage.getTag()))
                bmImage.setImageBitmap(result);
        }
    }
}
