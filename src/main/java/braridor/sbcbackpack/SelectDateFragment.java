/*
 * Date picker dialog that, once a date is chosen, posts it as dd-MM-yyyy to a server and writes
 * the returned figures into TextViews in the host activity's layout. onCreateDialog must run
 * first, because it looks up those views and the fallback message that populateSetDate and its
 * HTTP callback use later. Without a network connection the request is skipped, and an error text
 * with zeros is shown instead.
 */
package braridor.sbcbackpack;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These reference views in the host activity, not in the dialog; the host layout must contain
     * every one of these ids, otherwise findViewById returns null and the first setTextColor or
     * setText on that view throws.
     */
    TextView tv_fecha, tv_cash_2, tv_short_investment_2, tv_leasing_2,
            tv_short_term_borrowings_2, tv_group_loans_2, tv_total_2;

    /**
     * Text shown instead of the server's no-records marker, read once in onCreateDialog.
     */
    String mensaje_sin_registros;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
        // without adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Instanciar textviews
        tv_fecha = (TextView) getActivity().findViewById(R.id.txt_fecha);
        tv_cash_2 = (TextView) getActivity().findViewById(R.id.tv_cash_2);
        tv_short_investment_2 = (TextView) getActivity().findViewById(R.id.tv_short_investment_2);
        tv_leasing_2 = (TextView) getActivity().findViewById(R.id.tv_leasing_2);
        tv_short_term_borrowings_2 = (TextView) getActivity().findViewById(R.id.tv_short_term_borrowings_2);
        tv_group_loans_2 = (TextView) getActivity().findViewById(R.id.tv_group_loans_2);
        tv_total_2 = (TextView) getActivity().findViewById(R.id.tv_total_2);

        tv_fecha.setTextColor(Color.BLACK);

        // Mensaje de salida
        LayoutInflater li = getActivity().getLayoutInflater();
        View ll = li.inflate(R.layout.activity_segunda__actividad, null);
        mensaje_sin_registros = ll.getResources().getString(R.string.no_hay_registros);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The server string needs months 1 to 12, so January arrives here as 0 and is sent as 01
        // after padding; populateSetDate therefore always expects a one-based month.
        populateSetDate(year, month+1, day); // Mes debe sumar 1 porque comienza desde 0
    }

    public void populateSetDate(int year, int month, int day) {

        tv_fecha.setTextColor(Color.BLACK);

        if (isOnlineNet()) {
            // Single-digit day and month are padded so each has two digits: day 5 and month 3 give
            // 05-03- followed by the year.
            String dia = String.valueOf(day);
            String mes = String.valueOf(month);

            // agregar 0 si tiene 1 elemento
            if (dia.length() == 1) {
                dia = "0".concat(dia);
            }
            if (mes.length() == 1) {
                mes = "0".concat(mes);
            }

            String fecha_consulta = dia + "-" + mes + "-" + year;

            // Cliente HTTP
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // fecha
            params.add("fecha", fecha_consulta);

            // The date goes as the form field fecha; the call returns at once, and the views are
            // updated only later, inside the response handler.
            client.post("https://intranet.empresa.example/posicionDiariaConsulta.php", params, new AsyncHttpResponseHandler() {

                String fecha = null, cash = null, short_investment = null, leasing = null,
                        short_term_borrowings = null, group_loans = null, total = null;

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 is parsed; any other code reaching onSuccess leaves the
                    // views unchanged.
                    if (statusCode == 200) {
                        // All seven keys are read before any view is set, so a malformed body or a
                        // missing key makes the parsing throw JSONException and leaves every view
                        // showing its previous values.
                        try { // si todo está bien rescatamos la respuesta
                            JSONObject respJSON = new JSONObject(new String(responseBody));
                            fecha = respJSON.getString("fecha");
                            cash = respJSON.getString("cash");
                            short_investment = respJSON.getString("short_investment");
                            leasing = respJSON.getString("leasing");
                            short_term_borrowings = respJSON.getString("short_term_borrowings");
                            group_loans = respJSON.getString("group_loans");
                            total = respJSON.getString("total");

                            tv_fecha.setText(fecha);
                            tv_fecha.setTextColor(Color.BLACK);
                            tv_cash_2.setText(cash);
                            tv_short_investment_2.setText(short_investment);
                            tv_leasing_2.setText(leasing);
                            tv_short_term_borrowings_2.setText(short_term_borrowings);
                            tv_group_loans_2.setText(group_loans);
                            tv_total_2.setText(total);

                            // Verificamos si hay registros respecto a la fecha
                            if (fecha.equals("No hay registros")) {
                                // Reached when the server sends exactly No hay registros as fecha:
                                // the title is replaced with the resource message, while the other
                                // six views keep whatever the response held.
                                tv_fecha.setText(mensaje_sin_registros);
                                tv_fecha.setTextColor(Color.BLACK);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }

                // Failed requests are ignored, leaving the views as they were before the date was
                // picked.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } else {
            // Mensaje de salida
            LayoutInflater li = getActivity().getLayoutInflater();
            // The offline branch resets all six figures to 0 and shows the connection error in
            // red, so numbers from an earlier date are not left on screen.
            View ll = li.inflate(R.layout.activity_segunda__actividad, null);
            String mensajeTXT = ll.getResources().getString(R.string.error_internet);
            tv_fecha.setText(mensajeTXT);
            tv_fecha.setTextColor(Color.RED);
            tv_cash_2.setText("0");
            tv_short_investment_2.setText("0");
            tv_leasing_2.setText("0");
            tv_short_term_borrowings_2.setText("0");
            tv_group_loans_2.setText("0");
            tv_total_2.setText("0");
        }
    }

    /** Hay red en el dispositivo (un ping a internet no llega al servidor de la empresa). */
    public Boolean isOnlineNet() {
        return ((Aplicacion_Variables) getActivity().getApplicationContext()).verificaConexion();
    }
}
