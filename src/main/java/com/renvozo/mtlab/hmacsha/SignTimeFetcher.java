/*
 * Produces an API signature asynchronously from a time fetched off the network. Construction
 * starts an AsyncTask that reads the Date header of the configured time URL, reports the seconds
 * value to the time listener, signs clientId, ak and that time through HmacSHA1Sign, and hands the
 * result to the sign listener on the UI thread. When the request fails, the device clock is used
 * for both the listener and the signature.
 */
package com.renvozo.mtlab.hmacsha;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SignTimeFetcher {
    SignListener resultListener;
    TimeListener timeListener;

    /**
     * The task starts here, so a listener set afterwards only takes part if it is assigned before
     * the background work or the post-execute step reads it.
     */
    public SignTimeFetcher(String clientId, String ak) {
        new SignAsyncTask(clientId, ak).execute();
    }

    class SignAsyncTask extends AsyncTask<Void, Void, String> {
        private String clientId;
        private String ak;

        private SignAsyncTask(String clientId, String ak) {
            this.clientId = clientId;
            this.ak = ak;
            Log.e("MainActivity", "开始时间=" + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(Void... params) {
            return computeSign(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        protected String computeSign(Void... params) {
            URLConnection uc = null;
            try {
                URL url = new URL(NetTimeSetting.getTimeUrl());
                uc = url.openConnection();//生成连接对象
                uc.connect(); //发出连接
                // getDate is in milliseconds; dividing by 1000 gives the seconds that both the
                // time listener and the signature use. The time listener is called on the
                // background thread.
                long ld = uc.getDate();
                if (null != timeListener) {
                    timeListener.onTime(ld / 1000);
                }

                return HmacSHA1Sign.generateSign(clientId, ak, ld / 1000);
            } catch (Exception e) {
                e.printStackTrace();
                long now = System.currentTimeMillis() / 1000;
                if (null != timeListener) {
                    timeListener.onTime(now);
                }
                // On failure the sign and the listener both use the device clock.
                return HmacSHA1Sign.generateSign(clientId, ak, now);
            } finally {
                if (uc instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc).disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread via onPostExecute and logs the end time, which pairs with the
         * start time logged in the task's constructor.
         */
        protected void deliverResult(String sign) {
            super.onPostExecute(sign);
            Log.e("MainActivity", "结束时间=" + System.currentTimeMillis());
            if (resultListener != null) {
                resultListener.onSign(sign);
            }
        }
    }


    public void setTimeListener(TimeListener listener) {
        timeListener = listener;
    }

    public interface TimeListener {
        void onTime(long time);
    }

    public interface SignListener {
        void onSign(String sign);
    }
}
