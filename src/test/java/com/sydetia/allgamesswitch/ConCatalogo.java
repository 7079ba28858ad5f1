package com.sydetia.allgamesswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalogo.ServidorCatalogo;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lo que comparten las pruebas: el catalogo sustituto en un puerto libre con la app apuntando a
 * el, el fichero de favoritos vacio, y esperas y lecturas de pantalla.
 */
public abstract class ConCatalogo {

    static final String CONSULTA = "/json/content/get/filter/game?limit=400&system=switch";
    static final File FAVORITOS = new File("/storage/emulated/0/Android/data/com.sydetia.allgamesswitch/files/file.csv");
    private HttpServer servidor;

    /** Cada prueba tiene el catalogo sustituto en un puerto libre y la app apuntando a el. */
    @Before
    public void arrancarCatalogo() throws Exception {
        servidor = ServidorCatalogo.arrancar(0);
        System.setProperty("catalogo.url", direccion() + CONSULTA);
    }

    private String direccion() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    String caratula() {
        return direccion() + "/caratula.png";
    }

    @Before
    @After
    public void borrarFavoritos() {
        FAVORITOS.delete();
    }

    @After
    public void pararCatalogo() {
        System.clearProperty("catalogo.url");
        servidor.stop(0);
    }

    /** Procesa la cola principal hasta que se cumple la condicion (la carga va en otro hilo). */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no se cumplio a tiempo", condicion.getAsBoolean());
    }

    static boolean dialogoNuevo(Dialog anterior) {
        Dialog d = dialogo();
        return d != null && d != anterior && d.isShowing();
    }

    /** Abre MainActivity como el lanzador y espera a que la lista este cargada. */
    static MainActivity arrancar() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> lista(a).getAdapter() != null);
        return a;
    }

    static ListView lista(MainActivity a) {
        return a.findViewById(R.id.list);
    }

    static TipoJuego juego(MainActivity a, int posicion) {
        return (TipoJuego) lista(a).getAdapter().getItem(posicion);
    }

    static List<String> nombres(MainActivity a) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista(a).getAdapter().getCount(); i++) nombres.add(juego(a, i).getNombre());
        return nombres;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** Texto de una vista del ultimo dialogo. */
    static String enDialogo(int id) {
        return ((TextView) dialogo().findViewById(id)).getText().toString();
    }

    /** Contesta la peticion de permiso pendiente de la actividad como el dialogo del sistema. */
    static void contestarPermiso(Activity a, int resultado) {
        Intent peticion = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", peticion.getAction());
        String permiso = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (resultado == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
        }
        shadowOf(a).receiveResult(peticion, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permiso})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{resultado}));
    }

    /** Pulsa la fila como el usuario y devuelve la actividad que eso abre. */
    static Intent pulsarFila(ListView lista, int posicion) {
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** La ficha del juego en esa posicion de la lista inicial, abierta como lo hace MainActivity. */
    static InfoJuego ficha(int posicion) throws InterruptedException {
        return Robolectric.buildActivity(InfoJuego.class, pulsarFila(lista(arrancar()), posicion)).setup().get();
    }
}
