/*
 * Keeps HSEQ report records in one local SQLite table so they can be read back later. addReporte
 * copies every getter of an Aplicacion_Variables object into a new row. getAllReportesIDs lists
 * the row ids, getReporte rebuilds an Aplicacion_Variables from one row by column position, and
 * deleteReporte removes a row by id. The column order in onCreate, the projection in getReporte
 * and the argument order of set_datos_reporte_hseq must stay in step, because reads go by index
 * and not by name. SQLiteOpenHelper creates the table on first open and drops and recreates it
 * when DATABASE_VERSION goes up.
 */
package braridor.sbcbackpack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper subclass that owns the report table; each public method opens its own
 * connection through getWritableDatabase or getReadableDatabase, so callers need no setup beyond
 * constructing it with a Context.
 */
public class Database_Reportes_HSEQ extends SQLiteOpenHelper {
    // Nombre de la base de datos
    private static final String DATABASE_NAME = "database_local_2";

    // Inicializacion de la version de la base de datos
    private static final int DATABASE_VERSION = 2;

    // Nombre de la tabla de la database
    private static final String TABLE_REPORTES = "tabla_reportes_hseq";

    // Nombres de las columnas de la base de datos
    private static final String KEY_ID = "id";
    /**
     * The three existe_* columns are declared INTEGER and hold flags; getReporte turns them back
     * into booleans with getInt(n) != 0, so any nonzero stored value reads as true.
     */
    private static final String KEY_EXISTE_REPORTE_HSE = "existe_reporte_hse";
    private static final String KEY_EXISTE_REPORTE_FLASH = "existe_reporte_flash";
    private static final String KEY_EXISTE_HALLAZGO_CALIDAD = "existe_hallazgo_calidad";
    private static final String KEY_TARJETA_STOP_REPORTE = "tarjeta_stop_reporte";
    private static final String KEY_TIPO_REPORTE = "tipo_reporte";
    private static final String KEY_FAENA_OBRA_REPORTE = "faena_obra_reporte";
    private static final String KEY_LUGAR_EVENTO_REPORTE = "lugar_evento_reporte";
    private static final String KEY_NOMBRE_REPORTADOR_REPORTE = "nombre_reportador_reporte";
    private static final String KEY_CARGO_REPORTE = "cargo_reporte";
    private static final String KEY_QUIEN_REPORTA_REPORTE = "quien_reporta_reporte";
    private static final String KEY_TURNO_REPORTE = "turno_reporte";
    private static final String KEY_CLASIFICACION_CONDUCTA_TIPO_HALLAZGO_REPORTE = "clasificacion_conducta_tipo_hallazgo_reporte";
    private static final String KEY_POTENCIAL_GRAVEDAD_REPORTE = "potencial_gravedad_reporte";
    private static final String KEY_CLASIFICACION_REPORTE_CATEGORIA_HALLAZGO_REPORTE = "clasificacion_reporte_categoria_hallazgo_reporte";
    private static final String KEY_ASOCIADOS_ERC_REPORTE = "asociados_erc_reporte";
    private static final String KEY_PARTE_CUERPO_AFECTADA_REPORTE = "parte_cuerpo_afectada_reporte";
    private static final String KEY_AREA_REPORTE_CALIDAD = "area_reporte_calidad";
    private static final String KEY_DOCUMENTO_AFECTADO_1_REPORTE_CALIDAD = "documento_afectado_1_reporte_calidad";
    private static final String KEY_DOCUMENTO_AFECTADO_2_REPORTE_CALIDAD = "documento_afectado_2_reporte_calidad";
    private static final String KEY_TAREA_QUE_REALIZABA = "tarea_que_realizaba";
    private static final String KEY_CLASIFICACION_INCIDENTE = "clasificacion_incidente";
    private static final String KEY_NUMERO_PERSONAS_INVOLUCRADAS = "numero_personas_involucradas";
    private static final String KEY_CARGOS_INVOLUCRADOS = "cargos_involucrados";
    private static final String KEY_REGLA_ORO_APLICABLE = "regla_oro_aplicable";
    private static final String KEY_TIPO_INCIDENTE_MEDIO_AMBIENTE = "tipo_incidente_medio_ambiente";
    private static final String KEY_DESCRIPCION_EVENTO_REPORTE = "descripcion_evento_reporte";
    private static final String KEY_ACCION_INMEDIATA_REPORTE = "accion_inmediata_reporte";
    /**
     * The three imagen_codificada columns hold images as TEXT, each paired with a comments column;
     * all of a report's photos live inline in its row.
     */
    private static final String KEY_FOTO_CODIFICADA_1 = "imagen_codificada_1";
    private static final String KEY_COMENTARIOS_FOTO_1 = "comentarios_foto_1";
    private static final String KEY_FOTO_CODIFICADA_2 = "imagen_codificada_2";
    private static final String KEY_COMENTARIOS_FOTO_2 = "comentarios_foto_2";
    private static final String KEY_FOTO_CODIFICADA_3 = "imagen_codificada_3";
    private static final String KEY_COMENTARIOS_FOTO_3 = "comentarios_foto_3";
    private static final String KEY_USUARIO = "usuario";


