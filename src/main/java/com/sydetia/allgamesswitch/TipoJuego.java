/*
 * Holds one Nintendo Switch game's data in plain fields with getters and setters, filled either by
 * the eight-argument constructor or field by field after the empty one. getCategoriaString joins
 * the category array into one comma-separated line and swaps known English genre names for Spanish
 * ones. The static parsearFecha turns an English "Mar 3, 2017" date into dd/MM/yy and passes
 * through any text that already holds a slash, so one call serves a date in either form.
 */
package com.sydetia.allgamesswitch;

/**
 * Clase TipoJuego donde tendremos toda la informacion sobre un juego de Nintendo Switch
 */
public class TipoJuego {

    private String nombre;
    private String [] categoria;
    private boolean disponible;
    private String lanzamiento;
    private boolean disponibleOnline;
    private String nJugadores;
    /**
     * The full constructor takes no company, so compannia stays null until setCompannia is called.
     */
    private String compannia;
    private String precio;
    private String urlImagen;

    public TipoJuego() {
    }

    /**
     * Constructor que inicializa todos los atributos del juego
     */
    public TipoJuego(String[] categoria, boolean disponible, String lanzamiento, boolean disponibleOnline, String nombre, String nJugadores, String precio, String urlImagen) {

        // The array is kept as given, not copied, so later writes to the caller's array show here.
        this.categoria = categoria;
        this.disponible = disponible;
        this.lanzamiento = lanzamiento;
        this.disponibleOnline = disponibleOnline;
        this.nJugadores = nJugadores;
        this.nombre = nombre;
        this.precio = precio;
        this.urlImagen = urlImagen;

    }

    public String getPrecio() {
        return precio;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getCompannia() {
        return compannia;
    }

    public void setCompannia(String compannia) {
        this.compannia = compannia;
    }

    public String getnJugadores() {
        return nJugadores;
    }

    public void setnJugadores(String nJugadores) {
        this.nJugadores = nJugadores;
    }

    public boolean isDisponible() {
        return disponible;
    }

    /**
     * Returns the stored array itself, so writing into it changes this game's categories.
     */
    public String [] getCategoria() {
        return categoria;
    }

    public void setCategoria(String[] categoria) {
        this.categoria = categoria;
    }

    /**
     * Devuelve las categorias separadas por comas y traducidas al castellano
     */
    public String getCategoriaString() {
        // Needs at least one category: an empty array throws ArrayIndexOutOfBoundsException and a
        // null one throws NullPointerException.
        String rtdo = categoria[0];
        for(int i = 1; i < categoria.length; i++){
            rtdo += ", " + categoria[i];
        }
        // Each replace works on substrings in turn, so {"Action","Party"} joins to "Action, Party"
        // and comes out as "Acción, Fiesta"; names not listed stay in English.
        return rtdo.replace("Action","Acción").replace("Fighting","Lucha").replace("Adventure","Aventura").replace("Simulation","Simulación").replace("Platformer","Plataformas").replace("Party","Fiesta").replace("Multiplayer","Multijugador").replace("First Person","Primera Persona").replace("Role-Playing","RPG").replace("Racing","Carreras").replace("Music","Música").replace("Education","Educación").replace("Strategy","Estrategia").replace("Puzzles","Puzzle").replace("Sports","Deportes");
    }

    public boolean getDisponible() {
        return disponible;
    }

    public void setDisponible(boolean disponible) {
        this.disponible = disponible;
    }

    public String getLanzamiento() {
        return lanzamiento;
    }

    public void setLanzamiento(String lanzamiento) {
        this.lanzamiento = lanzamiento;
    }

    public boolean isDisponibleOnline() {
        return disponibleOnline;
    }

    public void setDisponibleOnline(boolean disponibleOnline) {
        this.disponibleOnline = disponibleOnline;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Convierte una fecha del tipo "Mar 3, 2017" al formato dd/MM/yy; una que ya lo tiene se devuelve igual
     */
    public static String parsearFecha(String fecha){
        // Any slash counts as already formatted, so that text comes back unchanged and unchecked.
        if (fecha.contains("/")) return fecha; // Ya esta en dd/MM/yy, como la fecha de un favorito
        String rtdo = "";
        // Dropping the comma and splitting on single spaces turns "Mar 3, 2017" into
        // {"Mar","3","2017"}; fewer than three parts makes the index reads below throw.
        String[] fechaArray = (fecha.replace(",","")).split(" ");
        // One-digit days get a leading zero, so "3" becomes "03/".
        if(fechaArray[1].length() == 1)
            rtdo += "0" + fechaArray[1] + "/";
        else
            rtdo += fechaArray[1] + "/";
        // Only these twelve three-letter English abbreviations add a month; any other leaves out
        // the month part, giving "03/17".
        switch(fechaArray[0]){
            case "Jan":
                rtdo += "01/";
                break;
            case "Feb":
                rtdo += "02/";
                break;
            case "Mar":
                rtdo += "03/";
                break;
            case "Apr":
                rtdo += "04/";
                break;
            case "May":
                rtdo += "05/";
                break;
            case "Jun":
                rtdo += "06/";
                break;
            case "Jul":
                rtdo += "07/";
                break;
            case "Aug":
                rtdo += "08/";
                break;
            case "Sep":
                rtdo += "09/";
                break;
            case "Oct":
                rtdo += "10/";
                break;
            case "Nov":
                rtdo += "11/";
                break;
            case "Dec":
                rtdo += "12/";
                break;
        }
        //Año con dos cifras
        rtdo += fechaArray[2].startsWith("20") ? fechaArray[2].substring(2) : fechaArray[2];
        // The year is cut to two digits only when it starts with "20", so "2017" ends as "17" and
        // the whole result is "03/03/17".
        return rtdo;
    }
}
