package com.sap.vmc.runtime.impl;

import static org.junit.Assert.assertEquals;

import com.sap.vmc.exception.BaseException;
import com.sap.vmc.internationalization.ExceptionMessage;
import com.sap.vmc.internationalization.MessageResource;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.download.impl.LocalMessageResource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * The localized texts of exceptions.
 */
public class RuntimeTest {

    @Test
    public void anExceptionTextTakesNumberedAndNamedArguments() {
        Map named = new HashMap();
        named.put("SYSTEM", "VMC");
        // Message 1 of ZVMC_TEST comes from the local resource files; true fills its numbered
        // argument and "SYSTEM" its named one, giving the asserted text.
        BaseException e = new BaseException(new LocalMessages(), 1, true, named) {
        };
        assertEquals("Value true of system VMC", e.getLocalizedMessage());
    }

    /** The messages of the test's message class from the local resource files, as offline. */
    private static class LocalMessages implements MessageResourceManager {

        public String getMessageClass() {
            return "ZVMC_TEST";
        }

        public MessageResource getMessageResource() throws ResourceException {
            // English is the default locale, so the asserted text is the English one.
            return getMessageResource(Locale.ENGLISH, true);
        }

        public MessageResource getMessageResource(Locale locale) throws ResourceException {
            return getMessageResource(locale, true);
        }

        /**
         * Every overload builds the resource from the local files, whatever the locale.
         */
        public MessageResource getMessageResource(Locale locale, boolean returnNull) throws ResourceException {
            return new LocalMessageResource(returnNull, getMessageClass(), locale, false);
        }

        public ExceptionMessage getExceptionMessage(int number, Map stringArgs, Object[] args) {
            return null;
        }
    }
}
