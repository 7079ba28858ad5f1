package com.google.android.gms.ads;

/**
 * Sustituto de la peticion de anuncio de Google Mobile Ads: no lleva datos.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
