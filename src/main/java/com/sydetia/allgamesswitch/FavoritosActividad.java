/*
 * Shows the saved favourite games with CustomAdapter and opens InfoJuego for the tapped one.
 * onCreate reads the favourites through Favoritos.mostrarFavoritos once, and that same list feeds
 * both the adapter and the click handler, so a row position indexes favoritosLista directly. When
 * nothing is saved, a dialog sends the user back to MainActivity instead.
 */
package com.sydetia.allgamesswitch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoritosActividad extends AppCompatActivity {

    private ListView listView;
    private ArrayList<TipoJuego> favoritosLista;
    private CustomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos_actividad);

        listView = (ListView) findViewById(R.id.list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Añadir flecha para volver en el action bar

        favoritosLista = Favoritos.mostrarFavoritos(); // Recuperamos los favoritos guardados en el fichero

        // A null result means the file was empty, so both null and size 0 show the dialog.
        if(favoritosLista != null && favoritosLista.size() != 0) { // Se comprueba si esta vacio para mostrar mensaje de advertencia
            // The adapter receives the same list object that the click handler reads from.
            adapter = new CustomAdapter(favoritosLista, this);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // favoritosLista is the list given to the adapter, so position N is the Nth
                    // row shown. It is not reread after onCreate.
                    TipoJuego j = favoritosLista.get(position);

                    Intent i = new Intent(FavoritosActividad.this, InfoJuego.class);
                    // Each field is passed under its own key, and availability is turned back into
                    // its text form below.
                    i.putExtra("nombre", j.getNombre());
                    i.putExtra("categorias", j.getCategoriaString());
                    i.putExtra("precio", j.getPrecio());
                    // Uses the same Disponible/No disponible wording that Favoritos writes into
                    // the file.
                    i.putExtra("disponible", j.getDisponible()?"Disponible":"No disponible");
                    i.putExtra("lanzamiento", j.getLanzamiento());
                    i.putExtra("nJugadores", j.getnJugadores());
                    i.putExtra("urlImagen", j.getUrlImagen());
                    startActivity(i);
                }
            });
        } else { // Como la lista esta vacia, mostrar mensaje de advertencia y aplicar nueva tipografia
            Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Pretendo.ttf");

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.no_favoritos_dialog);

            TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
            titulo.setTypeface(myTypeFace);

            TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
            contenido.setTypeface(myTypeFace);

            Button boton = (Button) dialog.findViewById(R.id.boton);
            boton.setTypeface(myTypeFace);

            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the dialog, opens MainActivity and finishes this activity, so back
                    // navigation skips the empty favourites screen.
                    dialog.dismiss();
                    Intent i = new Intent(FavoritosActividad.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            dialog.show();
        }
    }

    /**
     * Cierra la actividad al pulsar la flecha de volver del action bar
     * @return True siempre
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
