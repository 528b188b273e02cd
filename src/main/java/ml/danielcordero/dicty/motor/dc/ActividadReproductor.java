/*
 * Fetches speech synthesized from a text and a language passed as intent extras, then plays it
 * with a MediaPlayer and shows its progress. The fetch button needs the write-external-storage
 * permission and a network; it starts DownloadFileFromURLTask, and the comprobacion Runnable
 * checks it every 2 seconds until it completes, then switches the screen to play or back to retry.
 * Playing releases the previous player, prepares a new one on the downloaded path and starts a
 * monitor thread that copies the playback position to a progress bar every 200 ms. detenerPlayer
 * resets the screen, ends the monitor and stops and releases the player; stop, back, playback
 * completion and onDestroy all call it. onResume may start the fetch once, depending on a stored
 * preference.
 */
package ml.danielcordero.dicty.motor.dc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import ml.danielcordero.dicty.R;
import ml.danielcordero.dicty.singleton.SingletonRed;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;
import ml.danielcordero.dicty.util.CargadorOpciones;

public class ActividadReproductor extends AppCompatActivity {

    private final String COLOR_FONDO_GRABANDO = "#5f7a3c";
    private final String COLOR_FONDO_DISPONIBLE = "#3C5F7A";
    /**
     * Request code matched in onRequestPermissionsResult, where a grant reruns
     * manejadorBtnObtenerSintesis.
     */
    private static final int REQUESTCODE_WRITE_EXTERNAL_STORAGE = 1232;

    SingletonRed singlRed;
    /**
     * The latest download; comprobacion polls it and the play button reads its file path.
     */
    DownloadFileFromURLTask task;
    MediaPlayer player;
    Handler customHandler;
    /**
     * Volatile because the monitor thread compares itself with this field while the UI thread
     * replaces it.
     */
    private volatile Thread monitor;

    /**
     * Set from the intent extras and left null when the intent carries none.
     */
    Object textoPorSintetizar, textoPorSintetizarIdioma;
    private CargadorOpciones cargaOps;
    private SingletonTextosRapidos singletonTextosRapidos;
    private static final String LOG_TAG = ActividadReproductor.class.getSimpleName();

    public static final String TEXTO_POR_SINTETIZAR = "TEXTO_POR_SINTETIZAR";
    public static final String TEXTO_POR_SINTETIZAR_IDIOMA = "TEXTO_POR_SINTETIZAR_IDIOMA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidNetworking.initialize(getApplicationContext(), OkHttpUtil.getOkHttpClient());
        // This first player gives detenerPlayer a non-null instance before any playback.
        // iniciarReproduccionAudio releases and replaces it.
        player = new MediaPlayer();

        setContentView(R.layout.activity_reproductor);
        cargaOps = new CargadorOpciones(getBaseContext());
        singletonTextosRapidos = new SingletonTextosRapidos(getBaseContext());

        singlRed = new SingletonRed(getBaseContext());

        customHandler = new Handler();
        establecerManejadores();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String txt = (String)extras.get(TEXTO_POR_SINTETIZAR);
            String idioma = (String)extras.get(TEXTO_POR_SINTETIZAR_IDIOMA);

