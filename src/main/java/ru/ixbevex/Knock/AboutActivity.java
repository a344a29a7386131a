/*
 * Shows the installed app version, asks a remote host whether a newer build exists and, if the
 * user agrees, downloads that build into the cache directory. onCreate reads the stored token, AES
 * key and salt through PrefWork, reads the current version and starts LoadVerApk. LoadVerApk's
 * tagged text reply is parsed in its onPostExecute and handed to ViewNewVersion. ViewNewVersion
 * compares the two version strings part by part and reveals the download button only when the
 * remote version is strictly newer. The button opens a confirmation dialog whose yes branch starts
 * a fresh AsyncTaskLoadApk, which streams the file to a temporary name, reports byte progress and
 * copies it to its final name only after a complete transfer.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.FileWork;
import ru.ixbevex.Knock.MyFunction.MD5Full;
import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.Knock.MyFunction.StringFindTag;
import ru.ixbevex.Knock.MyFunction.VersionApp;
import ru.ixbevex.MyKnock;

public class AboutActivity extends AppCompatActivity {

    final String LOG_TAG = "MyLogs [AboutActivity]";
    private Context contextAbout = this;
    private AlertDialog.Builder alertDialogUpdate;
    private TextView textVer;
    private TextView textNewVer;
    private Button buttonLoadAndInstall;
    private ProgressBar pBarLoad;
    String currentVersion = "";
    PrefWork prefWork = new PrefWork();
    private String myToken = "";
    private String myAesKey="";
    private String myAesSalt="";
    private String realAesKey="";
    private String realAesSalt="";

    private AES256Cipher aes256Cipher = new AES256Cipher();
    Charset UTF8_CHARSET = Charset.forName("UTF-8");
    MD5Full newMD5File = new MD5Full();

    String newVers = "0.0.0.0";
    String newApkMD5 = "";
    String newApkSize = "";
    int sizeApkOfByte = 0;

    ProvideBase mProvideBase = new ProvideBase(this);
    int countMaxPart =100;
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle (getResources().getString(R.string.about));
        getSupportActionBar().setSubtitle(getResources().getString(R.string.app_name));
        if (mProvideBase==null){mProvideBase = new ProvideBase(this);}

        // Token, key and salt are read from preferences first, and getRealKey and getRealSalt are
        // then passed the stored key and salt.
        myToken = prefWork.getToken();
        myAesKey = prefWork.getAESKey();
        myAesSalt = prefWork.getAESSalt();

        realAesKey = prefWork.getRealKey(myAesKey);
        realAesSalt = prefWork.getRealSalt(myAesSalt);


        textVer=findViewById(R.id.textVersion);
        textNewVer=findViewById(R.id.textNewUpdate);
        buttonLoadAndInstall=findViewById(R.id.butLoadAndInst);
        pBarLoad=findViewById(R.id.progressBarLoad);

        VersionApp versionApp = new VersionApp();
        // currentVersion must be set before LoadVerApk starts, because ViewNewVersion compares
        // against it when the reply arrives.
        currentVersion =versionApp.getVersion(AboutActivity.this);
        textVer.setText(getResources().getString(R.string.version)+ " " + currentVersion);
        LoadVerApk loadVerApk = new LoadVerApk();
        // execute() runs doInBackground on a worker thread, so onCreate returns at once and the
        // reply is handled later in onPostExecute on the UI thread.
        loadVerApk.execute();

        buttonLoadAndInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder is created on each click, so the message uses the newVers value
                // current at click time.
                alertDialogUpdate = new AlertDialog.Builder(contextAbout);
                alertDialogUpdate.setTitle(getString(R.string.update_button));
                alertDialogUpdate.setMessage(getString(R.string.updatenew)+ " "+newVers+".  "+ getString(R.string.updatenew_info));
                alertDialogUpdate.setPositiveButton(getString(R.string.yes_dialog), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        Toast.makeText(contextAbout,MyKnock.getAppContext().getResources().getString(R.string.loadprogress),Toast.LENGTH_LONG).show();
                        new AsyncTaskLoadApk().execute(); //запуск загрузки файла (новая задача на каждое нажатие)
                    }
                });
                alertDialogUpdate.setNegativeButton(getString(R.string.no_dialog), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                });
                alertDialogUpdate.show();
            }
        });

    }



    public class LoadVerApk extends AsyncTask<String, String, String> {
        int responseCode;
        String LOG_TAG = "MyLogs [CallAPI]";
        String resultString; // сообщение возвращаемое сервером
        byte[] data = null;
        InputStream is = null;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(LOG_TAG, "[LoadVerApk][doInBackground] зашли в загрузку");

            try {
                //использую класс URL
                URL url = new URL("https://www.update-host.example/download/knock.ver");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                // The POST carries no request body; the 5-second connect and read timeouts bound
                // how long the worker thread waits.
                connection.setRequestMethod("POST");
                connection.setDoInput(true);

                connection.connect();
                responseCode = connection.getResponseCode();
                ByteArrayOutputStream baos = new ByteArrayOutputStream(); //битовый выходной поток записи в байтовый массив
                // Only HTTP 200 reads the body; any other status substitutes the zero version.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();//буфер входного потока
                    byte[] buffer = new byte[8192]; //зададим размер буфера (может будет много памяти кушать)
                    int bytesRead;
                    //считываем контент полностью, тк наверняка не знаем его размер
                    while ((bytesRead = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    data = baos.toByteArray(); //записываем все во входной массив байт
                    resultString = new String(data, "UTF-8");

                } else {
                    resultString = "<ver>0.0.0.0</ver>";
                }
                connection.disconnect();
                Log.d(LOG_TAG, "[LoadVerApk][doInBackground] responseCode [" + responseCode + "]");

            } catch (Exception e) {
                // On any exception resultString stays null, and the null check below turns that
                // into the zero version, so a timeout looks the same as having no update.
                Log.e(LOG_TAG, "[LoadVerApk][doInBackground] Exception: " + e.getMessage());
            }

            //проверка есть ли строка, иначе возвращаем с нулями версию
            if (resultString == null) {
                resultString = "<ver>0.0.0.0</ver>";
            }
            // trim strips surrounding whitespace such as a trailing newline at the end of the
            // file.
            return resultString.trim();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);

            StringFindTag stringFindTag = new StringFindTag();
            // Runs on the UI thread; newVers and newApkMD5 are filled from the ver and md5 tags
            // through StringFindTag before the version check runs.
            newVers =stringFindTag.FindTag2("<ver>","</ver>",resultString);
            newApkMD5 =stringFindTag.FindTag2("<md5>","</md5>",resultString);

            ViewNewVersion(newVers);
        }
    }



    public void ViewNewVersion(String newVers){
        if (textNewVer!=null){
            // Posting to the main looper keeps the view updates on the UI thread, whichever thread
            // calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() { // здесь в главном потоке
                @Override
                public void run() {
                    String updateVersion =newVers;
                    pBarLoad.setVisibility(View.INVISIBLE);
                    textNewVer.setText(getResources().getString(R.string.updatenew)+" "+updateVersion);
                    textNewVer.setVisibility(View.VISIBLE);
                    // сравниваем по частям: 1.5 новее 1.4.7.6, 1.4.10 новее 1.4.9; недостающая часть - 0
                    String[] oldVer = currentVersion.split("\\.");
                    String[] nVer = updateVersion.split("\\.");
                    int newer = 0;
                    try {
                        // The loop stops at the first unequal part, so later parts never matter
                        // once one part differs.
                        for (int i = 0; newer == 0 && i < Math.max(oldVer.length, nVer.length); i++)
                            newer = Integer.compare(i < nVer.length ? Integer.parseInt(nVer[i]) : 0, i < oldVer.length ? Integer.parseInt(oldVer[i]) : 0);
                    } catch (NumberFormatException e) {
                        newer = 0; // не номер версии: обновление не предлагаем
                    }
                    Log.d(LOG_TAG, "[ViewNewVersion] Новая  ["+updateVersion+"] old ["+currentVersion+"]");

                    if (newer>0) // только более новая версия
                      buttonLoadAndInstall.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Prints each line read from the single URL argument to standard output, and ends the process
     * through System.exit with status 1 for a wrong argument count, 2 for a malformed URL and 3
     * for a read error.
     */
    public class FileDownloader {
        public void main(String[] args) {
            if (args.length != 1) {
                Log.e(LOG_TAG, "[FileDownloader][main] Usage: java FileDownloader [urlToDownload]");
                System.exit(1);
            }
            String url = args[0];
            InputStream is = null;
            try {
                URL u = new URL(url);
                is = u.openStream();
                DataInputStream dis = new DataInputStream(
                        new BufferedInputStream(is));
                String s;
                while ((s = dis.readLine()) != null) {
                    System.out.println(s);
                }
            } catch (MalformedURLException mue) {
                Log.e(LOG_TAG, "[FileDownloader][main]  error [" + mue.getMessage() + "]");
                System.exit(2);
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "[FileDownloader][main]  error [" + ioe.getMessage() + "]");
                System.exit(3);
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                    Log.e(LOG_TAG, "[FileDownloader][main]  error [" + ioe.getMessage() + "]");
                }
            }
        }
    }


    //ДЛЯ get запроса (выполняем вызов файла)
    public void saveUrl(final String filename, final String urlString)
            throws MalformedURLException, IOException {
        // Copies the response body of urlString into filename in 1024-byte chunks; exceptions
        // propagate to the caller, and the finally block closes whichever of the two streams was
        // opened.
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    //меняем размер массива
    public List<byte[]> newSizeArrays(List<byte[]> oldList, int newSize){
        // создаем массив с нужным количеством ячеек
        int oldSize=oldList.size();
        // The capacity is newSize, but the size equals oldList's size: with 3 entries and newSize
        // 100 the result holds 3 elements.
        List <byte[]> newList = new ArrayList<>(newSize);
        // вносим данные приходящего массива
        newList.addAll(oldList);
        return newList;
    }

    /**
     * Downloads the update file in the background. Only doInBackground touches the network; the
     * pre and post hooks toggle the button and the progress bar on the UI thread, and
     * load_apk_true carries the outcome from the worker to onPostExecute.
     */
    private class AsyncTaskLoadApk extends AsyncTask<Void, Integer, Void> {

        Boolean connect_true =false;
        File tempFile;
        Boolean load_apk_true =false;
        int byteApkFileRead =0;
        String myOpenid = ProvideBase.openid;
        int current_pack=0;

        int countMaxPartStream= 0;
        int countMaxPartAll=0;



        byte[] recFilePack=null;
        byte[] recFilePackStream=null;
        List<byte[]> recFilePartStream;
        int currentIndex=0;
        int currentPackIndex=0;
        int recFileByteStream=0;
        int posFilePackStream=0;
        int countPackReceive =0;
        int last_byte_insert=0;



        @Override
        protected Void doInBackground(Void... params) {

            File mfile=new File(ProvideBase.PathStorageCache+"/knock.apk.tk");
            // Any leftover temporary file is deleted first; if the delete fails, the download is
            // skipped, load_apk_true stays false and the failure toast appears.
            if (mfile.exists()) mfile.delete();
            if (!mfile.exists()) {
                //загружаем apk файл запросом get во временный файл
                Log.d(LOG_TAG, "[doInBackground] [doInBackground]  [файла нет начинаем загрузку]");
                tempFile=new File(ProvideBase.PathStorageCache+"/knock.apk.tk");
                try {
                    URL url = new URL("https://www.update-host.example/download/knock.apk");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    InputStream inputStream= urlConnection.getInputStream();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // becomes the progress bar maximum.
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;

                    pBarLoad.setMax(totalSize);

                    byte[] buffer = new byte[8196];
                    int bufferLength = 0;

                    // The loop ends when read returns -1 at end of stream; each pass publishes the
                    // running byte total, not the size of the chunk.
                    while((bufferLength = inputStream.read(buffer)) > 0 ) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        publishProgress(downloadedSize);

                    }

                    // connect_true is set only after the loop and both closes finish without an
                    // exception, so an interrupted transfer never reaches the copy step.
                    fos.close();
                    inputStream.close();
                    connect_true = true; // загружен целиком


                } catch (MalformedURLException e) {
                    Log.e(LOG_TAG, "[doInBackground] Error MalformedURLException [" + e.getMessage() + "]");
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[doInBackground] Error IOException [" + e.getMessage() + "]");
                }


                //преобразуем тмп файл в apk, только загруженный целиком
                File newFile=new File(ProvideBase.PathStorageCache+"/knock.apk");
                try {
                    FileWork fileWork = new FileWork();
                    if (connect_true) fileWork.copyfilenew(tempFile, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Success needs both a complete transfer and an existing target file.
                load_apk_true = connect_true && newFile.exists();
            }

         return null;
        }
        @Override
        protected void onPreExecute() {
            // Hiding the button before the worker starts keeps a second download from being
            // launched through it meanwhile.
            buttonLoadAndInstall.setVisibility(View.INVISIBLE);
            pBarLoad.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The button reappears whether or not the download succeeded, so the user can retry.
            buttonLoadAndInstall.setVisibility(View.VISIBLE);
            if (!load_apk_true) {
                Toast.makeText(contextAbout, R.string.some_wrong, Toast.LENGTH_LONG).show();
            }

            pBarLoad.setVisibility(View.INVISIBLE);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the cumulative byte count; for example, after two full 8196-byte
            // reads the bar is set to 16392.
            pBarLoad.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the activity with a slide animation; true is returned for every
        // item, so no selection falls through to default handling.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return true;
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
