/*
 * Downloads one file through the AndroidNetworking library into a fixed folder on external
 * storage, keeping the background thread busy until the transfer ends. doInBackground builds the
 * query map, starts the download, then polls the completada flag once per second; the two listener
 * fields set that flag and report percentages through publishProgress. The file path is returned
 * and also readable through rutaArchivo.
 */
package ml.danielcordero.dicty.motor.dc;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadFileFromURLTask extends AsyncTask<String, String, String> {
    private static final String LOG_TAG = DownloadFileFromURLTask.class.getSimpleName();
    private String pathFolder = "";
    private String pathFile = "";
    private static final String DIRECTORIO_DESTINO_SINTESIS_DESCARGADA = "/dicty-sintesis/";
    /**
     * Written by the download callbacks or the catch block and read by the polling loop, hence
     * volatile so the loop sees the change.
     */
    private volatile boolean completada = false;

    /**
     * Before starting background thread
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... parametrosEjecucion) {
        // Expected order: file name, download URL, then key/value query pairs; an odd count or
        // fewer than two values is rejected before storage or network are touched.
        if (parametrosEjecucion.length < 2 || parametrosEjecucion.length % 2 != 0) {
            throw new IllegalArgumentException("Parámetros insuficientes o incompletos");
        }

        Map<String,String> parametros = new HashMap<>();

        // A partir del tercer parámetro, pares clave/valor para la query
        for (int i = 2; i < parametrosEjecucion.length; i += 2) {
            parametros.put(parametrosEjecucion[i], parametrosEjecucion[i + 1]);
        }

        try {
            pathFolder = Environment.getExternalStorageDirectory() +
                    DIRECTORIO_DESTINO_SINTESIS_DESCARGADA;

            // pathFile stays "" if getting the storage folder throws first, so the returned path
            // can then be empty.
            pathFile = pathFolder + parametrosEjecucion[0];

            File futureFile = new File(pathFolder);
            if (!futureFile.exists()) {
                futureFile.mkdirs();
            }

            URL urlBackend = new URL(parametrosEjecucion[1]);

            AndroidNetworking.download(urlBackend.toString(), pathFolder, parametrosEjecucion[0])
                .addQueryParameter(parametros)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(manejadorProgreso)
                .startDownload(manejadorDescarga);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Invocación sintetizador", e);
            // Marks the task done so the wait loop ends after one sleep instead of waiting for
            // callbacks that will not come.
            completada = true;
        }

        // doInBackground espera a que la descarga haya fracasado o concluido
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "interrumpido !completada", e);
            }
        } while (!completada);

        // Same path whether the download finished or failed; the published 100 or 0 tells them
        // apart.
        return pathFile;
    }

    DownloadProgressListener manejadorProgreso = new DownloadProgressListener() {
        @Override
        public void onProgress(long bytesDescargados, long totalBytes) {
            // E.g. 512 of 2048 bytes gives 51200 / 2048 = 25; a total of zero or less reports 0
            // instead of dividing by zero.
            int porc = totalBytes > 0 ? (int)(bytesDescargados * 100 / totalBytes) : 0;
            Log.d(LOG_TAG, "onProgress " + porc);
            publishProgress("" + porc);
        }
    };

    DownloadListener manejadorDescarga = new DownloadListener() {
        @Override
        public void onDownloadComplete() {
            completada = true;
            publishProgress("" + 100);
        }

        @Override
        public void onError(ANError error) {
            Log.e(LOG_TAG, "onError", error.getCause());
            completada = true;
            publishProgress("" + 0);
        }
    };

    @Override
    protected void onPostExecute(String file_url) {
    }

    public boolean isCompleted() {
        return completada;
    }
    /**
     * Empty until doInBackground has run past the path setup.
     */
    public String rutaArchivo() { return pathFile; }

}
