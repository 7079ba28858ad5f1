/*
 * Lists the names of the games saved as favourites and lets each one be removed. onCreate reads
 * the favourites through Favoritos.mostrarFavoritos and copies their names into CustomAdapter2.
 * Each row's button deletes that name through Favoritos.eliminarFavorito, then rereads the file
 * and swaps in a new adapter. The activity fields list, favoritosLista and adapter are shared by
 * onCreate and the inner adapter's click handlers. When no favourites remain, either at start or
 * after the last deletion, a dialog is shown whose button returns to MainActivity and closes this
 * screen.
 */
package com.sydetia.allgamesswitch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdministrarFavoritos extends AppCompatActivity {

    private ListView list;
    private ArrayList<TipoJuego> favoritosLista;
    private CustomAdapter2 adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrar_favoritos);

        // Shows the back arrow in the action bar; tapping it calls onSupportNavigateUp, which
        // closes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (ListView) findViewById(R.id.list); // Inicializamos la lista
        favoritosLista = Favoritos.mostrarFavoritos(); // Recuperamos los favoritos guardados en el fichero

        // mostrarFavoritos returns null when the file is empty, so both a null result and an empty
        // list lead to the warning dialog.
        if(favoritosLista != null && favoritosLista.size() != 0) { // Se comprueba si está vacio para mostrar mensaje de advertencia
            // Añadir los nombres al listado
            ArrayList<String> nombres = new ArrayList<>();
            // Only the names are passed to the adapter, because the delete button identifies a
            // favourite by its name alone.
            for (TipoJuego j : favoritosLista) {
                nombres.add(j.getNombre());
            }

            adapter = new CustomAdapter2(this, nombres);
            list.setAdapter(adapter);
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
                    // Dismisses the dialog and opens MainActivity; finish then removes this
                    // screen, so going back does not return to the empty list.
                    dialog.dismiss();
                    Intent i = new Intent(AdministrarFavoritos.this, MainActivity.class);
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

    /**
     * Adapter over a plain list of names. It loads the font through the enclosing activity's
     * getAssets and, on deletion, replaces the activity's adapter with a new instance.
     */
    private class CustomAdapter2 extends BaseAdapter {
        Context con;
        ArrayList<String> data;

        public CustomAdapter2(Context context, ArrayList<String> data) {
            this.con = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and the font is loaded on every call, and convertView is not
            // reused. Each row therefore gets its own button listener, bound to its final
            // position.
            Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Pretendo.ttf");

            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_item_adminfav, parent, false);

            TextView text = (TextView) view.findViewById(R.id.texto);
            text.setText(data.get(position));
            text.setTypeface(myTypeFace);

            Button boton = (Button) view.findViewById(R.id.boton);
            boton.setTypeface(myTypeFace);

            boton.setOnClickListener(new View.OnClickListener() { // Eliminar favorito de la lista
                @Override
                public void onClick(View view) {
                    // Removes every entry whose name equals this row's name, then reads the file
                    // again so the screen shows what was actually stored. Example: with A, B and C
                    // saved, tapping the button in row 1 removes B, the file keeps A and C, and a
                    // new two-row adapter replaces this one.
                    Favoritos.eliminarFavorito(data.get(position));

                    favoritosLista = Favoritos.mostrarFavoritos(); // Recuperamos los favoritos guardados en el fichero

                    if(favoritosLista != null && favoritosLista.size() != 0) { // Se comprueba si está vacio para mostrar mensaje de advertencia
                        // Añadir los nombres al listado
                        ArrayList<String> nombres = new ArrayList<>();
                        for (TipoJuego j : favoritosLista) {
                            nombres.add(j.getNombre());
                        }

                        // A new adapter is built from the reread names and set on the list,
                        // replacing this adapter instance.
                        adapter = new CustomAdapter2(AdministrarFavoritos.this, nombres);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else { // Como la lista esta vacia, mostrar mensaje de advertencia y aplicar nueva tipografia
                        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Pretendo.ttf");

                        // Deleting the last favourite shows the same dialog as starting with no
                        // favourites.
                        final Dialog dialog = new Dialog(AdministrarFavoritos.this);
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
                                dialog.dismiss();
                                Intent i = new Intent(AdministrarFavoritos.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });

                        dialog.show();
                    }
                }
            });

            return view;
        }
    }
}
