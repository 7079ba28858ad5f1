/*
 * Tests of the game sheet InfoJuego, opened through ficha(pos), which clicks that row of the
 * startup list the way MainActivity does. The cover is downloaded from the local catalog server on
 * another thread, so image checks poll with esperar instead of asserting at once. The tests also
 * cover the share intent and adding to favourites, both with write permission already granted and
 * with permission requested on the spot.
 */
package com.sydetia.allgamesswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoJuegoTest extends ConCatalogo {

    /**
     * Counts an image as loaded only once the view holds a BitmapDrawable with a real bitmap; an
     * empty view or a drawable of another type does not count.
     */
    private static boolean tieneImagen(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    @Test
    public void muestraLaCaratulaYLaAmpliaAlPulsarla() throws Exception {
        // Position 7 of the startup list, sorted by name, is Star Blaster.
        InfoJuego ficha = ficha(7);
        ImageView imagen = ficha.findViewById(R.id.imagen);
        esperar(() -> tieneImagen(imagen));

        imagen.performClick();
        // dialogo() returns the most recently created dialog, which is the enlarged cover opened
        // by the click.
        Dialog ampliada = dialogo();
        assertTrue(ampliada.isShowing());
        ImageView im = ampliada.findViewById(R.id.im);
        esperar(() -> tieneImagen(im));
    }

    /**
     * contains is used so the shared text may hold more than these lines; the name line keeps its
     * two spaces after the dash.
     */
    @Test
    public void compartirEnviaLaFichaComoTexto() throws Exception {
        InfoJuego ficha = ficha(7);
        ficha.findViewById(R.id.compartir).performClick();

        Intent envio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        String mensaje = envio.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mensaje, mensaje.contains("Nombre -  Star Blaster\nCategorias - Arcade, Acción\n"
                + "Precio e-shop - 7.99 €\nDisponible - Disponible\nLanzamiento - 07/12/17\n"));
    }

    @Test
    public void annadeAFavoritosUnaSolaVez() throws Exception {
        // Granting the permission up front lets the click write at once, without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 4 is Fiesta Loca, which is not available and has no price.
        InfoJuego ficha = ficha(4);
        ficha.findViewById(R.id.favoritos).performClick();
        assertEquals("Juego añadido a favoritos.", enDialogo(R.id.contenido));
        // The file holds exactly one record: the sheet's texts separated by semicolons, with an
        // empty first field, ending in the image URL from the intent extra and with no trailing
        // line break.
        assertEquals(";Fiesta Loca;Fiesta, Puzzle;No disponible;08/06/18;30;No disponible;"
                        + ficha.getIntent().getStringExtra("urlImagen"),
                new String(Files.readAllBytes(FAVORITOS.toPath()), "UTF-8"));

        // The second click is refused because the name is already saved, so the file still holds
        // one entry.
        ficha.findViewById(R.id.favoritos).performClick();
        assertEquals("Este juego ya estaba en favoritos.", enDialogo(R.id.contenido));
        assertEquals(1, Favoritos.mostrarFavoritos().size());
    }

    @Test
    public void sinPermisoLoPideYAnnadeAlConcederlo() throws Exception {
        // No permission is granted in this test, so the click only requests it. Nothing is written
        // and no dialog appears until the answer arrives.
        InfoJuego ficha = ficha(0);
        ficha.findViewById(R.id.favoritos).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ficha).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(FAVORITOS.exists() && FAVORITOS.length() > 0);
        assertEquals(null, dialogo());

        // contestarPermiso delivers a granted answer as the system dialog would, and the pending
        // add then runs and confirms.
        contestarPermiso(ficha, PackageManager.PERMISSION_GRANTED);
        assertEquals("Juego añadido a favoritos.", enDialogo(R.id.contenido));
        assertEquals("Bosque Encantado", Favoritos.mostrarFavoritos().get(0).getNombre());
    }
}
