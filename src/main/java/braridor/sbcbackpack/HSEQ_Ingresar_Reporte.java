/*
 * Runs a multi-step form for an HSEQ report. The user first answers the STOP card question, then
 * picks a report type, and each later pick from a dialog shows, hides, presets or clears other
 * fields. Choices come from fixed lists, from session lists, from the Pop activities, and from a
 * server request that loads the users of the chosen site for optional assignment. Up to three
 * photos are taken or picked, rotated by EXIF, shown and Base64-encoded, and the slot number in
 * boton_foto_trabajando tells the later results which slot they belong to. On Next, valida_datos
 * checks the fields required for the current type and, if all pass, hands every value to app and
 * opens HSEQ_Resumen_Reporte.
 */
package braridor.sbcbackpack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import braridor.sbcbackpack.PhotoUtil.CameraPhotoKamal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form state in its own fields and views. State that crosses to other classes goes
 * through the public static views, the static activity reference, app and session.
 */
public class HSEQ_Ingresar_Reporte extends AppCompatActivity {

    private static final String TAG = "IngresarReporteNew->";
    /**
     * Application object cast to Aplicacion_Variables in onCreate. It supplies the connection
     * check, the assignment option and the reporter's name, clears the report data on exit, and
     * receives the validated report.
     */
    private Aplicacion_Variables app;
    /**
     * Supplies the offline flag and the lists of active sites and positions; created in onCreate
     * with this activity as context.
     */
    private Session session;
    /**
     * Set to this instance in onCreate and public static, so other classes can reach the running
     * form.
     */
    public static Activity hseq_ingresar_reporte_activity;

    /**
     * Server endpoint read from R.string.url_servidor; extraer_usuarios_faena posts to it.
     */
    private String url;

    /**
     * One client and one params object serve every request of this activity. requestParams keeps
     * its keys between calls, and each call of extraer_usuarios_faena overwrites accion and faena
     * with put before posting.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    private Typeface font;

    private LinearLayout layout_tarjeta_stop, layout_tipo_reporte;
    private LinearLayout layout_cuepo_reporte_1, layout_cuepo_reporte_2;
    /**
     * Sections that valida_tipo_reporte_seleccionado, valida_clasificacion_conducta_tipo_hallazgo
     * and the severity dialog show or hide. layout_reporte_flash holds the detail fields that
     * valida_datos requires when severity is high.
     */
    private LinearLayout layout_clasificacion_conducta_tipo_hallazgo, layout_potencial_gravedad, layout_tipo_reporte_oc, layout_tipo_reporte_hallazgo_calidad, layout_reporte_flash, layout_reporte_flash_ris_medio_ambiente, layout_reporte_flash_imagenes_adjuntas;
    /**
     * Public static so code outside this activity can reach it; inside this class it is only
     * hidden, each time the report type changes.
     */
    public static LinearLayout layout_asociados_a_los_erc;
    private TextView tv_clasificacion_conducta_tipo_hallazgo, tv_clasificacion_reporte_categoria_hallazgo;

    /**
     * Public static fields. This class fills et_area from its own dialog, opens the Pop activities
     * from et_clasificacion_reporte_categoria_hallazgo and et_asociados_a_los_erc, and never
     * writes a choice into those two itself; it only clears the category when the type changes.
     */
    public static EditText et_area, et_asociados_a_los_erc, et_clasificacion_reporte_categoria_hallazgo;
    private EditText et_tarjeta_stop, et_tipo_reporte, et_faena_obra, et_lugar_evento, et_nombre_reportador, et_cargo, et_quien_reporta;
    private EditText et_turno, et_clasificacion_conducta_tipo_hallazgo, et_potencial_gravedad, et_parte_cuerpo_afectada;
    private EditText et_documento_afectado_1, et_documento_afectado_2, et_tarea_que_realizaba, et_clasificacion_incidente, et_numero_personas_involucradas, et_cargos_involucrados, et_regla_oro_aplicable, et_tipo_incidente_medio_ambiente, et_descripcion_evento, et_accion_inmediata;
    private EditText et_comentarios_foto_1, et_comentarios_foto_2, et_comentarios_foto_3, et_asignar_personal;
    private Button btn_adjuntar_foto_1, btn_adjuntar_foto_2, btn_adjuntar_foto_3, btn_salir, btn_siguiente;
    private ImageView iv_foto_1, iv_foto_2, iv_foto_3;
    private Switch sw_asignar_reporte;

    /**
     * Tick state for the involved positions dialog built in onCreate, with one flag per
     * array_cargos entry. The dialog writes each tick back into this array, so reopening the
     * dialog shows the earlier ticks.
     */
    boolean select_options[];

    /**
     * Tick state for show_dialog_cargos_involucrados, one flag per position, updated in its click
     * listener; it is kept apart from select_options.
     */
    final boolean[] lista_cargos_seleccionados = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Indexes ticked in show_dialog_cargos_involucrados, in click order; a raw list that holds
     * boxed Integer values.
     */
    final ArrayList items_seleccionados = new ArrayList();
    /**
     * Indexes ticked in the onCreate dialog, kept sorted ascending so the field lists positions in
     * array order rather than click order.
     */
    ArrayList<Integer> opciones_listado = new ArrayList<>();
    /**
     * Position names for the onCreate dialog. The index in this array is what select_options and
     * opciones_listado refer to, so order and length have to stay aligned with them.
     */
    String [] array_cargos = {"No aplica", "Administrador de Contrato", "Analista de Bodega", "Analista de Recursos Humanos", "Asistente de Contabilidad", "Asistente de Estudios", "Auxiliar de Aseo",
            "Ayudante", "Ayudante de Sondaje", "Ayudante Mantenedor", "Ayudante Mantenedor Eléctrico", "Ayudante Mantenedor Mecánico", "Ayudante Mantenedor Soldador", "Bodeguero", "Capataz OO.CC", "Chofer Mantenedor",
            "Eléctrico Mantenedor", "Electromecanico", "Encargado de Bodega", "Encargado de compras", "Encargado de contabilidad", "Encargado de Informática", "Encargado de Patio",
            "Encargado de Proveedores", "Geologo", "Gerente", "HSE", "Ingeniero de Calidad", "Ingeniero de Mantención", "Ingeniero de Obra", "Jefe de Calidad", "Jefe de Maquinaria", "Jefe de Turno",
            "Jefe HSE", "Jornal", "Junior", "Maestro de OO.CC Primera", "Maestro de OO.CC Segunda", "Mecánico", "Minero", "Operador de Sondaje", "Operador Mantenedor de Equipo Auxiliar",
            "Operador Mantenedor de Equipo Minero", "Operador Mantenedor Equipo de Geotecnia", "Operador Mantenedor Equipo de Sondaje", "Pañolero", "Rigger", "Secretario Técnico",
            "Soldador", "Soldador Mantenedor", "Supervisor", "Varios cargos"};

    /**
     * Built once in onCreate from listado_opciones: take photo, choose from gallery, cancel.
     * adjuntar_foto matches the tapped entry by comparing its text to the same resource strings,
     * so the three strings have to differ.
     */
    private CharSequence lista_opciones_adjuntar[];
    private List<String> listado_opciones = new ArrayList<>();

    /**
     * Usernames and full names of the chosen site's users, filled by extraer_usuarios_faena at
     * matching indexes. The assign dialog shows the full names and maps the choice back to the
     * username by index.
     */
    private List<String> list_nombres_usuarios_faena = new ArrayList<>();
    private List<String> list_nombres_completos_usuarios_faena = new ArrayList<>();
    /**
     * The chosen assignee, set in the assign dialog. valida_datos blanks both when the switch is
     * off, before handing them on.
     */
    private String usuario_persona_asignada_reporte = "", nombre_persona_asignada_reporte = "";

    /**
     * Helpers built in onCreate with the application context. camera_photo supplies the capture
     * intent and the saved photo's path, gallery_photo the pick intent and the path behind a
     * returned Uri.
     */
    private CameraPhotoKamal camera_photo;
    private GalleryPhoto gallery_photo;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick;
     * REQUEST_ID_MULTIPLE_PERMISSIONS ties the permission request to onRequestPermissionsResult.
     */
    public static final int CAMERA_REQUEST = 123;
    public static final int GALLERY_REQUEST = 456;
    public static final int DELETE_REQUEST = 789;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Per slot: file path, Base64 text and button state. The state is "adjuntar" while the slot is
     * empty and "eliminar" once a photo is loaded; the button listeners branch on it, and
     * cambiar_estado_boton switches it.
     */
    private String imagen_path_reporte_1 = "", imagen_codificada_reporte_1 = "", estado_boton_adjuntar_1 = "adjuntar";
    private String imagen_path_reporte_2 = "", imagen_codificada_reporte_2 = "", estado_boton_adjuntar_2 = "adjuntar";
    private String imagen_path_reporte_3 = "", imagen_codificada_reporte_3 = "", estado_boton_adjuntar_3 = "adjuntar";
    /**
     * Bitmaps shown in the three image views and passed on by valida_datos; null while a slot is
     * empty or after its photo is removed.
     */
    private Bitmap imagen_bitmap_reporte_1 = null, imagen_bitmap_reporte_2 = null, imagen_bitmap_reporte_3 = null;
    /**
     * Slot 1, 2 or 3 that the current photo action targets. adjuntar_foto and quitar_foto set it
     * first, and onActivityResult, image_encode_resized and cambiar_estado_boton read it later to
     * pick the slot. While it is 0 none of their slot branches run.
     */
    private int boton_foto_trabajando = 0;

