/*
 * Records a WAV take through a RecordWaveTask, shows its live level, and uploads the file to a
 * recognizer backend, returning the transcription to the calling screen. The record button checks
 * the microphone permission, creates a file in the app's files directory and starts the task;
 * audioPollerRunner, posted on a main-thread Handler, copies the task's level into a progress bar
 * every 50 ms. Stop cancels the task and ends the polling, and the upload button sends the file as
 * a multipart request. On a response the activity finishes with the transcription as its result;
 * on an error it shows its controls again. The running task survives configuration changes through
 * onRetainCustomNonConfigurationInstance, and the file reference survives through the
 * saved-instance Bundle.
 */
package ml.danielcordero.dicty.motor.dc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ml.danielcordero.dicty.Fragment1Interactuar;
import ml.danielcordero.dicty.R;
import ml.danielcordero.dicty.singleton.SingletonRed;
import ml.danielcordero.dicty.util.CargadorOpciones;

public class ActividadGrabadora extends AppCompatActivity  {
    /**
     * The current take: replaced by each new recording, deleted before the next one starts,
     * restored from the saved Bundle after recreation, and the file that httpUpload sends.
     */
    private File wavFile = null;
    private static final String ARCHIVO_WAV = "ARCHIVO_WAV";

    /**
     * Background colors, the first while a take runs and the second when idle; startAudioLevelPoll
     * and stopAudioLevelPoll apply them to the root layout.
     */
    private final String COLOR_FONDO_GRABANDO = "#5f7a3c";
    private final String COLOR_FONDO_DISPONIBLE = "#3C5F7A";

    SingletonRed singlRed;
    CargadorOpciones cargaOps;
    /**
     * Request code that onRequestPermissionsResult matches to start recording once the microphone
     * permission is granted.
     */
    private static final int PERMISSION_RECORD_AUDIO = 0;
    private static final String LOG_TAG = ActividadGrabadora.class.getSimpleName();

    /**
     * One task per take, because an AsyncTask can execute only once; launchWavRecorderTask swaps
     * in a fresh instance when the old one is finished or cancelled.
     */
    private RecordWaveTask recordWaveTask = null;
    /**
     * Created while the activity is constructed on the main thread, so the poller runs on the UI
     * thread and may touch views directly.
     */
    private Handler progressBarPollerHandler = new Handler();
    /**
     * Polls the recorder level every 50 ms by re-posting itself on the main-thread handler. It
     * keeps running until stopAudioLevelPoll or onDestroy removes it.
     */
    private Runnable audioPollerRunner = new Runnable() {
        int val;

        @Override
        public void run() {
            // The task's level is truncated to an int because the progress bar only takes whole
            // values.
            val = (int)recordWaveTask.getAudioProgressBarLevel();
            getProgressBar().setProgress(val);
            try {
                progressBarPollerHandler.postDelayed(audioPollerRunner, 50);
            }catch (NullPointerException ex){
                Log.e(LOG_TAG, "Error: ", ex);
            }
        }
    };

    /**
     * Compared with the status field of the server's JSON reply; only RESPUESTA_ERROR changes the
     * message prefix, and every other status counts as success.
     */
    public static final String RESPUESTA_ERROR = "ERROR";
    public static final String RESPUESTA_EXITO = "OK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The networking library must be set up with the OkHttp client before httpUpload builds
        // any request.
        AndroidNetworking.initialize(getApplicationContext(), OkHttpUtil.getOkHttpClient());
        setContentView(R.layout.activity_grabadora);

        establecerManejadores();

        singlRed = new SingletonRed(getBaseContext());
        cargaOps = new CargadorOpciones(getBaseContext());

        recordWaveTask = (RecordWaveTask) getLastCustomNonConfigurationInstance(); // retrieve it in case it was recreated

        if (recordWaveTask == null) { // if it was not recreated, instantiate new
            recordWaveTask = new RecordWaveTask(getBaseContext());
        } else if (!recordWaveTask.isCancelled() && recordWaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The take goes on: show its controls and level again.
            btnRecord().setVisibility(View.GONE);
            imgMicroDisponible().setVisibility(View.GONE);
            imgMicroGrabando().setVisibility(View.VISIBLE);
            btnDetener().setVisibility(View.VISIBLE);
            // The poll restarts here because the previous instance's onDestroy removed it from the
            // handler.
            startAudioLevelPoll();
        }
        // Only the file reference is restored here; the task itself came back through the retained
        // instance above.
        if (savedInstanceState != null) {
            wavFile = (File) savedInstanceState.getSerializable(ARCHIVO_WAV);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the take's path outlives the recreation and can still be
        // uploaded after a rotation.
        outState.putSerializable(ARCHIVO_WAV, wavFile);
    }

