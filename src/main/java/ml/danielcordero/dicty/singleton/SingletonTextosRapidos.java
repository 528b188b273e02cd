/*
 * Keeps a user list of quick texts and a boolean flag, both loaded from preferences in the
 * constructor and cached in static fields. The list is stored as a JSON array under one key, and
 * every add or remove rewrites the whole array. The static accessors read only the cache, so an
 * instance must be constructed first. Each new instance reloads storage and replaces the cache.
 */
package ml.danielcordero.dicty.singleton;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SingletonTextosRapidos
{

    private static final String PREFERENCIA_TEXTOS_RAPIDOS = "PREFERENCIA_TEXTOS_RAPIDOS";
    private static final String PREFERENCIA_DECIR_AL_RECUPERAR = "PREFERENCIA_DECIR_AL_RECUPERAR";
    private static final String LOG_TAG = SingletonTextosRapidos.class.getSimpleName();

    private static LinkedList<CharSequence> textosRapidos = null;
    private static Boolean preferenciaDecirAlRecuperar;

    SingletonPersistenciaPreferencias singletonPersistenciaPreferencias;

    public SingletonTextosRapidos(Context ctx)
    {
        singletonPersistenciaPreferencias = new SingletonPersistenciaPreferencias(ctx);

        String jsonTextosRapidos =
                singletonPersistenciaPreferencias.getString(PREFERENCIA_TEXTOS_RAPIDOS,
                        "");

        Log.d(LOG_TAG, "Recuperada preferencia: PREFERENCIA_TEXTOS_RAPIDOS: "
                + jsonTextosRapidos);

        // Deserializes into a raw LinkedList, so Gson picks the element types and stored JSON
        // strings come back as String.
        LinkedList<CharSequence> listaTextosRapidos =
                new Gson().fromJson(jsonTextosRapidos, LinkedList.class);
        // Gson devuelve null para una cadena vacía
        if (listaTextosRapidos == null)
        {
            listaTextosRapidos = new LinkedList<>();
        }

        // Copies into a fresh list that replaces the static cache, dropping whatever an earlier
        // instance held.
        textosRapidos = new LinkedList<>(listaTextosRapidos);

        preferenciaDecirAlRecuperar =
                singletonPersistenciaPreferencias
                        .getBoolean(PREFERENCIA_DECIR_AL_RECUPERAR, false);

        Log.d(LOG_TAG, "Recuperada preferencia: PREFERENCIA_DECIR_AL_RECUPERAR: "
                + preferenciaDecirAlRecuperar);

    }

    public void add(String texto_en_caja)
    {
        // Duplicates are allowed, and new texts go to the end.
        textosRapidos.add(texto_en_caja);
        persistirTextosRapidos();
    }

    private void persistirTextosRapidos()
    {
        // Serializes the full list so storage mirrors the cache after every change.
        String jsonPreferenciaTextosRapidos = new Gson().toJson(textosRapidos, LinkedList.class);
        singletonPersistenciaPreferencias.setString(PREFERENCIA_TEXTOS_RAPIDOS,
                jsonPreferenciaTextosRapidos);

        Log.d(LOG_TAG, "Grabada preferencia: PREFERENCIA_TEXTOS_RAPIDOS: "
                + jsonPreferenciaTextosRapidos);
    }

    public static int size()
    {
        // Throws NullPointerException until a constructor has run.
        return textosRapidos.size();
    }

    public static CharSequence[] getOpciones()
    {
        // Returns a new array in list order, so index i here matches get(i).
        return textosRapidos.toArray(new CharSequence[textosRapidos.size()]);
    }

    public CharSequence get(int id)
    {
        return textosRapidos.get(id);
    }

    public void remove(CharSequence quitar)
    {
        // Only the first element equal to quitar is removed. If none matches, the list stays the
        // same but storage is still rewritten.
        textosRapidos.remove(quitar);
        persistirTextosRapidos();
    }

    public void setPreferenciaDecirAlRecuperar(Boolean dar)
    {
        preferenciaDecirAlRecuperar = dar;
        // dar must not be null because it is unboxed here, after the cached field has already been
        // set.
        singletonPersistenciaPreferencias
                .setBoolean(PREFERENCIA_DECIR_AL_RECUPERAR, dar);

        Log.d(LOG_TAG, "Grabada preferencia: PREFERENCIA_DECIR_AL_RECUPERAR: " + dar);
    }

    public static Boolean getPreferenciaDecirAlRecuperar()
    {
        // Returns null before any instance has been constructed.
        return preferenciaDecirAlRecuperar;
    }

}
