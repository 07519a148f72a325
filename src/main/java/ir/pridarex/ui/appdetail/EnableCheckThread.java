/*
 * Meant to run as its own thread. It downloads a remote text file, cuts out the JSON object in it
 * and reads its isEnable field. When that field holds the disabled code, it finishes the AppDetail
 * activity. Any network or parse failure is printed and leaves the activity running.
 */
package ir.pridarex.ui.appdetail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class EnableCheckThread extends Thread {
    final AppDetail appDetail;

    EnableCheckThread(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void run() {
        String t = "";
        try {
            // The random query value makes each request URL different.
            final String strURL = "http://www.config-host.example/Enable.txt" + "?rnd=" + Math.random();
            final URL url;
            url = new URL(strURL);
            final URLConnection conn = url.openConnection();
            final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                t = t.concat(inputLine);
            }
            in.close();
            // Keeps the text from the first "{" to the last "}". With no braces, substring(-1, 0)
            // throws, and the catch turns that into an early return.
            t = t.substring(t.indexOf("{"), t.lastIndexOf("}") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (t != null && t.length() > 0) {
            try {
                JSONObject object = new JSONObject(t);
                // isEnable must hold an integer in text form. Any value other than the disabled
                // code leaves the activity open.
                final int responseCode = Integer.parseInt(object.getString("isEnable"));
                // The server reports -999 when the app is disabled
                if (responseCode == -999) {
                    this.appDetail.activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
