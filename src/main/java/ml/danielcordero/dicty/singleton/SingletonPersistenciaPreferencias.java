/*
 * Wraps the app's default SharedPreferences, reading typed values with defaults and writing
 * through one editor made at construction. Each setter applies right after its put, which updates
 * memory at once and writes to disk in the background. Instances built on the same context see
 * each other's values.
 */
package ml.danielcordero.dicty.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SingletonPersistenciaPreferencias
{

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SingletonPersistenciaPreferencias(Context ctx)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // One editor is reused for every write and is never committed separately.
        editor = prefs.edit();
    }

    public void setBoolean(String clave, boolean valor)
    {
        editor.putBoolean(clave, valor);
        editor.apply();
    }

    public String getString(String llave, String defVal)
    {
        return prefs.getString(llave, defVal);
    }

    public Boolean getBoolean(String llave, boolean defVal)
    {
        return prefs.getBoolean(llave, defVal);
    }

    public void setString(String clave, String valor)
    {
        editor.putString(clave, valor);
        editor.apply();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String llave)
    {
        return getBoolean(llave, false);
    }

    /**
     * A missing key reads as null.
     */
    public String getString(String llave)
    {
        return getString(llave, null);
    }

    public Long getLong(String llave, long defVal)
    {
        return prefs.getLong(llave, defVal);
    }

    public void setLong(String llave, Long val)
    {
        // val is unboxed, so it must not be null.
        editor.putLong(llave, val);
        editor.apply();
    }

}
