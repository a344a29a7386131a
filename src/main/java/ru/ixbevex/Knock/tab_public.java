/*
 * Loads a feed of public posts over HTTP and shows them in a RecyclerView with a snap helper
 * attached. Once the view is posted, the adapter is attached and SendHttpRequestTaskPublic runs.
 * Its doInBackground sends a POST and returns the body as text. Its onPostExecute cuts that text
 * into records ended by <br>, pulls each field out of its tag pair and adds a PublicPost to the
 * adapter. DownLoadImageTask fetches raw bytes from a URL in the background and decodes them with
 * BitmapFactory.
 */
package ru.ixbevex.Knock;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.ixbevex.Knock.MyFunction.GravitySnaper;
import ru.ixbevex.Knock.MyFunction.StringFindTag;

public class tab_public extends Fragment {
    private final static String LOG_TAG = "MyLogs [tab_public]";
    View view_public;
    static RecyclerView mListPublicView;
    static PublicPostItemAdapter mPublicPostItemAdapter;
    FloatingActionButton buttonTest;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_public = inflater.inflate(R.layout.fragment_public, container, false);
        buttonTest = view_public.findViewById(R.id.buttonTestPublicLoad);

        mListPublicView = view_public.findViewById(R.id.ListPublicPostView);
        // Fixed size tells RecyclerView that changes to the items do not resize the list view
        // itself, so it can skip a full relayout of the view.
        mListPublicView.setHasFixedSize(true);

        mPublicPostItemAdapter = new PublicPostItemAdapter(view_public.getContext());
        mLayoutManager = new LinearLayoutManager(view_public.getContext());
        mListPublicView.setLayoutManager(mLayoutManager);

        GravitySnaper snapHelper = new GravitySnaper(Gravity.TOP);
        snapHelper.findSnapView(mLayoutManager);
        snapHelper.attachToRecyclerView(mListPublicView);

        // Posted so the adapter is attached and the download starts only once the view's message
        // queue runs. A new task object is made each time because an AsyncTask instance can
        // execute only once.
        view_public.post(new Runnable() {
            public void run() {
                mListPublicView.setAdapter(mPublicPostItemAdapter);
                SendHttpRequestTaskPublic sendPublic = new SendHttpRequestTaskPublic();
                sendPublic.execute();
            }
        });
        Log.d(LOG_TAG, "[onCreate] создание адаптера и задачи загрузки");

        return view_public;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class SendHttpRequestTaskPublic extends AsyncTask<String, PublicPost, String> {
        /**
         * These fields carry state between the steps of doInBackground; resultString stays null if
         * an exception is thrown before it is assigned.
         */
        String resultString;
        int responseCode;
        byte[] data = null;
        InputStream is = null;

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL("http://www.feed-host.example/api/index.php");

                HttpURLConnection connPublic = (HttpURLConnection) url.openConnection();

                // The connect and the read each give up after 5000 ms, and that failure lands in
                // the catch below.
                connPublic.setReadTimeout(5000);
                connPublic.setConnectTimeout(5000);
                connPublic.setRequestMethod("POST");

                connPublic.setDoInput(true);
                connPublic.setDoOutput(true);

                connPublic.connect();

                OutputStream os = connPublic.getOutputStream();
                // The request body is the form field readpost with the value 0.
                os.write(("readpost=" + 0).getBytes());

                responseCode = connPublic.getResponseCode();
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Any status other than 200 skips reading the body and sets the fixed fallback
                // message instead.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = connPublic.getInputStream();
                    // Reads in 8 KB chunks until read returns -1. The bytes are decoded as UTF-8
                    // only once the whole body is in, so a multi-byte character split across two
                    // chunks still decodes whole.
                    while ((bytesRead = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    data = baos.toByteArray();
                    resultString = new String(data, "UTF-8");
                } else {
                    resultString = "Не пришел ответ от сервера";
                }
                connPublic.disconnect();
                Log.d(LOG_TAG, "[SendHttpRequestTaskPublic] responseCode [" + responseCode + "]");
            } catch (Exception e) {
                Log.e(LOG_TAG, "[SendHttpRequestTaskPublic] Exception: " + e.getMessage());
            }
            // An exception leaves resultString null, so both failure paths end with the same
            // fallback text; it holds no <br>, so onPostExecute adds no posts for it.
            if (resultString == null) {
                resultString = "Не пришел ответ от сервера";
            }
            return resultString.trim();
        }