            // When extras exist, both values are required, and a missing one makes onCreate throw.
            if(txt==null || idioma==null) {
                throw new IllegalArgumentException("No proporciona parámetros");
            }else {
                textoPorSintetizar = txt;
                textoPorSintetizarIdioma = idioma;
            }
        }
    }

    private void establecerManejadores() {
        btnObtenerSintesis().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBtnObtenerSintesis();
            }
        });

        btnReproducirAudio().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnReproducirAudio().setVisibility(View.GONE);
                btnDetenerReproduccion().setVisibility(View.VISIBLE);
                imgReproductorActivo().setVisibility(View.VISIBLE);
                imgReproductorInactivo().setVisibility(View.GONE);

                iniciarReproduccionAudio(task.rutaArchivo());
            }
        });
        btnDetenerReproduccion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detenerPlayer(player);
            }
        });

        btnVolver().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unfinished download is cancelled, with interruption allowed.
                if (task != null && !task.isCompleted()) {
                    task.cancel(true);
                }

                detenerPlayer(player);
                finish();
            }
        });

    }

    /**
     * Updates the screen first, then signals the monitor, stops, resets and releases the player;
     * each risky step has its own try, so release still runs when an earlier step throws, and a
     * released player is never reused because iniciarReproduccionAudio creates a new one.
     */
    private void detenerPlayer(MediaPlayer player) {
        progressAvanceReproduccion().setProgress(0);
        btnReproducirAudio().setVisibility(View.VISIBLE);
        btnDetenerReproduccion().setVisibility(View.GONE);
        imgReproductorActivo().setVisibility(View.GONE);
        imgReproductorInactivo().setVisibility(View.VISIBLE);

        try{
            if (monitor != null && monitor.isAlive()) {
                // The monitor sees the flag on its next loop check, at most about 200 ms later,
                // and exits.
                monitorStop.set(true);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "monitorStop.set(true)", ex);
        }

        try{
            if (player.isPlaying()) {
                player.stop();
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "player.isPlaying()", ex);
        }
        try{
            player.reset();
        }catch (Exception ex){
            Log.e(LOG_TAG, "player.reset()", ex);
        }
        progressAvanceReproduccion().setProgress(0);
        player.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUESTCODE_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    manejadorBtnObtenerSintesis();
                } else {
                    Toast.makeText(this, "\uD83D\uDE41 Esta función requiere permisos de escritura en el almacenamiento para guardar la transcripción.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void manejadorBtnObtenerSintesis() {

        String writeExternalStPerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Returns after requesting; onRequestPermissionsResult calls this method again once the
        // permission is granted.
        if (ContextCompat.checkSelfPermission(this, writeExternalStPerm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { writeExternalStPerm }, REQUESTCODE_WRITE_EXTERNAL_STORAGE);
            return;
        }

        if(singlRed.isNetworkAvailable()){
            btnObtenerSintesis().setVisibility(View.GONE);
            progressBarDescargando().setVisibility(View.VISIBLE);
            txtPorfaEspere().setVisibility(View.VISIBLE);

            // Removing any pending check first keeps a single comprobacion chain polling the
            // newest task.
            customHandler.removeCallbacks(comprobacion);

            task = new DownloadFileFromURLTask();

            // Arguments are a file name made from the current milliseconds, the synthesizer URL
            // from CargadorOpciones, then the labels idioma and textoPronunciar, each followed by
            // its value.
            task.execute(System.currentTimeMillis() + ".wav",
                    cargaOps.getProperty(CargadorOpciones.BACKEND_URL_RAIZ_SINTETIZADOR),
                    "idioma", textoPorSintetizarIdioma+"",
                    "textoPronunciar", textoPorSintetizar+"");

            // A zero delay runs the first check as soon as the main loop reaches it.
            customHandler.postDelayed(comprobacion, 0);
        }else{
            Toast.makeText(this, "Debe conectarse a internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void iniciarReproduccionAudio(String rutaArchivo) {
        try {
            // Releases the placeholder from onCreate or the last playback before building a new
            // player.
            player.release();
            player = new MediaPlayer();
            player.setDataSource(rutaArchivo);
            // prepare is synchronous; a path it cannot read raises the IOException handled below.
            player.prepare();
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try{
                        detenerPlayer(mp);
                    }catch (Exception ex){
                        Log.d(LOG_TAG, "onCompletion", ex);
                    }
                }
            });

            player.setLooping(false); // Set looping
            // The bar's maximum is the duration in milliseconds, so getCurrentPosition values map
            // onto it directly.
            progressAvanceReproduccion().setMax(player.getDuration());

            // The flag is shared by all monitor threads. It is set back to false before the new
            // thread starts, so an older thread also ends once it is no longer the monitor.
            if (monitor != null && monitor.isAlive()) {
                monitorStop.set(true);
            }

            monitor = new Thread(threadMonitor);
            monitorStop.set(false);
            monitor.start();
        } catch (IOException ex) {
            // On failure the screen and player are reset just as after a normal stop, and a toast
            // reports the failure.
            Log.e(LOG_TAG, "iniciarReproduccionAudio", ex);
            detenerPlayer(player);
            Toast.makeText(this, "No se pudo reproducir la síntesis.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the monitor and releases the player so neither outlives the activity.
        detenerPlayer(player);
        super.onDestroy();
    }

    /**
     * Keeps the automatic fetch to one per instance, although onResume runs each time the screen
     * returns to the foreground.
     */
    boolean despachadoDecirAlRecuperar = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(!despachadoDecirAlRecuperar){
            if(SingletonTextosRapidos.getPreferenciaDecirAlRecuperar()) {
                despachadoDecirAlRecuperar = true;
                manejadorBtnObtenerSintesis();
            }
        }
    }

    private RelativeLayout getFondo() {
        return findViewById(R.id.drawer_layout);
    }

    private ProgressBar progressBarDescargando() {
        return findViewById(R.id.progressBarDescargando);
    }

    private ProgressBar progressAvanceReproduccion() {
        return findViewById(R.id.progressAvanceReproduccion);
    }

    private ImageView imgReproductorActivo() {
        return findViewById(R.id.imgReproductorActivo);
    }

    private ImageView imgReproductorInactivo() {
        return findViewById(R.id.imgReproductorInactivo);
    }

    private Button btnObtenerSintesis() {
        return findViewById(R.id.btnObtenerSintesis);
    }

    private Button btnReproducirAudio() {
        return findViewById(R.id.btnReproducirAudio);
    }

    private Button btnDetenerReproduccion() {
        return findViewById(R.id.btnDetenerReproduccion);
    }

    private Button btnVolver() {
        return findViewById(R.id.btnVolver);
    }

    private TextView txtPorfaEspere() {
        return findViewById(R.id.txtPorfaEspere);
    }

    private Runnable comprobacion = new Runnable() {
        @Override
        public void run() {
            // The handler runs on the main thread, so runOnUiThread executes the block at once; an
            // unfinished task re-posts the check after 2 seconds.
            if(task.isCompleted()) {
                runOnUiThread(()->{
                    File t_wav = new File(task.rutaArchivo());

                    // Success is judged only by the downloaded file existing at the task's path;
                    // otherwise the fetch button returns for a retry.
                    if (t_wav.exists()) {
                        btnObtenerSintesis().setVisibility(View.GONE);
                        progressBarDescargando().setVisibility(View.GONE);
                        progressAvanceReproduccion().setProgress(0);
                        txtPorfaEspere().setVisibility(View.GONE);
                        btnReproducirAudio().setVisibility(View.VISIBLE);
                        btnDetenerReproduccion().setVisibility(View.GONE);
                        imgReproductorActivo().setVisibility(View.GONE);
                        imgReproductorInactivo().setVisibility(View.VISIBLE);
                    } else {
                        btnObtenerSintesis().setVisibility(View.VISIBLE);
                        txtPorfaEspere().setVisibility(View.GONE);

                        progressBarDescargando().setVisibility(View.GONE);

                        String msg = "No se pudo descargar la síntesis.";
                        // The connectivity hint is appended right after the first sentence only
                        // when no network is available.
                        msg += singlRed.isNetworkAvailable() ? "" : "Compruebe conexión a internet.";
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                customHandler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Shared by every monitor thread; iniciarReproduccionAudio sets it to false right before
     * starting a new one.
     */
    private AtomicBoolean monitorStop = new AtomicBoolean(false);
    Runnable threadMonitor = new Runnable() {
        // Reachable only from run below, which calls it when reading the position fails.
        public void stop() {
            monitorStop.set(true);
        }

        public void run() {
            // A thread also ends once a newer thread has replaced it as the monitor, even with the
            // flag cleared.
            while (!monitorStop.get() && monitor == Thread.currentThread()) {
                try {
                    // Reading the position throws once the player has been reset or released, and
                    // that ends the loop through stop.
                    progressAvanceReproduccion().setProgress(player.getCurrentPosition());
                } catch (Exception ex) {
                    stop();
                    Log.e(LOG_TAG, "player.getCurrentPosition", ex);
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    // An interruption is only logged; the loop then checks its conditions again.
                    Log.d(LOG_TAG, "monitor.run().stop", ex);
                }
            }
        }
    };
}
