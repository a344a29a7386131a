package ru.ixbevex.Knock.MyFunction;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallAPI extends AsyncTask<String, String, String> {
    String LOG_TAG = "[CallAPI]";

    int responseCode;
    String resultString;
    byte[] data = null;
    InputStream is = null;

    @Override
    protected String doInBackground(String... params) {
        try {

            URL url = new URL("http://www.stun-server.example/api/stun.php");
            HttpURLConnection connStun = (HttpURLConnection) url.openConnection();
            connStun.setReadTimeout(200);    // таймаут для операции чтения в мс
            connStun.setConnectTimeout(200);   // таймаут для операции соединения в мс
            connStun.setRequestMethod("POST");
            connStun.setDoInput(true);
            connStun.setDoOutput(true);
            connStun.connect();

            String postParameters = "getip=0";
            OutputStream os = connStun.getOutputStream();
            os.write(postParameters.getBytes());

            // Asking for the response code sends the request and waits for the reply, so the
            // parameters must already be written by this point.
            responseCode = connStun.getResponseCode();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connStun.getInputStream();
                byte[] buffer = new byte[8192];
                // Читаем ответ целиком
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
                //Если входные данные представляют из себя текстовую строку, то в зависимости
                //от кодировки, например UTF-8 конвертируем из байтов в объект String
                data = baos.toByteArray();
                resultString = new String(data, "UTF-8");
                // A body of "<result>abc </result>" gives "abc " here, and the trim on return
                // makes it "abc".
                resultString = workResult(resultString);
            } else {
                resultString = "0.0.0.0";
            }
            connStun.disconnect();
            Log.d(LOG_TAG, "[doInBackground] responseCode [" + responseCode + "]");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[doInBackground] Exception: " + e.getMessage());
            resultString = "0.0.0.0";
        }

        if (resultString == null) {
            resultString = "0.0.0.0";
        }

        return resultString.trim();
    }

    protected String workResult(String rest) {
        StringFindTag stringFindTag = new StringFindTag();
        String wrkTrue;
        if (rest != null) {

            wrkTrue = stringFindTag.FindTag2("<result>", "</result>", rest);
        } else {
            wrkTrue = "error";
        }
        return wrkTrue;
    }

    @Override
    protected void onPostExecute(String resultString) {

        // The trimmed value from doInBackground is also what AsyncTask.get() returns.
        super.onPostExecute(resultString);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