        protected void onPostExecute(String resultString) {
            StringFindTag stringFindTag = new StringFindTag();
            if (resultString != null) {
                String id_post;
                String date_public_post;
                String name_public_post;
                String ava_public_post;
                String image_public_post;
                String short_public_post;
                String title_public_post;
                String temp;
                String video_public_post;
                String[] records;
                int cnt;
                records = resultString.split("<br>", -1); // -1: a trailing <br> still closes the last record

                // Makes one pass fewer than there are pieces, so only records closed by <br> are
                // read. For "a<br>b<br>" split gives three pieces and two passes; for "a<br>b" it
                // gives two pieces and one pass, and b is not read.
                for (cnt = 0; cnt < records.length - 1; cnt++) {
                    try {
                        // Takes the text up to and including the first <br> (4 characters) as this
                        // record, then removes it from the remaining text so the next pass starts
                        // at the following record.
                        temp = resultString.substring(0, resultString.indexOf("<br>") + 4);
                        resultString = resultString.replace(temp, "");

                        id_post = stringFindTag.FindTag2("<idpost>", "</idpost>", temp);
                        name_public_post = stringFindTag.FindTag2("<public_name>", "</public_name>", temp);
                        title_public_post = stringFindTag.FindTag2("<public_post_title>", "</public_post_title>", temp);
                        short_public_post = stringFindTag.FindTag2("<public_post_text>", "</public_post_text>", temp);
                        image_public_post = stringFindTag.FindTag2("<public_images>", "</public_images>", temp);
                        video_public_post = stringFindTag.FindTag2("<public_video>", "</public_video>", temp);
                        ava_public_post = "http://" + stringFindTag.FindTag2("<ava_post>", "</ava_post>", temp);
                        date_public_post = stringFindTag.FindTag2("<date_post>", "</date_post>", temp);
                        // A record with no id is skipped. A non-numeric id makes parseInt throw
                        // NumberFormatException, which the catch below logs before the loop moves
                        // on to the next record.
                        if (mPublicPostItemAdapter != null && id_post != null) {
                            mPublicPostItemAdapter.addNewData(new PublicPost(Integer.parseInt(id_post.trim()), date_public_post,
                                    name_public_post, ava_public_post, image_public_post,
                                    0, short_public_post, title_public_post, video_public_post));
                        }
                    } catch (RuntimeException e) {
                        Log.e(LOG_TAG, "[onPostExecute] ошибка разбора записи [" + e.getMessage() + "]");
                    }
                }
                if (mPublicPostItemAdapter != null) {
                    // The refresh is queued once, after all records are added, rather than once
                    // per record.
                    view_public.post(new Runnable() {
                        public void run() {
                            mPublicPostItemAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class DownLoadImageTask extends AsyncTask<String, Void, byte[]> {
        /*
         *   doInBackground(Params... params)
         *      Override this method to perform a computation on a background thread.
         */
        protected byte[] doInBackground(String... params) {
            return downloadImage(params[0]);

        }

        /*
         *   onPostExecute(Result result)
         *      Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(byte[] result) {
            BitmapFactory.decodeByteArray(result, 0, result.length);
        }

        public byte[] downloadImage(String urlLink) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                URL url = new URL(urlLink);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                InputStream is = con.getInputStream();
                byte[] b = new byte[1024];
                int n = 0;

                // Copies the response in 1 KB chunks. On any Throwable the bytes read so far are
                // still returned, or an empty array if nothing arrived.
                while ((n = is.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
                con.disconnect();
            }
            catch (Throwable t) {
                Log.e(LOG_TAG, "[DownLoadImageTask] error [" + t.getMessage() + "]");
            }
            return baos.toByteArray();
        }
    }
}
