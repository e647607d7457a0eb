// Stand-in for ExoPlayer's extension-okhttp OkHttpDataSourceFactory, which is not served here for
// ExoPlayer 2.19.1. A DataSource.Factory whose sources fetch with the given OkHttp client (so the
// players' host-name verifier and SSL settings apply), asking for the DataSpec's position and
// length with a Range header, and skipping to the position when a server ignores the Range.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSourceFactory implements DataSource.Factory {

    private final OkHttpClient client;

    public OkHttpDataSourceFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataSource createDataSource() {
        // The source made here is a plain BaseDataSource, whereas ExoPlayer's factory gives an
        // OkHttpDataSource, an HttpDataSource with request properties and response headers.
        return new OkHttpSource(client);
    }

    private static final class OkHttpSource extends BaseDataSource {

        private final OkHttpClient client;
        @Nullable private Response response;
        @Nullable private InputStream stream;
        private long bytesToRead;
        private long bytesRead;

        OkHttpSource(OkHttpClient client) {
            super(/* isNetwork= */ true);
            this.client = client;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            bytesRead = 0;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET
                        ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            response = client.newCall(request.build()).execute();
            // Every unsuccessful code throws here, a 416 included, where ExoPlayer's
            // OkHttpDataSource treats a 416 for a position exactly at the resource's end as an
            // open, empty read.
            if (!response.isSuccessful()) {
                int code = response.code();
                String message = response.message();
                Map<String, java.util.List<String>> headers = response.headers().toMultimap();
                byte[] body = response.body() != null ? response.body().bytes() : new byte[0];
                closeResponse();
                throw new HttpDataSource.InvalidResponseCodeException(
                        code, message, null, headers, dataSpec, body);
            }
            stream = response.body().byteStream();
            // A server that ignores the Range header sends the whole resource from byte 0.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            long contentLength = response.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesToRead = dataSpec.length;
            } else {
                bytesToRead = contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            }
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    if (stream.read() == -1) {
                        closeResponse();
                        throw new EOFException("Position " + dataSpec.position + " past the end");
                    }
                    skipped = 1;
                }
                skip -= skipped;
            }
            transferStarted(dataSpec);
            return bytesToRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesToRead != C.LENGTH_UNSET) {
                long remaining = bytesToRead - bytesRead;
                if (remaining == 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                length = (int) Math.min(length, remaining);
            }
            int read = stream.read(buffer, offset, length);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public void close() {
            if (stream != null) {
                stream = null;
                transferEnded();
            }
            closeResponse();
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
            }
        }
    }
}