    /**
     * Binds every view, builds the attach options, hides the assignment controls when they cannot
     * be used, pre-fills the reporter's name and wires each field to its dialog. No network call
     * is made here; the users list loads only once a site is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_ingresar_reporte);
        getSupportActionBar().hide();
        // Resizing the window for the keyboard keeps the lower fields of the long form reachable
        // while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hseq_ingresar_reporte_activity = this;
        app = (Aplicacion_Variables)getApplicationContext();
        session = new Session(this);
        url = getResources().getString(R.string.url_servidor);
        camera_photo = new CameraPhotoKamal(getApplicationContext());
        gallery_photo = new GalleryPhoto(getApplicationContext());
        layout_tarjeta_stop = findViewById(R.id.layout_tarjeta_stop);
        layout_tipo_reporte = findViewById(R.id.layout_tipo_reporte);
        layout_cuepo_reporte_1 = findViewById(R.id.layout_cuepo_reporte_1);
        layout_cuepo_reporte_2 = findViewById(R.id.layout_cuepo_reporte_2);
        layout_clasificacion_conducta_tipo_hallazgo = findViewById(R.id.layout_clasificacion_conducta_tipo_hallazgo);
        layout_potencial_gravedad = findViewById(R.id.layout_potencial_gravedad);
        layout_asociados_a_los_erc = findViewById(R.id.layout_asociados_a_los_erc);
        layout_tipo_reporte_oc = findViewById(R.id.layout_tipo_reporte_oc);
        layout_tipo_reporte_hallazgo_calidad = findViewById(R.id.layout_tipo_reporte_hallazgo_calidad);
        layout_reporte_flash = findViewById(R.id.layout_reporte_flash);
        layout_reporte_flash_ris_medio_ambiente = findViewById(R.id.layout_reporte_flash_ris_medio_ambiente);
        layout_reporte_flash_imagenes_adjuntas = findViewById(R.id.layout_reporte_flash_imagenes_adjuntas);
        tv_clasificacion_conducta_tipo_hallazgo = findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo);
        tv_clasificacion_reporte_categoria_hallazgo = findViewById(R.id.tv_clasificacion_reporte_categoria_hallazgo);
        et_clasificacion_reporte_categoria_hallazgo = findViewById(R.id.et_clasificacion_reporte_categoria_hallazgo);
        et_tarjeta_stop = findViewById(R.id.et_tarjeta_stop);
        et_tipo_reporte = findViewById(R.id.et_tipo_reporte);
        et_faena_obra = findViewById(R.id.et_faena_obra);
        et_lugar_evento = findViewById(R.id.et_lugar_evento);
        et_nombre_reportador = findViewById(R.id.et_nombre_reportador);
        et_cargo = findViewById(R.id.et_cargo);
        et_quien_reporta = findViewById(R.id.et_quien_reporta);
        et_turno = findViewById(R.id.et_turno);
        et_clasificacion_conducta_tipo_hallazgo = findViewById(R.id.et_clasificacion_conducta_tipo_hallazgo);
        et_potencial_gravedad = findViewById(R.id.et_potencial_gravedad);
        et_asociados_a_los_erc = findViewById(R.id.et_asociados_a_los_erc);
        et_parte_cuerpo_afectada = findViewById(R.id.et_parte_cuerpo_afectada);
        et_area = findViewById(R.id.et_area);
        et_documento_afectado_1 = findViewById(R.id.et_documento_afectado_1);
        et_documento_afectado_2 = findViewById(R.id.et_documento_afectado_2);
        et_tarea_que_realizaba = findViewById(R.id.et_tarea_que_realizaba);
        et_clasificacion_incidente = findViewById(R.id.et_clasificacion_incidente);
        et_numero_personas_involucradas = findViewById(R.id.et_numero_personas_involucradas);
        et_cargos_involucrados = findViewById(R.id.et_cargos_involucrados);
        et_regla_oro_aplicable = findViewById(R.id.et_regla_oro_aplicable);
        et_tipo_incidente_medio_ambiente = findViewById(R.id.et_tipo_incidente_medio_ambiente);
        et_descripcion_evento = findViewById(R.id.et_descripcion_evento);
        et_accion_inmediata = findViewById(R.id.et_accion_inmediata);
        et_comentarios_foto_1 = findViewById(R.id.et_comentarios_foto_1);
        et_comentarios_foto_2 = findViewById(R.id.et_comentarios_foto_2);
        et_comentarios_foto_3 = findViewById(R.id.et_comentarios_foto_3);
        et_asignar_personal = findViewById(R.id.et_asignar_personal);
        btn_adjuntar_foto_1 = findViewById(R.id.btn_adjuntar_foto_1);
        btn_adjuntar_foto_2 = findViewById(R.id.btn_adjuntar_foto_2);
        btn_adjuntar_foto_3 = findViewById(R.id.btn_adjuntar_foto_3);
        btn_salir = findViewById(R.id.btn_salir);
        btn_siguiente = findViewById(R.id.btn_siguiente);
        iv_foto_1 = findViewById(R.id.iv_foto_1);
        iv_foto_2 = findViewById(R.id.iv_foto_2);
        iv_foto_3 = findViewById(R.id.iv_foto_3);
        sw_asignar_reporte = findViewById(R.id.sw_asignar_reporte);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        listado_opciones.add(getResources().getString(R.string.tomar_foto));
        listado_opciones.add(getResources().getString(R.string.seleccionar_galeria));
        listado_opciones.add(getResources().getString(R.string.cancelar));
        lista_opciones_adjuntar = listado_opciones.toArray(new CharSequence[listado_opciones.size()]);

        // The assignment controls are hidden when there is no connection or the app-level option
        // is off. valida_tipo_reporte_seleccionado later sets the switch visibility again, based
        // on session.getSin_Conexion() and the same app-level option.
        if (!app.verificaConexion() || !app.isAplicacion_asignar_al_reportar()) {
            sw_asignar_reporte.setVisibility(View.GONE);
            et_asignar_personal.setVisibility(View.GONE);
        }
        // Checked apart from verificaConexion: the session's offline flag hides the controls even
        // when a connection is detected.
        if (session.getSin_Conexion()) {
            // SIN CONEXION
            sw_asignar_reporte.setVisibility(View.GONE);
            et_asignar_personal.setVisibility(View.GONE);
        }
        // Pre-selecciono al reportador
        et_nombre_reportador.setText(app.getNombre_completo());
        // DIALOG TARJETA STOP
        et_tarjeta_stop.setOnClickListener(v -> {
            // Each picker field opens its dialog on click. The dialogs write the choice into the
            // clicked view, passed to them as v.
            show_dialog_tarjeta_stop(v);
        });
        // DIALOG TIPOS DE REPORTES
        et_tipo_reporte.setOnClickListener(v -> {
            show_dialog_tipos_reportes(v);
        });
        // DIALOG FAENAS OBRAS
        et_faena_obra.setOnClickListener(v -> {
            show_dialog_faenas_obras(v);
        });
        // DIALOG CARGOS
        et_cargo.setOnClickListener(v -> {
            show_dialog_cargos(v);
        });
        // DIALOG QUIEN REPORTA
        et_quien_reporta.setOnClickListener(v -> {
            show_dialog_quien_reporta(v);
        });
        // DIALOG TURNO
        et_turno.setOnClickListener(v -> {
            show_dialog_turno(v);
        });
        // DIALOG CLASIFICACION CONDUCTA TIPO HALLAZGO
        et_clasificacion_conducta_tipo_hallazgo.setOnClickListener(v -> {
            show_dialog_clasificacion_conducta_tipo_hallazgo(v);
        });
        // DIALOG POTENCIAL GRAVEDAD
        et_potencial_gravedad.setOnClickListener(v -> {
            show_dialog_potencial_gravedad(v);
        });
        // DIALOG CLASIFICACION REPORTE CATEGORIA HALLAZGO
        et_clasificacion_reporte_categoria_hallazgo.setOnClickListener(v -> {
            show_dialog_clasificacion_reporte_categoria_hallazgo(v);
        });
        // DIALOG ASOCIADOS A LOS ERC
        et_asociados_a_los_erc.setOnClickListener(v -> {
            show_dialog_asociados_a_erc(v);
        });
        // DIALOG PARTE DEL CUERPO AFECTADO
        et_parte_cuerpo_afectada.setOnClickListener(v -> {
            show_dialog_parte_cuerpo_afectada(v);
        });
        // DIALOG AREA CALIDAD
        et_area.setOnClickListener(v -> {
            show_dialog_area_calidad(v);
        });
        // DIALOG DOCUMENTO AFECTADO 1
        et_documento_afectado_1.setOnClickListener(v -> {
            show_dialog_documento_afectado_1(v);
        });
        // DIALOG CLASIFICACION INCIDENTE
        et_clasificacion_incidente.setOnClickListener(v->{
            show_dialog_clasificacion_incidente(v);
        });
        // DIALOG CARGO DE INVOLUCRADOS
        select_options = new boolean[array_cargos.length];
        et_cargos_involucrados.setOnClickListener(v -> {
            AlertDialog.Builder builder_cargos = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
            builder_cargos.setTitle("Cargos de los involucrados");
            // Not cancelable and with only an OK button, so the dialog closes only through OK,
            // which always rewrites the field from opciones_listado.
            builder_cargos.setCancelable(false);

            builder_cargos.setMultiChoiceItems(array_cargos, select_options, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Ticked indexes are added and then sorted, so click order does not matter:
                    // ticking 5 and then 2 leaves [2, 5].
                    if(isChecked){
                        opciones_listado.add(which);
                        Collections.sort(opciones_listado);
                    }
                    else{
                        // Integer.valueOf makes remove drop the element equal to which; a plain
                        // int would remove by position instead and drop the wrong entry or throw.
                        opciones_listado.remove(Integer.valueOf(which));
                    }
                }
            });

            builder_cargos.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Joins the names with ", " and no trailing separator. With [2, 5] the field
                    // reads Analista de Bodega, Asistente de Estudios; with nothing ticked it is
                    // set to an empty string.
                    StringBuilder sb = new StringBuilder();
                    for(int j=0; j<  opciones_listado.size(); j++){
                        sb.append(array_cargos[opciones_listado.get(j)]);

                        if(j != opciones_listado.size() -1){
                            sb.append(", ");
                        }
                    }
                    et_cargos_involucrados.setText(sb.toString());
                }
            });

            builder_cargos.show();
        });
        // DIALOG REGLA DE ORO APLICABLE
        et_regla_oro_aplicable.setOnClickListener(v -> {
            show_dialog_regla_oro_aplicable(v);
        });
        // DIALOG TIPO DE INCIDENTE (MEDIO AMBIENTE)
        et_tipo_incidente_medio_ambiente.setOnClickListener(v -> {
            show_dialog_tipo_incidente_medio_ambiente(v);
        });
        // BOTON 1: ADJUNTAR O ELIMINAR FOTO
        btn_adjuntar_foto_1.setOnClickListener(v -> {
            // When a camera or storage permission is missing, the tap only starts the request, and
            // the slot action runs on a later tap once all three are granted. The state string
            // then decides between attaching and removing.
            if (checkAndRequestPermissions()){
                if (estado_boton_adjuntar_1.equals("adjuntar")){
                    adjuntar_foto(1);
                }
                else if(estado_boton_adjuntar_1.equals("eliminar")){
                    quitar_foto(1);
                }
            }
        });
        // BOTON 2: ADJUNTAR O ELIMINAR FOTO
        btn_adjuntar_foto_2.setOnClickListener(v -> {
            if (checkAndRequestPermissions()){
                if (estado_boton_adjuntar_2.equals("adjuntar")){
                    adjuntar_foto(2);
                }
                else if(estado_boton_adjuntar_2.equals("eliminar")){
                    quitar_foto(2);
                }
            }
        });
        // BOTON 3: ADJUNTAR O ELIMINAR FOTO
        btn_adjuntar_foto_3.setOnClickListener(v -> {
            if (checkAndRequestPermissions()){
                if (estado_boton_adjuntar_3.equals("adjuntar")){
                    adjuntar_foto(3);
                }
                else if(estado_boton_adjuntar_3.equals("eliminar")){
                    quitar_foto(3);
                }
            }
        });
        // SWITCH ASIGNAR REPORTE A PERSONAS
        sw_asignar_reporte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the assignee field only while the switch is on. For quality findings
                // valida_tipo_reporte_seleccionado calls setChecked(false), which also lands here
                // and hides the field.
                if(isChecked){
                    et_asignar_personal.setVisibility(View.VISIBLE);
                }
                else{
                    et_asignar_personal.setVisibility(View.GONE);
                }
            }
        });
        // EDIT TEXT ASIGNAR REPORTE A PERSONAS
        et_asignar_personal.setOnClickListener(v -> {
            show_dialog_asignar_reporte_personal(v);
        });
        // BOTON SALIR
        btn_salir.setOnClickListener(v -> {
            dialog_salir();
        });
        // BOTON SIGUIENTE
        btn_siguiente.setOnClickListener(v -> {
             // Next only validates here; valida_datos opens the summary activity when every check
             // passes.
             valida_datos();
        });
    }

    /**
     * Custom two-button dialog. Each button records Si or No through
     * valida_tarjeta_stop_seleccionado and then dismisses, and the dialog has no buttons of its
     * own, so the answer can only come from these two views.
     */
    private void show_dialog_tarjeta_stop(View v) {
        this.close_keyboard();

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(HSEQ_Ingresar_Reporte.this, R.style.AlertDialog_New));
        mBuilder.setIcon(R.drawable.ic_stop_rojo);
        mBuilder.setTitle("¿Se requiere levantar la tarjeta STOP?");

