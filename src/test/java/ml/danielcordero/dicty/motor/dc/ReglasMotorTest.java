package ml.danielcordero.dicty.motor.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ml.danielcordero.dicty.singleton.SingletonPersistenciaPreferencias;

/**
 * The rules that the engine options and the synthesis download rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasMotorTest {

    @Test
    public void recognizerLanguagesMatchTheFirstExactCode() {
        assertEquals("catalan", IdiomaDC.buscarIdiomaSegunCodigo("ca").getName());
        assertEquals("spanish", IdiomaDC.buscarIdiomaSegunCodigo("es").getName());
        assertNull(IdiomaDC.buscarIdiomaSegunCodigo("EN"));
        assertNull(IdiomaDC.buscarIdiomaSegunCodigo("xx"));
        assertNull(IdiomaDC.buscarIdiomaSegunCodigo(null));
        assertEquals(new IdiomaDC("ca", "catalan"), IdiomaDC.buscarIdiomaSegunCodigo("ca"));
        assertNotEquals(new IdiomaDC("ca", "valencian"), IdiomaDC.buscarIdiomaSegunCodigo("ca"));
    }

    @Test
    public void synthesizerLanguagesMatchTheFirstExactThreeLetterCode() {
        assertEquals(0, IdiomaFS.getIdiomas().indexOf(IdiomaFS.buscarIdiomaSegunCodigo("eng")));
        assertEquals("Spanish", IdiomaFS.buscarIdiomaSegunCodigo("spa").getName());
        assertNull(IdiomaFS.buscarIdiomaSegunCodigo("ENG"));
        assertNull(IdiomaFS.buscarIdiomaSegunCodigo("en"));
        assertNull(IdiomaFS.buscarIdiomaSegunCodigo(null));
        assertEquals(new IdiomaFS("eng", "English"), IdiomaFS.buscarIdiomaSegunCodigo("eng"));
        assertNotEquals(new IdiomaFS("eng", "english"), IdiomaFS.buscarIdiomaSegunCodigo("eng"));
    }

    @Test
    public void unknownStoredLanguagesFallBackToEnglish() {
        Context ctx = RuntimeEnvironment.getApplication();
        SingletonPersistenciaPreferencias prefs = new SingletonPersistenciaPreferencias(ctx);
        prefs.setString(PreferenciasDC.PREFIJO_MOTOR + PreferenciasDC.PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR, "zz");
        prefs.setString(PreferenciasDC.PREFIJO_MOTOR + PreferenciasDC.PREFERENCIA_ID_LENGUAJE_SELECCIONADO_SINTETIZADOR, "zzz");
        PreferenciasDC preferencias = new PreferenciasDC(ctx);
        assertEquals(IdiomaDC.buscarIdiomaSegunCodigo("en"), preferencias.getIdiomaSeleccionadoReconocedor());
        assertEquals(IdiomaFS.buscarIdiomaSegunCodigo("eng"), preferencias.getIdiomaSeleccionadoSintetizador());
    }

    @Test
    public void downloadNeedsAFileAUrlAndWholePairs() {
        assertThrows(IllegalArgumentException.class, () -> new DownloadFileFromURLTask().doInBackground("a.wav"));
        assertThrows(IllegalArgumentException.class,
                () -> new DownloadFileFromURLTask().doInBackground("a.wav", "http://127.0.0.1/", "idioma"));
    }
}
