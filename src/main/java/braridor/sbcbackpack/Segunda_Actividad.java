/*
 * Main screen after login: a navigation drawer swaps section fragments into
 * content_segunda__actividad, gated by permission flags from the Aplicacion_Variables application
 * object, and extras in the starting Intent can jump straight to a fragment plus a detail
 * activity. The same activity uploads reports saved offline in two local databases, posting each
 * through a shared AsyncHttpClient and deleting the local row only when the server's JSON reply
 * confirms it. It also registers and removes the device's Firebase token on the server, asks the
 * server whether the user has notifications to pick the toolbar icon, and posts to the office door
 * URL when a shake is detected. The shake listener is registered only between onResume and
 * onPause, and the progress dialog and request parameters are shared fields reused by the uploads.
 */
package braridor.sbcbackpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the drawer listener interface makes onNavigationItemSelected receive every drawer
 * click once onCreate registers this activity on the NavigationView.
 */
public class Segunda_Actividad extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Datos Server
    private String url, url_puerta_oficina;
    /**
     * Single client shared by every request in this activity; the 30 second timeout set in
     * Enviar_reportes_al_server stays on it for every post that follows.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Shared parameter holder; each method that posts through it replaces it with a new
     * RequestParams before filling it, so one request's fields never carry into the next.
     * Enviar_ris_al_server uses a local instance instead.
     */
    RequestParams requestParams = new RequestParams();

    /**
     * One non-cancelable progress dialog shared by all uploads: every upload shows it and every
     * reply dismisses it, so with several uploads in flight the first reply to arrive hides it
     * while the others are still pending.
     */
    ProgressDialog prgDialog;


    // Navigation Header
    private View hView;
    private TextView tv_nombreCompleto1;
    private TextView tv_email1;
    private TextView toolbar_title;
    private TextView toolbar_subtitle;
    /**
     * Holds the ID of the last HSE report handed to Enviar_reportes_al_server by the batch loop;
     * it stays -1 until that loop runs. The reply callbacks use their own final parameter, not
     * this field.
     */
    int id_reporte = -1;
    private static final String TAG = "SegundaActivity->";


    private NavigationView navigationView;
    /**
     * Fragment manager used for every swap of the content_segunda__actividad container, both from
     * launch extras and from the drawer.
     */
    private FragmentManager manager;


    /**
     * Used only for the one second of vibration given when the door request is sent.
     */
    private Vibrator mVibrator;
    private SensorManager mSensorManager;
    /**
     * Accelerometer listener whose shake callback calls abrir_puerta_oficina; registered in
     * onResume and removed in onPause, so shakes only count while this screen is in the
     * foreground.
     */
    private ShakeListener mSensorListener;


    /**
     * Local store of HSE reports saved without connection, read by ID and deleted after the server
     * returns a folio other than "0".
     */
    private Database_Reportes_HSEQ db_reportes;
    /**
     * Local store of RIS reports saved without connection, deleted row by row when the server
     * answers respuesta equal to "true".
     */
    private DatabaseHandler db_ris;

    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it true and
     * nothing else in this class changes it.
     */
    static boolean estado_actividad;


    private Session session;
    /**
     * Application object holding the logged-in user's data, the connectivity check and the
     * permission flags that gate every fragment and shortcut in this class.
     */
    private Aplicacion_Variables app;


    /**
     * Copies of the session data taken once in onCreate; token and the user fields are reused at
     * logout so the removal request carries the same values as the registration.
     */
    private String token, usuario, nombreCompleto, email, password;


    /**
     * Wires the UI, starts token registration, offers the offline upload and then routes on the
     * launch Intent. setContentView must run before any findViewById, and app and manager must be
     * set before the routing at the end, which reads permission flags and swaps fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segunda__actividad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The cast requires Aplicacion_Variables to be the application class of the app; any other
        // application object makes this line throw.
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        db_reportes = new Database_Reportes_HSEQ(this);
        db_ris = new DatabaseHandler(this);

        manager = getSupportFragmentManager();


        estado_actividad = true;

        // Both endpoints come from string resources; url receives every action-based post,
        // url_puerta_oficina only the door request.
        url = getResources().getString(R.string.url_servidor);
        url_puerta_oficina = getResources().getString(R.string.url_puerta_oficina);

        // Firebase Token
        token = FirebaseInstanceId.getInstance().getToken();

        // The user fields come from the application object, so they hold whatever the login flow
        // stored there before this activity started.
        usuario = app.getUsuario();
        nombreCompleto = app.getNombre_completo();
        email = app.getEmail();
        password = app.getPassword();

        // Registration is asynchronous and its reply is not awaited; guardar_token_server itself
        // skips the post when usuario is empty.
        guardar_token_server(token, usuario, nombreCompleto, email);

        // The welcome screen is started on top of this one while getMostrar_Bienvenida is false;
        // this activity keeps building its UI underneath it.
        if (!session.getMostrar_Bienvenida()) {
            Intent in = new Intent(this, PantallaBienvenida.class);
            startActivity(in);
        }


        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The listener is only created here; it receives no sensor events until onResume registers
        // it with the accelerometer.
        mSensorListener = new ShakeListener();
        // Al agitar el dispositivo se intenta abrir la puerta de la oficina
        mSensorListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {
                abrir_puerta_oficina();
            }
        });


        // These views belong to the toolbar layout set as action bar above, so the font and colour
        // styling below applies to the visible title and subtitle.
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_subtitle = findViewById(R.id.toolbar_subtitle);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // getHeaderView(0) takes the first drawer header; the name and email views are looked up
        // inside it, not in the activity layout.
        hView = navigationView.getHeaderView(0);
        tv_nombreCompleto1 = hView.findViewById(R.id.tv_nombreCompleto1);
        tv_email1 = hView.findViewById(R.id.tv_email1);


        // Aplicar Diseño
        toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf"));
        toolbar_subtitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf"));
        toolbar.setBackgroundColor(Color.WHITE);

        toolbar_title.setTextColor(Color.BLACK);
        toolbar_subtitle.setTextColor(Color.GRAY);


        // The header shows the name and email captured earlier in onCreate; nothing in this class
        // updates them later.
        tv_nombreCompleto1.setText(nombreCompleto);
        tv_email1.setText(email);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the DrawerLayout; syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Created once here and reused by every upload; setCancelable(false) keeps the user from
        // dismissing it with back while a post is pending.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);


        // The unsent-reports prompt appears only when online and at least one of the two local
        // stores has a row, e.g. 0 HSE rows and 2 RIS rows still shows it. The indefinite snackbar
        // stays until acted on, and its action asks for confirmation before
        // Enviar_reportes_guardados uploads both stores.
        if (app.verificaConexion() && (db_reportes.getAllReportesIDs().size() > 0 || db_ris.getAllReportesIDs().size() > 0)) {


            // CODIGO PARA MOSTRAR SNACK BAR
            Snackbar snackbar = Snackbar.make(findViewById(R.id.nav_view), "Usted posee reportes sin enviar", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENVIAR", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(Segunda_Actividad.this);
                            builder.setMessage("Se enviarán todos los reportes que están almacenados en el dispositivo");
                            builder.setTitle("¿Enviar los reportes almacenados?");

                            builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Enviar_reportes_guardados();
                                }
                            });

                            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();


                        }
                    });

            snackbar.setActionTextColor(Color.YELLOW);
            View snackbarView = snackbar.getView();
            // The message view is reached through the snackbar's own R.id.snackbar_text child so
            // its colour can be set apart from the yellow action text.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }


        // ENTRAR_A_ACTIVITY carries a simple class name resolved by reflection:
        // HSEQ_Ingresar_Reporte becomes braridor.sbcbackpack.HSEQ_Ingresar_Reporte and that
        // activity is started. For that one name the HSE reports fragment is also placed
        // underneath on the back stack.
        if (getIntent().hasExtra("ENTRAR_A_ACTIVITY")) {

            String string_clas_name = getIntent().getExtras().getString("ENTRAR_A_ACTIVITY");
            String packageName = "braridor.sbcbackpack";
            string_clas_name = packageName + "." + string_clas_name;
            Log.e(TAG, "string_clas_name => " + string_clas_name);

            if (getIntent().getExtras().getString("ENTRAR_A_ACTIVITY").equals("HSEQ_Ingresar_Reporte")) {
                manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            }

            // Abre la actividad indicada por su nombre de clase
            try {
                // A name that matches no class only logs the exception; no activity starts and
                // onCreate continues with the routing below.
                Class<?> c = Class.forName(string_clas_name);
                Intent intent = new Intent(getApplicationContext(), c);
                startActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR STRING TO CLASS\n" + e);
            }

        }

        // Only the first branch whose extra is present and whose permission flag is true runs;
        // each puts the section fragment on the back stack and starts the detail activity over it.
        // An extra whose flag is false falls through to later checks and can reach the default,
        // e.g. OPEN_FRAGMENT_MANAGEMENT without the management-report flag ends on InicioFragment.
        if (getIntent().hasExtra("OPEN_FRAGMENT_MANAGEMENT") && app.isAplicacion_management_report()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ControlDeGestionFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), ManagementReportActivity.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_FRAGMENT_POSICION_DIARIA") && app.isAplicacion_posicion_diaria()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new TesoreriaFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), PosicionDiariaActivity.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_FRAGMENT_INGRESOS") && app.isAplicacion_ingresos_contabilidad()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new TesoreriaFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), IngresosContabilidadActivity.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_FRAGMENT_APROBACION_DOCUMENTOS") && app.isModulo_aprobacion_documentos()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new GerenciaFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), AprobacionDocumentosActivity.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_ACTIVITY_ASIGNADO") && app.isAplicacion_responder_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), ResponderRIS.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_ACTIVITY_RECHAZADO") && app.isAplicacion_responder_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), ResponderRIS.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_ACTIVITY_CERRADO") && app.isAplicacion_ver_mis_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), Ver_mis_RIS.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_ACTIVITY_NUEVO_REPORTE") && app.isAplicacion_administrar_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), Ver_RIS_Faena.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_ACTIVITY_REVISION") && app.isAplicacion_administrar_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), Ver_RIS_Faena.class);
            startActivity(intent);
        } else if (getIntent().hasExtra("OPEN_REPORTE_DE_INCIDENTES") && app.isModulo_reportes_hse()) {
            // This branch only swaps the fragment and starts no activity.
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
        } else if (getIntent().hasExtra("OPEN_VER_MIS_RIS") && app.isAplicacion_ver_mis_ris()) {
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new ReportesHSEFragment()).addToBackStack(null).commit();
            Intent intent = new Intent(getApplicationContext(), Ver_mis_RIS.class);
            startActivity(intent);
        } else {
            // Default home content, added without the back stack, so back from it leaves the
            // activity instead of returning to an empty container.
            manager.beginTransaction().replace(R.id.content_segunda__actividad, new InicioFragment(), new InicioFragment().getTag()).commit();
            Log.e(TAG, "INTENT SIN DATOS");
        }

        // These boolean extras are checked independently of the chain above, so an Intent carrying
        // both kinds can start two activities. Only the first true flag here is acted on, and
        // these flags are not gated by the app's permission flags.
        boolean entrar_a_ingresar_ris = getIntent().getBooleanExtra("IngresarRIS", false);
        boolean entrar_a_ver_mis_ris = getIntent().getBooleanExtra("VerMisRIS", false);
        boolean entrar_a_activity_responder_ris = getIntent().getBooleanExtra("ResponderRIS", false);
        boolean entrar_a_activity_ver_ris_faena = getIntent().getBooleanExtra("VerRISFaena", false);
        boolean entrar_a_activity_management_report = getIntent().getBooleanExtra("ManagementReport", false);

        if (entrar_a_ingresar_ris){
            Intent intent = new Intent(getApplicationContext(), IngresarRis_1.class);
            startActivity(intent);
        }else if (entrar_a_ver_mis_ris){
            Intent intent = new Intent(getApplicationContext(), Ver_mis_RIS.class);
            startActivity(intent);
        }else if (entrar_a_activity_responder_ris){
            Intent intent = new Intent(getApplicationContext(), ResponderRIS.class);
            startActivity(intent);
        }else if (entrar_a_activity_ver_ris_faena){
            Intent intent = new Intent(getApplicationContext(), Ver_RIS_Faena.class);
            startActivity(intent);
        }else if (entrar_a_activity_management_report){
            Intent intent = new Intent(getApplicationContext(), ManagementReportActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Uploads every stored HSE report, then every stored RIS report, one asynchronous post each;
     * every post is started inside these loops without waiting for earlier replies. Empty lists
     * simply skip their loop.
     */
    public void Enviar_reportes_guardados() {

        prgDialog.setMessage("Preparando datos para subir al servidor");
        prgDialog.show();

        // Each element is cast with (int) below, which requires the list to hold Integer values.
        List reportesIDs = db_reportes.getAllReportesIDs();

        Log.e(TAG, "LISTADO ID DE REPORTES =>\n\n" + reportesIDs);

        prgDialog.setMessage("Subiendo datos al servidor");


        for (int i = 0; i < reportesIDs.size(); i++) {
            id_reporte = (int) reportesIDs.get(i);

            // Only the last index passes true, so one summary toast follows the batch: with IDs
            // [4, 7, 9] the calls are (4,false), (7,false), (9,true). The flag marks the last
            // request sent, not the last reply to arrive.
            if (i == reportesIDs.size() - 1) {
                Enviar_reportes_al_server(id_reporte, true);
            } else {
                Enviar_reportes_al_server(id_reporte, false);
            }

        }

        // RIS uploads start right after the HSE posts are queued, not after they finish; each RIS
        // reply shows its own folio or error.
        List risIDs = db_ris.getAllReportesIDs();
        for (int i = 0; i < risIDs.size(); i++) {
            Enviar_ris_al_server((int) risIDs.get(i));
        }
    }


    // Envia un RIS guardado sin conexion como lo envia IngresarRis_3 sin persona asignada
    public void Enviar_ris_al_server(final int id_ris) {
        // Rebuilds the RIS form from the stored Reporte into a fresh local RequestParams with
        // action ingreso_ris and persona_asignada fixed to "nada".
        prgDialog.show();
        Reporte reporte = db_ris.getReporte(id_ris);

        RequestParams params = new RequestParams();
        params.put("accion", "ingreso_ris");
        params.put("usuario", reporte.getUsuarioRis());
        params.put("tipo", reporte.getTipoRis());
        params.put("faena", reporte.getFaenaRis());
        params.put("lugar_evento", reporte.getLugarEventoRis());
        params.put("nombre", reporte.getNombreRis());
        params.put("cargo", reporte.getCargoRis());
        params.put("empresa", reporte.getEmpresaRis());
        params.put("quien_reporta", reporte.getQuienReportaRis());
        params.put("turno", reporte.getTurnoRis());
        params.put("potencial_gravedad", reporte.getPotencialGravedadRis());
        params.put("estandar_riesgos_criticos", reporte.getEstandarRiesgosCriticosRis());
        params.put("observacion_conductual", reporte.getObservacionConductualRis());
        params.put("clasificacion_conductas", reporte.getClasificacionConductasRis());
        params.put("parte_cuerto_comprometida", reporte.getParteCuerpoComprometidaRis());
        params.put("descripcion_evento", reporte.getDescripcionEventoRis());
        params.put("accion_inmediata", reporte.getAccionInmediataRis());
        params.put("image", reporte.getEncodedImagenRis());
        params.put("persona_asignada", "nada");

        // The reply must carry respuesta equal to the string "true"; only then is the local row
        // deleted and the server's idUsado shown as the folio. Any other answer, a JSON error or a
        // network failure keeps the row so the next upload prompt offers it again, and every path
        // dismisses the shared dialog.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    if (obj.getString("respuesta").equals("true")) {
                        db_ris.deleteReporte(id_ris);
                        Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.ris_reporte_enviado_con_folio) + " " + obj.getString("idUsado"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error de excepcion => " + e);
                    Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                }
                prgDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                prgDialog.dismiss();
            }
        });
    }


    /**
     * Posts one stored HSE report by ID; ultimo only decides whether the summary toast is shown on
     * success. Report-kind flags and form fields come from the Aplicacion_Variables object
     * returned by the database, while estado, cerrado, fecha_hora, empresa and the assigned person
     * are fixed values, not stored ones.
     */
    public void Enviar_reportes_al_server(final int id_reporte_recibido, final Boolean ultimo) {
        prgDialog.show();
        prgDialog.setMessage(getResources().getString(R.string.ris_subiendo_datos_servidor));

        Aplicacion_Variables reporte = db_reportes.getReporte(id_reporte_recibido);

        // 30000 ms is set on the shared client, so it also applies to every later post from this
        // activity, including the token and notification requests.
        client.setTimeout(30000);
        requestParams = new RequestParams();
        requestParams.put("accion", "ingresar_reporte_hseq_v2");
        requestParams.put("usuario", reporte.getUsuario());
        requestParams.put("reporte_hse", reporte.getExiste_reporte_hse());
        requestParams.put("reporte_flash", reporte.getExiste_reporte_flash());
        requestParams.put("reporte_hallazgo_calidad", reporte.getExiste_hallazgo_calidad());
        requestParams.put("reporte_cerrado", false);
        requestParams.put("reporte_tarjeta_stop", reporte.getTarjeta_stop_reporte());
        requestParams.put("reporte_tipo", reporte.getTipo_reporte());
        requestParams.put("reporte_estado", "Reportado");
        requestParams.put("reporte_faena", reporte.getFaena_obra_reporte());
        requestParams.put("reporte_fecha_hora", false);
        requestParams.put("reporte_lugar_evento", reporte.getLugar_evento_reporte());
        requestParams.put("reporte_nombre_reportador", reporte.getNombre_reportador_reporte());
        requestParams.put("reporte_cargo", reporte.getCargo_reporte());
        requestParams.put("reporte_empresa", "Empresa Ejemplo");
        requestParams.put("reporte_quien_reporta", reporte.getQuien_reporta_reporte());
        requestParams.put("reporte_turno", reporte.getTurno_reporte());
        requestParams.put("reporte_clasificacion_conducta_tipo_hallazgo", reporte.getClasificacion_conducta_tipo_hallazgo_reporte());
        requestParams.put("reporte_potencial_gravedad", reporte.getPotencial_gravedad_reporte());
        requestParams.put("reporte_clasificacion_reporte_categoria_hallazgo", reporte.getClasificacion_reporte_categoria_hallazgo_reporte());
        requestParams.put("reporte_asociados_erc", reporte.getAsociados_erc_reporte());
        requestParams.put("reporte_parte_cuerpo_afectada", reporte.getParte_cuerpo_afectada_reporte());
        requestParams.put("reporte_area_hallazgo_calidad", reporte.getArea_reporte_calidad());
        requestParams.put("reporte_documento_afectado_1", reporte.getDocumento_afectado_1_reporte_calidad());
        requestParams.put("reporte_documento_afectado_2", reporte.getDocumento_afectado_2_reporte_calidad());
        requestParams.put("reporte_flash_tarea_realizaba", reporte.getTarea_que_realizaba());
        requestParams.put("reporte_flash_clasificacion_incidente", reporte.getClasificacion_incidente());
        requestParams.put("reporte_flash_numero_personas_involucradas", reporte.getNumero_personas_involucradas());
        requestParams.put("reporte_flash_cargos_involucrados", reporte.getCargos_involucrados());
        requestParams.put("reporte_flash_regla_oro_aplicable", reporte.getRegla_oro_aplicable());
        requestParams.put("reporte_flash_tipo_incidente_medio_ambiente", reporte.getTipo_incidente_medio_ambiente());
        requestParams.put("reporte_descripcion_evento", reporte.getDescripcion_evento_reporte());
        requestParams.put("reporte_accion_inmediata", reporte.getAccion_inmediata_reporte());
        requestParams.put("reporte_foto_1", reporte.getImagen_codificada_1());
        requestParams.put("reporte_comentarios_foto_1", reporte.getComentarios_foto_1());
        requestParams.put("reporte_foto_2", reporte.getImagen_codificada_2());
        requestParams.put("reporte_comentarios_foto_2", reporte.getComentarios_foto_2());
        requestParams.put("reporte_foto_3", reporte.getImagen_codificada_3());
        requestParams.put("reporte_comentarios_foto_3", reporte.getComentarios_foto_3());
        requestParams.put("reporte_usuario_persona_asignada", "");
        requestParams.put("reporte_nombre_persona_asignada", "");



        // Logs every field sent, in the same order as the parameters above; adding or removing a
        // parameter means editing both lists to keep the log accurate.
        Log.e(TAG, "RESUMEN REPORTE " +
                "\n\naccion => ingresar_reporte_hseq_v2" +
                "\ngetUsuario => " + reporte.getUsuario() +
                "\ngetExiste_reporte_hse => " + reporte.getExiste_reporte_hse() +
                "\ngetExiste_reporte_flash => " + reporte.getExiste_reporte_flash() +
                "\ngetExiste_hallazgo_calidad => " + reporte.getExiste_hallazgo_calidad() +
                "\nreporte_cerrado => false" +
                "\ngetTarjeta_stop_reporte => " + reporte.getTarjeta_stop_reporte() +
                "\ngetTipo_reporte => " + reporte.getTipo_reporte() +
                "\nreporteEstado => Reportado" +
                "\ngetFaena_obra_reporte => " + reporte.getFaena_obra_reporte() +
                "\nreporte_fecha_hora => false" +
                "\ngetLugar_evento_reporte => " + reporte.getLugar_evento_reporte() +
                "\ngetNombre_reportador_reporte => " + reporte.getNombre_reportador_reporte() +
                "\ngetCargo_reporte => " + reporte.getCargo_reporte() +
                "\nempresa => Empresa Ejemplo" +
                "\ngetQuien_reporta_reporte => " + reporte.getQuien_reporta_reporte() +
                "\ngetTurno_reporte => " + reporte.getTurno_reporte() +
                "\ngetClasificacion_conducta_tipo_hallazgo_reporte => " + reporte.getClasificacion_conducta_tipo_hallazgo_reporte() +
                "\ngetPotencial_gravedad_reporte => " + reporte.getPotencial_gravedad_reporte() +
                "\ngetClasificacion_reporte_categoria_hallazgo_reporte => " + reporte.getClasificacion_reporte_categoria_hallazgo_reporte() +
                "\ngetAsociados_erc_reporte => " + reporte.getAsociados_erc_reporte() +
                "\ngetParte_cuerpo_afectada_reporte => " + reporte.getParte_cuerpo_afectada_reporte() +
                "\ngetArea_reporte_calidad => " + reporte.getArea_reporte_calidad() +
                "\ngetDocumento_afectado_1_reporte_calidad => " + reporte.getDocumento_afectado_1_reporte_calidad() +
                "\ngetDocumento_afectado_2_reporte_calidad => " + reporte.getDocumento_afectado_2_reporte_calidad() +
                "\ngetTarea_que_realizaba => " + reporte.getTarea_que_realizaba() +
                "\ngetClasificacion_incidente => " + reporte.getClasificacion_incidente() +
                "\ngetNumero_personas_involucradas => " + reporte.getNumero_personas_involucradas() +
                "\ngetCargos_involucrados => " + reporte.getCargos_involucrados() +
                "\ngetRegla_oro_aplicable => " + reporte.getRegla_oro_aplicable() +
                "\ngetTipo_incidente_medio_ambiente => " + reporte.getTipo_incidente_medio_ambiente() +
                "\ngetDescripcion_evento_reporte => " + reporte.getDescripcion_evento_reporte() +
                "\ngetAccion_inmediata_reporte => " + reporte.getAccion_inmediata_reporte() +
                "\ngetImagen_codificada_1 => " + reporte.getImagen_codificada_1() +
                "\ngetComentarios_foto_1 => " + reporte.getComentarios_foto_1() +
                "\ngetImagen_codificada_2 => " + reporte.getImagen_codificada_2() +
                "\ngetComentarios_foto_2 => " + reporte.getComentarios_foto_2() +
                "\ngetImagen_codificada_3 => " + reporte.getImagen_codificada_3() +
                "\ngetComentarios_foto_3 => " + reporte.getComentarios_foto_3() +
                "\nreporte_usuario_persona_asignada =>" +
                "\nreporte_nombre_persona_asignada => ");


        // Http Post Request
        client.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e(TAG, "onSuccess => " + statusCode);

                // Only a 200 reply is parsed; the server signals a rejected report with
                // folio_reporte "0", in which case the local row is kept for another attempt. Any
                // other folio means it was stored, so the row is deleted and, for the batch's last
                // request, the summary toast appears.
                if (statusCode == 200) {
                    try {

                        JSONObject respuesta = new JSONObject(new String(response));
                        Log.e(TAG, "\n=> " + respuesta);

                        // If reporte is saved in server
                        if (respuesta.getString("folio_reporte").equals("0")) {
                            Toast.makeText(Segunda_Actividad.this, "Hubo un error al enviar el reporte. Intente nuevamente.", Toast.LENGTH_LONG).show();
                        } else {
                            db_reportes.deleteReporte(id_reporte_recibido);

                            if (ultimo) {
                                Toast.makeText(Segunda_Actividad.this, "Se enviaron los reportes al servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                        prgDialog.dismiss();

                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks folio_reporte leaves the row in the
                        // local store.
                        Log.e(TAG, "Error de excepcion => " + e);
                        Toast.makeText(Segunda_Actividad.this, "Hubo un error al enviar el reporte. Intente nuevamente.", Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();
                    }

                    // Else display error message
                } else {
                    Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                    prgDialog.dismiss();
                }
            }

            // Failures are split by HTTP status into 404, 500 and every other code; each branch
            // dismisses the dialog and none touches the stored row, so the report stays available
            // for a later upload.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // When Http response code is '404'

                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Recurso solicitado no encontrado", Toast.LENGTH_LONG).show();
                    prgDialog.dismiss();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Algo salió mal en el extremo del servidor", Toast.LENGTH_LONG).show();
                    prgDialog.dismiss();
                }
                // When Http response code other than 404, 500
                else {
                    // The same long toast is queued twice, doubling the time the message stays on
                    // screen.
                    for (int i=0; i<2; i++)
                        Toast.makeText(getApplicationContext(), "Ocurrió un error.\n Errores más comunes:\n1. Dispositivo no conectado a Internet.\n2. Servidor web no tiene conexión con la aplicación.\n3. Servidor de la aplicación no se está ejecutando. \n\n\nCódigo de Status : " + statusCode, Toast.LENGTH_LONG).show();
                    prgDialog.dismiss();
                }
            }
        });
    }

    /**
     * Registering here and unregistering in onPause keeps the accelerometer listener active only
     * while the screen is visible; SENSOR_DELAY_UI sets the rate of events delivered to
     * ShakeListener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorListener);
    }


    /**
     * Clearing the back listener drops this activity's reference to whatever registered it once
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        onBackPressedListener = null;
    }


    /**
     * Back first closes an open drawer; otherwise a registered OnBackPressedListener takes the
     * event entirely, and default back behaviour runs only when none is set.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Settings needs a connection and shows a toast otherwise; notifications open without a
     * connection check. Returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            if (!app.verificaConexion()) {
                Toast.makeText(this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PopAjustes.class);
                startActivity(intent);
            }
            return true;
        }
        if (id == R.id.action_notificaciones) {
            startActivity(new Intent(this, PopNotificaciones.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Every drawer choice is refused with a toast while offline, and then the drawer stays open
     * because it is closed only in the online branch. Section items swap the content fragment
     * without the back stack when the matching sistema flag is set; items 7 to 10 only show the
     * under-construction message.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!app.verificaConexion()) {
            Toast.makeText(this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        } else {

            // Handle navigation view item clicks here.
            int id = item.getItemId();

            // Home starts a new instance of this same activity on top of the current one,
            // rerunning onCreate with an Intent that has no extras, so the default branch shows
            // InicioFragment.
            if (id == R.id.nav_1_0) {
                Intent intent = new Intent(this, Segunda_Actividad.class);
                startActivity(intent);
            } else if (id == R.id.nav_1_1) {
                if (app.isSistema_admin_finanzas()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new AdminYFinanzasFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_2) {
                if (app.isSistema_informatica()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new InformaticaFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_3) {
                if (app.isSistema_rrhh()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new RecursosHumanosFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_4) {
                if (app.isSistema_gerencia()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new GerenciaFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_5) {
                if (app.isSistema_oficina()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new OficinaFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_6) {
                if (app.isSistema_hseq()) {
                    manager.beginTransaction().replace(R.id.content_segunda__actividad, new HseqFragment()).commit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_1_7) {
                Toast.makeText(this, getResources().getString(R.string.en_construccion), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.nav_1_8) {
                Toast.makeText(this, getResources().getString(R.string.en_construccion), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.nav_1_9) {
                Toast.makeText(this, getResources().getString(R.string.en_construccion), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.nav_1_10) {
                Toast.makeText(this, getResources().getString(R.string.en_construccion), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.nav_desconectar) {
                deslogear();
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }


    /**
     * Lets a screen take over back presses; only one listener is kept, a later call replaces the
     * earlier one, and null restores default back handling.
     */
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    protected OnBackPressedListener onBackPressedListener;

    /**
     * Contract for screens that handle back themselves; while registered, doBack replaces the
     * default back action completely.
     */
    public interface OnBackPressedListener {
        void doBack();
    }


    /**
     * Inflates the menu, then asks the server about notifications; the icon is set later in the
     * reply callback, so until then the menu shows the icon from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.segunda__actividad, menu);
        verifica_usuario_posee_notificaciones(menu.findItem(R.id.action_notificaciones));

        return true;
    }


    /**
     * Asks for confirmation before logging out. On yes the token removal post is sent first, while
     * token and the user fields still hold the session values, then session and app state are
     * cleared, the main screen is started and this activity finished; the removal reply is not
     * waited for.
     */
    private void deslogear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Segunda_Actividad.this);

        builder.setMessage(getResources().getString(R.string.logout_legend)).setTitle(getResources().getString(R.string.logout_title));

        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                eliminar_token_server(token, usuario, nombreCompleto, email);

                session.setCierre_Sesion();
                app.cierre_sesion();

                Intent intent = new Intent(Segunda_Actividad.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * When online and the door module flag is set, shows the success toast and vibrates for 1000
     * ms, then posts the fixed boton parameter to the door URL; toast and vibration happen before
     * and regardless of the reply, whose callbacks are empty. Offline shows a connection error,
     * and online without the module flag does nothing.
     */
    public void abrir_puerta_oficina() {
        if (app.verificaConexion()) {
            if (app.isModulo_puerta()) {
                Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.puerta_abierta_exito), Toast.LENGTH_SHORT).show();
                mVibrator.vibrate(1000);

                requestParams = new RequestParams();
                requestParams.put("boton", "abrete_sesamo");
                client.post(url_puerta_oficina, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });
            }
        } else {
            Toast.makeText(Segunda_Actividad.this, getResources().getString(R.string.error_internet_management_report), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers the device's Firebase token with the user's name and email under action
     * registrar_token_usuario; nothing is sent when usuario is empty. The reply changes no state
     * here: a non-JSON 200 body only prints a stack trace and failures are silent.
     */
    private void guardar_token_server(String token, String usuario, String nombre_completo, String email) {
        if (!usuario.equals("")) {
            requestParams = new RequestParams();
            requestParams.put("accion", "registrar_token_usuario");
            requestParams.put("usuario", usuario);
            requestParams.put("token", token);
            requestParams.put("nombre_completo", nombre_completo);
            requestParams.put("email", email);


            client.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        try {
                            JSONObject respuesta = new JSONObject(new String(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }


    /**
     * Counterpart of guardar_token_server with action eliminar_token_usuario, sent at logout with
     * the same four values used at registration; skipped when usuario is empty, and its reply
     * changes no state.
     */
    private void eliminar_token_server(String token, String usuario, String nombre_completo, String email) {
        if (!usuario.equals("")) {
            requestParams = new RequestParams();
            requestParams.put("accion", "eliminar_token_usuario");
            requestParams.put("usuario", usuario);
            requestParams.put("token", token);
            requestParams.put("nombre_completo", nombre_completo);
            requestParams.put("email", email);

            client.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        try {
                            JSONObject respuesta = new JSONObject(new String(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }


    /**
     * Reads the user from the application object rather than the usuario field, and on a 200 reply
     * picks ic_mensaje_1 when posee_notificaciones_usuario is true and ic_mensaje_0 otherwise. A
     * missing key or malformed body only logs, leaving the current icon in place.
     */
    private void verifica_usuario_posee_notificaciones(final MenuItem item_notificaciones) {
        requestParams = new RequestParams();
        requestParams.put("accion", "posee_notificaciones_usuario");
        requestParams.put("usuario", app.getUsuario());

        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta = new JSONObject(new String(response));

                        if (respuesta.getBoolean("posee_notificaciones_usuario")) {

                            item_notificaciones.setIcon(getResources().getDrawable(R.drawable.ic_mensaje_1));
                        } else {
                            item_notificaciones.setIcon(getResources().getDrawable(R.drawable.ic_mensaje_0));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "ERROR CATCH JSON");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e(TAG, "ERROR ONFAILURE");
            }
        });
    }

}
