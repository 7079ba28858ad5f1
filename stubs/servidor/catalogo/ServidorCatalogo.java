package catalogo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sustituto local del servicio JSON del catalogo de juegos que consulta MiTarea, al que no se
 * llega desde aqui. Responde a .../json/content/get/filter/game?limit=N&system=S con los juegos
 * del sistema S de juegos.jsonl (uno por linea), como mucho N, en la forma
 * {"games":{"game":[...]}}, y sirve la caratula de muestra en /caratula.png.
 * Se arranca desde la raiz del proyecto: java stubs/servidor/catalogo/ServidorCatalogo.java 8080
 */
public class ServidorCatalogo {

    private static final String CARPETA = "stubs/servidor/catalogo/";
    private static final Pattern SISTEMA = Pattern.compile("\"system\":\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer servidor = arrancar(Integer.parseInt(args[0]));
        System.out.println("Catalogo en http://127.0.0.1:" + servidor.getAddress().getPort()
                + "/json/content/get/filter/game?limit=400&system=switch");
    }

    /** Arranca el servidor en 127.0.0.1 (con el puerto 0 elige uno libre). */
    public static HttpServer arrancar(int puerto) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/json/content/get/filter/game", ServidorCatalogo::juegos);
        servidor.createContext("/caratula.png", intercambio ->
                responder(intercambio, "image/png", Files.readAllBytes(Paths.get(CARPETA + "caratula.png"))));
        servidor.start();
        return servidor;
    }

    private static void juegos(HttpExchange intercambio) throws IOException {
        String sistema = "";
        int limite = Integer.MAX_VALUE;
        String consulta = intercambio.getRequestURI().getQuery();
        for (String parametro : (consulta == null ? "" : consulta).split("&")) {
            String[] par = parametro.split("=", 2);
            if (par[0].equals("system") && par.length == 2) sistema = par[1];
            if (par[0].equals("limit") && par.length == 2) limite = Integer.parseInt(par[1]);
        }
        String servidor = "http://" + intercambio.getRequestHeaders().getFirst("Host");
        List<String> elegidos = new ArrayList<>();
        for (String juego : Files.readAllLines(Paths.get(CARPETA + "juegos.jsonl"), StandardCharsets.UTF_8)) {
            Matcher m = SISTEMA.matcher(juego);
            if (elegidos.size() < limite && m.find() && m.group(1).equals(sistema)) {
                elegidos.add(juego.replace("{servidor}", servidor));
            }
        }
        String cuerpo = "{\"games\":{\"game\":[" + String.join(",", elegidos) + "]}}";
        responder(intercambio, "application/json; charset=utf-8", cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange intercambio, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
