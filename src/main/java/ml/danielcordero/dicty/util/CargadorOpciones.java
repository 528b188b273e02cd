/*
 * Reads key/value settings from the app's bundled application.properties asset once, when
 * constructed, and answers lookups by key afterwards; the string constants below are the keys
 * callers pass in.
 */
package ml.danielcordero.dicty.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CargadorOpciones
{
    private static final String LOG_TAG = CargadorOpciones.class.getSimpleName();

    private final Context ctx;
    private Properties properties;

    public CargadorOpciones(Context ctx) {
        this.ctx = ctx;
        this.properties = new Properties();
        AssetManager am = this.ctx.getAssets();
        try (InputStream in = am.open("application.properties")) {
            properties.load(in);
        }catch(IOException e)
        {
            // A missing or unreadable asset is only logged, so the object still builds and every
            // lookup returns null.
            Log.e(LOG_TAG, "application.properties", e);
        }
    }

    /**
     * Returns null for any key the asset does not define.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Each constant's value equals its name, so it must match the key spelled in the properties
     * file.
     */
    public static final String BACKEND_URL_RAIZ_RECONOCEDOR = "BACKEND_URL_RAIZ_RECONOCEDOR";
    public static final String BACKEND_URL_RAIZ_SINTETIZADOR = "BACKEND_URL_RAIZ_SINTETIZADOR";

    public static final String URL_PAGINA_AUTOR_CONTACTENOS = "URL_PAGINA_AUTOR_CONTACTENOS";
    public static final String URL_PAGINA_AUTOR_NOHTTP = "URL_PAGINA_AUTOR_NOHTTP";
    public static final String URL_PAGINA_DESCARGA_DICTY_FULL = "URL_PAGINA_DESCARGA_DICTY_FULL";
}
