package com.sydetia.allgamesswitch;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Clase InfoJuego que muestra la actividad en la que se muestra la informacion de un juego que elijamos
 */

public class InfoJuego extends AppCompatActivity {

    private TextView nombre;
    private TextView categorias;
    private TextView precio;
    private TextView disponible;
    private TextView lanzamiento;
    private TextView nJugadores;
    private Bitmap imagenDescargada;
    private ImageView imagen;
    private String urlImagen;
    private boolean todoOk = false;
    private TipoJuego juego;

    private ImageView compartir;
    private ImageView favoritos;

    /**
     * Request code sent with the permission request and checked in onRequestPermissionsResult to
     * recognise the answer.
     */
    private static int SOLICITUD_PERMISO_WRITE = 1;

    private Typeface myTypeface; //Para que el texto se vea con la fuente Pretendo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_juego);


        // Loaded once and reused for every label and dialog text on this screen.
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Pretendo.ttf"); //Para que el texto se vea con la fuente Pretendo

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txt = (TextView) findViewById(R.id.a);
        txt.setTypeface(myTypeface);

        TextView txt1 = (TextView) findViewById(R.id.b);
        txt1.setTypeface(myTypeface);

        TextView txt2 = (TextView) findViewById(R.id.c);
        txt2.setTypeface(myTypeface);

        TextView txt3 = (TextView) findViewById(R.id.d);
        txt3.setTypeface(myTypeface);

        TextView txt4 = (TextView) findViewById(R.id.e);
        txt4.setTypeface(myTypeface);

        TextView txt5 = (TextView) findViewById(R.id.f);
        txt5.setTypeface(myTypeface);


        Intent intent = getIntent();

        nombre = (TextView) findViewById(R.id.nombre);
        nombre.setText(intent.getStringExtra("nombre"));
        nombre.setTypeface(myTypeface);

        categorias = (TextView) findViewById(R.id.genero);
        categorias.setText(intent.getStringExtra("categorias"));
        categorias.setTypeface(myTypeface);

        precio = (TextView) findViewById(R.id.precio);
        precio.setText(intent.getStringExtra("precio"));
        precio.setTypeface(myTypeface);

        disponible = (TextView) findViewById(R.id.disponible);
        disponible.setText(intent.getStringExtra("disponible"));
        disponible.setTypeface(myTypeface);

        lanzamiento = (TextView) findViewById(R.id.lanzamiento);
        // A catalogue date in the "Mar 3, 2017" form shows "03/03/17"; a favourite's date is
        // already dd/MM/yy and parsearFecha returns it as stored.
        lanzamiento.setText(TipoJuego.parsearFecha(intent.getStringExtra("lanzamiento")));
        lanzamiento.setTypeface(myTypeface);

        nJugadores = (TextView) findViewById(R.id.nJugadores);
        // Removes the text "Mas de 8" wherever it appears, so "Mas de 8" becomes an empty label.
        // The extra must be present: getStringExtra returns null when it is missing, and replace
        // would then throw.
        nJugadores.setText(intent.getStringExtra("nJugadores").replace("Mas de 8",""));
        nJugadores.setTypeface(myTypeface);

        urlImagen = intent.getStringExtra("urlImagen");
        ponerImagen();


        /*
         * Al clicar el icono de compartir, construyo el mensaje a mostrar y me manda a una actividad donde poder elegir como
         * compartirlo
         */
        compartir = (ImageView) findViewById(R.id.compartir);
        // The message reads the labels as displayed, so it carries the converted date and the
        // already trimmed texts.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = "\u00A1Mira este juego!\n";
                mensaje += "Nombre -  " + nombre.getText().toString() + "\n";
                mensaje += "Categorias - " + categorias.getText().toString() + "\n";
                mensaje += "Precio e-shop - " + precio.getText().toString() + "\n";
                mensaje += "Disponible - " + disponible.getText().toString() + "\n";
                mensaje += "Lanzamiento - " + lanzamiento.getText().toString() + "\n\n";
                mensaje += "Enviado desde Switch Games - ";
                mensaje += "https://play.google.com/store/apps/details?id=com.sydetia.allgamesswitch";
                // ACTION_SEND with text/plain lets the system offer every app that accepts shared
                // text.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);

