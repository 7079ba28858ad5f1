/*
 * Robolectric tests of the main list screen, MainActivity, against the local catalog from
 * ConCatalogo. They cover the startup load and its order, load errors and retry, search, the two
 * filter dropdowns, the sort dialog, the side menu shortcuts, the favourites permission, opening a
 * game, and the back button. Helpers drive the screen as a user would: filtrar picks the dropdown
 * values, menu picks a drawer entry, escribir types into the focused search box, and ordenarCon
 * uses the sort dialog. catalogo starts a second server that builds its response on each request,
 * so a test can serve a broken or delayed catalog. It overrides the catalogo.url property, which
 * ConCatalogo's @After clears.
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
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConCatalogo {

    /**
     * Overloads ConCatalogo's lista(MainActivity) with a varargs form that builds expected name
     * lists.
     */
    private static List<String> lista(String... nombres) {
        return Arrays.asList(nombres);
    }

    private static List<String> alReves(List<String> nombres) {
        List<String> copia = new ArrayList<>(nombres);
        Collections.reverse(copia);
        return copia;
    }

    /**
     * The eight catalog names in the order the list shows at startup, which is by name, as the
     * first test asserts.
     */
    private static final List<String> TODOS = lista("Bosque Encantado", "Copa Total", "Dragon Lab",
            "Estrella Fugaz", "Fiesta Loca", "Guerreros del Ring", "Huerto Feliz", "Star Blaster");

    /** Elige un tipo de filtro y, si lo hay, un valor en el segundo desplegable, y pulsa filtrar. */
    private static void filtrar(MainActivity a, int tipo, int valor) {
        Spinner spinnerTipo = a.findViewById(R.id.spinnerTipo), spinnerFiltro = a.findViewById(R.id.spinnerFiltro);
        spinnerTipo.setSelection(tipo);
        // Runs the pending main looper work so the screen can react to the new type, refilling and
        // showing the second dropdown, before a value is picked from it.
        shadowOf(Looper.getMainLooper()).idle();
        // Type 0 means no filter, and the second dropdown is hidden then, so no value is picked.
        if (tipo != 0) spinnerFiltro.setSelection(valor);
        a.findViewById(R.id.boton).performClick();
    }

    /** Elige una entrada del menu lateral. */
    private static void menu(MainActivity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // performIdentifierAction fires the same listener as a tap on the drawer entry; the idle
        // then runs any work it posted.
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Escribe en la caja de busqueda con ella enfocada, como tras pulsarla. */
    private static EditText escribir(MainActivity a, String texto) {
        EditText busqueda = a.findViewById(R.id.busqueda);
        // Both calls are needed so the box has focus and the activity also reports it as the
        // current focus, as after a tap.
        busqueda.requestFocus();
        shadowOf(a).setCurrentFocus(busqueda);
        busqueda.setText(texto);
        return busqueda;
    }

    /** Un juego completo, en la forma del servicio. */
    private static final String JUEGO = "{\"title\":\"Copa Total\",\"release_date\":\"Oct 27, 2018\","
            + "\"number_of_players\":\"up to 4 players\",\"categories\":{\"category\":\"Sports\"},"
            + "\"buyitnow\":\"true\",\"digitaldownload\":\"true\",\"front_box_art\":\"x\"}";

    /** Un catalogo propio en un puerto libre, con la app apuntando a el, que responde esos juegos. */
    private static HttpServer catalogo(Callable<String> juegos) throws Exception {
        // Port 0 on the loopback address gives a free port, so the server does not clash with the
        // one from ConCatalogo.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", intercambio -> {
            byte[] cuerpo;
            try {
                // The Callable runs on the server's thread for every request, so one that blocks
                // holds the response back. Its games are wrapped in the same
                // {"games":{"game":[...]}} shape the service uses.
                cuerpo = ("{\"games\":{\"game\":[" + juegos.call() + "]}}").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // HttpHandler may only throw IOException, so the checked exception from call() is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            // The exact body length is sent as the content length.
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        s.start();
        System.setProperty("catalogo.url", "http://127.0.0.1:" + s.getAddress().getPort() + CONSULTA);
        return s;
    }

    /**
     * Opens the sort dialog with botoncito, clicks one option, and checks that the option closes
     * the dialog.
     */
    private static void ordenarCon(MainActivity a, int boton) {
        a.findViewById(R.id.botoncito).performClick();
        Dialog ordenar = dialogo();
        ordenar.findViewById(boton).performClick();
        assertFalse(ordenar.isShowing());
    }

    /**
     * At startup the whole catalog is listed by name. A row shows the date as dd/MM/yy and the
     * genres translated and joined with ", ".
     */
    @Test
    public void arranqueListaElCatalogoDelSistemaOrdenadoPorNombre() throws Exception {
        MainActivity a = arrancar();
        assertEquals(TODOS, nombres(a));

        View fila = lista(a).getAdapter().getView(7, null, lista(a));
        assertEquals("Star Blaster", texto(fila, R.id.nombre));
        assertEquals("07/12/17", texto(fila, R.id.fecha));
        assertEquals("Arcade, Acción", texto(fila, R.id.genero));

        // A game without a buy option shows "No disponible" as its price.
        assertEquals("No disponible", juego(a, 2).getPrecio());
        assertEquals("7.99 €", juego(a, 7).getPrecio());
        List<String> jugadores = new ArrayList<>();
        for (int i = 0; i < 8; i++) jugadores.add(juego(a, i).getnJugadores());
        // The players text stored for each row, in list order.
        assertEquals(lista("1", "Hasta 4", "1", "Hasta 8", "Mas de 830", "Hasta 8", "1", "Hasta 2"), jugadores);
    }

    /**
     * The catalog URL points at a port that is closed again, so nothing is listening there.
     * Loading fails and the error dialog appears.
     */
    @Test
    public void errorDeCargaMuestraDialogoYReintenta() throws Exception {
        // Opening and closing a ServerSocket on port 0 yields a port number that is free right
        // now.
        int puerto;
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        System.setProperty("catalogo.url", "http://127.0.0.1:" + puerto + CONSULTA);
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> dialogoNuevo(null));
        Dialog error = dialogo();
        assertEquals("No se ha podido cargar el catálogo de juegos.", enDialogo(R.id.contenido));

        // Retry closes the dialog and loads again. The URL still fails, so a second, different
        // dialog must appear.
        error.findViewById(R.id.boton).performClick();
        assertFalse(error.isShowing());
        esperar(() -> dialogoNuevo(error));

        // Un juego al que le falta una clave obligatoria hace fallar la carga entera
        Dialog reintento = dialogo();
        // One game that lacks its date makes the whole load fail, so the adapter stays null and no
        // partial list is shown.
        HttpServer roto = catalogo(() -> JUEGO + ",{\"title\":\"Sin fecha\"}");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // dialogoNuevo only accepts a showing dialog that differs from the previous one, so an old
        // dialog cannot satisfy the wait.
        esperar(() -> dialogoNuevo(reintento));
        assertEquals(null, lista(a).getAdapter());
        roto.stop(0);
    }

    /**
     * The latch holds the server's answer back, so search, filter, menu and sort all run before
     * any data exists and must not throw. Once the latch is released, the served catalog holds
     * only Copa Total, and the test waits for one row that opens that game.
     */
    @Test
    public void buscarFiltrarYOrdenarMientrasCargaNoFallan() throws Exception {
        CountDownLatch respuesta = new CountDownLatch(1);
        HttpServer lento = catalogo(() -> {
            respuesta.await();
            return JUEGO;
        });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            escribir(a, "copa");
            a.findViewById(R.id.buscar).performClick();
            filtrar(a, 1, 15);
            menu(a, R.id.accion);
            ordenarCon(a, R.id.nombreasc);
        } finally {
            respuesta.countDown(); // Las cargas van una tras otra: esta no puede quedarse esperando
        }
        // Polls the main looper until the delayed load has filled the list.
        esperar(() -> lista(a).getAdapter().getCount() == 1);
        assertEquals("Copa Total", pulsarFila(lista(a), 0).getStringExtra("nombre"));
        lento.stop(0);
    }

    /**
     * Search is a case-insensitive substring match on the name, and each search starts again from
     * the full list. For example, "sTaR b" keeps Star Blaster. Then "eR" still finds Guerreros,
     * Huerto and Blaster, even though the list held only Star Blaster.
     */
    @Test
    public void buscarPorParteDelNombre() throws Exception {
        MainActivity a = arrancar();
        EditText busqueda = escribir(a, "sTaR b");
        a.findViewById(R.id.buscar).performClick();
        assertEquals(lista("Star Blaster"), nombres(a));

        busqueda.setText("eR");
        // The keyboard's search action runs the same search as the button.
        busqueda.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(lista("Guerreros del Ring", "Huerto Feliz", "Star Blaster"), nombres(a));

        busqueda.setText("zzz");
        a.findViewById(R.id.buscar).performClick();
        // A search with no match shows a dialog and leaves the previous results on screen.
        assertEquals("Ningún juego contiene ese texto.", enDialogo(R.id.contenido));
        assertEquals(lista("Guerreros del Ring", "Huerto Feliz", "Star Blaster"), nombres(a));

        // limpiar only empties the text box.
        a.findViewById(R.id.limpiar).performClick();
        assertEquals("", busqueda.getText().toString());

        // Con un filtro puesto, cada busqueda busca en lo que dejo el filtro
        filtrar(a, 3, 1);
        // Of the six available games, only Copa Total contains "co". "er" then searches those same
        // six again, not the one-row result.
        escribir(a, "co");
        a.findViewById(R.id.buscar).performClick();
        assertEquals(lista("Copa Total"), nombres(a));
        escribir(a, "er");
        a.findViewById(R.id.buscar).performClick();
        assertEquals(lista("Guerreros del Ring", "Huerto Feliz", "Star Blaster"), nombres(a));
    }

    @Test
    public void filtrosDeLosDesplegables() throws Exception {
        MainActivity a = arrancar();
        Spinner spinnerFiltro = a.findViewById(R.id.spinnerFiltro);
        // The second dropdown is hidden until a filter type is chosen.
        assertEquals(View.GONE, spinnerFiltro.getVisibility());

        filtrar(a, 1, 1);
        assertEquals(View.VISIBLE, spinnerFiltro.getVisibility());
        assertEquals("Acción", spinnerFiltro.getSelectedItem());
        assertEquals(lista("Guerreros del Ring", "Star Blaster"), nombres(a));
        filtrar(a, 2, 4);
        assertEquals("Hasta 8", spinnerFiltro.getSelectedItem());
        assertEquals(lista("Estrella Fugaz", "Guerreros del Ring"), nombres(a));
        filtrar(a, 2, 5);
        assertEquals(lista("Fiesta Loca"), nombres(a));
        filtrar(a, 3, 1);
        assertEquals(lista("Bosque Encantado", "Copa Total", "Estrella Fugaz", "Guerreros del Ring",
                "Huerto Feliz", "Star Blaster"), nombres(a));
        filtrar(a, 3, 2);
        assertEquals(lista("Dragon Lab", "Fiesta Loca"), nombres(a));

        // Type 0 hides the dropdown again and brings back the full list.
        filtrar(a, 0, 0);
        assertEquals(View.GONE, spinnerFiltro.getVisibility());
        assertEquals(TODOS, nombres(a));
    }

    @Test
    public void ordenarLaListaEnPantalla() throws Exception {
        MainActivity a = arrancar();
        ordenarCon(a, R.id.nombreasc);
        assertEquals(alReves(TODOS), nombres(a));
        ordenarCon(a, R.id.nombredesc);
        assertEquals(TODOS, nombres(a));
        ordenarCon(a, R.id.lanzamientodesc);
        List<String> porFecha = lista("Bosque Encantado", "Estrella Fugaz", "Star Blaster", "Fiesta Loca",
                "Copa Total", "Guerreros del Ring", "Dragon Lab", "Huerto Feliz");
        assertEquals(porFecha, nombres(a));
        ordenarCon(a, R.id.lanzamientoasc);
        assertEquals(alReves(porFecha), nombres(a));
        // The atras option closes the dialog without reordering anything.
        ordenarCon(a, R.id.atras);
        assertEquals(alReves(porFecha), nombres(a));

        // After a filter, sorting applies only to the rows on screen. The two Acción games come
        // out in reverse name order.
        filtrar(a, 1, 1);
        ordenarCon(a, R.id.nombreasc);
        assertEquals(lista("Star Blaster", "Guerreros del Ring"), nombres(a));
    }

    /**
     * Each shortcut applies its filter to the whole catalog and sets both dropdowns to match it.
     */
    @Test
    public void atajosDelMenuLateral() throws Exception {
        MainActivity a = arrancar();
        Spinner spinnerTipo = a.findViewById(R.id.spinnerTipo), spinnerFiltro = a.findViewById(R.id.spinnerFiltro);
        menu(a, R.id.accion);
        assertEquals(lista("Guerreros del Ring", "Star Blaster"), nombres(a));
        assertEquals("Género", spinnerTipo.getSelectedItem());
        assertEquals("Acción", spinnerFiltro.getSelectedItem());

        menu(a, R.id.noDisponible);
        assertEquals(lista("Dragon Lab", "Fiesta Loca"), nombres(a));
        assertEquals("Disponibilidad", spinnerTipo.getSelectedItem());
        assertEquals("No", spinnerFiltro.getSelectedItem());

        menu(a, R.id.masdeocho);
        assertEquals(lista("Fiesta Loca"), nombres(a));
        assertEquals("Nº jugadores", spinnerTipo.getSelectedItem());
        assertEquals("Mas de 8", spinnerFiltro.getSelectedItem());

        menu(a, R.id.mas);
        assertEquals(lista("Fiesta Loca"), nombres(a));
        assertEquals("Género", spinnerTipo.getSelectedItem());
        assertEquals(View.VISIBLE, spinnerFiltro.getVisibility());
        assertEquals("Todos", spinnerFiltro.getAdapter().getItem(0));
        assertEquals("Deportes", spinnerFiltro.getAdapter().getItem(15));

        // Tras un atajo, cambiar el tipo de filtro cambia tambien la lista del segundo desplegable
        menu(a, R.id.accion);
        // After two genre shortcuts in a row, choosing the players type must still refill the
        // second dropdown, so index 4 gives "Hasta 8".
        menu(a, R.id.arcade);
        filtrar(a, 2, 4);
        assertEquals("Hasta 8", spinnerFiltro.getSelectedItem());
        assertEquals(lista("Estrella Fugaz", "Guerreros del Ring"), nombres(a));
    }

    /**
     * Both favourites entries request the write permission. A denial shows a toast and opens
     * nothing. A grant opens the chosen screen, and after that the screens open without asking
     * again.
     */
    @Test
    public void menuLateralAbreLosFavoritosPidiendoPermiso() throws Exception {
        MainActivity a = arrancar();
        menu(a, R.id.administrarfavoritos);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        contestarPermiso(a, PackageManager.PERMISSION_DENIED);
        // The exact toast text the screen shows when permission is denied.
        assertEquals("3.2 Permiso No Concedido", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        menu(a, R.id.favoritos);
        contestarPermiso(a, PackageManager.PERMISSION_GRANTED);
        assertEquals(FavoritosActividad.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // Con el permiso ya concedido se abre sin volver a pedirlo
        menu(a, R.id.administrarfavoritos);
        // No contestarPermiso call is needed here, because the permission was granted above.
        assertEquals(AdministrarFavoritos.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abrirUnJuegoDeLaListaEnPantalla() throws Exception {
        MainActivity a = arrancar();
        // The not-available filter leaves Dragon Lab and Fiesta Loca, so row 1 is Fiesta Loca.
        filtrar(a, 3, 2);
        Intent abierta = pulsarFila(lista(a), 1);
        View ficha = Robolectric.buildActivity(InfoJuego.class, abierta).setup().get().getWindow().getDecorView();
        assertEquals("Fiesta Loca", texto(ficha, R.id.nombre));
        assertEquals("Fiesta, Puzzle", texto(ficha, R.id.genero));
        assertEquals("No disponible", texto(ficha, R.id.precio));
        assertEquals("No disponible", texto(ficha, R.id.disponible));
        assertEquals("30", texto(ficha, R.id.nJugadores));
        assertEquals("08/06/18", texto(ficha, R.id.lanzamiento));

        // Tras una busqueda, "Sin filtro" vuelve a la lista entera y la fila pulsada es la que se ve
        filtrar(a, 0, 0);
        escribir(a, "copa");
        a.findViewById(R.id.buscar).performClick();
        assertEquals(lista("Copa Total"), nombres(a));
        // No filter after a search restores all eight games, and a click on row 0 opens the first
        // game now visible. The click reads from the list on screen, not from the old search
        // result.
        filtrar(a, 0, 0);
        assertEquals(TODOS, nombres(a));
        assertEquals("Bosque Encantado", pulsarFila(lista(a), 0).getStringExtra("nombre"));
    }

    @Test
    public void atrasCierraElMenuYLuegoPideConfirmacion() throws Exception {
        // The first back press only closes an open drawer. With the drawer closed, the first press
        // shows a toast and the second one finishes.
        MainActivity a = arrancar();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // Aqui no se dibuja: se hace avanzar a mano la animacion de cierre del menu
        for (int i = 0; i < 20; i++) {
            // Each pass advances virtual time by 50 ms and lets the drawer continue its scroll; 20
            // passes give one second to finish closing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertEquals("Pulsa otra vez para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
