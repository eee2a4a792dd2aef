package com.sap.engine.lib.cpt;

/**
 * An action of a module; each record measures one run of an action.
 */
public class CPTAction extends CPTObject {

    private final CPTModule module;

    private final String name;

    private final String description;

    /**
     * id is 0 when CPTFactory builds it; storeAction then sets the ID the store holds for this
     * action.
     */
    public CPTAction(int id, CPTModule module, String name, String description) {
        super(id);
        this.module = module;
        this.name = name;
        this.description = description;
    }

    /**
     * CPTMetadata keys the action by this module's name, a slash and the action name.
     */
    public CPTModule getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name under which the action is traced
     */
    public String getTraceName() {
        // Returns the same value as getName.
        return name;
    }

    public String getDescription() {
        return description;
    }
}
