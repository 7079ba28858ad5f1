/*
 * Plain JUnit tests, without the Robolectric runner, of the rules behind the screens: TipoJuego's
 * date formatting, the joining and translation of categories, and the round trip through the
 * favourites file. The file is deleted before and after each test through the ConCatalogo path, so
 * every test starts with no favourites.
 */
package com.sydetia.allgamesswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Las reglas de fechas, generos y del fichero de favoritos en las que descansan las pantallas. */
public class ReglasTest {

    @Before
    @After
    public void borrarFavoritos() {
        ConCatalogo.FAVORITOS.delete();
    }

    /**
     * Dates such as "Mar 3, 2017" become zero-padded dd/MM/yy, here "03/03/17". A date already in
     * that form is returned unchanged.
     */
    @Test
    public void parsearFechaDaDiaMesYAnnoConDosCifrasYDejaLasQueYaLoEstan() {
        assertEquals("25/12/18", TipoJuego.parsearFecha("Dec 25, 2018"));
        assertEquals("03/03/17", TipoJuego.parsearFecha("Mar 3, 2017"));
        assertEquals("03/03/17", TipoJuego.parsearFecha("03/03/17"));
    }

    /**
     * Categories are translated and joined with ", " in the order given.
     */
    @Test
    public void categoriasUnidasYTraducidas() {
        assertEquals("Acción, Fiesta, Arcade",
                new TipoJuego(new String[]{"Action", "Party", "Arcade"}, true, "", false, "", "", "", "").getCategoriaString());
    }

    @Test
    public void favoritosIdaYVueltaSinNombresRepetidos() {
        // With no file, reading returns null rather than an empty list.
        assertNull(Favoritos.mostrarFavoritos());

        assertTrue(Favoritos.annadirFavorito(new TipoJuego(new String[]{"Sports", "Racing"}, false, "08/06/18",
                false, "Copa Total", "Hasta 4 jugadores", "19.99 €", "http://localhost/c.png")));
        // A second game with the same name is refused even though every other field differs, and
        // the first entry is kept.
        assertFalse(Favoritos.annadirFavorito(new TipoJuego(new String[]{"Arcade"}, true, "01/01/19",
                false, "Copa Total", "1", "5 €", "http://localhost/otra.png")));

        List<TipoJuego> guardados = Favoritos.mostrarFavoritos();
        assertEquals(1, guardados.size());
        TipoJuego j = guardados.get(0);
        // Read back, every field matches what was saved, and the categories come back translated.
        assertEquals("Copa Total|Deportes, Carreras|false|08/06/18|Hasta 4 jugadores|19.99 €|http://localhost/c.png",
                String.join("|", j.getNombre(), j.getCategoriaString(), String.valueOf(j.getDisponible()),
                        j.getLanzamiento(), j.getnJugadores(), j.getPrecio(), j.getUrlImagen()));
    }
}
