package servidor;

final class AccionesHseq {

    static void registrar() {
    }
}
