package id.gallarix.reskacleancrewapp.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds one process-wide Volley queue so every request shares it.
 */
public class MySingleton {
    //Class yang digunakan untuk meng handle ketika ada banyak request.

    private static MySingleton mInstance;
    private static RequestQueue mRequestQueque;

    private static Context mContext;


    /**
     * Private so instances come only from getInstance; the queue is built here, so
     * addToRequestque can use the field directly.
     */
    private MySingleton(Context context){
        mContext = context.getApplicationContext();
        mRequestQueque = getRequestQueque();
    }

    /**
     * Creates the queue lazily from the application context rather than the passed one.
     */
    public RequestQueue getRequestQueque(){
        if(mRequestQueque == null) {
            mRequestQueque = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueque;
    }

    /**
     * Synchronized so two threads cannot both build an instance; only the application context of
     * the first caller is kept, so no activity is held, and later contexts are ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if(mInstance == null){
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void  addToRequestque(Request<T> request){
        mRequestQueque.add(request);
    }
}