    // Contructor de la base de datos
    public Database_Reportes_HSEQ(Context context) {
        // The helper compares DATABASE_VERSION with the version stored in the file; raising it
        // makes the next open call onUpgrade, and any schema change in onCreate needs that bump to
        // reach devices that already have the table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Metodo que crea la base de datos
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the layout that getAllReportesIDs relies on with SELECT *, where
        // id must stay first so that it is read at index 0.
        String createTable = "CREATE TABLE "
                + TABLE_REPORTES
                + "("
                + KEY_ID                                                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_EXISTE_REPORTE_HSE                                        + " INTEGER,"
                + KEY_EXISTE_REPORTE_FLASH                                        + " INTEGER,"
                + KEY_EXISTE_HALLAZGO_CALIDAD                                        + " INTEGER,"
                + KEY_TARJETA_STOP_REPORTE                                        + " TEXT,"
                + KEY_TIPO_REPORTE                                        + " TEXT,"
                + KEY_FAENA_OBRA_REPORTE                                        + " TEXT,"
                + KEY_LUGAR_EVENTO_REPORTE                                      + " TEXT,"
                + KEY_NOMBRE_REPORTADOR_REPORTE                                 + " TEXT,"
                + KEY_CARGO_REPORTE                                 + " TEXT,"
                + KEY_QUIEN_REPORTA_REPORTE                                     + " TEXT,"
                + KEY_TURNO_REPORTE                                             + " TEXT,"
                + KEY_CLASIFICACION_CONDUCTA_TIPO_HALLAZGO_REPORTE              + " TEXT,"
                + KEY_POTENCIAL_GRAVEDAD_REPORTE                                + " TEXT,"
                + KEY_CLASIFICACION_REPORTE_CATEGORIA_HALLAZGO_REPORTE          + " TEXT,"
                + KEY_ASOCIADOS_ERC_REPORTE                                     + " TEXT,"
                + KEY_PARTE_CUERPO_AFECTADA_REPORTE                             + " TEXT,"
                + KEY_AREA_REPORTE_CALIDAD                                      + " TEXT,"
                + KEY_DOCUMENTO_AFECTADO_1_REPORTE_CALIDAD                      + " TEXT,"
                + KEY_DOCUMENTO_AFECTADO_2_REPORTE_CALIDAD                      + " TEXT,"
                + KEY_TAREA_QUE_REALIZABA                                       + " TEXT,"
                + KEY_CLASIFICACION_INCIDENTE                                   + " TEXT,"
                + KEY_NUMERO_PERSONAS_INVOLUCRADAS                              + " INTEGER,"
                + KEY_CARGOS_INVOLUCRADOS                                       + " TEXT,"
                + KEY_REGLA_ORO_APLICABLE                                       + " TEXT,"
                + KEY_TIPO_INCIDENTE_MEDIO_AMBIENTE                             + " TEXT,"
                + KEY_DESCRIPCION_EVENTO_REPORTE                                + " TEXT,"
                + KEY_ACCION_INMEDIATA_REPORTE                                  + " TEXT,"
                + KEY_FOTO_CODIFICADA_1                                         + " TEXT,"
                + KEY_COMENTARIOS_FOTO_1                                        + " TEXT,"
                + KEY_FOTO_CODIFICADA_2                                         + " TEXT,"
                + KEY_COMENTARIOS_FOTO_2                                        + " TEXT,"
                + KEY_FOTO_CODIFICADA_3                                         + " TEXT,"
                + KEY_COMENTARIOS_FOTO_3                                        + " TEXT,"
                + KEY_USUARIO                                                   + " TEXT"
                + ")";
        // SQLiteOpenHelper calls onCreate only when the database file has no schema yet, so this
        // statement runs once per install unless onUpgrade calls it again.
        db.execSQL(createTable);
    }

