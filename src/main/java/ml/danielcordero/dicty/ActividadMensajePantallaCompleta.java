package ml.danielcordero.dicty;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

/**
 * Shows a message in large type so that other people can read it. TEXTO_POR_MOSTRAR is the text
 * and TITULO_VISTA_MOSTRAR the title; opened without them, the box starts empty for typing.
 */
public class ActividadMensajePantallaCompleta extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje_pantalla_completa);

        String titulo = getIntent().getStringExtra("TITULO_VISTA_MOSTRAR");
        if (titulo != null) {
            setTitle(titulo);
        }
        ((EditText) findViewById(R.id.textoMensaje)).setText(getIntent().getStringExtra("TEXTO_POR_MOSTRAR"));
    }
}
