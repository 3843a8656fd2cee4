package org.renvivel.util.datatransfer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Default implementation of <code>TransferRequestValidator</code>.
 *
 */
public class DefaultTransferRequestValidator implements TransferRequestValidator {

    ///////////////////////////////
    // Public interface
    ///////////////////////////////
    /**
     * Implementation of TransferRequestValidator. It checks the presence of
     * all mandatory properties.
     * 
     * @param request
     *            TransferRequest to check
     * @return true TransferRequest is valid, false otherwise.
     */
    public boolean isValid(TransferRequest request) {
        boolean result = true; // Valid until proven otherwise
        for (int i = 0; i < mandatoryKeywords.length; i++) {
            String keyword = mandatoryKeywords[i];

            if (!request.containsKey(keyword)) {
                result = false;
                String errmsg = "DefaultTransferRequestValidator::isValid() -  Mandatory keyword " + keyword + " is missing.";
                logger.error(errmsg);
            }
        }
        return result;
    }

    ///////////////////////////////
    // main
    ///////////////////////////////
    /**
     * Main for testing purpose
     * 
     * @param args
     * @exception TransferRequestException
     */
    public static void main(String args[]) throws TransferRequestException {
        BasicConfigurator.configure();

        TransferRequest request = new TransferRequest();
        request.setProperty("FILENAME", "pippo");

        TransferRequestValidator validator = new DefaultTransferRequestValidator();
        boolean valid = validator.isValid(request);

        if (valid == false) {
            logger.error("TransferRequest is not valid");
        } else {
            logger.info("TransferRequest is valid.");
        }
    }

    ///////////////////////////////
    // Private data members
    ///////////////////////////////
    /**
     * Mandatory keywords
     */
    private static final String[] mandatoryKeywords = { "FILEID", "FILENAME", "SIZE" };

    /**
     * Logger
     */
    static Logger logger = Logger.getLogger(DefaultTransferRequestValidator.class);
}
