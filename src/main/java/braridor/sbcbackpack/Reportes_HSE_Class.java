/*
 * Holds one report record as thirty-one independent String fields, filled all at once through the
 * positional constructor and then read or replaced one at a time through matching getter and
 * setter pairs. No member checks, converts or relates any value to another. The object keeps
 * whatever text it is given, including null and empty strings. Any holder of the reference can
 * change it at any time after construction.
 */
package braridor.sbcbackpack;

/**
 * A mutable data holder with no superclass beyond Object, no static state and no behaviour other
 * than field access.
 */
public class Reportes_HSE_Class {
    /**
     * Every field is a plain String, so every value travels as text whatever it represents; any
     * parsing or formatting has to happen in the code that fills or reads the object, since
     * nothing here enforces a format.
     */
    private String folio, tarjeta_stop, tipo_reporte, estado,
            fecha, hora, fecha_hora, faena, lugar_evento, nombre_reportador, cargo_reportador,
            empresa, quien_reporta, turno, clasificacion_conducta_tipo_hallazgo,
            potencial_gravedad, clasificacion_reporte, asociados_a_erc, parte_cuerpo_afectada,
            descripcion_evento, accion_inmediata, foto,
            origen_reporte, usuario_origen, respuesta_usuario, respuesta_nombre_completo_usuario,
            respuesta_descripcion, respuesta_foto, rechazo_usuario, rechazo_nombre_completo_usuario,
            rechazo_descripcion;

    /**
     * Takes all thirty-one values in the same order as the field declaration and stores each in
     * the field of the same name. Because every parameter is a String, two arguments passed in
     * swapped order still compile and silently land in the wrong fields, so callers must match
     * this order exactly; for example, giving hora before fecha would leave getFecha returning the
     * hora text.
     */
    public Reportes_HSE_Class(String folio, String tarjeta_stop, String tipo_reporte, String estado,
                              String fecha, String hora, String fecha_hora, String faena,
                              String lugar_evento, String nombre_reportador, String cargo_reportador,
                              String empresa, String quien_reporta, String turno,
                              String clasificacion_conducta_tipo_hallazgo, String potencial_gravedad,
                              String clasificacion_reporte, String asociados_a_erc, String parte_cuerpo_afectada,
                              String descripcion_evento, String accion_inmediata, String foto,
                              String origen_reporte, String usuario_origen, String respuesta_usuario,
                              String respuesta_nombre_completo_usuario, String respuesta_descripcion,
                              String respuesta_foto, String rechazo_usuario,
                              String rechazo_nombre_completo_usuario, String rechazo_descripcion) {
        // Plain reference assignment: the object keeps the String instances the caller passed, and
        // no argument is trimmed, defaulted or rejected, so a null argument later comes back as
        // null from its getter.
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
        this.clasificacion_conducta_tipo_hallazgo = clasificacion_conducta_tipo_hallazgo;
        this.potencial_gravedad = potencial_gravedad;
        this.clasificacion_reporte = clasificacion_reporte;
        this.asociados_a_erc = asociados_a_erc;
        this.parte_cuerpo_afectada = parte_cuerpo_afectada;
        this.descripcion_evento = descripcion_evento;
        this.accion_inmediata = accion_inmediata;
        this.foto = foto;
        this.origen_reporte = origen_reporte;
        this.usuario_origen = usuario_origen;
        this.respuesta_usuario = respuesta_usuario;
        this.respuesta_nombre_completo_usuario = respuesta_nombre_completo_usuario;
        this.respuesta_descripcion = respuesta_descripcion;
        this.respuesta_foto = respuesta_foto;
        this.rechazo_usuario = rechazo_usuario;
        this.rechazo_nombre_completo_usuario = rechazo_nombre_completo_usuario;
        this.rechazo_descripcion = rechazo_descripcion;
    }

    /**
     * Each getter returns the stored reference unchanged and each setter overwrites it with no
     * check, so a setter can replace a value set by the constructor, even with null; every pair
     * below follows the same pattern.
     */
    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getTarjeta_stop() {
        return tarjeta_stop;
    }

    public void setTarjeta_stop(String tarjeta_stop) {
        this.tarjeta_stop = tarjeta_stop;
    }

    public String getTipo_reporte() {
        return tipo_reporte;
    }

