/*
 * Holds the app's process-wide state as plain fields on the Application object: the signed-in
 * user's credentials, the permission flags from the login response, a draft RIS form with one
 * image, and a draft HSEQ report with up to three photos. It also offers two connectivity checks.
 * After a login reply arrives, aplicar_datos_login copies the permission flags into fields and
 * passes the active sites and positions lists to a Session. existen_datos_usuario refills the four
 * credentials from a Session, but only when all four are empty. cierre_sesion and
 * limpiar_datos_reporte each reset their own group of fields and leave every other group
 * untouched.
 */
package braridor.sbcbackpack;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every value lives in ordinary instance fields with no synchronized or volatile modifier. A value
 * written on one thread therefore has no visibility guarantee on another, and callers must keep
 * their own access ordered.
 */
public class Aplicacion_Variables extends Application {

    //Datos para sesion de usuario
    public List<String> lista_faenas_activas = new ArrayList<String>();
    /**
     * Both lists are public and mutable, so any caller can change them in place.
     * aplicar_datos_login never fills them: it hands its own freshly built lists to a Session.
     * Only limpiar_listados empties them; cierre_sesion leaves them as they are.
     */
    public List<String> lista_cargos_sbc = new ArrayList<String>();
    /**
     * The credentials start as empty strings rather than null, and existen_datos_usuario relies on
     * that because it calls equals("") on them. If a setter stores null in usuario, that check
     * throws a NullPointerException.
     */
    private String usuario = "", nombre_completo = "", email = "", password = "", perfil = "";
    /**
     * Plain counter with no bounds; the setter accepts any int, negative values included.
     */
    private int numero_notificaciones = 0;
    /**
     * Only existen_datos_usuario assigns this field. aplicar_datos_login declares a local Session
     * with the same name, which hides this field and leaves it unchanged.
     */
    private Session session;

    /**
     * Application.onCreate runs before any activity, service or receiver of the app is created, so
     * Firebase is ready before those components use it.
     */
    @Override
    public void onCreate() {
        // The superclass call has to come first to keep the framework's Application contract.
        super.onCreate();
        // Firebase con los valores del proyecto que están en strings.xml
        FirebaseApp.initializeApp(this);
    }

    /**
     * Copies a whole HSEQ report draft in one call. Many String parameters sit next to each other,
     * so two swapped arguments still compile and end up in the wrong fields. Match the order
     * against the assignments below.
     */
    public void set_datos_reporte_hseq(Boolean existe_reporte_hse, Boolean existe_reporte_flash, Boolean existe_hallazgo_calidad,
                                       String tarjeta_stop_reporte, String tipo_reporte, String faena_obra_reporte, String lugar_evento_reporte,
                                       String nombre_reportador_reporte, String cargo_reporte, String quien_reporta_reporte, String turno_reporte,
                                       String clasificacion_conducta_tipo_hallazgo_reporte, String potencial_gravedad_reporte,
                                       String clasificacion_reporte_categoria_hallazgo_reporte, String asociados_erc_reporte,
                                       String parte_cuerpo_afectada_reporte, String area_reporte_calidad,
                                       String documento_afectado_1_reporte_calidad,  String documento_afectado_2_reporte_calidad,
                                       String tarea_que_realizaba, String clasificacion_incidente, int numero_personas_involucradas,
                                       String cargos_involucrados, String regla_oro_aplicable, String tipo_incidente_medio_ambiente,
                                       String descripcion_evento_reporte, String accion_inmediata_reporte,
                                       String imagen_codificada_1, Bitmap imagen_bitmap_1, String imagen_path_1, String comentarios_foto_1,
                                       String imagen_codificada_2, Bitmap imagen_bitmap_2, String imagen_path_2, String comentarios_foto_2,
                                       String imagen_codificada_3, Bitmap imagen_bitmap_3, String imagen_path_3, String comentarios_foto_3,
                                       String usuario_persona_asignada_reporte, String nombre_persona_asignada_reporte ) {

        // Each value is stored exactly as given, with no null check or trimming. Passing null
        // replaces the "" default, and a later getter then returns null.
        this.existe_reporte_hse = existe_reporte_hse;
        // The three existence flags are Boolean wrappers, so a null can be stored. A caller that
        // unboxes the getter's result into a boolean would get a NullPointerException.
        this.existe_reporte_flash = existe_reporte_flash;
        this.existe_hallazgo_calidad = existe_hallazgo_calidad;
        this.tarjeta_stop_reporte = tarjeta_stop_reporte;
        this.tipo_reporte = tipo_reporte;
        this.faena_obra_reporte = faena_obra_reporte;
        this.lugar_evento_reporte = lugar_evento_reporte;
        this.nombre_reportador_reporte = nombre_reportador_reporte;
        this.cargo_reporte = cargo_reporte;
        this.quien_reporta_reporte = quien_reporta_reporte;
        this.turno_reporte = turno_reporte;
        this.clasificacion_conducta_tipo_hallazgo_reporte = clasificacion_conducta_tipo_hallazgo_reporte;
        this.potencial_gravedad_reporte = potencial_gravedad_reporte;
        this.clasificacion_reporte_categoria_hallazgo_reporte = clasificacion_reporte_categoria_hallazgo_reporte;
        this.asociados_erc_reporte = asociados_erc_reporte;
        this.parte_cuerpo_afectada_reporte = parte_cuerpo_afectada_reporte;
        this.area_reporte_calidad = area_reporte_calidad;
        this.documento_afectado_1_reporte_calidad = documento_afectado_1_reporte_calidad;
        this.documento_afectado_2_reporte_calidad = documento_afectado_2_reporte_calidad;
        this.tarea_que_realizaba = tarea_que_realizaba;
        this.clasificacion_incidente = clasificacion_incidente;
        // No range check is made here; a negative or zero count is kept as given.
        this.numero_personas_involucradas = numero_personas_involucradas;
        this.cargos_involucrados = cargos_involucrados;
        this.regla_oro_aplicable = regla_oro_aplicable;
        this.tipo_incidente_medio_ambiente = tipo_incidente_medio_ambiente;
        this.descripcion_evento_reporte = descripcion_evento_reporte;
        this.accion_inmediata_reporte = accion_inmediata_reporte;
        // For each photo slot, the encoded string, Bitmap, path and comment are four separate
        // fields. No code here keeps them consistent, so the caller must set all four for the same
        // photo.
        this.imagen_codificada_1 = imagen_codificada_1;
        // Only the Bitmap reference is stored, and it stays reachable from the Application until
        // limpiar_datos_reporte sets it to null.
        this.imagen_bitmap_1 = imagen_bitmap_1;
        this.imagen_path_1 = imagen_path_1;
        this.comentarios_foto_1 = comentarios_foto_1;
        this.imagen_codificada_2 = imagen_codificada_2;
        this.imagen_bitmap_2 = imagen_bitmap_2;
        this.imagen_path_2 = imagen_path_2;
        this.comentarios_foto_2 = comentarios_foto_2;
        this.imagen_codificada_3 = imagen_codificada_3;
        this.imagen_bitmap_3 = imagen_bitmap_3;
        this.imagen_path_3 = imagen_path_3;
        this.comentarios_foto_3 = comentarios_foto_3;
        // The assignee's user and name are stored as two separate strings; nothing here checks
        // that they describe the same person.
        this.usuario_persona_asignada_reporte = usuario_persona_asignada_reporte;
        this.nombre_persona_asignada_reporte = nombre_persona_asignada_reporte;
    }

