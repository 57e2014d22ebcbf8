package servidor;

final class AccionesRis {

    static void registrar() {
    }
}
