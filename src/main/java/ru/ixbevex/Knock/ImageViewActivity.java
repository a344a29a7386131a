/*
 * Shows one image file passed in by intent extras, with its file name, an optional caption and a
 * subtitle built from date and time extras, and lets the user pinch to scale it and send it to
 * another app. processExtraData runs from onCreate and again from onNewIntent, so a reused
 * instance switches to the newly requested image. It stores the path and caption in static fields,
 * and the share action later reads them from there. Pinch gestures reach ScaleListener through the
 * activity's touch handler and rescale the image view, while sharing turns the stored path into a
 * FileProvider content URI and opens a chooser.
 */
package ru.ixbevex.Knock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageViewActivity extends AppCompatActivity {
    final String LOG_TAG = "MyLogs [ImageViewActivity]";
    ImageView mainImagePreview;
    TextView mainNameImage;
    TextView textImage;
    MenuItem buttonShareItem;
    /**
     * Static, so the last opened path and caption are shared by every instance and survive a
     * recreated activity while the process lives; the path stays empty until an existing file is
     * opened, and until then the share action does nothing.
     */
    static String fileNameImage = "";
    static String textNameImage = "";
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Running product of every pinch step, applied to both axes; it starts at 1 so the image first
     * shows unscaled.
     */
    private float mScaleFactor = 1.0f;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.image_viewer));

        mainImagePreview = findViewById(R.id.imagePreviewFile);
        mainNameImage = findViewById(R.id.nameImagaView);
        textImage = findViewById(R.id.textImagaView);

        // Must exist before any touch arrives, since onTouchEvent forwards every event straight to
        // it.
        mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        Intent intent = getIntent();
        processExtraData(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the image now
        // shown.
        setIntent(intent);
        processExtraData(intent);
    }

    private void processExtraData(Intent intentGet) {
        // Keys must match the sender's exactly, and the caption key starts in lowercase unlike the
        // others; any extra that was not sent comes back null.
        String PathFileSend = intentGet.getStringExtra("PathFileImage");
        String DateFileSend = intentGet.getStringExtra("DateFileSend");
        String TimeFileSend = intentGet.getStringExtra("TimeFileSend");
        String TextFileSend = intentGet.getStringExtra("textFileSend");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Starts as the current time, so a missing or unparsable date extra shows today's date in
        // the subtitle instead of failing.
        Date myDate = new Date();
        try {
            if (DateFileSend != null) myDate = dateFormat.parse(DateFileSend);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "[addOnScrollListener] Error dateformat[" + e.getMessage() + "]");
        }
        // FULL style spells the date out in the device locale, weekday included.
        String DateTextFull = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(myDate);

        // Without a path, or when the file does not exist, neither the screen nor the static
        // fields change, so the previous image stays.
        if ( PathFileSend != null ) {
            File fileImagePath = new File(PathFileSend);
            if (fileImagePath.exists()) {
                fileNameImage = PathFileSend;
                // Stored even when null; the share action checks for null and empty before adding
                // the text.
                textNameImage = TextFileSend;
                getSupportActionBar().setSubtitle(DateTextFull + " " + TimeFileSend);
                mainImagePreview.setImageDrawable(Drawable.createFromPath(PathFileSend));
                mainNameImage.setText(fileImagePath.getName());
                // With no caption the text view keeps whatever visibility it already had.
                if ( TextFileSend != null ) {
                    textImage.setVisibility(View.VISIBLE);
                    textImage.setText(TextFileSend);
                }
            } else {
                Log.e(LOG_TAG, "[processExtraData] файл не найден [" + PathFileSend + "]");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_view_menu, menu);
        // Kept so the share item can be reached outside the menu callbacks.
        buttonShareItem = menu.findItem(R.id.image_share_button);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            // Called right after finish so the closing uses the slide animation instead of the
            // default one.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        }
        if (id == R.id.image_share_button) {
            File fileImagePath = new File(fileNameImage);
            // Nothing to share when no image was opened or its file is gone: the provider would
            // refuse the path.
            if (!fileImagePath.isFile()) return true;
            int dotposition = fileImagePath.getAbsolutePath().lastIndexOf(".");
            String ext = "*";
            if (dotposition > 0) {
                ext = fileImagePath.getPath().substring(dotposition + 1, fileImagePath.getAbsolutePath().length());
            }
            Log.d(LOG_TAG, "[onOptionsItemSelected] [" + fileNameImage + "] ext [" + ext + "]");
            // The authority is the package name plus .provider and must match a FileProvider
            // declared with that authority, or the URI cannot be built.
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fileImagePath);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "®Knock Chat & Call");

            if (textNameImage != null) {
                if (!textNameImage.equals("")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textNameImage);
                }
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants the app that receives the intent read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/" + ext);
            startActivity(Intent.createChooser(shareIntent, "Image send ..."));
            return true;
        }

        // Every other item is also reported as handled, so none of them reaches the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only touches that no view consumed reach the activity; the result reports whether the
        // scale detector used the event.
        return mScaleGestureDetector.onTouchEvent(motionEvent);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Each step compounds: two pinches of 1.2 and then 1.5 take the factor from 1.0 to
            // 1.8.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            mainImagePreview.setScaleX(mScaleFactor);
            mainImagePreview.setScaleY(mScaleFactor);
            return true;
        }
    }

    /**
     * Decodes an image file off the main thread and puts the bitmap into the view it was built
     * with.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // urls[0] is treated as a file path; decodeFile returns null when the file cannot be
            // decoded, and onPostExecute then sets that null, which clears the view.
            Bitmap mImageBitmap = BitmapFactory.decodeFile(urldisplay);

            return mImageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
