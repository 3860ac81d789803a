/*
 * Wraps an OkHttp ResponseBody so the bytes read from it are counted and reported to a
 * ProgressListener. Unlike the request side, updates are called directly on the thread doing the
 * read rather than posted.
 */
package com.coloros.common.networklib.body;

import com.coloros.common.networklib.callback.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ResponseBodyImpl extends ResponseBody {

    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private ProgressListener progressListener;

    public ResponseBodyImpl(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily once, so every source() call shares one stream and one byte counter.
        if(bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * Okio的装饰模式，采用ForwardingSource来装饰，
     * 原理:在真正的读取发生时，对读取过程中的数据进行监听与回调
     *
     * */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadTemp = super.read(sink, byteCount);

                // read() returns the number of bytes read, or -1 if this source is exhausted
                bytesRead += ((bytesReadTemp != -1) ? bytesReadTemp : 0);
                if(progressListener != null) {
                    // Example: reads of 8192 and 1808 then -1 report (8192, L, false), (10000, L,
                    // false), (10000, L, true), where L is the body's content length.
                    progressListener.onProgress(bytesRead, responseBody.contentLength(), (bytesReadTemp == -1));
                }
                return bytesReadTemp;
            }
        };
    }
}