    /**
     * The poller belongs to this instance. A take goes on into the next instance after a
     * configuration change; otherwise it ends with the screen.
     */
    @Override
    protected void onDestroy() {
        // isFinishing is false during a configuration change, so the take keeps running for the
        // new instance; it is cancelled only when the screen is really leaving.
        if (isFinishing()) {
            recordWaveTask.cancel(false);
        }
        progressBarPollerHandler.removeCallbacks(audioPollerRunner);
        super.onDestroy();
    }

    private void establecerManejadores() {
        btnRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBtnRecord();
            }
        });
        btnDetener().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBtnDetener();
            }
        });
        btnSubirTransc().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBtnSubirTransc();
            }
        });
        btnVolver().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBtnVolver();
            }
        });

    }

    /**
     * Cancels every pending request of the networking library, stops a running take, then
     * finishes; each step has its own try so that a failure in one never keeps finish from
     * running.
     */
    private void manejadorBtnVolver() {
        try{
            AndroidNetworking.forceCancelAll();
        }catch (Exception ex) {
            Log.w(LOG_TAG, "btnVolver->cancelAllRequests", ex);
        }

        try{
            if (recordWaveTask != null && !recordWaveTask.isCancelled() && recordWaveTask.getStatus() == AsyncTask.Status.RUNNING) {
                detenerGrabacion();
            }
        }catch (Exception ex) {
            Log.w(LOG_TAG, "btnVolver->detenerGrabacion", ex);
        }

        this.finish();
    }

    private void manejadorBtnSubirTransc() {
        // The recording controls stay hidden and the wait indicator stays shown until the response
        // arrives; onError calls limpiarControles to restore them.
        if(singlRed.isNetworkAvailable()){

            btnRecord().setVisibility(View.GONE);
            btnDetener().setVisibility(View.GONE);
            imgMicroGrabando().setVisibility(View.GONE);
            imgMicroDisponible().setVisibility(View.GONE);
            btnSubirTransc().setVisibility(View.GONE);
            pBarSubiendo().setVisibility(View.VISIBLE);
            textPorfaEspere().setVisibility(View.VISIBLE);
            httpUpload();
        }else{
            Toast.makeText(this, "Se necesita conexión a internet para esta acción.", Toast.LENGTH_SHORT).show();
        }
    }

    private void manejadorBtnDetener() {
        // Acts only on a running, uncancelled take; it hides the stop controls and offers the
        // upload of the file just written.
        if (!recordWaveTask.isCancelled() && recordWaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            imgMicroGrabando().setVisibility(View.GONE);
            btnDetener().setVisibility(View.GONE);
            btnSubirTransc().setVisibility(View.VISIBLE);

            detenerGrabacion();
        } else {
            Toast.makeText(this, "Task not running.", Toast.LENGTH_SHORT).show();
        }
    }

    private void manejadorBtnRecord() {
        // The previous take is deleted first, because launchWavRecorderTask always names a new
        // file.
        if (wavFile != null && wavFile.exists()){
            wavFile.delete();
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is answered asynchronously; recording then starts from
            // onRequestPermissionsResult if the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.RECORD_AUDIO }, PERMISSION_RECORD_AUDIO);
        } else {
            launchWavRecorderTask();
        }
    }

    private void detenerGrabacion() {
        // cancel(false) flags the task without interrupting its thread; how the WAV file is closed
        // is left to RecordWaveTask.
        recordWaveTask.cancel(false);
        stopAudioLevelPoll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RECORD_AUDIO:
                // The result arrays come back empty when the permission dialog is interrupted, so
                // the length is checked before indexing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchWavRecorderTask();
                } else {
                    Toast.makeText(this, "\uD83D\uDE41 Esta función requiere permisos de grabación del micrófono.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void launchWavRecorderTask() {

        btnRecord().setVisibility(View.GONE);
        imgMicroDisponible().setVisibility(View.GONE);
        btnSubirTransc().setVisibility(View.GONE);
        imgMicroGrabando().setVisibility(View.VISIBLE);
        btnDetener().setVisibility(View.VISIBLE);


        // RUNNING returns early and leaves the recording controls shown; a FINISHED task or a
        // cancelled PENDING one cannot execute again and is replaced.
        switch (recordWaveTask.getStatus()) {
            case RUNNING:
                Toast.makeText(this, "Task already running...", Toast.LENGTH_SHORT).show();
                return;
            case FINISHED:
                recordWaveTask = new RecordWaveTask(getBaseContext());
                break;
            case PENDING:
                if (!recordWaveTask.isCancelled()) {
                    // do nothing - will execute
                } else {
                    recordWaveTask = new RecordWaveTask(getBaseContext());
                }
                break;
        }

        // Seconds since the epoch name the file; for example 12345678 ms gives
        // recording_12345.wav.
        wavFile = new File(getFilesDir(), "recording_" + System.currentTimeMillis()/1000 + ".wav");
        recordWaveTask.execute(wavFile);
        progressBarPollerHandler.postDelayed(audioPollerRunner, 50);
        startAudioLevelPoll();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The object returned here is what onCreate gets back from
        // getLastCustomNonConfigurationInstance after recreation.
        return recordWaveTask;
    }

    /**
     * Returns the screen to idle after a failed upload, with the upload button still visible so
     * that the same wavFile can be sent again.
     */
    void limpiarControles() {
        imgMicroDisponible().setVisibility(View.VISIBLE);
        btnRecord().setVisibility(View.VISIBLE);

        btnSubirTransc().setVisibility(View.VISIBLE);
        pBarSubiendo().setVisibility(View.GONE);
        textPorfaEspere().setVisibility(View.GONE);
    }

    /**
     * Posts wavFile as the multipart part fileToUpload plus a submit field to the recognizer URL
     * from CargadorOpciones, then reads the reply as a string.
     */
    void httpUpload(){

        Map<String, String> parametros = new HashMap<>();
        parametros.put("submit", "Upload file via Dicty");

        URL urlBackend = null;

        try {
            urlBackend = new URL(cargaOps.getProperty(CargadorOpciones.BACKEND_URL_RAIZ_RECONOCEDOR));
        } catch (MalformedURLException e) {
            Log.w(LOG_TAG, "cargaOps->BACKEND_URL_RAIZ_RECONOCEDOR", e);
        }

        AndroidNetworking.upload(urlBackend.toString())
                .addMultipartFile("fileToUpload", wavFile)
                .addMultipartParameter(parametros)
                .setTag("uploadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        int avanc = (int)(bytesUploaded/totalBytes);
                        Log.d(LOG_TAG, "onProgress " + avanc);
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String s) {
                        // Gson fills RespuestaCarga from the JSON fields status, mensaje and
                        // transcripcion.
                        RespuestaCarga respuesta = new Gson().fromJson(s, RespuestaCarga.class);
                        String msg = RESPUESTA_ERROR.equals(respuesta.status) ? "Fallo: " : "Exito: ";
                        msg+=respuesta.mensaje;
                        Toast.makeText(ActividadGrabadora.this, msg, Toast.LENGTH_LONG).show();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", respuesta.transcripcion);
                        // The caller receives result code CODIGO_RESULTADO_RECONOCIMIENTO with the
                        // transcription under "result". This happens even when status is "ERROR".
                        setResult(Fragment1Interactuar.CODIGO_RESULTADO_RECONOCIMIENTO, returnIntent);
                        finish();
                    }

                    @Override
                    public void onError(ANError anError) {
                        String str = "Error en la respuesta del servidor";
                        // Logs the cause and shows a toast, then restores the idle controls so the
                        // user can retry.
                        Log.e(LOG_TAG, str, anError.getCause());
                        Toast.makeText(ActividadGrabadora.this, str, Toast.LENGTH_LONG).show();
                        limpiarControles();
                    }
                });
    }

    /**
     * Calling run directly gives an immediate first reading, and run then re-posts itself every 50
     * ms.
     */
    private void startAudioLevelPoll() {
        audioPollerRunner.run();
        getFondo().setBackgroundColor(Color.parseColor(COLOR_FONDO_GRABANDO));
    }

    /**
     * Resets the level to 0 and the idle color, and removes any pending poll so that no further
     * reading arrives.
     */
    private void stopAudioLevelPoll() {
        getProgressBar().setProgress(0);
        getFondo().setBackgroundColor(Color.parseColor(COLOR_FONDO_DISPONIBLE));
        progressBarPollerHandler.removeCallbacks(audioPollerRunner);
    }


    /**
     * Each accessor looks its view up by id on every call instead of caching it.
     */
    private ProgressBar getProgressBar() {
        return findViewById(R.id.nivelVolumenVoz);
    }

    private RelativeLayout getFondo() {
        return findViewById(R.id.drawer_layout);
    }

    private Button btnRecord() {
        return findViewById(R.id.btnRecord);
    }

    private ImageView imgMicroDisponible() {
        return findViewById(R.id.microDisponible);
    }

    private Button btnDetener() {
        return findViewById(R.id.btnStop);
    }

    private ImageView imgMicroGrabando() {
        return findViewById(R.id.microGrabando);
    }

    private Button btnSubirTransc() {
        return findViewById(R.id.btnSubirTransc);
    }


    private Button btnVolver() {
        return findViewById(R.id.btnVolver);
    }


    private ProgressBar pBarSubiendo() {
        return findViewById(R.id.progressBarSubiendo);
    }

    private TextView textPorfaEspere() {
        return findViewById(R.id.porfaEspere);
    }

}
