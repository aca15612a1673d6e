/*
 * Builds a query string from a parameter map, appends it to the given URL, and sends a GET through
 * HttpURLConnection on a background thread. The body is read with HttpApiClient.dealResponseResult
 * and handed to taskResult on the UI thread. When no stream can be opened, the result is "-1".
 */
package rtsf.root.com.rtmaster.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class HttpGetClient extends AsyncTask<HashMap, Integer, String> {

    private rtsf.root.com.rtmaster.listen.AsyncTaskResult taskResult;
    private static final int TIME_OUT = 100000000;
    private String Tag = "HttpGetClient";
    private String requesturl = "";
    public HttpGetClient(String url, rtsf.root.com.rtmaster.listen.AsyncTaskResult taskResult){
        this.requesturl = url;
        this.taskResult = taskResult;
    }

    @Override
    protected String doInBackground(HashMap[] hashMaps) {

        // keySet and values of the same unmodified HashMap iterate in matching order, so keyArray[i]
        // pairs with valueArray[i]. Keys and values are not URL-encoded.
        Set<String> keys = hashMaps[0].keySet();
        Collection<Object> values = hashMaps[0].values();
        Object[] keyArray = keys.toArray();
        Object[] valueArray = values.toArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i < keyArray.length;i++){
            if(keyArray.length > 0){
                sb.append(keyArray[i]+"="+valueArray[i]+"&");//遍历循环，将元素转中字符串，用&符号串起来
            }
        }
        String query = sb.toString();//参数前加上“？”并去掉末尾的&
        // Example: {a=1, b=2} gives "a=1&b=2&", which becomes "?a=1&b=2". An empty map leaves ""
        // and the URL unchanged.
        if(query.length() > 0){
            query = "?"+query.substring(0,query.length()-1);
        }
        InputStream inputStream = GetNetWork(query);
        if(inputStream != null){
            return HttpApiClient.dealResponseResult(inputStream);
        }else {
            return "-1";
        }

    }



    @Override
    protected void onPostExecute(String s) {
        Log.i(Tag, "onPostExecute: "+s);
        if(taskResult != null){
            taskResult.httpServiceResult(s);
        }
    }

    private InputStream GetNetWork(String query){
        try {
            if(query.length()>0){
                // The query is appended to the field itself; an AsyncTask instance runs only once,
                // so this happens once.
                requesturl = requesturl + query;
            }
            URL url = new URL(requesturl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws IOException here for error statuses as well as for network
            // failures, so those cases also return null and end as "-1".
            return  conn.getInputStream();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