    /**
     * Metodo que actualiza la base de datos
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version increase drops the table with all stored reports before recreating it, so
        // any report not yet removed through deleteReporte is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTES);
        // Reusing onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }


    /**
     * Metodo que crea el elemento reporte en la base de datos
     *
     * @param datos_reporte
     */
    public void addReporte(Aplicacion_Variables datos_reporte) {
        // Opens a writable connection for this single insert; it is closed again at the end of the
        // method.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The three flag getters feed INTEGER columns; Android binds a Boolean value as 1 or 0,
        // which matches the != 0 test in getReporte.
        values.put(KEY_EXISTE_REPORTE_HSE,                                      datos_reporte.getExiste_reporte_hse());
        values.put(KEY_EXISTE_REPORTE_FLASH,                                      datos_reporte.getExiste_reporte_flash());
        values.put(KEY_EXISTE_HALLAZGO_CALIDAD,                                      datos_reporte.getExiste_hallazgo_calidad());
        // Text fields are copied one to one with their getters; a null getter result is stored as
        // SQL NULL and comes back as null from cursor.getString.
        values.put(KEY_TARJETA_STOP_REPORTE,                                      datos_reporte.getTarjeta_stop_reporte());
        values.put(KEY_TIPO_REPORTE,                                      datos_reporte.getTipo_reporte());
        values.put(KEY_FAENA_OBRA_REPORTE,                                      datos_reporte.getFaena_obra_reporte());
        values.put(KEY_LUGAR_EVENTO_REPORTE,                                    datos_reporte.getLugar_evento_reporte());
        values.put(KEY_NOMBRE_REPORTADOR_REPORTE,                               datos_reporte.getNombre_reportador_reporte());
        values.put(KEY_CARGO_REPORTE,                               datos_reporte.getCargo_reporte());
        values.put(KEY_QUIEN_REPORTA_REPORTE,                                   datos_reporte.getQuien_reporta_reporte());
        values.put(KEY_TURNO_REPORTE,                                           datos_reporte.getTurno_reporte());
        values.put(KEY_CLASIFICACION_CONDUCTA_TIPO_HALLAZGO_REPORTE,            datos_reporte.getClasificacion_conducta_tipo_hallazgo_reporte());
        values.put(KEY_POTENCIAL_GRAVEDAD_REPORTE,                              datos_reporte.getPotencial_gravedad_reporte());
        values.put(KEY_CLASIFICACION_REPORTE_CATEGORIA_HALLAZGO_REPORTE,        datos_reporte.getClasificacion_reporte_categoria_hallazgo_reporte());
        values.put(KEY_ASOCIADOS_ERC_REPORTE,                                   datos_reporte.getAsociados_erc_reporte());
        values.put(KEY_PARTE_CUERPO_AFECTADA_REPORTE,                           datos_reporte.getParte_cuerpo_afectada_reporte());
        values.put(KEY_AREA_REPORTE_CALIDAD,                                    datos_reporte.getArea_reporte_calidad());
        values.put(KEY_DOCUMENTO_AFECTADO_1_REPORTE_CALIDAD,                    datos_reporte.getDocumento_afectado_1_reporte_calidad());
        values.put(KEY_DOCUMENTO_AFECTADO_2_REPORTE_CALIDAD,                    datos_reporte.getDocumento_afectado_2_reporte_calidad());
        values.put(KEY_TAREA_QUE_REALIZABA,                                     datos_reporte.getTarea_que_realizaba());
        values.put(KEY_CLASIFICACION_INCIDENTE,                                 datos_reporte.getClasificacion_incidente());
        // The only INTEGER column besides the flags and id; getReporte reads it back with getInt,
        // which yields 0 for NULL.
        values.put(KEY_NUMERO_PERSONAS_INVOLUCRADAS,                            datos_reporte.getNumero_personas_involucradas());
        values.put(KEY_CARGOS_INVOLUCRADOS,                                     datos_reporte.getCargos_involucrados());
        values.put(KEY_REGLA_ORO_APLICABLE,                                     datos_reporte.getRegla_oro_aplicable());
        values.put(KEY_TIPO_INCIDENTE_MEDIO_AMBIENTE,                           datos_reporte.getTipo_incidente_medio_ambiente());
        values.put(KEY_DESCRIPCION_EVENTO_REPORTE,                              datos_reporte.getDescripcion_evento_reporte());
        values.put(KEY_ACCION_INMEDIATA_REPORTE,                                datos_reporte.getAccion_inmediata_reporte());
        // Photo strings are stored as given, with no size limit applied, so a row grows with the
        // size of the encoded images.
        values.put(KEY_FOTO_CODIFICADA_1,                                       datos_reporte.getImagen_codificada_1());
        values.put(KEY_COMENTARIOS_FOTO_1,                                      datos_reporte.getComentarios_foto_1());
        values.put(KEY_FOTO_CODIFICADA_2,                                       datos_reporte.getImagen_codificada_2());
        values.put(KEY_COMENTARIOS_FOTO_2,                                      datos_reporte.getComentarios_foto_2());
        values.put(KEY_FOTO_CODIFICADA_3,                                       datos_reporte.getImagen_codificada_3());
        values.put(KEY_COMENTARIOS_FOTO_3,                                      datos_reporte.getComentarios_foto_3());
        // The user is stored as well so that getReporte can restore it with setUsuario.
        values.put(KEY_USUARIO,                                                 datos_reporte.getUsuario());
        // Insertando archivo
        db.insert(TABLE_REPORTES, null, values);
        // The new row id returned by insert is not kept here; callers find rows afterwards through
        // getAllReportesIDs.
        db.close(); // Cerrando base de datos
    }

