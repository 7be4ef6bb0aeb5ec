/*
 * Keeps one Volley RequestQueue tied to the application context. get() builds it on first use and
 * rebuilds it only when handed a different application, stopping the old queue first so its
 * threads end.
 */
package app.maps;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Every Volley.newRequestQueue call starts worker threads
 * that nothing stops, so the screens add their requests to this queue instead.
 */
public class AppRequestQueue
{
    private static RequestQueue queue;
    private static Context owner;

    /**
     * @param c any context of the app
     * @return the queue of c's application, made on first use
     */
    public static synchronized RequestQueue get(Context c)
    {
        // Every activity and fragment of one app has the same application context, so all of them
        // get one queue.
        Context application = c.getApplicationContext();
        if (queue == null || owner != application) {
            if (queue != null) queue.stop();
            queue = Volley.newRequestQueue(application);
            owner = application;
        }
        return queue;
    }

}
