package com.google.android.gms.ads;

/**
 * Sustituto del oyente de anuncios de Google Mobile Ads: como ningun anuncio se carga, nunca se
 * le llama.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
