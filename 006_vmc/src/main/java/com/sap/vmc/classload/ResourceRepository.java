package com.sap.vmc.classload;

import java.net.URL;
import java.util.Enumeration;

/**
 * A repository of resources (classes and other files) at one location, as a search path of class
 * loading sees it.
 *
 * @see com.sap.vmc.classload.RepositoryBuilder#createResourceRepository
 */
public interface ResourceRepository {

    /**
     * Returns the location of the repository.
     */
    public URL getURL();

    /**
     * Returns the URL of the named resource, or <code>null</code>.
     *
     * @param name The resource name, e.g. "a/b/C.class".
     * @param check Whether the caller's permission to read the resource is checked.
     */
    public URL findResource(String name, boolean check);

    /**
     * Returns the URLs of all resources of that name, or <code>null</code> when there is none.
     */
    public Enumeration findResources(String name, boolean check);

    /**
     * Returns the named resource with its content, or <code>null</code>.
     */
    public Resource getResource(String name, boolean check);

    /**
     * Returns the locations this repository refers to (e.g. a jar's class path), or
     * <code>null</code>.
     */
    public URL[] getClassPath();

    /**
     * Offers the container of the search path: a repository that returns <code>true</code> finds
     * the resources of its class path itself.
     */
    public boolean manageClassPath(Container container);

    /**
     * The search path that holds repositories by their URLs.
     */
    public interface Container {

        /**
         * Returns the repository of that URL on the path, or <code>null</code>.
         */
        public ResourceRepository getRepository(URL url);

        /**
         * Adds a repository; when the path already has one for its URL, that one is returned.
         */
        public ResourceRepository addRepository(ResourceRepository repository);
    }
}