    /**
     * Metodo que obtiene el reporte llamado por su id
     *
     * @param id
     */
    public Aplicacion_Variables getReporte(int id) {
        // Read-only connection; the method never closes it, it only closes the cursor.
        SQLiteDatabase mydb = this.getReadableDatabase();
        // The index comments in this projection are the positions read below; adding or moving a
        // column means updating this array, the cursor indexes and the set_datos_reporte_hseq call
        // together.
        Cursor cursor = mydb.query(TABLE_REPORTES, new String[]{
            KEY_ID,                                                         //0
            KEY_EXISTE_REPORTE_HSE,                                         //1
            KEY_EXISTE_REPORTE_FLASH,                                         //2
            KEY_EXISTE_HALLAZGO_CALIDAD,                                         //3
            KEY_TARJETA_STOP_REPORTE,                                         //4
            KEY_TIPO_REPORTE,                                         //5
            KEY_FAENA_OBRA_REPORTE,                                         //6
            KEY_LUGAR_EVENTO_REPORTE,                                       //7
            KEY_NOMBRE_REPORTADOR_REPORTE,                                  //8
            KEY_CARGO_REPORTE,                                  //9
            KEY_QUIEN_REPORTA_REPORTE,                                      //10
            KEY_TURNO_REPORTE,                                              //11
            KEY_CLASIFICACION_CONDUCTA_TIPO_HALLAZGO_REPORTE,               //12
            KEY_POTENCIAL_GRAVEDAD_REPORTE,                                 //13
            KEY_CLASIFICACION_REPORTE_CATEGORIA_HALLAZGO_REPORTE,           //14
            KEY_ASOCIADOS_ERC_REPORTE,                                      //15
            KEY_PARTE_CUERPO_AFECTADA_REPORTE,                              //16
            KEY_AREA_REPORTE_CALIDAD,                                       //17
            KEY_DOCUMENTO_AFECTADO_1_REPORTE_CALIDAD,                       //18
            KEY_DOCUMENTO_AFECTADO_2_REPORTE_CALIDAD,                       //19
            KEY_TAREA_QUE_REALIZABA,                                        //20
            KEY_CLASIFICACION_INCIDENTE,                                    //21
            KEY_NUMERO_PERSONAS_INVOLUCRADAS,                               //22
            KEY_CARGOS_INVOLUCRADOS,                                        //23
            KEY_REGLA_ORO_APLICABLE,                                        //24
            KEY_TIPO_INCIDENTE_MEDIO_AMBIENTE,                              //25
            KEY_DESCRIPCION_EVENTO_REPORTE,                                 //26
            KEY_ACCION_INMEDIATA_REPORTE,                                   //27
            KEY_FOTO_CODIFICADA_1,                                          //28
            KEY_COMENTARIOS_FOTO_1,                                         //29
            KEY_FOTO_CODIFICADA_2,                                          //30
            KEY_COMENTARIOS_FOTO_2,                                         //31
            KEY_FOTO_CODIFICADA_3,                                          //32
            KEY_COMENTARIOS_FOTO_3,                                         //33
            KEY_USUARIO                                                     //34
        },
                KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Precondition: id must belong to an existing row, for example one taken from
        // getAllReportesIDs. With no match the cursor is empty, and the first cursor.getInt(1)
        // below throws instead of returning null.
        if (cursor != null)
            cursor.moveToFirst();

        // A new Aplicacion_Variables is filled and returned, separate from whatever instance the
        // caller passed to addReporte.
        Aplicacion_Variables datos_archivo = new Aplicacion_Variables();
        // Arguments are positional and must match set_datos_reporte_hseq. The literal null and ""
        // values after each photo, and the two trailing "", are not read from the table, so those
        // parameters always come back empty from a stored report. For example, a row holding
        // existe_reporte_hse = 1 and numero_personas_involucradas = 3 yields true and 3.
        datos_archivo.set_datos_reporte_hseq(
                cursor.getInt(1)!=0, //existe_reporte_hse
                cursor.getInt(2)!=0, //existe_reporte_flash
                cursor.getInt(3)!=0, //existe_hallazgo_calidad
                cursor.getString(4), //tarjeta_stop
                cursor.getString(5), //tipo_reporte
                cursor.getString(6), //faena_obra_reporte
                cursor.getString(7), //lugar_evento_reporte
                cursor.getString(8), //nombre_reportador_reporte
                cursor.getString(9), //cargo_reporte
                cursor.getString(10), //quien_reporta_reporte
                cursor.getString(11), //turno_reporte
                cursor.getString(12), //clasificacion_conducta_tipo_hallazgo_reporte
                cursor.getString(13), //potencial_gravedad_reporte
                cursor.getString(14), //clasificacion_reporte_categoria_hallazgo_reporte
                cursor.getString(15), //asociados_erc_reporte
                cursor.getString(16), //parte_cuerpo_afectada_reporte
                cursor.getString(17), //area_reporte_calidad
                cursor.getString(18), //documento_afectado_1_reporte_calidad
                cursor.getString(19), //documento_afectado_2_reporte_calidad
                cursor.getString(20), //tarea_que_realizaba
                cursor.getString(21), //clasificacion_incidente
                cursor.getInt(22), //numero_personas_involucradas
                cursor.getString(23), //cargos_involucrados
                cursor.getString(24), //regla_oro_aplicable
                cursor.getString(25), //tipo_incidente_medio_ambiente
                cursor.getString(26), //descripcion_evento_reporte
                cursor.getString(27), //accion_inmediata_reporte
                cursor.getString(28), //imagen_codificada_1
                null,
                "",
                cursor.getString(29), //comentarios_foto_1
                cursor.getString(30), //imagen_codificada_2
                null,
                "",
                cursor.getString(31), //comentarios_foto_2
                cursor.getString(32), //imagen_codificada_3
                null,
                "",
                cursor.getString(33), //comentarios_foto_3
                "",
                ""
        );
        // The user is applied with a separate setter after the bulk call, read from the last
        // projected column, index 34.
        datos_archivo.setUsuario(cursor.getString(34));
        // Closing the cursor frees its window; the returned object holds copies of the strings and
        // stays valid afterwards.
        cursor.close();
        return datos_archivo;
    }

    /**
     * Obtiene todos los elementos de la base de datos
     */
    public List<Integer> getAllReportesIDs() {
        // The list is empty when the table has no rows, because moveToFirst returns false and the
        // loop never runs.
        List<Integer> id_reportes = new ArrayList<>();
        // Consigue todos los elementos de la base de datos
        String selectQuery = "SELECT * FROM " + TABLE_REPORTES;

        // Only reads, but still opens a writable connection; unlike addReporte it does not close
        // it.
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * fetches every column, including the photo text, even though only column 0, the
        // id, is used.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Mientras se encuentren elementos en la base de datos
        if (cursor.moveToFirst()) {
            // recorriendo la base de datos
            do {
                // Column 0 is id because it is first in onCreate. It is read as text and parsed,
                // which works because AUTOINCREMENT ids are always integers. Example: after
                // inserting rows 1 to 5 and deleting 3 and 4, the list is [1, 2, 5]; AUTOINCREMENT
                // never reuses 3 or 4.
                id_reportes.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop so its window is released before the list is
        // returned.
        cursor.close();
        return id_reportes;
    }

    /**
     * Eliminando un registro de la base de datos
     */
    public void deleteReporte(int datos_borrar) {
        // Deleting an id that does not exist affects zero rows and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_REPORTES, KEY_ID + " = ?",
                new String[]{String.valueOf(datos_borrar)});
        // Logs at error level on every call, whether or not a row was actually removed.
        Log.e("ELIMINAR DE DATABASE", "El reporte " + datos_borrar + " ha sido eliminado desde DatabaseHandler");
        // Closes the connection opened above, as addReporte does.
        db.close();
    }
}
