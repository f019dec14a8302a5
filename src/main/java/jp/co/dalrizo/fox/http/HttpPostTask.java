/*
 * An AsyncTask that sends form parameters by HTTP POST, on a background thread, to the URL given
 * as the first execute argument. It reports the outcome through Reporter on the UI thread.
 * doInBackground turns its arguments into a String array for post, which returns a ResultStatus or
 * null when its inputs fail the guard. onPostExecute passes that to handleResult: status 200 calls
 * reportSuccess, any other code calls reportFailure with reportParams, and null reports nothing.
 */
package jp.co.dalrizo.fox.http;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * パラメータをHTTP POSTで送信し、その結果を通知する
 */
public final class HttpPostTask extends AsyncTask {
    /** レポートパラメータ */
    public List reportParams = null;
    /**
     * Stays null when the constructor gets null reportParams, and post then skips the request.
     */
    public List postParams = null;

    final class ResultStatus {
        /**
         * Defaults to 0 until set from the response or by setServiceUnavailable.
         */
        private int statusCode;

        public final int getStatusCode() {
            return statusCode;
        }

        public final void setServiceUnavailable() {
            this.statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
        }
    }

    /**
     * コンストラクタ
     */
    public HttpPostTask(List reportParams, List postParams) {
        if (reportParams != null) {
            this.reportParams = reportParams;
            this.postParams = postParams;
        } else {
            // In this branch postParams is not assigned, so later calls to post return null.
            this.reportParams = new ArrayList();
        }
    }

    /**
     * パラメータを指定URLへPOST送信
     */
    private ResultStatus post(String... param) {
        ResultStatus resultStatus = null;
        HttpResponse response = null;

        // If the URL argument is missing or postParams is null or empty, no ResultStatus is made
        // and no report follows.
        if(param != null && param.length != 0 && this.reportParams != null && this.postParams != null && this.postParams.size() != 0){
            resultStatus = new ResultStatus();
            HttpPost httpPost = new HttpPost( param[0] );
            HttpClient httpClient = new DefaultHttpClient();

            // A connection timeout and a read timeout of 5000 ms each are set here.
            try {
                // UrlEncodedFormEntity expects the list elements to be NameValuePair instances,
                // encoded here as UTF-8.
                HttpEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
                httpPost.setEntity(entity);

                //HTTPプロトコルのパラメータを設定
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);

                //"User-Agent"
                httpClient.getParams().setParameter("http.useragent", "ADMAGESMPHSDK/Android/v2.15.4g/CZ/{0}/{1}/{2}/GL");

                response = httpClient.execute(httpPost);
                // Any status the server returns is kept; for example, 404 is not 200, so
                // handleResult calls reportFailure.
                resultStatus.statusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                // Any exception, such as a timeout after 5000 ms or an I/O error, is recorded as
                // 503, so it is reported as a failure.
                resultStatus.setServiceUnavailable();
            } finally {
                // Runs on success and on failure, releasing the connections of this per-call
                // client.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return resultStatus;
    }

    /**
     * HTTP POSTの結果を通知
     */
    private void handleResult(ResultStatus resultStatus) {
        if(resultStatus != null){
            if(HttpStatus.SC_OK == resultStatus.getStatusCode()){
                Reporter.reportSuccess();
            }else{
                Reporter.reportFailure(this.reportParams);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        handleResult((ResultStatus)result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private void reportProgress(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String. An empty argument list gives an empty array, so post returns null.
        return post( Arrays.copyOf(params, params.length, String[].class) );
    }

}
