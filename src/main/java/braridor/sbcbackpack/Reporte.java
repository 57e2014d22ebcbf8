/*
 * Holds one report as seventeen string fields with plain accessors. It extends `Application`, but
 * all it does is store values. The no-argument constructor sets every field to an empty string.
 * The other constructor takes all seventeen values in field order. Each getter returns its field
 * unchanged, and each setter overwrites it without any check.
 */
package braridor.sbcbackpack;

import android.app.Application;

public class Reporte extends Application {

    private String usuarioRis;
    private String tipoRis;
    private String faenaRis;
    private String lugarEventoRis;
    private String nombreRis;
    private String cargoRis;
    private String empresaRis;
    private String quienReportaRis;
    private String turnoRis;
    private String potencialGravedadRis;
    private String estandarRiesgosCriticosRis;
    private String observacionConductualRis;
    private String clasificacionConductasRis;
    private String parteCuerpoComprometidaRis;
    private String descripcionEventoRis;
    private String accionInmediataRis;
    /**
     * The image is kept as a `String` like every other field; this class never encodes or decodes
     * it.
     */
    private String encodedImagenRis;

    /**
     * Starting every field at "" means each getter returns a non-null value until a setter or the
     * full constructor stores null.
     */
    public Reporte() {

        this.usuarioRis = "";
        this.tipoRis = "";
        this.faenaRis = "";
        this.lugarEventoRis = "";
        this.nombreRis = "";
        this.cargoRis = "";
        this.empresaRis = "";
        this.quienReportaRis = "";
        this.turnoRis = "";
        this.potencialGravedadRis = "";
        this.estandarRiesgosCriticosRis = "";
        this.observacionConductualRis = "";
        this.clasificacionConductasRis = "";
        this.parteCuerpoComprometidaRis = "";
        this.descripcionEventoRis = "";
        this.accionInmediataRis = "";
        this.encodedImagenRis = "";

    }

    /**
     * The parameters follow the declaration order of the fields, and all are `String`, so two
     * swapped arguments still compile and put values in the wrong fields; nulls are stored as
     * given.
     */
    public Reporte(String usuarioRis, String tipoRis, String faenaRis, String lugarEventoRis,
                   String nombreRis, String cargoRis, String empresaRis,
                   String quienReportaRis, String turnoRis, String potencialGravedadRis,
                   String estandarRiesgosCriticosRis, String observacionConductualRis,
                   String clasificacionConductasRis, String parteCuerpoComprometidaRis,
                   String descripcionEventoRis, String accionInmediataRis, String encodedImagenRis) {

        this.usuarioRis = usuarioRis;
        this.tipoRis = tipoRis;
        this.faenaRis = faenaRis;
        this.lugarEventoRis = lugarEventoRis;
        this.nombreRis = nombreRis;
        this.cargoRis = cargoRis;
        this.empresaRis = empresaRis;
        this.quienReportaRis = quienReportaRis;
        this.turnoRis = turnoRis;
        this.potencialGravedadRis = potencialGravedadRis;
        this.estandarRiesgosCriticosRis = estandarRiesgosCriticosRis;
        this.observacionConductualRis = observacionConductualRis;
        this.clasificacionConductasRis = clasificacionConductasRis;
        this.parteCuerpoComprometidaRis = parteCuerpoComprometidaRis;
        this.descripcionEventoRis = descripcionEventoRis;
        this.accionInmediataRis = accionInmediataRis;
        this.encodedImagenRis = encodedImagenRis;

    }

    /**
     * Getters return the stored reference directly; since `String` is immutable, callers cannot
     * change the report through it.
     */
    public String getUsuarioRis() {
        return usuarioRis;
    }

    /**
     * Setters accept any value, including null, empty or whitespace-only text, and replace the
     * previous value.
     */
    public void setUsuarioRis(String usuarioRis) {
        this.usuarioRis = usuarioRis;
    }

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

    /**
     * This pair reads and writes the critical-risk standard value with no limit on its length or
     * content.
     */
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

    public String getParteCuerpoComprometidaRis() {
        return parteCuerpoComprometidaRis;
    }

    public void setParteCuerpoComprometidaRis(String parteCuerpoComprometidaRis) {
        this.parteCuerpoComprometidaRis = parteCuerpoComprometidaRis;
    }

    /**
     * The event description may be long free text; nothing here trims or caps it.
     */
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
     * Returns whatever image text was last stored, or "" if the instance came from the no-argument
     * constructor and was never set.
     */
    public String getEncodedImagenRis() {
        return encodedImagenRis;
    }

    /**
     * Replaces the image text as given; the string is not copied or checked for valid encoding.
     */
    public void setEncodedImagenRis(String encodedImagenRis) {
        this.encodedImagenRis = encodedImagenRis;
    }
}
