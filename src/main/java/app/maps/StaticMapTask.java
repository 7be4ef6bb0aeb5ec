/*
 * Downloads a static map image centred on a coordinate with a red marker, shows it in an image
 * view and hides a progress bar when done. The constructor builds the request URL from the screen
 * size and the location. doInBackground fetches and decodes the image, and onPostExecute applies
 * it.
 */
package app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.renmerix.android.deliveryapp.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async task used to display Google Static Map
 */
public class StaticMapTask extends AsyncTask<Void, Void, Bitmap>
{
    private final String url;
    /**
     * The context is read only while building the URL inside the constructor.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ImageView> imageRef;
    private final WeakReference<ProgressBar> progressRef;

    public StaticMapTask(Context c, LatLng location, ImageView imageView, ProgressBar progress)
    {
        contextRef = new WeakReference<>(c);
        imageRef = new WeakReference<>(imageView);
        progressRef = new WeakReference<>(progress);
        url = buildUrl(location);
    }

    private String buildUrl(LatLng location)
    {
        WindowManager window = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        String locationStr = Double.toString(location.latitude) + "," + Double.toString(location.longitude);

        String base = contextRef.get().getString(R.string.maps_api_url) + "maps/api/staticmap?";
        base += "zoom=17";
        // Integer division sizes the map from the display: a 1080x1920 screen gives size=540x384,
        // and scale=2 asks for an image with twice as many pixels in each direction.
        base += "&size=" + width / 2 + "x" + height / 5;
        base += "&scale=2";
        // %7C is the URL-encoded "|" that separates the marker style from its position.
        base += "&markers=color:red%7C" + locationStr;
        base += "&key=" + contextRef.get().getString(R.string.google_maps_key);
        return base;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // On an error status getInputStream throws, so the catch below returns null; the
            // stream is closed before disconnect runs in the finally block.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);
        // The views are gone when their screen was closed before the image arrived
        ProgressBar progress = progressRef.get();
        ImageView image = imageRef.get();
        // The bar is only hidden here; this task never makes it visible itself.
        if (progress != null) progress.setVisibility(View.GONE);
        // A null bitmap, from a failed download or a body that can't be decoded, clears the image.
        if (image != null) image.setImageBitmap(result);
    }

}
