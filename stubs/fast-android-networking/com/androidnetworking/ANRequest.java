/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only what this app calls, written from its callers, doing the HTTP work with OkHttp.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One request, run asynchronously by getAsString (upload) or startDownload (download). Every
 * listener is called on the main thread.
 */
public class ANRequest {
    private final Request.Builder request;
    private final RequestBody multipart;
    private final File destino;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(Request.Builder request, RequestBody multipart, File destino) {
        this.request = request;
        this.multipart = multipart;
        this.destino = destino;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /**
     * Sends the multipart body and hands the reply as text to the listener; a status other than
     * 2xx is an error.
     */
    public void getAsString(final StringRequestListener listener) {
        RequestBody body = multipart;
        if (uploadProgressListener != null) {
            body = new ProgressBody(multipart, uploadProgressListener);
        }
        enqueue(request.post(body), new Respuesta() {
            @Override
            public void procesar(Response response) throws IOException {
                final String texto = response.body().string();
                enHiloPrincipal(() -> listener.onResponse(texto));
            }

            @Override
            public void fallar(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Saves the body as the destination file; on any error the partial file is deleted.
     */
    public void startDownload(final DownloadListener listener) {
        enqueue(request.get(), new Respuesta() {
            @Override
            public void procesar(Response response) throws IOException {
                final long total = response.body().contentLength();
                long descargados = 0;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(destino)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        descargados += n;
                        final long hechos = descargados;
                        if (downloadProgressListener != null) {
                            enHiloPrincipal(() -> downloadProgressListener.onProgress(hechos, total));
                        }
                    }
                } catch (IOException e) {
                    destino.delete();
                    throw e;
                }
                enHiloPrincipal(listener::onDownloadComplete);
            }

            @Override
            public void fallar(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Respuesta {
        void procesar(Response response) throws IOException;

        void fallar(ANError error);
    }

    private static void enqueue(Request.Builder request, final Respuesta respuesta) {
        AndroidNetworking.okHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                enHiloPrincipal(() -> respuesta.fallar(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    respuesta.procesar(r);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static void enHiloPrincipal(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Counts the bytes of the body as OkHttp writes them.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink contador = Okio.buffer(new ForwardingSink(sink) {
                long enviados = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    enviados += byteCount;
                    final long hechos = enviados;
                    enHiloPrincipal(() -> listener.onProgress(hechos, total));
                }
            });
            body.writeTo(contador);
            contador.flush();
        }
    }

    public static class MultiPartBuilder {
        private final Request.Builder request;
        private final MultipartBody.Builder multipart =
                new MultipartBody.Builder().setType(MultipartBody.FORM);

        MultiPartBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String tipo = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(), RequestBody.create(file,
                    MediaType.parse(tipo != null ? tipo : "application/octet-stream")));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                multipart.addFormDataPart(p.getKey(), p.getValue());
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request, multipart.build(), null);
        }
    }

    public static class DownloadBuilder {
        private final Request.Builder request = new Request.Builder();
        private final HttpUrl.Builder url;
        private final File destino;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = HttpUrl.get(url).newBuilder();
            this.destino = new File(dirPath, fileName);
        }

        public DownloadBuilder addQueryParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.url(url.build()), null, destino);
        }
    }
}
