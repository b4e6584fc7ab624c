// Stand-in for Google Play services (not linked): the API token handed to
// GoogleApiClient.Builder.addApi (only LocationServices.API exists).
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