    /**
     * Puts every HSEQ report field back to the same value its declaration gives it: false, "", 0
     * or null. Afterwards the report getters return what a fresh instance would. RIS fields,
     * credentials, permissions and lists are left as they are.
     */
    public void limpiar_datos_reporte(){
        this.existe_reporte_hse = false;
        this.existe_reporte_flash = false;
        this.existe_hallazgo_calidad = false;
        this.tarjeta_stop_reporte = "";
        this.tarjeta_stop_reporte  = "";
        this.tipo_reporte  = "";
        this.faena_obra_reporte  = "";
        this.lugar_evento_reporte  = "";
        this.nombre_reportador_reporte  = "";
        this.cargo_reporte  = "";
        this.quien_reporta_reporte  = "";
        this.turno_reporte  = "";
        this.clasificacion_conducta_tipo_hallazgo_reporte = "";
        this.potencial_gravedad_reporte  = "";
        this.clasificacion_reporte_categoria_hallazgo_reporte = "";
        this.asociados_erc_reporte = "";
        this.parte_cuerpo_afectada_reporte  = "";
        this.area_reporte_calidad  = "";
        this.documento_afectado_1_reporte_calidad  = "";
        this.documento_afectado_2_reporte_calidad  = "";
        this.tarea_que_realizaba = "";
        this.clasificacion_incidente = "";
        // Zero matches the field's declared default, so a cleared report and a new one look the
        // same to callers.
        this.numero_personas_involucradas = 0;
        this.cargos_involucrados = "";
        this.regla_oro_aplicable = "";
        this.tipo_incidente_medio_ambiente = "";
        this.descripcion_evento_reporte = "";
        this.accion_inmediata_reporte = "";
        this.imagen_codificada_1 = "";
        // Setting the three Bitmaps to null drops this object's hold on the photos. Each one can
        // then be garbage-collected once no other object refers to it.
        this.imagen_bitmap_1 = null;
        this.imagen_path_1 = "";
        this.comentarios_foto_1 = "";
        this.imagen_codificada_2 = "";
        this.imagen_bitmap_2 = null;
        this.imagen_path_2 = "";
        this.comentarios_foto_2 = "";
        this.imagen_codificada_3 = "";
        this.imagen_bitmap_3 = null;
        this.imagen_path_3 = "";
        this.comentarios_foto_3 = "";
        // The assignee fields also go back to "", so a new report does not inherit the previous
        // report's assignee.
        this.usuario_persona_asignada_reporte = "";
        this.nombre_persona_asignada_reporte = "";
    }

    /**
     * Returns whatever is in memory, which may be "" until a setter or existen_datos_usuario fills
     * it.
     */
    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombre_completo() {
        return nombre_completo;
    }

