/*
 * Keeps the same string values as Permisos, minus puerta, in an android.app.Application subclass:
 * eighteen private fields, each defaulting to an empty string, each read and replaced through a
 * getter and setter pair. The values live only in this object's memory; nothing here saves or
 * restores them, so they last as long as the instance does, and a setter call is seen by every
 * holder of the same instance.
 */
package braridor.sbcbackpack;

import android.app.Application;

/**
 * Subclassing Application adds no lifecycle code; onCreate and the other callbacks keep their
 * inherited behaviour, and all state is the fields below.
 */
public class PermisosUsuarios extends Application {

    /**
     * Defaults are "" so getters return an empty string, not null, until a setter runs; an empty
     * value looks the same as one never assigned.
     */
    private String admin_finanzas = "";
    private String informatica = "";
    private String rrhh = "";
    private String gerencia = "";
    private String oficina = "";
    private String hseq = "";
    private String bodega_abastecimiento = "";
    private String desarrollo = "";
    private String obras = "";
    private String maquinaria = "";
    private String control_gestion = "";
    private String tesoreria = "";
    private String contabilidad = "";
    private String ris = "";
    private String management_report = "";
    private String posicion_diaria = "";
    private String ingresos = "";
    private String ingreso_ris = "";

    public String getAdmin_finanzas() {
        return admin_finanzas;
    }

    /**
     * Setters overwrite the field directly with no checks, so a null argument is stored and handed
     * back by the getter.
     */
    public void setAdmin_finanzas(String admin_finanzas) {
        this.admin_finanzas = admin_finanzas;
    }

    public String getInformatica() {
        return informatica;
    }

    public void setInformatica(String informatica) {
        this.informatica = informatica;
    }

    public String getRrhh() {
        return rrhh;
    }

    public void setRrhh(String rrhh) {
        this.rrhh = rrhh;
    }

    public String getGerencia() {
        return gerencia;
    }

    public void setGerencia(String gerencia) {
        this.gerencia = gerencia;
    }

    public String getOficina() {
        return oficina;
    }

    public void setOficina(String oficina) {
        this.oficina = oficina;
    }

    public String getHseq() {
        return hseq;
    }

    public void setHseq(String hseq) {
        this.hseq = hseq;
    }

    public String getBodega_abastecimiento() {
        return bodega_abastecimiento;
    }

    public void setBodega_abastecimiento(String bodega_abastecimiento) {
        this.bodega_abastecimiento = bodega_abastecimiento;
    }

    public String getDesarrollo() {
        return desarrollo;
    }

    public void setDesarrollo(String desarrollo) {
        this.desarrollo = desarrollo;
    }

    public String getObras() {
        return obras;
    }

    public void setObras(String obras) {
        this.obras = obras;
    }

    public String getMaquinaria() {
        return maquinaria;
    }

    public void setMaquinaria(String maquinaria) {
        this.maquinaria = maquinaria;
    }

    public String getControl_gestion() {
        return control_gestion;
    }

    public void setControl_gestion(String control_gestion) {
        this.control_gestion = control_gestion;
    }

    public String getTesoreria() {
        return tesoreria;
    }

    public void setTesoreria(String tesoreria) {
        this.tesoreria = tesoreria;
    }

    public String getContabilidad() {
        return contabilidad;
    }

    public void setContabilidad(String contabilidad) {
        this.contabilidad = contabilidad;
    }

    public String getRis() {
        return ris;
    }

    public void setRis(String ris) {
        this.ris = ris;
    }

    public String getManagement_report() {
        return management_report;
    }

    public void setManagement_report(String management_report) {
        this.management_report = management_report;
    }

    public String getPosicion_diaria() {
        return posicion_diaria;
    }

    public void setPosicion_diaria(String posicion_diaria) {
        this.posicion_diaria = posicion_diaria;
    }

    public String getIngresos() {
        return ingresos;
    }

    public void setIngresos(String ingresos) {
        this.ingresos = ingresos;
    }

    public String getIngreso_ris() {
        return ingreso_ris;
    }

    /**
     * Repeated calls keep only the last value; no field depends on another, so setters can be
     * called in any order.
     */
    public void setIngreso_ris(String ingreso_ris) {
        this.ingreso_ris = ingreso_ris;
    }

}
