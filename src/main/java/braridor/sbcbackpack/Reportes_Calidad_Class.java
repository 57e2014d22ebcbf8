/*
 * Value object for one quality report: the constructor takes every field as a String in a fixed
 * order, and the getters hand them back unchanged, with no parsing, defaults or checks, and there
 * are no setters. Because Gson maps fields by name, these field names are also the JSON keys in
 * the "reporte" extra, and an instance Gson rebuilds has its fields filled directly rather than
 * through the constructor.
 */
package braridor.sbcbackpack;

/**
 * Un reporte de calidad (hallazgo) tal como lo entrega el servidor. Viaja entre pantallas como
 * JSON de Gson en el extra "reporte".
 */
public class Reportes_Calidad_Class {
    /**
     * Declaration order matches the constructor's parameter order. Renaming a field changes its
     * JSON key, so a report serialized under the old name reads back with that field null, as does
     * any key missing from the JSON.
     */
    private String folio, tarjeta_stop, tipo_reporte, estado, fecha, hora, fecha_hora, faena,
            lugar_evento, nombre_reportador, cargo_reportador, empresa, quien_reporta, turno,
            tipo_hallazgo, potencial_gravedad, categoria_hallazgo, area, documento_afectado_1,
            documento_afectado_2, descripcion_evento, accion_inmediata, foto_1, comentarios_foto_1,
            foto_2, comentarios_foto_2, foto_3, comentarios_foto_3, origen_reporte, usuario_origen,
            respuesta_usuario, respuesta_nombre_completo_usuario, respuesta_descripcion,
            respuesta_foto_1, respuesta_foto_2, respuesta_foto_3, rechazo_usuario,
            rechazo_nombre_completo_usuario, rechazo_descripcion;

    /**
     * Every parameter is a String, so swapping two arguments still compiles and stores values in
     * the wrong fields; callers must follow the exact order, from folio through
     * rechazo_descripcion. Null is accepted for any field.
     */
    public Reportes_Calidad_Class(String folio, String tarjeta_stop, String tipo_reporte,
            String estado, String fecha, String hora, String fecha_hora, String faena,
            String lugar_evento, String nombre_reportador, String cargo_reportador, String empresa,
            String quien_reporta, String turno, String tipo_hallazgo, String potencial_gravedad,
            String categoria_hallazgo, String area, String documento_afectado_1,
            String documento_afectado_2, String descripcion_evento, String accion_inmediata,
            String foto_1, String comentarios_foto_1, String foto_2, String comentarios_foto_2,
            String foto_3, String comentarios_foto_3, String origen_reporte, String usuario_origen,
            String respuesta_usuario, String respuesta_nombre_completo_usuario,
            String respuesta_descripcion, String respuesta_foto_1, String respuesta_foto_2,
            String respuesta_foto_3, String rechazo_usuario, String rechazo_nombre_completo_usuario,
            String rechazo_descripcion) {
        // Plain one-to-one assignments with no trimming or conversion, so an empty or null input
        // is kept as given.
        this.folio = folio;
        this.tarjeta_stop = tarjeta_stop;
        this.tipo_reporte = tipo_reporte;
        this.estado = estado;
        this.fecha = fecha;
        this.hora = hora;
        this.fecha_hora = fecha_hora;
        this.faena = faena;
        this.lugar_evento = lugar_evento;
        this.nombre_reportador = nombre_reportador;
        this.cargo_reportador = cargo_reportador;
        this.empresa = empresa;
        this.quien_reporta = quien_reporta;
        this.turno = turno;
        this.tipo_hallazgo = tipo_hallazgo;
        this.potencial_gravedad = potencial_gravedad;
        this.categoria_hallazgo = categoria_hallazgo;
        this.area = area;
        this.documento_afectado_1 = documento_afectado_1;
        this.documento_afectado_2 = documento_afectado_2;
        this.descripcion_evento = descripcion_evento;
        this.accion_inmediata = accion_inmediata;
        this.foto_1 = foto_1;
        this.comentarios_foto_1 = comentarios_foto_1;
        this.foto_2 = foto_2;
        this.comentarios_foto_2 = comentarios_foto_2;
        this.foto_3 = foto_3;
        this.comentarios_foto_3 = comentarios_foto_3;
        this.origen_reporte = origen_reporte;
        this.usuario_origen = usuario_origen;
        this.respuesta_usuario = respuesta_usuario;
        this.respuesta_nombre_completo_usuario = respuesta_nombre_completo_usuario;
        this.respuesta_descripcion = respuesta_descripcion;
        this.respuesta_foto_1 = respuesta_foto_1;
        this.respuesta_foto_2 = respuesta_foto_2;
        this.respuesta_foto_3 = respuesta_foto_3;
        this.rechazo_usuario = rechazo_usuario;
        this.rechazo_nombre_completo_usuario = rechazo_nombre_completo_usuario;
        this.rechazo_descripcion = rechazo_descripcion;
    }