        View mView = getLayoutInflater().inflate(R.layout.dialog_tarjeta_stop, null);
        Button btn_tarjeta_stop_si = (Button)mView.findViewById(R.id.btn_tarjeta_stop_si);
        Button btn_tarjeta_stop_no = (Button)mView.findViewById(R.id.btn_tarjeta_stop_no);
        mBuilder.setView(mView);
        final AlertDialog alert_dialog = mBuilder.create();

        // Si
        btn_tarjeta_stop_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valida_tarjeta_stop_seleccionado("Si");
                alert_dialog.dismiss();
            }
        });

        // No
        btn_tarjeta_stop_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valida_tarjeta_stop_seleccionado("No");
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();

    }

    /**
     * Stores the answer that valida_tipo_reporte_seleccionado reads later, hides the question and
     * reveals the report type picker. The question's layout is never shown again in this class, so
     * the answer stays fixed for the rest of the form.
     */
    private void valida_tarjeta_stop_seleccionado(String opcion) {
        this.close_keyboard();
        // Se pone que responde la pregunta
        et_tarjeta_stop.setText(opcion);
        // Se esconde el layout donde se hace la pregunta
        layout_tarjeta_stop.setVisibility(View.GONE);
        // Se muestra el layout donde se selecciona el tipo de reporte
        layout_tipo_reporte.setVisibility(View.VISIBLE);
    }

    private void show_dialog_tipos_reportes(View v) {
        this.close_keyboard();

        // These four strings are compared literally with equals throughout the class, so renaming
        // one means changing every comparison that uses it.
        final String array_tipos_reportes[] = {"RIS - Seguridad y Salud Ocupacional", "OC", "RIS - Ambiental", "Hallazgo de Calidad"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_tipo_reporte));
        builder.setSingleChoiceItems(array_tipos_reportes, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText) v).setText(array_tipos_reportes[which]);

                // The field's text is set just before valida_tipo_reporte_seleccionado runs, which
                // matters because that method reads et_tipo_reporte again in its shared block.
                et_tipo_reporte.setError(null);

                // Se llama al método que valida que se seleccionó
                valida_tipo_reporte_seleccionado(array_tipos_reportes[which]);

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Lays out the form for the chosen type and STOP answer. A per-type branch sets labels,
     * sections, assignment visibility and STOP Si presets; a shared block then acts on the STOP
     * answer; the end clears type-dependent fields. Example: OC with STOP Si presets Riesgoso and
     * Inaceptable, then hides both fields and shows the flash section, so valida_datos later
     * treats the report as high severity.
     */
    private void valida_tipo_reporte_seleccionado(String tipo_reporte) {
        this.close_keyboard();
        // Muestro layout de los cuerpos de los formularios según tipo de reporte
        layout_cuepo_reporte_1.setVisibility(View.VISIBLE);
        // Both body sections stay hidden until a type is picked; from here on they are always
        // visible.
        layout_cuepo_reporte_2.setVisibility(View.VISIBLE);

        if(tipo_reporte.equals("RIS - Seguridad y Salud Ocupacional")){
            // Muestro u oculto layout de la clasificación de la conducta - tipo de hallazgo
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
            // Cambio el texto del tipo de hallazgo
            tv_clasificacion_reporte_categoria_hallazgo.setText("Clasificación del reporte");

            // Muestro u oculto layout de datos de tipo de reporte de tipo OC
            layout_tipo_reporte_oc.setVisibility(View.GONE);
            // Muestro u oculto layout de datos de tipo de reporte de tipo Hallazgo de calidad
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);

            // Asignar reporte a otra(s) persona(s)
            if(!session.getSin_Conexion() && app.isAplicacion_asignar_al_reportar()){
                // The switch comes back only when online and the app option is on; the assignee
                // field follows the switch's current state instead of being forced hidden.
                sw_asignar_reporte.setVisibility(View.VISIBLE);
                if(sw_asignar_reporte.isChecked()) et_asignar_personal.setVisibility(View.VISIBLE);
                else et_asignar_personal.setVisibility(View.GONE);
            }

            // Muestro u oculto imagenes y campo de comentarios de las mismas dependiendo opción seleccionada: Tarjeta STOP
            if (et_tarjeta_stop.getText().toString().equals("Si")){
                // With STOP Si the severity is preset; the shared block below hides the severity
                // layout, so the user cannot change it.
                et_potencial_gravedad.setText("Inaceptable");
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);
            }
            else{
                // Oculto layout imagenes adjuntas
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.GONE);
            }
        }
        else if(tipo_reporte.equals("OC")){
            // Cambio el texto del tipo de hallazgo
            tv_clasificacion_conducta_tipo_hallazgo.setText("Clasificación de conducta");
            // Muestro u oculto layout de la clasificación de la conducta - tipo de hallazgo
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);
            // Cambio el texto de la categoria del hallazgo
            tv_clasificacion_reporte_categoria_hallazgo.setText("Clasificación del reporte");

            // Muestro u oculto layout de datos de tipo de reporte de tipo OC
            layout_tipo_reporte_oc.setVisibility(View.VISIBLE);
            // Muestro u oculto layout de datos de tipo de reporte de tipo Hallazgo de calidad
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);

            // Asignar reporte a otra(s) persona(s)
            if(!session.getSin_Conexion() && app.isAplicacion_asignar_al_reportar()){
                sw_asignar_reporte.setVisibility(View.VISIBLE);
                if(sw_asignar_reporte.isChecked()) et_asignar_personal.setVisibility(View.VISIBLE);
                else et_asignar_personal.setVisibility(View.GONE);
            }

            // Muestro u oculto imagenes y campo de comentarios de las mismas dependiendo opción seleccionada: Tarjeta stop
            if (et_tarjeta_stop.getText().toString().equals("Si")){
                et_clasificacion_conducta_tipo_hallazgo.setText("Riesgoso");
                et_potencial_gravedad.setText("Inaceptable");

                // Muestro layout imagenes adjuntas
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);
            }
            else{
                // Oculto layout imagenes adjuntas
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.GONE);
            }
        }
        else if(tipo_reporte.equals("RIS - Ambiental")){
            // Muestro u oculto layout de la clasificación de la conducta - tipo de hallazgo
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
            // Cambio el texto del tipo de hallazgo
            tv_clasificacion_reporte_categoria_hallazgo.setText("Clasificación del reporte");

            // Muestro u oculto layout de datos de tipo de reporte de tipo OC
            layout_tipo_reporte_oc.setVisibility(View.GONE);
            // Muestro u oculto layout de datos de tipo de reporte de tipo Hallazgo de calidad
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);

            // Asignar reporte a otra(s) persona(s)
            if(!session.getSin_Conexion() && app.isAplicacion_asignar_al_reportar()){
                sw_asignar_reporte.setVisibility(View.VISIBLE);
                if(sw_asignar_reporte.isChecked()) et_asignar_personal.setVisibility(View.VISIBLE);
                else et_asignar_personal.setVisibility(View.GONE);
            }

            // Muestro u oculto imagenes y campo de comentarios de las mismas dependiendo opción seleccionada: Tarjeta STOP
            if (et_tarjeta_stop.getText().toString().equals("Si")){
                // RIS - Ambiental uses the other severity scale, so its preset is Significativo,
                // the top value of the Ambiental list in show_dialog_potencial_gravedad.
                et_potencial_gravedad.setText("Significativo");
                // Muestro layout imagenes adjuntas
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);
            }
            else{
                // Oculto layout imagenes adjuntas
                layout_reporte_flash_imagenes_adjuntas.setVisibility(View.GONE);
            }
        }
        else{
            // ES UN HALLAZGO DE CALIDAD

            // Muestro u oculto layout de la clasificación de la conducta - tipo de hallazgo
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);
            // Cambio el texto del tipo de hallazgo
            tv_clasificacion_conducta_tipo_hallazgo.setText("Tipo de hallazgo");
            // Cambio el texto de la categoria del hallazgo
            tv_clasificacion_reporte_categoria_hallazgo.setText("Categoría del hallazgo");

            // Muestro u oculto layout de datos de tipo de reporte de tipo OC
            layout_tipo_reporte_oc.setVisibility(View.GONE);
            // Muestro u oculto layout de datos de tipo de reporte de tipo Hallazgo de calidad
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.VISIBLE);

            // Asignar reporte a otra(s) persona(s)
            if(!session.getSin_Conexion()){
                // Quality findings always show the images and never offer assignment. Online, the
                // switch is unchecked as well as hidden, so a pick made under another type does
                // not carry over; offline, onCreate already hid the controls and no branch shows
                // them again.
                sw_asignar_reporte.setVisibility(View.GONE);
                sw_asignar_reporte.setChecked(false);
                et_asignar_personal.setVisibility(View.GONE);
                et_asignar_personal.setText("");
            }

            // Muestro layout imagenes adjuntas
            layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);

            // Muestro u oculto imagenes y campo de comentarios de las mismas dependiendo opción seleccionada: Tarjeta stop
            if (et_tarjeta_stop.getText().toString().equals("Si")){
                // Quality findings with STOP Si preset Negativo and Inaceptable; the shared block
                // then hides both layouts.
                et_clasificacion_conducta_tipo_hallazgo.setText("Negativo");
                et_potencial_gravedad.setText("Inaceptable");
            }
        }

        // Muestro u oculto datos de invation flash dependiendo si se selecciónó pare el trabajo o no
        if(et_tarjeta_stop.getText().toString().equals("No")){
            // Shared block by STOP answer. No clears any presets, shows severity for the user to
            // pick and hides the flash sections. Si hides the conducta and severity fields with
            // their presets kept, and opens the flash section for every type but quality findings,
            // with the environmental part only for RIS - Ambiental.
            et_clasificacion_conducta_tipo_hallazgo.setText("");
            et_potencial_gravedad.setText("");

            // Muestro u oculto layout de la potencial gravedad
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            // Oculto layout con los datos Invation Flash
            layout_reporte_flash.setVisibility(View.GONE);
            // Oculto layout con los datos de la medio ambiente en el Invation Flash
            layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);
        }
        else{
            // Muestro u oculto layout de la clasificación de la conducta - tipo de hallazgo
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
            // Muestro u oculto layout de la potencial gravedad
            layout_potencial_gravedad.setVisibility(View.GONE);
            // Muestro u oculto layout con los datos Invation Flash
            if(et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")) layout_reporte_flash.setVisibility(View.GONE);
            else layout_reporte_flash.setVisibility(View.VISIBLE);
            // Muestro u oculto layout de datos de la medio ambiente en el Invation Flash
            if(et_tipo_reporte.getText().toString().equals("RIS - Ambiental")) layout_reporte_flash_ris_medio_ambiente.setVisibility(View.VISIBLE);
            else layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);
        }

        // Elimino datos de los combo box dependiendo de que se cambie el tipo de reporte
        et_clasificacion_reporte_categoria_hallazgo.setText("");
        // Values tied to the previous type are cleared so picks made under another type are not
        // sent; shift, reporter and place fields are kept.
        layout_asociados_a_los_erc.setVisibility(View.GONE);
        et_parte_cuerpo_afectada.setText("");
        et_documento_afectado_1.setText("");
        et_documento_afectado_2.setText("");
        et_tarea_que_realizaba.setText("");
        et_clasificacion_incidente.setText("");
        et_numero_personas_involucradas.setText("");
        et_cargos_involucrados.setText("");
        et_regla_oro_aplicable.setText("");
        et_tipo_incidente_medio_ambiente.setText("");

        // Elimino datos de los campos para ingresar comentarios dependiendo de que se cambie el tipo de reporte
        et_comentarios_foto_1.setText("");
        et_comentarios_foto_2.setText("");
        et_comentarios_foto_3.setText("");
    }

    /**
     * Lists the session's active sites. Picking one starts extraer_usuarios_faena and blanks the
     * assignee text, because the assignee list is reloaded for the new site.
     */
    private void show_dialog_faenas_obras(View v) {
        this.close_keyboard();

        final ArrayList array_list_faenas_obras = session.getArray_Faenas_Activas();
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_faena_obra));
        // The raw list is copied into a String array, so each entry has to be a String or toArray
        // throws ArrayStoreException.
        builder.setSingleChoiceItems((CharSequence[]) array_list_faenas_obras.toArray(new String[array_list_faenas_obras.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText((CharSequence) array_list_faenas_obras.get(which));

                // Obtengo los usuarios asociados a la faena seleccionada
                extraer_usuarios_faena((String) array_list_faenas_obras.get(which));

                et_faena_obra.setError(null);
                et_asignar_personal.setText("");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The local array_cargos shadows the field of the same name; this dialog lists the session's
     * positions for the reporter, not the involved-positions list.
     */
    private void show_dialog_cargos(View v) {
        this.close_keyboard();

        final ArrayList array_cargos = session.getArray_Cargos_SBC();
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_cargo));
        builder.setSingleChoiceItems((CharSequence[]) array_cargos.toArray(new String[array_cargos.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText((CharSequence) array_cargos.get(which));

                et_cargo.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_quien_reporta(View v) {
        this.close_keyboard();

        final String array_quien_reporta[] = {"Gerente", "Administrador - Jefes de departamentos", "Supervisión (Jefe: terreno, turno, OT, HSE, Calidad, RR.HH, etc)", "HSE-Q (APR, Ingenieros)", "Comité paritario", "Monitor de seguridad", "Trabajador"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_quien_reporta));
        builder.setSingleChoiceItems(array_quien_reporta, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_quien_reporta[which]);

                et_quien_reporta.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_turno(View v) {
        this.close_keyboard();

        // The first option comes from R.string.ris_sin_turno, followed by shifts A to D; the pick
        // is stored as text.
        final String array_turnos[] = {getResources().getString(R.string.ris_sin_turno), "A", "B", "C", "D"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_turno));
        builder.setSingleChoiceItems(array_turnos, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_turnos[which]);

                et_turno.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * For OC the choices come from resources ris_riesgoso and ris_seguro; for any other type they
     * are Negativo and Positivo. After the pick, valida_clasificacion_conducta_tipo_hallazgo
     * reshapes the severity section.
     */
    private void show_dialog_clasificacion_conducta_tipo_hallazgo(View v) {
        this.close_keyboard();
        String array_clasificicacion_conducta_tipo_hallazgo[];
        String title;

        if(et_tipo_reporte.getText().toString().equals("OC")){
            title = getResources().getString(R.string.ris_clasificacion_conducta);
            array_clasificicacion_conducta_tipo_hallazgo = new String[]{getResources().getString(R.string.ris_riesgoso), getResources().getString(R.string.ris_seguro)};
        }
        else{
            title = "Tipo de hallazgo";
            array_clasificicacion_conducta_tipo_hallazgo = new String[]{"Negativo", "Positivo"};
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(title);
        builder.setSingleChoiceItems(array_clasificicacion_conducta_tipo_hallazgo, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_clasificicacion_conducta_tipo_hallazgo[which]);

                et_clasificacion_conducta_tipo_hallazgo.setError(null);
                // Se llama al método que valida que se seleccionó
                valida_clasificacion_conducta_tipo_hallazgo(array_clasificicacion_conducta_tipo_hallazgo[which]);

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Severity is shown only for OC or quality findings classed Riesgoso or Negativo; any other
     * pick hides it. Example: a quality finding picked Positivo hides and clears severity, and
     * valida_datos lets the empty severity pass because the classification is Positivo.
     */
    private void valida_clasificacion_conducta_tipo_hallazgo(String clasificacion) {
        this.close_keyboard();

        // Muestro u oculto layout de la potencial gravedad según si es Inseguro o no
        if ((et_tipo_reporte.getText().toString().equals("OC") || et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")) && (clasificacion.equals("Riesgoso") || clasificacion.equals("Negativo"))){
            // Tipo de hallazgo Negativo o Clasificación de la conducta Riesgoso => se muestra layout de la potencial gravedad
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
        }
        else{
            layout_potencial_gravedad.setVisibility(View.GONE);
        }

        // Muestro u oculto imagenes y campo de comentarios de las mismas dependiendo del tipo de reporte seleccionado
        if (et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")){
            // Muestro layout imagenes adjuntas
            layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);
        }
        else{
            // Oculto layout imagenes adjuntas
            layout_reporte_flash_imagenes_adjuntas.setVisibility(View.GONE);
        }

        // Eliminos datos de los campos
        et_potencial_gravedad.setText("");
        // Changing the classification resets what follows from it: severity, the document fields
        // and the flash fields are cleared, and the flash sections stay hidden until a high
        // severity is picked again.
        et_documento_afectado_1.setText("");
        et_documento_afectado_2.setText("");

        layout_reporte_flash.setVisibility(View.GONE);
        layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);

        et_tarea_que_realizaba.setText("");
        et_clasificacion_incidente.setText("");
        et_numero_personas_involucradas.setText("");
        et_cargos_involucrados.setText("");
        et_regla_oro_aplicable.setText("");
        et_tipo_incidente_medio_ambiente.setText("");

        // Elimino datos de los campos para ingresar comentarios
        et_comentarios_foto_1.setText("");
        et_comentarios_foto_2.setText("");
        et_comentarios_foto_3.setText("");
    }

    private void show_dialog_potencial_gravedad(View v) {
        this.close_keyboard();

        String array_potenciales_gravedad[];
        // Two scales: RIS - Ambiental uses five levels ending in Significativo; the other types
        // use four resource strings from ris_bajo to ris_inaceptable.
        if(et_tipo_reporte.getText().toString().equals("RIS - Ambiental")) array_potenciales_gravedad = new String[]{"Despreciable", "Leve", "Mediano", "Mayor", "Significativo"};
        else array_potenciales_gravedad = new String[]{getResources().getString(R.string.ris_bajo), getResources().getString(R.string.ris_medio), getResources().getString(R.string.ris_alto), getResources().getString(R.string.ris_inaceptable)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_potencial_gravedad));
        builder.setSingleChoiceItems(array_potenciales_gravedad, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_potenciales_gravedad[which]);
                et_potencial_gravedad.setError(null);

                // High values are Mayor and Significativo on the Ambiental scale and ris_alto and
                // ris_inaceptable on the other. They open the flash section with images, except
                // for quality findings. The same four tests appear in valida_datos, so both places
                // have to change together. Example: OC with ris_alto shows flash and images but
                // not the environmental part.
                if((array_potenciales_gravedad[which].equals("Mayor") || array_potenciales_gravedad[which].equals("Significativo") || array_potenciales_gravedad[which].equals(getResources().getString(R.string.ris_alto)) || array_potenciales_gravedad[which].equals(getResources().getString(R.string.ris_inaceptable))) && !et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")){
                    // Mostrar invation flash
                    layout_reporte_flash.setVisibility(View.VISIBLE);
                    layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);

                    // Si es un RIS - Ambiental mostrar datos especificos de estos reportes
                    if(et_tipo_reporte.getText().toString().equals("RIS - Ambiental")) layout_reporte_flash_ris_medio_ambiente.setVisibility(View.VISIBLE);
                    else layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);
                }
                else{
                    // Ocultar invation flash
                    if(et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")){
                        // Low severity hides and clears the flash fields and photo comments.
                        // Quality findings keep the image section visible here because
                        // valida_tipo_reporte_seleccionado shows it for them regardless of
                        // severity.
                        layout_reporte_flash.setVisibility(View.GONE);
                        layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);
                        // Elimino datos de esos campos según que se deben ver o nó
                        et_tarea_que_realizaba.setText("");
                        et_clasificacion_incidente.setText("");
                        et_numero_personas_involucradas.setText("");
                        et_cargos_involucrados.setText("");
                        et_regla_oro_aplicable.setText("");
                        et_tipo_incidente_medio_ambiente.setText("");

                        // Muestro layout imagenes adjuntas
                        layout_reporte_flash_imagenes_adjuntas.setVisibility(View.VISIBLE);

                        // Elimino datos de los campos para ingresar comentarios
                        et_comentarios_foto_1.setText("");
                        et_comentarios_foto_2.setText("");
                        et_comentarios_foto_3.setText("");
                    }
                    else{
                        layout_reporte_flash.setVisibility(View.GONE);
                        layout_reporte_flash_ris_medio_ambiente.setVisibility(View.GONE);
                        // Elimino datos de esos campos según que se deben ver o nó
                        et_tarea_que_realizaba.setText("");
                        et_clasificacion_incidente.setText("");
                        et_numero_personas_involucradas.setText("");
                        et_cargos_involucrados.setText("");
                        et_regla_oro_aplicable.setText("");
                        et_tipo_incidente_medio_ambiente.setText("");

                        // Oculto layout imagenes adjuntas
                        layout_reporte_flash_imagenes_adjuntas.setVisibility(View.GONE);

                        // Elimino datos de los campos para ingresar comentarios
                        et_comentarios_foto_1.setText("");
                        et_comentarios_foto_2.setText("");
                        et_comentarios_foto_3.setText("");
                    }
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_clasificacion_reporte_categoria_hallazgo(View v) {
        this.close_keyboard();
        // Each type opens its own Pop activity for the classification; any text other than the
        // first three opens PopHallazgoCalidad.
        if(et_tipo_reporte.getText().toString().equals("RIS - Seguridad y Salud Ocupacional")) startActivity(new Intent(HSEQ_Ingresar_Reporte.this, PopRIS.class));
        else if(et_tipo_reporte.getText().toString().equals("OC")) startActivity(new Intent(HSEQ_Ingresar_Reporte.this, PopOC.class));
        else if(et_tipo_reporte.getText().toString().equals("RIS - Ambiental")) startActivity(new Intent(HSEQ_Ingresar_Reporte.this, PopRISAmbiental.class));
        else startActivity(new Intent(HSEQ_Ingresar_Reporte.this, PopHallazgoCalidad.class));
    }

    /**
     * Opens PopAsociadosERC with startActivity, so no result is read back here.
     */
    private void show_dialog_asociados_a_erc(View v) {
        this.close_keyboard();
        startActivity(new Intent(HSEQ_Ingresar_Reporte.this, PopAsociadosERC.class));
    }

    private void show_dialog_parte_cuerpo_afectada(View v) {
        this.close_keyboard();

        final String array_parte_cuerpo_afectada[] = {"No aplica", "Cabeza", "Ojos", "Cara", "Hombros", "Pecho", "Brazo", "Manos", "Dedos", "Espalda", "Piernas", "Pies", "Auditivo", "Respiratorio", "Cuerpo entero"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle(getResources().getString(R.string.ris_parte_cuerpo_afectada));
        builder.setSingleChoiceItems(array_parte_cuerpo_afectada, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_parte_cuerpo_afectada[which]);

                et_parte_cuerpo_afectada.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_area_calidad(View v) {
        this.close_keyboard();

        String array_areas_calidad[];
        // The list depends on the category text: Producto gives product areas, and anything else,
        // an empty category included, gives process areas. Changing the category later does not
        // clear an area already chosen.
        if(et_clasificacion_reporte_categoria_hallazgo.getText().toString().equals("Producto")) array_areas_calidad = new String[]{"Geotecnia - Pantalla impermeable", "Geotecnia - Inyección", "Geotecnia - Perforación de pequeño diámetro", "Geotecnia - Micropilotes", "Geotecnia - Mejoramiento de suelos", "Geotecnia - Obras civiles", "Geotecnia - Instrumentación", "Sondajes - DDH superficie", "Sondajes - DDH subterráneo", "Sondajes - AR superficie", "Sondajes - AR subterráneo", "Sondajes - Hidrofractura", "Túneles - TBM / MTBM", "Otros"};
        else array_areas_calidad = new String[]{"Estudios", "Ejecución / Operación", "Ingeniería", "Maquinaria", "Abastecimiento", "Gestión de Calidad", "Recursos Humanos", "Administración y Finanzas", "Organización", "Gestión Documental"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Área");
        builder.setSingleChoiceItems(array_areas_calidad, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_areas_calidad[which]);

                et_area.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_documento_afectado_1(View v) {
        this.close_keyboard();

        final String array_documento_afectado_1[] = {"Plan de Gestión", "Procedimiento", "Plan de Inspecciones y Ensayos (PIE)", "Plano", "Especificación Técnica", "Fichas de Control", "Otro"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Documento afectado");
        builder.setSingleChoiceItems(array_documento_afectado_1, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_documento_afectado_1[which]);

                et_documento_afectado_1.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_clasificacion_incidente(View v) {
        this.close_keyboard();

        final String array_clasificaciones_incidente[] = {"No aplica", "Lesión Primero Auxilio", "Lesión con tiempo perdido", "Cuasi accidente", "Enfermedad profesional", "Accidente de trayecto", "Incidente Ambiental", "Falla operacional", "Daño a la Propiedad"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Clasificación del incidente");
        builder.setSingleChoiceItems(array_clasificaciones_incidente, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_clasificaciones_incidente[which]);

                et_clasificacion_incidente.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A separate multi-choice version with its own local position list, keeping state in
     * lista_cargos_seleccionados and items_seleccionados. It toasts each tapped position and joins
     * the ticks in click order, so ticking 5 and then 2 gives Asistente de Estudios, Analista de
     * Bodega.
     */
    public void show_dialog_cargos_involucrados(View v) {
        final String array_cargos[] = {"No aplica", "Administrador de Contrato", "Analista de Bodega", "Analista de Recursos Humanos", "Asistente de Contabilidad", "Asistente de Estudios", "Auxiliar de Aseo",
                "Ayudante", "Ayudante de Sondaje", "Ayudante Mantenedor", "Ayudante Mantenedor Eléctrico", "Ayudante Mantenedor Mecánico", "Ayudante Mantenedor Soldador", "Bodeguero", "Capataz OO.CC", "Chofer Mantenedor",
                "Eléctrico Mantenedor", "Electromecanico", "Encargado de Bodega", "Encargado de compras", "Encargado de contabilidad", "Encargado de Informática", "Encargado de Patio",
        "Encargado de Proveedores", "Geologo", "Gerente", "HSE", "Ingeniero de Calidad", "Ingeniero de Mantención", "Ingeniero de Obra", "Jefe de Calidad", "Jefe de Maquinaria", "Jefe de Turno",
                "Jefe HSE", "Jornal", "Junior", "Maestro de OO.CC Primera", "Maestro de OO.CC Segunda", "Mecánico", "Minero", "Operador de Sondaje", "Operador Mantenedor de Equipo Auxiliar",
                "Operador Mantenedor de Equipo Minero", "Operador Mantenedor Equipo de Geotecnia", "Operador Mantenedor Equipo de Sondaje", "Pañolero", "Rigger", "Secretario Técnico",
                "Soldador", "Soldador Mantenedor"  , "Supervisor", "Varios cargos"};

        List<String> cargo_list = Arrays.asList(array_cargos);
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Cargos de los involucrados");
        builder.setCancelable(false);

        builder.setMultiChoiceItems(array_cargos, lista_cargos_seleccionados, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Mirrors the tick into the shared array so reopening shows it checked.
                lista_cargos_seleccionados[which] = isChecked;
                String cargo_actual = cargo_list.get(which);
                Toast.makeText(getApplicationContext(), cargo_actual, Toast.LENGTH_SHORT).show();

                et_cargos_involucrados.setError(null);

                // Si se chequea, se agrega al array para los ítems seleccionados
                if (isChecked){
                    // contains keeps an index from being added twice.
                    if (items_seleccionados.contains(which)){
                        // No hagas nada si ya ha sido seleccionado
                    }
                    else {
                        items_seleccionados.add(which);
                    }
                }
                else if (items_seleccionados.contains(which)){
                    // Lo remueve del array por estar deschequeado
                    int indice_remover = items_seleccionados.indexOf(which);
                    // indexOf finds the boxed index's position, and remove(int) then drops the
                    // entry at that position.
                    items_seleccionados.remove(indice_remover);
                }
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds the text with a separator after every entry but the last; with no ticks
                // the field becomes empty.
                String cargos = "";

                for (int i = 0 ; i < items_seleccionados.size(); i++){
                    cargos += array_cargos[(int) items_seleccionados.get(i)];

                    if (i != items_seleccionados.size() - 1){
                        cargos = cargos + ", ";
                    }
                }

                et_cargos_involucrados.setText(cargos);
            }
        });
        builder.show();
    }

    private void show_dialog_regla_oro_aplicable(View v) {
        this.close_keyboard();

        final String array_regla_oro_aplicable[] = {"No aplica", "No trabajaré bajo la influencia del alcohol o drogas", "Actuaré de manera responsable, ejerciendo un liderazgo positivo en mi equipo de trabajo", "Siempre adoptaré una conducta segura y ejemplar", "Nunca ejecutaré actividades para las cuales no he sido capacitado, entrenado y autorizado", "No comenzaré ninguna actividad sin haber realizado una adecuada planificación y evaluación de los riesgos", "Reportaré inmediatamente cualquier desviación, incidente o lesión ocurrida en el trabajo"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Regla de oro aplicable");
        builder.setSingleChoiceItems(array_regla_oro_aplicable, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_regla_oro_aplicable[which]);

                et_regla_oro_aplicable.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_tipo_incidente_medio_ambiente(View v) {
        this.close_keyboard();

        final String array_tipo_incidente_medio_ambiente[] = {"No aplica", "Derrame de Hidrocarburos", "Derrame de Residuo Peligroso", "Derrame de Sustancia Peligrosa", "Derrame de Lodos", "RIS", "Contaminacion de Agua Potable", "Daño a la Comunidad", "Contaminación de Aire", "Emisiones Acusticas Altas", "RIL", "Daño Flora", "Daño Fauna"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
        builder.setTitle("Tipo de incidente (Medio ambiente)");
        builder.setSingleChoiceItems(array_tipo_incidente_medio_ambiente, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(array_tipo_incidente_medio_ambiente[which]);

                et_tipo_incidente_medio_ambiente.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void show_dialog_asignar_reporte_personal(View v) {
        // Se debe seleccionar la faena/obra primero
        if(et_faena_obra.getText().toString().isEmpty()) Toast.makeText(HSEQ_Ingresar_Reporte.this, "Seleccione primero una faena/obra", Toast.LENGTH_SHORT).show();
        else{
            // A site has to be chosen first because the user list is loaded per site. The list
            // shown is whatever extraer_usuarios_faena last stored, so while its request is
            // pending an empty list or the previous site's users appear.
            this.close_keyboard();

            final AlertDialog.Builder builder = new AlertDialog.Builder(HSEQ_Ingresar_Reporte.this);
            builder.setTitle(getResources().getString(R.string.ris_asignar_a_personal));
            builder.setSingleChoiceItems(list_nombres_completos_usuarios_faena.toArray(new String[list_nombres_completos_usuarios_faena.size()]), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((EditText)v).setText(list_nombres_completos_usuarios_faena.get(which));

                    nombre_persona_asignada_reporte = list_nombres_completos_usuarios_faena.get(which);
                    // indexOf returns the first match, so the username comes from the name's first
                    // position; that position equals which unless two users share a full name.
                    int index = list_nombres_completos_usuarios_faena.indexOf(nombre_persona_asignada_reporte);
                    usuario_persona_asignada_reporte = list_nombres_usuarios_faena.get(index);

                    et_asignar_personal.setError(null);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Back goes through the same confirmation as the exit button instead of closing the form
     * directly.
     */
    @Override
    public void onBackPressed() {
        this.dialog_salir();
    }

    /**
     * Hides the soft keyboard of the focused view before a dialog opens; with no focused view
     * nothing happens.
     */
    private void close_keyboard() {
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Confirms leaving: Si clears the report data and leaves, No only closes the dialog. Offline
     * it returns to MainActivity. Online it opens Segunda_Actividad with CLEAR_TOP only when
     * Segunda_Actividad.estado_actividad is false, and otherwise only finishes this activity.
     */
    public void dialog_salir() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.datos_perderan))
                .setTitle(getResources().getString(R.string.salir))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report data in app is cleared before leaving, whichever screen comes
                        // next.
                        app.limpiar_datos_reporte();

                        if (session.getSin_Conexion()) {
                            // SIN CONEXIÓN
                            // Regreso a la actividad principal
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }
                        else {
                            // CON CONEXIÓN
                            if (!Segunda_Actividad.estado_actividad) {
                                Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
                                // If a Segunda_Actividad is already in the task, CLEAR_TOP
                                // finishes the activities above it before it is shown.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            else finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Conexión (client) para obtener los usuarios asociados a una faena/obra
    private void extraer_usuarios_faena(String faena) {
        // Loads the users of a site into the two user lists. The post is asynchronous: the method
        // returns at once, and the lists change only when onSuccess parses the answer.
        requestParams.put("accion", "extraer_usuarios_faena");
        requestParams.put("faena", faena);

        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200) {
                    try {
                        JSONObject respJSON = new JSONObject(new String(responseBody));
                        // Both arrays have to be present. A missing one throws before the lists
                        // are cleared, so the previous users stay in place and only a log line
                        // records it.
                        JSONArray array_nombres_usuarios_faena = respJSON.getJSONArray("array_nombres_usuarios_faena");
                        JSONArray array_nombres_completos_usuarios_faena = respJSON.getJSONArray("array_nombres_completos_usuarios_faena");

                        list_nombres_usuarios_faena.clear();
                        list_nombres_completos_usuarios_faena.clear();

                        // The loop runs over the full-names array length and reads the same index
                        // from both arrays, so the server has to send them aligned; if the
                        // usernames array is shorter, getString throws and the lists stay partly
                        // filled.
                        for (int n = 0; n < array_nombres_completos_usuarios_faena.length(); n++) {
                            list_nombres_usuarios_faena.add(array_nombres_usuarios_faena.getString(n));
                            list_nombres_completos_usuarios_faena.add(array_nombres_completos_usuarios_faena.getString(n));
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "Error de Excepcion => " + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are only logged; the lists keep their previous contents.
                Log.e(TAG, "Error onFailure => " + statusCode);
            }
        });
    }

    /**
     * Both buttons get the same listener, which tells them apart by its which argument; the caller
     * acts only on BUTTON_POSITIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.si), onClickListener)
                .setNegativeButton(getResources().getString(R.string.cancelar), onClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles the answer to the request made by checkAndRequestPermissions. An empty result, as
     * when the request is interrupted, skips all handling. Granting all three only logs, so the
     * user taps the photo button again to continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode){
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // The map starts with all three marked granted and the returned results overwrite
                // the ones asked for. Permissions left out of the request were already granted
                // when checkAndRequestPermissions built its list, so the default keeps the final
                // test true for them.
                Map<String, Integer> perms = new HashMap<>();
                // Inicializa el mapa con todos los permisos
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Rellena el mapa con los permisos de respuesta
                if (grantResults.length > 0){
                    for (int i = 0 ; i < permissions.length ; i++){
                        perms.put(permissions[i], grantResults[i]);
                    }

                    // Verifico todos los permisos
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        // Todos los permisos obtenidos...continua la operación
                        Log.e(TAG, "PERMISOS -> Permisos obtenidos, continua el flujo normal");
                    }
                    else{
                        Log.e(TAG, "PERMISOS -> Permisos denegados, pregunte nuevamente");

                        // When the system would show a rationale for any of the three, the user is
                        // asked again with showDialogOK. Otherwise the refusal is treated as
                        // final, and the user is pointed to the app's settings page.
                        if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))){
                            showDialogOK(getResources().getString(R.string.permisos_necesarios_memoria_camara_preguntar_de_nuevo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Repeats checkAndRequestPermissions, which asks only
                                            // for the permissions still missing.
                                            checkAndRequestPermissions();
                                            break;
                                    }
                                }
                            });
                        }
                        else{
                            Toast.makeText(this ,getResources().getString(R.string.permisos_denegados_total) , Toast.LENGTH_LONG).show();

                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.otorgue_permisos_en_configuracion), Snackbar.LENGTH_LONG)
                                    .setAction(getResources().getString(R.string.configuracion), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens this app's details screen in system settings
                                            // through a package Uri built from getPackageName.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }
            }
        }
    }

    // CODIGO DE LA CAMARA
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results for the two photo codes are handled; a cancelled capture or pick
        // leaves the slot and its button as they were. Both paths load the image at a requested
        // 512x512, rotate it by EXIF, show it, Base64-encode it scaled to fit 1024x1024 and switch
        // the slot button to remove.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == CAMERA_REQUEST) {
                // The photo is in its file now, so the gallery can take it
                camera_photo.addToGallery();
                // uri stays null when boton_foto_trabajando is not 1 to 3; no slot branch runs
                // below in that case.
                Uri uri = null;

                if (boton_foto_trabajando == 1){
                    imagen_path_reporte_1 = camera_photo.getPhotoPath();
                    // A file Uri of the saved photo, used by rotateImageIfRequired to read its
                    // EXIF orientation.
                    uri = Uri.fromFile(new File(imagen_path_reporte_1));
                }
                else if (boton_foto_trabajando == 2){
                    imagen_path_reporte_2 = camera_photo.getPhotoPath();
                    uri = Uri.fromFile(new File(imagen_path_reporte_2));
                }
                else if (boton_foto_trabajando == 3){
                    imagen_path_reporte_3 = camera_photo.getPhotoPath();
                    uri = Uri.fromFile(new File(imagen_path_reporte_3));
                }

                try{
                    if (boton_foto_trabajando == 1){
                        imagen_bitmap_reporte_1 = ImageLoader.init().from(imagen_path_reporte_1).requestSize(512, 512).getBitmap();
                        // The loaded bitmap is replaced by the rotated one, and rotateImage
                        // recycles the loaded copy, so only the returned bitmap may be used.
                        // Example: a 512x384 bitmap with ROTATE_90 becomes 384x512 and is then
                        // encoded at 768x1024.
                        imagen_bitmap_reporte_1 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_1, uri);
                        iv_foto_1.setImageBitmap(imagen_bitmap_reporte_1);
                        iv_foto_1.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_1, 1024, 1024);
                    }
                    else if (boton_foto_trabajando == 2){
                        imagen_bitmap_reporte_2 = ImageLoader.init().from(imagen_path_reporte_2).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_2 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_2, uri);
                        iv_foto_2.setImageBitmap(imagen_bitmap_reporte_2);
                        iv_foto_2.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_2, 1024, 1024);
                    }
                    else if (boton_foto_trabajando == 3){
                        imagen_bitmap_reporte_3 = ImageLoader.init().from(imagen_path_reporte_3).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_3 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_3, uri);
                        iv_foto_3.setImageBitmap(imagen_bitmap_reporte_3);
                        iv_foto_3.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_3, 1024, 1024);
                    }
                    // Runs only when loading and encoding succeeded; on an exception the button
                    // stays in attach state and a toast reports the error.
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e){
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto ), Toast.LENGTH_SHORT).show();

                } catch (IOException e){
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else if (requestCode == GALLERY_REQUEST) {
                // The gallery returns a content Uri in data. The same Uri is used below for EXIF
                // reading from N on.
                Uri uri = data.getData();
                // setPhotoUri lets gallery_photo give the file path that ImageLoader reads below.
                gallery_photo.setPhotoUri(uri);
                // Below N, EXIF is read from a path, which a content Uri does not give
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) uri = Uri.fromFile(new File(gallery_photo.getPath()));

                if (boton_foto_trabajando == 1){
                    imagen_path_reporte_1 = gallery_photo.getPath();
                }
                else if (boton_foto_trabajando == 2){
                    imagen_path_reporte_2 = gallery_photo.getPath();
                }
                else if (boton_foto_trabajando == 3){
                    imagen_path_reporte_3 = gallery_photo.getPath();
                }

                try{
                    if (boton_foto_trabajando == 1){
                        imagen_bitmap_reporte_1 = ImageLoader.init().from(imagen_path_reporte_1).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_1 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_1, uri);
                        iv_foto_1.setImageBitmap(imagen_bitmap_reporte_1);
                        iv_foto_1.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_1, 1024, 1024);
                    }
                    else if (boton_foto_trabajando == 2){
                        imagen_bitmap_reporte_2 = ImageLoader.init().from(imagen_path_reporte_2).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_2 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_2, uri);
                        iv_foto_2.setImageBitmap(imagen_bitmap_reporte_2);
                        iv_foto_2.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_2, 1024, 1024);
                    }
                    else if (boton_foto_trabajando == 3){
                        imagen_bitmap_reporte_3 = ImageLoader.init().from(imagen_path_reporte_3).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_3 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_3, uri);
                        iv_foto_3.setImageBitmap(imagen_bitmap_reporte_3);
                        iv_foto_3.setVisibility(View.VISIBLE);

                        image_encode_resized(imagen_bitmap_reporte_3, 1024, 1024);
                    }
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e){
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto ), Toast.LENGTH_SHORT).show();
                } catch (IOException e){
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else{
                // Other request codes go to the superclass, as do all results that are not
                // RESULT_OK.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collects whichever of read storage, write storage and camera are missing. Returns true only
     * when all three are granted; otherwise it requests just the missing ones and returns false,
     * so callers drop the current action.
     */
    private boolean checkAndRequestPermissions(){
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight keeping its ratio, then Base64-encodes
     * it into the slot named by boton_foto_trabajando. Smaller bitmaps are scaled up as well as
     * larger ones down; with a zero or negative bound the bitmap is encoded at its own size.
     */
    private void image_encode_resized(Bitmap bitmap, int maxWidth, int maxHeight){
        if (maxWidth > 0 && maxHeight > 0){
            float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;

            // The box side the bitmap reaches first is kept and the other follows the ratio. With
            // the square 1024 box used here, a 512x384 bitmap (ratio 1.333) becomes 1024x768 and
            // a 384x512 one (ratio 0.75) becomes 768x1024.
            if (ratioMax > ratioBitmap){
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            }
            else{
                // A square bitmap gives equal ratios, takes this branch and stays square: 512x512
                // becomes 1024x1024.
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            // The scaled copy is local; the caller's bitmap, shown in the view and passed on
            // later, keeps its loaded size.
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }

        if (boton_foto_trabajando == 1) {
            imagen_codificada_reporte_1 = ImageBase64.encode(bitmap);
        }
        else if (boton_foto_trabajando == 2) {
            imagen_codificada_reporte_2 = ImageBase64.encode(bitmap);
        }
        else if (boton_foto_trabajando == 3) {
            imagen_codificada_reporte_3 = ImageBase64.encode(bitmap);
        }
    }

    /**
     * Reads the EXIF orientation of the image behind selectedImage and returns a rotated copy for
     * 90, 180 or 270. Any other value, a missing tag that defaults to normal included, returns img
     * unchanged; mirrored orientations are not matched either.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;

        // Above M the EXIF is read from the opened stream, which works for content Uris; at M and
        // below it is read from the Uri's path, which is why the gallery branch passes a file Uri
        // there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            ei = new ExifInterface(input);
        }
        else{
            ei = new ExifInterface(selectedImage.getPath());
        }
        // The stream is opened on every version, even when only the path is used, and closed once
        // EXIF is read; a failure to open throws FileNotFoundException to the caller, which shows
        // a toast.
        input.close();
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation){
            case ExifInterface.ORIENTATION_ROTATE_90 :
                return rotateImage(img,90);
            case ExifInterface.ORIENTATION_ROTATE_180 :
                return rotateImage(img,180);
            case ExifInterface.ORIENTATION_ROTATE_270 :
                return rotateImage(img,270);
            default:
                return img;
        }
    }

    /**
     * Rotates by grados degrees; createBitmap with the matrix places the result at 0,0, with width
     * and height swapped for 90 and 270. The input is recycled, so callers must not use img
     * afterwards.
     */
    private static Bitmap rotateImage(Bitmap img, int grados){
        Matrix matrix = new Matrix();
        matrix.postRotate(grados);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // Libera memoria
        img.recycle();
        return rotatedImg;
    }

    /**
     * Stores the slot first because the camera or gallery result comes back later in
     * onActivityResult and needs it, then offers take photo, gallery and cancel.
     */
    public void adjuntar_foto(int un_boton_foto_trabajando) {
        boton_foto_trabajando = un_boton_foto_trabajando;

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.adjuntar_foto))
                .setItems(lista_opciones_adjuntar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lista_opciones_adjuntar[which].equals(getResources().getString(R.string.tomar_foto ))){
                            try{
                                // takePhotoIntent can throw IOException, reported with a toast and
                                // a log line; the slot then stays empty.
                                startActivityForResult(camera_photo.takePhotoIntent(), CAMERA_REQUEST);

                            } catch (IOException e){
                                Toast.makeText(HSEQ_Ingresar_Reporte.this, getResources().getString(R.string.error_activar_camara), Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "ERROR ACA => " + e);
                            }
                        }
                        else if (lista_opciones_adjuntar[which].equals(getResources().getString(R.string.seleccionar_galeria ))){
                            startActivityForResult(gallery_photo.openGalleryIntent(), GALLERY_REQUEST);
                        }
                        else if (lista_opciones_adjuntar[which].equals(getResources().getString(R.string.cancelar))){
                            dialog.dismiss();
                        }
                    }
                }).create().show();
    }

    /**
     * Sets the slot so cambiar_estado_boton switches the right button. On Si it clears the slot's
     * bitmap, path and Base64 text and hides its view, so valida_datos passes empty values for
     * that slot.
     */
    public void quitar_foto(final int un_boton_foto_trabajando_aux) {
        boton_foto_trabajando = un_boton_foto_trabajando_aux;
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.eliminar))
                .setMessage(getResources().getString(R.string.seguro_eliminar_foto))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (un_boton_foto_trabajando_aux == 1){
                            imagen_bitmap_reporte_1 = null;
                            imagen_path_reporte_1 = "";
                            imagen_codificada_reporte_1 = "";
                            iv_foto_1.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }
                        else if (un_boton_foto_trabajando_aux == 2){
                            imagen_bitmap_reporte_2 = null;
                            imagen_path_reporte_2 = "";
                            imagen_codificada_reporte_2 = "";
                            iv_foto_2.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }
                        else if (un_boton_foto_trabajando_aux == 3){
                            imagen_bitmap_reporte_3 = null;
                            imagen_path_reporte_3 = "";
                            imagen_codificada_reporte_3 = "";
                            iv_foto_3.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Switches the current slot's button between remove (red, remove label, delete icon, state
     * eliminar) and attach (grey, attach label, photo icon, state adjuntar); any other argument
     * does nothing.
     */
    private void cambiar_estado_boton(String nuevo_estado){
        if (nuevo_estado.equals("boton_eliminar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_eliminar);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // fixed at 90x90 first; the same drawable goes on the left and the right.
            img.setBounds(0, 0, 90, 90);
            if (boton_foto_trabajando == 1){
                btn_adjuntar_foto_1.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_1.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_1.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_1 = "eliminar";
            }
            else if (boton_foto_trabajando == 2){
                btn_adjuntar_foto_2.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_2.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_2.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_2 = "eliminar";
            }
            else if (boton_foto_trabajando == 3){
                btn_adjuntar_foto_3.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_3.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_3.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_3 = "eliminar";
            }
        }
        else if (nuevo_estado.equals("boton_adjuntar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_foto);
            img.setBounds(0, 0, 90, 90);
            if (boton_foto_trabajando == 1){
                btn_adjuntar_foto_1.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_1.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_1.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_1 = "adjuntar";
            }
            else if (boton_foto_trabajando == 2){
                btn_adjuntar_foto_2.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_2.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_2.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_2 = "adjuntar";
            }
            else if (boton_foto_trabajando == 3){
                btn_adjuntar_foto_3.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_3.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_3.setCompoundDrawables(img,null, img, null);
                estado_boton_adjuntar_3 = "adjuntar";
            }
        }
    }

    /**
     * Every check runs even after a failure, so all missing fields get an error mark. Each failing
     * check also requests focus, so the last failing one in this order ends up focused. Only when
     * none fail are the values passed to app and the summary opened.
     */
    public void valida_datos() {
        // Validar que se marco el asignar a persona y no eligio la persona
        int datos_validos = 1;

        // Assignment is required only when the switch is on and the type is not a quality finding.
        if (sw_asignar_reporte.isChecked() && et_asignar_personal.getText().toString().isEmpty() && !et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")) {
            // Error
            et_asignar_personal.setError(getResources().getString(R.string.campos_obligatorios));
            et_asignar_personal.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese una acción inmediata
        if (et_accion_inmediata.getText().toString().isEmpty()){
            // Error
            et_accion_inmediata.setError(getResources().getString(R.string.campos_obligatorios));
            et_accion_inmediata.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese una descripción del evento
        if (et_descripcion_evento.getText().toString().isEmpty()){
            // Error
            et_descripcion_evento.setError(getResources().getString(R.string.campos_obligatorios));
            et_descripcion_evento.requestFocus();
            datos_validos = 0;
        }

        // Chequeo si es del tipo Hallazgo de Calidad
        if(et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")){
            // *** Valida campo tipo de documento afectado
            if (et_documento_afectado_1.getText().toString().isEmpty()){
                // Error
                et_documento_afectado_1.setError(getResources().getString(R.string.campos_obligatorios));
                et_documento_afectado_1.requestFocus();
                datos_validos = 0;
            }

            // *** Valida campo área de calidad
            if (et_area.getText().toString().isEmpty()){
                // Error
                et_area.setError(getResources().getString(R.string.campos_obligatorios));
                et_area.requestFocus();
                datos_validos = 0;
            }
        }

        // Verifico que se ingrese la parte del cuerpo afectada en tipo de reporte OC
        if (et_tipo_reporte.getText().toString().equals("OC") && et_parte_cuerpo_afectada.getText().toString().isEmpty()){
            // Error
            et_parte_cuerpo_afectada.setError(getResources().getString(R.string.campos_obligatorios));
            et_parte_cuerpo_afectada.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese una clasificación de la conducta o tipo de hallazgo
        if ((et_tipo_reporte.getText().toString().equals("OC") || et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")) && et_clasificacion_conducta_tipo_hallazgo.getText().toString().isEmpty()){
            // Error
            et_clasificacion_conducta_tipo_hallazgo.setError(getResources().getString(R.string.campos_obligatorios));
            et_clasificacion_conducta_tipo_hallazgo.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese una clasificación del reporte o hallazgo
        if (et_clasificacion_reporte_categoria_hallazgo.getText().toString().isEmpty()){
            // Error
            et_clasificacion_reporte_categoria_hallazgo.setError(getResources().getString(R.string.campos_obligatorios));
            et_clasificacion_reporte_categoria_hallazgo.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese una potencial gravedad cuando es inseguro u opta por ser seguro
        if (et_potencial_gravedad.getText().toString().isEmpty()){
            // Empty severity passes only when the classification is Seguro or Positivo. Example:
            // RIS - Seguridad y Salud Ocupacional with STOP No leaves the classification empty, so
            // severity is required; with STOP Si it was preset to Inaceptable and passes.
            if (et_clasificacion_conducta_tipo_hallazgo.getText().toString().equals("Seguro") || et_clasificacion_conducta_tipo_hallazgo.getText().toString().equals("Positivo")){
                // Es positivo o seguro, lo dejo pasar
            }
            else{
                // Error
                et_potencial_gravedad.setError(getResources().getString(R.string.campos_obligatorios));
                et_potencial_gravedad.requestFocus();
                datos_validos = 0;
            }
        }

        // Verifico que se ingrese el turno
        if (et_turno.getText().toString().isEmpty()){
            // Error
            et_turno.setError(getResources().getString(R.string.campos_obligatorios));
            et_turno.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese el usuario que reporta
        if (et_quien_reporta.getText().toString().isEmpty()){
            // Error
            et_quien_reporta.setError(getResources().getString(R.string.campos_obligatorios));
            et_quien_reporta.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese el nombre de reportante
        if (et_nombre_reportador.getText().toString().isEmpty()){
            // Error
            et_nombre_reportador.setError(getResources().getString(R.string.campos_obligatorios));
            et_nombre_reportador.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese el lugar del evento
        if (et_lugar_evento.getText().toString().isEmpty()){
            // Error
            et_lugar_evento.setError(getResources().getString(R.string.campos_obligatorios));
            et_lugar_evento.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese la faena u obra
        if (et_faena_obra.getText().toString().isEmpty()){
            // Error
            et_faena_obra.setError(getResources().getString(R.string.campos_obligatorios));
            et_faena_obra.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se ingrese el tipo de reporte
        if (et_tipo_reporte.getText().toString().isEmpty()){
            // Error
            et_tipo_reporte.setError(getResources().getString(R.string.campos_obligatorios));
            et_tipo_reporte.requestFocus();
            datos_validos = 0;
        }

        // Verifico que se haya seleccionado si se necesita levantar la tarjeta STOP
        if (et_tarjeta_stop.getText().toString().isEmpty()){
            // Error
            et_tarjeta_stop.setError(getResources().getString(R.string.campos_obligatorios));
            et_tarjeta_stop.requestFocus();
            datos_validos = 0;
        }

        // Se chequea ahora los datos si es que coloco potencial Mayor, Significativo, Alto o Inaceptable, No aplica no, Hallazgo de Calidad no
        boolean ris_conducta_inseguro_detalle = false;
        if ((et_potencial_gravedad.getText().toString().equals("Mayor") || et_potencial_gravedad.getText().toString().equals("Significativo") || et_potencial_gravedad.getText().toString().equals(getResources().getString(R.string.ris_alto)) || et_potencial_gravedad.getText().toString().equals(getResources().getString(R.string.ris_inaceptable))) && !et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")){
            // Chequeo si es un RIS - Ambiental y que eligio el tipo de incidente
            ris_conducta_inseguro_detalle = true;
            // The environmental incident type is checked only for RIS - Ambiental; the other flash
            // fields apply to every high-severity type.
            if (et_tipo_reporte.getText().toString().equals("RIS - Ambiental") && et_tipo_incidente_medio_ambiente.getText().toString().isEmpty()){
                // Error
                et_tipo_incidente_medio_ambiente.setError(getResources().getString(R.string.campos_obligatorios));
                et_tipo_incidente_medio_ambiente.requestFocus();
                datos_validos = 0;
            }
            // Verifico que se ingrese la regla de oro aplicable
            if (et_regla_oro_aplicable.getText().toString().isEmpty()){
                // Error
                et_regla_oro_aplicable.setError(getResources().getString(R.string.campos_obligatorios));
                et_regla_oro_aplicable.requestFocus();
                datos_validos = 0;
            }
            // Verifico que se ingrese los cargos involucrados
            if (et_cargos_involucrados.getText().toString().isEmpty()){
                // Error
                et_cargos_involucrados.setError(getResources().getString(R.string.campos_obligatorios));
                et_cargos_involucrados.requestFocus();
                datos_validos = 0;
            }
            // Verifico que se ingrese la cantidad de personas involucradas
            if (et_numero_personas_involucradas.getText().toString().isEmpty()){
                // Error
                et_numero_personas_involucradas.setError(getResources().getString(R.string.campos_obligatorios));
                et_numero_personas_involucradas.requestFocus();
                datos_validos = 0;
            }
            // Verifico que se ingrese la clasificación del incidente
            if (et_clasificacion_incidente.getText().toString().isEmpty()){
                // Error
                et_clasificacion_incidente.setError(getResources().getString(R.string.campos_obligatorios));
                et_clasificacion_incidente.requestFocus();
                datos_validos = 0;
            }
            // Verifico que se ingrese la tarea que se realizaba
            if (et_tarea_que_realizaba.getText().toString().isEmpty()){
                // Error
                et_tarea_que_realizaba.setError(getResources().getString(R.string.campos_obligatorios));
                et_tarea_que_realizaba.requestFocus();
                datos_validos = 0;
            }
        }

        // All checks passed.
        if (datos_validos == 1) {
            // Comienza la actividad resumen del reporte
            Intent intent = new Intent(HSEQ_Ingresar_Reporte.this, HSEQ_Resumen_Reporte.class);
            // The intent carries only the DESDE_INGRESAR_REPORTE flag; the form values travel
            // through app in the call below.
            intent.putExtra("DESDE_INGRESAR_REPORTE", true);

            // Any type other than a quality finding counts as RIS here, OC included.
            boolean boolean_ris = false;
            boolean boolean_ris_potencial_gravedad = false;
            boolean boolean_hallazgo_calidad = false;

            // Transforma a boolean el tipo de reporte
            if (et_tipo_reporte.getText().toString().equals("Hallazgo de Calidad")) boolean_hallazgo_calidad = true;
            else boolean_ris = true;

            // Transforma a boolean la potencial gravedad
            if (ris_conducta_inseguro_detalle) boolean_ris_potencial_gravedad = true;

            int numero_personas_involucradas = 0;
            // An empty count becomes 0; otherwise the text is parsed as an int.
            if (!et_numero_personas_involucradas.getText().toString().equals("")) numero_personas_involucradas = Integer.parseInt(et_numero_personas_involucradas.getText().toString());

            // Chequeo si estará asignado a persona(s)
            if(!sw_asignar_reporte.isChecked()){
                // With the switch off, any earlier pick is dropped so no assignee is sent.
                usuario_persona_asignada_reporte = "";
                nombre_persona_asignada_reporte = "";
            }

            // Manda los datos ingresados al singleton para mostrar la información en el resumen del reporte
            app.set_datos_reporte_hseq(boolean_ris, boolean_ris_potencial_gravedad, boolean_hallazgo_calidad,
                    et_tarjeta_stop.getText().toString(), et_tipo_reporte.getText().toString(), et_faena_obra.getText().toString(), et_lugar_evento.getText().toString(), et_nombre_reportador.getText().toString(),
                    et_cargo.getText().toString(), et_quien_reporta.getText().toString(), et_turno.getText().toString(), et_clasificacion_conducta_tipo_hallazgo.getText().toString(),
                    et_potencial_gravedad.getText().toString(), et_clasificacion_reporte_categoria_hallazgo.getText().toString(), et_asociados_a_los_erc.getText().toString(),
                    et_parte_cuerpo_afectada.getText().toString(), et_area.getText().toString(), et_documento_afectado_1.getText().toString(), et_documento_afectado_2.getText().toString(),
                    et_tarea_que_realizaba.getText().toString(), et_clasificacion_incidente.getText().toString(), numero_personas_involucradas, et_cargos_involucrados.getText().toString(),
                    et_regla_oro_aplicable.getText().toString(), et_tipo_incidente_medio_ambiente.getText().toString(), et_descripcion_evento.getText().toString(), et_accion_inmediata.getText().toString(),

                    imagen_codificada_reporte_1, imagen_bitmap_reporte_1, imagen_path_reporte_1, et_comentarios_foto_1.getText().toString(),
                    imagen_codificada_reporte_2, imagen_bitmap_reporte_2, imagen_path_reporte_2, et_comentarios_foto_2.getText().toString(),
                    imagen_codificada_reporte_3, imagen_bitmap_reporte_3, imagen_path_reporte_3, et_comentarios_foto_3.getText().toString(),
                    usuario_persona_asignada_reporte, nombre_persona_asignada_reporte
            );
            // Llama a la actividad
            startActivity(intent);
        } else {
            // On failure only a toast is shown; the error marks set above point to the fields.
            Toast.makeText(this, getResources().getString(R.string.complete_campos_formulario_requeridos), Toast.LENGTH_LONG).show();
        }
    }
}
