package ml.danielcordero.dicty.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Actions that leave the app, such as opening the author's web page in a browser.
 */
public class AccionesExternas {
    private final CargadorOpciones cargaOps;

    public AccionesExternas(Context context) {
        cargaOps = new CargadorOpciones(context);
    }

    /**
     * Opens URL_PAGINA_AUTOR_CONTACTENOS. A context that is not an activity needs a new task.
     */
    public void manejadorNavegacionSitioWeb(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(cargaOps.getProperty(CargadorOpciones.URL_PAGINA_AUTOR_CONTACTENOS)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