    public void setTipo_reporte(String tipo_reporte) {
        this.tipo_reporte = tipo_reporte;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    /**
     * fecha_hora is kept apart from fecha and hora, and setting any one of the three never updates
     * the others, so callers that change one must change the rest themselves if the values need to
     * agree.
     */
    public String getFecha_hora() {
        return fecha_hora;
    }

    public void setFecha_hora(String fecha_hora) {
        this.fecha_hora = fecha_hora;
    }

    public String getFaena() {
        return faena;
    }

    public void setFaena(String faena) {
        this.faena = faena;
    }

    public String getLugar_evento() {
        return lugar_evento;
    }

    public void setLugar_evento(String lugar_evento) {
        this.lugar_evento = lugar_evento;
    }

    public String getNombre_reportador() {
        return nombre_reportador;
    }

    public void setNombre_reportador(String nombre_reportador) {
        this.nombre_reportador = nombre_reportador;
    }

    public String getCargo_reportador() {
        return cargo_reportador;
    }

    public void setCargo_reportador(String cargo_reportador) {
        this.cargo_reportador = cargo_reportador;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getQuien_reporta() {
        return quien_reporta;
    }

    public void setQuien_reporta(String quien_reporta) {
        this.quien_reporta = quien_reporta;
    }

    public String getTurno() {
        return turno;
    }

    public void setTurno(String turno) {
        this.turno = turno;
    }

    public String getClasificacion_conducta_tipo_hallazgo() {
        return clasificacion_conducta_tipo_hallazgo;
    }

    public void setClasificacion_conducta_tipo_hallazgo(String clasificacion_conducta_tipo_hallazgo) {
        this.clasificacion_conducta_tipo_hallazgo = clasificacion_conducta_tipo_hallazgo;
    }

    public String getPotencial_gravedad() {
        return potencial_gravedad;
    }

    public void setPotencial_gravedad(String potencial_gravedad) {
        this.potencial_gravedad = potencial_gravedad;
    }

    public String getClasificacion_reporte() {
        return clasificacion_reporte;
    }

    public void setClasificacion_reporte(String clasificacion_reporte) {
        this.clasificacion_reporte = clasificacion_reporte;
    }

    public String getAsociados_a_erc() {
        return asociados_a_erc;
    }

    public void setAsociados_a_erc(String asociados_a_erc) {
        this.asociados_a_erc = asociados_a_erc;
    }

    public String getParte_cuerpo_afectada() {
        return parte_cuerpo_afectada;
    }

    public void setParte_cuerpo_afectada(String parte_cuerpo_afectada) {
        this.parte_cuerpo_afectada = parte_cuerpo_afectada;
    }

    public String getDescripcion_evento() {
        return descripcion_evento;
    }

    public void setDescripcion_evento(String descripcion_evento) {
        this.descripcion_evento = descripcion_evento;
    }

    public String getAccion_inmediata() {
        return accion_inmediata;
    }

    public void setAccion_inmediata(String accion_inmediata) {
        this.accion_inmediata = accion_inmediata;
    }

    /**
     * foto is stored like any other String; how its content is produced or displayed is left
     * entirely to callers.
     */
    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getOrigen_reporte() {
        return origen_reporte;
    }

    public void setOrigen_reporte(String origen_reporte) {
        this.origen_reporte = origen_reporte;
    }

    public String getUsuario_origen() {
        return usuario_origen;
    }

    public void setUsuario_origen(String usuario_origen) {
        this.usuario_origen = usuario_origen;
    }

    /**
     * The respuesta_ fields and the rechazo_ fields below are ordinary independent values: nothing
     * stops both groups from being set on the same object, and filling one group never clears the
     * other.
     */
    public String getRespuesta_usuario() {
        return respuesta_usuario;
    }

    public void setRespuesta_usuario(String respuesta_usuario) {
        this.respuesta_usuario = respuesta_usuario;
    }

    public String getRespuesta_nombre_completo_usuario() {
        return respuesta_nombre_completo_usuario;
    }

    public void setRespuesta_nombre_completo_usuario(String respuesta_nombre_completo_usuario) {
        this.respuesta_nombre_completo_usuario = respuesta_nombre_completo_usuario;
    }

    public String getRespuesta_descripcion() {
        return respuesta_descripcion;
    }

    public void setRespuesta_descripcion(String respuesta_descripcion) {
        this.respuesta_descripcion = respuesta_descripcion;
    }

    public String getRespuesta_foto() {
        return respuesta_foto;
    }

    public void setRespuesta_foto(String respuesta_foto) {
        this.respuesta_foto = respuesta_foto;
    }

    public String getRechazo_usuario() {
        return rechazo_usuario;
    }

    public void setRechazo_usuario(String rechazo_usuario) {
        this.rechazo_usuario = rechazo_usuario;
    }

    public String getRechazo_nombre_completo_usuario() {
        return rechazo_nombre_completo_usuario;
    }

    public void setRechazo_nombre_completo_usuario(String rechazo_nombre_completo_usuario) {
        this.rechazo_nombre_completo_usuario = rechazo_nombre_completo_usuario;
    }

    public String getRechazo_descripcion() {
        return rechazo_descripcion;
    }

    /**
     * Last of the pairs; the class defines no equals, hashCode or toString, so two objects holding
     * identical text still compare unequal with equals and print in the default Object form.
     */
    public void setRechazo_descripcion(String rechazo_descripcion) {
        this.rechazo_descripcion = rechazo_descripcion;
    }
}
