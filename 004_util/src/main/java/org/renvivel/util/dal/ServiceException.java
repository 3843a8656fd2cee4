package org.renvivel.util.dal;

/**
 * This exception is raised when dealing with DB connection services
 */
public class ServiceException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after this class is recompiled.
     */
    private static final long serialVersionUID = 1486052246254778347L;
    
    /**
     * Overrides Exception constructor
     * @param message - error message to display
     */
   public ServiceException(String message)
   {
      super(message);
   }
}
