/*
 * Binds each PublicPost to an item_public_view row. Text fields are filled directly. The post's
 * image-list markup is split into paired thumbnail and full-size URLs that feed a horizontal
 * nested RecyclerView with a snap helper and dot indicators. The avatar loads through
 * DownloadImageTask, which caches files under ProvideBase.PathStorageCache and downloads again
 * only when the cached size differs from the server's Content-Length. A post that has a video gets
 * a play button and a MediaController. The share button sends the first full-size image, but only
 * if it is already cached. Posts only accumulate, through addNewData (no notification) or
 * setAllNewData (notifies).
 */
package ru.ixbevex.Knock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.ixbevex.Knock.MyFunction.GravitySnaper;
import ru.ixbevex.Knock.MyFunction.ImageWork;
import ru.ixbevex.Knock.MyFunction.StringFindTag;
import ru.ixbevex.MyKnock;

public class PublicPostItemAdapter extends RecyclerView.Adapter<PublicPostItemAdapter.PublicViewHolder>{

    private static final String LOG_TAG = "MyLogs [PublicPostItemAdapter]";
    /**
     * Only ever appended to; nothing here removes or replaces entries.
     */
    ArrayList<PublicPost> publicPost = new ArrayList<>();
    ImageWork imageWork = new ImageWork();
    Context contextView;
    LayoutInflater lInflater;
    /**
     * These three fields are overwritten by every PublicViewHolder constructor, so all holders
     * share whatever the most recently created holder loaded.
     */
    Animation animAlpha;
    Drawable play_button;
    Drawable stop_button;


