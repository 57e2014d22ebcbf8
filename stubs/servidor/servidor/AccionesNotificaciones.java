package servidor;

final class AccionesNotificaciones {

    static void registrar() {
    }
}
