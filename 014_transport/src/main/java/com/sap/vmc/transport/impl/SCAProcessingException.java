package com.sap.vmc.transport.impl;

/**
 * Means that an error occurred while processing SCA archive components.
 * The archive name and the entry name are passed as message parameter
 * using a single string with the following format: {archiveName}/{entryName}
 */
public class SCAProcessingException extends DeploymentException {

    private static final long serialVersionUID = 4667663715965519411L;

    private String archiveName;
    private String entryName;

    private String combinedName;

    private static final int REASON_COMMON_SCA_ERROR = 601;
    private static final String TEXT_COMMON_SCA_ERROR = "An error occurred while processing archive component &1.";

    // Register error texts
    static {
        messageMap.put(new Integer(REASON_COMMON_SCA_ERROR), new ABAPMessageTemplate(
                "VMC_DEPLOYMENT", 11, TEXT_COMMON_SCA_ERROR));
    }

    public SCAProcessingException(String archiveName, String entryName, Throwable cause) {
        super(REASON_COMMON_SCA_ERROR, cause);
        
        this.archiveName = archiveName;
        this.entryName = entryName;
        
        // Built once here, so null names become "null", e.g. "a.sca/null".
        combinedName = this.archiveName + '/' + this.entryName;
    }
    
    public String getArchiveName() {
        return archiveName;
    }

    public String getEntryName() {
        return entryName;
    }

    @Override
    public String[] getMessageParameters() {
        // Parameters held by the superclass take precedence; the combined name is only a fallback.
        String[] mt = super.getMessageParameters();
        if (mt != null) {
            return mt;
        }

        return new String[] {
                combinedName
        };
    }

}
