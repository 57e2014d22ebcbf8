/*
 * Persists the logged-in user's profile, a few boolean flags and several string lists under fixed
 * string keys through a TinyDB store; its only field is that store handle, so values are kept
 * there rather than in this object. Login writes four profile strings, and logout overwrites them
 * with empty strings and switches the welcome flag off. The splash screen reads that empty-string
 * state to decide whether a stored session exists. Each list operation loads the whole list by its
 * key, changes that in-memory copy and writes the whole list back, so nothing is stored until the
 * put call runs. limpiar_listados clears six of the lists in one call.
 */
package braridor.sbcbackpack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Session {

    /**
     * VARIABLES DE SESION DE USUARIO UTILIZANDO TINYDB
     */

    TinyDB tinyDB;

    // CONSTRUCTOR
    public Session(Context context){

        // The store is built from the caller's context, and every method below reads and writes
        // through this one handle.
        tinyDB = new TinyDB(context);

    }

    /**
     * Métodos de variables de Usuario logueado
     */

    public void setInicio_Sesion(String usuario, String nombre_completo, String email, String password){

        // The four keys are written one after another. The splash screen later reads usuario,
        // password and nombre_completo, and it resumes the session only when none of them is
        // empty.
        tinyDB.putString("usuario", usuario);
        tinyDB.putString("nombre_completo", nombre_completo);
        tinyDB.putString("email", email);
        tinyDB.putString("password", password);

    }

    /**
     * Logout overwrites each profile key with an empty string instead of removing it, which
     * matches the empty-string test the splash screen uses. The lists and the Sin_Conexion flag
     * keep whatever they held.
     */
    public void setCierre_Sesion(){

        tinyDB.putString("usuario", "");
        tinyDB.putString("nombre_completo", "");
        tinyDB.putString("email", "");
        tinyDB.putString("password", "");
        // Logout switches the welcome flag off, so the next login starts with the welcome flag
        // false unless something sets it again.
        tinyDB.putBoolean("Mostrar_Bienvenida", false);

    }

    // Métodos "GET" para datos del usuario logueado
    public String getUsuario() { return tinyDB.getString("usuario"); }

    public String getNombre_Completo() { return tinyDB.getString("nombre_completo"); }

    public String getEmail() { return tinyDB.getString("email"); }

    public String getPassword() { return tinyDB.getString("password"); }

    // Métodos "SET", "GET" para permitir o no mostrar variable boolean
    public void setMostrar_Bienvenida(Boolean Mostrar_Bienvenida){
        tinyDB.putBoolean("Mostrar_Bienvenida", Mostrar_Bienvenida);
    }

    public Boolean getMostrar_Bienvenida() { return tinyDB.getBoolean("Mostrar_Bienvenida"); }

    // Métodos "SET", "GET" para definir o no conexion
    public void setSin_Conexion(Boolean Sin_Conexion){
        // The splash screen sets this false after the server accepts the stored credentials.
        tinyDB.putBoolean("Sin_Conexion", Sin_Conexion);
    }

    public Boolean getSin_Conexion() { return tinyDB.getBoolean("Sin_Conexion"); }


    /**
     * Array Listado de Faenas Activas
     */

    // Métodos "SET", "GET", "ADD", "REMOVE", "CLEAR" para lista de Listado_Faenas_Activas

    public void setArray_Faenas_Activas(ArrayList<String> stringArrayList_Listado_Faenas_Activas){
        // Replaces the stored list as a whole; any entries saved earlier under this key are
        // dropped.
        tinyDB.putListString("Array_Faenas_Activas", stringArrayList_Listado_Faenas_Activas);
    }

    public ArrayList<String> getArray_Faenas_Activas() {
        return tinyDB.getListString("Array_Faenas_Activas");
    }

    public void addArray_Faenas_Activas(String listElemento) {
        // Loads the current list, appends and writes it back. Existence is not checked, so adding
        // the same value twice stores it twice.
        ArrayList<String> stringArrayList_Listado_Faenas_Activas = tinyDB.getListString("Array_Faenas_Activas");
        stringArrayList_Listado_Faenas_Activas.add(listElemento);
        tinyDB.putListString("Array_Faenas_Activas", stringArrayList_Listado_Faenas_Activas);
    }

    public void removeArray_Faenas_Activas(String listElemento) {

        ArrayList<String> stringArrayList_Listado_Faenas_Activas = tinyDB.getListString("Array_Faenas_Activas");

        // remove(i--) steps the index back after each removal, so the element that shifts into
        // slot i is tested too and every equal entry goes. For example, removing b from [a,b,b,c]
        // deletes index 1 and returns to index 1, which now holds the second b; that one is
        // deleted as well, leaving [a,c]. Passing null removes nothing, because
        // String.equals(null) is false.
        for (int i = 0; i < stringArrayList_Listado_Faenas_Activas.size() ; i++) {

            if (stringArrayList_Listado_Faenas_Activas.get(i).equals(listElemento)){

                stringArrayList_Listado_Faenas_Activas.remove(i--);

            }

        }
        // The list is written back even when no entry matched, so the stored value is rewritten on
        // every call.
        tinyDB.putListString("Array_Faenas_Activas", stringArrayList_Listado_Faenas_Activas);
    }

    public void clearArray_Faenas_Activas() {
        // Clearing stores an empty list under the key rather than deleting the key.
        ArrayList<String> stringArrayList_Listado_Faenas_Activas = tinyDB.getListString("Array_Faenas_Activas");
        stringArrayList_Listado_Faenas_Activas.clear();
        tinyDB.putListString("Array_Faenas_Activas", stringArrayList_Listado_Faenas_Activas);
    }


    /**
     * Array Listado de Cargos de RIS SBC
     */

    // Métodos "SET", "GET", "ADD", "REMOVE", "CLEAR" para lista de Listado_Cargos de RIS SBC

    public void setArray_Cargos_SBC(ArrayList<String> stringArrayList_Listado_Cargos_SBC){
        // Replaces the whole stored list of cargos.
        tinyDB.putListString("Array_Cargos_SBC", stringArrayList_Listado_Cargos_SBC);
    }

    public ArrayList<String> getArray_Cargos_SBC() {
        return tinyDB.getListString("Array_Cargos_SBC");
    }

    public void addArray_Cargos_SBC(String listElemento) {
        // Follows the same load, append and store pattern as the faenas list, and duplicates are
        // kept.
        ArrayList<String> stringArrayList_Listado_Cargos_SBC = tinyDB.getListString("Array_Cargos_SBC");
        stringArrayList_Listado_Cargos_SBC.add(listElemento);
        tinyDB.putListString("Array_Cargos_SBC", stringArrayList_Listado_Cargos_SBC);
    }

    public void removeArray_Cargos_SBC(String listElemento) {
        ArrayList<String> stringArrayList_Listado_Cargos_SBC = tinyDB.getListString("Array_Cargos_SBC");

        // Stepping the index back after remove(i--) removes every entry equal to listElemento, not
        // just the first one.
        for (int i = 0; i < stringArrayList_Listado_Cargos_SBC.size() ; i++) {

            if (stringArrayList_Listado_Cargos_SBC.get(i).equals(listElemento)){

                stringArrayList_Listado_Cargos_SBC.remove(i--);

            }

        }
        // The filtered list is stored back even when nothing was removed.
        tinyDB.putListString("Array_Cargos_SBC", stringArrayList_Listado_Cargos_SBC);
    }

    public void clearArray_Cargos_SBC() {
        ArrayList<String> stringArrayList_Listado_Cargos_SBC = tinyDB.getListString("Array_Cargos_SBC");
        stringArrayList_Listado_Cargos_SBC.clear();
        tinyDB.putListString("Array_Cargos_SBC", stringArrayList_Listado_Cargos_SBC);
    }


    /**
     * Array Listado de Reportes RIS SBC
     */

    // Métodos "GET", "ADD", "CLEAR" para lista de Listado_Reportes_RIS

    public ArrayList<String> getArray_Listado_Reportes_RIS() {
        // The report lists below have no set or remove methods, so entries are only ever appended
        // or cleared as a whole.
        return tinyDB.getListString("Array_Listado_Reportes_RIS");
    }

    public void addArray_Listado_Reportes_RIS(String listElemento) {
        // Loads the list, appends one entry and writes the whole list back.
        ArrayList<String> stringArrayList_Listado_Reportes_RIS = tinyDB.getListString("Array_Listado_Reportes_RIS");
        stringArrayList_Listado_Reportes_RIS.add(listElemento);
        tinyDB.putListString("Array_Listado_Reportes_RIS", stringArrayList_Listado_Reportes_RIS);
    }

    public void clearArray_Listado_Reportes_RIS() {
        ArrayList<String> stringArrayList_Listado_Reportes_RIS = tinyDB.getListString("Array_Listado_Reportes_RIS");
        // Stores an empty list under the key in place of the previous entries.
        stringArrayList_Listado_Reportes_RIS.clear();
        tinyDB.putListString("Array_Listado_Reportes_RIS", stringArrayList_Listado_Reportes_RIS);
    }


    /**
     * Array Listado de Reportes OC SBC
     */

    // Métodos "GET", "ADD", "CLEAR" para lista de Array_Listado_Reportes_OC

    public ArrayList<String> getArray_Listado_Reportes_OC() {
        return tinyDB.getListString("Array_Listado_Reportes_OC");
    }

    public void addArray_Listado_Reportes_OC(String listElemento) {
        // Uses the same append pattern as the RIS report list.
        ArrayList<String> stringArrayList_Listado_Reportes_OC = tinyDB.getListString("Array_Listado_Reportes_OC");
        stringArrayList_Listado_Reportes_OC.add(listElemento);
        tinyDB.putListString("Array_Listado_Reportes_OC", stringArrayList_Listado_Reportes_OC);
    }

    public void clearArray_Listado_Reportes_OC() {
        ArrayList<String> stringArrayList_Listado_Reportes_OC = tinyDB.getListString("Array_Listado_Reportes_OC");
        stringArrayList_Listado_Reportes_OC.clear();
        tinyDB.putListString("Array_Listado_Reportes_OC", stringArrayList_Listado_Reportes_OC);
    }


    /**
     * Array Listado de Reportes RIS AMBIENTAL SBC
     */

    // Métodos "GET", "ADD", "CLEAR" para lista de Array_Listado_Reportes_RIS_Ambiental

    public ArrayList<String> getArray_Listado_Reportes_RIS_Ambiental() {
        return tinyDB.getListString("Array_Listado_Reportes_RIS_Ambiental");
    }

    public void addArray_Listado_Reportes_RIS_Ambiental(String listElemento) {
        // Loads the list, appends one entry and stores it back.
        ArrayList<String> stringArrayList_Listado_Reportes_RIS_Ambiental = tinyDB.getListString("Array_Listado_Reportes_RIS_Ambiental");
        stringArrayList_Listado_Reportes_RIS_Ambiental.add(listElemento);
        tinyDB.putListString("Array_Listado_Reportes_RIS_Ambiental", stringArrayList_Listado_Reportes_RIS_Ambiental);
    }

    public void clearArray_Listado_Reportes_RIS_Ambiental() {
        ArrayList<String> stringArrayList_Listado_Reportes_RIS_Ambiental = tinyDB.getListString("Array_Listado_Reportes_RIS_Ambiental");
        stringArrayList_Listado_Reportes_RIS_Ambiental.clear();
        tinyDB.putListString("Array_Listado_Reportes_RIS_Ambiental", stringArrayList_Listado_Reportes_RIS_Ambiental);
    }


    /**
     * Array Listado de Reportes RIS CALIDAD SBC
     */

    // Métodos "GET", "ADD", "CLEAR" para lista de Array_Listado_Reportes_RIS_Calidad

    public ArrayList<String> getArray_Listado_Reportes_RIS_Calidad() {
        return tinyDB.getListString("Array_Listado_Reportes_RIS_Calidad");
    }

    public void addArray_Listado_Reportes_RIS_Calidad(String listElemento) {
        // Loads the list, appends one entry and stores it back.
        ArrayList<String> stringArrayList_Listado_Reportes_RIS_Calidad = tinyDB.getListString("Array_Listado_Reportes_RIS_Calidad");
        stringArrayList_Listado_Reportes_RIS_Calidad.add(listElemento);
        tinyDB.putListString("Array_Listado_Reportes_RIS_Calidad", stringArrayList_Listado_Reportes_RIS_Calidad);
    }

    public void clearArray_Listado_Reportes_RIS_Calidad() {
        ArrayList<String> stringArrayList_Listado_Reportes_RIS_Calidad = tinyDB.getListString("Array_Listado_Reportes_RIS_Calidad");
        stringArrayList_Listado_Reportes_RIS_Calidad.clear();
        tinyDB.putListString("Array_Listado_Reportes_RIS_Calidad", stringArrayList_Listado_Reportes_RIS_Calidad);
    }


    // Método para limpiar todos los listados
    public void limpiar_listados(){
        // Clears six lists in this order. ArrayListadoPersonal, ArrayListadoReportes, the profile
        // strings and the flags are not touched here.
        clearArray_Faenas_Activas();
        clearArray_Cargos_SBC();
        clearArray_Listado_Reportes_RIS();
        clearArray_Listado_Reportes_OC();
        clearArray_Listado_Reportes_RIS_Ambiental();
        clearArray_Listado_Reportes_RIS_Calidad();
    }

    /** ------------------------------------------------------------------------------------------
     **Array Listado Personal
     ---------------------------------------------------------------------------------------------*/

    /** "SET", "GET", "ADD", "REMOVE", "CLEAR" para lista ArrayListadoPersonal
     */


    public void setArrayListadoPersonal(ArrayList<String> stringArrayList_ArrayListadoPersonal){
        // Overwrites the whole personnel list with the given one.
        tinyDB.putListString("ArrayListadoPersonal", stringArrayList_ArrayListadoPersonal);
    }

    public ArrayList<String> getArrayListadoPersonal() {
        return tinyDB.getListString("ArrayListadoPersonal");
    }

    public void addArrayListadoPersonal(String listElemento) {
        ArrayList<String> stringArrayList_ArrayListadoPersonal = tinyDB.getListString("ArrayListadoPersonal");
        stringArrayList_ArrayListadoPersonal.add(listElemento);
        // Writes back the list with the new entry at the end.
        tinyDB.putListString("ArrayListadoPersonal", stringArrayList_ArrayListadoPersonal);
    }

    public void removeArrayListadoPersonal(String listElemento) {
        ArrayList<String> stringArrayList_ArrayListadoPersonal = tinyDB.getListString("ArrayListadoPersonal");

        // The index steps back after each removal, so adjacent duplicates are all removed.
        for (int i = 0; i < stringArrayList_ArrayListadoPersonal.size() ; i++) {

            if (stringArrayList_ArrayListadoPersonal.get(i).equals(listElemento)){

                stringArrayList_ArrayListadoPersonal.remove(i--);

            }

        }
        tinyDB.putListString("ArrayListadoPersonal", stringArrayList_ArrayListadoPersonal);
    }

    public void clearArrayListadoPersonal() {
        ArrayList<String> stringArrayList_ArrayListadoPersonal = tinyDB.getListString("ArrayListadoPersonal");
        stringArrayList_ArrayListadoPersonal.clear();
        // Leaves an empty list stored under the key.
        tinyDB.putListString("ArrayListadoPersonal", stringArrayList_ArrayListadoPersonal);
    }



    /** ------------------------------------------------------------------------------------------
     **Array Listado Reportes
     ---------------------------------------------------------------------------------------------*/

    public void addArrayListadoReportes(ArrayList<Reporte> arrayListReportes) {
        // Reads the stored key as a list of Reporte objects, appends every report passed in after
        // the existing ones and writes the combined list back. Repeated calls therefore accumulate
        // reports, and the argument list itself is not changed.
        ArrayList arrayList_Reportes = tinyDB.getListObject("ArrayListadoReportes", Reporte.class);
        arrayList_Reportes.addAll(arrayListReportes);
        tinyDB.putListObject("ArrayListadoReportes", arrayList_Reportes);
        // On every call, logs the full combined list at error level under the tag
        // ARRAYLISTREPORTE.
        Log.e("ARRAYLISTREPORTE", ""+arrayList_Reportes);
    }

    public ArrayList<String> getArrayListadoReportes() {
        // Reads the ArrayListadoReportes key, the same key that addArrayListadoReportes writes,
        // through the string-list accessor.
        return tinyDB.getListString("ArrayListadoReportes");
    }

    /** ------------------------------------------------------------------------------------------
     **Booleano Estado Segunda Actividad
     ---------------------------------------------------------------------------------------------*/

    public void setEstadoSegundaActividad(Boolean EstadoSegundaActividad){
        // Stores the flag under its own key, separate from the login flags.
        tinyDB.putBoolean("EstadoSegundaActividad", EstadoSegundaActividad);
    }

    public Boolean getEstadoSegundaActividad() { return tinyDB.getBoolean("EstadoSegundaActividad"); }


}
