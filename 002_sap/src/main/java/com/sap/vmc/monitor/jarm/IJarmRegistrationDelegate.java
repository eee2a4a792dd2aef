package com.sap.vmc.monitor.jarm;

/**
 * Implementation interface behind the registration of communication
 * partners.
 */
public interface IJarmRegistrationDelegate {

    public boolean registerPartner(String partnerName, IJarmListener listener);

    public IJarmPropsId registerPartner(String partnerName, IJarmListener listener, IStatProps statProps);

    public boolean deRegisterPartner(String partnerName);
}
