/*
 * Wraps an OkHttp RequestBody so the bytes written during upload are counted and reported to a
 * ProgressListener. Content type and length come straight from the delegate; writeTo() routes
 * non-Buffer sinks through a counting ForwardingSink and posts each progress update through
 * MainSwitchHandler.
 */
package com.coloros.common.networklib.body;

import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.utils.MainSwitchHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestBodyImpl extends RequestBody{

    private RequestBody delegate;

    private ProgressListener progressListener;

    public RequestBodyImpl(RequestBody delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    /**
     * 获取代理的RequestBody
     * */
    public RequestBody getDelegate() {
        return delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes into an in-memory Buffer bypass the counting sink and report no progress.
        if(sink instanceof Buffer) {  // 如果是Buffer，直接写入
            delegate.writeTo(sink);
        } else {
            // The delegate writes into this buffer, and the counting sink sees the bytes as the
            // buffer passes them on.
            BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
            delegate.writeTo(bufferedSink);
            // Without the flush, the last buffered bytes never reach the counting sink and the
            // final done update is not posted.
            bufferedSink.flush(); // 刷新
        }
    }

    /**
     * Okio的装饰模式，采用ForwardingSink来装饰，
     * 原理:在真正的写入发生时，对写入过程中的数据进行监听与回调
     *
     * */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long totalLength = 0L;
            long bytesWritten = 0L;
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                if(totalLength == 0) { //只调用一次就缓存起来
                    // The length is read on the first write and reused; a value of -1 for unknown
                    // length is kept like any other.
                    totalLength = contentLength();
                }
                // Example: length 1000 written as 512 then 488 posts (512, 1000, false) then
                // (1000, 1000, true).
                bytesWritten += byteCount;

                // Copied to a final local because bytesWritten keeps growing before the posted
                // Runnable runs.
                final long written = bytesWritten;
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressListener != null) {
                            progressListener.onProgress(written, totalLength, (written == totalLength));

                            if(written == totalLength) {
                                // Cleared after the completed update, so any later write posts
                                // nothing.
                                progressListener = null;
                            }
                        }
                    }
                });

            }
        };
    }
}