    /**
     * The folio is a String here, unlike the int folio of SpacecraftListadoMisRIS, so compare it
     * with equals().
     */
    public String getFolio() {
        return folio;
    }

    public String getTarjeta_stop() {
        return tarjeta_stop;
    }

    public String getTipo_reporte() {
        return tipo_reporte;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * fecha, hora and fecha_hora are three separately stored values; fecha_hora is not built from
     * the other two, so nothing keeps them consistent.
     */
    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getFecha_hora() {
        return fecha_hora;
    }

    public String getFaena() {
        return faena;
    }

    public String getLugar_evento() {
        return lugar_evento;
    }

    public String getNombre_reportador() {
        return nombre_reportador;
    }

    public String getCargo_reportador() {
        return cargo_reportador;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getQuien_reporta() {
        return quien_reporta;
    }

    public String getTurno() {
        return turno;
    }

    public String getTipo_hallazgo() {
        return tipo_hallazgo;
    }

    public String getPotencial_gravedad() {
        return potencial_gravedad;
    }

    public String getCategoria_hallazgo() {
        return categoria_hallazgo;
    }

    public String getArea() {
        return area;
    }

    public String getDocumento_afectado_1() {
        return documento_afectado_1;
    }

    public String getDocumento_afectado_2() {
        return documento_afectado_2;
    }

    public String getDescripcion_evento() {
        return descripcion_evento;
    }

    public String getAccion_inmediata() {
        return accion_inmediata;
    }

    /**
     * Each foto_n pairs with comentarios_foto_n; the getter returns whatever text was stored, with
     * no loading or decoding.
     */
    public String getFoto_1() {
        return foto_1;
    }

    public String getComentarios_foto_1() {
        return comentarios_foto_1;
    }

    public String getFoto_2() {
        return foto_2;
    }

    public String getComentarios_foto_2() {
        return comentarios_foto_2;
    }

    public String getFoto_3() {
        return foto_3;
    }

    public String getComentarios_foto_3() {
        return comentarios_foto_3;
    }

    /**
     * origen_reporte and usuario_origen are returned as stored, independent of the reporter fields
     * above.
     */
    public String getOrigen_reporte() {
        return origen_reporte;
    }

    public String getUsuario_origen() {
        return usuario_origen;
    }

    /**
     * Returned with no check, so a report built with null respuesta values gives null here.
     */
    public String getRespuesta_usuario() {
        return respuesta_usuario;
    }

    public String getRespuesta_nombre_completo_usuario() {
        return respuesta_nombre_completo_usuario;
    }

    public String getRespuesta_descripcion() {
        return respuesta_descripcion;
    }

    public String getRespuesta_foto_1() {
        return respuesta_foto_1;
    }

    public String getRespuesta_foto_2() {
        return respuesta_foto_2;
    }

    public String getRespuesta_foto_3() {
        return respuesta_foto_3;
    }

    /**
     * The rechazo getters follow the same rule: the stored text or null, never a computed default.
     */
    public String getRechazo_usuario() {
        return rechazo_usuario;
    }

    public String getRechazo_nombre_completo_usuario() {
        return rechazo_nombre_completo_usuario;
    }

    public String getRechazo_descripcion() {
        return rechazo_descripcion;
    }
}
