/*
 * Mutable row holder for the RIS list: plain getters and setters with no checks; folio is an int,
 * while the other fields stay text as received.
 */
package braridor.sbcbackpack.listadoRIS;

/**
 * Un RIS de la lista de RIS por responder (una fila de listar_ris_hseq).
 */
public class SpacecraftListadoMisRIS {

    /**
     * Package-private, so code in listadoRIS can also set these fields directly without the
     * setters.
     */
    int folio;
    String tipo, faena, estado, fecha;

    public int getFolio() {
        return folio;
    }

    public void setFolio(int folio) {
        this.folio = folio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFaena() {
        return faena;
    }

    public void setFaena(String faena) {
        this.faena = faena;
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
}
