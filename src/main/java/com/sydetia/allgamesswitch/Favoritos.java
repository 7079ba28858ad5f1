package com.sydetia.allgamesswitch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Keeps favourites in one file at a fixed path. Every record is written as ";" followed by seven
 * ";"-separated fields, with no line breaks between records.
 */
public class Favoritos {

    /**
     * Añadir juego a favoritos
     * @param juego Juego para añadir a favoritos
     */
    public static boolean annadirFavorito(TipoJuego juego) { // No se permiten repetidos
        String fichero = "file.csv";
        File file = new File("/storage/emulated/0/Android/data/com.sydetia.allgamesswitch/files/",fichero); // Crear fichero dentro de la ruta especificada

        try {
            if(!file.exists()) {
                // Parent folders must exist before createNewFile, or it throws an IOException.
                file.getParentFile().mkdirs(); // Crear las carpetas de la ruta
            }

            file.createNewFile();
            // Comprobar que no exista ya en favoritos ese juego
            ArrayList<TipoJuego> juegos = mostrarFavoritos(); // Obtener información de los favoritos del CSV
            boolean annadido = false; // Indicador para saber si el juego ya ha sido almacenado
            if (juegos != null) {
                for (TipoJuego j : juegos) { // Comprobar uno por uno si ya existe ese juego en favoritos
                    if(j.getNombre().equals(juego.getNombre())) { // Ese juego ya está añadido en favoritos, no se añade
                        annadido = true;
                    }
                }
            }

            // Sino existe almacenarlo en favoritos
            if (!annadido) {
                // Append mode adds to the existing records. The leading ";" keeps consecutive
                // records apart, for example ";A;…;url1;B;…;url2". StringTokenizer skips empty
                // tokens, so a field that is empty or contains ";" shifts every later field.
                BufferedWriter buf = new BufferedWriter(new FileWriter(file, true)); // true si se quiere añadir a lo que ya está

                buf.append(";");
                buf.append(juego.getNombre());
                buf.append(";");
                buf.append(juego.getCategoriaString());
                buf.append(";");
                buf.append(juego.getDisponible()?"Disponible":"No disponible");
                buf.append(";");
                buf.append(juego.getLanzamiento());
                buf.append(";");
                buf.append(juego.getnJugadores());
                buf.append(";");
                buf.append(juego.getPrecio());
                buf.append(";");
                buf.append(juego.getUrlImagen());

                buf.close();

                // Returns true only when a record was written. It returns false for a duplicate or
                // an I/O error.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Método que recupera los favoritos guardados en el fichero
     * @return Los favoritos guardados en el fichero
     */
    public static ArrayList<TipoJuego> mostrarFavoritos() {
        String fichero = "file.csv";
        File file = new File("/storage/emulated/0/Android/data/com.sydetia.allgamesswitch/files/",fichero); // Crear fichero dentro de la ruta especificada

        try {
            // Makes sure the file exists. If the folders are missing this fails, the length stays
            // 0 and null is returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty file yields null, not an empty list.
        if(file.length() == 0) {
            return null; // No hay datos como este vacio el fichero
        } else {
            ArrayList<TipoJuego> j = new ArrayList<>();
            int length = (int) file.length();

            byte[] bytes = new byte[length]; // Para leer el fichero
            FileInputStream in;
            try {
                in = new FileInputStream(file);
                in.read(bytes);
                in.close();
                String contents = new String(bytes);

                StringTokenizer strToken = new StringTokenizer(contents, ";"); // Cada linea el divisor es ;
                // Each pass consumes exactly seven tokens. A short record makes nextToken throw
                // NoSuchElementException, which is not caught here.
                while (strToken.hasMoreTokens()) { // Leer datos desde el fichero
                    String nombre = strToken.nextToken();
                    String categorias = strToken.nextToken();
                    String disponible = strToken.nextToken();
                    String lanzamiento = strToken.nextToken();
                    String nJugadores = strToken.nextToken();
                    String precio = strToken.nextToken();
                    String urlImagen = strToken.nextToken();

                    // Crear objeto TipoJuego
                    TipoJuego juego = new TipoJuego(categorias.replace(" ", "").split(","), disponible.equals("Disponible")?true:false, lanzamiento, false, nombre, nJugadores, precio, urlImagen);
                    j.add(juego);
                }
                return j;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Método para eliminar un juego determinado de los favoritos
     * @param nombreJuego Nombre del juego para eliminar de los favoritos
     * @return True si lo ha eliminado de forma efectiva
     */
    public static boolean eliminarFavorito(String nombreJuego) {
        String fichero = "file.csv";
        File file = new File("/storage/emulated/0/Android/data/com.sydetia.allgamesswitch/files/",fichero); // Crear fichero dentro de la ruta especificada

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the same record layout and tokenising as mostrarFavoritos.
        ArrayList<TipoJuego> j = new ArrayList<>();
        int length = (int) file.length();

        byte[] bytes = new byte[length]; // Para leer el fichero
        FileInputStream in;
        try {
            in = new FileInputStream(file);
            in.read(bytes);
            in.close();
            String contents = new String(bytes);

            StringTokenizer strToken = new StringTokenizer(contents, ";"); // Cada linea el divisor es ;
            while (strToken.hasMoreTokens()) { // Leer datos desde el fichero
                String nombre = strToken.nextToken();
                String categorias = strToken.nextToken();
                String disponible = strToken.nextToken();
                String lanzamiento = strToken.nextToken();
                String nJugadores = strToken.nextToken();
                String precio = strToken.nextToken();
                String urlImagen = strToken.nextToken();

                // Crear objeto TipoJuego
                if(!nombreJuego.equals(nombre)) { // Objetos que se deben aprovechar
                    TipoJuego juego = new TipoJuego(categorias.replace(" ", "").split(","), disponible.equals("Disponible") ? true : false, lanzamiento, false, nombre, nJugadores, precio, urlImagen);
                    j.add(juego);
                }
            }

            // Borrar todo el contenido del fichero
            file.delete();

            for(TipoJuego p:j) { // Volver a cargar todos los datos menos ese que se quiere eliminar
                annadirFavorito(p);
            }

            // True whenever the file could be read, even if no record matched the name.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


}
