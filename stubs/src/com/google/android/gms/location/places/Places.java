// Stand-in for Google Play services' Places (play-services-places): the API name a client adds.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();

    private Places() {
    }
}
