/*
 * Background thread that fetches a remote status file and extracts the JSON object in it. It
 * finishes the given activity when the isEnable field parses to -999. Any network, parse or format
 * failure is printed and leaves the activity running.
 */
package ir.pridarex.util;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class EnableChecker extends Thread {

    private final Activity activity;

    EnableChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The random query value makes each request URL unique, so caches do not return an
            // earlier copy.
            URL location = new URL("http://www.status-host.example/m/Enable.txt" + "?rnd=" + Math.random());
            URLConnection tc = location.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream(), "UTF-8"));
            String line;
            String json = "";
            while ((line = in.readLine()) != null) {
                json += line;
            }
            in.close();
            // Keeps the text from the first "{" to the last "}". With no "{", indexOf gives -1,
            // the substring throws, and the outer catch ends the run.
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);

            //finish when the remote flag disables the app
            if (json != null && json.length() > 0) {
                try {
                    JSONObject object = new JSONObject(json);
                    String enable = object.getString("isEnable");
                    int isEnable = Integer.parseInt(enable);

                    if (isEnable == -999) {//close the app
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
