/*
 * Defers setting a text view's text until after an AsyncTask round trip: the given int passes
 * straight through doInBackground and is applied on the UI thread as a string resource id.
 */
package app.maps;

import android.os.AsyncTask;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Simple task that sets a string resource, given by its id, on a text view once the background work is done
 */
public class IntTextTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<TextView> viewRef;
    private final int number;

    /**
     * Passing a null Integer throws here, when it is unboxed into the int field.
     */
    public IntTextTask(TextView view, Integer number) {
        viewRef = new WeakReference<>(view);
        this.number = number;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return number;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        // The view is gone when its screen was closed before the task finished
        TextView view = viewRef.get();
        if (view != null) view.setText(result);
    }

}
