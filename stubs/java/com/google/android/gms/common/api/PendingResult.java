// Stand-in for Google Play services (not linked): a result handed to its callback later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
