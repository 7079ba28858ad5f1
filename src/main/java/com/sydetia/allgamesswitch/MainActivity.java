/*
 * Downloads a game catalogue as JSON and lets the user filter, search, sort and open it. MiTarea
 * fetches and parses the catalogue off the main thread, then installs it as juegos and binds it to
 * the ListView; on failure a dialog offers a retry. Filters from the spinners or the drawer fill
 * nuevaLista, buscar searches names inside the filter result or the full list, and ordenar sorts
 * whichever list is shown. The flags hayFiltro and hayBusqueda decide whether the shown list, the
 * sort target and the list an item click indexes into is nuevaLista or juegos. Favourites screens
 * open only after storage write permission is granted.
 */
package com.sydetia.allgamesswitch;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both the drawer menu and spinnerTipo, so onNavigationItemSelected and
 * onItemSelected share the filter fields below and must leave them consistent with what the list
 * shows.
 */
public class MainActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener {
    private ListView listView;
    /**
     * Every list change builds a new CustomAdapter and stores it here, so the row positions a
     * click reports refer to the list most recently bound.
     */
    private CustomAdapter adapter;
    /**
     * The catalogue. It stays empty while MiTarea downloads, and only a complete load replaces it.
     */
    private ArrayList<TipoJuego> juegos = new ArrayList<>();
    /**
     * Current filter or search result, meaningful only while hayFiltro or hayBusqueda is set; each
     * filter or drawer entry replaces it with a new list, and a search with matches replaces it
     * with those matches.
     */
    private ArrayList<TipoJuego> nuevaLista;
    /**
     * The filter result that buscar searches in, and the last search result, which tells buscar
     * whether nuevaLista still holds a filter result or already a search inside it.
     */
    private ArrayList<TipoJuego> listaFiltro;
    private ArrayList<TipoJuego> listaBusqueda;
    private ImageButton boton;
    private ImageButton buscar;
    /**
     * Query text, read from the search box at the moment a search is triggered by the keyboard
     * action or the search button.
     */
    private String aBuscar;
    private EditText busqueda;
    private Spinner spinnerTipo;
    private Spinner spinnerFiltro;
    private String filtro;
    /**
     * Text of the item chosen in spinnerTipo; filtrar switches on it, so it must match the case
     * labels exactly, accents included.
     */
    private String tipoFiltro;
    private HashMap<String, String> mapaGeneros;
    private HashMap<String, String> mapaFiltros;
    private ImageButton limpiar;
    /**
     * Preset position for spinnerFiltro, set by the availability and player-count drawer entries;
     * being static, it is shared by every instance of this activity.
     */
    private static int valor;
    /**
     * Set by drawer entries that preset spinnerFiltro and cleared by the filter button and the
     * R.id.mas entry; while set, onItemSelected keeps the preset adapter.
     */
    private boolean esDrawer;
    /**
     * Filter type position whose second spinner the last drawer entry preset, or -1 once another
     * type is selected. onItemSelected keeps the preset only while both this and esDrawer hold.
     */
    private int tipoDrawer;
    private AVLoadingIndicatorView avi;
    private InterstitialAd mInterstitialAd;
    private Dialog dialog;
    private Typeface myTypeFace;
    private boolean adminFav;
    /**
     * True after the last MiTarea run produced a catalogue; false while loading and after a
     * failure.
     */
    private boolean cargaCorrecta;
    /**
     * True while nuevaLista holds a search result; ordenar and item clicks then use nuevaLista
     * instead of juegos.
     */
    private boolean hayBusqueda;
    /**
     * True while nuevaLista holds a filter result; buscar then searches inside listaFiltro instead
     * of juegos.
     */
    private boolean hayFiltro;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; its start value of 0
     * makes the first press show the toast.
     */
    private long mBackPressed;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final int TIME_INTERVAL = 2000;
    /**
     * Request code for the storage permission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static int SOLICITUD_PERMISO_WRITE = 1;

    /**
     * Builds the whole screen and starts the first catalogue download. The handlers wired here
     * read the lists through the fields, so they keep working after MiTarea later replaces juegos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");
        // The interstitial is loaded once here and reloaded after each close, so an item click
        // usually finds one ready; clicks made before a load finishes just skip the ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // One typeface loaded from the assets is reused by the toolbar, every dialog and the
        // spinner rows.
        myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Pretendo.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titulo = toolbar.findViewById(R.id.titulo);
        titulo.setTypeface(myTypeFace);
        final Button botoncito = toolbar.findViewById(R.id.botoncito);
        botoncito.setTypeface(myTypeFace);
        // Opens a dialog with four sort buttons; each passes its tag to ordenar and dismisses,
        // while the back button only dismisses. A new dialog is built on every tap.
        botoncito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.ordenar_dialog);
                Button nDesc = dialog.findViewById(R.id.nombredesc);
                nDesc.setTypeface(myTypeFace);
                nDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar("nDesc");
                        dialog.dismiss();
                    }
                });
                Button nAsc = dialog.findViewById(R.id.nombreasc);
                nAsc.setTypeface(myTypeFace);
                nAsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar("nAsc");
                        dialog.dismiss();
                    }
                });
                Button lDesc = dialog.findViewById(R.id.lanzamientodesc);
                lDesc.setTypeface(myTypeFace);
                lDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar("lDesc");
                        dialog.dismiss();
                    }
                });
                Button lAsc = dialog.findViewById(R.id.lanzamientoasc);
                lAsc.setTypeface(myTypeFace);
                lAsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar("lAsc");
                        dialog.dismiss();
                    }
                });
                Button salir = dialog.findViewById(R.id.atras);
                salir.setTypeface(myTypeFace);
                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Both flags start false before the first load; adminFav matters only once a permission
        // request is under way.
        adminFav = false;
        cargaCorrecta = false;
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The loading indicator takes focus while MiTarea runs and gives it up in onPostExecute.
        avi.requestFocus();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState draws the icon
        // that matches the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // No drawer preset exists yet, so onItemSelected may rebuild spinnerFiltro freely.
        esDrawer = false;
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        listView = findViewById(R.id.list);

        buscar = (ImageButton) findViewById(R.id.buscar);
        busqueda = (EditText) findViewById(R.id.busqueda);
        // Plain text with sentence capitalisation; buscar lowercases both sides, so capitalisation
        // does not affect matches.
        busqueda.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The keyboard's search action runs the same search as the button; other editor actions
        // return false so the system handles them.
        busqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    aBuscar = busqueda.getText().toString();
                    esconderTeclado();
                    buscar();
                    handled = true;
                }
                return handled;
            }
        });
        // Unlike the keyboard path, a blank query here first restores juegos and clears
        // hayBusqueda, then still runs buscar, which with an empty query matches every game of
        // juegos or, while a filter is active, of the filter result.
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aBuscar = busqueda.getText().toString();
                if(aBuscar.trim().equals("")){
                    hayBusqueda = false;
                    adapter = new CustomAdapter(juegos, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                esconderTeclado();
                buscar();
            }
        });
        // Both start empty and are first set when the filter button reads the spinners.
        filtro = "";
        tipoFiltro = "";
        rellenarMapas();
        // This local adapter shadows the CustomAdapter field, which is left untouched here.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.tipofiltro));
        // Listening here makes every selection, including the initial one and those made by drawer
        // entries, pass through onItemSelected.
        spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
        spinnerTipo.setAdapter(adapter);
        spinnerTipo.setOnItemSelectedListener(this);

        spinnerFiltro = (Spinner) findViewById(R.id.spinnerFiltro);
        // Hidden until a filter type other than "Sin filtro" is selected or a drawer entry presets
        // it.
        spinnerFiltro.setVisibility(View.GONE);

        // Starts the download at once; juegos stays empty until it succeeds, so filters and
        // searches made before then find nothing.
        new MiTarea().execute("as");

        boton = (ImageButton) findViewById(R.id.boton);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is read from the spinners only here; with "Sin filtro" the old filtro
                // is kept, but filtrar ignores it in that case.
                tipoFiltro = spinnerTipo.getSelectedItem().toString();
                if (!tipoFiltro.equals("Sin filtro"))
                    filtro = spinnerFiltro.getSelectedItem().toString();
                // A manual filter ends any drawer preset, so the next type change rebuilds
                // spinnerFiltro.
                esDrawer = false;
                filtrar();
            }
        });
        limpiar = (ImageButton) findViewById(R.id.limpiar);
        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the box; the shown list and the search flags stay as they are until
                // the next search.
                busqueda.setText("");
            }
        });
    }

    /**
     * Hides the soft keyboard of the window that holds the focused view, so it does not cover the
     * results after a search.
     */
    private void esconderTeclado() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Sorts the shown list in place, nuevaLista when a filter or search is active and juegos
     * otherwise, then rebinds it. The name tags use the natural, case-sensitive String order of
     * the names, and the tags ending in "Asc" reverse that order; the release tags do the same
     * with a date key. Because the sort is in place, the new order stays in that list after this
     * call.
     */
    private void ordenar(String tag) {
        if (tag.equals("nDesc")) {
            // Either flag means the screen shows nuevaLista, so sorting juegos here would leave
            // the view unchanged.
            if (hayBusqueda || hayFiltro) {
                Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        return result1.getNombre().compareTo(result2.getNombre());
                    }
                });

