package com.google.android.gms.ads;

import android.content.Context;

/**
 * Sustituto del anuncio intersticial de Google Mobile Ads, cuyo SDK no se sirve aqui: no carga
 * ningun anuncio, asi que isLoaded() siempre responde false y show() no muestra nada.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
