package com.sap.vmc.remserver;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 *  Wrapper for delegating calls from 
 *  Java servlet HttpSession to Javabasic WebHandler.
 */     

public class WebSession 
    implements HttpSession 
{
    // ==========================================
    // private data
    // ==========================================

    private WebHandler  webhandler  =  null;

    
    // ==========================================
    // constructor
    // ==========================================

    protected WebSession(WebHandler  webhandler) {
        // Every session call forwards to this handler, and none checks it for null.
        this.webhandler = webhandler;
    }
    
    protected void  clear() {
        // After this, forwarding methods throw NullPointerException; getSessionContext still
        // returns.
        this.webhandler = null;
    }

    
    // ==========================================
    // HttpSession methods
    // ==========================================
    
    public long  getCreationTime() {
        return  this.webhandler.ses_getCreationTime();
    }

    public String  getId() {
        return  this.webhandler.ses_getId();
    }
    
    public long  getLastAccessedTime() {
        return  this.webhandler.ses_getLastAccessedTime();
    }
    
    public ServletContext  getServletContext() {
        return  this.webhandler.ses_getServletContext();
    }
    
    public void  setMaxInactiveInterval(int  interval) {
        this.webhandler.ses_setMaxInactiveInterval(interval);
    }
    
    public int  getMaxInactiveInterval()   {
        return  this.webhandler.ses_getMaxInactiveInterval(); 
    }
    
    public Object  getAttribute(String  name) {
        return  this.webhandler.ses_getAttribute(name);        
    }
    
    public Object  getValue(String  name) {
        // getValue reads through getAttribute, while putValue, removeValue and getValueNames use
        // their own handler methods.
        return  this.getAttribute(name);        
    }
    
    public Enumeration  getAttributeNames() { 
        return  this.webhandler.ses_getAttributeNames();
    }
    
    public void  setAttribute(String  name, Object  value) {
        this.webhandler.ses_setAttribute(name, value);
    }
    
    public void  removeAttribute(String  name) {
        this.webhandler.ses_removeAttribute(name);  
    }
    
    public void  invalidate() {
        this.webhandler.ses_invalidate();
    }
    
    public boolean  isNew() {
        return  this.webhandler.ses_isNew();
    }
    
    public HttpSessionContext  getSessionContext() {
        // This always returns null after logging.
        NotImplementedException.logNotImplemented();
        return  null;
    }
    
    public String[]  getValueNames() {
        return  this.webhandler.ses_getValueNames();        
    }
    
    public void  putValue(String  name, Object  value) {
        this.webhandler.ses_putValue(name, value);       
    }
    
    public void  removeValue(String  name) {
        this.webhandler.ses_removeValue(name);         
    }
}
