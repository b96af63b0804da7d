/*
 * Wraps a multipart upload body so each write to the output stream is counted and reported.
 * writeTo reads the content length once, then lets the parent write through a filtering stream.
 * That stream forwards the bytes and calls ProgressListener.transferred with the running total and
 * that length.
 */
package com.torrelia.core.entity;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传实体：写出时把已发送字节数报告给 ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		final long totalSize = getContentLength();
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Bytes are forwarded before they are counted, so a failed write throws without
				// being reported. For example, writes of 4096 and then 100 bytes report 4096 and
				// then 4196.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred, totalSize);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred, totalSize);
			}
		});
	}

	/**
	 * 上传进度
	 */
	public interface ProgressListener {
		void transferred(long num, long totalSize);

		void transferredError(String msg);
	}
}
