package com.sap.vmc.remserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 *  Wrapper for delegating calls from 
 *  HttpServletResponse to Javabasic WebHandler.
 */     

public class WebResponse 
    implements HttpServletResponse 
{
    // ==========================================
    // private data
    // ==========================================

    private WebHandler  webhandler  =  null;

    
    // ==========================================
    // constructor
    // ==========================================

    protected WebResponse(WebHandler  webhandler) {
        // Every forwarding method uses this handler and none checks it for null, so it must be set
        // before the response is used.
        this.webhandler = webhandler;
    }
    
    protected void  clear() {
        // After this, forwarding methods throw NullPointerException; methods that only log keep
        // working.
        this.webhandler = null;
    }

    // ==========================================
    // Response methods
    // ==========================================

    public boolean  isCommitted() {
        return  this.webhandler.rsp_isCommitted();
    }

    public String  getContentType() {
        return  this.webhandler.rsp_getContentType();
    }

    public PrintWriter  getWriter()  throws IOException {
        // All body output goes through this writer, since getOutputStream below always returns
        // null.
        return  this.webhandler.rsp_getWriter();
    }
    
    
    public void  setContentLength(int  len) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setContentType(String  type) {
        // The handler stores the type, and getContentType reads it back from the handler.
        this.webhandler.rsp_setContentType(type);
    }

    public void  addCookie(Cookie  cookie) {
        NotImplementedException.logNotImplemented();  
    }

    /**
     * Headers are not tracked here, so this always reports false.
     */
    public boolean  containsHeader(String  name) {
        NotImplementedException.logNotImplemented();
        return  false;
    }

    public String  encodeURL(String  url) {
        return  this.webhandler.rsp_encodeURL(url);        
    }

    public String  encodeRedirectURL(String  url) {
        NotImplementedException.logNotImplemented();  
        return  null;
    }

    public String  encodeUrl(String  url) {
        NotImplementedException.logNotImplemented();  
        return  null;
    }
    
    public String  encodeRedirectUrl(String  url) {
        NotImplementedException.logNotImplemented();  
        return  null;
    }
    
    /**
     * Both sendError overloads end up here, so this is the only path to the handler.
     */
    public void  sendError(int  sc, String  msg) 
        throws IOException
    {
        this.webhandler.rsp_sendError(sc, msg);
    }
    
    public void  sendError(int  sc)  throws IOException {
        // Builds a default message from the code. For example, sendError(404) sends "HTTP Response
        // Status 404".
        this.sendError(sc, "HTTP Response Status "+sc);
    }
    
    public void  sendRedirect(String  location)  throws IOException {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setDateHeader(String  name, long  date) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  addDateHeader(String  name, long  date) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setHeader(String  name, String  value) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  addHeader(String  name, String  value) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setIntHeader(String  name, int  value) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  addIntHeader(String  name, int  value) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setStatus(int  sc) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setStatus(int  sc, String  sm) {
        NotImplementedException.logNotImplemented();
    }

    
    public String  getCharacterEncoding() {
        NotImplementedException.logNotImplemented();
        // This is always null, and setCharacterEncoding only logs, so the encoding is never set
        // through this wrapper.
        return  null;
    }
    
    public ServletOutputStream  getOutputStream()  throws IOException {
        NotImplementedException.logNotImplemented();
        return  null;
    }
    
    public void  setCharacterEncoding(String  charset) {
        NotImplementedException.logNotImplemented();
    }
    
    public void  setBufferSize(int  size) {
        NotImplementedException.logNotImplemented();
    }
    
    public int  getBufferSize() {
        NotImplementedException.logNotImplemented();
        // This always reports 0, whatever was passed to setBufferSize.
        return  0;
    }

    public void  flushBuffer()  throws IOException {
        // Flushing reaches the handler, but resetBuffer and reset only log, so written output
        // cannot be discarded through this wrapper.
        this.webhandler.rsp_flushBuffer();         
    }
    
    public void  resetBuffer() { 
        NotImplementedException.logNotImplemented();
    }
    
    public void  reset() { 
        NotImplementedException.logNotImplemented();
    }
    
    public void  setLocale(Locale  loc) {
        NotImplementedException.logNotImplemented();
    }
    
    public Locale  getLocale() {
        NotImplementedException.logNotImplemented();
        return  null;
    }    
}
