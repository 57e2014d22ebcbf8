package servidor;

final class AccionesReportes {

    static void registrar() {
    }
}
