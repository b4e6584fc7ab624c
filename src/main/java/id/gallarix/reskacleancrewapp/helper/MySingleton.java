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

    private static MySingleton prvInstance;
    private static RequestQueue prvRequestQueque;

    private static Context prvContext;


    /**
     * Private so instances come only from getPrvInstance; the queue is built here, so
     * addToRequestque can use the field directly.
     */
    private MySingleton(Context context){
        prvContext = context.getApplicationContext();
        prvRequestQueque = getPrvRequestQueque();
    }

    /**
     * Creates the queue lazily from the application context rather than the passed one.
     */
    public RequestQueue getPrvRequestQueque(){
        if(prvRequestQueque == null) {
            prvRequestQueque = Volley.newRequestQueue(prvContext.getApplicationContext());
        }
        return prvRequestQueque;
    }

    /**
     * Synchronized so two threads cannot both build an instance; only the application context of
     * the first caller is kept, so no activity is held, and later contexts are ignored.
     */
    public static synchronized MySingleton getPrvInstance(Context context) {
        if(prvInstance == null){
            prvInstance = new MySingleton(context);
        }
        return prvInstance;
    }

    public <T> void  addToRequestque(Request<T> request){
        prvRequestQueque.add(request);
    }
}
