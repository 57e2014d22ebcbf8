package braridor.sbcbackpack.notificaciones;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Abre una conexión GET a la dirección dada; devuelve null si no se pudo abrir.
 */
public class Connector {

    public static HttpURLConnection connect(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            return con;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