                startActivity(share);
            }
        });

        /*
         * Al pulsar el icono de favorito se mostrara un dialog con informacion sobre lo que se ha hecho. Si ya lo hemos annadido
         * se mostrara un dialog diciendo que ya estaba annadido y si no estaba se annade y sale otro dialog diciendolo
         */
        favoritos = (ImageView) findViewById(R.id.favoritos);
        favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the game from the displayed texts, so the stored date is already
                // dd/MM/yy and nJugadores already has "Mas de 8" removed. Spaces are stripped
                // before splitting: "Action, Party" gives ["Action", "Party"]. Availability is
                // true only for the exact text "Disponible", and disponibleOnline is always false.
                juego = new TipoJuego((categorias.getText().toString().replace(" ","")).split(","), disponible.getText().toString().equals("Disponible"), lanzamiento.getText().toString(), false, nombre.getText().toString(), nJugadores.getText().toString(), precio.getText().toString(), urlImagen);

                //Compruebo permisos para almacenamiento externo para poder almacenar los favoritos
                if(ActivityCompat.checkSelfPermission(InfoJuego.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    todoOk = Favoritos.annadirFavorito(juego); // si se ha podido annadir, TodoOk estara a true y saldra un dialog respectivo
                }else{ //Si no tiene permisos, solicitamos permisos.
                    // The request is answered asynchronously in onRequestPermissionsResult, which
                    // adds this same juego and shows its dialog; that is why juego is a field and not
                    // a local variable.
                    solicitarPermisoEscritura();
                    return;
                }

                //Si todo ha ido bien se muestra un dialog diciendo que se ha annadido con exito
                if(todoOk){
                    final Dialog dialog = new Dialog(InfoJuego.this);
                    dialog.setContentView(R.layout.favoritos_dialog);

                    TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
                    titulo.setTypeface(myTypeface);

                    TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
                    contenido.setTypeface(myTypeface);

                    Button boton = (Button) dialog.findViewById(R.id.boton);
                    boton.setTypeface(myTypeface);

                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }else { //si todo ha ido mal, mostramos un dialog diciendo que ya estaba annadido y por lo tanto no lo vuelve a annadir
                    final Dialog dialog = new Dialog(InfoJuego.this);
                    dialog.setContentView(R.layout.fav_ya_annadido_dialog);

                    TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
                    titulo.setTypeface(myTypeface);

                    TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
                    contenido.setTypeface(myTypeface);

                    Button boton = (Button) dialog.findViewById(R.id.boton);
                    boton.setTypeface(myTypeface);

                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }


            }
        });

    }
    private void ponerImagen(){
        imagen = (ImageView) findViewById(R.id.imagen);
        new DownloadImageTask(imagen).execute(urlImagen);
    }

    //Para que se haga el efecto de ir hacia "atras" (a la activity anterior) y se acabe esta activity
    @Override
    public boolean onSupportNavigateUp() {
        // Closing this activity returns to the one below it on the back stack.
        finish();
        return true;
    }

    //Pide permiso al usuario para escribir en la memoria externa para que la primera vez que se le pida, en caso de aceptar, se annada el juego
    private void solicitarPermisoEscritura(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, //Permiso de escritura en memoria externa
                SOLICITUD_PERMISO_WRITE); //Acordarme del codigo para cuando se devuelva nos indique como ha ido
    }

    //Cuando nos devuelve el resultado de la peticion de permiso, si ha sido concedido, annadimos el juego
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Realizo cosas en funcion del permiso conseguido
        if (requestCode == SOLICITUD_PERMISO_WRITE) {//Si es la respuesta a nuestra solicitud
            // Exactly one permission was requested, so one result is expected. An empty array, as
            // when the request is interrupted, counts as not granted.
            if (grantResults.length == 1
                    && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                // Only success gets a dialog here; a false result from annadirFavorito shows
                // nothing.
                todoOk = Favoritos.annadirFavorito(juego);

                if(todoOk){
                    final Dialog dialog = new Dialog(InfoJuego.this);
                    dialog.setContentView(R.layout.favoritos_dialog);

                    TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
                    titulo.setTypeface(myTypeface);

                    TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
                    contenido.setTypeface(myTypeface);

                    Button boton = (Button) dialog.findViewById(R.id.boton);
                    boton.setTypeface(myTypeface);

                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        }
    }

    /**
     * Clase creada para poder agrandar la imagen del juego en el caso del si tener
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Downloads a bitmap off the UI thread and sets it on the given ImageView when done.
         * Clicking that image opens a dialog with a bigger copy.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage; //Coge la imagen que mandamos de parametro
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0]; //La URL de la imagen se pasa como parametro
            // imagenDescargada belongs to the activity, so every task instance writes the same
            // field.
            imagenDescargada = null;
            try { //Si la URL de la imagen es correcta
                InputStream in = new URL(urldisplay).openStream();
                imagenDescargada = BitmapFactory.decodeStream(in); //Bitmap para poder mandarlo al onPostExecute
            } catch (Exception e) {
                // Any failure, such as a bad URL or a network error, leaves the returned bitmap
                // null.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return imagenDescargada; //Devolvemos el bitmap
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result clears the image.
            bmImage.setImageBitmap(result); //Metemos en la imagen el bitmap que antes obtuvimos

            //Listener para clicar la imagen
            bmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(InfoJuego.this); //Diailog
                    dialog.setContentView(R.layout.dialog_imagen); //Dialog_imagen layout, donde solo tendremos la imagen para hacerlo mas grande

                    ImageView im = (ImageView) dialog.findViewById(R.id.im);

                    // Downloads urlImagen again instead of reusing the bitmap. The new task also
                    // sets its own click listener on the dialog image.
                    new DownloadImageTask(im).execute(urlImagen); //Descargamos la imagen y se la pasamos al dialog

                    dialog.show();
                }
            });

        }
    }
}
