/*
 * Robolectric tests of the two favourites screens, FavoritosActividad, which lists saved games and
 * opens their sheet, and AdministrarFavoritos, which deletes them. Each test first writes entries
 * through Favoritos.annadirFavorito, because the screens read the favourites file when they are
 * built. The file is deleted before and after every test by ConCatalogo. The tests then inflate
 * rows through the adapter's getView, click rows or row buttons, and check the dialog shown, the
 * next started intent, or whether the activity is finishing.
 */
package com.sydetia.allgamesswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest extends ConCatalogo {

    /** Un favorito como lo guarda InfoJuego: con los textos que muestra la ficha. */
    private void guardar(String nombre) {
        // Passes the date already in dd/MM/yy form and points the cover URL at the local catalog
        // server from caratula(), so the sheet opened later can fetch it.
        Favoritos.annadirFavorito(new TipoJuego(new String[]{"Plataformas"}, true, "03/03/17", false,
                nombre, "1", "19.99 €", caratula()));
    }

    /**
     * The two favourites come back in the order they were saved, and the sheet shows the stored
     * date "03/03/17" unchanged.
     */
    @Test
    public void listaLosFavoritosYAbreSuFichaConLaFechaGuardada() throws Exception {
        guardar("Bosque Encantado");
        guardar("Copa Total");
        FavoritosActividad favoritos = Robolectric.buildActivity(FavoritosActividad.class).setup().get();
        ListView lista = favoritos.findViewById(R.id.list);
        // The count is right straight after setup with no waiting, so the screen reads the file
        // synchronously while it is built.
        assertEquals(2, lista.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            assertEquals(i == 0 ? "Bosque Encantado" : "Copa Total", texto(fila, R.id.nombre));
            assertEquals("03/03/17", texto(fila, R.id.fecha));
            assertEquals("Plataformas", texto(fila, R.id.genero));
        }

        // pulsarFila goes through performItemClick, so the screen's own item listener builds the
        // intent, and the check confirms it targets InfoJuego.
        Intent abierta = pulsarFila(lista, 1);
        assertEquals(InfoJuego.class.getName(), abierta.getComponent().getClassName());
        // Building the sheet from that exact intent means every text shown comes from the extras
        // FavoritosActividad put in it.
        InfoJuego ficha = Robolectric.buildActivity(InfoJuego.class, abierta).setup().get();
        assertEquals("Copa Total", texto(ficha.getWindow().getDecorView(), R.id.nombre));
        assertEquals("03/03/17", texto(ficha.getWindow().getDecorView(), R.id.lanzamiento));
        // "Disponible" follows from the true flag passed in guardar.
        assertEquals("Disponible", texto(ficha.getWindow().getDecorView(), R.id.disponible));

        // La flecha de volver de la barra cierra la ficha y la lista de favoritos
        shadowOf(ficha).clickMenuItem(android.R.id.home);
        assertTrue(ficha.isFinishing());
        shadowOf(favoritos).clickMenuItem(android.R.id.home);
        assertTrue(favoritos.isFinishing());
    }

    /**
     * No entries are saved here, so the favourites file does not exist. Both screens must show the
     * same warning, and its button must start MainActivity and finish the screen.
     * getNextStartedActivity removes the intent it returns, so the second pass only sees the
     * intent started by its own screen.
     */
    @Test
    public void sinFavoritosAmbasPantallasAvisanYVuelvenALaLista() {
        for (Class<? extends Activity> pantalla : Arrays.asList(FavoritosActividad.class, AdministrarFavoritos.class)) {
            Activity a = Robolectric.buildActivity(pantalla).setup().get();
            assertEquals("Todavía no has añadido ningún juego a favoritos.", enDialogo(R.id.contenido));
            dialogo().findViewById(R.id.boton).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    /**
     * The adapter's items here are plain name strings, unlike TipoJuego in the other screen. Each
     * delete updates both the list on screen and the file.
     */
    @Test
    public void administrarQuitaFavoritosHastaAvisarDeQueNoQuedan() {
        guardar("Bosque Encantado");
        guardar("Copa Total");
        AdministrarFavoritos admin = Robolectric.buildActivity(AdministrarFavoritos.class).setup().get();
        ListView lista = admin.findViewById(R.id.list);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Copa Total", texto(lista.getAdapter().getView(1, null, lista), R.id.texto));

        ((Button) lista.getAdapter().getView(0, null, lista).findViewById(R.id.boton)).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Copa Total", lista.getAdapter().getItem(0));
        assertEquals("Copa Total", Favoritos.mostrarFavoritos().get(0).getNombre());
        assertEquals(1, Favoritos.mostrarFavoritos().size());

        lista.getAdapter().getView(0, null, lista).findViewById(R.id.boton).performClick();
        // When the last entry is removed, mostrarFavoritos returns null rather than an empty list,
        // and the screen then shows the empty warning.
        assertEquals(null, Favoritos.mostrarFavoritos());
        assertEquals("Todavía no has añadido ningún juego a favoritos.", enDialogo(R.id.contenido));

        shadowOf(admin).clickMenuItem(android.R.id.home);
        assertTrue(admin.isFinishing());
    }
}