    public PublicPostItemAdapter (Context ctx){
        contextView = ctx;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Does not notify the RecyclerView; the new row appears only after a later notify call, such
     * as the one in setAllNewData.
     */
    public void addNewData(PublicPost publicPostNew){
        publicPost.add(publicPostNew);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows every post twice.
     */
    public void setAllNewData(ArrayList<PublicPost> publicAllPostNew) {
        publicPost.addAll(publicAllPostNew);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PublicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = lInflater.inflate(R.layout.item_public_view,viewGroup,false);
        return new PublicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PublicViewHolder viewHolder, final int position) {

        viewHolder.publicName.setText(publicPost.get(position).getUserPostName());
        viewHolder.publicTitle.setText(publicPost.get(position).getUserTitle());
        viewHolder.publicShort.setText(publicPost.get(position).getUserShortText());
        viewHolder.pulbicDate.setText(publicPost.get(position).getPublicDate());

        final MediaController vidControl = new MediaController(contextView);
        final StringFindTag stringFindTag = new StringFindTag();

        final ArrayList<String> mfileListUrlTrumb = new ArrayList<>();
        final ArrayList<String> mfileListUrlFull = new ArrayList<>();

        // Detaches the previous post's image adapter from a recycled holder before the new URL
        // lists are built.
        viewHolder.publicViewRecycler.setAdapter(null);

        ArrayList<String> mfileList = stringFindTag.FindAllStroke(publicPost.get(position).UserImageList, "</row>");

        for (int ln = 0;  ln < mfileList.size(); ln++) {
            //Запишем для списка картинок из тега трумб
            mfileListUrlTrumb.add("http://"+stringFindTag.FindTag2("<image_list_trumb>", "</image_list_trumb>", mfileList.get(ln)));
            //Запишем для списка картинок полные
            mfileListUrlFull.add("http://"+stringFindTag.FindTag2("<image_list_path>", "</image_list_path>", mfileList.get(ln)));
        }
        //Генерация адаптера для recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager (viewHolder.itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The full-size list is passed before the thumbnail list.
        LoadImageAdapter loadImageAdapter = new LoadImageAdapter(viewHolder.itemView.getContext(),mfileListUrlFull,mfileListUrlTrumb);
        viewHolder.publicViewRecycler.setLayoutManager(layoutManager);
        viewHolder.publicViewRecycler.setAdapter(loadImageAdapter);

        int colorEmpty = ContextCompat.getColor(contextView, R.color.colorPrimary);
        int colorFront = ContextCompat.getColor(contextView, R.color.colorPrimaryOrange);

        // The dots decoration, once per holder: a recycled holder keeps the one of its first bind.
        if (viewHolder.publicViewRecycler.getItemDecorationCount() == 0) viewHolder.publicViewRecycler.addItemDecoration(new DotsIndicatorDecoration(10, 20, 40, colorEmpty, colorFront));

        //Создание прилипатора к краю View
        GravitySnaper snapHelper = new GravitySnaper(Gravity.START);
        snapHelper.findSnapView(layoutManager);
        try {
            // SnapHelper throws IllegalStateException when the RecyclerView already has a fling
            // listener. A recycled holder, which already carries the helper from its first bind,
            // lands here; the error is logged and the first helper stays attached.
            snapHelper.attachToRecyclerView(viewHolder.publicViewRecycler);
        }catch (Exception e){
            Log.e(LOG_TAG,"[onBindViewHolder] ошибка attachToRecyclerView ["+e.getMessage()+"]");
        }

        // The avatar view remembers whose avatar it shows now, so a late download for a recycled
        // view is dropped.
        viewHolder.publicAvaImage.setTag(publicPost.get(position).getUserAvatar());
        if (publicPost.get(position).getUserAvatar().equals("http://")){
            Drawable drawableImageAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
            viewHolder.publicAvaImage.setImageDrawable(drawableImageAvatar);
        }else {
            // The avatar is treated as a full image, so it is cached in the root of
            // PathStorageCache and rounded in onPostExecute.
            new DownloadImageTask(viewHolder.publicAvaImage,true,true).execute(publicPost.get(position).getUserAvatar());
        }

        if(!publicPost.get(position).getUserVideo().equals("")){

            //  Момент задания видео (если пустое значение не задаем переменную не показываем кнопку)
            viewHolder.publicPlayButton.setVisibility(View.VISIBLE);
            viewHolder.publicVideoView.setVideoPath("http://"+publicPost.get(position).getUserVideo());
            Log.d(LOG_TAG,"[onBindViewHolder]["+publicPost.get(position).getUserVideo()+"]");
            vidControl.setAnchorView(viewHolder.publicVideoView);
            viewHolder.publicVideoView.setMediaController(vidControl);
        }else{
            viewHolder.layPublicVideo.setVisibility(View.INVISIBLE);
            viewHolder.publicPlayButton.setVisibility(View.INVISIBLE);
        }

        // On click: reveal the video layout if it is hidden, hide the play button, start playback,
        // and remove the image strip's adapter so the images disappear while the video plays.
        viewHolder.publicPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.layPublicVideo.getVisibility()==View.INVISIBLE){
                    viewHolder.layPublicVideo.setVisibility(View.VISIBLE);
                }
                viewHolder.publicPlayButton.setVisibility(View.INVISIBLE);
                viewHolder.publicVideoView.start();
                vidControl.isShowing();
                viewHolder.publicViewRecycler.setAdapter(null);
            }
        });

        viewHolder.flameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post id comes from the position captured when this listener was created at
                // bind time.
                Toast.makeText(MyKnock.getAppContext(),"Кликнули на flameButton ["+publicPost.get(position).getIdPost()+"]",Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.publicShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Поделимся с друзьями
                if (mfileListUrlFull.isEmpty()) {
                    Toast.makeText(contextView, contextView.getResources().getText(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
                    return;
                }
                String urlLink = mfileListUrlFull.get(0);
                @SuppressLint({"NewApi", "LocalSuppress"})
                String namefile_load = urlLink.substring(urlLink.lastIndexOf("/"));
                File fileImagePath = new File(ProvideBase.PathStorageCache,"/"+namefile_load);

                //Извлечем расширение файла
                int dotposition = fileImagePath.getAbsolutePath().lastIndexOf(".");
                String ext = "*";
                if (dotposition > 0 ) ext = fileImagePath.getPath().substring(dotposition+1,fileImagePath.getAbsolutePath().length());

                if (fileImagePath.exists() && ImageTrue(fileImagePath)){
                    // The authority is the package name plus ".provider", so it must match the
                    // FileProvider declared for this app. The read-permission flag below lets the
                    // chosen app open the content URI.
                    Uri fileUri = FileProvider.getUriForFile(contextView, contextView.getPackageName() + ".provider", fileImagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "®Knock Chat & Call");
                    // The text extra is added only for a non-empty short text. It is formed as the
                    // short text, two spaces, then the author name.
                    if (publicPost.get(position).getUserShortText()!=null && !publicPost.get(position).getUserShortText().equals("")){
                        shareIntent.putExtra(Intent.EXTRA_TEXT, publicPost.get(position).getUserShortText()+"  "+publicPost.get(position).getUserPostName());
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/"+ext);
                    contextView.startActivity(Intent.createChooser(shareIntent, contextView.getResources().getText(R.string.share_post)+" \""+publicPost.get(position).getUserTitle()+"\" ..."));
                }else Toast.makeText(contextView, contextView.getResources().getText(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public long getItemId(int position){
       // Row ids come straight from the post's IdPost.
       return publicPost.get(position).IdPost;
    }

    @Override
    public int getItemCount() {
        return publicPost.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so every row uses the same view type and layout.
        return super.getItemViewType(position);
    }

    /**
     * Caches the row's child views once per inflated layout, so onBindViewHolder does no view
     * lookups.
     */
    public class PublicViewHolder extends RecyclerView.ViewHolder {

        private final TextView publicName;
        private final TextView publicTitle;
        private final TextView publicShort;
        private final TextView pulbicDate;
        ImageView publicAvaImage;
        ImageButton publicShareButton;
        VideoView publicVideoView;
        FloatingActionButton publicPlayButton;
        ConstraintLayout layPublicVideo;
        RecyclerView publicViewRecycler;
        TextView counterView;
        ImageButton flameButton;

        public PublicViewHolder(@NonNull View itemView) {
            super(itemView);
            publicName = itemView.findViewById(R.id.public_name);
            publicTitle = itemView.findViewById(R.id.public_text_title);
            publicShort = itemView.findViewById(R.id.public_text_short);
            pulbicDate = itemView.findViewById(R.id.public_date);
            publicAvaImage=itemView.findViewById(R.id.public_avatar);
            publicShareButton=itemView.findViewById(R.id.public_button_share);
            publicVideoView=itemView.findViewById(R.id.videoViewPost);
            publicPlayButton=itemView.findViewById(R.id.public_button_play);
            layPublicVideo=itemView.findViewById(R.id.lay_video);
            publicViewRecycler = itemView.findViewById(R.id.imagesRecyclerView);
            counterView = itemView.findViewById(R.id.page_count);
            animAlpha = AnimationUtils.loadAnimation(contextView.getApplicationContext(), R.anim.alpha);
            flameButton = itemView.findViewById(R.id.public_flame_button);
            play_button = itemView.getContext().getDrawable(R.drawable.ic_media_play_light);
            stop_button = itemView.getContext().getDrawable(R.drawable.ic_media_stop_light);
        }
    }

    /**
     * The suffix check is case-sensitive: "pic.JPG" fails, and sharing then reports
     * file_not_exists.
     */
    public boolean ImageTrue(File pathname) {
        return pathname.getPath().endsWith(".jpg") ||
                pathname.getPath().endsWith(".jpeg") ||
                pathname.getPath().endsWith(".bmp") ||
                pathname.getPath().endsWith(".png");
    }


    @SuppressLint("CustomViewStyleable")
    private class DownloadImageTaskTrumb extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTaskTrumb(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Decodes straight from the network stream without caching. On any exception the result is
         * null, and onPostExecute then clears the image.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;

            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);


            } catch (Exception e) {
                Log.e("Ошибка передачи изображения", e.getMessage());
                e.printStackTrace();
            }

            return bitmap;
        }


        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }


    }

    @SuppressLint("CustomViewStyleable")
    private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
        File tempFile;
        ImageWork imageWork = new ImageWork();
        Bitmap mImageBitmap;
        ImageView bmImage;
        boolean fullImage;
        boolean avaTrue;
        Object bmImageTag;

        public DownloadImageTask(ImageView bmImage, boolean mavatar,boolean mfullImage) {
            this.bmImage = bmImage;
            // The tag is captured here, so the view's tag must be set before the task is created,
            // as onBindViewHolder does with the avatar URL.
            bmImageTag = bmImage.getTag();
            fullImage = mfullImage;
            avaTrue=mavatar;
        }

        protected Bitmap doInBackground(String... sURL){
            String urlLink = sURL[0];
            @SuppressLint({"NewApi", "LocalSuppress"}) String namefile_load = urlLink.substring(urlLink.lastIndexOf("/"));
            int lenfiletemp;
            // Full images and avatars go to the cache root; thumbnails go to the "trumb"
            // subfolder, so the same name can exist in both.
            if (fullImage) {
                tempFile = new File(ProvideBase.PathStorageCache, "/" + namefile_load);
                // length() is 0 for a missing file, so a missing file is fetched unless the server
                // reports zero length.
                lenfiletemp = (int) tempFile.length();
            }
            else{
                tempFile = new File(ProvideBase.PathStorageCache,"/trumb/"+namefile_load);
                lenfiletemp = (int) tempFile.length();
            }

            try {
                URL url = new URL(urlLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                // Asking for identity encoding keeps the body uncompressed, so Content-Length
                // matches the bytes written to disk and the size comparison below stays
                // meaningful.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.getPermission();

                // A missing Content-Length reads as -1, which never equals a file length, so such
                // images are downloaded on every bind.
                int totalSize = (int) urlConnection.getContentLengthLong();

                // Example: a 5000-byte cached file and a reported length of 5000 skip the download
                // and just decode the cached file.
                if (lenfiletemp!=totalSize) {
                    // получаем файл
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    // преобразуем ссылку в поток
                    InputStream inputStream = urlConnection.getInputStream();
                    //переменные для цикла
                    int downloadedSize = 0;
                    byte[] buffer = new byte[8196];
                    int bufferLength = 0;

                    // цикл получения изображения
                    // не обязательно крутить цикл, но в таком варианте можно при желании получать текущий процент скачивания
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        // Progress is reported per chunk, but onProgressUpdate only calls its
                        // superclass, so nothing visible changes.
                        publishProgress(downloadedSize);
                    }
                    //завершаем
                    fos.close();
                    inputStream.close();
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG,"[DownloadImageTask][doInBackground] Error MalformedURLException ["+e.getMessage()+"]");
            } catch (IOException e) {
                Log.e(LOG_TAG,"[DownloadImageTask][doInBackground] Error IOException ["+e.getMessage()+"]");
            }
            // Decoding runs even after a logged network error. Whatever file is on disk, old or
            // partly written, is used, and decodeFile gives null when it cannot read one.
            mImageBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            return mImageBitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Bitmap resultBitmap) {
            // The comparison is by reference. Rebinding the same post sets the very same avatar
            // String, so its result still applies; another post's string does not match.
            if (bmImage.getTag() != bmImageTag) return; // the view was bound to another post meanwhile
            if (!fullImage) {
                // Thumbnails get rounded corners sized to the view's current width and height,
                // plus the shared fade animation.
                resultBitmap=imageWork.getCornerBitmap(resultBitmap,bmImage.getWidth(),bmImage.getHeight());
                bmImage.setAnimation(animAlpha);
                bmImage.setImageBitmap(resultBitmap);
            }else {
                if (avaTrue) {
                    try {
                        // If rounding fails, the error is logged and the unrounded bitmap is
                        // shown.
                        resultBitmap = imageWork.getRoundedAvatar(resultBitmap);
                    } catch (Exception e) {
                        Log.e(LOG_TAG,"[onPostExecute] ошибка ["+e.getMessage()+"]");
                    }
                }
                bmImage.setImageBitmap(resultBitmap);
                bmImage.setForeground(null);
            }
            bmImage.refreshDrawableState();
        }


    }

}
