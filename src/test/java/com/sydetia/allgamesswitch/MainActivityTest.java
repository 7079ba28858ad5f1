package com.sydetia.allgamesswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalogo.ServidorCatalogo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConCatalogo {

    @Test
    public void arranqueListaElCatalogoDelSistemaOrdenadoPorNombre() throws Exception {
        MainActivity a = arrancar();
        assertEquals(Arrays.asList("Bosque Encantado", "Copa Total", "Dragon Lab", "Estrella Fugaz",
                "Fiesta Loca", "Guerreros del Ring", "Huerto Feliz", "Star Blaster"), nombres(a));

        View fila = lista(a).getAdapter().getView(7, null, lista(a));
        assertEquals("Star Blaster", texto(fila, R.id.nombre));
        assertEquals("07/12/17", texto(fila, R.id.fecha));
        assertEquals("Arcade, Acción", texto(fila, R.id.genero));

        assertEquals("No disponible", juego(a, 2).getPrecio());
        assertEquals("7.99 €", juego(a, 7).getPrecio());
        List<String> jugadores = new ArrayList<>();
        for (int i = 0; i < 8; i++) jugadores.add(juego(a, i).getnJugadores());
        assertEquals(Arrays.asList("1", "Hasta 4", "1", "Hasta 8", "Mas de 830", "Hasta 8", "1", "Hasta 2"), jugadores);
    }

    @Test
    public void errorDeCargaMuestraDialogoYReintenta() throws Exception {
        int puerto;
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        System.setProperty("catalogo.url", "http://127.0.0.1:" + puerto + CONSULTA);
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> dialogoNuevo(null));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("No se ha podido cargar el catálogo de juegos.", texto(error.findViewById(android.R.id.content), R.id.contenido));

        error.findViewById(R.id.boton).performClick();
        assertFalse(error.isShowing());
        esperar(() -> dialogoNuevo(error));
        assertNotSame(error, ShadowDialog.getLatestDialog());
    }
}
