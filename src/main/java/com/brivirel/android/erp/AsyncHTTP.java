/*
 * Sends one form-encoded POST on a background thread and hands the outcome back to the listener on
 * the UI thread. The constructor fixes the URL, the menu id that picks the server function, and
 * the user whose credentials go along. doInBackground maps the id to a FUNCTION number, adds
 * credentials, export lines or the device serial, and reads the body only on HTTP 200. Any
 * exception is kept in a field and passed to onAsyncHTTPPostExecute with the possibly null result
 * and the id.
 */
package com.brivirel.android.erp;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHTTP extends AsyncTask<DbUser,Void,String> {

    private OnFragmentInteractionListener mListener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the second after the first
     * finishes.
     */
    private Exception exception=null;
    private URL url;
    private DbUser user;
    private int workId;

    public AsyncHTTP(OnFragmentInteractionListener listener, URL url, int workId, DbUser user) {
        mListener=listener;
        this.url=url;
        this.workId=workId;
        this.user=user;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mListener.onAsyncHTTPPostExecute(result, exception, workId);
    }

    @Override
    protected String doInBackground(DbUser... params) {
        HttpClient httpclient = new DefaultHttpClient();
        String responseString=null;
        try {
            Integer function;
            // For example, importitems sends FUNCTION=1 and getLicense sends 100. Any other id
            // returns null before a request is built, so the listener gets a null result and a
            // null exception.
            if(workId==R.id.importusers) function=0;
            else if(workId == R.id.importitems) function = 1;
            else if(workId == R.id.importbarcodes) function = 2;
            else if(workId == R.id.exporttransactions) function = 3;
            else if(workId == R.id.getLicense) function = 100;
            else return null;
            HttpPost httppost = new HttpPost(url.toURI());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("FUNCTION", function.toString()));
            // License requests never carry USER or PWD, and a null user leaves them out for every
            // function.
            if (user!=null && function != 100){
                nameValuePairs.add(new BasicNameValuePair("USER", user.getUsername()));
                nameValuePairs.add(new BasicNameValuePair("PWD", user.getPassword()));
            }
            if(function == 3) {
                String[] tr = mListener.getTransactionsForExport();
                // An empty export aborts with a localized message that reaches the listener as the
                // exception.
                if (tr == null) {
                    throw new Exception(mListener.getContext().getResources()
                            .getString(R.string.noexportdata));
                }
                for(String s:tr) {
                    nameValuePairs.add(new BasicNameValuePair("LINE[]", s));
                }
            } else if(function == 100) {
               nameValuePairs.add(new BasicNameValuePair("DEVICE",
                       mListener.getCurrent().ldata.serial));
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200 closes the content and throws the reason phrase, so the
            // result stays null.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            exception=e;
        }
        finally {
            // Runs on every path, including the early return for an unknown id.
            httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }
}