                adapter = new CustomAdapter(nuevaLista, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Collections.sort(juegos, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        return result1.getNombre().compareTo(result2.getNombre());
                    }
                });

                adapter = new CustomAdapter(juegos, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (tag.equals("nAsc")) {
            if (hayBusqueda || hayFiltro) {
                Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        return result1.getNombre().compareTo(result2.getNombre());
                    }
                });

                // Reversing the sorted list gives the opposite name order, so [Arms, Zelda]
                // becomes [Zelda, Arms].
                Collections.reverse(nuevaLista);
                adapter = new CustomAdapter(nuevaLista, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Collections.sort(juegos, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        return result1.getNombre().compareTo(result2.getNombre());
                    }
                });

                Collections.reverse(juegos);
                adapter = new CustomAdapter(juegos, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        // Same in-place sort, now by a key built from the release date, smallest key first; lAsc
        // below reverses it.
        if (tag.equals("lDesc")) {
            if (hayBusqueda || hayFiltro) {
                Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        // Each side becomes a key by joining the three slash-separated parts of
                        // the parsed date in reverse order, so "05/03/2018" gives "20180305".
                        // Comparing these strings follows date order when every part has a fixed
                        // width, and the comparator expects parsearFecha to return three parts.
                        String[] r1 = TipoJuego.parsearFecha(result1.getLanzamiento()).split("/");
                        String res1 = r1[2] + r1[1] + r1[0];
                        r1 = TipoJuego.parsearFecha(result2.getLanzamiento()).split("/");
                        String res2 = r1[2] + r1[1] + r1[0];
                        return res1.compareTo(res2);
                    }
                });

                adapter = new CustomAdapter(nuevaLista, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Collections.sort(juegos, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        String[] r1 = TipoJuego.parsearFecha(result1.getLanzamiento()).split("/");
                        String res1 = r1[2] + r1[1] + r1[0];
                        r1 = TipoJuego.parsearFecha(result2.getLanzamiento()).split("/");
                        String res2 = r1[2] + r1[1] + r1[0];
                        return res1.compareTo(res2);
                    }
                });

                adapter = new CustomAdapter(juegos, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        if (tag.equals("lAsc")) {
            if (hayBusqueda || hayFiltro) {
                Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        String[] r1 = TipoJuego.parsearFecha(result1.getLanzamiento()).split("/");
                        String res1 = r1[2] + r1[1] + r1[0];
                        r1 = TipoJuego.parsearFecha(result2.getLanzamiento()).split("/");
                        String res2 = r1[2] + r1[1] + r1[0];
                        return res1.compareTo(res2);
                    }
                });

                Collections.reverse(nuevaLista);
                adapter = new CustomAdapter(nuevaLista, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Collections.sort(juegos, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        String[] r1 = TipoJuego.parsearFecha(result1.getLanzamiento()).split("/");
                        String res1 = r1[2] + r1[1] + r1[0];
                        r1 = TipoJuego.parsearFecha(result2.getLanzamiento()).split("/");
                        String res2 = r1[2] + r1[1] + r1[0];
                        return res1.compareTo(res2);
                    }
                });

                Collections.reverse(juegos);
                adapter = new CustomAdapter(juegos, this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches the query as a case-insensitive substring of the game name. While a filter is active
     * it searches inside the filter result, so each search narrows that result; otherwise it
     * searches the full list. An empty query matches every game.
     */
    private void buscar() {
        ArrayList<TipoJuego> nueva = new ArrayList<TipoJuego>();
        ArrayList<TipoJuego> aux = new ArrayList<TipoJuego>();
        // nuevaLista differs from listaBusqueda only when a filter or drawer entry has replaced it
        // since the last search, so that list is kept as the base for this and later searches.
        // Example: a filter yields 20 games, "mario" finds 3, then "zelda" searches the same 20,
        // not the 3.
        if (hayFiltro && nuevaLista != listaBusqueda) listaFiltro = nuevaLista; // Filtro recien aplicado
        if (hayFiltro) aux = listaFiltro;
        else aux = juegos;
        for (TipoJuego j : aux) {
            // Both sides are lowercased, so "MARIO" finds "Super Mario Odyssey"; an empty query is
            // contained in every name.
            if (j.getNombre().toLowerCase().contains(aBuscar.toLowerCase())) {
                nueva.add(j);
            }
        }
        // Flags and lists change only when something matched; otherwise the previous list stays on
        // screen.
        if (nueva.size() > 0) {
            // nuevaLista is replaced only after the loop, while aux may still point at it.
            nuevaLista = nueva;
            listaBusqueda = nueva;
            hayBusqueda = true;
            // Search results are always shown in name order, whatever sort was chosen before.
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // No match opens the shared alert layout; the local dialog is effectively final, so
            // the button's listener can dismiss it.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_alert_dialog);
            TextView titulo = dialog.findViewById(R.id.titulo);
            titulo.setTypeface(myTypeFace);
            TextView contenido = dialog.findViewById(R.id.contenido);
            contenido.setTypeface(myTypeFace);
            Button boton = dialog.findViewById(R.id.boton);
            boton.setTypeface(myTypeFace);
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void filtrar() {
        // Every filter replaces nuevaLista, so the search result it held is gone too.
        nuevaLista = new ArrayList<>();
        hayBusqueda = false;
        switch (tipoFiltro) {
            case "Género":
                if (!(filtro.equals("Todos"))) {
                    for (TipoJuego j : juegos) {
                        // A game matches when its category text contains the chosen genre text.
                        if (j.getCategoriaString().contains(filtro)) {
                            nuevaLista.add(j);
                        }
                    }
                    Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                        public int compare(TipoJuego result1, TipoJuego result2) {
                            return result1.getNombre().compareTo(result2.getNombre());
                        }
                    });
                    adapter = new CustomAdapter(nuevaLista, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = true;
                } else {
                    adapter = new CustomAdapter(juegos, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = false;
                }
                break;
            case "Disponibilidad":
                if (!(filtro.equals("Todos"))) {
                    // "Si" keeps the available games, and any other value keeps the unavailable
                    // ones.
                    if (filtro.equals("Si")) {
                        for (TipoJuego j : juegos) {
                            if (j.getDisponible()) {
                                nuevaLista.add(j);
                            }
                        }
                    } else {
                        for (TipoJuego j : juegos) {
                            if (!j.getDisponible()) {
                                nuevaLista.add(j);
                            }
                        }
                    }
                    Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                        public int compare(TipoJuego result1, TipoJuego result2) {
                            return result1.getNombre().compareTo(result2.getNombre());
                        }
                    });
                    adapter = new CustomAdapter(nuevaLista, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = true;
                } else {
                    adapter = new CustomAdapter(juegos, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = false;
                }
                break;
            case "Nº jugadores":
                if (!(filtro.equals("Todos"))) {
                    for (TipoJuego j : juegos) {
                        // Player counts were reduced in MiTarea to texts such as "1", "Hasta 2" or
                        // "Mas de 8" followed by digits, so the chosen value is matched as a
                        // substring of those.
                        if (j.getnJugadores().contains(filtro)) {
                            nuevaLista.add(j);
                        }
                    }
                    Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                        public int compare(TipoJuego result1, TipoJuego result2) {
                            return result1.getNombre().compareTo(result2.getNombre());
                        }
                    });
                    adapter = new CustomAdapter(nuevaLista, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = true;
                } else {
                    adapter = new CustomAdapter(juegos, MainActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hayFiltro = false;
                }
                break;
            // Shows juegos without touching filtro; the list listeners read hayFiltro, which is
            // false here.
            case "Sin filtro":
                hayFiltro = false;
                adapter = new CustomAdapter(juegos, this);
                listView.setAdapter(adapter);
                hayFiltro = false;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    /**
     * Maps Spanish genre labels to English category terms; every key appears once, so no entry
     * overwrites another.
     */
    private void rellenarMapas() {
        mapaGeneros = new HashMap<String, String>();
        mapaGeneros.put("Acción", "Action");
        mapaGeneros.put("Aventuras", "Adventure");
        mapaGeneros.put("Plataformas", "Platformer");
        mapaGeneros.put("Fiesta", "Party");
        mapaGeneros.put("Multijugador", "Multiplayer");
        mapaGeneros.put("Primera Persona", "First Person");
        mapaGeneros.put("RPG", "Role-Playing");
        mapaGeneros.put("Carreras", "Racing");
        mapaGeneros.put("Música y fitness", "music_fitnes");
        mapaGeneros.put("Educación", "Education");
        mapaGeneros.put("Estrategia", "Strategy");
        mapaGeneros.put("Puzzle", "Puzzles");
        mapaGeneros.put("Simulación", "Simulation");
        mapaGeneros.put("Deportes", "Sports");
    }

    /**
     * Rebuilds the second spinner for the chosen filter type. A drawer entry calls
     * spinnerTipo.setSelection and then recargarSpinnerFiltro with a preset position. esDrawer
     * stops this listener from replacing that adapter and losing the preset, until the user picks
     * another filter type. "Sin filtro" hides the second spinner even when esDrawer is set.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != tipoDrawer) tipoDrawer = -1; // Otro tipo: la lista preparada por el menu lateral ya no vale
        // Example: the drawer's one-player entry sets esDrawer, records tipoDrawer 2 and selects
        // position 2, so preparado is true and the preset adapter survives. Choosing position 1
        // then resets tipoDrawer to -1 and builds the genre list; going back to 2 now rebuilds
        // that adapter as well.
        boolean preparado = esDrawer && position == tipoDrawer;
        // Each branch replaces spinnerFiltro's adapter, which resets its selection to the first
        // item, and shows a toast naming the chosen type.
        if (spinnerTipo.getSelectedItem().equals("Género") && !preparado) {
            spinnerFiltro.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Filtro por género", Toast.LENGTH_SHORT).show();
            // The subclass styles both the closed spinner and its dropdown rows with the app
            // typeface, black text and centred gravity; the casts require spiner_item to be a
            // TextView.
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.generos)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
        } else if (spinnerTipo.getSelectedItem().equals("Nº jugadores") && !preparado) {
            spinnerFiltro.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Filtro por número jugadores", Toast.LENGTH_SHORT).show();
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.numerojugadores)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView)v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
        } else if (spinnerTipo.getSelectedItem().equals("Disponibilidad") && !preparado) {
            spinnerFiltro.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Filtro por disponibilidad", Toast.LENGTH_SHORT).show();
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.disponible)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
        } else if (spinnerTipo.getSelectedItem().toString().equals("Sin filtro")) {
            // Hiding does not change the list; the filter button must be pressed for juegos to be
            // shown again.
            spinnerFiltro.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the listener interface; nothing is reset when the selection is lost.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Back closes the drawer if it is open; otherwise two presses within TIME_INTERVAL are needed
     * to leave.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Pulsa otra vez para salir", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    private boolean fechaMayor(String fecha1, String fecha2) {
        boolean res = true;
        String[] fechaUno = fecha1.split("/");
        String[] fechaDos = fecha2.split("/");

        if (Integer.parseInt(fechaUno[2]) < Integer.parseInt(fechaDos[2])) {
            res = true;
        } else if (Integer.parseInt(fechaUno[2]) > Integer.parseInt(fechaDos[2])) {
            res = false;
        } else if (Integer.parseInt(fechaUno[1]) < Integer.parseInt(fechaDos[1])) {
            res = true;
        } else if (Integer.parseInt(fechaUno[1]) > Integer.parseInt(fechaDos[1])) {
            res = false;
        } else if (Integer.parseInt(fechaUno[0]) < Integer.parseInt(fechaDos[0])) {
            res = true;
        } else if (Integer.parseInt(fechaUno[0]) > Integer.parseInt(fechaDos[0])) {
            res = false;
        }
        return res;
    }

    /**
     * Shows spinnerFiltro with the values for tipo and presets item filtr. tipo is recorded in
     * tipoDrawer first, so onItemSelected can recognise the matching spinnerTipo position and keep
     * this adapter while esDrawer is set. Tipo 1 and 4 load the genres, 2 the player counts, and
     * any other value the availability list.
     */
    private void recargarSpinnerFiltro(final int filtr, int tipo) {
        tipoDrawer = tipo;
        spinnerFiltro.setVisibility(View.VISIBLE);
        if (tipo == 1) {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.generos)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView)v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
            // The selection is set after setAdapter because setting an adapter resets the
            // selection to the first item.
            spinnerFiltro.setSelection(filtr);
        } else if (tipo == 2) {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.numerojugadores)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView)v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
            spinnerFiltro.setSelection(filtr);
        } else if (tipo == 4) {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.generos)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView)v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            spinnerFiltro.setAdapter(adapter2);
            // Instead of presetting a value, opens the dropdown so the user picks a genre.
            spinnerFiltro.performClick();
        } else {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spiner_item, getResources().getStringArray(R.array.disponible)) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView) v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(myTypeFace);
                    ((TextView)v).setTextColor(Color.parseColor("#000000"));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };
            spinnerFiltro.setAdapter(adapter2);
            spinnerFiltro.setSelection(filtr);
        }
    }

    /**
     * Shows the loading indicator; MiTarea calls it from onPreExecute on the main thread.
     */
    void startAnim() {
        avi.show();
    }

    /**
     * Hides the indicator from onPostExecute, after success and after failure alike.
     */
    void stopAnim() {
        avi.hide();
    }

    /**
     * Drawer entries either open a favourites screen or apply a preset filter directly, without
     * filtrar. Each filter entry sets the spinners to match, rebuilds nuevaLista from juegos,
     * sorts it by name, binds it and sets hayFiltro. The drawer is closed whatever was chosen, and
     * returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.favoritos) {
            // Favourites open directly when the permission is already held; otherwise the request
            // result decides, with adminFav telling which screen to open.
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(this, FavoritosActividad.class);
                startActivity(i);
            } else {
                adminFav = false; // Tras denegar el permiso para administrar, ahora se pide para ver favoritos
                solicitarPermisoEscritura();
            }
        }else if(id == R.id.administrarfavoritos){
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(this, AdministrarFavoritos.class);
                startActivity(i);
            } else {
                // Remembered so that onRequestPermissionsResult opens the admin screen after a
                // grant.
                adminFav = true;
                solicitarPermisoEscritura();
            }
        } else if (id == R.id.accion) {
            // esDrawer is set before the selection so that onItemSelected keeps the preset genre
            // adapter.
            esDrawer = true;
            spinnerTipo.setSelection(1);
            // The second argument is the spinnerTipo position just selected; the first is the
            // genre item shown as preset. The text matched below is fixed and does not depend on
            // that spinner item.
            recargarSpinnerFiltro(1, 1);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getCategoriaString().contains("Acción")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.arcade) {
            esDrawer = true;
            spinnerTipo.setSelection(1);
            recargarSpinnerFiltro(3, 1);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getCategoriaString().contains("Arcade")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.plataforma) {
            esDrawer = true;
            spinnerTipo.setSelection(1);
            recargarSpinnerFiltro(6, 1);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getCategoriaString().contains("Plataformas")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.deportes) {
            esDrawer = true;
            spinnerTipo.setSelection(1);
            recargarSpinnerFiltro(15, 1);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getCategoriaString().contains("Deportes")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.mas) {
            esDrawer = false;
            spinnerTipo.setSelection(1);
            recargarSpinnerFiltro(valor, 4);
        } else if (id == R.id.disponible) {
            esDrawer = true;
            // valor holds the preset availability item and is also passed on to
            // recargarSpinnerFiltro.
            valor = 1;
            spinnerTipo.setSelection(3);
            recargarSpinnerFiltro(valor, 3);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getDisponible()) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.noDisponible) {
            esDrawer = true;
            valor = 2;
            spinnerTipo.setSelection(3);
            recargarSpinnerFiltro(valor, 3);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (!j.getDisponible()) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.uno) {
            esDrawer = true;
            valor = 1;
            spinnerTipo.setSelection(2);
            recargarSpinnerFiltro(valor, 2);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                // Substring match on the player text produced by MiTarea, such as "1".
                if (j.getnJugadores().contains("1")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.dos) {
            esDrawer = true;
            valor = 2;
            spinnerTipo.setSelection(2);
            recargarSpinnerFiltro(valor, 2);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getnJugadores().contains("2")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.cuatro) {
            esDrawer = true;
            valor = 3;
            spinnerTipo.setSelection(2);
            recargarSpinnerFiltro(valor, 2);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getnJugadores().contains("4")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.ocho) {
            esDrawer = true;
            valor = 4;
            spinnerTipo.setSelection(2);
            recargarSpinnerFiltro(valor, 2);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                // "Hasta 8" matches only that reduced value, while the next entry's "de 8" matches
                // the texts built as "Mas de 8" plus digits.
                if (j.getnJugadores().contains("Hasta 8")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        } else if (id == R.id.masdeocho) {
            esDrawer = true;
            valor = 5;
            spinnerTipo.setSelection(2);
            recargarSpinnerFiltro(valor, 2);
            nuevaLista = new ArrayList<>();
            for (TipoJuego j : juegos) {
                if (j.getnJugadores().contains("de 8")) {
                    nuevaLista.add(j);
                }
            }
            Collections.sort(nuevaLista, new Comparator<TipoJuego>() {
                public int compare(TipoJuego result1, TipoJuego result2) {
                    return result1.getNombre().compareTo(result2.getNombre());
                }
            });
            adapter = new CustomAdapter(nuevaLista, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hayFiltro = true;
        }

        // Runs for every entry, including the favourites entries that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the catalogue in the background and hands it to the activity on the main thread.
     * cargados is filled only in doInBackground and read only in onPostExecute, so juegos is never
     * seen half-built. Each attempt needs a new instance, since an AsyncTask can be executed only
     * once.
     */
    private class MiTarea extends AsyncTask<String, String, String> {
        private ArrayList<TipoJuego> cargados; // Se rellena en segundo plano y pasa a juegos al terminar bien

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startAnim();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // The address can be overridden through the system property catalogo.url;
                // otherwise the built-in default is used.
                URL url = new URL(System.getProperty("catalogo.url", "https://www.nintendo.com/json/content/get/filter/game?limit=400&system=switch"));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                // Lines are joined with newlines to rebuild the body for the JSON parser, and each
                // line is also logged.
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                String jsonString = buffer.toString();
                // Expects an object whose "games" object holds a "game" array; any other shape
                // throws JSONException.
                JSONObject json = new JSONObject(jsonString);
                JSONObject jsonGames = json.getJSONObject("games");
                JSONArray jsonArrayGames = jsonGames.getJSONArray("game");
                cargados = new ArrayList<>();
                for (int i = 0; i < jsonArrayGames.length(); ++i) {
                    JSONObject game = jsonArrayGames.getJSONObject(i);
                    // Required fields are read with getString, which throws when the key is
                    // missing; eshop_price is the only optional one.
                    String urlImagen = game.getString("front_box_art");
                    String precio = "No disponible";
                    if (game.has("eshop_price")) {
                        // A euro sign is appended to the price, and games without one get "No
                        // disponible".
                        precio = game.getString("eshop_price") + " €";
                    }
                    String nJugadores = game.getString("number_of_players");
                    // The player text is reduced to one label by looking for a digit followed by a
                    // space in a fixed order, and the first match wins: "up to 4 players" becomes
                    // "Hasta 4". Without a match, every non-digit is dropped and the remaining
                    // digits are appended to "Mas de 8".
                    if (nJugadores.contains("1 ")) nJugadores = "1";
                    else if (nJugadores.contains("2 ")) nJugadores = "Hasta 2";
                    else if (nJugadores.contains("4 ")) nJugadores = "Hasta 4";
                    else if (nJugadores.contains("8 ")) nJugadores = "Hasta 8";
                    else {
                        nJugadores = "Mas de 8" + nJugadores.replaceAll("\\D+", "");
                        Log.d("Mas de 8",nJugadores);
                    }
                    JSONObject categoria = game.getJSONObject("categories");
                    // Compared as text, so only "true" counts as available; the same holds for
                    // digitaldownload below.
                    boolean disponible = game.getString("buyitnow").equals("true");
                    String[] cat;
                    Object objeto = categoria.get("category");
                    // "category" may come as a single string or as an array
                    if (objeto instanceof JSONArray) {
                        // An empty JSON array gives an empty category array, and a single string
                        // becomes a one-element array, so TipoJuego always receives an array.
                        JSONArray categorias = categoria.getJSONArray("category");
                        cat = new String[categorias.length()];
                        if (categorias.length() != 0) {
                            for (int j = 0; j < categorias.length(); ++j) {
                                cat[j] = categorias.get(j).toString();
                            }
                        }
                    } else cat = new String[]{categoria.getString("category")};
                    String fLanzamiento = game.getString("release_date");
                    boolean disponibleOnline = game.getString("digitaldownload").equals("true");
                    String nombre = game.getString("title");
                    // The argument order follows the TipoJuego constructor, not the order in which
                    // the fields were read.
                    TipoJuego juego = new TipoJuego(cat, disponible, fLanzamiento, disponibleOnline, nombre, nJugadores, precio, urlImagen);

                    cargados.add(juego);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Every failure returns null, which onPostExecute reads as a failed load.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs after success and after each early return, so the connection is released
                // and the reader closed in both cases.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A non-null result signals success; the games themselves travel in cargados.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request or the parse of any game failed. The error dialog
            // then offers a retry.
            cargaCorrecta = result != null;
            avi.clearFocus();
            stopAnim();
            if (cargaCorrecta) {
                // juegos is swapped only here, after a successful load, so a failed attempt never
                // replaces a catalogue already shown.
                juegos = cargados;
                hayFiltro = false; // Un filtro puesto durante la carga se aplico a la lista vacia
                listView.setVisibility(View.VISIBLE);
                // Names starting with "ACA " lose those four characters before sorting, so they
                // are ordered by the rest of the title.
                for (int i = 0; i < juegos.size(); ++i) {
                    if (juegos.get(i).getNombre().indexOf("ACA ") == 0)
                        juegos.get(i).setNombre(juegos.get(i).getNombre().substring(4, juegos.get(i).getNombre().length()));
                }
                Collections.sort(juegos, new Comparator<TipoJuego>() {
                    public int compare(TipoJuego result1, TipoJuego result2) {
                        return result1.getNombre().compareTo(result2.getNombre());
                    }
                });
                adapter = new CustomAdapter(juegos, MainActivity.this);
                listView.setAdapter(adapter);
                // Installed only after a successful load. The row position is read from nuevaLista
                // or juegos by the same flags that chose the adapter, so both must stay in step.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<TipoJuego> lista;
                        if (hayFiltro || hayBusqueda) lista = nuevaLista;
                        else lista = juegos;
                        TipoJuego j = lista.get(position);
                        // The ad shows on top if one is ready; the detail screen is started right
                        // after, either way.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        Intent i = new Intent(MainActivity.this, InfoJuego.class);
                        // Each field travels as a separate extra, and availability is turned into
                        // display text here.
                        i.putExtra("nombre", j.getNombre());
                        i.putExtra("categorias", j.getCategoriaString());
                        i.putExtra("precio", j.getPrecio());
                        String disponible;
                        if (j.getDisponible()) disponible = "Disponible";
                        else disponible = "No disponible";
                        i.putExtra("disponible", disponible);
                        i.putExtra("lanzamiento", j.getLanzamiento());
                        i.putExtra("nJugadores", j.getnJugadores());
                        i.putExtra("urlImagen", j.getUrlImagen());
                        startActivity(i);
                    }
                });
            } else {
                // Stored in the field so the retry listener can dismiss it; the retry starts a
                // fresh MiTarea.
                dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.carga_error_dialog);
                TextView titulo = dialog.findViewById(R.id.titulo);
                titulo.setTypeface(myTypeFace);
                TextView contenido = dialog.findViewById(R.id.contenido);
                contenido.setTypeface(myTypeFace);
                Button boton = dialog.findViewById(R.id.boton);
                boton.setTypeface(myTypeFace);
                boton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new MiTarea().execute("as");
                    }
                });
                dialog.show();

            }
        }
    }

    /**
     * Asks for the single permission; the answer arrives in onRequestPermissionsResult with this
     * request code.
     */
    private void solicitarPermisoEscritura() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SOLICITUD_PERMISO_WRITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SOLICITUD_PERMISO_WRITE) {
            // One permission was requested, so a grant yields exactly one granted result; an empty
            // array, as after a cancelled request, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!adminFav) {
                    Intent i = new Intent(this, FavoritosActividad.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, AdministrarFavoritos.class);
                    startActivity(i);
                    // adminFav is cleared once the admin screen has been opened, and again when the
                    // favourites screen is the one that asks for the permission.
                    adminFav = false;
                }
            } else {
                // A denial only shows a toast; the drawer entry asks again the next time it is
                // chosen.
                Toast.makeText(this, "3.2 Permiso No Concedido", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
