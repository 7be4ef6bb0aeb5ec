/*
 * Looks up a street address for a coordinate through the Geocoding web API and shows it in a text
 * view. The constructor shows the progress bar and builds the request URL. doInBackground fetches
 * that URL, readResponse parses the body and parseAddress picks the text, and onPostExecute hides
 * the bar and shows the result. The context sits in a static field, so every instance shares the
 * one from the most recent constructor call.
 */
package app.maps;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.renmerix.android.deliveryapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs reverse geocoding to get address from map coordinates
 */
public class ReverseGeocodeTask extends AsyncTask<Void, Void, String>
{
    private static WeakReference<Context> contextRef;
    private final WeakReference<TextView> textRef;
    private final WeakReference<ProgressBar> progressRef;
    private final WeakReference<LatLng> locationRef;
    private final String url;

    public ReverseGeocodeTask(Context c, LatLng location, TextView text, ProgressBar progress)
    {
        contextRef = new WeakReference<>(c);
        textRef = new WeakReference<>(text);
        // This exists as we use this as a way to show progress to user
        progressRef = new WeakReference<>(progress);
        // progress must not be null; the bar stays visible from construction, before execute runs,
        // until onPostExecute.
        progress.setVisibility(View.VISIBLE);

        // buildUrl reads both the context and the location through their references, so both are
        // assigned before the url is built below.
        locationRef = new WeakReference<>(location);
        // Url can be passed to Geocoding API to get data and convert to address
        url = buildUrl();
    }

    private String buildUrl()
    {
        // For latitude 51.5 and longitude -0.12 the query becomes latlng=51.5,-0.12 followed by
        // the key; the path is appended directly to the maps_api_url resource with no separator
        // added.
        String base = contextRef.get().getString(R.string.maps_api_url) + "maps/api/geocode/json?";
        base += "latlng=" + Double.toString(locationRef.get().latitude) + "," + Double.toString(locationRef.get().longitude);
        base += "&key=" + contextRef.get().getString(R.string.google_maps_key);
        return base;
    }

    // This value will be sent to the views we passed
    private static String parseAddress(JSONObject jsonObject)
    {
        // This fallback is returned when the status isn't OK, when no result has a non-empty
        // formatted_address, or when an expected key is absent.
        String address = contextRef.get().getString(R.string.could_not_retrieve_location);

        try {
            String status = jsonObject.getString("status");

            if (status.equalsIgnoreCase("OK")) {
                JSONArray results = jsonObject.getJSONArray("results");
                //we want the first result thats not empty
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String indiStr = result.getString("formatted_address");
                    if (!indiStr.equalsIgnoreCase("")) {
                        address = result.getString("formatted_address");
                        break;
                    }
                }
            }
        }
        catch (JSONException e) {
            // Ignore; return default message instead
        }
        return address;
    }

    private static String readResponse(InputStream stream) throws IOException, JSONException
    {
        // Lines are joined without their breaks; a body that isn't valid JSON throws JSONException
        // up to doInBackground.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        while ((inputStr = streamReader.readLine()) != null) {
            responseStrBuilder.append(inputStr);
        }
        streamReader.close();

        JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
        return parseAddress(jsonObject);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Both values are in milliseconds: 15 seconds to connect and 10 seconds for each read.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();

            int statuscode = conn.getResponseCode();
            // Three outcomes reach onPostExecute: the address or fallback on HTTP 200, an empty
            // string on any other status, and null on any exception.
            switch (statuscode) {
                case 200:
                    String address = readResponse(conn.getInputStream());
                    conn.disconnect();
                    return address;
                default:
                    // connection problem
                    conn.disconnect();
                    return "";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        // The views are gone when their screen was closed before the address arrived
        ProgressBar progress = progressRef.get();
        TextView text = textRef.get();
        if (progress != null) progress.setVisibility(View.GONE);
        // An empty or null result from a failed request clears the text instead of showing a
        // message.
        if (text != null) text.setText(result);
    }

}
