/*
 * Redirects servlet output into a JSP page. Character output goes straight to the wrapped
 * JspWriter. Byte output collects in an in-memory buffer and reaches the writer only when toWriter
 * is called.
 */
package com.sap.vmc.jsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspWriter;

/**
 * Response wrapper that writes to the given JSP writer and optionally buffers byte output.
 */
public class InternalServletResponseWrapper extends HttpServletResponseWrapper {

	private PrintWriter m_out;
	private ByteArrayOutputStream m_bytes;

	public InternalServletResponseWrapper(ServletResponse response, JspWriter out) {
		// The cast throws ClassCastException if the response is not an HTTP response.
		super((HttpServletResponse) response);
		m_out = new PrintWriter(out);
	}

	public PrintWriter getWriter() throws IOException {
		return m_out;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		// Each call returns a new stream, but all of them write to the one buffer created lazily
		// by getOutput.
		final OutputStream bytes = getOutput();
		return new ServletOutputStream() {
			public void write(int b) throws IOException {
				bytes.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				bytes.write(b, off, len);
			}
		};
	}

	public OutputStream getOutput() {
		if (m_bytes == null) {
			m_bytes = new ByteArrayOutputStream();
		}
		return m_bytes;
	}

	public void toWriter() {
		if (m_bytes != null) {
			// The bytes are decoded with the platform default charset. The buffer is not cleared
			// afterwards, so a second call writes the same bytes again; if nothing was written as
			// bytes, the call does nothing.
			m_out.write(m_bytes.toString());
		}

	}

}
