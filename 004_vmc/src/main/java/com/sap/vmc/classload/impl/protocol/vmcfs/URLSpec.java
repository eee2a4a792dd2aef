package com.sap.vmc.classload.impl.protocol.vmcfs;

import java.net.URL;

/**
 * Parsed vmcfs URL: "vmcfs:path|/component[/module][!/resource]", the form the vmcfs
 * {@link Handler} gives its URLs. The path is a directory whose subdirectories are the components
 * (it may hold variables such as ${USER}); the module may be a mask of the modules (jars and
 * directories) of the component; the resource is a prefix of the resource names.
 */
public class URLSpec {

    public final URL mUrl;
    public final String mPath;
    public final String mComponent;
    public final String mModule;
    public final String mResource;

    private URLSpec(URL url, String path, String component, String module, String resource) {
        mUrl = url;
        mPath = path;
        mComponent = component;
        mModule = module;
        mResource = resource;
    }

    /**
     * E.g. file "/dir|/comp/mod*!/com/sap" gives path "/dir", component "comp", module "mod*",
     * resource "com/sap". Only the first "|/" splits, so the path cannot hold it.
     */
    public static URLSpec parse(URL url) {
        if (!url.getProtocol().equals("vmcfs"))
            throw new IllegalArgumentException("URL \"" + url + "\"");
        String file = url.getFile();
        int bar = file.indexOf("|/");
        // Without "|/" the whole file is the path, and component, module and resource are null.
        if (bar < 0)
            return new URLSpec(url, file, null, null, null);
        String names = file.substring(bar + 2);
        String resource = null;
        // "!/" is cut off before the first '/' is sought, so slashes of the resource never end the
        // component; the module keeps any further slashes.
        int bang = names.indexOf("!/");
        if (bang >= 0) {
            resource = names.substring(bang + 2);
            names = names.substring(0, bang);
        }
        String module = null;
        int slash = names.indexOf('/');
        if (slash >= 0) {
            module = names.substring(slash + 1);
            names = names.substring(0, slash);
        }
        return new URLSpec(url, file.substring(0, bar), empty(names), empty(module), empty(resource));
    }

    /**
     * Empty parts count as absent, so "/dir|/" gives a null component.
     */
    private static String empty(String s) {
        return s == null || s.length() == 0 ? null : s;
    }
}
