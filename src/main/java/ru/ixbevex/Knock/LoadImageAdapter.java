/*
 * Shows a scrolling list of images in which each row downloads a thumbnail and a full image from
 * two parallel URL lists into a local cache folder and displays them. Binding a row puts a
 * placeholder in its ImageView, tags the view with the row's full-image URL and starts two
 * background tasks for it. Each task saves the remote file to the cache unless a cached copy of
 * the same size exists, then decodes that file. Back on the main thread, it applies the bitmap
 * only while the view still carries the tag it had when the task was created.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.ixbevex.Knock.MyFunction.ImageWork;

public class LoadImageAdapter extends RecyclerView.Adapter<LoadImageAdapter.ViewHolder> {

    /**
     * Indexed by row position together with the thumbnail list; its size sets the row count, so
     * the thumbnail list needs at least as many entries.
     */
    private final ArrayList<String> mfileListUrlFull;
    private final ArrayList<String> mfileListUrlTrumb;
    static final String LOG_TAG = "MyLogs [LoadImageAdapter]";

    private Context mContext;
    private int currentPosition = 0;
    Drawable drawablePlaceholder;

    public LoadImageAdapter(Context context, ArrayList<String> list_urlFull, ArrayList<String> list_urlTrumb) {
        mContext = context;
        mfileListUrlFull = list_urlFull;
        mfileListUrlTrumb = list_urlTrumb;
        // Loaded once and shared by every row as the image shown before any download finishes.
        drawablePlaceholder = mContext.getDrawable(R.drawable.load_inet);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_images, parent, false);
        return new ViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageLoadPublic.setImageDrawable(drawablePlaceholder);
        // The view is tagged with its row's full image, so tasks started for an earlier bind of
        // this view leave it alone.
        holder.imageLoadPublic.setTag(mfileListUrlFull.get(position));
        // Both tasks run for the same view; the thumbnail shows until the full image replaces it,
        // and a thumbnail that finishes later is dropped.
        new DownloadImageTask(holder.imageLoadPublic, false).execute(mfileListUrlTrumb.get(position));
        new DownloadImageTask(holder.imageLoadPublic, true).execute(mfileListUrlFull.get(position));
    }
    @Override
    public int getItemCount() {
        return mfileListUrlFull.size();
    }

    public int getItemPosition() {
        return currentPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView imageLoadPublic;
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            imageLoadPublic = view.findViewById(R.id.item_image_public);
        }
        @Override
        public void onClick(View v) {
            // Clicks only log the row's layout position; nothing else reacts to them.
            Log.d(LOG_TAG,"[onClick] position : " + getLayoutPosition());
        }
    }

    private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
        ImageView bmImage;
        ImageWork imageWork = new ImageWork();
        boolean fullImage;
        File tempFile;
        Bitmap mImageBitmap;
        /**
         * The view's tag when the task was created, which is the full-image URL of the row being
         * bound; onPostExecute compares it to tell whether the view was rebound or already shows
         * its full image.
         */
        Object rowShown;

        public DownloadImageTask(ImageView bmImage, boolean isFullImage) {
            this.bmImage = bmImage;
            this.fullImage = isFullImage;
            this.rowShown = bmImage.getTag();

        }

        protected Bitmap doInBackground(String... urls) {
            String urlLink = urls[0];
            String namefile_load = urlLink.substring(urlLink.lastIndexOf("/"));
            int lenfiletemp;

            if (fullImage) {
                tempFile = new File(ProvideBase.PathStorageCache, "/" + namefile_load);
                // A missing file has length zero, so it is fetched unless the server reports zero
                // bytes.
                lenfiletemp = (int) tempFile.length();
            } else {
                // Thumbnails use their own subfolder so that a thumbnail and a full image with the
                // same file name do not overwrite each other.
                tempFile = new File(ProvideBase.PathStorageCache, "/trumb/" + namefile_load);
                lenfiletemp = (int) tempFile.length();
            }

            try {
                URL url = new URL(urlLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                urlConnection.getPermission();
                // getContentLengthLong returns -1 when the server sends no length, which never
                // matches a file length, so such files are downloaded every time.
                int totalSize = (int) urlConnection.getContentLengthLong();

                // Download only if the cached file size differs from the remote one
                if (lenfiletemp != totalSize) {
                    // Reached only on a size mismatch; for example, a cached 20480-byte file and a
                    // reported 20480 skip this block, while a reported 20500 rewrites the file
                    // from the start.
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    InputStream inputStream = urlConnection.getInputStream();

                    int downloadedSize = 0;
                    byte[] buffer = new byte[8196];
                    int bufferLength;

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        publishProgress(downloadedSize);
                    }
                    fos.close();
                    inputStream.close();
                }

            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "[DownloadImageTask][doInBackground] Error MalformedURLException [" + e.getMessage() + "]");
            } catch (IOException e) {
                Log.e(LOG_TAG, "[DownloadImageTask][doInBackground] Error IOException [" + e.getMessage() + "]");
            }

            // Decoding happens even after a failed connection, so a previously cached copy is
            // still shown; with no readable file, decodeFile returns null.
            mImageBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            return mImageBitmap;
        }


        /**
         * Receives the running byte count published after each chunk, but does nothing with it
         * beyond the superclass call.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        protected void onPostExecute(Bitmap result) {
            Bitmap resultBitmap;
            // Runs on the main thread; drops the result if the view was rebound to another row or
            // its tag was cleared by a full image that already finished.
            if (!rowShown.equals(bmImage.getTag())) return;
            if (!fullImage) {
                // Thumbnails pass through ImageWork, sized to the view's current width and height;
                // full images are shown as decoded.
                resultBitmap = imageWork.getCornerBitmap(result, bmImage.getWidth(), bmImage.getHeight());
                bmImage.setImageBitmap(resultBitmap);
            } else {
                bmImage.setImageBitmap(result);
                bmImage.setTag(null); // a thumbnail finishing later leaves the full image
                bmImage.setForeground(null);
            }
            bmImage.refreshDrawableState();
        }
    }
}
