/*
 * Robolectric tests of ActividadGrabadora. A MainActivity button opens it for a result, the record
 * button starts RecordWaveTask on a simulated microphone, stop completes the WAV, and upload posts
 * it to a MockWebServer bound where the recognizer URL points. The JSON answer returns to
 * MainActivity as an activity result and decides the box text. Helpers poll with esperar, because
 * recording and upload run on background threads while Robolectric's main looper moves only when
 * told.
 */
package ml.danielcordero.dicty.motor.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ml.danielcordero.dicty.MainActivity;
import ml.danielcordero.dicty.MainActivityTest;
import ml.danielcordero.dicty.R;
import ml.danielcordero.dicty.util.CargadorOpciones;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Recording through the microphone, upload, and the transcription fills the box.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabadoraTest {
    /**
     * Answers the upload requests; each test enqueues the response it wants before pressing
     * upload.
     */
    private final MockWebServer reconocedor = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Binding to the configured port lets the app's unchanged back-end URL reach this server.
        escuchar(reconocedor, CargadorOpciones.BACKEND_URL_RAIZ_RECONOCEDOR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: a tone at half of full scale, delivered at about the real rate.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // sin(i / 4.0) repeats about every 25 samples, so every buffer comes close to
                    // 16384, half of 32768, and the level bar should read about 50.
                    buffer[offset + i] = (short) (16384 * Math.sin(i / 4.0));
                }
                // At 16 samples per millisecond, a 1600-sample read sleeps 100 ms, matching real
                // time.
                sleep(size / 16);
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        reconocedor.shutdown();
    }

    /** Serves HTTP on the loopback port of the back-end URL that application.properties names. */
    static void escuchar(MockWebServer servidor, String clave) throws Exception {
        String url = new CargadorOpciones(RuntimeEnvironment.getApplication()).getProperty(clave);
        // HttpUrl.get parses the configured URL and supplies its port, or the scheme's default
        // when none is given.
        servidor.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(url).port());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapping the interrupt unchecked lets lambdas call sleep without a throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void esperar(java.util.function.BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < limite);
            // idleFor runs main-looper tasks due within 100 ms, such as UI updates and AsyncTask
            // callbacks posted from background threads; the real sleep gives those threads time to
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    /** Opens the recorder with the given button, starts recording and returns its controller. */
    private static ActivityController<ActividadGrabadora> empezar(MainActivity main, int boton, Intent[] pedido) {
        main.findViewById(boton).performClick();
        // The request intent is returned through pedido[0] so the caller can later deliver the
        // recorder's result against the same request.
        pedido[0] = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActividadGrabadora.class.getName(), pedido[0].getComponent().getClassName());
        ActivityController<ActividadGrabadora> controlador =
                Robolectric.buildActivity(ActividadGrabadora.class, pedido[0]).setup();
        controlador.get().findViewById(R.id.btnRecord).performClick();
        return controlador;
    }

    /**
     * Records, recreating the screen mid-take if asked (as a rotation does), stops and returns the
     * recorder ready to upload.
     */
    private ActividadGrabadora grabar(MainActivity main, int boton, Intent[] pedido, boolean recrear) {
        ActivityController<ActividadGrabadora> controlador = empezar(main, boton, pedido);
        ProgressBar anterior = controlador.get().findViewById(R.id.nivelVolumenVoz);
        if (recrear) {
            // Recreation gives a new activity, and the stop button being visible on it shows the
            // take is still running.
            controlador.recreate();
        }
        ActividadGrabadora grabadora = controlador.get();
        assertEquals(View.VISIBLE, grabadora.findViewById(R.id.btnStop).getVisibility());
        ProgressBar nivel = grabadora.findViewById(R.id.nivelVolumenVoz);
        // Zeroing the old bar before waiting means any later progress on it could only come from
        // the running take.
        anterior.setProgress(0);
        esperar(() -> nivel.getProgress() > 0);
        // The sampled sine's peak falls just below 16384, so the level lands just under 50.
        assertEquals(50, nivel.getProgress(), 1);
        if (recrear) {
            // The screen that was left is no longer updated.
            assertEquals(0, anterior.getProgress());
        }

        // The running RecordWaveTask is read from the retained-instance hook so the test can wait
        // for it to finish.
        RecordWaveTask tarea = (RecordWaveTask) grabadora.onRetainCustomNonConfigurationInstance();
        grabadora.findViewById(R.id.btnStop).performClick();
        // FINISHED means doInBackground has returned, so the WAV header is in place before upload
        // is pressed.
        esperar(() -> tarea.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(View.VISIBLE, grabadora.findViewById(R.id.btnSubirTransc).getVisibility());
        return grabadora;
    }

    private static final String RECONOCIDO =
            "{\"status\":\"OK\",\"filename\":\"a.wav\",\"transcripcion\":\"hola mundo\",\"mensaje\":\"listo\"}";

    private String subir(MainActivity main, int boton, String respuesta, boolean recrear) throws Exception {
        Intent[] pedido = new Intent[1];
        ActividadGrabadora grabadora = grabar(main, boton, pedido, recrear);
        reconocedor.enqueue(new MockResponse().setBody(respuesta));
        grabadora.findViewById(R.id.btnSubirTransc).performClick();

        RecordedRequest subida = reconocedor.takeRequest(10, TimeUnit.SECONDS);
        // ISO-8859-1 maps each byte to one char, so string positions equal byte offsets and the
        // binary WAV comes back unchanged.
        String cuerpo = subida.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(cuerpo.contains("name=\"fileToUpload\"; filename=\"recording_"));
        assertTrue(cuerpo.contains("name=\"submit\""));
        // A valid WAV: 16 kHz mono 16-bit, with the sizes of what was recorded.
        int riff = cuerpo.indexOf("RIFF");
        // The WAV runs from RIFF up to the CRLF that opens the next multipart boundary.
        int fin = cuerpo.indexOf("\r\n--", riff);
        ByteBuffer wav = ByteBuffer.wrap(cuerpo.substring(riff, fin).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Offset 4 holds the byte count after the first 8 bytes, offset 24 the sample rate, and
        // offset 40 the data size, which is the total minus the 44 header bytes; a positive size
        // proves audio was captured.
        assertEquals(fin - riff - 8, wav.getInt(4));
        assertEquals(16000, wav.getInt(24));
        assertEquals(fin - riff - 44, wav.getInt(40));
        assertTrue(wav.getInt(40) > 0);

        // Once the recorder finishes, its result is delivered to MainActivity by hand against the
        // original request.
        esperar(grabadora::isFinishing);
        ShadowActivity resultado = shadowOf(grabadora);
        shadowOf(main).receiveResult(pedido[0], resultado.getResultCode(), resultado.getResultIntent());
        return ((EditText) main.findViewById(R.id.editText)).getText().toString();
    }

    @Test
    public void recordAndTranscribeReplacesTheBox() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.editText)).setText("antes");
        // A successful answer replaces the earlier text with the transcription.
        assertEquals("hola mundo", subir(main, R.id.botonGrabar, RECONOCIDO, false));
    }

    @Test
    public void recordAndAppendAddsAfterABlankLine() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.editText)).setText("antes");
        // The append button keeps the earlier text and adds the transcription after a blank line.
        assertEquals("antes\n\nhola mundo", subir(main, R.id.botonGrabarYAgregar, RECONOCIDO, false));
    }

    @Test
    public void aFailedRecognitionLeavesTheBoxAsItWas() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.editText)).setText("antes");
        assertEquals("antes", subir(main, R.id.botonGrabar,
                "{\"status\":\"ERROR\",\"transcripcion\":null,\"mensaje\":\"sin voz\"}", false));
        // The server's mensaje is shown after Fallo:, and the box keeps its text.
        assertEquals("Fallo: sin voz", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithTheServerDownResetsTheControlsForARetry() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ActividadGrabadora grabadora = grabar(main, R.id.botonGrabar, new Intent[1], false);
        // With the server shut down the upload cannot connect, and the screen must return to its
        // ready state without closing.
        reconocedor.shutdown();
        grabadora.findViewById(R.id.btnSubirTransc).performClick();
        esperar(() -> grabadora.findViewById(R.id.btnRecord).getVisibility() == View.VISIBLE);
        assertEquals("Error en la respuesta del servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, grabadora.findViewById(R.id.btnSubirTransc).getVisibility());
        assertEquals(View.GONE, grabadora.findViewById(R.id.progressBarSubiendo).getVisibility());
        assertTrue(!grabadora.isFinishing());
    }

    @Test
    public void aTakeGoesOnThroughRecreationAndIsUploaded() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // Passing true recreates the screen mid-take; the take recorded across it must still
        // upload and be recognized.
        assertEquals("hola mundo", subir(main, R.id.botonGrabar, RECONOCIDO, true));
    }

    @Test
    public void leavingWithBackEndsTheTake() {
        ActivityController<ActividadGrabadora> controlador =
                empezar(MainActivityTest.launch(), R.id.botonGrabar, new Intent[1]);
        RecordWaveTask tarea = (RecordWaveTask) controlador.get().onRetainCustomNonConfigurationInstance();
        // Back and the teardown of the screen must end the take; the wait times out if the task
        // keeps running.
        controlador.get().onBackPressed();
        controlador.pause().stop().destroy();
        esperar(() -> tarea.getStatus() == AsyncTask.Status.FINISHED);
    }
}