    public void setNombre_completo(String nombre_completo) {
        this.nombre_completo = nombre_completo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the in-memory value as stored, either set directly or copied from the Session by
     * existen_datos_usuario.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    /**
     * Nothing in this class changes the counter except its setter.
     */
    public int getNumero_notificaciones() {
        return numero_notificaciones;
    }

    public void setNumero_notificaciones(int numero_notificaciones) {
        this.numero_notificaciones = numero_notificaciones;
    }

    /**
     * The permission flags start false. aplicar_datos_login overwrites every one of them from the
     * login response, and cierre_sesion does not reset them.
     */
    public boolean isSistema_admin_finanzas() {
        return sistema_admin_finanzas;
    }

    public void setSistema_admin_finanzas(boolean sistema_admin_finanzas) {
        this.sistema_admin_finanzas = sistema_admin_finanzas;
    }

    public boolean isSistema_informatica() {
        return sistema_informatica;
    }

    public void setSistema_informatica(boolean sistema_informatica) {
        this.sistema_informatica = sistema_informatica;
    }

    public boolean isSistema_rrhh() {
        return sistema_rrhh;
    }

    public void setSistema_rrhh(boolean sistema_rrhh) {
        this.sistema_rrhh = sistema_rrhh;
    }

    public boolean isSistema_gerencia() {
        return sistema_gerencia;
    }

    public void setSistema_gerencia(boolean sistema_gerencia) {
        this.sistema_gerencia = sistema_gerencia;
    }

    public boolean isSistema_oficina() {
        return sistema_oficina;
    }

    public void setSistema_oficina(boolean sistema_oficina) {
        this.sistema_oficina = sistema_oficina;
    }

    public boolean isSistema_hseq() {
        return sistema_hseq;
    }

    public void setSistema_hseq(boolean sistema_hseq) {
        this.sistema_hseq = sistema_hseq;
    }

    public boolean isSistema_bodega_abastecimiento() {
        return sistema_bodega_abastecimiento;
    }

    public void setSistema_bodega_abastecimiento(boolean sistema_bodega_abastecimiento) {
        this.sistema_bodega_abastecimiento = sistema_bodega_abastecimiento;
    }

    public boolean isSistema_desarrollo() {
        return sistema_desarrollo;
    }

    public void setSistema_desarrollo(boolean sistema_desarrollo) {
        this.sistema_desarrollo = sistema_desarrollo;
    }

    public boolean isSistema_obras() {
        return sistema_obras;
    }

    public void setSistema_obras(boolean sistema_obras) {
        this.sistema_obras = sistema_obras;
    }

    public boolean isSistema_maquinaria() {
        return sistema_maquinaria;
    }

    public void setSistema_maquinaria(boolean sistema_maquinaria) {
        this.sistema_maquinaria = sistema_maquinaria;
    }

    public boolean isModulo_control_gestion() {
        return modulo_control_gestion;
    }

    public void setModulo_control_gestion(boolean modulo_control_gestion) {
        this.modulo_control_gestion = modulo_control_gestion;
    }

    public boolean isModulo_tesoreria() {
        return modulo_tesoreria;
    }

    public void setModulo_tesoreria(boolean modulo_tesoreria) {
        this.modulo_tesoreria = modulo_tesoreria;
    }

    public boolean isModulo_contabilidad() {
        return modulo_contabilidad;
    }

    public void setModulo_contabilidad(boolean modulo_contabilidad) {
        this.modulo_contabilidad = modulo_contabilidad;
    }

    public boolean isModulo_formulario_inicio_obra() {
        return modulo_formulario_inicio_obra;
    }

    public void setModulo_formulario_inicio_obra(boolean modulo_formulario_inicio_obra) {
        this.modulo_formulario_inicio_obra = modulo_formulario_inicio_obra;
    }

    public boolean isModulo_buscador_trabajadores() {
        return modulo_buscador_trabajadores;
    }

    public void setModulo_buscador_trabajadores(boolean modulo_buscador_trabajadores) {
        this.modulo_buscador_trabajadores = modulo_buscador_trabajadores;
    }

    public boolean isModulo_aprobacion_documentos() {
        return modulo_aprobacion_documentos;
    }

    public void setModulo_aprobacion_documentos(boolean modulo_aprobacion_documentos) {
        this.modulo_aprobacion_documentos = modulo_aprobacion_documentos;
    }

    public boolean isModulo_puerta() {
        return modulo_puerta;
    }

    public void setModulo_puerta(boolean modulo_puerta) {
        this.modulo_puerta = modulo_puerta;
    }

    public boolean isModulo_reportes_hse() {
        return modulo_reportes_hse;
    }

    public void setModulo_reportes_hse(boolean modulo_reportes_hse) {
        this.modulo_reportes_hse = modulo_reportes_hse;
    }

    public boolean isModulo_indicadores_hse() {
        return modulo_indicadores_hse;
    }

    public void setModulo_indicadores_hse(boolean modulo_indicadores_hse) {
        this.modulo_indicadores_hse = modulo_indicadores_hse;
    }

    public boolean isAplicacion_management_report() {
        return aplicacion_management_report;
    }

    public void setAplicacion_management_report(boolean aplicacion_management_report) {
        this.aplicacion_management_report = aplicacion_management_report;
    }

    public boolean isAplicacion_posicion_diaria() {
        return aplicacion_posicion_diaria;
    }

    public void setAplicacion_posicion_diaria(boolean aplicacion_posicion_diaria) {
        this.aplicacion_posicion_diaria = aplicacion_posicion_diaria;
    }

    public boolean isAplicacion_ingresos_contabilidad() {
        return aplicacion_ingresos_contabilidad;
    }

    public void setAplicacion_ingresos_contabilidad(boolean aplicacion_ingresos_contabilidad) {
        this.aplicacion_ingresos_contabilidad = aplicacion_ingresos_contabilidad;
    }

    public boolean isAplicacion_ingreso_ris() {
        return aplicacion_ingreso_ris;
    }

    public void setAplicacion_ingreso_ris(boolean aplicacion_ingreso_ris) {
        this.aplicacion_ingreso_ris = aplicacion_ingreso_ris;
    }

    public boolean isAplicacion_ver_mis_ris() {
        return aplicacion_ver_mis_ris;
    }

    public void setAplicacion_ver_mis_ris(boolean aplicacion_ver_mis_ris) {
        this.aplicacion_ver_mis_ris = aplicacion_ver_mis_ris;
    }

    public boolean isAplicacion_responder_ris() {
        return aplicacion_responder_ris;
    }

    public void setAplicacion_responder_ris(boolean aplicacion_responder_ris) {
        this.aplicacion_responder_ris = aplicacion_responder_ris;
    }

    public boolean isAplicacion_administrar_ris() {
        return aplicacion_administrar_ris;
    }

    public void setAplicacion_administrar_ris(boolean aplicacion_administrar_ris) {
        this.aplicacion_administrar_ris = aplicacion_administrar_ris;
    }

    public boolean isAplicacion_asignar_al_reportar() {
        return aplicacion_asignar_al_reportar;
    }

    public void setAplicacion_asignar_al_reportar(boolean aplicacion_asignar_al_reportar) {
        this.aplicacion_asignar_al_reportar = aplicacion_asignar_al_reportar;
    }

    /**
     * The RIS draft fields are never reset by any method here. Each keeps its last value until its
     * own setter is called again, including across cierre_sesion and limpiar_datos_reporte.
     */
    public String getTipoRis() {
        return tipoRis;
    }

    public void setTipoRis(String tipoRis) {
        this.tipoRis = tipoRis;
    }

    public String getFaenaRis() {
        return faenaRis;
    }

    public void setFaenaRis(String faenaRis) {
        this.faenaRis = faenaRis;
    }

    public String getLugarEventoRis() {
        return lugarEventoRis;
    }

    public void setLugarEventoRis(String lugarEventoRis) {
        this.lugarEventoRis = lugarEventoRis;
    }

    public String getNombreRis() {
        return nombreRis;
    }

    public void setNombreRis(String nombreRis) {
        this.nombreRis = nombreRis;
    }

    public String getCargoRis() {
        return cargoRis;
    }

    public void setCargoRis(String cargoRis) {
        this.cargoRis = cargoRis;
    }

    public String getEmpresaRis() {
        return empresaRis;
    }

    public void setEmpresaRis(String empresaRis) {
        this.empresaRis = empresaRis;
    }

    public String getQuienReportaRis() {
        return quienReportaRis;
    }

    public void setQuienReportaRis(String quienReportaRis) {
        this.quienReportaRis = quienReportaRis;
    }

    public String getTurnoRis() {
        return turnoRis;
    }

    public void setTurnoRis(String turnoRis) {
        this.turnoRis = turnoRis;
    }

    public String getPotencialGravedadRis() {
        return potencialGravedadRis;
    }

    public void setPotencialGravedadRis(String potencialGravedadRis) {
        this.potencialGravedadRis = potencialGravedadRis;
    }

    public String getEstandarRiesgosCriticosRis() {
        return estandarRiesgosCriticosRis;
    }

    public void setEstandarRiesgosCriticosRis(String estandarRiesgosCriticosRis) {
        this.estandarRiesgosCriticosRis = estandarRiesgosCriticosRis;
    }

    public String getObservacionConductualRis() {
        return observacionConductualRis;
    }

    public void setObservacionConductualRis(String observacionConductualRis) {
        this.observacionConductualRis = observacionConductualRis;
    }

    public String getClasificacionConductasRis() {
        return clasificacionConductasRis;
    }

    public void setClasificacionConductasRis(String clasificacionConductasRis) {
        this.clasificacionConductasRis = clasificacionConductasRis;
    }

    public String getParteCuerpoComprometida() {
        return parteCuerpoComprometida;
    }

    public void setParteCuerpoComprometida(String parteCuerpoComprometida) {
        this.parteCuerpoComprometida = parteCuerpoComprometida;
    }

    public String getDescripcionEventoRis() {
        return descripcionEventoRis;
    }

    public void setDescripcionEventoRis(String descripcionEventoRis) {
        this.descripcionEventoRis = descripcionEventoRis;
    }

    public String getAccionInmediataRis() {
        return accionInmediataRis;
    }

    public void setAccionInmediataRis(String accionInmediataRis) {
        this.accionInmediataRis = accionInmediataRis;
    }

    /**
     * This single image belongs to the RIS draft and is separate from the three photo slots of the
     * HSEQ report.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The encoded image, the Bitmap and imgPath are independent fields, so setting one does not
     * update the others.
     */
    public String getEncodedImagen() {
        return encodedImagen;
    }

    public void setEncodedImagen(String encodedImagen) {
        this.encodedImagen = encodedImagen;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * This RIS assignee is a different field from usuario_persona_asignada_reporte and
     * nombre_persona_asignada_reporte, which belong to the HSEQ report.
     */
    public String getPersonaAsignada() {
        return personaAsignada;
    }

    public void setPersonaAsignada(String personaAsignada) {
        this.personaAsignada = personaAsignada;
    }

    /**
     * Can return null if null was passed to the setter or to set_datos_reporte_hseq.
     */
    public Boolean getExiste_reporte_hse() {
        return existe_reporte_hse;
    }

    public void setExiste_reporte_hse(Boolean existe_reporte_hse) {
        this.existe_reporte_hse = existe_reporte_hse;
    }

    public Boolean getExiste_reporte_flash() {
        return existe_reporte_flash;
    }

    public void setExiste_reporte_flash(Boolean existe_reporte_flash) {
        this.existe_reporte_flash = existe_reporte_flash;
    }

    public Boolean getExiste_hallazgo_calidad() {
        return existe_hallazgo_calidad;
    }

    public void setExiste_hallazgo_calidad(Boolean existe_hallazgo_calidad) {
        this.existe_hallazgo_calidad = existe_hallazgo_calidad;
    }

    /**
     * The HSEQ getters from here down return the values last stored by set_datos_reporte_hseq, by
     * their own setter, or by limpiar_datos_reporte.
     */
    public String getTarjeta_stop_reporte() {
        return tarjeta_stop_reporte;
    }

    public void setTarjeta_stop_reporte(String tarjeta_stop_reporte) {
        this.tarjeta_stop_reporte = tarjeta_stop_reporte;
    }

    public String getTipo_reporte() {
        return tipo_reporte;
    }

    public void setTipo_reporte(String tipo_reporte) {
        this.tipo_reporte = tipo_reporte;
    }

    public String getFaena_obra_reporte() {
        return faena_obra_reporte;
    }

    public void setFaena_obra_reporte(String faena_obra_reporte) {
        this.faena_obra_reporte = faena_obra_reporte;
    }

    public String getLugar_evento_reporte() {
        return lugar_evento_reporte;
    }

    public void setLugar_evento_reporte(String lugar_evento_reporte) {
        this.lugar_evento_reporte = lugar_evento_reporte;
    }

    public String getNombre_reportador_reporte() {
        return nombre_reportador_reporte;
    }

    public void setNombre_reportador_reporte(String nombre_reportador_reporte) {
        this.nombre_reportador_reporte = nombre_reportador_reporte;
    }

    public String getCargo_reporte() {
        return cargo_reporte;
    }

    public void setCargo_reporte(String cargo_reporte) {
        this.cargo_reporte = cargo_reporte;
    }

    public String getQuien_reporta_reporte() {
        return quien_reporta_reporte;
    }

    public void setQuien_reporta_reporte(String quien_reporta_reporte) {
        this.quien_reporta_reporte = quien_reporta_reporte;
    }

    public String getTurno_reporte() {
        return turno_reporte;
    }

    public void setTurno_reporte(String turno_reporte) {
        this.turno_reporte = turno_reporte;
    }

    public String getClasificacion_conducta_tipo_hallazgo_reporte() {
        return clasificacion_conducta_tipo_hallazgo_reporte;
    }

    public void setClasificacion_conducta_tipo_hallazgo_reporte(String clasificacion_conducta_tipo_hallazgo_reporte) {
        this.clasificacion_conducta_tipo_hallazgo_reporte = clasificacion_conducta_tipo_hallazgo_reporte;
    }

    public String getPotencial_gravedad_reporte() {
        return potencial_gravedad_reporte;
    }

    public void setPotencial_gravedad_reporte(String potencial_gravedad_reporte) {
        this.potencial_gravedad_reporte = potencial_gravedad_reporte;
    }

    public String getClasificacion_reporte_categoria_hallazgo_reporte() {
        return clasificacion_reporte_categoria_hallazgo_reporte;
    }

    public void setClasificacion_reporte_categoria_hallazgo_reporte(String clasificacion_reporte_categoria_hallazgo_reporte) {
        this.clasificacion_reporte_categoria_hallazgo_reporte = clasificacion_reporte_categoria_hallazgo_reporte;
    }

    public String getAsociados_erc_reporte() {
        return asociados_erc_reporte;
    }

    public void setAsociados_erc_reporte(String asociados_erc_reporte) {
        this.asociados_erc_reporte = asociados_erc_reporte;
    }

    public String getParte_cuerpo_afectada_reporte() {
        return parte_cuerpo_afectada_reporte;
    }

    public void setParte_cuerpo_afectada_reporte(String parte_cuerpo_afectada_reporte) {
        this.parte_cuerpo_afectada_reporte = parte_cuerpo_afectada_reporte;
    }

    public String getArea_reporte_calidad() {
        return area_reporte_calidad;
    }

    public void setArea_reporte_calidad(String area_reporte_calidad) {
        this.area_reporte_calidad = area_reporte_calidad;
    }

    public String getDocumento_afectado_1_reporte_calidad() {
        return documento_afectado_1_reporte_calidad;
    }

    public void setDocumento_afectado_1_reporte_calidad(String documento_afectado_1_reporte_calidad) {
        this.documento_afectado_1_reporte_calidad = documento_afectado_1_reporte_calidad;
    }

    public String getDocumento_afectado_2_reporte_calidad() {
        return documento_afectado_2_reporte_calidad;
    }

    public void setDocumento_afectado_2_reporte_calidad(String documento_afectado_2_reporte_calidad) {
        this.documento_afectado_2_reporte_calidad = documento_afectado_2_reporte_calidad;
    }

    public String getTarea_que_realizaba() {
        return tarea_que_realizaba;
    }

    public void setTarea_que_realizaba(String tarea_que_realizaba) {
        this.tarea_que_realizaba = tarea_que_realizaba;
    }

    public String getClasificacion_incidente() {
        return clasificacion_incidente;
    }

    public void setClasificacion_incidente(String clasificacion_incidente) {
        this.clasificacion_incidente = clasificacion_incidente;
    }

    /**
     * Returns 0 after limpiar_datos_reporte, or on a new instance.
     */
    public int getNumero_personas_involucradas() {
        return numero_personas_involucradas;
    }

    public void setNumero_personas_involucradas(int numero_personas_involucradas) {
        this.numero_personas_involucradas = numero_personas_involucradas;
    }

    public String getCargos_involucrados() {
        return cargos_involucrados;
    }

    public void setCargos_involucrados(String cargos_involucrados) {
        this.cargos_involucrados = cargos_involucrados;
    }

    public String getRegla_oro_aplicable() {
        return regla_oro_aplicable;
    }

    public void setRegla_oro_aplicable(String regla_oro_aplicable) {
        this.regla_oro_aplicable = regla_oro_aplicable;
    }

    public String getTipo_incidente_medio_ambiente() {
        return tipo_incidente_medio_ambiente;
    }

    public void setTipo_incidente_medio_ambiente(String tipo_incidente_medio_ambiente) {
        this.tipo_incidente_medio_ambiente = tipo_incidente_medio_ambiente;
    }

    public String getDescripcion_evento_reporte() {
        return descripcion_evento_reporte;
    }

    public void setDescripcion_evento_reporte(String descripcion_evento_reporte) {
        this.descripcion_evento_reporte = descripcion_evento_reporte;
    }

    public String getAccion_inmediata_reporte() {
        return accion_inmediata_reporte;
    }

    public void setAccion_inmediata_reporte(String accion_inmediata_reporte) {
        this.accion_inmediata_reporte = accion_inmediata_reporte;
    }

    public String getImagen_codificada_1() {
        return imagen_codificada_1;
    }

    public void setImagen_codificada_1(String imagen_codificada_1) {
        this.imagen_codificada_1 = imagen_codificada_1;
    }

    /**
     * May return null: a new instance holds null, and so does an instance after
     * limpiar_datos_reporte.
     */
    public Bitmap getImagen_bitmap_1() {
        return imagen_bitmap_1;
    }

    public void setImagen_bitmap_1(Bitmap imagen_bitmap_1) {
        this.imagen_bitmap_1 = imagen_bitmap_1;
    }

    public String getImagen_path_1() {
        return imagen_path_1;
    }

    public void setImagen_path_1(String imagen_path_1) {
        this.imagen_path_1 = imagen_path_1;
    }

    public String getComentarios_foto_1() {
        return comentarios_foto_1;
    }

    public void setComentarios_foto_1(String comentarios_foto_1) {
        this.comentarios_foto_1 = comentarios_foto_1;
    }

    public String getImagen_codificada_2() {
        return imagen_codificada_2;
    }

    public void setImagen_codificada_2(String imagen_codificada_2) {
        this.imagen_codificada_2 = imagen_codificada_2;
    }

    public Bitmap getImagen_bitmap_2() {
        return imagen_bitmap_2;
    }

    public void setImagen_bitmap_2(Bitmap imagen_bitmap_2) {
        this.imagen_bitmap_2 = imagen_bitmap_2;
    }

    public String getImagen_path_2() {
        return imagen_path_2;
    }

    public void setImagen_path_2(String imagen_path_2) {
        this.imagen_path_2 = imagen_path_2;
    }

    public String getComentarios_foto_2() {
        return comentarios_foto_2;
    }

    public void setComentarios_foto_2(String comentarios_foto_2) {
        this.comentarios_foto_2 = comentarios_foto_2;
    }

    public String getImagen_codificada_3() {
        return imagen_codificada_3;
    }

    public void setImagen_codificada_3(String imagen_codificada_3) {
        this.imagen_codificada_3 = imagen_codificada_3;
    }

    public Bitmap getImagen_bitmap_3() {
        return imagen_bitmap_3;
    }

    public void setImagen_bitmap_3(Bitmap imagen_bitmap_3) {
        this.imagen_bitmap_3 = imagen_bitmap_3;
    }

    public String getImagen_path_3() {
        return imagen_path_3;
    }

    public void setImagen_path_3(String imagen_path_3) {
        this.imagen_path_3 = imagen_path_3;
    }

    public String getComentarios_foto_3() {
        return comentarios_foto_3;
    }

    public void setComentarios_foto_3(String comentarios_foto_3) {
        this.comentarios_foto_3 = comentarios_foto_3;
    }

    public String getUsuario_persona_asignada_reporte() {
        return usuario_persona_asignada_reporte;
    }

    public void setUsuario_persona_asignada_reporte(String usuario_persona_asignada_reporte) {
        this.usuario_persona_asignada_reporte = usuario_persona_asignada_reporte;
    }

    public String getNombre_persona_asignada_reporte() {
        return nombre_persona_asignada_reporte;
    }

    public void setNombre_persona_asignada_reporte(String nombre_persona_asignada_reporte) {
        this.nombre_persona_asignada_reporte = nombre_persona_asignada_reporte;
    }

    /**
     * These three quality-report flags are set by aplicar_datos_login together with the other
     * permissions.
     */
    public boolean isAplicacion_ver_mis_reportes_calidad() {
        return aplicacion_ver_mis_reportes_calidad;
    }

    public void setAplicacion_ver_mis_reportes_calidad(boolean aplicacion_ver_mis_reportes_calidad) {
        this.aplicacion_ver_mis_reportes_calidad = aplicacion_ver_mis_reportes_calidad;
    }

    public boolean isAplicacion_administrar_reportes_calidad() {
        return aplicacion_administrar_reportes_calidad;
    }

    public void setAplicacion_administrar_reportes_calidad(boolean aplicacion_administrar_reportes_calidad) {
        this.aplicacion_administrar_reportes_calidad = aplicacion_administrar_reportes_calidad;
    }

    public boolean isAplicacion_responder_reportes_calidad() {
        return aplicacion_responder_reportes_calidad;
    }

    public void setAplicacion_responder_reportes_calidad(boolean aplicacion_responder_reportes_calidad) {
        this.aplicacion_responder_reportes_calidad = aplicacion_responder_reportes_calidad;
    }

    /**
     * These fields are declared after the methods that use them. Java runs field initializers at
     * construction whatever their position in the class, so every flag is false before the first
     * call.
     */
    private boolean sistema_admin_finanzas = false, sistema_informatica = false, sistema_rrhh = false, sistema_gerencia = false,
    sistema_oficina = false, sistema_hseq = false, sistema_bodega_abastecimiento = false, sistema_desarrollo = false,
    sistema_obras = false, sistema_maquinaria = false, modulo_control_gestion = false, modulo_tesoreria = false, modulo_contabilidad = false,
    modulo_formulario_inicio_obra = false, modulo_buscador_trabajadores = false, modulo_aprobacion_documentos = false, modulo_puerta = false,
    modulo_reportes_hse = false, modulo_indicadores_hse = false,aplicacion_management_report = false, aplicacion_posicion_diaria = false, aplicacion_ingresos_contabilidad = false,
    aplicacion_ingreso_ris = false, aplicacion_ver_mis_ris = false, aplicacion_responder_ris = false, aplicacion_administrar_ris = false,
    aplicacion_asignar_al_reportar = false;

    //Datos para formulario RIS
    private String tipoRis = "", faenaRis = "", lugarEventoRis = "", nombreRis = "", cargoRis = "", empresaRis = "", quienReportaRis = "",
            turnoRis = "", potencialGravedadRis = "", estandarRiesgosCriticosRis = "", observacionConductualRis = "", clasificacionConductasRis = "",
            parteCuerpoComprometida = "", descripcionEventoRis = "", accionInmediataRis = "";
    /**
     * The RIS image is the only Bitmap outside the HSEQ report, and no method here clears it.
     */
    private Bitmap bitmap = null;
    private String encodedImagen = "", imgPath = "", personaAsignada = "";

    //Datos para reporte hseq
    private Boolean existe_reporte_hse = false, existe_reporte_flash = false,
            existe_hallazgo_calidad = false;
    /**
     * All report strings start as "", the same value limpiar_datos_reporte writes back, so a reset
     * draft and a new one are indistinguishable.
     */
    private String tarjeta_stop_reporte = "", tipo_reporte = "", faena_obra_reporte = "",
            lugar_evento_reporte = "", nombre_reportador_reporte = "", cargo_reporte = "",
            quien_reporta_reporte = "", turno_reporte = "", clasificacion_conducta_tipo_hallazgo_reporte = "",
            potencial_gravedad_reporte = "", clasificacion_reporte_categoria_hallazgo_reporte = "",
            asociados_erc_reporte = "", parte_cuerpo_afectada_reporte = "", area_reporte_calidad = "",
            documento_afectado_1_reporte_calidad = "", documento_afectado_2_reporte_calidad = "",
            tarea_que_realizaba = "", clasificacion_incidente = "", cargos_involucrados = "",
            regla_oro_aplicable = "", tipo_incidente_medio_ambiente = "", descripcion_evento_reporte = "",
            accion_inmediata_reporte = "", imagen_codificada_1 = "", imagen_path_1 = "",
            comentarios_foto_1 = "", imagen_codificada_2 = "", imagen_path_2 = "", comentarios_foto_2 = "",
            imagen_codificada_3 = "", imagen_path_3 = "", comentarios_foto_3 = "",
            usuario_persona_asignada_reporte = "", nombre_persona_asignada_reporte = "";

    /**
     * The only int in the report; it resets to 0.
     */
    private int numero_personas_involucradas = 0;

    /**
     * All three photo Bitmaps start as null, and limpiar_datos_reporte returns them to null.
     */
    private Bitmap imagen_bitmap_1 = null, imagen_bitmap_2 = null, imagen_bitmap_3 = null;

    //Permisos de reportes de calidad
    private boolean aplicacion_ver_mis_reportes_calidad = false, aplicacion_administrar_reportes_calidad = false,
            aplicacion_responder_reportes_calidad = false;

    //Validar conexion a datos o a wifi
    public boolean verificaConexion()
    {
        // Uses the Application's own context, so no activity is needed to call this.
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        // Accepts a network that is still connecting, so this returns true before traffic can
        // actually flow. The null check is made first, so a missing network gives false instead of
        // an exception.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Static, and it takes any Context, so code without access to this Application instance can
     * call it. It is stricter than verificaConexion: the network must be both available and fully
     * connected, so a network still connecting gives false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager con_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called three times, and each call is a separate query to the
        // system. The && chain stops at the first false result.
        return con_manager.getActiveNetworkInfo() != null && con_manager
                .getActiveNetworkInfo().isAvailable() && con_manager
                .getActiveNetworkInfo().isConnected();
    }

    /**
     * Clears only the five in-memory credentials. Permissions, lists, report drafts and the
     * Session are not touched. A later existen_datos_usuario call then finds all four checked
     * credentials empty and reloads them from a new Session.
     */
    public void cierre_sesion(){
        this.setUsuario("");
        this.setNombre_completo("");
        this.setEmail("");
        this.setPassword("");
        this.setPerfil("");
    }

    /**
     * Aplica la respuesta de login_usuario_app: los permisos del usuario y los listados de faenas
     * activas y cargos de la sesión. La usan MainActivity y el ingreso automático de SplashScreenActivity.
     */
    public void aplicar_datos_login(JSONObject respuesta) {
        // optBoolean returns false when the key is missing. A permission left out of the response
        // is therefore switched off, not kept from an earlier login.
        setSistema_admin_finanzas(respuesta.optBoolean("sistema_admin_finanzas"));
        setSistema_informatica(respuesta.optBoolean("sistema_informatica"));
        setSistema_rrhh(respuesta.optBoolean("sistema_rrhh"));
        setSistema_gerencia(respuesta.optBoolean("sistema_gerencia"));
        setSistema_oficina(respuesta.optBoolean("sistema_oficina"));
        setSistema_hseq(respuesta.optBoolean("sistema_hseq"));
        setSistema_bodega_abastecimiento(respuesta.optBoolean("sistema_bodega_abastecimiento"));
        setSistema_desarrollo(respuesta.optBoolean("sistema_desarrollo"));
        setSistema_obras(respuesta.optBoolean("sistema_obras"));
        setSistema_maquinaria(respuesta.optBoolean("sistema_maquinaria"));
        setModulo_control_gestion(respuesta.optBoolean("modulo_control_gestion"));
        setModulo_tesoreria(respuesta.optBoolean("modulo_tesoreria"));
        setModulo_contabilidad(respuesta.optBoolean("modulo_contabilidad"));
        setModulo_formulario_inicio_obra(respuesta.optBoolean("modulo_formulario_inicio_obra"));
        setModulo_buscador_trabajadores(respuesta.optBoolean("modulo_buscador_trabajadores"));
        setModulo_aprobacion_documentos(respuesta.optBoolean("modulo_aprobacion_documentos"));
        setModulo_puerta(respuesta.optBoolean("modulo_puerta"));
        setModulo_reportes_hse(respuesta.optBoolean("modulo_reportes_hse"));
        setModulo_indicadores_hse(respuesta.optBoolean("modulo_indicadores_hse"));
        setAplicacion_management_report(respuesta.optBoolean("aplicacion_management_report"));
        setAplicacion_posicion_diaria(respuesta.optBoolean("aplicacion_posicion_diaria"));
        setAplicacion_ingresos_contabilidad(respuesta.optBoolean("aplicacion_ingresos_contabilidad"));
        setAplicacion_ingreso_ris(respuesta.optBoolean("aplicacion_ingreso_ris"));
        setAplicacion_ver_mis_ris(respuesta.optBoolean("aplicacion_ver_mis_ris"));
        setAplicacion_responder_ris(respuesta.optBoolean("aplicacion_responder_ris"));
        setAplicacion_administrar_ris(respuesta.optBoolean("aplicacion_administrar_ris"));
        setAplicacion_asignar_al_reportar(respuesta.optBoolean("aplicacion_asignar_al_reportar"));
        setAplicacion_ver_mis_reportes_calidad(respuesta.optBoolean("aplicacion_ver_mis_reportes_calidad"));
        setAplicacion_administrar_reportes_calidad(respuesta.optBoolean("aplicacion_administrar_reportes_calidad"));
        // All the flags are written before the Session is touched. If the lists step below throws,
        // the permissions already reflect this response.
        setAplicacion_responder_reportes_calidad(respuesta.optBoolean("aplicacion_responder_reportes_calidad"));

        // A new Session is built on each call and held only in this local variable, which hides
        // the session field of the same name.
        Session session = new Session(this);
        // optJSONArray returns null when the key is missing or its value is not an array.
        // lista_json turns that null into an empty list, so a reply without "faenas_activas"
        // passes an empty list to the Session.
        session.setArray_Faenas_Activas(lista_json(respuesta.optJSONArray("faenas_activas")));
        session.setArray_Cargos_SBC(lista_json(respuesta.optJSONArray("cargos_sbc")));
    }

    /**
     * Builds a new list on each call and never returns null. A null array gives an empty list, and
     * each element is read with optString, so the entries "A" and 5 become "A" and "5".
     */
    private static ArrayList<String> lista_json(JSONArray array) {
        ArrayList<String> lista = new ArrayList<String>();
        // The null test sits in the loop condition, so with a null array the loop body never runs
        // and array.length() is never called.
        for (int i = 0; array != null && i < array.length(); i++) {
            lista.add(array.optString(i));
        }
        return lista;
    }

    /**
     * Empties the existing list objects instead of replacing them, so any caller holding a
     * reference to either list also sees it empty.
     */
    public void limpiar_listados(){
        this.lista_faenas_activas.clear();
        this.lista_cargos_sbc.clear();
    }

    /**
     * Refills the credentials from a Session without overwriting anything that is already set.
     * Each call replaces the session field with a new Session.
     */
    public void existen_datos_usuario(){
        session = new Session(this);
        // The copy happens only when all four fields are empty. For example, if usuario is "x" and
        // the other three are "", nothing is loaded and the three stay empty. perfil is neither
        // checked nor restored.
        if (this.usuario.equals("") && this.nombre_completo.equals("") && this.email.equals("") && this.password.equals("")){
            // Whatever the Session getters return is stored as is. If a getter returns null, a
            // later call here would throw at the equals("") check.
            this.usuario = session.getUsuario();
            this.nombre_completo = session.getNombre_Completo();
            this.email = session.getEmail();
            this.password = session.getPassword();
        }
    }

}
