// Part of the stand-in for the company's web server, which can't be had here: answers registrarToken, posee_notificaciones(_usuario) and the notification list.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Token de BackGroundWorkerCustom y las notificaciones de cada usuario (sección "notificaciones"). */
final class AccionesNotificaciones {

    static void registrar() {
        Servidor.accion("registrarToken", p -> Servidor.usuario(p.get("usuario")) == null ? null : AccionesSesion.token(p, true));
        Servidor.accion("posee_notificaciones", p -> {
            JsonArray n = notificaciones(p.get("usuario"));
            JsonObject r = new JsonObject();
            if (n != null) r.addProperty("permiso", n.size() > 0 ? "1" : "0");
            return n == null ? null : r;
        });
        Servidor.accion("posee_notificaciones_usuario", p -> {
            JsonArray n = notificaciones(p.get("usuario"));
            JsonObject r = new JsonObject();
            if (n != null) r.addProperty("posee_notificaciones_usuario", n.size() > 0);
            return n == null ? null : r;
        });
        Servidor.accion("listar_notificaciones", p -> notificaciones(p.get("usu")));
    }

    /** Las notificaciones del usuario ({titulo, mensaje, fecha}), o null si no existe. */
    private static JsonArray notificaciones(String usuario) {
        if (Servidor.usuario(usuario) == null) return null;
        JsonArray r = new JsonArray();
        for (JsonElement e : Servidor.lista("notificaciones")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (n.remove("usuario").getAsString().equals(usuario)) r.add(n);
        }
        return r;
    }
}
