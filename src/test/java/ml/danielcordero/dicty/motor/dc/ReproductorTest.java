package ml.danielcordero.dicty.motor.dc;

import static ml.danielcordero.dicty.motor.dc.GrabadoraTest.esperar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ml.danielcordero.dicty.MainActivity;
import ml.danielcordero.dicty.MainActivityTest;
import ml.danielcordero.dicty.R;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;
import ml.danielcordero.dicty.util.CargadorOpciones;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The box text is synthesized by the back end, downloaded and played.
 */
@RunWith(RobolectricTestRunner.class)
public class ReproductorTest {
    private final MockWebServer sintetizador = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        GrabadoraTest.escuchar(sintetizador, CargadorOpciones.BACKEND_URL_RAIZ_SINTETIZADOR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        sintetizador.shutdown();
    }

    private ActividadReproductor abrir(String texto) {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.editText)).setText(texto);
        main.findViewById(R.id.botonReproducir).performClick();
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActividadReproductor.class, pedido).setup().get();
    }

    @Test
    public void speakDownloadsTheSynthesisAndPlaysIt() throws Exception {
        byte[] wav = "RIFF-synthesized-audio".getBytes();
        sintetizador.enqueue(new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav)));
        ActividadReproductor reproductor = abrir("hola mundo");

        reproductor.findViewById(R.id.btnObtenerSintesis).performClick();
        HttpUrl pedido = sintetizador.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/sintetizador", pedido.encodedPath());
        assertEquals("eng", pedido.queryParameter("idioma"));
        assertEquals("hola mundo", pedido.queryParameter("textoPronunciar"));
        View reproducir = reproductor.findViewById(R.id.btnReproducirAudio);
        esperar(() -> reproducir.getVisibility() == View.VISIBLE);
        File descargado = new File(reproductor.task.rutaArchivo());
        assertEquals("dicty-sintesis", descargado.getParentFile().getName());
        assertArrayEquals(wav, Files.readAllBytes(descargado.toPath()));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(descargado.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        reproducir.performClick();
        MediaPlayer player = reproductor.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.VISIBLE, reproductor.findViewById(R.id.btnDetenerReproduccion).getVisibility());

        // The progress bar follows the position, read by the monitor thread every 200 ms.
        ProgressBar avance = reproductor.findViewById(R.id.progressAvanceReproduccion);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 100 && avance.getProgress() != 500; i++) {
            GrabadoraTest.sleep(50);
        }
        assertEquals(500, avance.getProgress());

        // Completion resets the controls; so does Detener during the next playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.VISIBLE, reproducir.getVisibility());
        assertEquals(View.GONE, reproductor.findViewById(R.id.btnDetenerReproduccion).getVisibility());

        reproducir.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(reproductor.player).getState());
        reproductor.findViewById(R.id.btnDetenerReproduccion).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproductor.player).getState());
        assertEquals(View.VISIBLE, reproducir.getVisibility());
        assertEquals(0, avance.getProgress());
    }

    @Test
    public void withSayOnRetrieveTheSynthesisStartsByItself() throws Exception {
        new SingletonTextosRapidos(RuntimeEnvironment.getApplication()).setPreferenciaDecirAlRecuperar(true);
        sintetizador.enqueue(new MockResponse().setBody("RIFF"));
        ActividadReproductor reproductor = abrir("hola");
        assertEquals("hola", sintetizador.takeRequest(10, TimeUnit.SECONDS).getRequestUrl().queryParameter("textoPronunciar"));
        View reproducir = reproductor.findViewById(R.id.btnReproducirAudio);
        esperar(() -> reproducir.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersToTryAgain() {
        sintetizador.enqueue(new MockResponse().setResponseCode(404));
        ActividadReproductor reproductor = abrir("hola");
        reproductor.findViewById(R.id.btnObtenerSintesis).performClick();
        View obtener = reproductor.findViewById(R.id.btnObtenerSintesis);
        esperar(() -> obtener.getVisibility() == View.VISIBLE);
        assertEquals("No se pudo descargar la síntesis.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reproductor.findViewById(R.id.btnReproducirAudio).getVisibility());
    }

    @Test
    public void anEmptyBoxStartsNothing() {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.editText)).setText("  ");
        main.findViewById(R.id.botonReproducir).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string._escriba_un_mensaje_), ShadowToast.getTextOfLatestToast());
    }
}
