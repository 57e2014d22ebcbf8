/*
 * Keeps reports in a single local SQLite table so they can be stored on the device and later read
 * back or removed. addReporte writes one row per Reporte and lets SQLite assign the integer id;
 * getAllReportesIDs and getAllReportes scan the whole table, getReporte fetches one row by id and
 * deleteReporte removes one. Column positions matter: each reader takes values by index in the
 * order the CREATE statement lists the columns, from id at 0 to the encoded image at 17.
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

public class DatabaseHandler extends SQLiteOpenHelper{

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * discards every stored report.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "database_local";
    private static final String TABLE_REPORTES = "reportes";

    /**
     * The string values, not the constant names, are the column names. onCreate runs only when the
     * database file is first made, so changing a value affects new databases only.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_USUARIO = "usuarioRis";
    private static final String KEY_TIPO = "tipoRis";
    private static final String KEY_FAENA = "FaenaRis";
    private static final String KEY_LUGAR_EVENTO = "getLugarEventoRis";
    private static final String KEY_NOMBRE = "getNombreRis";
    private static final String KEY_CARGO = "getCargoRis";
    private static final String KEY_EMPRESA = "getEmpresaRis";
    private static final String KEY_QUIEN_REPORTA = "getQuienReportaRis";
    private static final String KEY_TURNO = "getTurnoRis";
    private static final String KEY_POTENCIAL_GRAVEDAD = "getPotencialGravedadRis";
    private static final String KEY_ESTANDAR_RIESGO_CRITICOS = "getEstandarRiesgosCriticosRis";
    private static final String KEY_OBSERVACION_CONDUCTUAL = "getObservacionConductualRis";
    private static final String KEY_CLASIFICACION_CONDUCTAS = "getClasificacionConductasRis";
    private static final String KEY_PARTE_CUERPO_COMPROMETIDA = "getParteCuerpoComprometidaRis";
    private static final String KEY_DESCRIPCION_EVENTO = "getDescripcionEventoRis";
    private static final String KEY_ACCION_INMEDIATA = "getAccionInmediataRis";
    private static final String KEY_ENCODE_IMAGEN = "encodeImageRis";


    public DatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // There are eighteen columns: id as INTEGER PRIMARY KEY, which SQLite fills with the row
        // id when an insert omits it, and seventeen TEXT fields.
        String CREATE_REPORTES_TABLE = "CREATE TABLE " + TABLE_REPORTES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USUARIO + " TEXT,"
                + KEY_TIPO + " TEXT," + KEY_FAENA + " TEXT,"
                + KEY_LUGAR_EVENTO + " TEXT," + KEY_NOMBRE + " TEXT,"
                + KEY_CARGO + " TEXT," + KEY_EMPRESA + " TEXT,"
                + KEY_QUIEN_REPORTA + " TEXT," + KEY_TURNO + " TEXT,"
                + KEY_POTENCIAL_GRAVEDAD + " TEXT," + KEY_ESTANDAR_RIESGO_CRITICOS + " TEXT,"
                + KEY_OBSERVACION_CONDUCTUAL + " TEXT," + KEY_CLASIFICACION_CONDUCTAS + " TEXT,"
                + KEY_PARTE_CUERPO_COMPROMETIDA + " TEXT," + KEY_DESCRIPCION_EVENTO + " TEXT,"
                + KEY_ACCION_INMEDIATA + " TEXT," + KEY_ENCODE_IMAGEN + " TEXT" +")";

        sqLiteDatabase.execSQL(CREATE_REPORTES_TABLE);
    }

    /**
     * Nothing is migrated: the table is dropped and rebuilt empty, so stored reports are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTES);
        // Create tables again
        onCreate(sqLiteDatabase);
    }

    public void addReporte(Reporte reporte){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // KEY_ID is left out so the insert gets a new auto-assigned id; the other seventeen
        // columns map one to one to Reporte getters.
        values.put(KEY_USUARIO, reporte.getUsuarioRis());
        values.put(KEY_TIPO, reporte.getTipoRis());
        values.put(KEY_FAENA, reporte.getFaenaRis());
        values.put(KEY_LUGAR_EVENTO, reporte.getLugarEventoRis());
        values.put(KEY_NOMBRE, reporte.getNombreRis());
        values.put(KEY_CARGO, reporte.getCargoRis());
        values.put(KEY_EMPRESA, reporte.getEmpresaRis());
        values.put(KEY_QUIEN_REPORTA, reporte.getQuienReportaRis());
        values.put(KEY_TURNO, reporte.getTurnoRis());
        values.put(KEY_POTENCIAL_GRAVEDAD, reporte.getPotencialGravedadRis());
        values.put(KEY_ESTANDAR_RIESGO_CRITICOS, reporte.getEstandarRiesgosCriticosRis());
        values.put(KEY_OBSERVACION_CONDUCTUAL, reporte.getObservacionConductualRis());
        values.put(KEY_CLASIFICACION_CONDUCTAS, reporte.getClasificacionConductasRis());
        values.put(KEY_PARTE_CUERPO_COMPROMETIDA, reporte.getParteCuerpoComprometidaRis());
        values.put(KEY_DESCRIPCION_EVENTO, reporte.getDescripcionEventoRis());
        values.put(KEY_ACCION_INMEDIATA, reporte.getAccionInmediataRis());
        values.put(KEY_ENCODE_IMAGEN, reporte.getEncodedImagenRis());

        // Insert Row
        db.insert(TABLE_REPORTES, null, values);
        // The connection is closed after each write, so every call reopens the database through
        // getWritableDatabase.
        db.close(); // Closing database connection
    }

    public Reporte getReporte(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection lists the columns in table order, so cursor index 1 is the user and index
        // 17 the encoded image. The values are passed to the Reporte constructor in that order,
        // from usuario first to the encoded image last.
        Cursor cursor = db.query(TABLE_REPORTES, new String[] { KEY_ID,
                        KEY_USUARIO, KEY_TIPO, KEY_FAENA, KEY_LUGAR_EVENTO,
            KEY_NOMBRE, KEY_CARGO, KEY_EMPRESA, KEY_QUIEN_REPORTA, KEY_TURNO,
            KEY_POTENCIAL_GRAVEDAD, KEY_ESTANDAR_RIESGO_CRITICOS, KEY_OBSERVACION_CONDUCTUAL,
            KEY_CLASIFICACION_CONDUCTAS, KEY_PARTE_CUERPO_COMPROMETIDA, KEY_DESCRIPCION_EVENTO,
            KEY_ACCION_INMEDIATA, KEY_ENCODE_IMAGEN }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // The id is expected to exist, for example one taken from getAllReportesIDs; the reads
        // below assume moveToFirst found a row.
        if (cursor != null)
            cursor.moveToFirst();

       // Column 0, the id, serves only the lookup and is not passed into the Reporte.
       Reporte reporte = new Reporte(cursor.getString(1),cursor.getString(2),cursor.getString(3),
                cursor.getString(4),cursor.getString(5),cursor.getString(6),
               cursor.getString(7),cursor.getString(8),cursor.getString(9),
               cursor.getString(10),cursor.getString(11),cursor.getString(12),
               cursor.getString(13),cursor.getString(14),cursor.getString(15),
               cursor.getString(16),cursor.getString(17)) ;
       cursor.close();
       return reporte;
    }

    /**
     * Each row's id is read as a string from column 0 and parsed to an int; an empty table yields
     * an empty list.
     */
    public List<Integer> getAllReportesIDs() {

        List<Integer> idsList = new ArrayList<Integer>();
        String selectQuery = "SELECT  * FROM " + TABLE_REPORTES;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                idsList.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return idsList;
    }

    /**
     * Builds one Reporte per row through the setters, in the same column order as getReporte. The
     * id is not copied into the Reporte, and getAllReportesIDs returns the ids separately. An
     * empty table returns an empty list.
     */
    public List<Reporte> getAllReportes() {
        List<Reporte> ReporteList = new ArrayList<Reporte>();
        String selectQuery = "SELECT  * FROM " + TABLE_REPORTES;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // SELECT * returns columns in CREATE order, so indexes 1 to 17 line up with the
                // setters below; adding a column in the middle would shift every index.
                Reporte reporte = new Reporte();
                reporte.setUsuarioRis(cursor.getString(1));
                reporte.setTipoRis(cursor.getString(2));
                reporte.setFaenaRis(cursor.getString(3));
                reporte.setLugarEventoRis(cursor.getString(4));
                reporte.setNombreRis(cursor.getString(5));
                reporte.setCargoRis(cursor.getString(6));
                reporte.setEmpresaRis(cursor.getString(7));
                reporte.setQuienReportaRis(cursor.getString(8));
                reporte.setTurnoRis(cursor.getString(9));
                reporte.setPotencialGravedadRis(cursor.getString(10));
                reporte.setEstandarRiesgosCriticosRis(cursor.getString(11));
                reporte.setObservacionConductualRis(cursor.getString(12));
                reporte.setClasificacionConductasRis(cursor.getString(13));
                reporte.setParteCuerpoComprometidaRis(cursor.getString(14));
                reporte.setDescripcionEventoRis(cursor.getString(15));
                reporte.setAccionInmediataRis(cursor.getString(16));
                reporte.setEncodedImagenRis(cursor.getString(17));

                ReporteList.add(reporte);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ReporteList;
    }

    /**
     * Deletes by id with a bound argument. An id with no row deletes nothing and raises no error,
     * and the log line is written either way.
     */
    public void deleteReporte(int reporte_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] args = {String.valueOf(reporte_id)};

       db.delete(TABLE_REPORTES, KEY_ID + " = ?", args);
        Log.e("ELIMINAR DE DATABASE", "El reporte " + reporte_id +" ha sido eliminado desde DatabaseHandler");
        db.close();
    }
}
