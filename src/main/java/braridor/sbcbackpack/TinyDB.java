/*
 * Thin wrapper over the default SharedPreferences; lists are flattened into one string joined by
 * SEPARADOR, and object lists pass through Gson JSON first.
 */
package braridor.sbcbackpack;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Valores de la sesión guardados en las SharedPreferences de la aplicación. Una clave que no existe
 * da "", false o una lista vacía.
 */
public class TinyDB {

    /**
     * An element that contains this sequence is split into several elements on reading.
     */
    private static final String SEPARADOR = "‚‗‚";
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a following get on the same preferences
        // already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        String texto = preferences.getString(key, "");
        // split drops trailing empty pieces: ["a","b"] reads back whole, but ["a",""] comes back
        // as ["a"], and a list holding just "" comes back empty.
        return texto.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(texto.split(SEPARADOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, String.join(SEPARADOR, list)).apply();
    }

    public void putListObject(String key, ArrayList<Object> objetos) {
        Gson gson = new Gson();
        ArrayList<String> textos = new ArrayList<>();
        for (Object objeto : objetos) {
            textos.add(gson.toJson(objeto));
        }
        putListString(key, textos);
    }

    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        Gson gson = new Gson();
        ArrayList<Object> objetos = new ArrayList<>();
        for (String json : getListString(key)) {
            // Each entry is parsed as mClass, so the key must have been written with objects of
            // that class.
            objetos.add(gson.fromJson(json, mClass));
        }
        return objetos;
    }
}
